/*
 * Wraps one entry of a two-way list as either a text separator or a row of icon tiles, chosen by
 * the Integer key of the Pair given to the constructor. The separator constructor passes the
 * string to a NotificationListItem.SeparatorItem. The icon constructor builds an IconEditSection
 * from the list. getView dispatches on the stored type, reuses convertView, and records the
 * returned view's height. amI lets a caller test whether an existing item already stands for a
 * given Pair, so that item can be matched instead of rebuilt.
 */
package com.brimelor.diabetes.support;

import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.diabetesmodel.datapoints.IconInfo;
import com.android.widgets.TwoWayInfiniteAdapter;
import com.android.widgets.TwoWayMultiListItem;
import com.brimelor.diabetes.MyActivity;
import com.brimelor.diabetes.R;

import java.util.ArrayList;
import java.util.List;

public class MixedListItem extends TwoWayMultiListItem
{
    public static class EmptyMarker
    {

    }

    /**
     * Passed to the superclass by both constructors; the icon row's own tile count comes from the
     * columns argument instead.
     */
    public static final int COLUMN_COUNT = 2;


    /**
     * Values of the Pair key and of mMyType; amI and getView branch on them.
     */
    public static final int TYPE_SEPARATOR = 0;
    public static final int TYPE_ICON_EDIT = 1;

    /**
     * Only the field that matches the constructor used is set; the other stays null, and amI
     * relies on that.
     */
    NotificationListItem.SeparatorItem separator = null;
    IconEditSection iconEdit = null;
    ArrayList<IconInfo> iconGraphs = null;
    String label = null;

    MyActivity activity = null;

    /**
     * Renders one row of up to columns icon tiles for the items list and routes each tile's clicks
     * and long clicks back to the adapter.
     */
    public class IconEditSection
    {
        public final int rowLayoutId;
        public final int tileLayoutId;
        public final int textViewId;
        public final int iconViewId;
        /**
         * Width in pixels of a whole tile cell; tileSize is both the side of the square icon and
         * the width of the label.
         */
        private int tileWidth;
        private int tileSize;
        private int columns;
        List<IconInfo> items = null;
        private ImageManager source;

        public IconEditSection(List<IconInfo> items, ImageManager source,
                               int tileWidth, int tileSize,
                               int columns)
        {
            this.rowLayoutId = R.layout.icon_edit_row;
            this.tileLayoutId = R.layout.icon_edit_row_tile;
            this.textViewId = R.id.text_tv;
            this.iconViewId = R.id.icon_tile;


            this.items = items;
            this.tileWidth = tileWidth;
            this.tileSize = tileSize;
            this.columns = columns;
            this.source = source;
        }


        public int getSeparatorLOID()
        {
            return R.layout.icon_edit_row;
        }

        /**
         * Holds one inflated row and its tile, text and icon views as index-aligned lists, so a
         * recycled row can be rebound without lookups; it is built once per row and stored as the
         * row's tag.
         */
        private class RowHolder
        {
            public LinearLayout rowLayout = null;
            public ArrayList<LinearLayout> tiles = new ArrayList<LinearLayout>();
            public ArrayList<TextView> textViews = new ArrayList<TextView>();
            public ArrayList<ImageView> icons = new ArrayList<ImageView>();

            public RowHolder(LinearLayout row, LayoutInflater inflater)
            {
                this.rowLayout = row;
                int leftRightPadding = (tileWidth - tileSize) / 2;
                // Creates exactly columns tiles; getView later assumes indexes 0 to columns-1
                // exist.
                for (int i = 0; i < columns; ++i)
                {
                    //load as a linear layout and set relevant views
                    LinearLayout ll = (LinearLayout) inflater.inflate(tileLayoutId, null, false);
                    // Every tile gets the fixed width tileWidth, so columns line up from row to
                    // row whatever their content.
                    ll.setLayoutParams(new LinearLayout.LayoutParams(tileWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
                    this.tiles.add(ll);

                    ImageView icon = (ImageView) ll.findViewById(iconViewId);
                    // The icon's existing layout params are edited in place to a tileSize square
                    // before the tile is attached to the row.
                    ViewGroup.LayoutParams lp2 = icon.getLayoutParams();
                    lp2.height = tileSize;
                    lp2.width = tileSize;
                    this.icons.add(icon);

                    TextView tv = (TextView) ll.findViewById(textViewId);
                    ViewGroup.LayoutParams lp3 = tv.getLayoutParams();
                    lp3.width = tileSize;
                    tv.setLayoutParams(lp3);
                    this.textViews.add(tv);
                    rowLayout.addView(ll);
                }
            }
        }

        /**
         * Inflates a new row and its RowHolder when convertView is null, otherwise takes the
         * holder from the tag. It then binds the first items.size() tiles and blanks the rest.
         * containerPosition is the adapter position reported with every click.
         */
        public View getView(View convertView, LayoutInflater inflater, final TwoWayInfiniteAdapter adapter, final int containerPosition)
        {

            RowHolder rh;
            if (convertView == null)
            {
                LinearLayout ll = (LinearLayout) inflater.inflate(rowLayoutId, null, false);

                rh = new RowHolder(ll, inflater);
                ll.setTag(rh);
                convertView = ll;
            } else
            {
                rh = (RowHolder) convertView.getTag();
            }
            try
            {
                int i = 0;
                // Listeners are set again on every bind because a recycled row may have shown
                // another item list.
                for (i = 0; i < items.size(); ++i)
                {
                    // Copied into a final local so each anonymous listener captures its own index.
                    final int itemIndex = i;

                    rh.tiles.get(i).setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {

                            // Puts the clicked IconInfo on the tile as its tag, so the receiver
                            // can read the chosen icon from the view; the tile's grandparent is
                            // cast to the AdapterView and -1 is passed as the id.
                            v.setTag(items.get(itemIndex));
                            adapter.notifiyOnItemClickListener((AdapterView) v.getParent().getParent(), v, containerPosition, -1L);
                        }
                    });
                    rh.tiles.get(i).setOnLongClickListener(
                            new View.OnLongClickListener()
                            {
                                @Override
                                public boolean onLongClick(View v)
                                {
                                    v.setTag(items.get(itemIndex));

                                    return adapter.notifiyOnItemLongClickListener((AdapterView) v.getParent().getParent(), v, containerPosition, -1L);
                                }
                            });

                    rh.textViews.get(i).setVisibility(View.VISIBLE);
                    rh.icons.get(i).setVisibility(View.VISIBLE);
                    rh.textViews.get(i).setText(items.get(i).name);
                    source.setIcon(rh.icons.get(i), items.get(i), tileSize, false, false);
                }
                // With one item and three columns, tiles 1 and 2 lose their listeners and have
                // their text and icon hidden, but the tiles themselves stay and keep their width.
                for (i = items.size(); i < columns; ++i)
                {
                    rh.tiles.get(i).setOnClickListener(null);
                    rh.tiles.get(i).setOnLongClickListener(null);
                    rh.textViews.get(i).setVisibility(View.GONE);
                    rh.icons.get(i).setVisibility(View.GONE);
                }
            } catch (Exception e)
            {
                // If items has more entries than columns, tiles.get throws past the last column;
                // the tiles already bound keep their state and the row is still returned.
                Log.d("IconEditItem", e.toString());
                //item size does not match!
            }

            return convertView;
        }
    }

    /**
     * item.second must be a List<IconInfo>; height becomes the section's tile size.
     */
    public MixedListItem(MyActivity activity, Pair<Integer, Object> item, ImageManager source, long listItemWidth, int tileWidth, int height, int columns)
    {
        super(activity, null, COLUMN_COUNT, listItemWidth);
        this.activity = activity;
        this.iconEdit = new IconEditSection((List<IconInfo>) item.second, source, tileWidth, height, columns);
        this.mMyType = TYPE_ICON_EDIT;
    }

    /**
     * item.second must be a String, which becomes the separator text.
     */
    public MixedListItem(MyActivity activity, Pair<Integer, Object> item, long listItemWidth)
    {
        super(activity, null, COLUMN_COUNT, listItemWidth);
        this.activity = activity;
        this.separator = new NotificationListItem.SeparatorItem(activity, (String) item.second);
        this.mMyType = TYPE_SEPARATOR;
    }

    /**
     * The type key must name a section this item holds. Separator text is compared ignoring case,
     * so "Today" matches "TODAY". An icon list matches by ArrayList.equals, meaning equal IconInfo
     * elements in the same order. Any other key or value type gives false.
     */
    public boolean amI(Pair<Integer, Object> item)
    {

        switch (item.first)
        {
            case TYPE_SEPARATOR:
                if (this.separator != null && item.second instanceof String)
                {
                    return ((String) item.second).toLowerCase().equals(this.separator.getSeparatorText().toLowerCase());
                } else
                {
                    return false;
                }
            case TYPE_ICON_EDIT:
                if (this.iconEdit != null && item.second instanceof ArrayList)
                {

                    return ((ArrayList) item.second).equals(iconEdit.items);

                } else
                {
                    return false;
                }

            default:
                return false;
        }
    }

    public NotificationListItem.SeparatorItem getSeparator()
    {
        return this.separator;
    }


    /**
     * Delegates to the section chosen by the type; a type that matches neither case returns
     * convertView unchanged.
     */
    @Override
    public View getView(View convertView, LayoutInflater inflater, TwoWayInfiniteAdapter adapter, int position)
    {
        switch (this.getMyType())
        {
            //works on convertviews to reuse the buildings
            case TYPE_SEPARATOR:
                convertView = this.separator.getView(convertView, inflater, adapter);
                break;
            case TYPE_ICON_EDIT:
                convertView = this.iconEdit.getView(convertView, inflater, adapter, position);
                break;
        }
        // Records the view's current laid-out height, which is 0 for a row inflated in this call
        // and not yet measured.
        this.setHeightInPixels(convertView.getHeight());
        return convertView;
    }


}
