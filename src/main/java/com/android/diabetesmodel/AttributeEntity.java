/*
 * A proxy for an attribute that is either a main attribute, with no parent, or a sub-attribute
 * under a parent attribute. The static block registers its stored fields, and the parent and
 * children links form a tree of attributes. When a name is set or a new instance becomes
 * insistent, the code updates the model's attribute collections and the owning entry. How far up
 * the proxy chain it walks to reach the entry or entry list depends on whether a parent is set.
 * Images are kept with the icon first, and the class also exposes target ranges and a target
 * quantity.
 */
package com.android.diabetesmodel;

import com.android.diabetesmodel.attribute.BooleanValue;
import com.android.diabetesmodel.attribute.DoubleAttribute;
import com.android.diabetesmodel.attribute.StringAttribute;
import com.android.diabetesmodel.interfaces.EntityWithImage;

import java.util.ArrayList;
import java.util.List;

public class AttributeEntity extends EntityProxy implements EntityWithImage
{
  public static enum FieldNames
  {
    showSubCategories,
    targetMeasure,
    targetGeneralMax,
    targetGeneralMin,
    images,
    targetExtremeMax,
    targetExtremeMin,
    name,
    parent,
    children,
  }
  
  static {
    registerClass(AttributeEntity.class, (byte) 2);
    
    // Field ids are set by the byte passed here, not by the order of the FieldNames constants.
    // Parent and children point back to AttributeEntity, targetMeasure to QuantityEntity and
    // images to ImageEntity.
    registerField(AttributeEntity.class, FieldNames.parent, (byte) 1, Entity.class).setTargetEntityDescriptorProxyClass(AttributeEntity.class);
    registerField(AttributeEntity.class, FieldNames.name, (byte) 2, String.class);
    registerField(AttributeEntity.class, FieldNames.children, (byte) 3, ManyEntities.class).setTargetEntityDescriptorProxyClass(AttributeEntity.class);
    registerField(AttributeEntity.class, FieldNames.targetMeasure, (byte) 4, Entity.class).setTargetEntityDescriptorProxyClass(QuantityEntity.class);
    registerField(AttributeEntity.class, FieldNames.targetGeneralMax, (byte) 5, Double.class);
    registerField(AttributeEntity.class, FieldNames.targetGeneralMin, (byte) 6, Double.class);
    registerField(AttributeEntity.class, FieldNames.showSubCategories, (byte) 7, Boolean.class);
    
    registerField(AttributeEntity.class, FieldNames.images, (byte) 8, ManyEntities.class).setTargetEntityDescriptorProxyClass(ImageEntity.class);

    registerField(AttributeEntity.class, FieldNames.targetExtremeMax, (byte) 9, Double.class);
    registerField(AttributeEntity.class, FieldNames.targetExtremeMin, (byte) 10, Double.class);
  }

  @Override
  public void changedFrom(String fieldName, EntityData oldEntity, boolean setManual)
  {
    if (fieldName == "name")
      if (mProxyTarget != null)
      {
        // Runs only while the proxy is bound to a target. It marks this attribute's slot on the
        // proxy parent as manual or automatic, then refreshes the owning entry.
        getProxyParent().setManual(getProxyParentAttributeName(), setManual);
        if (getParent() == null)
        {
          // A main attribute sits two proxy levels below its entry, so the entry is the
          // grandparent. The entry is told of the new main attribute before its quantity is
          // recomputed.
          EntryEntity entry = (EntryEntity) getEntityProxyParent().getProxyParent();
          if (entry != null)
          {
            entry.newAttributeWithParent(this, new EntryListEntity.EntryMeta());
            if (setManual) {
              // The probability model is refreshed only for manual edits. Automatic changes still
              // update the quantity.
              updateEntryListProbabilityModel(oldEntity, entry);
            }
            updateQuantity(entry);
          }
        }
        else
        {
          EntryEntity entry = (EntryEntity) getProxyParent();
          if (entry != null)
          {
            if (setManual) {
              updateEntryListProbabilityModel(oldEntity, entry);
            }
            updateQuantity(entry);
          }
        }
      }
  }
  
  @Override
  void createdNewFromReferenceProxy(EntityData oldEntity)
  {
    super.createdNewFromReferenceProxy(oldEntity);
    if (getParent() != null)
    {
      // Copies the parent link onto the old entity data, so a tree position set before the split
      // carries over to it.
      oldEntity.setEntityAttribute(AttributeEntity.FieldNames.parent.toString(), getParent());
    }
  }
  
  @Override
  public ImageEntity getIcon()
  {
    List<Entity> ents = getManyEntities(FieldNames.images.toString());
    if (!ents.isEmpty()) {
      // The icon is the first stored image, or null when the list is empty.
      return (ImageEntity) ((ImageEntity) createProxyFor((Entity) ents.get(0), FieldNames.images.toString(), true));
    }
    return null;
  }
  
  @Override
  public List<ImageEntity> getImages()
  {
    // Returns a new list of proxies, so adding to or removing from it leaves the stored images
    // unchanged.
    List<ImageEntity> propImgs = new ArrayList();
    List<Entity> ents = getManyEntities(FieldNames.images.toString());
    for (Entity data : ents) {
      propImgs.add((ImageEntity) createProxyFor(data, FieldNames.images.toString(), true));
    }
    return propImgs;
  }
  
  public AttributeEntity getParent()
  {
    return (AttributeEntity) getEntityProxy(FieldNames.parent.toString());
  }
  
  @Override
  public List<EntityProbability> getSuggestions(String filter)
  {
    // Stays null when the ancestor is not an EntryListEntity. In that case the method returns null
    // rather than an empty list.
    List<EntityProbability> entityWithProbabilities = null;
    if (getParent() != null)
    {
      // For a sub-attribute the entry list is two levels up, and suggestions are limited by the
      // parent. For a main attribute it is three levels up.
      EntityProxy parentEntity = getEntityProxyParent().getProxyParent();
      if ((parentEntity instanceof EntryListEntity))
      {
        EntryListEntity entryList = (EntryListEntity) parentEntity;
        entityWithProbabilities = entryList.getAttributesWithMainAttributeForNewEntry(getParent(), this);
      }
    }
    else
    {
      EntityProxy entryEntity = getEntityProxyParent().getEntityProxyParent().getProxyParent();
      EntryListEntity entryList;
      if ((entryEntity instanceof EntryListEntity))
      {
        entryList = (EntryListEntity) entryEntity;
        entityWithProbabilities = entryList.getPossibleMainAttributesForNewEntry(this);
      }
    }
    if (entityWithProbabilities != null) {
      return EntityProbability.getSuggestionsFromEntityProbabilityList(entityWithProbabilities);
    }
    return null;
  }
  
  @Override
  public void hide()
  {
    super.hide();
    // Passes -1 where unHide passes 1, so listeners see the direction of the visibility change.
    getModel().triggerManager().triggerEntityVisibilityChanged(this, -1);
  }
  
  @Override
  public StringAttribute name()
  {
    StringAttribute name = getStringAttribute(FieldNames.name.toString());
    // The scope used for the name depends on position. A sub-attribute uses its parent's children,
    // and a main attribute with a three-level proxy chain uses that chain's model mainAttributes
    // without changing the proxy parent. Otherwise it uses its own model's mainAttributes, and any
    // exception from that is ignored.
    if (getParent() != null)
    {
      name.setAllAlpha(getParent(), FieldNames.children.toString());
    }
    else if ((getProxyParent() != null) && (getProxyParent().getProxyParent() != null) && (getProxyParent().getProxyParent().getProxyParent() != null))
    {
      name.setAllAlpha(getProxyParent().getModel(), "mainAttributes");
      name.setChangeProxyParent(false);
    }
    else if (getParent() == null) {
      try
      {
        name.setAllAlpha(getModel(), "mainAttributes");
      }
      catch (Exception e) {}
    }
    return name;
  }
  
  @Override
  public void newInsistentCreated()
  {
    if (mProxyTarget != null)
    {
      if (getParent() != null)
      {
        // A sub-attribute is recorded in its parent's children and in the model's subAttributes,
        // both through addToManyEntitiesIfNew.
        getParent().addToManyEntitiesIfNew("children", getFinalTarget());

        Entity parentProxyParent = getEntityProxyParent().getProxyParent();
        parentProxyParent.getModel();
        parentProxyParent.getModel().addToManyEntitiesIfNew("subAttributes", getFinalTarget());
      }
      else if (getEntityProxyParent().getEntityProxyParent() != null)
      {
        // A main attribute is added to the model's mainAttributes. The entry is notified only when
        // the direct proxy parent is an EntryEntity.
        getEntityProxyParent().getEntityProxyParent().getProxyParent().getModel()
            .addToManyEntitiesIfNew("mainAttributes", getFinalTarget());
        if (getEntityProxyParent().getProxyParent() instanceof EntryEntity)
        {
          ((EntryEntity) getEntityProxyParent().getProxyParent()).newAttributeWithParent(this, new EntryListEntity.EntryMeta());
        }
      }
    }
  }
  
  @Override
  public void setIconIfNew(EntityData img, boolean insistent)
  {
    List<Entity> ents = getManyEntities(FieldNames.images.toString());
    // Moves or adds the image at the front. With images [a,b,c], a non-insistent call with c gives
    // [c,a,b], while an insistent call leaves the list unchanged. An absent image is always put at
    // index 0, and an image already at index 0 is left in place.
    int index = ents.indexOf(img);
    if (index == -1) {
      ents.add(0, img);
    } else if ((index > 0) && (!insistent))
    {
      ents.remove(index);
      ents.add(0, img);
    }
  }
  
  public void setParent(EntityProxy parent)
  {
    setEntityAttribute(FieldNames.parent.toString(), parent);
  }
  
  public BooleanValue showSubCategories()
  {
    BooleanValue bv = getBooleanAttribute(FieldNames.showSubCategories);
    // An unset flag is given an automatic value of true before it is returned.
    if (bv.getWithNull() == null) {
      bv.setAutomatic(true);
    }
    return bv;
  }
  
  public DoubleAttribute targetExtremeMax()
  {
    return getNumberAttribute(FieldNames.targetExtremeMax.toString());
  }
  
  public DoubleAttribute targetExtremeMin()
  {
    return getNumberAttribute(FieldNames.targetExtremeMin.toString());
  }
  
  public DoubleAttribute targetGeneralMax()
  {
    return getNumberAttribute(FieldNames.targetGeneralMax.toString());
  }
  
  public DoubleAttribute targetGeneralMin()
  {
    return getNumberAttribute(FieldNames.targetGeneralMin.toString());
  }
  
  public QuantityEntity targetQuantity()
  {
    QuantityEntity qe = (QuantityEntity) getEntityProxy(FieldNames.targetMeasure.toString());
    // Falls back to a lookup in the model's quantities when no target measure is stored.
    if (qe == null) {
      qe = (QuantityEntity) getModel().quantities().findByStringAttribute("name", "");
    }
    return qe;
  }
  
  @Override
  public void unHide()
  {
    super.unHide();
    getModel().triggerManager().triggerEntityVisibilityChanged(this, 1);
  }
  
  protected void updateEntryListProbabilityModel(EntityData oldEntity, EntryEntity entry)
  {
    // Does nothing without an old entity or when the entry has no proxy parent.
    if (oldEntity != null)
    {
      EntryListEntity entryList = (EntryListEntity) entry.getProxyParent();
      if (entryList != null) {
        entryList.updateEntryListProbabilityModel(oldEntity);
      }
    }
  }
  
  protected void updateQuantity(EntryEntity entry)
  {
    // a main attribute defers to the entry's attribute when one is set
    AttributeEntity att = this;
    if (getParent() == null)
    {
      AttributeEntity entryAtt = entry.getAttribute();
      if (entryAtt != null)
      {
        att = entryAtt;
      }
    }
    // Casts the entry's proxy parent to EntryListEntity and asks it for the quantity of the chosen
    // attribute. A main attribute uses the entry's own attribute when one is set.
    QuantityEntity quant = ((EntryListEntity) entry.getProxyParent()).getQuantityForAttribute(att);
    entry.setQuantity(quant);
    System.out.println("Updated quantityName because of att " + (String) name().get() + " to " + (String) entry.getQuantity().name().get());
  }
}
