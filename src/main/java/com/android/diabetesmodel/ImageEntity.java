/*
 * Stored image record: name, category, source file, type, source and creation time, with the two
 * enums kept as lowercase strings and matched back by lowercasing each constant. A new instance
 * stamps its creation time if none is set. setOrCreateFromIconParsed upserts a parsed icon into
 * the model's image manager list, keyed by source file. The string accessors each configure their
 * attribute against that manager's images list before returning it.
 */
package com.android.diabetesmodel;

import com.android.diabetesmodel.attribute.DateValue;
import com.android.diabetesmodel.attribute.SmartEntityList;
import com.android.diabetesmodel.attribute.StringAttribute;
import com.android.diabetesmodel.datapoints.IconInfo;
import com.android.diabetesmodel.updates.SeedModelHelper;

import java.util.Date;
import java.util.Locale;

public class ImageEntity extends EntityProxy {

    /**
     * Constant names double as the attribute keys used by the accessors and the static
     * registration.
     */
    public enum FieldNames{
        name,
        source,
        category,
        sourceFile,
        type,
        createdTimeGMT
    }
    public enum Sources{
        Seeded,
        UserLocal,
        userWeb,
        userPhoto
    }
    public enum Types{
        icon,
        midImage,
        largeImage
    }
    /**
     * Returns null when unset or when no constant matches; "userweb" gives userWeb, but a stored
     * "UserWeb" gives null because only the constant side is lowercased.
     */
    public Sources Sources(){
        String t = getValue(String.class, FieldNames.source.toString(), true);
        if(t != null) {
            for (Sources e : Sources.values()) {
                String eString = e.toString().toLowerCase(Locale.US);
                if (eString.equals(t)) {
                    return e;
                }
            }
        }
        return null;
    }
    /**
     * Writes the lowercase name, e.g. UserLocal becomes "userlocal", which Sources() maps back; a
     * null value throws NullPointerException.
     */
    public void setSource(Sources value){
        setValue(String.class,FieldNames.source.toString(),value.toString().toLowerCase(Locale.US));
    }

    /**
     * Same lowercase matching as Sources(): "midimage" gives midImage; unset or unknown text gives
     * null.
     */
    public Types type(){
        String t = getValue(String.class, FieldNames.type.toString(), true);
        if(t != null) {
            for (Types e : Types.values()) {
                String eString = e.toString().toLowerCase(Locale.US);
                if (eString.equals(t)) {
                    return e;
                }
            }
        }
        return null;
    }
    public void setType(Types value){
        setValue(String.class,FieldNames.type.toString(),value.toString().toLowerCase(Locale.US));
    }

    /**
     * Runs after the superclass step and sets the creation time only when absent, so a time
     * already present is not overwritten.
     */
    @Override
    public void newInsistentCreated() {
        super.newInsistentCreated();
        DateValue dv = getDateAttribute(FieldNames.createdTimeGMT.toString());
        if(dv.get() == null){
            dv.setAutomatic(new Date(System.currentTimeMillis()));
        }
    }

    /**
     * Looks up an existing image by sourceFile and creates one only on a miss, so importing the
     * same file again updates that entity. All fields are then overwritten from iconInfo, and the
     * id is derived from the source file string.
     */
    public static ImageEntity setOrCreateFromIconParsed(ModelEntity model, IconInfo iconInfo) {
        Long id = SeedModelHelper.getStringHashWithSeedCheck(iconInfo.sourceFile);
        ImageManagerEntity manager = model.ImageManager();
        SmartEntityList images = manager.images();
        ImageEntity ret;
        ret = (ImageEntity) images.findByStringAttribute(FieldNames.sourceFile.toString(),iconInfo.sourceFile);
        if(ret == null){
            ret = (ImageEntity)images.createAndAdd();
        }
        ret.name().setAutomatic(iconInfo.name);
        ret.category().setAutomatic(iconInfo.category);
        ret.setType(iconInfo.type);
        ret.setSource(iconInfo.source);
        ret.sourceFile().setAutomatic(iconInfo.sourceFile);
        ret.setId(id);
        System.out.println("image setOrCreateFromIconParsed, images size: "+Integer.toString(images.size()));
        return ret;
    }

    /**
     * Each access calls setAllAlpha with the image manager and its images field before returning;
     * category() and name() do the same.
     */
    public StringAttribute sourceFile() {
        StringAttribute t = getStringAttribute(FieldNames.sourceFile.toString());
        t.setAllAlpha(getModel().ImageManager(), ImageManagerEntity.FieldNames.images.toString());
        return t;
    }
    public DateValue createdTimeGMT(){
        return getDateAttribute(FieldNames.createdTimeGMT.toString());
    }

    public StringAttribute category() {
        StringAttribute t = getStringAttribute(FieldNames.category.toString());
        t.setAllAlpha(getModel().ImageManager(), ImageManagerEntity.FieldNames.images.toString());
        return t;
    }

    @Override
    public StringAttribute name() {
        StringAttribute t = getStringAttribute("name");
        t.setAllAlpha(getModel().ImageManager(),ImageManagerEntity.FieldNames.images.toString());
        return t;
    }
    static {
        // Class code 13; source and type are registered as String because the enums are persisted
        // as lowercase text.
        registerClass(ImageEntity.class, (byte) 13);
        registerField(ImageEntity.class,FieldNames.name,(byte) 1,String.class);
        registerField(ImageEntity.class,FieldNames.category,(byte) 3,String.class);
        registerField(ImageEntity.class,FieldNames.sourceFile,(byte) 4,String.class);
        registerField(ImageEntity.class,FieldNames.createdTimeGMT,(byte) 5,Date.class);
        registerField(ImageEntity.class,FieldNames.type,(byte) 6,String.class);
        registerField(ImageEntity.class,FieldNames.source,(byte) 7,String.class);
    }

}
