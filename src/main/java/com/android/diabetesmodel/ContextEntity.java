/*
 * A proxy for a context entry with a name, a time modality and a list of images, whose fields are
 * registered in a static block. Names are scoped to the model's contexts collection. Suggestions
 * come from the model's context probabilities. A newly insistent context is added to that
 * collection, and the icon is the first image.
 */
package com.android.diabetesmodel;

import com.android.diabetesmodel.attribute.DoubleAttribute;
import com.android.diabetesmodel.attribute.StringAttribute;
import com.android.diabetesmodel.interfaces.EntityWithImage;

import java.util.ArrayList;
import java.util.List;

public class ContextEntity extends EntityProxy implements EntityWithImage
{
  public static enum FieldNames
  {
    time_modality,
    images,
  }
  
  public static final Double INITIAL_MODALITY = Double.valueOf(2.0D);
  
  static {
    registerClass(ContextEntity.class, (byte) 3);
    
    // The name field is registered by string literal with id 2, since FieldNames has no constant
    // for it.
    registerField(ContextEntity.class, "name", (byte) 2, String.class);
    registerField(ContextEntity.class, FieldNames.time_modality, (byte) 3, Double.class);
    registerField(ContextEntity.class, FieldNames.images, (byte) 4, ManyEntities.class).setTargetEntityDescriptorProxyClass(ImageEntity.class);
  }
  
  @Override
  public ImageEntity getIcon()
  {
    List<Entity> ents = getManyEntities(FieldNames.images.toString());
    if (!ents.isEmpty()) {
      return (ImageEntity) ((ImageEntity) createProxyFor((Entity) ents.get(0), FieldNames.images.toString(), true));
    }
    return null;
  }
  
  @Override
  public List<ImageEntity> getImages()
  {
    List<ImageEntity> propImgs = new ArrayList();
    List<Entity> ents = getManyEntities(FieldNames.images.toString());
    for (Entity data : ents) {
      propImgs.add((ImageEntity) createProxyFor(data, FieldNames.images.toString(), true));
    }
    return propImgs;
  }
  
  @Override
  public List<EntityProbability> getSuggestions(String filter)
  {
    // Builds suggestions from all of the model's context probabilities by passing null.
    return EntityProbability.getSuggestionsFromEntityProbabilityList(getModel().getContextsWithProbabilites(null));
  }
  
  @Override
  public StringAttribute name()
  {
    StringAttribute name = getStringAttribute("name");
    return name.setAllAlpha(getModel(), "contexts");
  }
  
  @Override
  public void newInsistentCreated()
  {
    if (mProxyTarget != null) {
      // Adds the final target to the model's contexts only while the proxy is bound.
      getModel().addToManyEntitiesIfNew("contexts", getFinalTarget());
    }
  }
  
  @Override
  public void setIconIfNew(EntityData img, boolean insistent)
  {
    List<Entity> ents = getManyEntities(FieldNames.images.toString());
    // Same reordering as for attributes: a missing image is prepended, and a non-insistent call
    // moves an existing image to the front.
    int index = ents.indexOf(img);
    if (index == -1) {
      ents.add(0, img);
    } else if ((index > 0) && (!insistent))
    {
      ents.remove(index);
      ents.add(0, img);
    }
  }
  
  public DoubleAttribute timeModality()
  {
    DoubleAttribute timeA = getNumberAttribute(FieldNames.time_modality.toString());
    if (timeA.get() == null)
    {
      // An unset modality gets an automatic value of 1.0 before it is returned.
      timeA.setAutomatic(1.0);
    }
    return timeA;
  }
  
  @Override
  public String toString()
  {
    // Shows the context by its name value.
    return (String) name().get();
  }
}
