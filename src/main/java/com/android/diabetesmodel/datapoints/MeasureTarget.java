/*
 * Holds a target for an entity in one of two forms, each built by a static factory. The
 * measure-dependent form keeps the compared quantity and four limits in targetValues, keyed by
 * AttributeEntity field names. The measure-independent form carries only a boolean flag.
 * getDoubleAttributeValue reads the limits back by the same enum keys.
 */
package com.android.diabetesmodel.datapoints;

import com.android.diabetesmodel.AttributeEntity;
import com.android.diabetesmodel.EntityData;

import java.util.HashMap;

public class MeasureTarget {
    public EntityData entityData = null;
    public EntityData comparedData = null;
    /**
     * Stays null for dependent targets; only createMeasureIndependent sets it.
     */
    public Boolean flag = null;
    public MeasureTarget() {
    }

    public static MeasureTarget createMeasureDependent( EntityData entityData,
                                                       Double generalLow,
                                                       Double generalHigh,
                                                       Double minima,
                                                       Double maxima,
                                                       EntityData quantity) {
        MeasureTarget targetObject = new MeasureTarget();
        targetObject.entityData = entityData;

        targetObject.comparedData = quantity;

        // Limits are keyed by field: generalHigh under targetGeneralMax, generalLow under
        // targetGeneralMin, maxima under targetExtremeMax and minima under targetExtremeMin; null
        // arguments are stored as null values.
        Enum key = AttributeEntity.FieldNames.targetGeneralMax;
        targetObject.targetValues.put(key, generalHigh);

        key = AttributeEntity.FieldNames.targetGeneralMin;
        targetObject.targetValues.put(key, generalLow);

        key = AttributeEntity.FieldNames.targetExtremeMax;
        targetObject.targetValues.put(key, maxima);

        key = AttributeEntity.FieldNames.targetExtremeMin;
        targetObject.targetValues.put(key, minima);

        return targetObject;

    }

    public static MeasureTarget createMeasureIndependent( EntityData entityData,
                                                          boolean boolean_
                                                         ) {
        MeasureTarget targetObject = new MeasureTarget();
        targetObject.entityData = entityData;
        targetObject.flag = boolean_;
        return targetObject;
    }

    /**
     * Stays empty for independent targets, so every lookup on them returns null.
     */
    private HashMap<Enum, Double> targetValues = new HashMap<>();

    public Double getDoubleAttributeValue(Enum attribute) {
        // A key that was never put and a stored null limit both return null.
        return targetValues.get(attribute);
    }
}
