/*
 * Sets up process-wide state when the app starts. onCreate reads preference keys and folder names
 * from resources and opens the private SharedPreferences. It then builds the model, statistics,
 * image, notification and user-profile managers and fills in default preferences. Receivers and
 * activities reach these managers through the getters by casting the application context, as
 * MyBroadCastReceiver does. The keys must be loaded before getSharedPreferences or
 * setupDefaultPreferences run, since both read them. The class also keeps a lazily created map of
 * ComboboxItem objects under random long keys, plus translation maps built from string resources
 * looked up by name.
 */
package com.brimelor.diabetes;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.android.diabetesmodel.ImageEntity;
import com.android.diabetesmodel.ImporterExporter;
import com.android.diabetesmodel.datapoints.ActiveTimerChecker;
import com.android.diabetesmodel.updates.SeedModel;
import com.android.widgets.ComboboxItem;
import com.android.widgets.combobox.ComboBoxView;
import com.brimelor.diabetes.support.ImageManager;
import com.brimelor.diabetes.support.ModelManager;
import com.brimelor.diabetes.support.NotificationLocalManager;
import com.brimelor.diabetes.support.StatisticsCacheManager;
import com.brimelor.diabetes.support.UserProfile;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;

public class MyApplication extends Application {

	public static final String KEY_PREFERENCES_PREFERENCE_NAMESPACE = "preferences";
	/**
	 * Prefix put in front of every bundle key of a notification; MyBroadCastReceiver builds its
	 * lookup keys as this prefix plus a NotificationLocalManager key constant.
	 */
	public static String KEY_PREFERENCES_NOTIFICATION_NAMESPACE = "notification_item_";
	private static boolean IS_MANUAL_DEBUG_ENABLED = false;
	/**
	 * Set by afterInstallation when no creation timestamp is stored yet, and cleared by the first
	 * getAndSetFalseFirstStart call.
	 */
	private boolean IS_FIRST_START = false;
	public boolean isNeedToSave = false;
	public MyActivity mCurrentActivity;
	public ComboBoxView mCombobox = null;
	private String mCsvDecimalPoint;
	private SharedPreferences mSharedPrefs = null;
	/**
	 * Static, so one generator is shared by all instances; it supplies candidate keys for the
	 * combobox drop box.
	 */
	static Random mRandomizer = new Random();
	protected String mSharedPrefsFileName = null;
	protected final String mKeyPrefsTheme = "Theme";
	protected String mKeyPrefsTextSizeScaleFact1 = null;
	protected String mKeyPrefsKeyboardStartComboboxPopup = null;
	protected String mKeyPrefsMaximumBackup = null;
	public String mKeyPreferencesNumberOfStarts;
	public String mKeyPreferencesNotificationSound = null;
	public String mKeyPreferencesNotificationVibrate = null;
	public String mKeyPreferencesNotificationHighlightInsistent = null;
	public String mKeyPreferencesIsShowNextUpdate = null;
	protected String mKeyPreferencesCreatedAt = null;
	protected String mKeyPreferencesInfiniteTimeLinePuffer = null;
	private String mKeyPreferencesIsValueSuggestionHelpShown;
	public String mKeyPreferencesPreferedQuantities = null;
	public String mKeyPreferencesShowOntrackImportWizard = null;
	public String mKeyPreferencesCSVdelimeter = null;
	public final String mKeyPreferencesLastVersionNumber = "last_version_number";
	public Boolean mIsDebugMode = false;
	private int mVersionCurr;
	protected String mNotificationDrawerTitleString = null;
	protected ModelManager mModelManager = null;
	protected ImageManager mImageManager = null;
	protected NotificationLocalManager mNotificationAppManager = null;
	protected UserProfile mUserProfile = null;
	private StatisticsCacheManager mStatisticsAppManager;
	String mModelFilename = null,
			mBackupFolder = null,
			mExportFolder = null,
			mExternAppFolder = null,
			mExportGraphFolder = null,
			mFilenameDatabaseExtension = null,
			mExportPicturesDir = null;
	private String mAutoBackupSubFolder;
	/**
	 * Maximum heap the runtime will try to use, in kilobytes, because maxMemory reports bytes and
	 * onCreate divides by 1024.
	 */
	public int mMaxMemory;
	/**
	 * Created on the first addToIntentComboboxDropBox call and null until then; getIntentCombobox
	 * treats null as an empty map.
	 */
	private Map<Long, ComboboxItem> mComboboxDropBox = null;

	/**
	 * Cache for getSeedTranslations, filled on its first call.
	 */
	HashMap<String, String> mSeedTranslation = null;
	public boolean mInitialModelNotLoaded = false;
	private String mTempFolder;
	public SeedModel.APP_TYPE mTypeCurrent = SeedModel.APP_TYPE.diabetes;
	private HashMap<Enum, String> mSpecificTranslation = new HashMap<Enum, String>();

	private void afterInstallation() {
		IS_FIRST_START = true;
	}

	/**
	 * Fills in missing preferences, adjusts some stored ones, counts this start and records the
	 * install time on the first run, then writes everything with one commit. It reads through
	 * mSharedPrefs, so onCreate must load the keys and open the preferences first.
	 */
	private void setupDefaultPreferences() {
		SharedPreferences.Editor editor = mSharedPrefs.edit();
		String theme = mSharedPrefs.getString(mKeyPrefsTheme, "");
		if (theme == null || theme == "") {
			editor.putString(mKeyPrefsTheme, "default");
		}
		String textSize = mSharedPrefs.getString(mKeyPrefsTextSizeScaleFact1,
				"");
		if ((textSize == null) || (textSize == "")) {
			// Screens with a density of 1.9 or more get the larger default scale 0.95; lower
			// densities get 0.85.
			if (getResources().getDisplayMetrics().density >= 1.9f)
				editor.putString(mKeyPrefsTextSizeScaleFact1, "0.95");
			else
				editor.putString(mKeyPrefsTextSizeScaleFact1, "0.85");
		} else {
			// Example: a stored 1.3 is above 1.2 and is clamped to 1.18.
			if (Float.parseFloat(textSize) > 1.2) {
				editor.putString(mKeyPrefsTextSizeScaleFact1, "1.18");
			} else {
				// snap the stored scale down to the next lower available value
				float fromValue = Float.parseFloat(textSize);
				String[] newTextSizeValues = getResources()
						.getStringArray(R.array.preferences_text_size_scale_values);
				// Finds the pair of neighbouring array entries that strictly encloses the stored
				// value and keeps the lower one. If the array held 0.85 and 0.95, a stored 0.9
				// would become 0.85. A value equal to an entry, or outside the array's range,
				// stays as it is.
				for (int i = 0; i < newTextSizeValues.length - 1; i++) {
					float min = Float.parseFloat(newTextSizeValues[i]);
					if (fromValue < Float.parseFloat(newTextSizeValues[i + 1])
							&& fromValue > min) {
						editor.putString(mKeyPrefsTextSizeScaleFact1,
								newTextSizeValues[i]);
						break;
					}
				}
			}

		}
		String comboboxPopup = mSharedPrefs.getString(
				mKeyPrefsKeyboardStartComboboxPopup, "");
		if ((comboboxPopup == null) || (comboboxPopup == "")) {
			editor.putString(mKeyPrefsKeyboardStartComboboxPopup, "automatic");
		}

		String maxBackup = mSharedPrefs.getString(mKeyPrefsMaximumBackup, "");
		if ((maxBackup == null) || (maxBackup == "")) {
			editor.putString(mKeyPrefsMaximumBackup, "3");
		} else {
			// A stored maximum of 5 is lowered to 3; any other stored number stays.
			if (Integer.parseInt(maxBackup) == 5) {
				editor.putString(mKeyPrefsMaximumBackup, "3");
			}
		}
		String sound = mSharedPrefs.getString(mKeyPreferencesNotificationSound,
				"");
		if ((sound == null) || (sound == "")) {
			editor.putString(mKeyPreferencesNotificationSound, "");
		}
		String quantities = mSharedPrefs.getString(
				mKeyPreferencesPreferedQuantities, "");
		if ((quantities == null) || (quantities == "")) {
			editor.putString(mKeyPreferencesPreferedQuantities,
					SeedModel.RefQuantities.imperial.toString());
		}
		String delimeter = mSharedPrefs.getString(
				mKeyPreferencesCSVdelimeter, "");
		if ((delimeter == null) || (delimeter == "")) {
			editor.putString(mKeyPreferencesCSVdelimeter,
					(String) getResources().getText(R.string.csv_delimeter));
		}
		// getBoolean returns a primitive here, so the boxed value is never null. An absent key
		// reads as the default true and is written back as true, while a stored false is left
		// untouched; the next two flags follow the same pattern.
		Boolean vibrate = mSharedPrefs.getBoolean(
				mKeyPreferencesNotificationVibrate, true);
		if (vibrate == null) {
			editor.putBoolean(mKeyPreferencesNotificationVibrate, true);
		} else {
			if (vibrate == true) {
				editor.putBoolean(mKeyPreferencesNotificationVibrate, true);
			}
		}
		Boolean isShowNextUpdate = mSharedPrefs.getBoolean(
				mKeyPreferencesIsShowNextUpdate, true);
		if (isShowNextUpdate == null) {
			editor.putBoolean(mKeyPreferencesIsShowNextUpdate, true);
		} else {
			if (isShowNextUpdate == true) {
				editor.putBoolean(mKeyPreferencesIsShowNextUpdate, true);
			}
		}
		Boolean insistent = mSharedPrefs.getBoolean(
				mKeyPreferencesNotificationHighlightInsistent, true);
		if (insistent == null) {
			editor.putBoolean(mKeyPreferencesNotificationHighlightInsistent,
					true);
		} else {
			if (insistent == true) {
				editor.putBoolean(mKeyPreferencesNotificationHighlightInsistent,
						true);
			}
		}
		Boolean helpShown = mSharedPrefs.getBoolean(
				mKeyPreferencesIsValueSuggestionHelpShown, false);
		// An absent or false flag is written as false, so the key exists after the first start.
		if (helpShown == null || helpShown == false) {
			editor.putBoolean(mKeyPreferencesIsValueSuggestionHelpShown, false);
		}
		Long createdAt = mSharedPrefs.getLong(mKeyPreferencesCreatedAt, -1);
		// A missing timestamp reads as -1. Storing the current time here is what
		// getDaysSinceInstalled counts from, and afterInstallation makes getAndSetFalseFirstStart
		// report true once.
		if (createdAt == null || createdAt == -1) {
			editor.putLong(mKeyPreferencesCreatedAt, System.currentTimeMillis());
			afterInstallation();
		}
		Integer numberOfStarts = mSharedPrefs.getInt(
				mKeyPreferencesNumberOfStarts, 0);
		// Incremented on every call, so the first start stores 1; onCreate reads this count
		// afterwards to decide on the notification cleanup.
		editor.putInt(mKeyPreferencesNumberOfStarts, numberOfStarts + 1);
		// Overwritten with 100 on every start, whatever was stored.
		editor.putInt(mKeyPreferencesInfiniteTimeLinePuffer, 100);
		// commit writes synchronously, so the values are on disk before onCreate continues.
		editor.commit();
	}

	/**
	 * Runs one-time changes when the version number crosses a threshold; wasUpdate passes -1 as
	 * fromVersion on a first run. Example: going from 10 to 12 resets the combobox popup setting
	 * to automatic, while 11 to 12 changes nothing.
	 */
	private void upgradeLocalDataIfNeeded(int fromVersion, int toVersion) {
		if (fromVersion < 11 &&
				toVersion >= 11) {
			SharedPreferences.Editor editor = getSharedPreferences().edit();
			editor.putString(mKeyPrefsKeyboardStartComboboxPopup, "automatic");
			editor.apply();
		}
	}

	/**
	 * Stores the item under a freshly drawn random long and returns that key, so the item can
	 * travel as a number and be fetched again with getIntentCombobox. Up to 500 draws are tried to
	 * find a key not already in the map.
	 */
	public long addToIntentComboboxDropBox(ComboboxItem item) {
		if (mComboboxDropBox == null) {
			mComboboxDropBox = new HashMap<Long, ComboboxItem>();
		}
		// look for a random key that is not in use yet
		Long id = null;
		for (int i = 0; i < 500; i++) {
			Long randomLong = mRandomizer.nextLong();
			if (!mComboboxDropBox.keySet().contains(randomLong)) {
				id = randomLong;
				break;
			}
		}
		mComboboxDropBox.put(id, item);
		return id;
	}

	/**
	 * One-shot read of the first-start flag: it returns true at most once after afterInstallation
	 * set it, and clears the flag in the same call.
	 */
	public boolean getAndSetFalseFirstStart() {
		boolean isFirstStartOfClass = false;
		if (IS_FIRST_START) {
			IS_FIRST_START = false;
			isFirstStartOfClass = true;
		}
		return isFirstStartOfClass;
	}

	/**
	 * Looks the string resource up by its name at runtime rather than by a compiled R id.
	 */
	public String getAppLongName() {
		return (String) this.getResources().getText(
				getResources().getIdentifier("app_name", "string",
						getPackageName()));
	}

	public String getAppShortName() {
		return (String) this.getResources().getText(
				getResources().getIdentifier("app_name_short", "string",
						getPackageName()));
	}

	public String getCsvDecimalPoint() {
		return mCsvDecimalPoint;
	}

	/**
	 * Falls back to a comma when no delimiter is stored; setupDefaultPreferences normally stores
	 * one from resources.
	 */
	public String getCsvDelimeter() {
		return mSharedPrefs.getString(mKeyPreferencesCSVdelimeter, ",");
	}

	public MyActivity getCurrentActivity() {
		return mCurrentActivity;
	}

	public String getDateFormatStringCompact() {
		return (String) this.getResources().getText(
				getResources().getIdentifier("prefered_date_format", "string",
						getPackageName()));
	}

	/**
	 * Divides the milliseconds since the stored creation time by the milliseconds in a day; 36
	 * hours gives 1.5. With no stored timestamp the default is the current time, which gives about
	 * 0.
	 */
	public double getDaysSinceInstalled() {
		SharedPreferences.Editor editor = this.getSharedPreferences().edit();
		return (System.currentTimeMillis() - mSharedPrefs.getLong(
				mKeyPreferencesCreatedAt, System.currentTimeMillis()))
				/ (1000D * 60D * 60D * 24D);
	}

	public UserProfile getEmailLocalManager() {
		return mUserProfile;
	}

	public ImageManager getImageManager() {
		return mImageManager;
	}

	/**
	 * Returns null when nothing was ever added or the key is unknown; an item stays in the map
	 * until removeFromIntentComboboxDropBox takes it out.
	 */
	public ComboboxItem getIntentCombobox(Long key) {
		if (mComboboxDropBox != null) {
			return mComboboxDropBox.get(key);
		}
		return null;
	}

	public ModelManager getModelManager() {
		return mModelManager;

	}

	public SeedModel.RefQuantities getMyPreferedQuantities() {
		// valueOf throws IllegalArgumentException if the stored text is not the name of a
		// RefQuantities constant; an absent key yields imperial.
		return SeedModel.RefQuantities.valueOf(getSharedPreferences().getString(
				mKeyPreferencesPreferedQuantities,
				SeedModel.RefQuantities.imperial.toString()));
	}

	public NotificationLocalManager getNotificationLocalManager() {
		return mNotificationAppManager;
	}

	/**
	 * Returns -1 when the counter was never written; onCreate calls this only after
	 * setupDefaultPreferences has raised it to at least 1.
	 */
	public double getNumberOfStarts() {
		return mSharedPrefs.getInt(mKeyPreferencesNumberOfStarts, -1);
	}

	/**
	 * Builds the cache on the first call only. For each seed key it looks up a string resource
	 * named seed_ plus the key and stores the text under that resource name. Keys without a
	 * resource are logged and left out, so callers must expect missing entries; later calls return
	 * the same map.
	 */
	public HashMap<String, String> getSeedTranslations() {
		if (mSeedTranslation == null) {
			String id;
			mSeedTranslation = new HashMap<String, String>();
			for (String seedNamingKey : SeedModel.getAllKeyList()) {

				id = "seed_" + seedNamingKey;
				int identifier = getResources().getIdentifier(id, "string",
						getPackageName());
				if (identifier != 0) {
					try {
						String name = getResources().getString(identifier);
						mSeedTranslation.put(id, name);
					} catch (Exception e) {
						Log.d("getTranslations", "no translation for:" + id);
					}
				} else {
					Log.d("getTranslations", "no translation for:" + id);
				}
			}
		}
		return mSeedTranslation;
	}

	/**
	 * Opens the private preferences file lazily; mSharedPrefsFileName must be set first, which
	 * onCreate does before its first call.
	 */
	public SharedPreferences getSharedPreferences() {
		if (mSharedPrefs == null) {
			mSharedPrefs = getSharedPreferences(mSharedPrefsFileName,
					MODE_PRIVATE);
		}
		return mSharedPrefs;
	}

	/**
	 * Refreshes all six entries from the current resources on each call and returns the same map
	 * instance every time.
	 */
	public HashMap<Enum, String> getSpecificTranslations() {
		mSpecificTranslation.put(ActiveTimerChecker.TimeQuantityKind.DAYS, getResources()
				.getString(R.string.notification_trigger_time_sp_days_short));
		mSpecificTranslation.put(ActiveTimerChecker.TimeQuantityKind.HOURS, getResources()
				.getString(R.string.notification_trigger_time_sp_hours_short));
		mSpecificTranslation.put(ActiveTimerChecker.TimeQuantityKind.MINUTES, getResources()
				.getString(R.string.notification_trigger_time_sp_minutes_short));
		mSpecificTranslation.put(ActiveTimerChecker.TimeQuantityKind.SECONDS, getResources()
				.getString(R.string.notification_trigger_time_sp_seconds_short));
		mSpecificTranslation
				.put(ActiveTimerChecker.TimeQuantityKind.DECISECONDS,
						getResources()
								.getString(
										R.string.notification_trigger_time_sp_deciseconds_short));
		mSpecificTranslation.put(ActiveTimerChecker.TimeQuantityKind.time, getResources()
				.getString(R.string.seed_time));
		return mSpecificTranslation;
	}

	public StatisticsCacheManager getStatisticsAppManager() {
		return mStatisticsAppManager;
	}

	public SeedModel.APP_TYPE getTypeCurrent() {
		return mTypeCurrent;
	}

	public int getVersionCurr() {
		return mVersionCurr;
	}

	public boolean isManualDebugEnabled() {
		return IS_MANUAL_DEBUG_ENABLED;
	}

	public boolean isOfferRating() {
		return true;
	}

	/**
	 * Order matters here. Preference keys are read before getSharedPreferences and
	 * setupDefaultPreferences use them, and the model is loaded before the defaults are set. The
	 * notification manager is created before ImporterExporter and the start-count cleanup use it.
	 */
	@Override
	public void onCreate() {
		super.onCreate();

		// If the package lookup throws NameNotFoundException, the version stays 0 and the debug
		// flag and app type keep their field defaults.
		try {
			mVersionCurr = getPackageManager().getPackageInfo(
					this.getPackageName(), 0).versionCode;
			// True when the app is built as debuggable, read from the FLAG_DEBUGGABLE bit of the
			// application flags.
			mIsDebugMode = (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
			// The string resource must match the name of an APP_TYPE constant.
			mTypeCurrent = SeedModel.APP_TYPE.valueOf(getResources().getString(
					R.string.app_type));

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		mMaxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

		mSharedPrefsFileName = (String) this.getResources().getText(
				R.string.filename_preferences);
		mKeyPrefsTextSizeScaleFact1 = (String) this.getResources().getText(
				R.string.key_preferences_text_size_scale1);
		mKeyPrefsKeyboardStartComboboxPopup = (String) this.getResources()
				.getText(R.string.key_preferences_keyboard_start_CB_popup);
		mKeyPrefsMaximumBackup = (String) this.getResources().getText(
				R.string.key_preferences_maximum_backup);
		mKeyPreferencesNotificationSound = (String) this.getResources()
				.getText(R.string.key_preferences_notification_sound);
		mKeyPreferencesNotificationVibrate = (String) this.getResources()
				.getText(R.string.key_preferences_notification_vibrate);
		mKeyPreferencesCreatedAt = (String) this.getResources().getText(
				R.string.key_preferences_created_at);
		mKeyPreferencesInfiniteTimeLinePuffer = (String) this.getResources()
				.getText(R.string.key_preferences_infinite_timeline_puffer);
		mKeyPreferencesNotificationHighlightInsistent = (String) this
				.getResources().getText(
						R.string.key_preferences_notification_highlight_insistent);
		mKeyPreferencesPreferedQuantities = (String) this.getResources()
				.getText(R.string.key_preferences_prefered_quantities);
		mKeyPreferencesCSVdelimeter = (String) this.getResources().getText(
				R.string.key_preferences_csv_delimeter);
		mCsvDecimalPoint = (String) this.getResources().getText(
				R.string.csv_decimal_point);
		mKeyPreferencesIsShowNextUpdate = (String) this.getResources().getText(
				R.string.key_preferences_is_show_next_update);
		mKeyPreferencesNumberOfStarts = this.getResources().getString(
				R.string.key_preferences_number_of_starts);
		mKeyPreferencesIsValueSuggestionHelpShown = this.getResources()
				.getString(R.string.key_preferences_is_value_suggestion_help_shown);
		mNotificationDrawerTitleString = (String) this.getResources().getText(
				R.string.notification_drawer_title);
		// Substitutes the app names into the title before the notification manager receives it.
		mNotificationDrawerTitleString = replaceAppNamePlaceHolder(mNotificationDrawerTitleString);
		mSharedPrefs = getSharedPreferences();

		mModelFilename = (String) this.getResources().getText(
				R.string.filename_database);
		mBackupFolder = (String) this.getResources().getText(
				R.string.filename_backup_folder);
		mAutoBackupSubFolder = (String) this.getResources().getText(
				R.string.filename_auto_backup_subfolder);
		mExportFolder = (String) this.getResources().getText(
				R.string.filename_export_folder);
		mExportGraphFolder = (String) this.getResources().getText(
				R.string.filename_export_graph_folder);
		mExternAppFolder = (String) this.getResources().getText(
				R.string.filename_external_application_folder);
		mTempFolder = (String) this.getResources().getText(
				R.string.filename_temp_folder);
		mExportPicturesDir = (String) this.getResources().getText(
				R.string.filename_export_pictures_subfolder);
		mFilenameDatabaseExtension = (String) this.getResources().getText(
				R.string.filename_database_extension);

		// Every folder and file name passed here comes from the resource reads just above, so
		// those reads must stay before this constructor.
		mModelManager = new ModelManager(this, mModelFilename,
				mExternAppFolder, mBackupFolder, mExportFolder,
				mExportGraphFolder, mExportPicturesDir,
				mFilenameDatabaseExtension, mAutoBackupSubFolder, mTempFolder);
		mStatisticsAppManager = new StatisticsCacheManager(mModelManager, this);
		Log.d("ModelManager", "version at constructor"
				+ Integer.toString(this.getVersionCurr()));
		mModelManager.loadOrCreateModel(true);
		Log.d("ModelManager", "Model loaded");

		mImageManager = new ImageManager(this);
		setupDefaultPreferences();
		mNotificationAppManager = new NotificationLocalManager(this,
				mNotificationDrawerTitleString);

		// Registers one fixed text with ImporterExporter together with the notification manager,
		// so this must follow that manager's creation.
		HashSet<String> emptyTranslation = new HashSet<String>();
		emptyTranslation.add("Ohne Stichwort");
		ImporterExporter.setEmptyTranslations(emptyTranslation,
				getNotificationLocalManager());

		mUserProfile = new UserProfile(this);
		Log.d("mImageManager", "started");
		mImageManager.getLoadedImages(ImageEntity.Types.icon);
		// clean up expired notifications on every tenth start
		if (getNumberOfStarts() % 10 == 0) {
			// The count was incremented before this check, so the cleanup runs on starts 10, 20,
			// 30 and so on, passing 60.
			mNotificationAppManager.removeTooOldExpiredNotifications(60);
		}

		Log.d("MyApplication oncreate", "finished");
	}

	/**
	 * Removes the first entry whose value is the same object (identity, not equals) and reports
	 * whether one was found. The map must already exist, so addToIntentComboboxDropBox must have
	 * run before.
	 */
	public boolean removeFromIntentComboboxDropBox(ComboboxItem item) {
		boolean removed = false;
		for (Map.Entry<Long, ComboboxItem> pair : mComboboxDropBox.entrySet()) {
			if (item == pair.getValue()) {
				mComboboxDropBox.remove(pair.getKey());
				removed = true;
				// Leaving the loop right after remove keeps the entry-set iterator from advancing
				// over the changed map, which would throw ConcurrentModificationException.
				break;
			}
		}
		return (removed);
	}

	public String replaceAppFolderPlaceHolder(String description) {
		return description.replace("APP_FOLDER_PLACEHOLDER", mExternAppFolder);
	}

	/**
	 * Replaces every occurrence of both placeholders; onCreate uses it for the notification drawer
	 * title.
	 */
	public String replaceAppNamePlaceHolder(String input) {
		return input.replace("SHORT_NAME_PLACEHOLDER", getAppShortName())
				.replace("LONG_NAME_PLACEHOLDER", getAppLongName());
	}

	/**
	 * Compares the stored version code with the running one. On a mismatch it stores the new code
	 * and runs the upgrade, so it reports true only once per new version. A first run has no
	 * stored code (-1) and so also counts as an update.
	 */
	public Boolean wasUpdate() {
		SharedPreferences.Editor editor = this.getSharedPreferences().edit();
		Integer storedVersion = mSharedPrefs
				.getInt(mKeyPreferencesLastVersionNumber, -1);
		Boolean wasUpdated;
		if (storedVersion != this.getVersionCurr()) {
			wasUpdated = true;
			editor.putInt(mKeyPreferencesLastVersionNumber,
					this.getVersionCurr());
			// apply writes in the background, but the in-memory preferences already hold the new
			// code, so a second call right away returns false.
			editor.apply();
			upgradeLocalDataIfNeeded(storedVersion, this.getVersionCurr());
		} else {
			wasUpdated = false;
		}
		return wasUpdated;
	}
}
