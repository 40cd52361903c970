package com.android.widgets;

import android.view.View;
import android.widget.AdapterView;

import com.android.diabetesmodel.AttributeEntity;
import com.android.diabetesmodel.ImageEntity;
import com.android.diabetesmodel.datapoints.IconInfo;
import com.android.diabetesmodel.interfaces.EntityWithImage;
import com.brimelor.diabetes.MyActivity;
import com.brimelor.diabetes.support.IconPickerManager;

import java.util.List;

/**
 * The list of the icon picker ({@link IconEditView}): rows of icon tiles under category separators, loaded by the
 * {@link IconPickerManager}. The tile tapped (or long-pressed) becomes the icon picked for the entity, shown in the title.
 */
public class IconEditAdapter extends TwoWayInfiniteAdapter {

	private final IconEditView mIconEditView;
	private final EntityWithImage mAttributeEntity;
	private IconInfo mIconOverride = null;

	/**
	 * @param startPosition the grid row to start at; the list opens at its top, row 0
	 * @param attributeEntity the entity whose icon is picked
	 */
	public IconEditAdapter(MyActivity context, IconEditView iconEditView, int puffer, IconPickerManager iconPickerManager,
			long startPosition, EntityWithImage attributeEntity) {
		super(context, iconEditView.getListView(), puffer, iconPickerManager);
		mIconEditView = iconEditView;
		mAttributeEntity = attributeEntity;
	}

	/**
	 * @return the icon picked, or null while none is
	 */
	public IconInfo getIconOverride() {
		return mIconOverride;
	}

	public EntityWithImage getAttributeEntity() {
		return mAttributeEntity;
	}

	/**
	 * @return the current icons of the entity
	 */
	public List<ImageEntity> getIcons() {
		return mAttributeEntity.getImages();
	}

	public String getItemName() {
		return mIconEditView.getAliasTable().getAllias(mAttributeEntity.name().get());
	}

	/**
	 * @return the name of the category the entity belongs to, or "" when it has none
	 */
	public String getItemCategory() {
		if (mAttributeEntity instanceof AttributeEntity && ((AttributeEntity) mAttributeEntity).getParent() != null) {
			return mIconEditView.getAliasTable().getAllias(((AttributeEntity) mAttributeEntity).getParent().name().get());
		}
		return "";
	}

	/**
	 * separator rows and icon rows
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * @return the width of the list, or the screen's while the list is not laid out yet
	 */
	@Override
	public Integer getListViewWidth() {
		if (mListView.getWidth() > 0) {
			return mListView.getWidth();
		}
		return mContext.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * A tapped tile carries its icon as the tag: it becomes the icon picked.
	 */
	@Override
	public void notifiyOnItemClickListener(AdapterView<?> listView, View view, int position, long id) {
		pickIcon(view);
		super.notifiyOnItemClickListener(listView, view, position, id);
	}

	@Override
	public boolean notifiyOnItemLongClickListener(AdapterView<?> listView, View view, int position, long id) {
		pickIcon(view);
		return super.notifiyOnItemLongClickListener(listView, view, position, id);
	}

	private void pickIcon(View view) {
		if (view.getTag() instanceof IconInfo) {
			mIconOverride = (IconInfo) view.getTag();
			mIconEditView.refreshTitle();
		}
	}
}
