/*
 * Stores one pending reminder per entry list in SharedPreferences, one key per field per id,
 * reloads them into a list sorted by trigger time, and keeps one AlarmManager alarm for the
 * earliest untriggered one. Adding, resetting or removing a reminder writes to SharedPreferences
 * and then calls postNextNotification. That method reloads notificationContainers and
 * NotificationIndex, then sets or cancels the alarm aimed at MyBroadCastReceiver. The in-memory
 * lists match storage only after a refresh, and setTriggered and remove(id, false) do not refresh.
 * The two slice methods page through the time-sorted index, and getBucket labels timestamps so
 * that backward pages end where a bucket changes.
 */
package com.brimelor.diabetes.support;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.android.diabetesmodel.EntryListEntity;
import com.android.diabetesmodel.NotificationEntity;
import com.android.diabetesmodel.attribute.SmartEntityList;
import com.android.diabetesmodel.interfaces.NotificationLocalMangerInterface;
import com.android.utils.CollectionUtils;
import com.android.utils.StringUtils;
import com.brimelor.diabetes.MyApplication;
import com.brimelor.diabetes.MyBroadCastReceiver;
import com.brimelor.diabetes.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NotificationLocalManager   implements NotificationLocalMangerInterface {
	
	/**
	 * Wraps a notification id so that slice callers can name entries by id rather than by list
	 * position.
	 */
	public class NotificationKey {
		Long key = null;
		
		public NotificationKey(Long key) {
			this.key = key;
		}

		public Long getNotificationKey() {
			return this.key;
		}
	}
	
	/**
	 * One page of notifications from a slice query; reachesEnd tells whether the page touches the
	 * last (forward) or first (backward) stored entry.
	 */
	public class NotificationSlice {
		public ArrayList<NotificationData> notifications = null;
		ArrayList<NotificationKey> positionKeys = null;
		boolean reachesEnd = false;
		
				
		/**
		 * The positions index into the outer notificationContainers, so they must come from the
		 * same refresh as that list; each one is turned into a stable id here because positions
		 * shift whenever a refresh adds or drops entries.
		 */
		public NotificationSlice(ArrayList<NotificationData> notifications, List<Integer> positions, boolean reachesEnd ) {
			this.notifications = notifications;
			positionKeys = new ArrayList<NotificationKey>();
			for (int i=0;i<positions.size();i++) {
				Integer position = positions.get(i);
				NotificationData data = notificationContainers.get(position.intValue());
				Long key = data.notificationId;
				positionKeys.add(new NotificationKey(key));
					
			}
			this.reachesEnd = reachesEnd;
		}
		
		public ArrayList<NotificationData> getNotificationsResult() {
			return notifications;
		}
		
		/**
		 * Holds ids in the same order as getNotificationsResult, one per returned notification.
		 */
		public ArrayList<NotificationKey> getNotificationsPositionSet() {
			return positionKeys;
		}

		
	}
	
	/**
	 * Derived data built once per refresh from the loaded notifications: per-position context
	 * names, the position list and the trigger times used for binary searches.
	 */
	private class NotificationIndex {
		ArrayList<NotificationData> notifications = new ArrayList<NotificationData>();
		/**
		 * One context name per notification, index-aligned with notifications, which
		 * getNotificationContext relies on.
		 */
		ArrayList<String> contexts = new ArrayList<String>();
		ArrayList<Integer> positions = new ArrayList<Integer>();
		/**
		 * Identical to positions (0..n-1) because the input list is already in trigger-time order.
		 */
		ArrayList<Integer> sortedPositions = new ArrayList<Integer>();
		/**
		 * Trigger time of each position; the slice methods binary-search this list, so it must
		 * stay in the ascending order produced by getNotificationDataContainerList.
		 */
		ArrayList<Long> whens = new ArrayList<Long>();
		
		
		public NotificationIndex(ArrayList<NotificationData> notifications) {
						
			this.notifications = notifications;
			// Casts the stored context itself, not its application context, so the manager must be
			// created with the MyApplication instance.
			SmartEntityList<EntryListEntity> entryLists = ((MyApplication) context).getModelManager().getModel().entryLists();
			
			
			ArrayList<Long> listToSearchList = new ArrayList<Long>();
			Integer counter = new Integer(0);
			// If iterating the entry lists throws an Error, the ids gathered so far are kept and
			// the context lookup below still runs with them.
			try {
				for(EntryListEntity entry: entryLists) {
					if (entry != null) listToSearchList.add(entry.getNotificationID());
					counter++;
				}
			} catch (Error e) {
				Log.w("NotificationsIndex", "NotificationLocalManager notication not read");
			}
			
			for (int i=0; i< notifications.size();i++){
				NotificationData data = notifications.get(i);
				// Binary search gives a meaningful index only when the entry lists come in
				// ascending notification-id order; the found index is then reused to read the
				// entry from entryLists.
				int originalKeyEntryListPosition = Collections.binarySearch(listToSearchList, Long.valueOf(data.getNotificationID()), CollectionUtils.LONG_COMPARATOR);
				if (originalKeyEntryListPosition < 0) {
					Log.d("NotificationsIndex", "NotificationLocalManager originalKeyEntryListPosition must be found");
					// fall back to the context name stored with the notification
					String context = data.getContextOutdated();
					contexts.add(context);
				} else {
					// The entry's current context name takes precedence over the name saved with
					// the notification.
					EntryListEntity entry = (EntryListEntity)entryLists.get(originalKeyEntryListPosition);
					String context = entry.getContext().name().get();
					contexts.add(context);
				}
				
			}
			for (int i = 0; i < notifications.size(); i++) {
				positions.add(Integer.valueOf(i));
			}
			
			// the containers are already ordered by when, so the positions keep that order
			sortedPositions = positions;
			// Copies each trigger time in position order, so whens.get(i) belongs to
			// notifications.get(i).
			for (int i=0; i< sortedPositions.size();i++){
				int position = (int) sortedPositions.get(i);
				whens.add(Long.valueOf(notifications.get(position).getWhen()));
				
			}
			
		}
	}

	
	
	
	
	/**
	 * Plain holder for one reminder, built either from an entry list when it is added or from its
	 * stored SharedPreferences keys when reloaded.
	 */
	public static class NotificationData
	{
		
		public String desc; 
		
		public String name;
		
		public String ticker;
		
		public String title;

		// trigger time in epoch millis
		public long  when;
		
		//notifcation id
		public long notificationId;
		
		//persistency
		public Boolean persistency;
		
		//triggered
		private Boolean triggered = false;
		
		// context name stored with the notification, used when its entry list is no longer found
		public String contextOutdated;
		
		
		/**
		 * Ticker text joins the title and description, so title "Reminder" and description
		 * "Insulin" give "Reminder: Insulin".
		 */
		public NotificationData(EntryListEntity entry, String title)
		{
			this.title = title; 
			NotificationEntity notify = entry.getNotification();
			notificationId = entry.getNotificationID();
			// The entity's trigger value is treated as an offset from now: 3,600,000 gives an
			// alarm one hour after this object is built.
			when = (long) (notify.triggerTimeMillis().get() + System.currentTimeMillis());
			desc = notify.description().get();
			name = notify.name().get();
			persistency = notify.persistency().get();
			ticker = title+": "+desc;
			this.triggered = false;
			contextOutdated = entry.getContext().name().get();
		}
		
		/* Build notification from single notification that was read from sharedpreferences database */
		public NotificationData(SharedPreferences sharedPreferences, String notificationIdStr) {
			// Every field falls back to a default when its key is absent: empty string, false, or
			// -1 for when and id.
			this.desc =  sharedPreferences.getString(MyApplication.KEY_PREFERENCES_NOTIFICATION_NAMESPACE+
	                NotificationLocalManager.DESC_KEY + notificationIdStr, "");
			this.name =  sharedPreferences.getString(MyApplication.KEY_PREFERENCES_NOTIFICATION_NAMESPACE+
	                NotificationLocalManager.NAME_KEY + notificationIdStr, "");
			this.ticker =  sharedPreferences.getString(MyApplication.KEY_PREFERENCES_NOTIFICATION_NAMESPACE+
	                NotificationLocalManager.TICKER_KEY + notificationIdStr, "");
			this.title =  sharedPreferences.getString(MyApplication.KEY_PREFERENCES_NOTIFICATION_NAMESPACE+
	                NotificationLocalManager.TITLE_KEY + notificationIdStr, "");
			this.persistency =  sharedPreferences.getBoolean(MyApplication.KEY_PREFERENCES_NOTIFICATION_NAMESPACE+
	                NotificationLocalManager.PERSISTENCY_KEY + notificationIdStr, false);
			this.when =  sharedPreferences.getLong(MyApplication.KEY_PREFERENCES_NOTIFICATION_NAMESPACE+
	                NotificationLocalManager.WHEN_KEY + notificationIdStr, -1);
			this.notificationId =  sharedPreferences.getLong(MyApplication.KEY_PREFERENCES_NOTIFICATION_NAMESPACE+
					NotificationLocalManager.ID_KEY + notificationIdStr, -1);
			this.triggered =  sharedPreferences.getBoolean(MyApplication.KEY_PREFERENCES_NOTIFICATION_NAMESPACE+
					NotificationLocalManager.TRIGGERED_KEY + notificationIdStr, false);
			this.contextOutdated = sharedPreferences.getString(MyApplication.KEY_PREFERENCES_NOTIFICATION_NAMESPACE+
					NotificationLocalManager.CONTEXT_OUTDATED_KEY + notificationIdStr, "");
			
			}

		/**
		 * Changes only the in-memory flag; storage keeps its value until the object is saved again
		 * or setTriggered is called.
		 */
		public void triggerMe() {
			this.triggered = true;
		}
		
		
		public String getNotificationTitle() {
			return title;
		}
		
		public long getNotificationID() {
			return notificationId;
		}
		
		//time left
		public long getRemaining_when() {
			// Clamps to zero, so a reminder whose time passed 5,000 ms ago reports 0 rather than
			// -5,000.
			long remaining = when - System.currentTimeMillis();
			if (remaining < 0 ) remaining = 0;  
			return remaining;
		}
		
		public long getWhen() {
			return when;
		}

		
		public  String getTickerText() {
			return ticker;
		}
				
		public String getDesc() {
			return desc;
		}
	
		public String getName() {
			return name;
		}
		
		public Boolean getPersistency() {
			return persistency;
		}
	
		public boolean isTriggered() {
			return this.triggered;
		}
		
		public String getContextOutdated() {
			return this.contextOutdated;
		}
	}
	
	/**
	 * Field names appended to the notification namespace and then to the id, so id 42's
	 * description is stored under namespace + "desc42"; MAX_INDEX_KEY has no id suffix.
	 */
	public static String MAX_INDEX_KEY = "max_index";
	public static String DESC_KEY = "desc";
	public static String NAME_KEY = "name";
	public static String TRIGGERED_KEY = "triggered";
	public static String PERSISTENCY_KEY = "persistency";
	public static String TICKER_KEY = "ticker";
	public static String WHEN_KEY = "when";
	public static String ID_KEY = "id";
	public static String TITLE_KEY = "title";
	/**
	 * The ringtone and vibration names are used only as alarm extras and are never stored per id.
	 */
	public static String RINGTONE_URI_KEY = "ringtone_uri";
	public static String VIBRATION_KEY = "vibration";
	public static String CONTEXT_OUTDATED_KEY = "context_outdated";	
	
	
	/**
	 * Both calendars are reused by every getBucket call rather than allocated each time.
	 */
	private Calendar targetCalendar;

	private Calendar currentCalendar;

	// notifications loaded from the sharedpreferences, ordered by when
	ArrayList<NotificationData> notificationContainers = null;
	
	// Summary metadata like contexts, positions and notificaiton positions are maintained in memory
	NotificationIndex notificationIndex =null;
	
	// aliases for context names
	StringUtils.AliasTable contextAliasMap =  new StringUtils.AliasTable();

	
	// aliases for notification names
	StringUtils.AliasTable notificationNameAliasMap =  new StringUtils.AliasTable();
	
	public static int ICON_RESOURCE = R.drawable.ic_launcher;			  // notification icon
	/**
	 * Title given to every reminder built by addNotification.
	 */
	String defaultTitle = null;

	
	 Context context;
	                              // application context

	public NotificationLocalManager(Context appContext,String title ) {
		// Alias setup: the delegated-notifications context maps to "", and "" maps to the visible
		// empty-context text.
		this.context = appContext;
		this.defaultTitle = title;
		currentCalendar = Calendar.getInstance();
		targetCalendar = Calendar.getInstance();
		String aliasValue = appContext.getResources().getString(R.string.key_delegated_notifications_context); 
		contextAliasMap.put(aliasValue, "");
		String emptyValue = appContext.getResources().getString(R.string.form_context_empty_alias);
		contextAliasMap.put("", emptyValue);
		emptyValue = appContext.getResources().getString(R.string.form_notification_empty_alias);
		notificationNameAliasMap.put("", emptyValue);
		String noneValue = appContext.getResources().getString(R.string.form_notification_none_alias);
		// The none-alias resource must hold two parts separated by "|", the name and its alias;
		// with no separator get(1) throws IndexOutOfBoundsException.
		ArrayList<String>noneAliasPair = StringUtils.separate(noneValue, "|");
		notificationNameAliasMap.put(noneAliasPair.get(0), noneAliasPair.get(1));
		
		// Loads storage right away, so the getters work as soon as the constructor returns.
		refreshInMemoryPendignNotifications();
	}

	
	/**
	 * Rebuilds both the list and its index from SharedPreferences; the two must always be replaced
	 * together because the index holds positions into the list.
	 */
	public void refreshInMemoryPendignNotifications() {
		Long nowMillis = System.currentTimeMillis();
		
		notificationContainers =  getNotificationDataContainerList( context );
		notificationIndex = new NotificationIndex(notificationContainers);
		Long end =System.currentTimeMillis();
		Log.d("NotificationLocalMan", "refresh from sharedpreferences took:"+ Long.toString(end-nowMillis)+" pieces:"+Integer.toString(notificationContainers.size()));
		
	}
	
	private void saveNotification(Context context, NotificationData notification) {
		SharedPreferences prefs = ((MyApplication)context.getApplicationContext()).getSharedPreferences();

		// MAX_INDEX_KEY is overwritten with each saved id, so it holds the id of the most recently
		// saved notification.
		Long highestIndex = notification.getNotificationID();
		String notificationIdStr = highestIndex.toString();
		
		SharedPreferences.Editor editor = prefs.edit();
		//save the highest index in the shareprefs
		editor.putLong(MyApplication.KEY_PREFERENCES_NOTIFICATION_NAMESPACE+NotificationLocalManager.MAX_INDEX_KEY, highestIndex);
		// All fields go into one editor and one commit, so a reader never sees a partly written
		// reminder from this call.
		editor.putString(MyApplication.KEY_PREFERENCES_NOTIFICATION_NAMESPACE+NotificationLocalManager.DESC_KEY+ notificationIdStr, notification.getDesc() );
		editor.putString(MyApplication.KEY_PREFERENCES_NOTIFICATION_NAMESPACE+NotificationLocalManager.CONTEXT_OUTDATED_KEY+ notificationIdStr, notification.getContextOutdated() );
		editor.putString(MyApplication.KEY_PREFERENCES_NOTIFICATION_NAMESPACE+NotificationLocalManager.NAME_KEY+ notificationIdStr, notification.getName() );
		editor.putString(MyApplication.KEY_PREFERENCES_NOTIFICATION_NAMESPACE+NotificationLocalManager.TICKER_KEY +notificationIdStr, notification.getTickerText() );
		editor.putString(MyApplication.KEY_PREFERENCES_NOTIFICATION_NAMESPACE+NotificationLocalManager.TITLE_KEY +notificationIdStr, notification.getNotificationTitle() );
		editor.putBoolean(MyApplication.KEY_PREFERENCES_NOTIFICATION_NAMESPACE+NotificationLocalManager.PERSISTENCY_KEY +notificationIdStr, notification.getPersistency() );
		editor.putBoolean( MyApplication.KEY_PREFERENCES_NOTIFICATION_NAMESPACE+NotificationLocalManager.TRIGGERED_KEY +notificationIdStr, notification.isTriggered() );
		editor.putLong(MyApplication.KEY_PREFERENCES_NOTIFICATION_NAMESPACE+NotificationLocalManager.WHEN_KEY+ notificationIdStr, notification.getWhen() );
		editor.putLong(MyApplication.KEY_PREFERENCES_NOTIFICATION_NAMESPACE+NotificationLocalManager.ID_KEY +notificationIdStr, notification.getNotificationID() );
		editor.commit();
		
	}
	
	/**
	 * Returns whether any alarm was set, which is true whenever some untriggered reminder exists,
	 * not only when it is this one; entries whose notification reports none() store nothing and
	 * return false.
	 */
	@Override
	public boolean addNotification(EntryListEntity entry) {
		boolean postedAnywhere = false;
		NotificationEntity notificationInEntry = entry.getNotification(); 
		if (!notificationInEntry.none()) {
			NotificationData bundle = new NotificationData( entry, defaultTitle);
			saveNotification(context, bundle);
			postedAnywhere = postNextNotification();
		}
		return postedAnywhere;
	}

	/**
	 * Picks a display label for a timestamp by comparing its separator text with that of now and
	 * of days around it; a month is taken as 30 days.
	 */
	public String getBucket(long toBeClassifiedTimestamp) {
		// One day in millis: 86,400,000; the trailing l makes the product a long.
		Long day=1000*60*60*24l;
		Long week = day*7;
		Long month = day*30; 
		Long now = System.currentTimeMillis();
		// Start of today: the hour, minute and second are zeroed while the milliseconds keep their
		// current value.
		currentCalendar.setTimeInMillis(System.currentTimeMillis());
		currentCalendar.set(Calendar.HOUR_OF_DAY, 0);
		currentCalendar.set(Calendar.MINUTE, 0);
		currentCalendar.set(Calendar.SECOND, 0);
		Long startOfDay = currentCalendar.getTimeInMillis();
		currentCalendar.setTimeInMillis(now);
		targetCalendar.setTimeInMillis(toBeClassifiedTimestamp);
		
		// Future branch: for a timestamp 40 days ahead, neither now's nor tomorrow's separator
		// matches and it is not before now plus 30 days, so it gets the later label.
		if (toBeClassifiedTimestamp > startOfDay) {
			if (ModelManager.createSeparatorText(now).equals(ModelManager.createSeparatorText(toBeClassifiedTimestamp))) {
				return context.getResources().getString(R.string.pending_notifications_today_bucket);
			} else if (ModelManager.createSeparatorText(now + day).equals(ModelManager.createSeparatorText(toBeClassifiedTimestamp))) {
				return context.getResources().getString(R.string.pending_notifications_tomorrow_bucket);
			} else if (toBeClassifiedTimestamp < now+ month) {
				return context.getResources().getString(R.string.pending_notifications_in_month_bucket);
			} else {
				return context.getResources().getString(R.string.pending_notifications_later_bucket);
			}
		}  else {
			// Timestamps at or before the start of today are matched against yesterday and the day
			// before by separator text; anything older gets the oldest label.
			if (ModelManager.createSeparatorText(now - day).equals(ModelManager.createSeparatorText(toBeClassifiedTimestamp))) {
				return context.getResources().getString(R.string.pending_notifications_last_day);
			} else if (ModelManager.createSeparatorText(now - day*2).equals(ModelManager.createSeparatorText(toBeClassifiedTimestamp))) {
				return context.getResources().getString(R.string.pending_notifications_before_day);
			} else {
				
				return context.getResources().getString(R.string.pending_notifications_before_before);
			}
		}
		
	}
	
	/**
	 * Compares the label text, so two buckets whose resource strings are identical count as the
	 * same bucket.
	 */
	public boolean isSameBucket( long when, long whenOther) {
		String bucket = getBucket(when);
		String bucketOther = getBucket(whenOther);
		return bucket.equals(bucketOther);
	}

	
	
	
	
	public StringUtils.AliasTable getContextAlias() {
		return contextAliasMap;
	}
	
	public ArrayList<NotificationData> getNotificationContainers() {
		return notificationContainers;
	}
	
	/**
	 * Reads the in-memory flags, which reflect storage only as of the last refresh.
	 */
	public int getNonTrigeredContainerCount() {
		int count = 0;
		for (NotificationData container : notificationContainers) {
			if (!container.triggered) count++;
		}
		return count;
	}
	
	public List<NotificationData> getNonTrigeredContainers() {
		List<NotificationData> container = new ArrayList<NotificationData>();
		for (NotificationData data: notificationContainers) {
			if (!data.triggered) { 
				container.add(data);
			}
			
		}
		return container;
		
	}
	
	public boolean isKeyExistsInDatabase(Long notificationsIdentifier) {
		Long result = Long.valueOf(((MyApplication)context.getApplicationContext()).getSharedPreferences().getLong(MyApplication.KEY_PREFERENCES_NOTIFICATION_NAMESPACE + 
                NotificationLocalManager.WHEN_KEY + Long.toString(notificationsIdentifier.longValue()), -1));
		// The when key is the existence marker; a stored when of exactly -1 would read as missing.
		return  !result.equals(-1l);
	}
	
	/**
	 * Finds every stored reminder by scanning all preference keys for the namespace + "when"
	 * prefix; the rest of such a key is the id, for example namespace + "when42" gives "42".
	 */
	public ArrayList<NotificationData> getNotificationDataContainerList(Context context) {
		
		SharedPreferences prefs = ((MyApplication)context.getApplicationContext()).getSharedPreferences();
		
		ArrayList<NotificationData> notificationContainerList = new ArrayList<NotificationData>();
              
		Map<String,?> keys = prefs.getAll();
		Map<String, Long> subset = new HashMap<String, Long>(); 
		
		//build namespace
		String namespacePrefix = MyApplication.KEY_PREFERENCES_NOTIFICATION_NAMESPACE+NotificationLocalManager.WHEN_KEY;
		
		// collect the when value of every stored notification, keyed by its id
		for (String key : keys.keySet()) { 
		    String prefix = null;
			try {
				// Keys shorter than the prefix make substring throw; the catch leaves prefix null
				// so such keys are skipped.
				prefix = key.substring(0, namespacePrefix.length());
			} catch (IndexOutOfBoundsException e) {
				
			}
		    if (prefix != null) {
		    	if (prefix.equals(namespacePrefix)) {
		    		
		    		String myString = key.substring(namespacePrefix.length(), key.length());
		    		Long whenCurrent = Long.valueOf(prefs.getLong(key, -1));
		    		subset.put(myString, whenCurrent);
		    		
			    	
		    	}
		    	
		    }
		    
		}
		
		//Sorts a Map by values.
		
		LinkedHashMap<String, Long> sortedMap = (LinkedHashMap<String, Long>) CollectionUtils.sortByLongValue((Map<String, Long>) subset);
		
		// Each id taken from the time-sorted map yields one NotificationData read from its own
		// keys, so the returned list follows that map's order.
		for (String key: sortedMap.keySet()) {
		    NotificationData container = new NotificationData(prefs, key);
			notificationContainerList.add(container);
		}
		
		return notificationContainerList;
			
			
	}
	
	// removes a notification from permanent storage and optionally posts the next one
	public void remove(Long notificationId, boolean postNextNotification) {

		// Deletes all nine per-id keys in one commit; the in-memory lists keep the entry until the
		// next refresh, which only happens here when postNextNotification is true.
		SharedPreferences prefs = ((MyApplication)context.getApplicationContext()).getSharedPreferences();
		
		String notificationIdStr = Long.toString(notificationId); 
		
		//remove from shareprefs
		SharedPreferences.Editor editor = prefs.edit(); 
		editor.remove(MyApplication.KEY_PREFERENCES_NOTIFICATION_NAMESPACE+NotificationLocalManager.DESC_KEY+ notificationIdStr);
		editor.remove( MyApplication.KEY_PREFERENCES_NOTIFICATION_NAMESPACE+NotificationLocalManager.CONTEXT_OUTDATED_KEY+notificationIdStr);
		editor.remove( MyApplication.KEY_PREFERENCES_NOTIFICATION_NAMESPACE+NotificationLocalManager.NAME_KEY+ notificationIdStr);
		editor.remove( MyApplication.KEY_PREFERENCES_NOTIFICATION_NAMESPACE+NotificationLocalManager.TICKER_KEY +notificationIdStr);
		editor.remove( MyApplication.KEY_PREFERENCES_NOTIFICATION_NAMESPACE+NotificationLocalManager.TITLE_KEY +notificationIdStr);
		editor.remove( MyApplication.KEY_PREFERENCES_NOTIFICATION_NAMESPACE+NotificationLocalManager.PERSISTENCY_KEY +notificationIdStr );
		editor.remove( MyApplication.KEY_PREFERENCES_NOTIFICATION_NAMESPACE+NotificationLocalManager.TRIGGERED_KEY +notificationIdStr);
		editor.remove( MyApplication.KEY_PREFERENCES_NOTIFICATION_NAMESPACE+NotificationLocalManager.WHEN_KEY+ notificationIdStr );
		editor.remove( MyApplication.KEY_PREFERENCES_NOTIFICATION_NAMESPACE+NotificationLocalManager.ID_KEY +notificationIdStr);
		editor.commit();
		if (postNextNotification) postNextNotification();
	}
	
	/**
	 * Linear search by id; returns null for an id not in the last refresh.
	 */
	public NotificationData getNotificationDataContainer(Long key) {
		int position = getNotificationPosition(key);
		return (position == -1) ?  null : notificationContainers.get(position);
		
		
	}
	
	public int getNotificationPosition(Long key) {
		for (int i=0; i < notificationContainers.size(); i++) {
			if (notificationContainers.get(i).notificationId == key.longValue()) {
				return i;
			}
				
		}
		return -1;
	}
	
	public String getNotificationContext(Long key) {
		int position = getNotificationPosition(key);
		// Contexts are index-aligned with the containers; an unknown key gives position -1 and
		// this lookup then throws IndexOutOfBoundsException.
		return notificationIndex.contexts .get(position);
	}
	
	
	public StringUtils.AliasTable getNotificationNameAlias() {
		return notificationNameAliasMap;
	}
	
	/**
	 * Takes an absolute epoch time, unlike addNotification whose trigger value is an offset; only
	 * reminders whose when key exists are changed.
	 */
	public void reSetNotification(Long notificationsIdentifier, long when) {
		String notificationIdStr = Long.toString(notificationsIdentifier.longValue());
		SharedPreferences prefs = ((MyApplication)context.getApplicationContext()).getSharedPreferences();
		
		if (isKeyExistsInDatabase(notificationsIdentifier)) {
			String desc = prefs.getString(MyApplication.KEY_PREFERENCES_NOTIFICATION_NAMESPACE+
	                NotificationLocalManager.DESC_KEY + notificationIdStr, "");
			Log.d("reSetNotification", "NotificationLocalManager: "+ desc);
			// Writing a new time and clearing triggered makes the reminder pending again, and the
			// repost that follows reloads storage and may move the alarm to it.
			SharedPreferences.Editor editor = prefs.edit();
			editor.putLong(MyApplication.KEY_PREFERENCES_NOTIFICATION_NAMESPACE+
			                NotificationLocalManager.WHEN_KEY + notificationIdStr, when);
			editor.putBoolean(MyApplication.KEY_PREFERENCES_NOTIFICATION_NAMESPACE+
			 NotificationLocalManager.TRIGGERED_KEY + notificationIdStr, false );
			editor.commit();
			postNextNotification();
		} else {
			Log.d("NotificationLocalManager: reSetNotification", "key did not exist");
		}
		
	}
	
	/**
	 * Keeps at most one alarm: every call refreshes from storage, then schedules the earliest
	 * untriggered reminder or cancels the alarm when none is left.
	 */
	public boolean postNextNotification() {
		boolean posted = false;
		
		MyApplication application = (MyApplication) context.getApplicationContext();
		String ringtoneURI = null; 
		// Without preferences the ringtone and vibration extras stay null; otherwise the defaults
		// are an empty ringtone and vibration on.
		if (application.getSharedPreferences()!=null) {
			ringtoneURI  = application.getSharedPreferences().getString(application.mKeyPreferencesNotificationSound,""); 
		}
		
		Boolean vibration = null;
		if (application.getSharedPreferences()!=null) {
			vibration = application.getSharedPreferences().getBoolean(application.mKeyPreferencesNotificationVibrate,true);
		}
		
		// Refreshes before choosing, so reminders written just before this call are seen.
		refreshInMemoryPendignNotifications();
		
		// The containers are in trigger-time order, so the first untriggered one is the earliest
		// pending reminder.
		NotificationData nextNotificationWithTarget =  getFirstNonTriggered();
		

		AlarmManager am 								 = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		
		if (nextNotificationWithTarget != null)
		{
			Intent intent 						= new Intent ( context, MyBroadCastReceiver.class );
			Bundle bundle = new Bundle();
			bundle.putString( MyApplication.KEY_PREFERENCES_NOTIFICATION_NAMESPACE+NotificationLocalManager.DESC_KEY, 	   nextNotificationWithTarget.getDesc() 	   );
			bundle.putString( MyApplication.KEY_PREFERENCES_NOTIFICATION_NAMESPACE+NotificationLocalManager.NAME_KEY, 	   nextNotificationWithTarget.getName() 	   );
			bundle.putLong( MyApplication.KEY_PREFERENCES_NOTIFICATION_NAMESPACE+NotificationLocalManager.WHEN_KEY, 	   nextNotificationWithTarget.getWhen()	   );
			bundle.putLong( MyApplication.KEY_PREFERENCES_NOTIFICATION_NAMESPACE+NotificationLocalManager.ID_KEY, 		   nextNotificationWithTarget.getNotificationID()  );
			bundle.putBoolean( MyApplication.KEY_PREFERENCES_NOTIFICATION_NAMESPACE+NotificationLocalManager.PERSISTENCY_KEY,nextNotificationWithTarget.getPersistency() 	);
			bundle.putString( MyApplication.KEY_PREFERENCES_NOTIFICATION_NAMESPACE+NotificationLocalManager.TICKER_KEY,	   nextNotificationWithTarget.getTickerText() 	   );
			bundle.putString( MyApplication.KEY_PREFERENCES_NOTIFICATION_NAMESPACE+NotificationLocalManager.TITLE_KEY,	   nextNotificationWithTarget.getNotificationTitle()  );
			bundle.putString( MyApplication.KEY_PREFERENCES_NOTIFICATION_NAMESPACE+NotificationLocalManager.RINGTONE_URI_KEY,	   ringtoneURI  );
			
			bundle.putBoolean( MyApplication.KEY_PREFERENCES_NOTIFICATION_NAMESPACE+NotificationLocalManager.VIBRATION_KEY,	   vibration  );
			
			intent.putExtras(bundle);
			
			
			// Same receiver and request code 0 on every call, so FLAG_CANCEL_CURRENT replaces the
			// previously posted PendingIntent and its extras with this one.
			PendingIntent sender= PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
			posted = true;
			// Delay is at least 200 ms: an overdue reminder with 0 remaining fires 200 ms from
			// now, one due in 60,000 ms fires after 60,000 ms.
			am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + Math.max(nextNotificationWithTarget.getRemaining_when(), 200), sender);
			Log.d("postNextNotification", nextNotificationWithTarget.getName()+": "+nextNotificationWithTarget.getDesc()+ "posted" );
        	
			
		} else
		{
			
			// Builds a PendingIntent matching the one used for scheduling, so cancel removes
			// whatever alarm was set earlier.
			Intent intent 						= new Intent ( context, MyBroadCastReceiver.class );
			PendingIntent sender= PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
			am.cancel(sender);
			Log.d("postNextNotification", "removed notification from alarmmanager" );
			posted = false;
		}
		
        return posted;
	}
	
	/**
	 * Forward page starting at the first reminder whose when is at or after startGetEventsAt;
	 * returns null when nothing is stored or every reminder is earlier.
	 */
	public NotificationSlice getEntryListsWithSoftMaxBelowInclusive(
			Long startGetEventsAt, Integer maxEntries) {
		ArrayList<Integer> positions = notificationIndex.sortedPositions   ;
		ArrayList<Long>    whens =     notificationIndex.whens;
		String s = ModelManager.createSeparatorText(startGetEventsAt);
		
	
		if (positions.isEmpty()) return null;
		
		
		
		Long last = whens.get(whens.size()-1);
		// A miss returns -(insertion point) - 1, so the conversion below gives the first index
		// with a later when; with equal whens any matching index may be found.
		int searchResult = Collections.binarySearch(whens, startGetEventsAt, CollectionUtils.LONG_COMPARATOR);
		int startIndex = 0;
		if (searchResult < 0) {
			startIndex = searchResult * -1 -1 ;
		} else {
			startIndex = searchResult  ;
			
		}
		
		int endIndex = 0;
		// A start equal to the list size means every when is earlier than the start.
		if ((whens.size() - 1) >= startIndex) {
			int counter = 0;
			// Stops one past the soft maximum: with maxEntries 3 and start 2 in ten entries,
			// endIndex becomes 5 and the page holds four entries; with fewer left it stops at the
			// last one.
			for (int i=startIndex; i < whens.size(); i++){
				counter++;
				if (counter > maxEntries )
				{
					endIndex = i;
					break;
				} 
					endIndex = i;

			}
		} else {
			return null;
		}
		
		// Also true when the page ends exactly on the last entry after hitting the maximum.
		boolean reachesEnd = endIndex == whens.size() -1;
		
		long sirs = whens.get(startIndex);
		
		s = ModelManager.createSeparatorText(sirs);
		
		// subList end is exclusive, hence endIndex + 1 to include endIndex.
		List<Integer> subList = positions.subList(startIndex, endIndex+1);
		ArrayList<NotificationData> subListNotifications = new ArrayList<NotificationData>();
		for (int i=0; i<subList.size();i++) {
			subListNotifications.add(notificationContainers .get (subList.get(i)));
		}
		
		return new NotificationSlice(subListNotifications,subList, reachesEnd);
	}
	
	
	/**
	 * Backward page of reminders strictly earlier than startGetEventsAt, walking toward older
	 * entries; the soft maximum is extended so a page never splits a bucket.
	 */
	public NotificationSlice getEntryListsWithSoftMaxAboveExclusive(
			Long startGetEventsAt, Integer maxEntries) {
		ArrayList<Integer> positions = notificationIndex.sortedPositions   ;
		ArrayList<Long>    whens =     notificationIndex.whens;
		String s = ModelManager.createSeparatorText(startGetEventsAt);
	
		if (positions.isEmpty()) 
			return null;
		
		
		Long beforeFirst = whens.get( whens.size() - 1);
		// A miss gives insertion point -r - 1, and one less than that is the last earlier entry,
		// hence -r - 2; a hit steps one back to exclude the equal entry.
		int searchResult = Collections.binarySearch(whens, startGetEventsAt, CollectionUtils.LONG_COMPARATOR);
		int endIndex = 0;
		if (searchResult < 0) {
			endIndex = searchResult * -1 -2 ;
		} else {
			endIndex = searchResult -1 ;
			
		}
		// Negative means no reminder is earlier than the start.
		if (endIndex < 0) return null;
		int counter = 0;
		int startIndex = endIndex;
		// The first maxEntries entries are always taken; after that the walk continues while each
		// entry shares getBucket's label with the next newer one.
		for (int i=endIndex; i > -1; i--) {
			counter++; 
			// past the soft maximum, stop only where the bucket changes
			if (i != endIndex && counter > maxEntries ) {
				// Example with maxEntries 2, endIndex 5, entries 3 to 5 today and 2 yesterday:
				// indices 5 and 4 are taken, 3 matches 4, 2 differs from 3, so startIndex is 3.
				long timeStamp  =  whens.get(i);
				long startTime = whens.get(i+1);
				boolean currentEqualStart = (i != endIndex);
				boolean equalBucket = isSameBucket(timeStamp, startTime);
				if (currentEqualStart && !equalBucket) { 
					startIndex = i+1;
					break;
				}
			}
			startIndex = i;

		}
		// True when the page reaches the oldest stored reminder.
		boolean reachesEnd = startIndex == 0;
		
		long sirs = whens.get(startIndex);
		
		s = ModelManager.createSeparatorText(sirs);
		
		List<Integer> subList = positions.subList(startIndex, endIndex+1);
		ArrayList<NotificationData> subListNotifications = new ArrayList<NotificationData>();
		for (int i=0; i<subList.size();i++) {
			subListNotifications.add(notificationContainers .get (subList.get(i)));
		}
		
		return new NotificationSlice(subListNotifications,subList, reachesEnd);
	}

	
	/**
	 * Writes only the stored flag; in-memory containers and the alarm stay as they are until a
	 * later refresh or repost.
	 */
	public void setTriggered(Long keyInSharedPreferences, boolean triggered) {
		SharedPreferences prefs = ((MyApplication)context.getApplicationContext()).getSharedPreferences();
		
		String notificationIdStr = keyInSharedPreferences.toString(); 
		
		SharedPreferences.Editor editor = prefs.edit();
		
		editor.putBoolean(MyApplication.KEY_PREFERENCES_NOTIFICATION_NAMESPACE+NotificationLocalManager.TRIGGERED_KEY +notificationIdStr, triggered);
		editor.commit();
		
		
	}

	
	/**
	 * Returns null when every loaded reminder is triggered or none are loaded.
	 */
	public NotificationData getFirstNonTriggered() {
		NotificationData result = null;
		for  (int i=0; i < notificationContainers.size(); i++) {
			if (!notificationContainers.get(i).isTriggered()) 
			{
				result = notificationContainers.get(i);
				break;
			}
		}
		return result;
	}
	
	// removes triggered notifications older than the given number of days
	public int removeTooOldExpiredNotifications(float tooOldDays) {
		ArrayList<Long> keysToRemove = new ArrayList<Long>();
		// Cutoff is now minus the days in millis: 1.5 days gives 129,600,000 ms before now.
		Long serverTimestampAtRemoval =  System.currentTimeMillis() - new Float(1000l*60l*60l * 24 * tooOldDays).longValue();
		for (NotificationData data: notificationContainers) {
			// Only reminders already triggered and due before the cutoff are removed; pending ones
			// stay however old.
			if (data.triggered && data.when < serverTimestampAtRemoval) {
				keysToRemove.add(data.notificationId );
				
			}
		}
		for(Long key: keysToRemove) {
			// Removes without reposting for each id so that only one refresh follows.
			remove(key, false);
		}
		// Needed because remove(key, false) leaves the in-memory lists stale; the return value
		// counts the ids removed.
		refreshInMemoryPendignNotifications();
		return keysToRemove.size();
		
	}

}
