/*
 * Builds one graph report through the app's own screens and checks the files it leaves. The setup
 * enters two Glucose values a day apart, picks the daily average graph from the graph list, asks
 * for a report from its menu and collects the picture, page and first table paths from the report
 * activity's intent. Each test then leaves the report in its own way: plainly, with the save box
 * checked, or with an e-mail address given. It then checks whether the three files remain and
 * where they went.
 */
package com.brimelor.diabetes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * The report of a graph: its picture, tables and HTML page on the external storage, shown by
 * ShowReportActivity, which keeps, deletes or e-mails the files when the user leaves it.
 */
@RunWith(RobolectricTestRunner.class)
public class GraphReportTest {

	/**
	 * the report activity as opened by the setup; every test ends by pressing back on it
	 */
	private ShowReportActivity mReport;
	/**
	 * the report files in a fixed order the tests index by: 0 the picture, 1 the HTML page, 2 the
	 * first table
	 */
	private List<File> mFiles;

	@Before
	public void createReport() {
		// AsyncTasks run inline on the calling thread, so work the screens queue is finished
		// before the next step reads it
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// the report is written under the external storage directory, so that storage is reported
		// as mounted
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MenuActivity menu = AppDriver.startMenu();
		Calendar time = Calendar.getInstance();
		// two days back, then one day back: the two entries fall on different days, so the daily
		// average has two points
		time.add(Calendar.DAY_OF_MONTH, -2);
		AppDriver.enterEntry(menu, "Glucose", "100", time);
		time.add(Calendar.DAY_OF_MONTH, 1);
		AppDriver.enterEntry(menu, "Glucose", "140", time);

		GraphMainMenuActivity list = AppDriver.click(menu, R.id.menu_graphs_btn);
		android.widget.ListView rows = (android.widget.ListView) list.findViewById(R.id.list_view_popup_cb);
		// only the row whose whole text matches is clicked; if none matches, nothing is clicked
		for (int i = 0; i < rows.getChildCount(); i++) {
			if (((TextView) rows.getChildAt(i).findViewById(R.id.text_view_popup_row_cb)).getText().toString()
					.equals("Blood Sugar Daily Average - Daily average")) {
				rows.performItemClick(rows.getChildAt(i), i, rows.getAdapter().getItemId(i));
			}
		}
		AppDriver.settle();
		GraphViewWatchEditActivity view = AppDriver.<GraphViewWatchEditActivity>follow(list).get();
		AppDriver.settle();
		Shadows.shadowOf(view).clickMenuItem(R.id.graph_menu_create_report);
		AppDriver.settle();
		mReport = AppDriver.<ShowReportActivity>follow(view).get();
		Intent files = mReport.getIntent();
		mFiles = new ArrayList<File>();
		// the paths come from the intent extras, so the tests read the files the activity was told
		// to show
		mFiles.add(new File(files.getStringExtra(ShowReportActivity.REPORT_PNG)));
		mFiles.add(new File(files.getStringExtra(ShowReportActivity.REPORT_HTM)));
		mFiles.add(new File(files.getStringArrayListExtra(ShowReportActivity.REPORT_TABLES).get(0)));
	}

	@Test
	public void reportOfTheEntriesIsWrittenShownAndDeletedOnBack() throws IOException {
		// the expected folder is the export graph folder inside the application folder at the root
		// of external storage
		File folder = new File(new File(Environment.getExternalStorageDirectory(),
				mReport.getString(R.string.filename_external_application_folder)),
				mReport.getString(R.string.filename_export_graph_folder));
		for (File file : mFiles) {
			assertTrue(file.getPath().startsWith(folder.getPath()));
		}
		// the table is read as UTF-8 text; its cells are quoted and separated by commas
		String csv = new String(Files.readAllBytes(mFiles.get(2).toPath()), StandardCharsets.UTF_8);
		assertTrue(csv, csv.contains("\"Main attributes:\",\"Glucose\""));
		// the first and the last day are on the borders of the graph
		assertTrue(csv, csv.contains(",\"100\",") && csv.contains(",\"140\","));
		String html = new String(Files.readAllBytes(mFiles.get(1).toPath()), StandardCharsets.UTF_8);
		assertTrue(html.contains("<td>100</td>") && html.contains("<td>140</td>"));
		// the picture is also embedded in the page itself as base64 data, not only linked
		assertTrue(html.contains("data:image/png;base64,iVBOR"));
		assertTrue(mFiles.get(0).length() > 0);
		// the WebView is given the page as a file URL built from its path
		assertEquals("file:///" + mFiles.get(1), Shadows.shadowOf(
				(android.webkit.WebView) mReport.findViewById(R.id.show_send_report_webview)).getLastLoadedUrl());

		// with nothing checked, leaving the report deletes all three files
		mReport.onBackPressed();
		for (File file : mFiles) {
			assertFalse(file.exists());
		}
	}

	@Test
	public void checkedReportIsKept() {
		// checking the save box before leaving keeps all three files in the export folder
		mReport.findViewById(R.id.show_send_report_save_ct).performClick();
		mReport.onBackPressed();
		for (File file : mFiles) {
			assertTrue(file.exists());
		}
	}

	@Test
	public void reportIsHandedToTheEmailAppWithTheFilesAttached() {
		// checking the e-mail option and typing an address makes leaving start a chooser instead
		// of deleting the files
		mReport.findViewById(R.id.email_insert_ct).performClick();
		((TextView) mReport.findViewById(R.id.email_insert_email_et)).setText("doctor@example.com");
		mReport.onBackPressed();

		Intent chooser = Shadows.shadowOf(mReport).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, email.getAction());
		assertEquals(Arrays.asList("doctor@example.com"), Arrays.asList(email.getStringArrayExtra(Intent.EXTRA_EMAIL)));
		List<String> names = new ArrayList<String>();
		// each attached file must still exist when the e-mail intent is read
		for (Uri attached : email.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM)) {
			// not deleted: moved to the temp folder for the e-mail app
			assertTrue(new File(attached.getPath()).exists());
			names.add(new File(attached.getPath()).getName());
		}
		// the files are compared by name only, since they lie in another folder now, and in the
		// same order as mFiles
		assertEquals(Arrays.asList(mFiles.get(0).getName(), mFiles.get(1).getName(), mFiles.get(2).getName()), names);
		// the typed address is remembered by the e-mail manager for later reports
		assertEquals("doctor@example.com", mReport.getMyApp().getEmailLocalManager().getLastEmailAddress(3));
	}
}
