/*
 * Turns windows of entry lists fetched from ModelManager into flat lists of timeline rows for a
 * two-way infinite list. The rows are day separators, one header row per entry list (time, context
 * title, notification summary), an optional row holding the list's entries, and an optional note
 * row. The paging methods fetch windows above or below an ordering value, which is an entry list's
 * time in milliseconds, and hand them to buildListItems. The below path compares the window's
 * first day label with the last separator already shown, so a day header is not repeated across
 * pages. One Calendar instance is shared by all methods and is reset before every read.
 */
package com.brimelor.diabetes.support;

import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.diabetesmodel.EntryEntity;
import com.android.diabetesmodel.EntryFilterEntity;
import com.android.diabetesmodel.EntryListEntity;
import com.android.diabetesmodel.datapoints.DateUtils;
import com.android.diabetesmodel.datapoints.EntryTag;
import com.android.utils.CalendarUtils;
import com.android.utils.StringUtils;
import com.android.widgets.TwoWayInfiniteAdapter;
import com.android.widgets.TwoWayMultiListItemManager;
import com.brimelor.diabetes.MyActivity;
import com.brimelor.diabetes.R;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class TimelineItemManager extends TwoWayMultiListItemManager<EntryFilterEntity, TimelineItem> {
    ModelManager entries;
    NotificationLocalManager notifications;

    /**
     * Shared scratch calendar: each method calls setTime or setTimeInMillis on it before reading,
     * so no value carries over between calls.
     */
    private final Calendar calendar = Calendar.getInstance();
    private SimpleDateFormat timeFormat = null;
    private final DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.LONG);
    /**
     * Despite its name, this limit is applied to the notification name, not to the context title.
     */
    private int maxTitleLength=10;
    private int maxDescriptionLength=25;
    /**
     * Holds the left, top, right and bottom padding of the header's time view, in that order, and
     * is passed to each header row.
     */
    int[] paddings=new int[4];
    /**
     * Passed to the superclass as the initial position.
     */
    static final int noPosition = -1;
	String daysShort;
	String hoursShort;
	String minutesShort;

    public TimelineItemManager(MyActivity parentactivity,
                               ModelManager entries, NotificationLocalManager notifications) {

        super(parentactivity, noPosition);

        this.entries = entries;
        timeFormat = new SimpleDateFormat("HH:mm");
        this.notifications=notifications;
        this.daysShort = parentactivity.getResources().getString(R.string.notification_trigger_time_sp_days_short);
        this.hoursShort = parentactivity.getResources().getString(R.string.notification_trigger_time_sp_hours_short);
        this.minutesShort = parentactivity.getResources().getString(R.string.notification_trigger_time_sp_minutes_short);

        //dummy header
        LayoutInflater mInflater = (LayoutInflater)parentactivity.getSystemService(parentactivity.LAYOUT_INFLATER_SERVICE);
        // The header layout is inflated only to read its time view's padding and is never attached
        // to the screen.
        LinearLayout dummy = (LinearLayout)mInflater.inflate(R.layout.timeline_header, null);
        TextView timeView = (TextView)dummy.findViewById(TimelineItem.Header.HeaderViewHolder.TIME_VIEW_ID);
        this.paddings[0]=timeView.getPaddingLeft();
        this.paddings[1]=timeView.getPaddingTop();
        this.paddings[2]=timeView.getPaddingRight();
        this.paddings[3]=timeView.getPaddingBottom();

    }

    /**
     * Returns the localized weekday name, a comma and the long-format date. getWeekdays is indexed
     * 1 to 7, which matches Calendar.DAY_OF_WEEK. This string is also the key compared in
     * getItemsBelowInclusiveToShow, so changing its format changes how separators are matched.
     */
    String formatDayLabel(final Date date) {
        calendar.setTime(date);
        String day = this.dateFormat.format(calendar.getTime());
        DateFormatSymbols dfs = new DateFormatSymbols();
        String[] weekdays = dfs.getWeekdays();
        String weekday = weekdays[calendar.get(Calendar.DAY_OF_WEEK)];
        return weekday+", "+day;


    }

    ArrayList<TimelineItem> buildListItems(
            ModelManager.EntryListWindow elw, Boolean addDay) {


        final ArrayList<TimelineItem> items = new ArrayList<TimelineItem>();
        // The window must not be empty here, because get(0) is read without a check. The paging
        // methods only call this method after testing that the window's entries are not empty.
        if (addDay) {
        	//insert new day-entry as first index
        	
        	Date dateinLoop = elw.getEntryLists().get(0).time().get();
            String daylabel = formatDayLabel(dateinLoop);
            Long orderingvalue= elw.getEntryLists().get(0).time().get().getTime();
            EntryTag tag = new EntryTag(null, elw.getEntryLists().get(0));
            // The separator takes the first list's time as its ordering value, so it sorts
            // together with that list.
            items.add(new TimelineItem(this, daylabel,dateinLoop, tag,orderingvalue));
        }
    	
    	//(1) build items im title / text format
    	//(2) in the description add all entries
        for (int i = 0; i < elw.getEntryLists().size(); i++) {
            EntryListEntity elistE = elw.getEntryLists().get(i);



            
            // An empty context name is replaced by the alias string resource.
            String title = aliasEmpty(elistE.getContext().name().get(),R.string.form_context_empty_alias);
            
            Long orderingvalue= elw.getEntryLists().get(i).time().get().getTime();
            
            // A new day separator is added before a list whose day differs from the previous
            // list's day. Together with the optional leading separator, this gives each day in the
            // window one header.
            if (i > 0) {
                EntryListEntity elistE_toCompare = elw.getEntryLists().get(i-1);
                if (!CalendarUtils.isSameDay(elistE.time().get(),
                		elistE_toCompare.time().get()	)) {
                	Date dateinLoop = elistE.time().get();
                	
                    String contextLabel = formatDayLabel(dateinLoop);
                    EntryTag tag = new EntryTag(null, elistE);
                    items.add(new TimelineItem(this, contextLabel,dateinLoop, tag,orderingvalue));
                }
            }
            
            calendar.setTime(elistE.time().get());
            String time = timeFormat.format(calendar.getTime());
            
            
            
            /*build notification string*/
            Long notificationID = elistE.getNotificationID();
            String noti = elistE.getNotification().name().get();
            // The stored notification name is mapped through the alias table, then cut to
            // maxTitleLength.
            String name = this.notifications.getNotificationNameAlias().getAllias(noti);
            name = StringUtils.ellipsize(name,this.maxTitleLength);
            
            this.notifications.getNotificationPosition(notificationID);
            NotificationLocalManager.NotificationData nD = 
            		this.notifications.getNotificationDataContainer(notificationID);
            
            
            
            String notiString;
            // There are three cases. A data container that has not fired yet gives "name:
            // description in" followed by the remaining-time text. A notification that is set but
            // has no pending data gives the name plus the no-pending string. No notification at
            // all gives null.
            if(nD!=null && !nD.isTriggered()){
            	String desc = nD.getDesc();
            	desc = StringUtils.ellipsize(desc,this.maxDescriptionLength);
            	
            	String timeleftstring = DateUtils.getShortTimeIntervall(nD.getRemaining_when(),
            			this.daysShort,
            			this.hoursShort,
            			this.minutesShort);
            	
            	// The interval text is appended straight after " in", with no space added here.
            	// The description has already been shortened to 25 characters.
            	notiString = name+": "+desc+" in"+timeleftstring;
            }else if(!elistE.getNotification().none()){
            	
            	notiString = name+", "+
            			this.mContext.getResources().getString(R.string.timeline_no_pending_notification);
            	
            	
            }else{
            	//none
            	notiString=null;
            }
            
            
            ArrayList<EntryTag> tags = new ArrayList<EntryTag>();
            for (int counter = 0; counter < elistE.size(); counter++) {
                EntryEntity entry = elistE.getEntry(counter);
                tags.add(new EntryTag(entry, elw.getEntryLists().get(i)));
            }

            // With exactly one entry, its tag goes on the header row itself. Otherwise the header
            // has no tags, and a separate entries row follows only when the list has at least one
            // entry, so an empty list yields just the header.
            if(elistE.size()==1){
                items.add(new TimelineItem(this, time, title, 
                		notiString, 
                		this.paddings,
                		
                		new EntryTag(null, elistE),
                        orderingvalue, elistE.getContext(),tags));
            }else{

                items.add(new TimelineItem(this, time, title, 
                		notiString, 
                		this.paddings,
                		
                		new EntryTag(null, elistE),
                        orderingvalue, elistE.getContext()));

                if(tags.size()>0) {
                    //entries of node
                    items.add(new TimelineItem(this, time,
                            orderingvalue, tags));
                }
            }



            //notes text
            String note = elistE.note().get();
            // A note row is added only for a non-null, non-empty note and shares the list's
            // ordering value.
            if(  (note!=null)  &&  (!note.equals(""))){
                 items.add(new TimelineItem(this, note,"", 
                		 new EntryTag(null, elistE),
                         orderingvalue));
            }
        }
        return items;
    }

    public String aliasEmpty(String name, int alias){
        if(name.contentEquals("")){
            name = mContext.getResources().getString(alias);
        }
        return name;
    }


    /**
     * Items are ordered by descending ordering value. The loop scans backwards for the boundary
     * where item i is above the limit and item i+1 is at or below it, then returns i+1. For
     * example, values [300, 200, 100] with limit 250 match at i=0 and return 1. The result is -1
     * when the limit is at or above the first value, at or below none of them, or the list has
     * fewer than two items.
     */
    @Override
    public int getFirstItemToShow(TwoWayInfiniteAdapter twa,
                                  ArrayList<TimelineItem> al_old, Long orderingValueLimit) {

        calendar.setTimeInMillis(orderingValueLimit);
        Date d = calendar.getTime();
        String day = formatDayLabel(d);
        for (int i = al_old.size() - 2; i > -1; i--) {
            if(  (al_old.get(i + 1).getOrderingValue() <= orderingValueLimit)
            		    && (al_old.get(i).getOrderingValue() > orderingValueLimit)
            		    ) {
                calendar.setTimeInMillis(
                		al_old.get(i + 1).getOrderingValue()
                		  );
                Date d2 = calendar.getTime();
                String day2 = formatDayLabel(d2);

                calendar.setTimeInMillis(
                		al_old.get(i).getOrderingValue()
                		  
                		  );
                Date d3 = calendar.getTime();
                String day3 = formatDayLabel(d3);


                return i + 1;

            }
        }
        
        
        return -1;
    }

    @Override
    public ArrayList<TimelineItem> getItemsAboveExclusiveToShow(TwoWayInfiniteAdapter twa,
                                                                Long orderingValueLimit,
                                                                EntryFilterEntity oldPredicate, String newPredicate,
                                                                Integer anzahl) {

        // Up to anzahl lists above the limit are fetched with the new predicate. The page always
        // starts with a day separator.
        ModelManager.EntryListWindow ew
                = this.entries.getEntryListsAboveExclusive(orderingValueLimit,
                        anzahl,
                        newPredicate);

        if (ew != null && !ew.entries.isEmpty()) {
            return buildListItems(ew,true);
        }
        return new ArrayList<TimelineItem>();
    }


    @Override
    public ArrayList<TimelineItem> getItemsBelowExclusiveToShow(TwoWayInfiniteAdapter twa,
                                                                Long orderingValueLimit,
                                                                EntryFilterEntity oldPredicate, String newPredicate, Integer anzahl,String lastSeperator
                                                                 ) {
        // Subtracting one millisecond turns the inclusive query into an exclusive one. With limit
        // 1000, the inclusive query at 999 leaves out a list stamped exactly 1000.
        Long newLimit = orderingValueLimit+(-1L);
        return getItemsBelowInclusiveToShow(twa,
        		newLimit,
                oldPredicate, newPredicate, anzahl,
                
                lastSeperator);

    }

    @Override
    public ArrayList<TimelineItem> getItemsBelowInclusiveToShow(TwoWayInfiniteAdapter twa,
                                                                Long orderingValueLimit,
                                                                EntryFilterEntity oldPredicate, String newPredicate, Integer nAnzahl,
                                                                String lastSeparator) {


        // Returns an empty list, never null, when the window is null or has no entries.
        ModelManager.EntryListWindow ew
                = this.entries.getEntryListsBelowInclusive(orderingValueLimit,nAnzahl,newPredicate);

        
        ArrayList<TimelineItem> tli = null;
        if (ew != null && !ew.entries.isEmpty()) {

            long tmillis = ew.getEntryLists().get(0).time().get().getTime();
            calendar.setTimeInMillis(tmillis);
            Date d = calendar.getTime();
            String newSeparator = formatDayLabel(d);

            // A leading separator is added when nothing has been shown yet or the first day
            // differs from the last separator shown. When the day matches, the separator already
            // on screen covers it, so none is added.
            if(lastSeparator==null){
                tli=buildListItems(ew,true);
            }else if(!newSeparator.equals(lastSeparator)) {
                tli = buildListItems(ew,true);
            }else{
                tli=buildListItems(ew,false);
            }

        }else{
        	tli=new ArrayList<TimelineItem>();
        }
        

        return tli;
    }


    /**
     * Walks backwards to the last item for which isMyType(0) holds and re-formats its separator
     * date with formatDayLabel, so the result can be compared with newly built labels. Returns
     * null for a null list, an empty list, or a list with no such item.
     */
    @Override
    public String getLastSeparatorString(ArrayList al_old){
        String lastSeparator=null;
        if(al_old!=null) {
            for (int i = al_old.size()-1; i > -1; i--) {
            	TimelineItem item = (TimelineItem) al_old.get(i);
                if (item.isMyType(0)) {
                    lastSeparator = formatDayLabel(item.getSeparator().getDate());

                    break;
                }
            }
        }
        return lastSeparator;
    }

}
