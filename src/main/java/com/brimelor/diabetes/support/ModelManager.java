/*
 * Manages the app's diabetes model on disk: it loads the serialized model from private storage,
 * upgrades it, and repairs it from backups, and it builds time-windowed slices of entry lists for
 * display. It also writes exports, graph reports and CSV tables to folders on external storage,
 * imports files, and applies developer-preference actions such as seeding, corrupting, shifting or
 * emptying data. All work goes through the shared `model` and `app` fields inherited from
 * ModelFileManager. loadOrCreateModel must run before anything that calls getModel(). It falls
 * back from the primary file to the newest auto backup and then to a fresh seeded model.
 */
package com.brimelor.diabetes.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;
import android.util.Pair;

import au.com.bytecode.opencsv.CSVWriter;

import com.android.diabetesmodel.Entity;
import com.android.diabetesmodel.EntryEntity;
import com.android.diabetesmodel.EntryListEntity;
import com.android.diabetesmodel.ImporterExporter;
import com.android.diabetesmodel.ModelEntity;
import com.android.diabetesmodel.QuantityEntity;
import com.android.diabetesmodel.VersionManagerEntity;
import com.android.diabetesmodel.attribute.SmartEntityList;
import com.android.diabetesmodel.datapoints.DateUtils;
import com.android.diabetesmodel.datapoints.FileUtils;
import com.android.diabetesmodel.interfaces.ProgressUpdateListener;
import com.android.diabetesmodel.relation.EntryRelation;
import com.android.diabetesmodel.updates.SeedModel;
import com.android.graph.TableData;
import com.brimelor.diabetes.GraphViewWatchEditActivity;
import com.brimelor.diabetes.MyApplication;
import com.brimelor.diabetes.R;
import com.brimelor.diabetes.upgrades.AndroidSpecificUpgrades;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.channels.FileChannel;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Pattern;

import lombok.SneakyThrows;

/**
 * Keeps the external-storage folder layout built in the constructor. Backup, temp, auto-backup and
 * extension settings live in ModelFileManager fields; export, report and graph folders live here.
 */
public class ModelManager extends ModelFileManager {

	/**
	 * Created on first use by getExportModelFolder rather than in the constructor.
	 */
	File exportModelFolder = null;
	/**
	 * Parent for graph screenshots and for the timestamped report folders made by getBackupFile2.
	 */
	File backupFolder2 = null;
	private File graphFolder;
	/**
	 * Kept from the app, but seedIfNeeded reads its own local copy instead.
	 */
	SharedPreferences preferences = null;



	/**
	 * It has a fix structure : RootFolder/BackupFolder, ExportFolder, BackupFolder2
	 *
     */
	public ModelManager(MyApplication app,
						String modelFileName,
						String rootFolder,
						String backupFolder,
						String exportFolder,
						String backupFolder2,
						String graphFolder,
						String backupExtension,
						String autoBackupSubFolder,
						String tempFolder) {

		// The model file name gets the backup extension appended, so "model" with extension "bak"
		// becomes "model.bak" for the superclass.
		super(app, modelFileName + "." + backupExtension);
		// Every folder hangs off one root on external storage: backup, temp, export and the second
		// backup folder sit under the root, auto backups sit under backup, and graphs sit under
		// the second backup folder.
		File rootFile = new File(Environment.getExternalStorageDirectory(), rootFolder);
		this.backupFolder = new File(rootFile, backupFolder);
		this.tempFolder = new File(rootFile,tempFolder);
		this.autoBackupSubFolder = new File(this.backupFolder, autoBackupSubFolder);

		this.exportModelFolder = new File(rootFile, exportFolder);
		this.backupFolder2 = new File(rootFile, backupFolder2);
		this.graphFolder = new File(this.backupFolder2, graphFolder);

		this.preferences = app.getSharedPreferences();

		this.backupExtension = backupExtension;
		ModelEntity.testSerialize();
	}

	/**
	 * Returns the graph folder subdirectory named after the enum constant, for example
	 * graphFolder/medium, creating it when missing.
	 */
	private File getGraphFolder(ScreenshotSize sSize) {
		File ef = new File(this.graphFolder, sSize.toString());
		if(!ef.exists())
		{
			// mkdirs reports failure through its return value, which is ignored, so the returned
			// folder may still not exist.
			try {
				ef.mkdirs();
			}
			catch (Exception e)
			{
				Log.e("Dana ModelManager", "getExportGraphFolder problem");
			}
		}
		return ef;
	}

	/**
	 * Constant names are used verbatim as folder names by getGraphFolder.
	 */
	private enum ScreenshotSize{
		original,
		medium,
		small;
	}

	/**
	 * Returns a timestamped directory, not a file, under backupFolder2. A null date means now; a
	 * non-empty name gives "name_yyyyMMdd_HHmmss", and an empty name gives just the timestamp.
	 */
	private File getBackupFile2(String fileName, Date date) {
		if(date == null)
			date = Calendar.getInstance().getTime();

		// Second resolution means two calls within the same second share one folder, which
		// exportSingleGraph relies on by passing the same date.
		SimpleDateFormat formater = new SimpleDateFormat("yyyyMMdd_HHmmss");
		String dateStr = formater.format(date);

		File ef ;
		if(fileName != null && !fileName.equals(""))
			ef = new File(this.backupFolder2, fileName + '_' + dateStr);
		else
			ef= new File(this.backupFolder2, fileName + dateStr);

		if(!ef.exists())
		{
			try {
				ef.mkdirs();
			}
			catch (Exception e)
			{
				Log.e("Dana ModelManager", "getExportGraphFolder problem");
			}
		}
		return ef;	}

	/**
	 * Builds a fresh model at the app's current version, then runs the normal upgrade path so seed
	 * data and Android-specific upgrades are applied as for a loaded model.
	 */
	private void createModel() {
		Log.d("createModel", "creating model version:" + Integer.toString(app.getVersionCurr()));
		model = ModelEntity.create(app.getVersionCurr());
		Log.d("createModel", "created model");
		upgradeModelIfNeeded(app.getVersionCurr());
	}

	/**
	 * Appends the current default time zone ID to the model metadata. loadOrCreateModel treats a
	 * failure here as a sign the model is unusable.
	 */
	private void recordTimeZone() {
		String curTimeZone = TimeZone.getDefault().getID();
		getModel().getMetaData().addNewStartAndTimeZone(curTimeZone);
	}

	/**
	 * True only when the external storage root is both writable and readable; a failed read check
	 * overrides a passed write check.
	 */
	public boolean canUseExternalStorage() {
		File rootFile = Environment.getExternalStorageDirectory();
		boolean canExtStorage = false;

		if (!rootFile.canWrite()) {
			Log.v(getClass().getSimpleName(), "can'tFirst write root");			
		}
		else
		{
			canExtStorage = true;
		}
		
		if (!rootFile.canRead()) {
			Log.v(getClass().getSimpleName(), "can'tFirst read root");	
			canExtStorage = false;
		}
				
		return canExtStorage;
	}


	//DEVELOPER----------------DEVELOPER----------------DEVELOPER----------------DEVELOPER----------------DEVELOPER----------------DEVELOPER----------------
	//DEVELOPER----------------DEVELOPER----------------DEVELOPER----------------DEVELOPER----------------DEVELOPER----------------DEVELOPER----------------
	//DEVELOPER----------------DEVELOPER----------------DEVELOPER----------------DEVELOPER----------------DEVELOPER----------------DEVELOPER----------------


	public void corruptIfNeeded() {
		if (isSharedPreferenceSet(R.string.key_preferences_developper_corrupt_database)) {

			FileOutputStream fos = null;
			try {
				fos = app.openFileOutput(modelFileName, Context.MODE_PRIVATE);
				// The write replaces the private model file, so the next loadOrCreateModel is
				// meant to take its recovery path; open and write errors are silently swallowed.
				fos.write(new byte[]{0, 2, 32, 43, 5, 2, 5, 46, 56, 23, 2}); //this should cause a deserialization error.
			} catch (Exception e) {
			} finally {
				if (fos != null)
					try {
						fos.close();
					} catch (IOException e) {
					}
			}
			Log.d("corruptIfNeeded", "corrupted");
		}
	}

	public void deleteEntriesIfNeeded() {
		if(isSharedPreferenceSet(R.string.key_preferences_developper_delete_entries)) {
			getModel().entryLists().removeAll();
		}
	}
	public void deleteEntryPartsIfNeeded() {
		if(isSharedPreferenceSet(R.string.key_preferences_developper_delete_entryparts)) {
			// The raw double cast lets the untyped entry list collection be iterated as
			// EntryListEntity.
			for(EntryListEntity el : (Iterable<EntryListEntity>) (Iterable) model.entryLists())
			{
				el.clearLocalProbabilityModel();
			}

		}
	}	
	public void deleteProbabilityIfNeeded() {
		if(isSharedPreferenceSet(R.string.key_preferences_developper_delete_probability)) {
			getModel().getProbabilityModel().initializeData(true);
		}	}

	/**
	 * Inner window of entry lists returned to callers, plus a flag telling whether the data source
	 * ran out before the requested size was reached.
	 */
	public class EntryListWindow{
		public EntryListWindow(String patternStr) {
			// The pattern is case-insensitive and anchored at a word start, so "bolus" matches
			// "Bolus dose" but not "prebolus". The text is not quoted, so regex metacharacters in
			// it take effect. Null or empty disables filtering.
			if(patternStr != null && !patternStr.equals(""))
				this.pattern = Pattern.compile("(?i)\\b" + patternStr);
			else
				this.pattern = null;
		}
		public void addData(EntryListEntity el)
		{
			entries.add(el);
		}
		public void addDataFront(EntryListEntity el)
		{
			entries.add(0, el);
		}

		public List<EntryListEntity> getEntryLists() {
			return entries;
		}
		public Pattern getPattern() {
			return pattern;
		}

		private final Pattern pattern;
		List<EntryListEntity> entries = new ArrayList<EntryListEntity>();
		
		public boolean isEndOfData() {
			return endOfData;
		}

		public void setEndOfData(boolean endOfData) {
			this.endOfData = endOfData;
		}

		/**
		 * Stays true unless a fetch stopped early on its size limit.
		 */
		boolean endOfData = false;

		public void removeFront() {
			entries.remove(0);
		}

		/**
		 * Checks index 0, which in the descending fill of getEntryListsBelowInclusive is the list
		 * nearest the limit, and drops it when its time is strictly later than upTo milliseconds.
		 */
		public void removeLastIfAbove(Long upTo) {
			if(entries.size() > 0){
				EntryListEntity last = entries.get(0);
				if(last.time().get().after(new Date(upTo)))
					entries.remove(0);
			}
		}
	}
	/**
	 * Collects entry lists strictly after upLimit in iteration order and prepends each one, so the
	 * window ends up in reverse iteration order. Lists whose text doesn't match the pattern are
	 * skipped and neither count nor move the day comparison.
	 */
	public EntryListWindow getEntryListsAboveExclusive(Long upLimit, Integer no, String patternStr) {

		EntryListEntity lastEntry = null;
		// Starts true so the first matching list is always accepted, even if it alone exceeds the
		// limit.
		boolean more = true;

		EntryListWindow elw = new EntryListWindow(patternStr);
		Pattern pattern = elw.getPattern();
		
		
		SmartEntityList.EntityIterator iterator;
		
		// exclusive: from the first entry list after the limit
		iterator = model.entryLists().iterator((new Date(upLimit + 1)), null);

		elw.setEndOfData(true);
		int count = 0;
		while(iterator.hasNext())
		{
			EntryListEntity entryList = (EntryListEntity) iterator.next();
			if(pattern != null && entryList.getTextWithPrefix(pattern) == null)
				continue;

			if(lastEntry != null)
				more = com.android.utils.CalendarUtils.isSameDay(lastEntry.time().get(),entryList.time().get());
			// Each list costs its entry count plus one for itself. For example, with no=10 and
			// same-day lists of sizes 3, 4 and 5, the count runs 4, 9, 15 and all three are kept.
			// The next list on another day breaks the loop with endOfData false.
			count = entryList.size() + count + 1;

			// stop only at a day boundary once the requested amount is exceeded
			if(count > no && !more)
			{
				elw.setEndOfData(false);
				break;
			}

			elw.addDataFront(entryList);
			lastEntry = entryList;
		}

		return elw;
	}
	/**
	 * Mirror of getEntryListsAboveExclusive walking downward from downLimit. Lists are appended,
	 * so the window keeps the descending order, and a whole day is never split at the size limit.
	 */
	public EntryListWindow getEntryListsBelowInclusive(Long downLimit, Integer no, String patternStr) {

		EntryListWindow elw = new EntryListWindow(patternStr);
		Pattern pattern = elw.getPattern();
		
		SmartEntityList els=model.entryLists();
		// Set before iterator() is called so the iterator created walks the entry lists in
		// descending order.
		els.descending = true;
		
		SmartEntityList.EntityIterator iterator;
		iterator = els.iterator(null, (new Date(downLimit)));
		
		elw.setEndOfData(true);
		boolean more = true;
		int count = 0;
		EntryListEntity firstEntry = null;
		while(iterator.hasNext())
		{
			EntryListEntity entryList = (EntryListEntity) iterator.next();
			if(pattern != null && entryList.getTextWithPrefix(pattern) == null)
				continue;

			if(firstEntry != null)
				more = com.android.utils.CalendarUtils.isSameDay(firstEntry.time().get(),entryList.time().get());
			count = entryList.size() + count + 1;

			// stop only at a day boundary once the requested amount is exceeded
			if(count > no && !more)
			{
				elw.setEndOfData(false);
				break;
			}

			elw.addData(entryList);
			firstEntry = entryList;
		}

		// Drops a leading list later than downLimit, so the window holds only lists at or before
		// the limit.
		elw.removeLastIfAbove(downLimit);
		
		return elw;
	}
	/**
	 * When the developer flag is set, replaces the in-memory model with a freshly created and
	 * seeded empty model. It then writes that model's serialized bytes to a user backup file named
	 * "empty". The private model file is not written here.
	 */
	public void emptyDatabaseIfNeeded() {
		if(isSharedPreferenceSet(R.string.key_preferences_developper_create_empty)) {
			Log.d("createEmptyModel", "creating model version:" + Integer.toString(app.getVersionCurr()));
			model = ModelEntity.create(app.getVersionCurr());
			SeedModel sm = new SeedModel(getModel(), app.getSeedTranslations());
			sm.seedEmptyModel(model);
			Log.d("createEmptyModel", "created model");
		
			//write out the seeded model
			ByteArrayOutputStream serial = new ByteArrayOutputStream();
			try {
				model.Serialize(serial);
			} catch (IOException e) {
				e.printStackTrace();
				// A serialization failure aborts before any file is created.
				return;
			}
			
			byte[] array = serial.toByteArray();
			 
			try {
				FileOutputStream fos = new FileOutputStream(getBackupFile("empty", new Date(), BackupType.usersd));
				fos.write(array);
				fos.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	 
	/**
	 * Checks only for the file in private app storage, not for any backup.
	 */
	public boolean localModelFileExists() {
		return (new File(app.getFilesDir(), modelFileName)).exists();
	}

	public String getModelFileName() {
		return modelFileName;
	}

	/**
	 * Lombok's SneakyThrows lets checked exceptions from saving, closing or backup loading escape
	 * without a throws clause.
	 */
	@SneakyThrows
	public void loadOrCreateModel(boolean performHealthCheck) {
	
		Log.d("Dana ModelManager", "Modell will be loaded");
        FileInputStream fis = null;

        try {
			// Recovery order: the primary file with the first deserialize mode, the same file
			// reopened with the second mode, then a crash backup plus the newest auto backup, and
			// finally a freshly created model.
			try {
				fis = app.openFileInput(modelFileName);

				try {
					try {
						// A failed first attempt leaves the stream partly consumed, so the file is
						// reopened before the second attempt. fis is reassigned so the finally
						// block closes the new stream.
						model = ModelEntity.deserialize(fis, true);
					} catch (Exception e) {
						// second attempt on a freshly opened stream
						fis.close();
						fis = null;
						fis = app.openFileInput(modelFileName);
						model = ModelEntity.deserialize(fis, false);
					}

					// Only a model that actually changed during upgrade is saved and invalidates
					// the statistics cache.
					if (upgradeModelIfNeeded(app.getVersionCurr()).isAnyUpdateHappened()) {
						app.getStatisticsAppManager().invalidateCache();
						saveModel(null);
					}
				}
				catch(Exception e) {
					Log.d("Dana ModelManager", "loadOrCreateModel Second deserialization failed: " + e.getMessage());
					app.mInitialModelNotLoaded = true;
					Date crashDate = Calendar.getInstance().getTime();
					try {
						createBackUp(app.getResources().getString(R.string.filename_crash_database_backup), crashDate, BackupType.autosd, false);
					} catch (Exception e1) {
						e1.printStackTrace();
						try {
							createBackUp(app.getResources().getString(R.string.filename_crash_database_backup), crashDate, BackupType.system, false);
						} catch (IOException e2) {
							e2.printStackTrace();
						}
					}

					e.printStackTrace();

					File lastBackup = getLastAutoBackup(app.getResources().getString(R.string.filename_save_database_backup));

					// loadBackUp calls back here with performHealthCheck false. A backup that also
					// fails to load therefore ends in createModel instead of trying backups again,
					// and this prevents endless recursion.
					if (lastBackup != null && performHealthCheck) {
						try {

							Log.e("loadOrCreateModel", "try loading backup");
							loadBackUp(lastBackup.getPath());
						} catch (IOException e1) {
							e1.printStackTrace();
							createModel();
						}
					} else {
						Log.e("loadOrCreateModel", "All failed load seed");
						createModel();
					}
					// Saves whatever model the recovery produced, so the broken file is replaced
					// on disk.
					saveModel(null);
				}
			} catch (FileNotFoundException e) {
				createModel();
				saveModel(null);
			}
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
				}
			}

			// A time zone that cannot be recorded is treated as a broken model. The model is
			// rebuilt and saved, and the app is flagged as not having loaded its initial model.
			if(performHealthCheck) {
				try {
					recordTimeZone();
				} catch (Exception e) {
					app.mInitialModelNotLoaded = true;
					createModel();
					saveModel(null);
				}
			}
		}
	}

	public File getExportModelFolder()
	{
		if(!this.exportModelFolder.exists())
		{
			try {
				this.exportModelFolder.mkdirs();
			}
			catch (Exception e)
			{
				Log.e("Dana ModelManager", "getExportModelFolder problem");
			}
		}
		return this.exportModelFolder;
	}

	/**
	 * Builds "name_yyyyMMdd_HHmmss.ext", or "name.ext" when date is null, in the given folder or
	 * in the export folder. The extension is the lowercased last '_' segment of the enum name:
	 * ON_TRACK_BACKUP_ONT gives "ont", PNG gives "png", csv gives "csv".
	 */
	public File getExportFile(String folder, String fileName, Date date, Enum fileType) {
		SimpleDateFormat formater = new SimpleDateFormat("yyyyMMdd_HHmmss");
		String dateStr;
		if(date != null)
			dateStr = formater.format(date);
		else
			dateStr = "";

		File ef;
		if(folder != null)
			ef = new File(folder);
		else
			ef = getExportModelFolder();

		// the extension is the last '_' separated part of the type name
		String[] typeParts = fileType.toString().toLowerCase().split("_");
		if(dateStr != null && !dateStr.equals(""))
			return new File(ef, fileName + "_" + dateStr + "." + typeParts[typeParts.length - 1]);
		else
			return new File(ef, fileName + dateStr + "." + typeParts[typeParts.length - 1]);
	}

	@SneakyThrows
	public void exportData(String description, Date date, String folder, Enum fileType, Date sinceDate, Date uptoDate) {
		Log.d("Dana ModelManager", "about to create export " + description);
		File file = new File(app.getFilesDir(), modelFileName);
	    if(file.exists()) {

				File ef = getExportFile(folder, description, date, fileType);

				FileOutputStream ostream = new FileOutputStream(ef);

				ImporterExporter.FileType fileTypeEnum;
				try {
					fileTypeEnum = (ImporterExporter.FileType) fileType;
				} catch (ClassCastException e) {
					throw e;
				}

				ImporterExporter.Export(ostream, getModel(), fileTypeEnum, sinceDate, uptoDate, app.getCsvDelimeter(), app.getDateFormatStringCompact());
	    }
	    else {
	    	throw new FileNotFoundException();
	    }   

	}

	/**
	 * Writes a full-size PNG, a medium PNG, one CSV per table and an HTML report for one graph. It
	 * returns (key, path) pairs in this order: the full PNG, each table, then the HTML. The medium
	 * PNG is saved but not returned.
	 */
	public ArrayList<Pair<String, String>> exportSingleGraph(Bitmap imageBitmap, String title, ArrayList<TableData> tablePairs) {
		ArrayList result = new ArrayList<Pair<String, String>>();

		Date dateNow = Calendar.getInstance().getTime();
		// Spaces become underscores, then every non-alphanumeric run is removed, underscores
		// included, so "Blood sugar (week)" becomes "Bloodsugarweek".
		title = title.replaceAll(" ", "_");
		title = title.replaceAll( "[^a-zA-Z0-9]+", "");

		//create original size png
		File imageFileFull = getExportFile(getGraphFolder(ScreenshotSize.original).toString(), title, dateNow, GraphViewWatchEditActivity.ReportFileType.PNG );

		result.add(new Pair("intent_report_png", imageFileFull.toString()));

		ByteArrayOutputStream imageData = new ByteArrayOutputStream();
		try {
			FileOutputStream fosFull = new FileOutputStream(imageFileFull);

			// The PNG bytes stay in imageData after being written out, because the same bytes are
			// later handed to ReportBuilder for the HTML. For the lossless PNG format, Android
			// ignores the quality value.
			imageBitmap.compress(Bitmap.CompressFormat.PNG, 50, imageData);
			imageData.writeTo(fosFull);
			fosFull.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// medium size png
		String resolutionStr = (String) app.getResources().getText(R.string.graph_screenshot_medium);
		// Only the second number of the parsed resolution, taken as the height, is used. The width
		// follows the original aspect ratio.
		int[] preffIntArray = com.android.utils.ResolutionUtils.parseResolutionString(resolutionStr);

		File imageFileMedium = getExportFile(getGraphFolder(ScreenshotSize.medium).toString(), title, dateNow, GraphViewWatchEditActivity.ReportFileType.PNG);

		ByteArrayOutputStream imageDataMedium = new ByteArrayOutputStream();
		try {
			Bitmap imageBitmapMedium;
			float imageHeight = imageBitmap.getHeight();
			float imageWidth = imageBitmap.getWidth();
			// For example, a 1200x800 bitmap with a medium height of 400 gets a scale of 1.5 and
			// is written at 600x400.
			float scale = imageWidth / imageHeight;
			float mediumHeight = preffIntArray[1];
			float mediumWidth = scale * mediumHeight;
			imageBitmapMedium = Bitmap.createScaledBitmap(imageBitmap,(int) mediumWidth , preffIntArray[1] , false);

			FileOutputStream fosMedium = new FileOutputStream(imageFileMedium);

			imageBitmapMedium.compress(Bitmap.CompressFormat.PNG, 50, imageDataMedium);
			imageDataMedium.writeTo(fosMedium);
			fosMedium.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		for(TableData tableInfo:tablePairs) {
			String  tableName = tableInfo.getName();

			tableName = tableName.replaceAll (" ", "_");
			tableName = tableName.replaceAll( "[^a-zA-Z0-9]+", "");

			// Tables go into a folder named only by the shared timestamp. Their file names carry
			// no date, so two tables with the same sanitized name overwrite each other.
			File tableFile = getExportFile(getBackupFile2("", dateNow).toString(), tableName, null, ExportFormat.csv);

			result.add(new Pair("intent_report_table", tableFile.toString()));

			try {
				// Only the first character of the configured delimiter is used as the CSV
				// separator.
				CSVWriter writer = new CSVWriter(new BufferedWriter(new FileWriter(tableFile)), app.getCsvDelimeter().charAt(0));

				String[] header1 = new String[]{"Main attributes:", tableInfo.getMetaString1()};
				String[] header2 = new String[]{"Sub attributes:", tableInfo.getMetaString2()};

				writer.writeNext(header1);
				writer.writeNext(header2);

				// A single empty cell leaves a blank row between the two header rows and the table
				// data.
				writer.writeNext(new String[]{""});

				for (String[] row : tableInfo) {
					writer.writeNext(row);
				}

				writer.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		String htmlStr;
		InputStream inputStream = null;
		StringBuilder textBuilder;
		try {
			// The template asset is read character by character into memory. Any read failure
			// aborts the whole report with a RuntimeException.
			inputStream = app.getAssets().open("report_template.html");
			BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
			textBuilder = new StringBuilder();
			int c;
			while ((c = in.read()) != -1) {
				textBuilder.append((char) c);
			}
		} catch (IOException e) {
			throw new RuntimeException();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {

				}
			}
		}

		String templateStr = textBuilder.toString();

		htmlStr = new ReportBuilder(templateStr, imageData, tablePairs, title).createReport();


		// Same timestamp folder as the tables, since dateNow is reused and the folder name has
		// second resolution.
		File htmlFile = getExportFile(getBackupFile2("", dateNow).toString(), title, null, GraphViewWatchEditActivity.ReportFileType.htm);
		result.add(new Pair("intent_report_html", htmlFile.toString()));

		FileOutputStream fos;
		try {
			htmlFile.createNewFile();
			fos = new FileOutputStream(htmlFile, false);
			fos.write(htmlStr.getBytes());

			fos.close();
		} catch (FileNotFoundException e) {
			throw new RuntimeException();
		} catch (IOException e) {
			throw new RuntimeException();
		}

		return result;
	}

	@SneakyThrows
	public boolean importData(File file, ProgressUpdateListener updateListener) throws ImporterExporter.DraftExistsException, ImporterExporter.CancelledException {
		FileInputStream istream = null;

		app.getStatisticsAppManager().invalidateCache();
		
		boolean success = true;
		try {
			istream = new FileInputStream(file);			
		} catch (FileNotFoundException e) {
			success = false;
		}
		
		ImporterExporter.FileType fileType = null;
		
		if(success) {
		try {

			fileType = ImporterExporter.Import(istream, getModel(), updateListener);
			
		} catch (NumberFormatException e) {
			success = false;
		} catch (IOException e) {
			success = false;
		} catch (ParseException e) {
			success = false;
		} catch (ImporterExporter.DraftExistsException e) {
			throw e;
		} catch (ImporterExporter.CancelledException e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			success = false;
		}
		finally{
			if (istream != null) 
				try {
					istream.close(); 
			} catch (IOException e) {
			}
		}
		
		// fileType stays null when Import threw, so the import date is recorded only after a
		// successful import of that backup type. The file's last-modified time is used, not the
		// current time.
		if(fileType == ImporterExporter.FileType.ON_TRACK_BACKUP_ONT)
		{
			getModel().getMetaData().lastOntrackBackupImportDate().setAutomatic(new Date(file.lastModified()));
		}
		
		}

		return success;
	}

	/**
	 * Overwrites the private model file with the given file through the inherited copyFile. It
	 * does not reload the in-memory model, and errors are only printed.
	 */
	public void replaceModelFileWith(File newModel) {
	    FileInputStream nModel;
		try {
			nModel = new FileInputStream(newModel.toString());
			copyFile(nModel, app.openFileOutput(modelFileName, Context.MODE_PRIVATE));
			
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * Will load the backup to the main database
	 */
	public synchronized void loadBackUp(String fileName) throws IOException{
		app.getStatisticsAppManager().invalidateCache();
	    Log.d("Dana ModelManager", "about to load backup " + fileName);

	    File file = new File(app.getFilesDir(), modelFileName);
	    File fileBackUp = new File(fileName);
	    if(fileBackUp.exists()) {
		     FileChannel src = new FileInputStream(fileBackUp).getChannel();
		     FileChannel dst = new FileOutputStream(file).getChannel();
		     try{
		    	 dst.transferFrom(src, 0, src.size());
			     src.close();
			     dst.close();
		     }
		     catch(IOException e)
		     {
		    	 throw new IOException();
		     }
		     loadOrCreateModel(false);
		     Log.d("Dana ModelManager", "loaded backup " + fileName);
	    }
	    else {
	    	throw new FileNotFoundException();
	    }
	}
	

	/**
	 * Moves a file to the temp folder  
	 */
	public File moveToTempFolder(File fileIn) throws IOException {
		if(fileIn.exists()) {
			
			String file = FileUtils.extractFileName(fileIn.getAbsolutePath());
			File fileOut = new File(getTempFolder(), file);			
			FileUtils.createFileIfNotExist(fileOut);
			
			FileChannel src = new FileInputStream(fileIn).getChannel();
			FileChannel dst = new FileOutputStream(fileOut).getChannel();
			try{
				dst.transferFrom(src, 0, src.size());
				src.close();
				dst.close();
				fileIn.delete();
			}
			catch(IOException e)
			{
				throw new IOException();
			}
			
			Log.d("Dana ModelManager", "moved to temp " + file);
			
			return fileOut;
			
	    }
	    else {
	    	throw new FileNotFoundException();
	    }	}
	
	/**
	 * Moves all entry list and timed entry times by one whole-day offset. The newest entry list
	 * then falls on today, or bringToLatestShift milliseconds earlier. It runs on the developer
	 * flag or whenever systemMode is true.
	 */
	public void shiftToTodayIfNeeded(long bringToLatestShift, boolean systemMode) 
	{
		if(isSharedPreferenceSet(R.string.key_preferences_developper_shift_to_today) || systemMode) {
			
			//find most recent entrylist
			SmartEntityList<EntryListEntity> list = getModel().entryLists();
			
			// An empty model leaves this at -1, and the shift loop below then has nothing to move.
			long lastTime = -1;
			for (Entity ele : list) {
				EntryListEntity entrList = (EntryListEntity)ele;
				long time = entrList.time().get().getTime();
				if(time > lastTime)
					lastTime = time;
			}
			
			//calculate shift
			do {
				long currentTime = DateUtils.startOfDay(DateUtils.changeByDays(0).getTime());
				lastTime = DateUtils.startOfDay(lastTime);
				
				//positive, if data is older than to today
				long diff = currentTime - lastTime;
				
				// For example, with the newest list three days ago at 15:00 and a shift of 0, diff
				// is three days in milliseconds, and every time moves forward by that amount,
				// keeping its time of day.
				diff = diff - bringToLatestShift;
				
				//Shift it
				for (Entity ele : list)
				{
					EntryListEntity entrList = (EntryListEntity)ele;
							
					long etime = entrList.time().get().getTime();
					entrList.time().setAutomatic(new Date(etime + diff));
					
					for (Entity entryEle : entrList.getEntries()) {
						 EntryEntity ee = (EntryEntity) entryEle;
						 // Entries without their own time are skipped; they follow their list's
						 // time.
						 if(ee.time().getWithNull() != null)
						 {
							 etime = ee.time().getWithNull().getTime();
							 ee.time().setAutomatic(new Date(etime + diff));
						 }
					}
					
				}
			}while(false);
			
			
			
		}
	}

	/**
	 * Runs each requested seeding step once. The non-value step also seeds probabilities and
	 * quantities. All four developer flags are removed afterwards even when nothing was seeded, so
	 * each request is one-shot.
	 */
	public void seedIfNeeded() 
	{
		Log.d("seedIfNeeded", "started");
		SharedPreferences preferences = app.getSharedPreferences();
		Boolean seedNonValue = false;
		Boolean seedGraphs = false;
		Boolean seedProbabilities = false;
		Boolean seedValues = false;
		SeedModel.RefQuantities prefQuans;

		seedNonValue = preferences.getBoolean(app.getResources().getString(R.string.key_preferences_developper_seed_non_value), false);
		seedProbabilities = preferences.getBoolean(app.getResources().getString(R.string.key_preferences_developper_seed_quantity_probabilities_only), false);
		seedValues = preferences.getBoolean(app.getResources().getString(R.string.key_preferences_developper_seed_values), false);
		seedGraphs = preferences.getBoolean(app.getResources().getString(R.string.key_preferences_developper_seed_graphs), false);

		String quantPrefStr = preferences.getString(app.mKeyPreferencesPreferedQuantities, SeedModel.RefQuantities.imperial.toString());
		// valueOf throws IllegalArgumentException if the stored preference is not an exact
		// RefQuantities constant name. The default is imperial.
		prefQuans = SeedModel.RefQuantities.valueOf(quantPrefStr);


		if(seedNonValue || seedProbabilities || seedValues || seedGraphs) {

			SeedModel sm = new SeedModel(getModel(), app.getSeedTranslations());

			if (seedNonValue) {
				sm.seedNonValue(-10, 100000);
				sm.seedProbabilityModelAndQuantities(-10, 100000, prefQuans, SeedModel.APP_TYPE.diabetes, null);
				Log.d("seedIfNeeded", "seedNonValue done");
			}

			if (seedProbabilities) {
				sm.seedProbabilityModelAndQuantities(-10, 100000, prefQuans, SeedModel.APP_TYPE.diabetes, null);
			}
			if (seedGraphs) {
				try {
					sm.seedGraphs();
					Log.d("seedIfNeeded", "seedGraphs done");
				} catch (SeedModel.GraphSeedIncomplete graphSeedIncomplete) {
					Log.e("seedIfNeeded", "not all graphs seeded");
				}
				sm.seedStats();
				Log.d("seedIfNeeded", "seedStats done");
			}
			if (seedValues) {
				sm.seedValue(null);
				Log.d("seedIfNeeded", "seedValue done");
			}

			// One save after all steps, not one per step.
			saveModel(null);
			Log.d("Application", "Seeded, saved");
		}

		SharedPreferences.Editor editor = preferences.edit();

		editor.remove(app.getResources().getString(R.string.key_preferences_developper_seed_non_value));
		editor.remove(app.getResources().getString(R.string.key_preferences_developper_seed_graphs));
		editor.remove(app.getResources().getString(R.string.key_preferences_developper_seed_quantity_probabilities_only));
		editor.remove(app.getResources().getString(R.string.key_preferences_developper_seed_values));

		// apply writes the removals asynchronously.
		editor.apply();

		Log.d("seedIfNeeded", "ended");
	}

	/**
	 * On the developer flag, sets the quantity name of every glucose entry up to now to "mg/dl".
	 * It then recalculates the probability model with an imperial seed.
	 */
	public void toMeasureIfNeeded() {
		if(isSharedPreferenceSet(R.string.key_preferences_developper_to_mmol)) {
			EntryRelation entryRel = new EntryRelation(getModel(), new Date(-1), new Date(System.currentTimeMillis()), null);
			
			QuantityEntity q = (QuantityEntity) getModel().quantities().findByStringAttribute("name", "mmol/l");
			for(Map<String, Object> map : entryRel){
				EntryEntity e = (EntryEntity) map.get("entry");
				
				// Matches on the entry attribute's parent name, compared in lower case.
				if(e.getAttribute().getParent().name().get().toLowerCase().equals("glucose"))
					e.getQuantity().name().setToOrCreateNewAutomatic("mg/dl");
			}
			
			
			SeedModel sm = new SeedModel(getModel(),app.getSeedTranslations());
			
			

			getModel().getProbabilityModel().recalculateWithSeed(getModel(), sm, SeedModel.RefQuantities.imperial, app.getTypeCurrent());
		}	}

	/**
	 * Result of one upgrade pass, holding the version manager so the previous versions can be read
	 * after the upgrade.
	 */
	public static class UpgradeResult{
		public boolean modelUpgraded = false;
		public boolean seedUpgraded = false;

		VersionManagerEntity versionManager;

		public UpgradeResult(boolean modelUpgraded, boolean seedUpgraded, VersionManagerEntity versionManager){
			this.modelUpgraded=modelUpgraded;
			this.seedUpgraded=seedUpgraded;
			this.versionManager = versionManager;
		}

		/**
		 * Starts the Android-specific upgrades from the older of the two previous versions. For
		 * example, a model at 5 and a seed at 3 gives 3, so no needed step is skipped.
		 */
		public int getLesserOfThePrevVersions(){
			return Math.min(versionManager.versionPrev(), versionManager.versionSeedPrev());
		}
		public boolean isAnyUpdateHappened(){
			return modelUpgraded || seedUpgraded;
		}
	}

	/**
	 * Upgrades the model structure, then the seed, both to the given version. Java evaluates the
	 * constructor arguments left to right, so the model upgrade always runs first.
	 * Android-specific upgrades follow only when either one changed something.
	 */
	public UpgradeResult upgradeModelIfNeeded(Integer version) {
		HashMap<String,String> translations = new HashMap<>();

		// Seed translations are loaded only when a seed upgrade is due; otherwise an empty map is
		// passed.
		if(getModel().versionManager().isUpgradeSeedNeeded(version))
			translations = app.getSeedTranslations();

		UpgradeResult upgradeResult = new UpgradeResult(
		getModel().versionManager().upgradeModel(version, app.getMyPreferedQuantities(), app.getTypeCurrent()),
							getModel().versionManager().upgradeSeed(version, app.getMyPreferedQuantities(), app.getTypeCurrent(), translations),
								getModel().versionManager());

		if(upgradeResult.isAnyUpdateHappened()) {
			AndroidSpecificUpgrades.upgradeIfNeeded(getModel(), app, upgradeResult.getLesserOfThePrevVersions(), version);
		}

		return upgradeResult;
	}

	/**
	 * Applies the same two-mode deserialization as loadOrCreateModel but discards the result. Only
	 * a missing file or an IOException on the second attempt marks the backup as bad.
	 */
	public synchronized boolean testBackUp(String fileName) {
		Log.d("Dana ModelManager", "Modell with " + fileName + " will be tested");	
		
		boolean backupOK = true;
		InputStream fis = null; 

		try {
			
			fis = new FileInputStream(fileName);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			backupOK=false;
			return backupOK;
		}

		try {
			try {
				ModelEntity.deserialize(fis, true);
			}
			catch (Exception e1) {
				fis.close();

				try {
					fis = new FileInputStream(fileName);			
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					fis = null;
				}
			
				ModelEntity.deserialize(fis, false);
			}
		}
		catch (IOException e) {
			Log.e("Dana ModelManager", "testBackUp failed for " + fileName);
			e.printStackTrace();
			backupOK=false;
		}

		if (fis != null) {
			try {
				fis.close();
			} catch (IOException e2) {
			}
		}
		
		return backupOK;
	}

	/**
	 * Returns the file in the auto-backup folder that sorts last by pathname among names with the
	 * given prefix and the backup extension. This is the newest only when names embed a sortable
	 * timestamp after the prefix. It returns null when the folder is missing or empty.
	 */
	public synchronized File getLastAutoBackup(final String backupname)
	{
		File resultFile  = null;

		FilenameFilter myFilter = new FilenameFilter()
		{
			@Override
			public boolean accept(File file, String s)
			{

				if(s.startsWith(backupname) && s.endsWith(backupExtension)) {
					return true;
				}

				return false;
			}

		};

		File lf[] = autoBackupSubFolder.listFiles(myFilter);
		if(lf != null && lf.length > 0) {
			Arrays.sort(lf);
			resultFile = lf[lf.length - 1];
		}
		return resultFile;
	}

	/**
	 * Its one constant gives the ".csv" extension through getExportFile for report tables.
	 */
	public enum ExportFormat {
		csv
	}
	

}
