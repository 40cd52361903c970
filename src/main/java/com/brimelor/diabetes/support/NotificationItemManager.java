/*
 * Turns slices of stored notifications into rows for a two-way infinite list. Entry rows carry a
 * formatted time and an aliased context and name, and a date-bucket separator row is added
 * wherever the bucket changes. The adapter calls the get*ToShow methods to page above or below a
 * timestamp; each asks the data source for a slice and passes it to buildItems, which also decides
 * whether the slice starts with a separator. One Calendar and the date formats are shared by every
 * call, so each formatting call first resets the calendar to the time it needs.
 */
package com.brimelor.diabetes.support;

import com.android.utils.StringUtils;
import com.android.utils.StringUtils.AliasTable;
import com.android.widgets.TwoWayInfiniteAdapter;
import com.android.widgets.TwoWayMultiListItemManager;
import com.brimelor.diabetes.MyActivity;
import com.brimelor.diabetes.MyApplication;
import com.brimelor.diabetes.R;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class NotificationItemManager extends TwoWayMultiListItemManager<Object, NotificationListItem> {
    /**
     * View type id handed to the base manager in the constructor.
     */
    static final int viewType = 1;

    // data
    NotificationLocalManager dataSource;

    /**
     * Shared scratch calendar; formatTimestamp and getFirstItemToShow overwrite it on each use, so
     * no value survives between calls.
     */
    private final Calendar calendar = Calendar.getInstance();
    private SimpleDateFormat timeFormat = null;
    private SimpleDateFormat dateFormat = null;
    private SimpleDateFormat yearlessDateFormat = null;
    /**
     * Lookup tables used through getAllias to map raw context strings and notification names to
     * the text shown in a row.
     */
    AliasTable aliasesByContext = new AliasTable();
    AliasTable aliasesByName = new AliasTable();

    public NotificationItemManager(MyActivity activity, NotificationLocalManager dataSource) {
        super(activity, viewType);
        this.dataSource = dataSource;
        // 24-hour hours:minutes, placed at the start of every entry timestamp.
        timeFormat = new SimpleDateFormat("HH:mm");
        // load aliases for contexts
        aliasesByContext.put(activity.getResources().getString(R.string.key_delegated_notifications_context),
                "");
        // The delegated-notifications context maps to empty text, while an empty context maps to
        // the empty-context alias string.
        aliasesByContext.put("", activity.getResources().getString(R.string.form_context_empty_alias));
        // load aliases for notification names
        aliasesByName.put("", activity.getResources().getString(R.string.form_notification_empty_alias));
        // The none-alias resource holds a raw name and its display text separated by '|': element
        // 0 is the key and element 1 the alias, so the resource needs at least two parts or get(1)
        // throws.
        ArrayList<String> none_aliases = StringUtils.separate(
                activity.getResources().getString(R.string.form_notification_none_alias), "|");
        aliasesByName.put(none_aliases.get(0), none_aliases.get(1));

        // Two copies of the locale's long date format: one used as is, the other edited below to
        // drop the year.
        dateFormat = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.LONG);
        yearlessDateFormat = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.LONG);
        String datePattern = yearlessDateFormat.toPattern();
        // The regex removes each run of 'y' letters together with the non-letter characters next
        // to it, so a pattern such as "MMMM d, y" becomes "MMMM d".
        yearlessDateFormat.applyPattern(datePattern.replaceAll("[^\\p{Alpha}]*y+[^\\p{Alpha}]*", ""));
    }

    /**
     * Produces "HH:mm weekday, date" and leaves out the year only when the timestamp falls in the
     * same calendar year as the device clock. Both year reads go through the shared calendar,
     * which ends up holding the target time used by the formatters.
     */
    String formatTimestamp(Long when) {
        calendar.setTimeInMillis(System.currentTimeMillis());
        int thisYear = calendar.get(Calendar.YEAR);
        calendar.setTimeInMillis(when);
        int targetYear = calendar.get(Calendar.YEAR);
        // strip the year info if it's the current year
        String dt = thisYear == targetYear ?
                yearlessDateFormat.format(calendar.getTime()) :
                dateFormat.format(calendar.getTime());
        // weekday
        String weekday = new java.text.DateFormatSymbols().getWeekdays()[calendar.get(Calendar.DAY_OF_WEEK)];
        // The weekday name comes from getWeekdays(), whose array is indexed by Calendar's
        // DAY_OF_WEEK values 1 to 7 with slot 0 empty, so the calendar field indexes it directly.
        return timeFormat.format(calendar.getTime()) + " " + weekday + ", " + dt;
    }

    /**
     * Builds rows in slice order, reading the slice's result list and position list in parallel so
     * entry i pairs with key i. A separator goes before entry i (i > 0) when its bucket differs
     * from entry i-1, and before entry 0 only when alwaysInsertSeparator is true. Example: buckets
     * A, A, B with the flag set give sep A, e0, e1, sep B, e2.
     */
    ArrayList<NotificationListItem> buildItems(NotificationLocalManager.NotificationSlice slice,
                                               Boolean alwaysInsertSeparator) {
        ArrayList<NotificationListItem> res = new ArrayList<NotificationListItem>();
        // With the flag set the slice must be non-empty because element 0 is read; the callers in
        // this class check this before calling.
        if (alwaysInsertSeparator) {
            // firstItem will always have a separator, so initialize it
            Long when = slice.getNotificationsResult().get(0).getWhen();
            String dateString = dataSource.getBucket(when);
            NotificationLocalManager.NotificationKey key =
                    slice.getNotificationsPositionSet().get(0);
            NotificationListItem separator = new NotificationListItem(
                    mContext, dateString, key, when);
            res.add(separator);
        }
        for (int i = 0; i < slice.getNotificationsResult().size(); i++) {
            // Initialize the key, date, and the messages
            NotificationLocalManager.NotificationData current = slice.getNotificationsResult().get(i);
            NotificationLocalManager.NotificationKey key =
                    slice.getNotificationsPositionSet().get(i);
            if (i > 0) {
                // track changes to insert separators
                NotificationLocalManager.NotificationData last = slice.getNotificationsResult().get(i - 1);
                // A separator is added only on a bucket change between neighbours; it takes the
                // bucket text, time and key of the entry it heads.
                Boolean dataChanged = !dataSource.isSameBucket(last.getWhen(), current.getWhen());
                if (dataChanged) {
                    String dateString = dataSource.getBucket(current.getWhen());
                    Long when = current.getWhen();
                    NotificationListItem separator = new NotificationListItem(
                            mContext, dateString, key, when);
                    res.add(separator);
                }
            }
            Long when = current.getWhen();
            String string_when = formatTimestamp(when);
            String context = dataSource.getNotificationContext(key.getNotificationKey());
            String string_context = aliasesByContext.getAllias(context);
            // The aliased name gets a ": " suffix so it reads as a label before the description.
            String string_name = aliasesByName.getAllias(current.getName()) + ": ";
            String string_desc = current.getDesc();
            Boolean persistent = current.getPersistency();
            Boolean expired = current.isTriggered();
            // persistent notifications are only highlighted when the preference is enabled
            MyApplication application = (MyApplication) mContext.getApplicationContext();
            // Highlighting is turned off only when preferences exist and the insistent-highlight
            // flag is false (default false); with no preferences object the stored persistency is
            // kept.
            if (application.getSharedPreferences() != null && !application.getSharedPreferences()
                    .getBoolean(application.mKeyPreferencesNotificationHighlightInsistent, false)) {
                persistent = false;
            }
            NotificationListItem notification = new NotificationListItem(
                    mContext, string_when, string_context, string_name, string_desc,
                    expired, persistent, key, when);
            res.add(notification);
        }
        return res;
    }

    /**
     * Returns the index of the first row at or after when, assuming rows are ordered by ascending
     * ordering value. Scanning pairs from the bottom, it picks i+1 where row i+1 >= when and row i
     * < when. Example: values 10, 20, 30 with when 25 give 2. When fewer than two rows exist, or
     * no pair straddles when, the result is -1; index 0 is never returned.
     */
    @Override
    public int getFirstItemToShow(TwoWayInfiniteAdapter adapter, ArrayList tlItems, Long when) {
        calendar.setTimeInMillis(when);
        String beggining = formatTimestamp(calendar.getTimeInMillis());
        int position = -1;
        for (int i = tlItems.size() - 2; i > -1; i--) {
            // Track starting from bottom-up: with first entry being older than master entry.
            if (((TimelineItem) tlItems.get(i+1)).getOrderingValue() >= when &&
                    ((TimelineItem) tlItems.get(i)).getOrderingValue() < when) {
                calendar.setTimeInMillis(((TimelineItem) tlItems.get(i+1)).getOrderingValue());
                String firstItemTimestamp = formatTimestamp(calendar.getTimeInMillis());
                calendar.setTimeInMillis(((TimelineItem) tlItems.get(i)).getOrderingValue());
                String secondItemTimestamp = formatTimestamp(calendar.getTimeInMillis());
                // We found our candidate item; select it
                position = i + 1;
                break;
            }

        }
        return position;
    }

    /**
     * Loads the slice above tlLimit (exclusive) with a soft size cap and always opens it with a
     * separator. A null or empty slice gives an empty list.
     */
    @Override
    public ArrayList<NotificationListItem> getItemsAboveExclusiveToShow(
            TwoWayInfiniteAdapter adapter, Long tlLimit, Object topItem, String lastSeparatorString,
            Integer limit) {
        ArrayList<NotificationListItem> items = null;
        NotificationLocalManager.NotificationSlice notifications = dataSource.getEntryListsWithSoftMaxAboveExclusive(
                tlLimit, limit);
        items = (notifications != null && !notifications.notifications.isEmpty()) ?
                buildItems(notifications, true) : new ArrayList<NotificationListItem>();
        return items;
    }

    /**
     * Turns the exclusive bound into an inclusive one by adding 1 to since; with whole-millisecond
     * timestamps, "> since" and ">= since + 1" select the same entries.
     */
    @Override
    public ArrayList<NotificationListItem> getItemsBelowExclusiveToShow(
            TwoWayInfiniteAdapter adapter, Long since, Object firstItem,
            String bottomSeparatorString, Integer limit, String separatorUnbuilt) {
        return getItemsBelowInclusiveToShow(adapter, since + 1L, firstItem, bottomSeparatorString,
                limit, separatorUnbuilt);
    }

    /**
     * Loads the slice at or below since. A leading separator is forced unless separatorUnbuilt
     * equals the first entry's bucket, which means that bucket's header already exists and
     * repeating it would show it twice; a null separatorUnbuilt always forces one.
     */
    @Override
    public ArrayList<NotificationListItem> getItemsBelowInclusiveToShow(
            TwoWayInfiniteAdapter adapter, Long since, Object firstItem,
            String bottomSeparatorString, Integer limit, String separatorUnbuilt) {
        ArrayList<NotificationListItem> moreItems = null;
        NotificationLocalManager.NotificationSlice notifications = dataSource.getEntryListsWithSoftMaxBelowInclusive(
                since, limit);
        if (notifications != null && !notifications.getNotificationsResult().isEmpty()) {
            NotificationLocalManager.NotificationData firstItemData =
                    notifications.getNotificationsResult().get(0);
            String firstItemDate = dataSource.getBucket(firstItemData.getWhen());
            // Example: separatorUnbuilt "X" and first bucket "X" give false; a first bucket "Y"
            // gives true.
            boolean forceSeparator = separatorUnbuilt == null ? true :
                    !firstItemDate.equals(separatorUnbuilt);
            moreItems = buildItems(notifications, forceSeparator);
        } else {
            moreItems = new ArrayList<NotificationListItem>();
        }
        return moreItems;
    }

    /**
     * Scans from the end and returns the text of the last separator row, or null for a null list
     * or one with no separator rows.
     */
    @Override
    public String getLastSeparatorString(ArrayList<NotificationListItem> lastItems) {
        String separatorString = null;
        if (lastItems != null) {
            for (int i = lastItems.size() - 1; i > -1; i--) {
                if (lastItems.get(i).isMyType(NotificationListItem.typeSeparator)) {
                    separatorString = lastItems.get(i).getSeparator().getSeparatorText();
                    break;
                }
            }
        }
        return separatorString;
    }
}
