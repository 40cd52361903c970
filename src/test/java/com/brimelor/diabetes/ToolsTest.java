/*
 * Drives the menu's tools list end to end: creating and mailing backups, loading them through the
 * file dialog, importing XML and CSV files, exporting CSV, deleting and resetting the database,
 * the change log, and mailing backups to the developers. Each test starts the menu with AsyncTask
 * background work running in line, then reaches each tool through openTool, which opens the tools
 * list once and follows the activity each click starts. Models are compared through entries(),
 * which flattens one into sorted text lines, between the live model, the model file and backups
 * read with read(); autoBackups finds the automatic backups of one kind, newest first.
 */
package com.brimelor.diabetes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.diabetesmodel.EntryEntity;
import com.android.diabetesmodel.EntryListEntity;
import com.android.diabetesmodel.ModelEntity;
import com.android.utils.FileDialogActivity;
import com.brimelor.diabetes.support.ModelManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * The tools reached from the menu: backups, import, export, delete and reset, change log, backups to the developers.
 */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

	/**
	 * Column header of the simple CSV format; the semicolon test swaps every comma for a
	 * semicolon, this header included.
	 */
	private static final String SIMPLE_HEADER = "Date,Category,SubCategory,Contexts,Value,Measure,Note,TimeValue\n";

	private MenuActivity mMenu;
	private ModelManager mFiles;
	/**
	 * Null until openTool or the developer-backup test opens the tools list; openTool then reuses
	 * it for every later tool in the same test.
	 */
	private ToolsListActivity mTools;

	@Before
	public void startTheApp() {
		// the loader and the saver run in line, their results are posted as on a device
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Each test gets a fresh menu and the ModelManager it uses; every folder and file path
		// below comes from that manager.
		mMenu = AppDriver.startMenu();
		mFiles = mMenu.getModelManager();
	}

	@Test
	public void createsABackupOfTheSavedModelAndMailsIt() throws Exception {
		AppDriver.enterEntry(mMenu, "Glucose", "123");
		CreateBackupActivity backup = openTool(R.string.tools_create_backup);
		type(backup, R.id.backup_database_save_et, "mine");
		// Opens the e-mail part of the screen and types an address, so saving also hands an e-mail
		// to the chooser.
		mailTo(backup, "me@example.com");
		backup.findViewById(R.id.backup_database_save_btn).performClick();
		AppDriver.settle();

		// The backup is named after the typed text with a .bin extension in the backup folder, and
		// it must hold the same single entry as the model.
		File file = new File(mFiles.getBackupFolder(), "mine.bin");
		assertEquals(entries(model()), entries(read(file)));
		assertEquals(1, entries(read(file)).size());
		// The e-mail must be a single send whose attachment is the backup file and whose recipient
		// is the typed address.
		Intent mail = mailed();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals(Uri.fromFile(file), mail.getParcelableExtra(Intent.EXTRA_STREAM));
		assertArrayEquals(new String[] {"me@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
	}

	@Test
	public void theBackupWarnsWithoutDatabaseOrStorage() {
		// With the model file deleted and external storage pointed at a folder that is never
		// created, both warnings must appear together in the one top text view.
		new File(mMenu.getFilesDir(), mFiles.getModelFileName()).delete();
		ShadowEnvironment.setExternalStorageDirectory(new File(mMenu.getFilesDir(), "no_card").toPath());
		CreateBackupActivity backup = openTool(R.string.tools_create_backup);

		TextView warning = (TextView) backup.findViewById(R.id.top_warning_tv);
		assertEquals(View.VISIBLE, warning.getVisibility());
		assertTrue(warning.getText().toString().contains(backup.getString(R.string.backup_database_no_database_top_warning)));
		assertTrue(warning.getText().toString().contains(backup.getString(R.string.backup_database_no_sdcard_top_warning)));
	}

	@Test
	public void loadsTheChosenBackupAfterAnAutomaticBackup() throws Exception {
		AppDriver.enterEntry(mMenu, "Glucose", "123");
		List<String> backedUp = entries(model());
		// The backup holds only the 123 entry; the 150 entry is added after it, so the load must
		// bring the model back to backedUp while the automatic backup keeps beforeLoad.
		File mine = createBackup("mine");
		AppDriver.enterEntry(mMenu, "Glucose", "150");
		List<String> beforeLoad = entries(model());

		LoadBackupActivity load = openTool(R.string.tools_load_backup);
		FileDialogActivity picker = AppDriver.click(load, R.id.backup_database_load_btn);
		// The picker must open in the backup folder and filter on the bin extension, both read
		// from extras on the intent that started it.
		assertEquals(mFiles.getBackupFolder().toString(), picker.getIntent().getStringExtra("START_PATH"));
		assertArrayEquals(new String[] {"bin"}, picker.getIntent().getStringArrayExtra("FORMAT_FILTER"));
		AppDriver.clickItem(picker, R.id.file_dialog_lv, mine.getName());
		AppDriver.returnResult(load, picker);

		// After the picker's result reaches the load screen, a success toast and the backed-up
		// entries are expected.
		assertTrue(lastToast().startsWith(load.getString(R.string.backup_database_load_success)));
		assertEquals(backedUp, entries(model()));
		// The newest load_backup file must hold the model as it was just before the load.
		assertEquals(beforeLoad, entries(read(autoBackups("load_backup").get(0))));
	}

	@Test
	public void backingOutOfTheFileDialogLoadsNothing() {
		AppDriver.enterEntry(mMenu, "Glucose", "123");
		List<String> before = entries(model());

		LoadBackupActivity load = openTool(R.string.tools_load_backup);
		FileDialogActivity picker = AppDriver.click(load, R.id.backup_database_load_btn);
		// Backing out of the picker is expected to leave the model exactly as it was.
		picker.onBackPressed();
		AppDriver.returnResult(load, picker);

		assertEquals(before, entries(model()));
	}

	@Test
	public void aFileThatIsNoDatabaseIsRefusedAndTheModelKept() throws Exception {
		AppDriver.enterEntry(mMenu, "Glucose", "123");
		List<String> before = entries(model());
		// A .bin file holding plain text must be refused: the toast names the file after a
		// newline, and neither the model in memory nor the model file may change.
		File notes = write(new File(mFiles.getBackupFolder(), "notes.bin"), "not a database");

		LoadBackupActivity load = loadBackup(notes);

		assertEquals(load.getString(R.string.backup_database_load_failure) + "\nnotes.bin", lastToast());
		assertEquals(before, entries(model()));
		assertEquals(before, entries(read(new File(mMenu.getFilesDir(), mFiles.getModelFileName()))));
	}

	@Test
	public void loadingPrunesItsAutomaticBackupsToThePreferredMaximum() throws Exception {
		// maximum_backup is stored as a string, and 2 here caps how many automatic backups of one
		// kind are kept.
		mMenu.getMyApp().getSharedPreferences().edit().putString("maximum_backup", "2").commit();
		File auto = mFiles.getAutoBackupSubFolder();
		for (String name : new String[] {"load_backup_20200101_000001.bin", "load_backup_20200101_000002.bin",
				"load_backup_20200101_000003.bin", "import_backup_20200101_000001.bin"}) {
			write(new File(auto, name), "old");
		}
		// mine.bin goes to the backup folder, not the auto-backup subfolder, so it is not counted
		// among the load backups.
		File mine = createBackup("mine");

		LoadBackupActivity load = loadBackup(mine);

		assertTrue(lastToast().endsWith("(2 " + load.getString(R.string.backup_old_backups) + ")"));
		// After the load there are four load backups, the three old ones and the new one; with a
		// maximum of 2 the newest two remain, so in newest-first order the second is _000003, and
		// the toast ends with the count 2. The import backup has another prefix and is left alone.
		List<File> kept = autoBackups("load_backup");
		assertEquals(2, kept.size());
		assertEquals("load_backup_20200101_000003.bin", kept.get(1).getName());
		assertEquals(1, autoBackups("import_backup").size());
	}

	@Test
	public void importsAnOnTrackBackupFromItsFolderAfterAnAutomaticBackup() throws Exception {
		AppDriver.enterEntry(mMenu, "Glucose", "123");
		List<String> before = entries(model());
		// The import's file dialog is expected to open in this folder on external storage.
		File onTrack = new File(Environment.getExternalStorageDirectory(), "OnTrack");
		// A minimal XML backup: one category, one sub-type and one entry whose stored value 6100
		// must come in as 6.1 mmol/l of Glucose in the Breakfast context.
		write(new File(onTrack, "backup.xml"), "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<ontrack>\n<settings></settings>\n"
				+ "<table name=\"categories\"><row><col name=\"_id\">1</col><col name=\"category\">Breakfast</col></row></table>\n"
				+ "<table name=\"sub_types\"><row><col name=\"_id\">1</col><col name=\"sub_type\">Unfiled</col><col name=\"unit\"/></row></table>\n"
				+ "<table name=\"entries\"><row><col name=\"_id\">1</col><col name=\"entry_time\">1422862214350</col>"
				+ "<col name=\"type_id\">0</col><col name=\"sub_type_id\">1</col><col name=\"category_id\">1</col>"
				+ "<col name=\"value\">6100</col><col name=\"note\"/></row></table>\n</ontrack>\n");

		ImportDataActivity importer = openTool(R.string.tools_import);
		FileDialogActivity picker = AppDriver.click(importer, R.id.import_data_btn);
		assertEquals(onTrack.toString(), picker.getIntent().getStringExtra("START_PATH"));
		// The import picker must filter on both xml and csv.
		assertArrayEquals(new String[] {"xml", "csv"}, picker.getIntent().getStringArrayExtra("FORMAT_FILTER"));
		AppDriver.clickItem(picker, R.id.file_dialog_lv, "backup.xml");
		AppDriver.returnResult(importer, picker);

		assertTrue(lastToast().startsWith(importer.getString(R.string.import_data_success) + "\nbackup.xml"));
		// The expected lines are the old entries plus the imported one, sorted the way entries()
		// sorts; the import backup must hold the model from before the import, and the model file
		// must already hold the result.
		List<String> expected = new ArrayList<String>(before);
		expected.add(line(1422862214350L, "Breakfast", "Glucose", "", 6.1, "mmol/l"));
		Collections.sort(expected);
		assertEquals(expected, entries(model()));
		assertEquals(before, entries(read(autoBackups("import_backup").get(0))));
		assertEquals(expected, entries(read(new File(mMenu.getFilesDir(), mFiles.getModelFileName()))));
	}

	@Test
	public void importsAnIndentedOnTrackBackupWithAccentsAndAnEmptySetting() throws Exception {
		// Indentation, an empty setting and a non-ASCII category name must give the same kind of
		// entry as the plain file; write() stores the text as UTF-8.
		importFile(write(new File(appFolder(), "backup.xml"), "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<ontrack>\n"
				+ "<settings>\n  <setting name=\"sound\"/>\n</settings>\n"
				+ "<table name=\"categories\">\n  <row>\n    <col name=\"_id\">1</col>\n    <col name=\"category\">Frühstück</col>\n  </row>\n</table>\n"
				+ "<table name=\"sub_types\">\n  <row>\n    <col name=\"_id\">1</col>\n    <col name=\"sub_type\">Unfiled</col>\n"
				+ "    <col name=\"unit\"/>\n  </row>\n</table>\n"
				+ "<table name=\"entries\">\n  <row>\n    <col name=\"_id\">1</col>\n    <col name=\"entry_time\">1422862214350</col>\n"
				+ "    <col name=\"type_id\">0</col>\n    <col name=\"sub_type_id\">1</col>\n    <col name=\"category_id\">1</col>\n"
				+ "    <col name=\"value\">6100</col>\n    <col name=\"note\"/>\n  </row>\n</table>\n</ontrack>\n"));

		assertEquals(Arrays.asList(line(1422862214350L, "Frühstück", "Glucose", "", 6.1, "mmol/l")), entries(model()));
	}

	@Test
	public void importsOurSimpleCsvWithCommasOrSemicolons() throws Exception {
		// The first row uses the app's own date form; the second uses a quoted 12-hour date,
		// quoted because it contains a comma.
		importFile(write(new File(appFolder(), "commas.csv"), SIMPLE_HEADER
				+ "2015-01-10 19:15,Glucose,,After Dinner,142.0,mg/dl,,\n"
				// OnTrack's dates, on a 12-hour clock
				+ "\"Jan 12, 2015 7:15:00 PM\",Glucose,,After Dinner,150.0,mg/dl,,\n"));
		importFile(write(new File(appFolder(), "semicolons.csv"), SIMPLE_HEADER.replace(',', ';')
				+ "2015-01-11 08:00;Weight;;Breakfast;150.0;lbs;;\n"));

		// Lines begin with their time, so after sorting the order is the 10th, then the 11th from
		// the semicolon file, then the 12th, whatever file each came from.
		assertEquals(Arrays.asList(line(date("2015-01-10 19:15"), "After Dinner", "Glucose", "", 142.0, "mg/dl"),
				line(date("2015-01-11 08:00"), "Breakfast", "Weight", "", 150.0, "lbs"),
				line(date("2015-01-12 19:15"), "After Dinner", "Glucose", "", 150.0, "mg/dl")), entries(model()));
	}

	@Test
	public void aFileOfNoKnownFormatIsRefused() throws Exception {
		AppDriver.enterEntry(mMenu, "Glucose", "123");
		List<String> before = entries(model());

		// Two lines with no known header must be refused with the wrong-format toast, and the
		// model is kept.
		ImportDataActivity importer = importFile(write(new File(appFolder(), "shopping.csv"), "milk\nbread\n"));

		assertTrue(lastToast().startsWith(importer.getString(R.string.import_data_failure_wrong_fileformat)));
		assertEquals(before, entries(model()));
	}

	@Test
	public void anImportIsRefusedWhileADraftExistsAndTheModelRestored() throws Exception {
		AppDriver.enterEntry(mMenu, "Glucose", "123");
		EntryListEntity list = model().entryLists().get(0);
		// Formats the existing entry list's time to the millisecond, so the last CSV row matches
		// that list exactly.
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(list.time().get());
		FormActivity form = AppDriver.click(mMenu, R.id.menu_new_entry_btn);
		AppDriver.addCategory(form, "Glucose");
		AppDriver.typeValue(form, 0, "99");
		// Saving the form as a draft puts a draft into the model, which is what makes the import
		// below refuse.
		shadowOf(form).clickMenuItem(R.id.form_menu_draft);
		AppDriver.settle();
		// Taken after the draft exists, so the model restored after the refused import must still
		// contain it.
		List<String> before = entries(model());

		// read bottom up: the last row joins the existing entry list, then the first one needs a new entry list
		ImportDataActivity importer = importFile(write(new File(appFolder(), "joins.csv"), SIMPLE_HEADER
				+ "2015-01-10 19:15,Glucose,,After Dinner,88,,,\n"
				+ time + ",Glucose,," + list.getContext().name().get() + ",77,,,\n"));

		// The refusal toast must show, and the model must equal the one from before the import and
		// still have its draft.
		assertTrue(lastToast().startsWith(importer.getString(R.string.import_data_failure_draft_exists)));
		assertEquals(before, entries(model()));
		assertTrue(model().hasDraft());
	}

	@Test
	public void exportsTheEntriesOfTheDefaultRangeIntoTheChosenFolderAndMailsThem() throws Exception {
		// The semicolon delimiter set here is what the row checks below look for.
		mMenu.getMyApp().getSharedPreferences().edit().putString("csv_delimeter", ";").commit();
		AppDriver.enterEntry(mMenu, "Glucose", "123");
		AppDriver.enterEntry(mMenu, "Glucose", "150");
		File folder = new File(mFiles.getExportModelFolder(), "doctor");
		folder.mkdirs();

		ExportDataActivity export = openTool(R.string.tools_export);
		// The file-type dialog must offer these three types; pickFileType picks plain CSV by its
		// position in that list.
		assertEquals(Arrays.asList("Simple CSV", "CSV", "OnTrack CSV"), pickFileType(export, "CSV"));
		FileDialogActivity picker = AppDriver.click(export, R.id.export_data_destination_folder_btn);
		// The folder picker must start at the export folder and allow only a folder to be chosen;
		// clicking "doctor/" enters it and the select button confirms it.
		assertEquals(mFiles.getExportModelFolder().toString(), picker.getIntent().getStringExtra("START_PATH"));
		assertTrue(picker.getIntent().getBooleanExtra("CAN_SELECT_DIR_ONLY", false));
		AppDriver.clickItem(picker, R.id.file_dialog_lv, "doctor/");
		picker.findViewById(R.id.file_dialog_select_btn).performClick();
		AppDriver.returnResult(export, picker);
		type(export, R.id.export_data_filename_et, "diary");
		mailTo(export, "doc@example.com");
		export.findViewById(R.id.export_data_export_btn).performClick();
		AppDriver.settle();

		// Exactly one file is written there, named from the typed text plus an 8-digit date and a
		// 6-digit time, for example diary_20200101_120000.csv.
		File[] files = folder.listFiles();
		assertEquals(1, files.length);
		assertTrue(files[0].getName().matches("diary_\\d{8}_\\d{6}\\.csv"));
		List<String> rows = Files.readAllLines(files[0].toPath());
		// Row 0 is the header; data rows come newest first, so 150.0 is on row 1 and 123.0 on row
		// 2.
		assertTrue(rows.get(0).startsWith("Counter;Timestamp;Date&Time;Category;"));
		assertTrue(rows.get(1).contains(";Glucose;;") && rows.get(1).contains(";150.0;"));
		assertTrue(rows.get(2).contains(";Glucose;;") && rows.get(2).contains(";123.0;"));
		Intent mail = mailed();
		assertEquals(Uri.fromFile(files[0]), mail.getParcelableExtra(Intent.EXTRA_STREAM));
		assertArrayEquals(new String[] {"doc@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
	}

	@Test
	public void anExportReadBackByTheImportGivesTheSameEntries() throws Exception {
		mMenu.getMyApp().getSharedPreferences().edit().putString("csv_delimeter", ";").commit();
		AppDriver.enterEntry(mMenu, "Glucose", "123");
		AppDriver.enterEntry(mMenu, "Glucose", "150");
		List<String> before = entries(model());
		ExportDataActivity export = openTool(R.string.tools_export);
		pickFileType(export, "CSV");
		type(export, R.id.export_data_filename_et, "all");
		export.findViewById(R.id.export_data_export_btn).performClick();
		AppDriver.settle();
		// Delete empties the entries, so importing the export afterwards must recreate the same
		// sorted lines.
		DeleteDatabaseActivity delete = openTool(R.string.tools_delete_database);
		delete.findViewById(R.id.delete_database_btn).performClick();
		assertTrue(entries(model()).isEmpty());

		// Takes the first file listed in the export folder, the export this test just wrote.
		importFile(mFiles.getExportModelFolder().listFiles()[0]);

		assertEquals(before, entries(model()));
	}

	@Test
	public void deleteAndResetEachBackUpTheModelThenSeedANewOne() throws Exception {
		AppDriver.enterEntry(mMenu, "Glucose", "123");
		List<String> deleted = entries(model());
		DeleteDatabaseActivity delete = openTool(R.string.tools_delete_database);
		delete.findViewById(R.id.delete_database_btn).performClick();
		assertTrue(entries(model()).isEmpty());
		// Delete leaves no entries but a newly seeded model, so the main attributes are not empty.
		assertFalse(model().mainAttributes().isEmpty());

		AppDriver.enterEntry(mMenu, "Glucose", "150");
		List<String> reset = entries(model());
		// The same screen is used for reset; each action leaves its own automatic backup holding
		// the entries from just before it.
		delete.findViewById(R.id.reset_database_btn).performClick();
		assertTrue(entries(model()).isEmpty());
		assertFalse(model().mainAttributes().isEmpty());

		assertEquals(deleted, entries(read(autoBackups("delete_backup").get(0))));
		assertEquals(reset, entries(read(autoBackups("reset_backup").get(0))));
	}

	@Test
	public void theChangeLogShowsTheUpdateTextsNewestFirst() {
		ChangeLogActivity log = openTool(R.string.tools_change_log);

		ViewGroup rows = (ViewGroup) log.findViewById(R.id.change_log_container);
		// Nineteen rows, newest first: row 0 is the 2.09 update with update_text_28, and row 18 is
		// the 1.2 update with update_text_10.
		assertEquals(19, rows.getChildCount());
		assertEquals("2.09 update", text(rows.getChildAt(0), R.id.main_text));
		assertEquals(log.getString(R.string.update_text_28), text(rows.getChildAt(0), R.id.tv1));
		assertEquals("1.2 update", text(rows.getChildAt(18), R.id.main_text));
		assertEquals(log.getString(R.string.update_text_10), text(rows.getChildAt(18), R.id.tv1));
	}

	@Test
	public void sendsTheLastTwoCrashAndSaveBackupsToTheDevelopers() throws Exception {
		File auto = mFiles.getAutoBackupSubFolder();
		List<Uri> expected = new ArrayList<Uri>();
		// Writes crash and auto backups dated 1 to 3 January; only days 2 and 3 of each kind, the
		// two newest, are expected in the mail, and the load backup must not be sent.
		for (String prefix : new String[] {"crash_backup_", "auto_backup_"}) {
			for (int day = 1; day <= 3; day++) {
				File file = write(new File(auto, prefix + "2020010" + day + "_000000.bin"), "backup");
				if (day > 1) {
					expected.add(Uri.fromFile(file));
				}
			}
		}
		write(new File(auto, "load_backup_20200104_000000.bin"), "backup");

		// Set here directly, since this test clicks the developer entry itself instead of going
		// through openTool.
		mTools = AppDriver.click(mMenu, R.id.menu_tools_btn);
		AppDriver.clickItem(mTools, R.id.list_view_tools, mTools.getString(R.string.tools_send_backup_to_dev));

		Intent mail = mailed();
		assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
		// A single multiple-send mail to the feedback address; the attachments are compared as
		// sets, so their order does not matter.
		assertArrayEquals(new String[] {mTools.getString(R.string.email_feedback)}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals(new HashSet<Uri>(expected), new HashSet<Uri>(mail.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM)));
	}

	// ---------------------------------------------------------------- steps

	/** opens the tool of that name from the menu's tools list */
	private <T extends Activity> T openTool(int nameId) {
		// Opens the tools list from the menu only the first time; later calls click in the list
		// already open.
		if (mTools == null) {
			mTools = AppDriver.click(mMenu, R.id.menu_tools_btn);
		}
		AppDriver.clickItem(mTools, R.id.list_view_tools, mTools.getString(nameId));
		// T is fixed by the caller's variable, so a mismatch between the started activity and that
		// type fails with a ClassCastException at the caller.
		return AppDriver.<T>follow(mTools).get();
	}

	private File createBackup(String name) {
		CreateBackupActivity backup = openTool(R.string.tools_create_backup);
		type(backup, R.id.backup_database_save_et, name);
		backup.findViewById(R.id.backup_database_save_btn).performClick();
		AppDriver.settle();
		// Returns the path where the saved file is expected; nothing checks that it exists.
		return new File(mFiles.getBackupFolder(), name + ".bin");
	}

	/** loads the backup, picked in the file dialog, which opens in the backup folder */
	private LoadBackupActivity loadBackup(File backup) {
		LoadBackupActivity load = openTool(R.string.tools_load_backup);
		FileDialogActivity picker = AppDriver.click(load, R.id.backup_database_load_btn);
		AppDriver.clickItem(picker, R.id.file_dialog_lv, backup.getName());
		AppDriver.returnResult(load, picker);
		return load;
	}

	/** imports the file, walking the file dialog down from its start folder */
	private ImportDataActivity importFile(File file) {
		ImportDataActivity importer = openTool(R.string.tools_import);
		FileDialogActivity picker = AppDriver.click(importer, R.id.import_data_btn);
		String start = picker.getIntent().getStringExtra("START_PATH");
		// The file must lie below the dialog's start folder: the rest of its path is split on "/",
		// each folder is clicked as "name/", then the file by its name. For start /x and file
		// /x/a/b.csv the clicks are "a/" and then "b.csv".
		String[] steps = file.getPath().substring(start.length() + 1).split("/");
		for (int i = 0; i < steps.length; i++) {
			AppDriver.clickItem(picker, R.id.file_dialog_lv, i < steps.length - 1 ? steps[i] + "/" : steps[i]);
		}
		AppDriver.returnResult(importer, picker);
		return importer;
	}

	/** picks the file type in the export's dialog; returns the types it offered */
	private static List<String> pickFileType(ExportDataActivity export, String type) {
		export.findViewById(R.id.export_data_filetype_btn).performClick();
		// Reads the newest alert dialog; its adapter items, as strings, are the offered types, and
		// the chosen type is clicked by its index in that list.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		List<String> types = new ArrayList<String>();
		for (int i = 0; i < shadowOf(dialog).getAdapter().getCount(); i++) {
			types.add(shadowOf(dialog).getAdapter().getItem(i).toString());
		}
		shadowOf(dialog).clickOnItem(types.indexOf(type));
		AppDriver.settle();
		return types;
	}

	private static void mailTo(Activity activity, String address) {
		// Clicks the e-mail toggle, then types the address into the field beside it.
		activity.findViewById(R.id.email_insert_ct).performClick();
		type(activity, R.id.email_insert_email_et, address);
	}

	private static void type(Activity activity, int fieldId, String text) {
		((TextView) activity.findViewById(fieldId)).setText(text);
	}

	// ---------------------------------------------------------------- what the app shows and keeps

	/** the e-mail handed to the chooser */
	private Intent mailed() {
		// Robolectric records started activities for the whole application, so the menu's shadow
		// also sees a chooser started by a tool screen; the e-mail itself is the intent wrapped in
		// the chooser's extra.
		Intent chooser = shadowOf(mMenu).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	private static String lastToast() {
		// The toast has a custom view, so its text is read from toast_text; getLatestToast gives
		// the most recent toast.
		return text(ShadowToast.getLatestToast().getView(), R.id.toast_text);
	}

	private static String text(View view, int textId) {
		return ((TextView) view.findViewById(textId)).getText().toString();
	}

	private ModelEntity model() {
		return mFiles.getModel();
	}

	private File appFolder() {
		// The backup folder's parent, where the tests write files to import.
		return mFiles.getBackupFolder().getParentFile();
	}

	/** the automatic backups of that kind, newest first */
	private List<File> autoBackups(String prefix) {
		// Keeps the files whose names start with the prefix; reverse natural order compares paths,
		// so names ending in yyyyMMdd_HHmmss sort newest first, for example _000003 before
		// _000002.
		List<File> files = new ArrayList<File>();
		for (File file : mFiles.getAutoBackupSubFolder().listFiles()) {
			if (file.getName().startsWith(prefix)) {
				files.add(file);
			}
		}
		Collections.sort(files, Collections.reverseOrder());
		return files;
	}

	private static ModelEntity read(File file) throws IOException {
		// The stream is closed in finally, so a failed deserialize still releases the file.
		FileInputStream in = new FileInputStream(file);
		try {
			return ModelEntity.deserialize(in);
		} finally {
			in.close();
		}
	}

	private static File write(File file, String text) throws IOException {
		// Creates the parent folders first, so files can go into folders that do not exist yet.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes("UTF-8"));
		return file;
	}

	private static long date(String text) throws Exception {
		// Parsed in the default time zone, the same one line() formats in, so both sides of a
		// comparison agree.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(text).getTime();
	}

	/** the model's entries as lines of time, context, category, sub-category, value and measure, oldest first */
	private static List<String> entries(ModelEntity model) {
		// Each line begins with the list's time to the millisecond, so sorting puts them oldest
		// first and makes comparisons ignore how the model orders its lists.
		List<String> lines = new ArrayList<String>();
		for (int i = 0; i < model.entryLists().size(); i++) {
			EntryListEntity list = model.entryLists().get(i);
			for (int j = 0; j < list.size(); j++) {
				EntryEntity entry = list.getEntry(j);
				lines.add(line(list.time().get().getTime(), list.getContext().name().get(), entry.getAttribute().getParent().name().get(),
						entry.getAttribute().name().get(), entry.value().get(), entry.getQuantity().name().get()));
			}
		}
		Collections.sort(lines);
		return lines;
	}

	private static String line(long time, String context, String category, String subCategory, double value, String measure) {
		// For example, 142.0 mg/dl of Glucose with no sub-category, After Dinner, at 2015-01-10
		// 19:15 gives "2015-01-10 19:15:00.000 After Dinner: Glucose/ 142.0 mg/dl".
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(time) + " " + context + ": " + category + "/" + subCategory
				+ " " + value + " " + measure;
	}
}
