/*
 * Keeps a window of list items in memory, fetched in batches from a TwoWayMultiListItemManager
 * around an ordering value, and grows that window at either end as the user scrolls. Each load
 * fills the hand-off buffers mAbove or mBelow on a worker thread. A Runnable on the UI thread then
 * merges them into mData, refreshes the list and clears mLoadingMore. jumpTo and prefix filtering
 * through ArrayFilter both replace the whole window through PostNewResults, while scrolling to the
 * first or last row prepends or appends through AddTopResults or AddBottomResults. Each item
 * renders its own row, and subclasses supply only getViewTypeCount.
 */
package com.android.widgets;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.diabetesmodel.EntryFilterEntity;
import com.brimelor.diabetes.MyApplication;
import com.brimelor.diabetes.R;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * abstract list adapter that keeps only a window of items in memory and loads further items above and below the visible range in the
 * background while scrolling.
 */
abstract public class TwoWayInfiniteAdapter extends BaseAdapter implements View.OnClickListener, AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener, Filterable {
    /**
     * Selects the branch in performFiltering: ALPHA loads from ordering value 0, and any other
     * value, including the initial -1, takes the suggestion branch.
     */
    public int mFilterMode = -1;

    // filtering related variables
    public static final int SUGGESTION = 0;
    public static final int ALPHA = 1;
    /**
     * Set at the end of each performFiltering run to the mode that run used.
     */
    public int mLastFilterMode = -1;

    // prefix to filter for
    public String mPrefix = null;

    public int JUMPTO_OR_SCROLLTO_THRESHOLD = 10;

    // number of items loaded per batch above or below
    protected int mPuffer;

    /**
     * Source of every batch of items and of the separator strings handed between batches.
     */
    public TwoWayMultiListItemManager mTwoWayMultiListItemManager = null;

    protected LayoutInflater mInflater;
    protected Context mContext;

    // underlying data list
    protected ArrayList<TwoWayMultiListItem> mData = new ArrayList<TwoWayMultiListItem>();
    // list to add within runable
    ArrayList<TwoWayMultiListItem> mAbove = new ArrayList<TwoWayMultiListItem>();
    /**
     * Hand-off buffers: loader threads assign new lists here, and the UI-thread Runnables copy
     * them into mData and clear them.
     */
    ArrayList<TwoWayMultiListItem> mBelow = new ArrayList<TwoWayMultiListItem>();
    // listener to callback

    private TwoWayInfiniteAdapterListener.OnDatasetChangedListener mOnDatasetChangedListener;
    protected TwoWayInfiniteAdapterListener.OnAdapterScrolledListener mOnAdapterScrolledListener = null;

    protected ListView mListView = null;

    /**
     * True from loadingMore() until loadingFinished(); while set, onScroll starts no load and
     * jumpTo returns without doing anything.
     */
    protected boolean mLoadingMore = false;
    // need to be inserted depending on activity
    protected String mLoadingString = "";
    /**
     * Becomes the progress dialog message once a jump finishes.
     */
    protected String mJumpingString = "";

    public ProgressDialog mJumpingProgressDialog = null;

    private boolean emptyViewSet = false;
    private TextView mEmptyTextView = null;
    /**
     * Captured once at construction so handleEmptyTextView can always restore the layout's own
     * empty text.
     */
    private String mOriginalEmptyText = "";

    /**
     * True while a filter is between performFiltering and publishResults; it keeps the empty view
     * hidden and is passed to the dataset listener.
     */
    private boolean mIsSorting;


    protected AdapterView.OnItemClickListener mOnItemClickListener;
    protected AdapterView.OnItemLongClickListener mOnItemLongClickListener;
    protected WidgetsListener.OnClickedListener mOnClickedListener;

    /**
     * Load kinds passed to loadingMore and loadingFinished; only LOADING_JUMPING has an effect,
     * setting the dialog message when it finishes.
     */
    private static int LOADING_JUMPING = 1;
    private static int LOADING_TOP = 2;
    private static int LOADING_BOTTOM = 3;

    /**
     * The list view's parent must be a LinearLayout that holds R.id.empty_view, and the context
     * must be an Activity because results are posted through runOnUiThread. A null puffer fails
     * when it is unboxed. The adapter registers itself as the list's scroll and item-click
     * listener.
     */
    public TwoWayInfiniteAdapter(Context context, ListView listView, Integer puffer,
            TwoWayMultiListItemManager twoWayMultiListItemManager) {
        super();
        mJumpingProgressDialog = new ProgressDialog(context);
        mJumpingProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Throws if the parent is not a LinearLayout or has no empty_view.
        mEmptyTextView = (TextView) ((LinearLayout) listView.getParent()).findViewById(R.id.empty_view);
        mOriginalEmptyText = mEmptyTextView.getText().toString();
        mTwoWayMultiListItemManager = twoWayMultiListItemManager;
        mInflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        mContext = context;
        listView.setOnScrollListener(this);
        mListView = listView;
        mListView.setItemsCanFocus(true);
        mListView.setOnItemClickListener(this);
        mPuffer = puffer;
    }

    private void bottomNotReached() {
        mIsBottomReached = false;
    }

    private void bottomReached() {
        mIsBottomReached = true;
    }

    /**
     * Formats epoch milliseconds as "weekday, long date" in the default locale.
     * Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7, and getWeekdays() leaves index 0 empty, so
     * the value indexes the array directly; a Monday reads weekDays[2].
     */
    String createSeparatorText(Long rowOrderValue) {
        Calendar calendar = Calendar.getInstance();
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.LONG);
        calendar.setTimeInMillis(rowOrderValue);

        String fmtOut = dateFormat.format(calendar.getTime());

        DateFormatSymbols dfs = new DateFormatSymbols();
        String weekDays[] = dfs.getWeekdays();

        String weekDay = weekDays[calendar.get(Calendar.DAY_OF_WEEK)];
        return weekDay + ", " + fmtOut;
    }

    public int getCount() {
        return mData.size();
    }

    public String getEmptyViewString() {
        return mOriginalEmptyText;
    }

    @Override
    public ArrayFilter getFilter() {
        // One filter per adapter, created on first request.
        if (mFilter == null) {
            mFilter = new ArrayFilter(mTwoWayMultiListItemManager);
        }
        return mFilter;
    }

    public TwoWayMultiListItem getItem(int position) {
        return (TwoWayMultiListItem) mData.get(position);
    }

    /**
     * all items share the id 0
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {

        // Must lie in 0..getViewTypeCount()-1, as BaseAdapter requires.
        return getItem(position).getMyType();
    }

    public Integer getListViewWidth() {

        return null;

    }

    public String getPrefix() {

        return mPrefix;
    }

    /**
     * @return speed in pixles per sec
     */
    float getScrollSpeedUpwards(int position) {
        // Estimates upward scroll speed from the times onScroll stamped on items as they reached
        // the top. It checks at most 10 items from position on. The first stamped item gives
        // lastSeenMax and adds its height to the pixel count, which starts at -1. Later items add
        // their heights until the next stamped item gives lastSeenMin and stops the walk. Example:
        // item 5 stamped at 2000 ms with 100 px, item 6 unstamped with 50 px, item 7 stamped at
        // 1800 ms with 80 px give 229 px over 200 ms, so 1145 px/s.
        ArrayList<Long> lastSeenList = new ArrayList<Long>();
        ArrayList<Integer> sizeList = new ArrayList<Integer>();
        long timeStart = System.currentTimeMillis();
        // go through the list of objects to calculate height
        long lastSeenMax = -1;
        long lastSeenMin = -1;
        int pixles = -1;
        for (int index = position; index < Math.min(mData.size(), position + 10); index++) {
            TwoWayMultiListItem item = mData.get(index);
            lastSeenList.add(item.lastseenAtTop);
            sizeList.add(item.getHeightInPixels());
            if (lastSeenMax != -1) {
                pixles += item.getHeightInPixels();
            }
            if ((item.lastseenAtTop != -1) && (lastSeenMax != -1)) {
                lastSeenMin = item.lastseenAtTop;

                break;
            }
            if ((item.lastseenAtTop != -1) && (lastSeenMax == -1)) {
                lastSeenMax = item.lastseenAtTop;

                pixles += item.getHeightInPixels();
            }
        }
        float pixlesPerSecond = -1;
        // The result stays -1 unless the time span is over 5 ms and more than 10 pixels were
        // counted, which avoids dividing by tiny spans.
        if ((lastSeenMax - lastSeenMin > 5) && (pixles > 10)) {
            pixlesPerSecond = (float) pixles / (float) (lastSeenMax - lastSeenMin) * 1000;
        }
        // clear all lastseen's again
        for (int index = 0; index < mData.size(); index++) {
            mData.get(index).lastseenAtTop = -1;
        }
        Log.d("getScrollSpeedUpwards", "took: " + Long.toString(System.currentTimeMillis() - timeStart) + " speed was: "
                + Float.toString(pixlesPerSecond));
        return pixlesPerSecond;
    }

    /**
     * get view for position, delegated to the item itself
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        long startLoading = 0;
        // Timing and the per-call counter apply only when the application's manual-debug flag is
        // on.
        if (((MyApplication) mContext.getApplicationContext()).isManualDebugEnabled()) {
            startLoading = System.currentTimeMillis();
        }
        TwoWayMultiListItem item = getItem(position);

        View viewRet;
        try {
            // The item builds or recycles its own view and gets the adapter and its position.
            viewRet = item.getView(convertView, mInflater, this, position);
        } catch (Exception e) {
            Log.e("investigate", "position " + Integer.toString(position) + "  type " + Integer.toString(item.getMyType()));
            e.printStackTrace();
            return null;
        }

        if (((MyApplication) mContext.getApplicationContext()).isManualDebugEnabled()) {
            mGetViewCount++;
            long endLoading = System.currentTimeMillis();
            long difference = endLoading - startLoading;
            Log.d("TwoWay getview", Integer.toString(mGetViewCount) + " and took  " + Long.toString(difference));
        }
        return viewRet;
    }

    @Override
    public abstract int getViewTypeCount();

    public boolean isSorting() {

        return mIsSorting;
    }

    /**
     * go to a specific object. we load above and below the value
     */
    public void jumpTo(Long value) {
        // Resets both end-reached flags, so scrolling may load in both directions again after the
        // jump. The worker thread loads up to mPuffer items before the value (exclusive) and from
        // the value on (inclusive), so the target is the first item of mBelow.
        if (mLoadingMore == false) {
            // Remembered as the starting point for later suggestion filtering.
            mLastOrderingValue = value;

            // if we jump to a location, setOnScrolled is reconfigured only if
            // we really can get more up or down
            bottomNotReached();
            topNotReached();

            loadingMore(LOADING_JUMPING);

            // Shown from the calling thread, so jumpTo must be called on the UI thread;
            // PostNewResults dismisses it.
            mJumpingProgressDialog.show();
            Runnable swithThreadsrunnable = new Runnable() {
                public void run() {

                    // also load values ABOVE so the scrolling is smooth when
                    // down, we already have a few itemss to scroll down...

                    mAbove = new ArrayList<TwoWayMultiListItem>();
                    mBelow = new ArrayList<TwoWayMultiListItem>();

                    mAbove = mTwoWayMultiListItemManager.getItemsAboveExclusiveToShow(TwoWayInfiniteAdapter.this, value, mEntryFilter,
                            mPrefix, mPuffer);
                    // Handed to the below query so separators there continue from the last
                    // separator of the above batch.
                    String lastSeparatorString = mTwoWayMultiListItemManager.getLastSeparatorString(mAbove);
                    // now go down
                    mBelow = mTwoWayMultiListItemManager.getItemsBelowInclusiveToShow(TwoWayInfiniteAdapter.this, value, mEntryFilter,
                            mPrefix, mPuffer, lastSeparatorString);

                    // Logs only; any exception from formatting is printed and ignored.
                    try {
                        if (mAbove.size() > 0) {
                            Log.d("Jumpto Above first e", createSeparatorText(mAbove.get(mAbove.size() - 1).getOrderingValue()));
                        } else {
                            Log.d("Jumpto Above first e", "empty");
                        }
                        if (mBelow.size() > 0) {
                            Log.d("Jumpto Below first e", createSeparatorText(mBelow.get(0).getOrderingValue()));
                        } else {
                            Log.d("Jumpto Below first e", "empty");
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    ((Activity) mContext).runOnUiThread(PostNewResults);
                }
            };
            Thread swithThreads = new Thread(null, swithThreadsrunnable);
            swithThreads.start();
        }

    }

    public void jumpToOrScrollTo(Long value) {
        mLastOrderingValue = value;
        // Index of the target within the loaded items, or -1 if it is not there.
        int mOffset = mTwoWayMultiListItemManager.getFirstItemToShow(TwoWayInfiniteAdapter.this, mData, value);
        // Scrolls only when the target is loaded and within 2*mPuffer rows of the first visible
        // row; otherwise the window is reloaded. With mPuffer 20 and first visible row 50, offset
        // 80 (distance 30) scrolls, and offset 100 (distance 50) jumps.
        if ((mOffset != -1)
                && (Math.abs(mListView.getFirstVisiblePosition() - mOffset) <= (mPuffer * 2))) {
            // it is in one screen, scroll to
            scrollTo(mOffset);
        } else {
            Log.d("Zsolt jumpToOrScrollTo", "Jumped");
            jumpTo(value);
        }
    }

    /**
     * load the next batch of items below into the buffer
     */
    public void loadBottom() {
        // Expects mData to be non-empty; onScroll checks this and mLoadingMore before calling.
        Log.d("Zsolt loadBottom", "started");

        loadingMore(LOADING_BOTTOM);
        Runnable loader = new Runnable() {
            public void run() {
                mBelow = new ArrayList<TwoWayMultiListItem>();

                // The last loaded item's ordering value is the exclusive start of the next batch.
                Long bottomOrderingValue = mData.get(mData.size() - 1).getOrderingValue();
                String lastSeparatorString = mTwoWayMultiListItemManager.getLastSeparatorString(mData);
                // do the calculations synchronous
                mBelow = mTwoWayMultiListItemManager.getItemsBelowExclusiveToShow(TwoWayInfiniteAdapter.this, bottomOrderingValue,
                        mEntryFilter, mPrefix, getPuffer(), lastSeparatorString);

                try {
                    Thread.sleep(0);
                } catch (InterruptedException e) {
                }
                // An empty batch marks the bottom as reached, so onScroll stops calling loadBottom
                // until a jump or a filter resets the flag.
                if (mBelow.size() > 0) {
                    // there are more items below
                    bottomNotReached();
                } else {
                    bottomReached();
                }

                ((Activity) mContext).runOnUiThread(AddBottomResults);
            }

        };
        Thread loaderThread = new Thread(null, loader);
        loaderThread.start();
    }

    /**
     * load the next batch of items above into the buffer
     */
    public void loadTop() {

        // Expects mData to be non-empty, which onScroll checks; the current first item's ordering
        // value is the exclusive start.
        loadingMore(LOADING_TOP);
        Log.d("Zsolt loadTop", "started");
        Runnable loader = new Runnable() {
            public void run() {
                mAbove = new ArrayList<TwoWayMultiListItem>();
                Long topOrderingValue = mData.get(0).getOrderingValue();
                String dateString = createSeparatorText(topOrderingValue);
                // do the calculations synchronous
                mAbove = mTwoWayMultiListItemManager.getItemsAboveExclusiveToShow(TwoWayInfiniteAdapter.this, topOrderingValue,
                        mEntryFilter, mPrefix, getPuffer());

                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                }
                // An empty batch stops further top loads until a jump or a filter resets the flag.
                if (mAbove.size() > 0) {
                    // there are things up...
                    topNotReached();
                } else {
                    topReached();
                }

                ((Activity) mContext).runOnUiThread(AddTopResults);
            }

        };
        Thread loaderThread = new Thread(null, loader);
        loaderThread.start();
    }

    /**
     * pass on click event
     */
    public void notifiyOnItemClickListener(AdapterView<?> arg0, View view, int position, long arg3) {
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemClick(arg0, view, position, arg3);
        }
    }

    /**
     * pass on click event
     */
    public boolean notifiyOnItemLongClickListener(AdapterView<?> arg0, View view, int position, long arg3) {
        // Returns true whenever a listener is registered, whatever that listener returns.
        boolean wasHandled = false;
        if (mOnItemLongClickListener != null) {
            mOnItemLongClickListener.onItemLongClick(arg0, view, position, arg3);
            wasHandled = true;
        }
        return wasHandled;
    }

    @Override
    public void notifyDataSetChanged() {
        // Every refresh also updates the empty view and notifies the dataset listener.
        super.notifyDataSetChanged();
        notifyMyDatasetChanged();
    }

    /**
     * update the empty view and inform the dataset listener about the first visible item
     */
    public void notifyMyDatasetChanged() {

        handleEmptyTextView();
        if (mOnDatasetChangedListener != null) {
            // check if first visibile item changed by creating item from first position
            TwoWayMultiListItem item1 = null;
            if (mData.size() > 0) {
                try {
                    // The first visible position can point past a shrunken mData; the exception is
                    // printed and the item stays null.
                    item1 = mData.get(mListView.getFirstVisiblePosition());
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            } else {
                item1 = null;
            }

            TwoWayMultiListItem item2 = null;
            if (mData.size() > 0) {
                try {
                    item2 = mData.get(mListView.getFirstVisiblePosition());
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            } else {
                item2 = null;
            }
            mOnDatasetChangedListener.onDatasetChanged(this, item1, item2, mEntryFilter, mPrefix , mIsSorting);

        }
    }

    /**
     * do nothing
     */
    @Override
    public void onClick(View v) {

    }

    /**
     * invoked when there was an itemclick, passed on to the registered listener
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.d("position ", Integer.toString(position));
        notifiyOnItemClickListener(parent, view, position, id);
    }

    /**
     * load more items when the top or bottom of the list is reached
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Index of the last visible row.
        int lastInScreen = firstVisibleItem + visibleItemCount - 1;
        if (mData.size() > 0) {
            // Records when this item was at the top; getScrollSpeedUpwards turns these stamps into
            // a speed after a top load.
            getItem(firstVisibleItem).lastseenAtTop = System.currentTimeMillis();
            if (needScrollSpeedUp != -1) {
            }
            needScrollSpeedUp = -1;
        }

        // Reaching the last row loads below unless a load is running or an empty batch already
        // marked the bottom.
        if ((lastInScreen == (totalItemCount - 1)) && (!mLoadingMore) && (mData.size() > 0)) {
            if (!mIsBottomReached) {
                // bottom not reached, yet -> we can try to load below
                loadBottom();
            } else {

            }

        }
        // Reaching row 0 loads above under the same conditions.
        if ((firstVisibleItem == 0) && (!mLoadingMore) && (mData.size() > 0)) {
            if (!mIsTopReached) {
                loadTop();
            }

        }

        // While idle, reports the visible range and records the first visible ordering value as
        // the next starting point for suggestion filtering.
        if ((mData.size() > 0) && (!mLoadingMore)) {
            TwoWayMultiListItem firstItem = getItem(firstVisibleItem);
            TwoWayMultiListItem lastItem = getItem(lastInScreen);
            mLastOrderingValue = firstItem.getOrderingValue();
            notifyOnAdapterScrolledListener(firstItem, lastItem);
        }
    }

    private void notifyOnAdapterScrolledListener(TwoWayMultiListItem firstItem, TwoWayMultiListItem lastItem) {
        if (mOnAdapterScrolledListener != null) {
            // Passes the last state from onScrollStateChanged, or -1 if none has arrived.
            mOnAdapterScrolledListener.onAdapterScrolled(this, firstItem, lastItem, mScrollState);
        }
    }

    /**
     * just track on what state it is...
     */
    protected int mScrollState = -1;
    private boolean mIsBottomReached = false;
    private boolean mIsTopReached = false;

    private void topNotReached() {
        mIsTopReached = false;
    }

    private void topReached() {
        mIsTopReached = true;
    }

    /**
     * Holds the last speed computed after a top load; onScroll resets it to -1.
     */
    private int needScrollSpeedUp = -1;

    @Override
    public void onScrollStateChanged(android.widget.AbsListView view, int scrollState) {
        Log.d("Zsolt ", "Scrollstate: " + Integer.toString(scrollState));
        mScrollState = scrollState;
    }

    /**
     * remove an object from the data list and refresh
     */
    public void remove(int position) {
        // Throws IndexOutOfBoundsException for a position outside mData.
        mData.remove(position);
        notifyDataSetChanged();
    }

    /**
     * scroll to particular offset
     * 
     * @param pos
     */

    public void scrollTo(int pos) {
        // A target above the screen scrolls to the row before it, and a target below scrolls to
        // the row after it when one exists, so a neighbour shows beyond it. A target already on
        // screen causes no scroll. Example: first visible 10, pos 5 scrolls to 4.
        if (mListView.getFirstVisiblePosition() > pos) {
            mListView.smoothScrollToPosition(pos - 1);
            Log.d("Zsolt jumpToOrScrollTo", "Scrolled to " + Integer.toString(pos));

        } else {
            if (mListView.getLastVisiblePosition() < pos) {
                if (getCount() - 1 >= pos + 1) {
                    mListView.smoothScrollToPosition(pos + 1);
                    Log.d("Zsolt jumpToOrScrollTo", "Scrolled to " + Integer.toString(pos));
                } else {
                    mListView.smoothScrollToPosition(pos);
                    Log.d("Zsolt jumpToOrScrollTo", "Scrolled to " + Integer.toString(pos));
                }
            }
        }
    }

    public void setOnAdapterScrolledListener(TwoWayInfiniteAdapterListener.OnAdapterScrolledListener onAdapterScrolledListener) {
        mOnAdapterScrolledListener = onAdapterScrolledListener;
    }

    public void setOnDatasetChangedListener(TwoWayInfiniteAdapterListener.OnDatasetChangedListener onDatasetChangedListener) {
        mOnDatasetChangedListener = onDatasetChangedListener;
    }

    /**
     * register a listener for item clicks in the list
     * 
     * @param l
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener l) {
        mOnItemClickListener = l;
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener onItemLongClickListener) {
        mOnItemLongClickListener = onItemLongClickListener;

    }

    public void setProgressDialogText(String text) {
        // The text is parsed as HTML inside a <big> tag, so markup in it is rendered.
        mJumpingProgressDialog.setMessage(Html.fromHtml("<big>" + text + "</big>"));
    }

    public void setmIsSorting(boolean mIsSorting) {

        this.mIsSorting = mIsSorting;
    }

    private void handleEmptyTextView() {

        // The empty text shows only when there are no items, no filter is running and the prefix
        // is exactly "". Before the first filter, while mPrefix is null, it stays hidden.
        if (getCount() == 0 && !mIsSorting && mPrefix!=null && mPrefix.equals("")) {
            // Adapter is Empty so show the TextField'
            mEmptyTextView.setText(getEmptyViewString());
            mEmptyTextView.setVisibility(View.VISIBLE);
            Log.d("handleEmptyTextView", "showed");
        } else {
            Log.d("handleEmptyTextView", "hidden");
            mEmptyTextView.setVisibility(View.GONE);
        }
    }

    private int mGetViewCount = 0;

    /**
     * The scroll batch size is half the loaded count, kept between mPuffer and 3*mPuffer. With
     * mPuffer 20: 30 items give max(min(60,15),20)=20, 80 items give 40, and 200 items give 60.
     */
    private int getPuffer() {
        return Math.max(Math.min(mPuffer * 3, (int) (getCount() * 0.5)), mPuffer);
    }

    private void loadingFinished(int LOADING_XXX) {

        // Allows the next load to start.
        mLoadingMore = false;
        if ((LOADING_XXX == LOADING_JUMPING) && (emptyViewSet == false)) {
            setProgressDialogText(mJumpingString);
        }

    }

    private void loadingMore(int LOADING_XXX) {
        mLoadingMore = true;
    }

    // replaces the data with the loaded items above and below and selects the first item below
    Runnable PostNewResults = new Runnable() {
        public void run() {
            // Builds a new list with above items first, so topItemIndex is the index of the first
            // below item, which is the jump target when called from jumpTo.
            mData = new ArrayList<TwoWayMultiListItem>();
            mData.addAll(mAbove);
            int topItemIndex = mAbove.size();
            mData.addAll(mBelow);
            // Logs the sort direction of each batch; batches with fewer than two items throw and
            // are skipped.
            try {
                if (mAbove.get(0).mOrderingValue > mAbove.get(1).mOrderingValue) {
                    Log.d("mAbove", "decreasing");
                } else {
                    Log.d("mAbove", "increasing");
                }
                if (mBelow.get(0).mOrderingValue > mBelow.get(1).mOrderingValue) {
                    Log.d("mBelow", "decreasing");

                } else {
                    Log.d("mBelow", "increasing");
                }
            } catch (Exception e) {
            }
            // mData holds its own copies of the entries, so clearing the buffers does not shrink
            // it.
            mAbove.clear();
            mBelow.clear();

            // Any exception from dismissing the dialog is ignored.
            try {
                mJumpingProgressDialog.dismiss();
            } catch (Exception e) {
            }
            if (getCount() > 0) {

                notifyDataSetChanged();
                // Positions the target 100 ms later, after the list has taken the new data.
                // mLoadingMore stays true until then, so scroll callbacks during relayout start no
                // loads.
                mListView.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        mListView.setSelectionFromTop(topItemIndex, 0);
                        loadingFinished(LOADING_JUMPING);

                        try {
                            Log.d("Zsolt jumping", "finished " + createSeparatorText(getItem(topItemIndex).getOrderingValue()));
                        } catch (Exception e) {
                            Log.d("Zsolt jumping", "exception ");
                        }

                    }
                }, 100);

            } else {
                // With no items there is nothing to position, so loading ends at once.
                notifyDataSetChanged();
                loadingFinished(LOADING_JUMPING);
            }
        }

    };

    Runnable AddTopResults = new Runnable() {
        @Override
        public void run() {

            // After prepending, the old first item sits at index topItemIndex; for example, 15 new
            // items move it to 15.
            final int topItemIndex = mAbove.size();
            mData.addAll(0, mAbove);
            mAbove.clear();

            if (getCount() > 0) {

                notifyDataSetChanged();
                mListView.post(new Runnable() {

                    @Override
                    public void run() {
                        // Keeps the view near where it was, showing two of the new rows above the
                        // old first item; with 15 new items it selects row 13.
                        mListView.setSelectionFromTop(Math.max(topItemIndex - 2, 0), 0);
                        mListView.post(new Runnable() {

                            @Override
                            public void run() {

                                // The stamps made before the prepend are now at topItemIndex and
                                // after, so measuring starts there.
                                float scrollSpeed = getScrollSpeedUpwards(topItemIndex);

                                int screenHeight = ((Activity) mContext).getWindowManager().getDefaultDisplay().getHeight();
                                // Speeds below 600 px/s, including -1, are used as they are. Above
                                // that, only the excess over 600 counts, capped at two screen
                                // heights; 1145 px/s becomes 545.
                                if (scrollSpeed < 600) {
                                } else {
                                    // scroll maximum of 2 screens
                                    scrollSpeed = Math.min(scrollSpeed - 600, screenHeight * 2);
                                }
                                needScrollSpeedUp = (int) scrollSpeed;
                                final float speedcopy = scrollSpeed;

                                mListView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Continues the upward motion by half the computed
                                        // distance over 2 s; 545 scrolls up 272 px. A speed of -1
                                        // gives a zero-distance scroll.
                                        mListView.smoothScrollBy(-(int) (speedcopy / 2), 2000);
                                    }
                                }, 500);
                                // Runs right away, not after the delayed scroll, so new loads may
                                // start while that scroll runs.
                                loadingFinished(LOADING_TOP);
                                Log.d("Zsolt loadTop", "finished");
                            }
                        });

                    }
                });

            } else {
                notifyDataSetChanged();
            }
        }
    };
    private TwoWayInfiniteAdapter.ArrayFilter mFilter;
    private EntryFilterEntity mEntryFilter;

    /**
     * Ordering value of the latest jump target or first visible row, or null before any;
     * suggestion filtering starts from it.
     */
    private Long mLastOrderingValue = null;

    // appends the loaded items below to the data
    Runnable AddBottomResults = new Runnable() {
        @Override
        public void run() {

            // Appends the new batch after the current last item.
            mData.addAll(mBelow);
            mBelow.clear();

            if (getCount() > 0) {
                notifyDataSetChanged();
                // The flag is cleared on a posted Runnable, after the list has handled the change.
                mListView.post(new Runnable() {

                    @Override
                    public void run() {
                        loadingFinished(LOADING_BOTTOM);
                        Log.d("Zsolt loadBottom", "finished");

                    }
                });

            } else {
                notifyDataSetChanged();
            }

        }

    };

    int filterCounter = 0;

    /**
     * <p>
     * Filters the list by a prefix, reloading the items from the manager.
     * </p>
     */
    public class ArrayFilter extends Filter {

        /**
         * The manager passed at creation; all queries in this filter use it.
         */
        TwoWayMultiListItemManager mTwoWayMultiListItemManager;

        public ArrayFilter(TwoWayMultiListItemManager twoWayMultiListItemManager) {
            this.mTwoWayMultiListItemManager = twoWayMultiListItemManager;
        }

        public void filterWithProgressBar(String prefix) {
            // Filter.filter runs performFiltering on a worker thread and publishResults on the UI
            // thread.
            filter(prefix);
        }

        /**
         * input prefix, always starts a new filter
         */
        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            // NOTE: this function is *always* called from a background thread,
            // and
            // not the UI thread.

            final FilterResults mAdapterFilterResults = new FilterResults();

            // Throws ClassCastException if the constraint is a CharSequence other than a String.
            mPrefix = (String) prefix;

            TwoWayInfiniteAdapter adapter = TwoWayInfiniteAdapter.this;

            // A new filter reopens both ends and marks sorting, so the empty view stays hidden
            // until publishResults.
            bottomNotReached();
            topNotReached();
            setmIsSorting(true);
            mBelow = new ArrayList<TwoWayMultiListItem>();
            switch (mFilterMode) {
            case ALPHA:
                try {
                    // Alphabetical mode reads from ordering value 0 on; if the manager throws, the
                    // result is an empty list.
                    mBelow = mTwoWayMultiListItemManager.getItemsBelowInclusiveToShow(adapter, (long) 0, mEntryFilter, mPrefix, mPuffer,
                            null);
                } catch (Exception e) {
                    Log.e("TwoWayMultiListItemMan", "no TwoWayMultiListItemManager alpha filter");
                }
                break;
            default:// SUGGESTION:
                try {
                    // Suggestion mode reads from the last remembered ordering value on, or from
                    // Long.MAX_VALUE when none is set.
                    Long value2 = Long.MAX_VALUE;

                    if (mLastOrderingValue != null) {
                        value2 = mLastOrderingValue;
                    }
                    Log.e("performFiltering", Long.toString(value2));
                    mBelow = mTwoWayMultiListItemManager.getItemsBelowInclusiveToShow(adapter, value2, mEntryFilter, mPrefix, mPuffer, null);

                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("TwoWayMultiListItemMan", "no TwoWayMultiListItemManager general filter");
                }

                break;

            }
            mLastFilterMode = mFilterMode;

            mAdapterFilterResults.values = mBelow;
            mAdapterFilterResults.count = mBelow.size();

            return mAdapterFilterResults;
        }

        /**
         * hands the filtered items to the adapter and refreshes the list on the UI thread
         */
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // No items above, so PostNewResults puts the filtered items from index 0 and selects
            // row 0. publishResults already runs on the UI thread, so runOnUiThread runs the
            // Runnable at once.
            mAbove = new ArrayList<TwoWayMultiListItem>();
            mBelow = (ArrayList<TwoWayMultiListItem>) results.values;
            setmIsSorting(false);
            ((Activity) mContext).runOnUiThread(PostNewResults);
        }
    }
}
