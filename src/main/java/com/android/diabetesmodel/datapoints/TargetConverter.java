/*
 * Converts values between quantities and classifies a measured value against an attribute's target
 * limits. A conversion rate comes from a cache keyed by name pair, then from SeedModel's special
 * rates, then from grouping. Quantities whose lowercase names or refs match share a group and
 * convert by the ratio of their multipliers, while quantities in different groups convert to NaN.
 * getTargetHighLow builds a four-limit array through getTargetHighLowArr, converting each stored
 * limit into the wanted quantity, and maps the value to a band label. The cache and the groups
 * persist across calls until clearQuantitySet replaces them.
 */
package com.android.diabetesmodel.datapoints;

import com.android.diabetesmodel.AttributeEntity;
import com.android.diabetesmodel.Entity;
import com.android.diabetesmodel.EntityData;
import com.android.diabetesmodel.EntryEntity;
import com.android.diabetesmodel.ModelEntity;
import com.android.diabetesmodel.QuantityEntity;
import com.android.diabetesmodel.attribute.SmartEntityList;
import com.android.diabetesmodel.updates.SeedModel;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class TargetConverter {

    private final ModelEntity model;
    private final SmartEntityList<QuantityEntity> quantityList;
    /**
     * Holds the final target of each quantity in the list, in list order, filled by the
     * constructor.
     */
    List<EntityData> finalTargets;
    /**
     * Maps a lowercase (from, to) name pair to a rate; only rates found through grouping are
     * stored here.
     */
    HashMap<AbstractMap.SimpleEntry<String, String>, Double> conversionCache;
    /**
     * Groups of quantities treated as convertible into each other; a group's index in this list is
     * what getQuantityPositionInSetList compares.
     */
    ArrayList<HashSet<EntityData>> quantityGroups;

    public TargetConverter(SmartEntityList<QuantityEntity> quantityList, ModelEntity model) {
        this.quantityList = quantityList;
        this.model = model;

        this.finalTargets = new ArrayList<>();
        for (Entity e : quantityList) {
            // Every element must be a QuantityEntity; any other entity aborts construction with a
            // RuntimeException.
            if (!(e instanceof QuantityEntity)) {
                throw new RuntimeException();
            }

            this.finalTargets.add(e.getFinalTarget());
        }

        // Creates the cache and the group list, which must exist before
        // getQuantityPositionInSetList runs or it throws.
        clearQuantitySet();
    }

    /**
     * Appends a one-member group and returns its index. indexOf compares sets by content, so an
     * earlier group holding only the same q yields that earlier index.
     */
    private int addQuantityGroup(EntityData q) {
        HashSet<EntityData> smallChain = new HashSet<>();
        smallChain.add(q);
        this.quantityGroups.add(smallChain);

        int index = quantityGroups.indexOf(smallChain);
        return index;
    }

    public void clearQuantitySet() {
        this.conversionCache = new HashMap<>();
        this.quantityGroups = new ArrayList<>();
    }


    public Double convertQuantity(Double value_, EntityData quantity1, EntityData quantity2) {

        // A missing quantity on either side means no conversion, and the value comes back exactly
        // as passed, null included.
        if (quantity1 == null || quantity2 == null) {
            return value_;
        }

        if (quantity1.equals(quantity2)) {
            return value_;
        }


        Double newValue = value_;
        // A null value becomes NaN, so the final multiplication yields NaN instead of failing on
        // unboxing.
        if (value_ == null) {
            newValue = Double.NaN;
        }


        String q1Name = quantity1.getNameDebug().toLowerCase();
        String q2Name = quantity2.getNameDebug().toLowerCase();


        // A quantity's multiplier counts only when it has a ref with a non-empty name; otherwise
        // its factor is 1.
        EntityData q1Ref = quantity1.getEntityAttributeValue(QuantityEntity.FieldNames.ref.toString());

        Double multi1;
        if (q1Ref == null) {
            multi1 = (double) 1;
        } else {
            if (q1Ref.getNameDebug().equals("")) {
                multi1 = (double) 1;
            } else {
                multi1 = quantity1.getValue(Double.class, QuantityEntity.FieldNames.multiplier.toString(), false);
            }
        }


        EntityData q2Ref = quantity2.getEntityAttributeValue(QuantityEntity.FieldNames.ref.toString());

        Double multi2;
        if (q2Ref == null) {
            multi2 = (double) 1;
        } else {
            if (q2Ref.getNameDebug().equals("")) {
                multi2 = (double) 1;
            } else {
                multi2 = quantity2.getValue(Double.class, QuantityEntity.FieldNames.multiplier.toString(), false);
            }

        }

        AbstractMap.SimpleEntry<String, String> pair = new AbstractMap.SimpleEntry<>(q1Name, q2Name);

        // The key is built from lowercase names, so quantities differing only in letter case share
        // a cached rate.
        Double calc = this.conversionCache.get(pair);


        if (calc == null) {

            // On a cache miss, SeedModel may supply a special rate. It receives the value itself,
            // and its result is not cached.
            calc = SeedModel.getSpecialConversionRate(quantity1, quantity2, newValue);

        }


        if (calc == null) {
            // Each lookup appends a group, so the group list grows with every uncached conversion.
            int i1 = getQuantityPositionInSetList(quantity1.getFinalTarget());
            int i2 = getQuantityPositionInSetList(quantity2.getFinalTarget());

            if (i1 == i2) {
                // Quantities in the same group convert at multi2 / multi1. For example, multi1
                // 1000 and multi2 1 give 0.001, so 5000 becomes 5. Different groups give NaN, and
                // both outcomes are cached for this pair.
                calc = 1 / multi1 * multi2;
            } else {
                calc = Double.NaN;

            }
            this.conversionCache.put(pair, calc);
        }

        return calc * newValue;
    }


    public Double convertQuantity(Double value_, QuantityEntity quantity1, QuantityEntity quantity2) {

        // Both arguments are unwrapped to their final targets, so neither may be null here.
        return convertQuantity(value_, quantity1.getFinalTarget(), quantity2.getFinalTarget());

    }


    /**
     * Adds q as a group of its own, then looks for the first group holding a quantity whose
     * name or ref matches the name or ref of q.
     *
     * @param q the EntityData which should have position calculated
     * @return the index of the matching group; if none matches, q is added as a new group and
     * its index is returned. -1 if q is null.
     */
    public int getQuantityPositionInSetList(EntityData q) {
        if (this.quantityGroups == null) {
            throw new RuntimeException("mQuantityGroups should not be null");
        }

        int counter = -1;
        Integer position = counter;

        if (q != null) {
            // Because q is appended before the scan, the scan reaches a group holding q and
            // matches it by name at the latest; an earlier matching group wins.
            addQuantityGroup(q);

            EntityData modelQuantityRef = q.getEntityAttributeValue(QuantityEntity.FieldNames.ref.toString());
            String myRefString = "";

            // A missing ref makes the getNameDebug call fail on null; the failure is caught here,
            // so the ref string stays empty.
            try {
                myRefString = modelQuantityRef.getNameDebug().toLowerCase();
            } catch (Exception e) {
                // no ref: keep the empty string
            }
            String myNameString = q.getNameDebug().toLowerCase();

            Iterator<HashSet<EntityData>> iterator = this.quantityGroups.iterator();
            while (iterator.hasNext()) {
                counter = counter + 1;
                HashSet<EntityData> quantitysOfChain = iterator.next();

                if (!(quantitysOfChain.isEmpty())) {

                    Iterator<EntityData> iteratorChain = quantitysOfChain.iterator();
                    while (iteratorChain.hasNext()) {
                        EntityData quantityInSet = iteratorChain.next();

                        String tmpNameString = quantityInSet.getNameDebug().toLowerCase();
                        String tmpRefString = "";
                        EntityData tmpQuantityRef = quantityInSet.getEntityAttributeValue(QuantityEntity.FieldNames.ref.toString());
                        if (tmpQuantityRef != null) {
                            tmpRefString = tmpQuantityRef.getNameDebug().toLowerCase();
                        }

                        Boolean quantityNameCheck = tmpNameString.equals(myNameString);
                        // An empty ref never matches, so quantities without refs link to others
                        // only by name.
                        Boolean quantityRefCheck = tmpRefString != null && !tmpRefString.equals("") && tmpRefString.equals(myRefString);
                        // Links two quantities when either one's ref names the other. For example,
                        // A with ref B matches a group that holds B.
                        Boolean quantityCrossCheck = (tmpRefString != null && !tmpRefString.equals("")
                                && tmpRefString.equals(myNameString)) || (myRefString != null && !myRefString.equals("")
                                && myRefString.equals(tmpNameString));

                        if (quantityNameCheck || quantityRefCheck || quantityCrossCheck) {
                            position = counter;
                            return position;
                        }
                    }
                }
            }

            position = addQuantityGroup(q);
        }

        return position;
    }


    public int getTargetHighLow(EntryEntity entry) {
        // Uses the entry's own stored value, judged against its attribute's limits in the entry's
        // own quantity.
        return getTargetHighLow(entry.value().get(), entry);
    }

    /**
     * @param entity_
     * @param quantity
     * @return -666 if inputValue is null or NaN
     */
    public int getTargetHighLow(Double inputValue, EntityData entity_, EntityData quantity) {
        // Wraps the raw data in proxies from the model's subattribute and quantity lists, so the
        // typed limit lookup can run on them.
        AttributeEntity entity = model.subAttributes().createProxyFor(entity_);

        QuantityEntity newQuantity = model.quantities().createProxyFor(quantity);

        TargetConverter tC = this;

        Double[] highLow = tC.getTargetHighLowArr(entity, newQuantity);

        int output = getTargetHighLow(inputValue, highLow);
        return output;
    }


    public int getTargetHighLow(Double inputValue, EntryEntity entry) {
        // Passing a null quantity makes getTargetHighLowArr use the entry's own quantity.
        Double[] highLow = getTargetHighLowArr(entry, null);
        return getTargetHighLow(inputValue, highLow);
    }

    public int getTargetHighLow(Double inputValue, Double[] highLow) {

        if (inputValue == null || inputValue.isNaN()) {
            return -666; //means unknown
        }

        int positive = 0;

        // labels[i] is returned when inputValue <= highLow[i], the last one when above every limit
        int[] labels = new int[]{30, 40, 50, 60, 70};

        // highLow must hold exactly four limits, one fewer than the five labels.
        if (highLow.length != labels.length - 1) {
            throw new RuntimeException("highLow do not match labels");
        }

        boolean noFilledLimit = true;
        for (int i = 0; i < highLow.length; i++) {
            Double limit = highLow[i];
            if (limit == null || Double.isNaN(limit)) {
                //ok
            } else {
                noFilledLimit = false;
            }
        }

        // When no limit is present the result is 0, which is distinct from -666 for an unknown
        // value.
        if (noFilledLimit) {
            return positive;
        }

        int lastLimit = -1;
        // Trace with limits {60, 70, 180, 250}: 50 gives 30, 65 gives 40, 200 gives 60 and 300
        // gives 70. Missing limits are skipped: with {null, 70, 180, null}, 200 passes both
        // present limits and returns labels[3] = 60 through lastLimit.
        for (int i = 0; i < highLow.length; i++) {
            Double limit = highLow[i];
            if (limit == null || Double.isNaN(limit)) {
                //ok
            } else if (i == 0) {
                if (inputValue <= limit) {
                    return labels[i];
                }
                lastLimit = i;
            } else if (i == highLow.length - 1) {
                if (inputValue > limit) {
                    return labels[i + 1];
                } else if (inputValue <= limit) {
                    return labels[i];
                }
                lastLimit = i;
            } else {
                if (inputValue <= limit) {
                    return labels[i];
                } else {
                    lastLimit = i;
                }
            }
        }

        if (lastLimit != -1) { //needed for last limit
            return labels[lastLimit + 1];
        } else {
            if (noFilledLimit) {
                return positive;

            } else {
                throw new RuntimeException("highLow do not match labels2");
            }
        }
    }

    /*
     * null limits stay null in the result
     */
    public Double[] getTargetHighLowArr(AttributeEntity attributeEntity, QuantityEntity newQuantity) {
        // The slots are filled as follows: [0] from targetExtremeMin, [1] from targetGeneralMin,
        // [2] from targetGeneralMax and [3] from targetExtremeMax.
        Double[] highLow = new Double[]{
                null,
                null,
                null,
                null,
        };

        // Each limit is converted from the attribute's target quantity into newQuantity. A NaN
        // result from unrelated quantities counts as a missing limit in getTargetHighLow.
        QuantityEntity oldQuantity = attributeEntity.targetQuantity();
        Double minStored = attributeEntity.targetGeneralMax().getWithNull();
        Double maxStored = attributeEntity.targetGeneralMin().getWithNull();
        Double criticalMinStored = attributeEntity.targetExtremeMax().getWithNull();
        Double criticalMaxStored = attributeEntity.targetExtremeMin().getWithNull();

        if (maxStored != null) {
            highLow[1] = convertQuantity(maxStored, oldQuantity, newQuantity);
        }

        if (minStored != null) {
            highLow[2] = convertQuantity(minStored, oldQuantity, newQuantity);
        }

        if (criticalMaxStored != null) {
            highLow[0] = convertQuantity(criticalMaxStored, oldQuantity, newQuantity);
        }

        if (criticalMinStored != null) {
            highLow[3] = convertQuantity(criticalMinStored, oldQuantity, newQuantity);
        }

        return highLow;
    }

    public Double[] getTargetHighLowArr(EntryEntity entryEntity, QuantityEntity quantity) {
        QuantityEntity qG = null;
        // An explicit quantity wins; otherwise the entry's own quantity is used.
        if (quantity != null) {
            qG = (quantity);
        } else {
            qG = ((entryEntity.getQuantity()));
        }

        AttributeEntity attributeEntity = entryEntity.getAttribute();
        return getTargetHighLowArr(attributeEntity, qG);
    }
}
