/*
 * Holds the model's images as a many-entities field whose elements are ImageEntity proxies;
 * images() returns that list set to the "name" attribute.
 */
package com.android.diabetesmodel;

import com.android.diabetesmodel.attribute.SmartEntityList;

public class ImageManagerEntity extends EntityProxy{
    public enum FieldNames{
        images,
        icons
    }

    public SmartEntityList<ImageEntity> images(){
        return getSmartEntityList(FieldNames.images.toString()).setAttribute("name");
    }

    static{
        registerClass(ImageManagerEntity.class, (byte) 14);
        registerField(ImageManagerEntity.class,FieldNames.images, (byte) 1, ManyEntities.class)
                .setTargetEntityDescriptorProxyClass(ImageEntity.class);
    }
}
