/*
 * Contract for entities that carry a name, a list of images and an icon, plus a way to set the
 * icon from new entity data.
 */
package com.android.diabetesmodel.interfaces;

import com.android.diabetesmodel.EntityData;
import com.android.diabetesmodel.ImageEntity;
import com.android.diabetesmodel.attribute.StringAttribute;

import java.util.List;

public interface EntityWithImage {
    public StringAttribute name();

    public List<ImageEntity> getImages();

    public ImageEntity getIcon();

    public void setIconIfNew(EntityData newIcon, boolean create);
}
