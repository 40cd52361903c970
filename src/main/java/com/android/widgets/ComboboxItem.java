package com.android.widgets;

import com.android.diabetesmodel.AttributeEntity;
import com.android.diabetesmodel.ContextEntity;
import com.android.diabetesmodel.Entity;
import com.android.diabetesmodel.EntityProbability;
import com.android.diabetesmodel.EntityProxy;
import com.android.diabetesmodel.GraphEntity;
import com.android.diabetesmodel.ImageEntity;
import com.android.diabetesmodel.NotificationEntity;
import com.android.diabetesmodel.QuantityEntity;
import com.android.diabetesmodel.attribute.SmartEntityList;
import com.android.diabetesmodel.attribute.StringAttribute;
import com.android.widgets.combobox.ComboboxAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Stores items for the combobox.
 */
public class ComboboxItem
{
	List<ImageEntity> mImages;
	private String mKeyName = "field";
	private HashMap<String, Object> mDataDb;
	private String mKeyRowId;
	private String tableName;

	/**
	 * Stores the UIDs of the final targets of the given attributes as the ids
	 * @param attributeList - The list of attributes.
	 */
	private void addIDs(List<StringAttribute> attributeList)
	{
		List<Long> ids = new ArrayList<Long>();
		for (StringAttribute stringAttribute: attributeList)
		{
			Long id = stringAttribute.getEntity().getFinalTarget().getUID();
			ids.add(id);
		}
		
		long[] idLongs = toIntArray(ids);
		addIDs(idLongs);
	}
	
	///True if the item is in edit mode
	public boolean mIsInEditMode = false;

	/// If an element is hidden the combobox won't display it 
	public boolean mIsHidden = false;
	
	//Set if the combobox should show the delete button
	public boolean mIsShowDeleteButton = false;
	
	// The empty subattribute for this combobox item
	public AttributeEntity mEmptyAttributeEntityClone = null;
	
	// The possible quantities for this item
	public List<QuantityEntity> mPossibleQuantities = null;
	
	// The alias for the empty item
	public String mEmptyAlias = null;
	
	public void setEmptyAlias(String emptyAlias)
	{
		mEmptyAlias = emptyAlias;
	}
	
	public void setEmptySubattributeClone(AttributeEntity emptySubEntityClone)
	{
		mEmptyAttributeEntityClone = emptySubEntityClone;
	}
	
	/**
	 * Adds the database item
	 * 
	 * @param key - The key for the item
	 * @param value - The value for the item
	 */
	public void addDbItem(String key, Object value)
	{	
		mDataDb.put(key, value);
	}
	
	/**
	 * Returns the database item
	 * 
	 * @param key - The key for the item
	 */
	public Object getDbItem(String key)
	{		
		return mDataDb.get(key);
	}
	
	/**
	 * Adds the long ID database item
	 * 
	 * @param id - The id for the database item
	 */
	public void addID(long id)
	{	
		mDataDb.put("id", new Long(id));
	}
	
	/**
	 * Adds a single ID as the ID list for the database item
	 * 
	 * @param id - The id for the database item
	 */
	public void addIDs(long id)
	{	
		long[] ids = new long[1];
		ids[0] = id;
		mDataDb.put("ids", ids);
	}
	
	/**
	 * Adds the IDs for the database item
	 * 
	 * @param ids - The id list for the database item
	 */
	public void addIDs(SmartEntityList ids)
	{
		if (ids != null)
		{
			addIDs(ids.getSelected());
		}
		else
		{
			//Added direct to db
			addIDs(new long[] {});
		}
	}
	
	/**
	 * Adds the IDs for the database item
	 * 
	 * @param ids - The id list for the database item
	 */
	public void addIDs(long[] ids)
	{	
		mDataDb.put("ids", ids);
	}
	
	
	/**
	 * Adds the possible quantities for this item to the database, the threshold represents the threshold 
	 * which all quantities have to pass in order to be included, if no named quantity passes the threshold
	 * all quantities will be included.
	 * 
	 * @param quantities - The possible quantity list for this item
	 * @param threshold - The threshold for adding this item (can be zero, is required to be non-null)
	 */
	public void addPossibleQuantities(List<EntityProbability> quantities, Double threshold)
	{			
		/// True if no valid quantity has been found yet
		boolean bestInitial = true;
		for (EntityProbability probQuantity : quantities)
		{
			//Only quantities with a non-empty name count
			if (!probQuantity.entity().getValue(String.class, "name", false).equals(""))
			{
				if (probQuantity.probability() > threshold)
				{
					bestInitial = false;
				}
			}
		}
		
		if ((quantities != null) && (quantities.size() > 0))
		{
			mPossibleQuantities = new ArrayList<QuantityEntity>();
		}
		
		for (EntityProbability probQuantity : quantities)
		{
			Entity entity = probQuantity.entity();
			if (entity instanceof QuantityEntity)
			{
				if ((probQuantity.probability() > threshold) || (bestInitial == true))
				{
					mPossibleQuantities.add((QuantityEntity) entity);
				}				
			}
			else
			{
				throw new RuntimeException("addPossibleQuantities received non quantity");
			}
		}
	}
	
	/**
	 * Creates the combobox item for the given value
	 * 
	 * @param item
	 */
	public ComboboxItem(Object item)
	{
		mDataDb = new HashMap<String, Object>();
		addDbItem(mKeyName, item);
	}

	/**
	 * Get the database row id for this option, -1 if none is set
	 */
	public long getID()
	{
		Object toRet = mDataDb.get("id");
		if(toRet == null)
			return -1;

		return ((Long) toRet).longValue();
	}
	
	/**
	 * Get the database row ids for this option
	 */
	public long[] getIDs()
	{
		Object toRet = mDataDb.get("ids");
		if(toRet == null)
			return new long[] {};

		return (long[]) toRet;
	}

	/**
	 * Gets the attribute entity of the combobox item.
	 */
	public AttributeEntity getAttributeEntity()
	{
		return (AttributeEntity)getDbItem("entity_proxy");
	}
	
	/**
	 * Gets the quantity entity of the combobox item.
	 */
	public QuantityEntity getQuantityEntity()
	{
		return (QuantityEntity)getDbItem("entity_proxy");
	}
	
	/**
	 * Gets the image list for the combobox item.
	 */
	public List<ImageEntity> getImages()
	{
		return mImages;
	}
	
	/**
	 * Sets the image list for the combobox item.
	 */
	public void setImages(List<ImageEntity> images)
	{
		mImages = images;
	}
	
	/**
	 * Gets the smart string of the combobox item.
	 */
	public StringAttribute getSmartString()
	{
		return (StringAttribute)getDbItem("smart_string");
	}
	
	/**
	 * Gets the context entity of the combobox item.
	 */
	public ContextEntity getContextEntity()
	{
		return (ContextEntity)getDbItem("entity_proxy");
	}
	
	/**
	 * Gets the notification entity of the combobox item.
	 */
	public NotificationEntity getNotificationEntity()
	{
		return (NotificationEntity)getDbItem("entity_proxy");
	}
	
	/**
	 * Gets the graph entity of the combobox item.
	 */
	public GraphEntity getGraphEntity()
	{
		return (GraphEntity)getDbItem("entity_proxy");
	}
	
	/**
	 * Gets the entity proxy of the combobox item.
	 */
	public EntityProxy getEntityProxy()
	{
		return (EntityProxy)getDbItem("entity_proxy");
	}
	
	/**
	 * Gets the entity proxy clone of the combobox item.
	 */
	public EntityProxy getEntityProxyClone()
	{
		return (EntityProxy)getDbItem("entity_proxy_clone");
	}
	
	/**
	 * Method to set the entity proxy of the combobox.
	 * 
	 * @param entityProxy - The entity proxy for the combobox.
	 */
	public void setEntityProxy(EntityProxy entityProxy)
	{
		addDbItem("entity_proxy", entityProxy);
	}

	/**
	 * Method to set the entity proxy clone of the combobox, the clone is marked as root.
	 * 
	 * @param entityProxy - The entity proxy clone for the combobox.
	 */
	public void setEntityProxyClone(EntityProxy entityProxy)
	{
		entityProxy.setRoot(true);
		
		addDbItem("entity_proxy_clone", entityProxy);
	}
	
	/**
	 * Gets the caller code of the combobox item.
	 */
	public int getCallerCode()
	{
		return (Integer)getDbItem("caller_code");
	}
	
	/**
	 * Gets the request code of the combobox item.
	 */
	public int getRequestCode()
	{
		return (Integer)getDbItem("request_code");
	}
	
	/**
	 * Gets the combobox adapter of the combobox item.
	 */
	public ComboboxAdapter getAdapter()
	{
		return (ComboboxAdapter)getDbItem("adapter_comboboxadapter");
	}
	
	/**
	 * Utility method to get a long array from the provided id list.
	 */
	long[] toIntArray(List<Long> list)
	{
		long[] ret = new long[list.size()];
		for(int i = 0;i < ret.length;i++)
		{
			ret[i] = list.get(i);
		}
		
		return ret;
	}
	
	public String getName()
	{
		return getDbItem(mKeyName).toString();
	}
	
	@Override
	public String toString()
	{
		if(getDbItem("tostring") != null)
		{
			return (String) getDbItem("tostring");
		}
		
		return null;
	}
}
