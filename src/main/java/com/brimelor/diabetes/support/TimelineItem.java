/*
 * Builds the rows of a two-way infinite list. Each TimelineItem wraps one of five kinds of
 * content: a separator, a header with time, title, note and icon, a standalone note, a header
 * combined with its entries, or a bare list of entries. The constructor records a view type in
 * mMyType. getView dispatches on that type to the matching inner class. That class inflates its
 * layout on first use, caches its view holders in the view's tag, and on reuse takes the holders
 * back from the tag before binding the current data. Entry lists get one view type per entry
 * count, so a recycled entry view holds the right number of rows. After binding, the item records
 * the view's height through setHeightInPixels.
 */
package com.brimelor.diabetes.support;

import android.graphics.Color;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import com.android.diabetesmodel.EntryEntity;
import com.android.diabetesmodel.datapoints.EntryTag;
import com.android.diabetesmodel.interfaces.EntityWithImage;
import com.android.widgets.PredicateLayout;
import com.android.widgets.TwoWayInfiniteAdapter;
import com.android.widgets.TwoWayMultiListItem;
import com.brimelor.diabetes.MyActivity;
import com.brimelor.diabetes.R;
import com.brimelor.diabetes.adapters.StopWatchAdapter;

import java.util.ArrayList;
import java.util.Date;

public class TimelineItem extends TwoWayMultiListItem {
  
    /**
     * Span handed to the superclass by every constructor.
     */
    public static final int DEFAULT_SPAN = 30;
    /**
     * Caps the rows of one item: setValues keeps at most this many entries, and the entry view
     * type is clipped to the same bound, so entries past the tenth are dropped.
     */
    public static final int MAX_ENTRIES = 10;
    
    /** If you add a new type here also check in the getView() method */
    public static final int TYPE_SEPARATOR = 0;
    public static final int TYPE_HEADER = 1;
    public static final int TYPE_NOTE = 2;
    public static final int TYPE_COMBI = 3;
    public static final int TYPE_COMBI_NO_NOTE = 4;
    /**
     * Base of a range rather than a single type: an entry list of n entries gets TYPE_ENTRY - 1 +
     * n, so the values 5 through 14 all mean an entry list.
     */
    public static final int TYPE_ENTRY = 5;
    
    /**
     * Exactly one of these five fields is set per instance, by the constructor that built it. The
     * others stay null, and getView touches only the one matching mMyType.
     */
    SeparatorItem separator = null;
    Header header = null;
    EntryList entry = null;
    NoteItem note = null;
    CombiHeader combi = null;
    
    /**
     * Entry-list item, and the only constructor that fills entry.
     */
    public TimelineItem(
            TimelineItemManager mgr,
            String mainCategory,
            Long timestamp,
            ArrayList<EntryTag> entries ) {
        // The first entry becomes the item's tag, so an empty list throws
        // IndexOutOfBoundsException here, before any other work.
        super(mgr.mContext, entries.get(0), DEFAULT_SPAN, timestamp);
        // one view type per number of entries
        mMyType = TYPE_ENTRY -1 +  Math.min(entries.size(), MAX_ENTRIES);
        // With 3 entries mMyType is 5 - 1 + 3 = 7. With 12 entries it is capped at 5 - 1 + 10 =
        // 14, matching the ten rows EntryList keeps.
        entry = new EntryList(mgr,mainCategory,entries,this);
    }

    /**
     * Header plus its entries in one view.
     */
    public TimelineItem(
            TimelineItemManager mgr,
            String time,
            String title,
            String noteStr,
            int[] notePadding,
            EntryTag tEntry,
            Long timestamp,
            EntityWithImage i,
            ArrayList<EntryTag> entries ) {
        super(mgr.mContext, tEntry, DEFAULT_SPAN, timestamp);
        // A null or empty note selects TYPE_COMBI_NO_NOTE, so combined rows with and without a
        // note get different view types.
        if (noteStr != null && !noteStr.equals("")) {
        	mMyType = TYPE_COMBI;
        } else {
        	mMyType = TYPE_COMBI_NO_NOTE;
        }
        // The item itself is passed down so the nested EntryList can refer back to it.
        combi = new CombiHeader(mgr,time,title,noteStr,notePadding, i, entries, this);
    }

    /**
     * Standalone note. emptyNoteString is what appears when noteString is null or empty.
     */
    public TimelineItem(
            TimelineItemManager mgr,
            String noteString,
            String emptyNoteString,
            EntryTag mEntry,
            Long timestamp ) {
        super(mgr.mContext,mEntry, DEFAULT_SPAN, timestamp);
        note = new NoteItem(noteString, emptyNoteString);
        mMyType = TYPE_NOTE;
    }
    
    /**
     * Header-only item. Here the header lives in the header field, not inside combi.
     */
    public TimelineItem(
            TimelineItemManager mgr,
            String time,
            String title,
            String noteString,
            int[] notePadding,
            EntryTag mEntry,
            Long timestamp,
            EntityWithImage i ) {
        super(mgr.mContext, mEntry, DEFAULT_SPAN, timestamp);
        mMyType = TYPE_HEADER;
        header = new Header(mgr,time,title,noteString,notePadding,i);
    }
    
    /**
     * Separator item, carrying its text and a date.
     */
    public TimelineItem(
            TimelineItemManager mgr,
            String separatorString,
            Date mDate,
            EntryTag mEntry,
            Long timestamp ) {
        super(mgr.mContext,mEntry, DEFAULT_SPAN, timestamp);
        separator = new SeparatorItem(separatorString,mDate);
        mMyType = TYPE_SEPARATOR;
    }

    /**
     * @return the entry
     */
    public EntryList getEntry() {
        // Null unless the entry-list constructor built this item. Combined items keep their list
        // inside combi, which has no getter here.
        return entry;
    }
    /**
     * @return the header
     */
    public Header getHeader() {
        // Null for combined items as well, since they keep their header inside combi.
        return header;
    }
    
    /**
     * @return the note
     */
    public NoteItem getNote() {
        return note;
    }
    
    /**
     * @return the separator
     */
    public SeparatorItem getSeparator() {
        return separator;
    }

    /**
     * convertView is the recycled view offered for this item, or null. Each branch returns either
     * that view re-bound or a freshly inflated one.
     */
    @Override
    public View getView(View convertView, LayoutInflater inflater, TwoWayInfiniteAdapter mAdapter, int position) {
        getMyType();
        switch (getMyType()) {
        case TimelineItem.TYPE_SEPARATOR:
            convertView = separator.getView(convertView, inflater, mAdapter);
            break;
        case TimelineItem.TYPE_HEADER:
            convertView = header.getView(convertView, inflater, mAdapter);
            break;
        case TimelineItem.TYPE_NOTE:
            convertView = note.getView(convertView, inflater, mAdapter, position);
            break;
        case TimelineItem.TYPE_COMBI:
        case TimelineItem.TYPE_COMBI_NO_NOTE:
            convertView = combi.getView(convertView, inflater, mAdapter);
            break;
        // Entry-list types land here and are handled by the range check below.
        default:
            break;
        }
        // Example: type 7 passes, since 7 < 15 and 7 > 4, and is bound as an entry list. Types 0
        // to 4 fail the second test.
        if(getMyType() < (TYPE_ENTRY+MAX_ENTRIES) && getMyType() > TYPE_COMBI_NO_NOTE ) {
            convertView = entry.getView(convertView, inflater, mAdapter);
        }
        // Read right after binding. A view that Android has not yet laid out reports a height of
        // 0.
        setHeightInPixels(convertView.getHeight());
        return convertView;
    }
    
    //*****************************************************************************
    // NOTE 
    public class NoteItem {
        /**
         * Non-static inner class, so getView can reach the enclosing item's mContext. letId and
         * emptyId locate the note text and the placeholder text in the inflated layout.
         */
        public final int LAYOUT_ID = R.layout.timeline_entrylist_notes;
        public final int letId = R.id.timeline_notes_let;
        public final int emptyId = R.id.timeline_nonotes_tv;
        public final int containerId = R.id.linear_entrylist_notification_timeline;
        
        /**
         * Null or empty means the placeholder text is shown instead.
         */
        String noteText;
        String emptyText;
        public NoteItem(String noteString,String emptyNote)
        {
            this.noteText = noteString;
            this.emptyText = emptyNote;
        }
        public int getNoteLOID()
        {
            return LAYOUT_ID;
        }
        public String getNoteString()
        {
            return noteText;
        }
        

        /**
         * position is captured by the click listener, so it must be this row's adapter position.
         */
        public View getView(View convertView, LayoutInflater inflater, final TwoWayInfiniteAdapter adapter, final int position) {
            NoteViewHolder noteViewHolder = null;
            // On first use the layout is inflated with no parent and text sizes are adjusted once.
            // On reuse the holder comes from the tag, so the size adjustment is not repeated.
            if (convertView == null) {
                convertView = inflater.inflate(LAYOUT_ID, null, false);
                noteViewHolder = new NoteViewHolder(convertView);
                ((MyActivity)mContext).adjustTextSizeHelper(noteViewHolder.noteView);
                ((MyActivity)mContext).adjustTextSizeHelper(noteViewHolder.emptyView);

				convertView.setTag(noteViewHolder);
			} else {
				noteViewHolder = (NoteViewHolder) convertView.getTag();
			}
            // Exactly one of the two text views ends up visible, so a recycled view that last
            // showed the other state is switched back.
            if (noteText != null && !noteText.equals("")) {
            	noteViewHolder.noteView.setVisibility(View.VISIBLE);
            	noteViewHolder.noteView.setEnabled(true);
            	noteViewHolder.emptyView.setVisibility(View.GONE);
            	noteViewHolder.noteView.setText(noteText);
            } else {
            	noteViewHolder.emptyView.setVisibility(View.VISIBLE);
            	noteViewHolder.noteView.setVisibility(View.GONE);
                noteViewHolder.emptyView.setText(emptyText);
            }
			// A new listener is set on every bind so the captured position matches the row now
			// shown. The cast assumes the note view sits two levels below an AdapterView, and
			// throws ClassCastException otherwise.
			noteViewHolder.noteView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				    // Forwards the click to the adapter with an id of -1.
				    adapter.notifiyOnItemClickListener((AdapterView<?>)v.getParent().getParent(), v, position, -1);
				}
			});

            
            return convertView;
        }
        
        /**
         * Caches the two findViewById lookups so rebinding a recycled note view does not search
         * the tree again.
         */
        public class NoteViewHolder {
            TextView noteView = null;
            TextView emptyView = null;
            public NoteViewHolder(View v) {
                noteView = (TextView) v.findViewById(letId);
                emptyView = (TextView) v.findViewById(emptyId);
            }
        }

    }

    //*****************************************************************************
    // SEPARATOR
    public class SeparatorItem {
        /**
         * Separator row. date is kept only for callers of getDate and plays no part in binding.
         */
        public final int LAYOUT_ID = R.layout.timeline_separator;
        public final int textId = R.id.timeline_entrylist_separator_tv;
        public final int containerId = R.id.linear_timeline_entrylist_separator;
        String separatorText;
        Date date;
        public SeparatorItem(String separatorString,Date mDate)
        {
            this.separatorText = separatorString;
            this.date = mDate;
        }
        public Date getDate()
        {
            return date;
        }
        public int getSeparatorLOID()
        {
            return LAYOUT_ID;
        }
        public String getSeparatorText()
        {
            return separatorText;
        }
        
        /**
         * Private holder, stored in the view's tag on first inflation.
         */
        private class SeparatorViewHolder {
            public TextView textView = null;
            public SeparatorViewHolder(View v) {
                textView = (TextView) v.findViewById(textId);
            }
        }
        
        /**
         * Same inflate-or-reuse pattern as NoteItem. The text is set on every bind because a
         * recycled view may still show another separator's text.
         */
        public View getView(View convertView, LayoutInflater inflater, TwoWayInfiniteAdapter adapter) {
            SeparatorViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = inflater.inflate(LAYOUT_ID, null, false);
                viewHolder = new SeparatorViewHolder(convertView);
                ((MyActivity)mContext).adjustTextSizeHelper(viewHolder.textView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (SeparatorViewHolder) convertView.getTag();
            }
            viewHolder.textView.setText(separatorText);
            return convertView;
        }        
    }
    
    //*****************************************************************************
    // HEADER
     
    public static class Header {
        /**
         * Static, so it reaches the activity through the manager's mContext rather than an
         * enclosing item. That lets CombiHeader create one directly.
         */
        public static final int LAYOUT_ID = R.layout.timeline_header;
        HeaderData data;
        /**
         * Points at whichever holder was bound last. getView and CombiHeader.getView overwrite it
         * with the holder of the view being bound, so it is meaningful only right after a bind.
         */
        HeaderViewHolder viewHolder;
        TimelineItemManager timelineManager;
        MyActivity activity;
        public Header(TimelineItemManager mgr, String timeStr, String titleString , String noteString, int[] notePadding, EntityWithImage i ) {

            this.data = new HeaderData(timeStr,titleString,noteString, notePadding,i);
            timelineManager = mgr;
            activity = mgr.mContext;
        }
        /**
         * Also called by CombiHeader on its combined layout, which therefore must contain the same
         * header view ids.
         */
        public void createViewHolders(View v) {
            viewHolder = new HeaderViewHolder(v, activity);
        }
        /**
         * First use inflates and builds holders. Reuse takes the holder back from the tag, then
         * both paths bind through adaptTo.
         */
        public View getView(View convertView, LayoutInflater inflater, TwoWayInfiniteAdapter adapter) {
            if (convertView == null) {
                convertView = inflater.inflate(LAYOUT_ID, null, false);
                createViewHolders(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (HeaderViewHolder) convertView.getTag();
            }
            // Binding runs on every call, for both new and recycled views.
            HeaderViewHolder.adaptTo(activity, viewHolder, data);
            return convertView;
        }
        
        /**
         * Immutable input for adaptTo.
         */
        public static class HeaderData {
            String time;
            String title;
            String notification;
            EntityWithImage i;
            /**
             * The default array is replaced by the caller's array reference in the constructor; it
             * is not copied.
             */
            int[] padding = new int[4];
            public HeaderData(String timeStr, String titleString , String noteStr, int[] notePadding, EntityWithImage i) {
                this.time = timeStr;
                this.title = titleString;
                this.notification = noteStr;
                padding = notePadding;
                this.i = i;
            }
        }
        
        public static class HeaderViewHolder {
            /**
             * Holds the same id the constructor uses for timeView.
             */
            public static int TIME_VIEW_ID = R.id.timeline_entrylist_header_time_tv;
            public TextView timeView = null;
            public TextView titleView = null;
            public TextView notificationView = null;
            public ImageView icon = null;
            /**
             * Text and icon sizes are adjusted once per inflated view, not on each bind.
             */
            public HeaderViewHolder(View v, MyActivity activity) {
                timeView = (TextView) v.findViewById(R.id.timeline_entrylist_header_time_tv);
                titleView = (TextView) v.findViewById(R.id.timeline_entrylist_header_title_tv);
                notificationView = (TextView) v.findViewById(R.id.timeline_entrylist_header_notification_tv);
                icon = (ImageView) v.findViewById(R.id.icon_cb);
                activity.adjustTextSizeHelper(timeView);
                activity.adjustTextSizeHelper(titleView);
                activity.adjustTextSizeHelper(notificationView);
                activity.adjustViewSizeHelper(icon);
            }
            
            /**
             * Static so CombiHeader can bind its own header holder with the same code. data.i must
             * be non-null, because its images are read unconditionally.
             */
            public static void adaptTo(MyActivity activity, HeaderViewHolder holder, HeaderData data) {
                holder.timeView.setText(data.time);
                holder.titleView.setText(data.title);
                // Padding is applied only when a note is shown. data.padding then needs at least
                // four values, in left, top, right, bottom order as setPadding takes them.
                if (data.notification != null && !data.notification.equals("")) {
                    holder.notificationView.setVisibility(View.VISIBLE);
                    holder.notificationView.setText(data.notification);
                    holder.titleView.setPadding(data.padding[0], data.padding[1], data.padding[2], data.padding[3]);
                } else {
                    holder.notificationView.setVisibility(View.GONE);
                }
                // The icon comes from the images of the header's EntityWithImage.
                activity.getMyApp().getImageManager().setIcon(holder.icon, data.i.getImages(), null, false,false);
            }
            
        }
        

    }
    
    //*****************************************************************************
    // CombiHeader
    /** Header followed by its entry list, with or without a note */
    public static class CombiHeader {
        /**
         * The combined layout must hold the header view ids plus a LinearLayout with id
         * timeline_entry_it that receives the entry rows.
         */
        public static final int LAYOUT_ID = R.layout.timeline_header_combi;
        
        EntryList entryList;
        Header header;
        TimelineItemManager owner;
        MyActivity activity;
        /**
         * The same time string is passed as the EntryList's category argument, which EntryList
         * only stores in categoryName.
         */
        public CombiHeader(TimelineItemManager mgr, String timeStr, String titleString , String noteString, int[] notePadding, EntityWithImage i,ArrayList<EntryTag> entries, TimelineItem item) {
            activity = mgr.mContext;
            owner = mgr;
            entryList = new EntryList(mgr, timeStr, entries, item);
            header = new Header(mgr, timeStr, titleString, noteString, notePadding, i);
        }

        /**
         * The tag of a combined view is a Pair: the header holder and the list of entry-row
         * holders.
         */
        public View getView(View convertView, LayoutInflater inflater, TwoWayInfiniteAdapter adapter) {
            // Both combined types share views across entry counts, so a recycled view whose row
            // count differs is thrown away. For example, a view built for 2 entries offered to a
            // 3-entry item gets null here and is inflated afresh. The cast assumes any recycled
            // view was built by a CombiHeader.
            if (convertView != null && ((Pair<Header.HeaderViewHolder,ArrayList<EntryList.EntryViewHolder>>) convertView.getTag()).second.size() != entryList.items.size()) {
                convertView = null;
            }
            if (convertView == null) {
                convertView = inflater.inflate(LAYOUT_ID, null, false);
                // Order matters: header holders first, then one row per entry is inflated into the
                // container, and only then is the Pair stored as the tag.
                header.createViewHolders(convertView);
                LinearLayout containerLinear = (LinearLayout) convertView.findViewById(R.id.timeline_entry_it);
                entryList.createViewHoldersAndAttach(inflater, containerLinear);
                convertView.setTag(new Pair<Header.HeaderViewHolder,ArrayList<EntryList.EntryViewHolder>>(header.viewHolder, entryList.holders));
            } else {
                // Points this item's header and list at the reused holders so the bind below
                // writes into the recycled view.
                Pair<Header.HeaderViewHolder,ArrayList<EntryList.EntryViewHolder>> cast = (Pair<Header.HeaderViewHolder,ArrayList<EntryList.EntryViewHolder>>) convertView.getTag();
                header.viewHolder = cast.first;
                entryList.holders = cast.second;                
            }
            Header.HeaderViewHolder.adaptTo(activity, header.viewHolder, header.data);
            // Uses adaptToHeader so subcategory text may wrap to three lines in the combined view.
            EntryList.EntryViewHolder.adaptToHeader(activity, entryList.items, entryList.holders);
            return convertView;
        }
    }
    
    //*****************************************************************************
    // ENTRY
    public static class EntryList {
        
        /**
         * Set only by the four-argument constructor. It is read only in the diagnostic log of
         * createViewHolders.
         */
        private TimelineItem item;
        TimelineItemManager owner;

        /**
         * Layout of a single entry row. Each item gets one inflated row.
         */
        public final int LAYOUT_ID = R.layout.timeline_entry;
        /**
         * items and holders match by index. Binding covers the smaller of the two sizes, so extra
         * holders are left as they were.
         */
        ArrayList<EntryItem> items;
        ArrayList<EntryViewHolder> holders;
        String categoryName;
        MyActivity activity;

        /**
         * Base constructor creating empty lists and taking the activity from the manager.
         */
        public EntryList(TimelineItemManager mgr) {
            items = new ArrayList<EntryItem>();
            holders = new ArrayList<EntryViewHolder>();
            activity = mgr.mContext;
            owner = mgr;
        }

        public EntryList(
                TimelineItemManager mgr,
                String mainCategory,
                ArrayList<EntryTag> entries, TimelineItem item ) {
            // Must run first so the lists and owner exist before setValues builds EntryItems from
            // owner.
            this(mgr);
            this.item = item;
            setValues(mainCategory,entries);
        }

        /**
         * Post: creates one holder per item and attaches it to the given layout
         */
        public void createViewHoldersAndAttach(LayoutInflater inflater,  LinearLayout lo) {
            // Clears first so holders holds only the rows created by this call.
            holders.clear();
            for (int i = 0; i < items.size(); i++) {
                final View v;
                v = inflater.inflate(LAYOUT_ID, null, false);
                EntryViewHolder h = new EntryViewHolder(v,activity);
                holders.add(h);
            }
            for (int i = 0; i < items.size(); i++) {
                // Android's addView throws IllegalStateException for a child that already has a
                // parent, so such a row is detached first.
                if (holders.get(i).root.getParent() != null) {
                    Log.e("createViewHoldersAndAtt","addViewHoldersToLo");
                    ((ViewGroup)holders.get(i).root.getParent()).removeView(holders.get(i).root);
                }
                // Rows fill the container's width and wrap their height; adaptTo later replaces
                // these params on every bind.
                lo.addView(holders.get(i).root,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }
        }
        
        /**
         * Attaches the current holders' rows, in order, to the flow layout, detaching any row that
         * already has a parent for the same reason as above.
         */
        public void addViewHoldersToLo(PredicateLayout lo) {
            for (int i = 0; i < holders.size(); i++) {
                if (holders.get(i).root.getParent() != null) {
                    Log.e("TimelineL","addViewHoldersToLo");
                    ((ViewGroup)holders.get(i).root.getParent()).removeView(holders.get(i).root);
                }
                lo.addView(holders.get(i).root,new ViewGroup.LayoutParams(2,0));
            }
        }

        /**
         * rootLo is passed only so inflation can resolve layout params. attachToRoot is false, so
         * attaching is left to addViewHoldersToLo.
         */
        public void createViewHolders(LayoutInflater inflater, ViewGroup rootLo) {
            // Logs when rebuilding over existing holders, then discards them.
            if (holders.size() > 0) Log.e("createViewHolders","createViewHolders NOT EMPTY " + Integer.toString(holders.size())+" my type "+Integer.toString(item.mMyType)+" ordering value "+ModelManager.createSeparatorText(item.getOrderingValue()));
            holders.clear();
            for (int i = 0; i < items.size(); i++) {
                final View v;
                v = inflater.inflate(LAYOUT_ID, rootLo, false);
                EntryViewHolder h = new EntryViewHolder(v,activity);
                holders.add(h);
            }
        }

        /**
         * The container is a PredicateLayout built in code, not inflated. Its rows come from
         * createViewHolders and addViewHoldersToLo.
         */
        public View getView(View convertView, LayoutInflater inflater, TwoWayInfiniteAdapter adapter) {

            if (convertView == null) {
                ViewGroup lo;
                
                Log.w("getView ENTRY","inflation happened ");
                PredicateLayout plo = new PredicateLayout(activity);
                lo = plo; 
                convertView = plo;
            	// On a screen 1080 pixels wide the candidate is 1080 * 0.45 = 486. The smaller of
            	// that and getScaledDp(250) becomes the maximum width.
            	int layoutWidth = (int) (activity.getResources().getDisplayMetrics().widthPixels*0.45f);
            	plo.setMaxWidth(Math.min(layoutWidth, activity.getScaledDp(250)));
            	lo.setBackgroundColor(activity.getResources().getColor(R.color.timeline_entry_bg));
                createViewHolders(inflater, lo);
                addViewHoldersToLo(plo);

                // The tag is the holder list itself, not a Pair as in CombiHeader.
                convertView.setTag(holders);
            } else {
                // Unlike CombiHeader, reuse does not compare row counts. A recycled view is
                // assumed to hold as many rows as this item, which mMyType encodes through its
                // per-count view types.
                holders = (ArrayList<EntryViewHolder>) convertView.getTag();
                // nothing else to be done since the layout has been already inflated
            }
            // Rebinding happens on every call, for new and recycled views alike.
            EntryViewHolder.adaptTo(activity, items, holders);
            return convertView;
        }

        /**
         * Appends without clearing, so a second call would add the entries again.
         */
        public void setValues(
                String mainCategory,
                ArrayList<EntryTag> entries ) {
            // get(0) throws IndexOutOfBoundsException on an empty list before anything is added.
            entries.get(0).getEntry();

            // With 12 entries only the first 10 become items. With 3 entries all 3 do.
            for (int i = 0; i < Math.min(entries.size(),MAX_ENTRIES); i++) {
                items.add(new EntryItem(owner,entries.get(i)));
            }
            categoryName = mainCategory;
        }

        /**
         * Holds the views of one row plus the stopwatch bound to it. stopWatch stays on the holder
         * across rebinds, so adaptTo can cancel it.
         */
        public static class EntryViewHolder {
            TextView subText = null;
            TextView valueText = null;
            TextView measureText = null;
            ImageView icon = null;
            LinearLayout valueLayout = null;
            StopWatchAdapter stopWatch;
            View root = null;
            Space heightSpacer;
            
            /**
             * root is kept so the row can be attached to or detached from a container. Sizes are
             * adjusted once per inflation.
             */
            public EntryViewHolder(View v, MyActivity activity) {
                this.root = v;

                subText = (TextView) v.findViewById(R.id.entry_sub_tv);
                valueText = (TextView) v.findViewById(R.id.value_tv);
                measureText = (TextView) v.findViewById(R.id.measure_tv);
                valueLayout = (LinearLayout) v.findViewById(R.id.entry_value_lo);
                icon = (ImageView) v.findViewById(R.id.icon_cb);
                heightSpacer =  (Space) v.findViewById(R.id.timeline_height_sp);
                activity.adjustTextSizeHelper(valueText);
                activity.adjustTextSizeHelper(measureText);
                activity.adjustTextSizeHelper(subText);
                activity.adjustViewSizeHelper(icon);
                activity.adjustViewSizeHelper(heightSpacer);

            }

            /**
             * For each index up to the smaller list size, the row is prepared in order: its timers
             * are stopped, a new stopwatch is started if needed, its text and icon are set, its
             * colours are set, and its layout params are reset.
             */
            public static void adaptTo(
                    MyActivity activity,
                    ArrayList<EntryItem> items,
                    ArrayList<EntryViewHolder> holders) {
                for (int i = 0; i < Math.min(items.size(), holders.size()); i++) {
                    EntryViewHolder currentHolder = holders.get(i);
                    EntryItem currentItem = items.get(i);
                    // The first row has no predecessor, so applyTo leaves its icon visibility
                    // unchanged.
                    EntryItem previousItem = null;
                    if (i > 0) {
                        previousItem = items.get(i - 1);
                    }

                    // Timers from this holder's previous binding are cancelled before the row is
                    // reused.
                    if(currentHolder.stopWatch != null) {
                        currentHolder.stopWatch.cancelTimers();
                    }
                    // A new StopWatchAdapter writing into valueText is created only when the
                    // entry's timer is active.
                    if (StopWatchAdapter.isTimerActive(currentItem.entry)) {
                        currentHolder.stopWatch = new StopWatchAdapter(currentHolder.valueText, activity);
                        currentHolder.stopWatch.update(currentItem.entry);
                    }
                    currentItem.applyTo(currentHolder, previousItem);
                    
                    // When the model manager reports it did not colour the row, the else branch
                    // resets the colours, so a recycled row does not keep another entry's
                    // highlight.
                    boolean successfullyColored = activity.getModelManager().colorTextOrContainerHighLow(currentHolder.valueLayout, currentItem.entry);
                    if(!successfullyColored) {
                        currentHolder.valueLayout.setBackgroundColor(Color.TRANSPARENT); // 0 color
                        currentHolder.valueText.setTextColor(activity.getResources().getColor(R.color.black));
                        currentHolder.measureText.setTextColor(activity.getResources().getColor(R.color.ggrey_dark));
                    }
                    // Replaces whatever params the row had, including the MATCH_PARENT width set
                    // by createViewHoldersAndAttach, with wrap-content in both directions.
                    LinearLayout.LayoutParams ps = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    currentHolder.root.setLayoutParams(ps);
                    
                }
            }

            /**
             * Same as adaptTo, but lets the subcategory text span up to three lines.
             */
            public static void adaptToHeader(
                    MyActivity activity,
                    ArrayList<EntryItem> items,
                    ArrayList<EntryViewHolder> holders) {
                // Full binding runs first, then the line limit is raised.
                EntryViewHolder.adaptTo(activity, items, holders);
                for (int i = 0; i < Math.min(items.size(), holders.size()); i++) {
                    holders.get(i).subText.setMaxLines(3);
                }

            }            
        }


        /**
         * Snapshot of display strings taken when the item is built. Later changes to the entry
         * show up only after new items are created.
         */
        public static class EntryItem {
            String mainCategory;
            String subCategory;
            String valueText;
            String quantityText;
            EntryEntity entry;
            StopWatchAdapter stopWatch;
            MyActivity activity;

            public EntryItem( TimelineItemManager mgr, EntryTag t) {
                EntryEntity e = t.getEntry();
                this.activity = mgr.mContext;
                // The main category comes from the parent attribute's name, passed through
                // aliasEmpty together with a main-category string resource.
                mainCategory = mgr.aliasEmpty(e.getAttribute().getParent().name().get(),R.string.form_main_category_empty_alias);
                subCategory = e.getAttribute().name().get();
                // The subcategory goes through aliasEmpty only when the parent shows
                // subcategories. Otherwise the raw name is kept, and an empty name hides the sub
                // text in applyTo.
                boolean showSubCategory = e.getAttribute().getParent().showSubCategories().get();
                if(showSubCategory) {
                    subCategory = mgr.aliasEmpty(subCategory,R.string.form_sub_category_empty_alias);
                }
                String valueS = e.getValueTextToShow(activity.getMyApp().getSpecificTranslations(),2);
                String quantityS = e.getQuantityTextToShow(activity.getMyApp().getSpecificTranslations());
                this.valueText = valueS;
                this.quantityText = quantityS;
                this.entry = e;
            }

            /**
             * subCategory must be non-null here, since equals is called on it.
             */
            public void applyTo(EntryViewHolder holder, EntryItem previousItem) {

                if (!subCategory.equals("")) {
                    holder.subText.setText(subCategory);
                    holder.subText.setVisibility(View.VISIBLE);
                } else {
                    holder.subText.setVisibility(View.GONE);
                }
                holder.valueText.setText(valueText);
                holder.measureText.setText(quantityText);

                // Consecutive rows with the same main category show the icon only on the first.
                // For categories A, A, B the icon is shown, hidden, then shown.
                if (previousItem != null) {
                    boolean isSame = previousItem.mainCategory.equals(mainCategory);
                    if (isSame) {
                        holder.icon.setVisibility(View.GONE);
                    } else {
                        holder.icon.setVisibility(View.VISIBLE);
                    }
                }
                // The icon is set even when hidden, so it is already correct if a later bind makes
                // it visible.
                activity.getMyApp().getImageManager().setIcon(holder.icon, entry,null);
            }

        }
    }

}
