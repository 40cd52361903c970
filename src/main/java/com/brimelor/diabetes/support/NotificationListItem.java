/*
 * Models one row of the notification list, either a date separator or a notification entry,
 * depending on which constructor built it. Each kind keeps its own data object and builds its view
 * with the view-holder pattern: on first inflation the child TextViews are looked up once and kept
 * in the view's tag, and a recycled view reuses that tag and only rebinds text and styling.
 * getView dispatches on the stored kind and records the resulting view height on the base item.
 */
package com.brimelor.diabetes.support;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.widgets.TwoWayInfiniteAdapter;
import com.android.widgets.TwoWayMultiListItem;
import com.brimelor.diabetes.MyActivity;
import com.brimelor.diabetes.R;

public class NotificationListItem extends TwoWayMultiListItem {
    /**
     * Row kinds kept in myType; both constructors pass typeDefault to the base class, so getMyType
     * and isMyType report the value kept here instead.
     */
    public static final int typeSeparator = 0;
    public static final int typeEntry = 1;
    public static final int typeDefault = 2;

    /**
     * -1 until a constructor runs; each constructor sets one row kind and fills only the matching
     * one of separator or entry, leaving the other null.
     */
    private int myType = -1;

    SeparatorItem separator = null;
    NotificationEntry entry= null;

    /**
     * Separator row: dateString becomes the header text.
     */
    public NotificationListItem(MyActivity context, String dateString,
                                NotificationLocalManager.NotificationKey key, Long date) {
        super(context, key, typeDefault, date);
        myType = typeSeparator;
        separator = new SeparatorItem(mContext, dateString);
    }

    /**
     * Entry row: every string arrives already formatted for display.
     */
    public NotificationListItem(MyActivity context, String when_formated,
                                String context_formated, String name_formated, String desc,
                                Boolean expired, Boolean persistent,
                                NotificationLocalManager.NotificationKey key, Long date) {
        super(context, key, typeDefault, date);
        myType = typeEntry;
        entry = new NotificationEntry(when_formated, context_formated, name_formated, desc,
                expired, persistent);
    }

    public NotificationEntry getEntry() {
        return entry;
    }

    @Override
    public int getMyType() {
        return myType;
    }

    public SeparatorItem getSeparator() {
        return separator;
    }

    /**
     * A recycled convertView must come from the same row kind, because each kind's getView casts
     * the view's tag to its own holder class.
     */
    @Override
    public View getView(View convertView, LayoutInflater inflater, TwoWayInfiniteAdapter adapter, int position) {
        View v = convertView;
        switch(getMyType()) {
            case typeSeparator:
                v = separator.getView(convertView, inflater, adapter);
                break;
            case typeEntry:
                v = entry.getView(convertView, inflater, adapter);
                break;
        }
        setHeightInPixels(v.getHeight());
        return v;
    }

    @Override
    public boolean isMyType(int type) {
        return myType == type;
    }

    /**
     * Inner, non-static class so getView can reach the enclosing item's mContext for text sizing.
     */
    public class NotificationEntry {
        // IDs
        public final int layoutId = R.layout.pending_notification_entry;
        /**
         * Ids of the child views looked up inside the inflated entry layout.
         */
        public final int whenViewId = R.id.pending_notification_when_tv;
        public final int contextViewId = R.id.pending_notification_context_tv;
        public final int descViewId = R.id.pending_notification_desc_tv;
        public final int nameViewId = R.id.pending_notification_name_tv;
        public final int expiredViewId = R.id.pending_notification_expired_tv;

        // members
        String when = null;
        String context = null;
        String desc = null;
        String name = null;
        Boolean persistent = false;
        Boolean expired = false;

        /**
         * Caches the five child views of one inflated entry layout, so rebinding a recycled view
         * needs no further findViewById calls.
         */
        public class EntryViewHolder {
            TextView whenView = null;
            TextView contextView = null;
            TextView descView = null;
            TextView nameView = null;
            TextView expiredView = null;

            public EntryViewHolder(View v) {
                whenView = (TextView) v.findViewById(whenViewId);
                contextView = (TextView) v.findViewById(contextViewId);
                descView = (TextView) v.findViewById(descViewId);
                nameView = (TextView) v.findViewById(nameViewId);
                expiredView = (TextView) v.findViewById(expiredViewId);
            }
        }

        public String getEntryContextString() {
            return context;
        }

        public String getEntryDescString() {
            return desc;
        }

        public int getEntryLOID() {
            return layoutId;
        }

        public String getEntryNameString() {
            return name;
        }

        public String getEntryWhenString() {
            return when;
        }

        public NotificationEntry(String when_formated, String context_formated,
                                 String name_formated, String desc, Boolean expired, Boolean persistent) {
            when = when_formated;
            context = context_formated;
            this.desc = desc;
            name = name_formated;
            this.persistent = persistent;
            this.expired = expired;
        }

        /**
         * Binds every field on each call, including both branches of visibility and background, so
         * a recycled view never keeps state from the entry it showed before.
         */
        public View getView(View convertView, LayoutInflater inflater, TwoWayInfiniteAdapter adapter) {
            NotificationEntry.EntryViewHolder holder = null;
            if (convertView == null) {
                LayoutInflater li = (LayoutInflater) inflater;
                convertView = li.inflate(getEntryLOID(), null, false);
                holder = new NotificationEntry.EntryViewHolder(convertView);

                // Text sizing is applied only on inflation, since recycled views already carry it;
                // the expired label is not resized.
                mContext.adjustTextSizeHelper(holder.whenView);
                mContext.adjustTextSizeHelper(holder.contextView);
                mContext.adjustTextSizeHelper(holder.descView);
                mContext.adjustTextSizeHelper(holder.nameView);

                convertView.setTag(holder);
            } else {
                holder = (NotificationEntry.EntryViewHolder) convertView.getTag();
            };
            holder.whenView.setText(when);
            holder.contextView.setText(context);
            holder.descView.setText(desc);
            holder.nameView.setText(name);
            if(expired) {
                holder.expiredView.setVisibility(View.VISIBLE);
            }
            else {
                holder.expiredView.setVisibility(View.GONE);
            }
            // The expired label's direct parent must be a RelativeLayout; its background shows
            // persistency, yellow when persistent and blue otherwise.
            RelativeLayout holderView = (RelativeLayout)holder.expiredView.getParent();
            if(persistent) {
                holderView.setBackgroundResource(R.drawable.entry_glossy_yellow);
            }
            else {
                holderView.setBackgroundResource(R.drawable.entry_glossy_blue);
            }
            return convertView;
        }
    }

    /**
     * Static, so it keeps its own activity reference for text sizing instead of using the outer
     * item's context.
     */
    public static class SeparatorItem {
        // Ids
        public final int layoutId = R.layout.timeline_separator;
        public final int textViewId = R.id.timeline_entrylist_separator_tv;
        public final int containerId = R.id.linear_timeline_entrylist_separator;

        // members
        String text;
        MyActivity activity;

        /**
         * Holds the header TextView of one inflated separator view.
         */
        private class SeparatorViewHolder {
            public TextView textView = null;

            public SeparatorViewHolder(View v) {
                textView = (TextView) v.findViewById(textViewId);
            }
        }

        public SeparatorItem(MyActivity activity, String date) {
            text = date;
            this.activity = activity;
        }

        public int getSeparatorLOID() {
            return layoutId;
        }

        public String getSeparatorText() {
            return text;
        }

        /**
         * Inflates and tags a new view only when convertView is null; otherwise it reuses the
         * stored holder and just resets the text.
         */
        public View getView(View convertView, LayoutInflater inflater,
                            TwoWayInfiniteAdapter adapter) {
            SeparatorViewHolder holder = null;
            if (convertView == null) {
                LayoutInflater li = (LayoutInflater) inflater;
                convertView = li.inflate(getSeparatorLOID(), null, false);
                holder = new SeparatorViewHolder(convertView);
                activity.adjustTextSizeHelper(holder.textView);
                convertView.setTag(holder);
            } else {
                holder = (SeparatorViewHolder) convertView.getTag();
            };
            holder.textView.setText(text);
            return convertView;
        }
    }

}
