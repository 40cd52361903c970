/*
 * Models one entry as an attribute, context, quantity, numeric value and time, registered under
 * type code 4 with field codes 1 to 5. When no quantity is set, getQuantity takes the first
 * quantity the parent EntryListEntity suggests for the attribute, or creates one with multiplier
 * 1.0. The value can be filled automatically from a ValueProbability that the parent's probability
 * model supplies. That probability is cached and reused while it still reports itself valid for
 * this entry. The text helpers show either a timer duration or the quantity name and rounded
 * value, and an optional listener is told of each value update.
 */
package com.android.diabetesmodel;

import com.android.diabetesmodel.attribute.DateValue;
import com.android.diabetesmodel.attribute.DoubleAttribute;
import com.android.diabetesmodel.datapoints.ActiveTimerChecker;
import com.android.diabetesmodel.interfaces.EntryListener;
import com.android.diabetesmodel.interfaces.ValueProbability;
import com.android.diabetesmodel.statistics.NumberUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class EntryEntity extends EntityProxy {
    /**
     * Set through setEntryListener; while null, updateValueIfNeeded notifies no one.
     */
    EntryListener entryListener;
    public EntryListEntity.EntryMeta entryMeta;

    /**
     * Filled by getValueProbability and reused only while isValidForEntry(this) returns true.
     */
    ValueProbability valueProbabilityCache;



    public static enum FieldNames {
        quantity, context, attribute, value
    }

    static {
        registerClass(EntryEntity.class, (byte) 4);
        registerField(EntryEntity.class, FieldNames.attribute, (byte) 1,
                Entity.class).setTargetEntityDescriptorProxyClass(
                AttributeEntity.class);
        registerField(EntryEntity.class, FieldNames.context, (byte) 2,
                Entity.class).setTargetEntityDescriptorProxyClass(
                ContextEntity.class);
        registerField(EntryEntity.class, FieldNames.quantity, (byte) 3,
                Entity.class).setTargetEntityDescriptorProxyClass(
                QuantityEntity.class);
        registerField(EntryEntity.class, FieldNames.value, (byte) 4,
                Double.class);

        // FieldNames has no time constant, so this field is registered by its literal name.
        registerField(EntryEntity.class, "time", (byte) 5, Date.class);
    }

    public AttributeEntity getAttribute() {
        return (AttributeEntity) getEntityProxy("attribute");
    }

    public ContextEntity getContext() {
        // Reads the context through the proxy parent rather than from this entry's own field,
        // which setContext writes.
        return (ContextEntity) getProxyParent().getEntityProxy("context");
    }

    public QuantityEntity getQuantity() {

        QuantityEntity entity = (QuantityEntity) getEntityProxy(FieldNames.quantity.toString());
        // With no quantity set, the parent must be an EntryListEntity for the cast below.
        if (entity == null) {
            List<EntityProbability> quantitySuggestions = EntityProbability.getSuggestionsFromEntityProbabilityList(((EntryListEntity) getEntityProxyParent()).getPossibleQuantities(this.getAttribute()));

            if (!quantitySuggestions.isEmpty()) {
                entity = (QuantityEntity) quantitySuggestions.get(0).entity();
                // Links the suggested quantity's final target to this entry under the quantity
                // field.
                entity.setProxy(entity.getFinalTarget(), this, FieldNames.quantity.toString());
            } else {
                entity = (QuantityEntity) createAndSetDataAndProxyFor(FieldNames.quantity.toString());
                entity.setValue(Double.class, "multiplier", 1.0);
            }
        }
        // Runs on every path, so each call leaves the quantity name marked as not manual.
        entity.setManual("name", false);
        return entity;
    }

    public boolean isNewCategory() {
        // True when the parent attribute's name is the empty string.
        return this.getAttribute().getParent().name().get().equals("");
    }

    public void setQuantity(QuantityEntity entryId) {
        setEntityAttribute(FieldNames.quantity.toString(), entryId);
    }

    public void setAttribute(EntityProxy entry) {
        setEntityAttribute("attribute", entry);
    }


    public void setContext(ContextEntity entryId) {
        setEntityAttribute("context", entryId);
    }

    public DoubleAttribute value() {
        return this.getNumberAttribute("value");
    }

    public DateValue time() {
        return this.getDateAttribute("time");
    }

    public String getQuantityTextToShow(HashMap<Enum, String> timeNames) {

        String textToShow = "";

        ActiveTimerChecker timerChecker = new ActiveTimerChecker(this);
        if (timerChecker.isTimeQuantity()) {
            // With a null map the literal "time" is used; a map lacking the key yields null.
            textToShow = timeNames != null ? timeNames.get(ActiveTimerChecker.TimeQuantityKind.time) : "time";
        } else {
            try {
                textToShow = getQuantity().name().get();
            } catch (Error e) {
                System.out.println("error getting quantity to string");
            }
        }
        return textToShow;
    }

    public String getValueTextToShow(HashMap<Enum, String> timeNames, Integer maxDecimals) {
        // With no digit count given, rounding uses 2 decimals.
        if (maxDecimals == null) {
            maxDecimals = 2;
        }
        String valueTextToShow = "";
        ActiveTimerChecker timerChecker = new ActiveTimerChecker(this);
        if (timerChecker.isTimeQuantity()) {
            // Timer entries show the duration from getDhms instead of the stored value.
            valueTextToShow = timerChecker.getDhms(timeNames);
        } else {
            try {
                Double value = this.value().get();
                valueTextToShow = NumberUtils.roundToDigits(value, maxDecimals);
            } catch (java.lang.NumberFormatException e) {
                System.out.println("error parsing value to string");
            } catch (NullPointerException e1) {
                System.out.println("error parsing null value to string");
            }
        }
        return valueTextToShow;

    }

    public ValueProbability getValueProbability() {

        if (valueProbabilityCache != null && valueProbabilityCache.isValidForEntry(this)) {
            return valueProbabilityCache;
        } else if (this.getEntityProxyParent() instanceof EntryListEntity) {
            valueProbabilityCache = ((EntryListEntity) this.getEntityProxyParent()).getProbabilityModel().getValueProbability(this.getAttribute(), this.getQuantity());
            // The result of this call is discarded; updateValueIfNeeded reads the mode again.
            valueProbabilityCache.getSolidMode();

        } else {
            // With any other parent, the cache is cleared and null is returned.
            valueProbabilityCache = null;
        }

        return valueProbabilityCache;

    }

    //return true if value was updated
    public boolean updateValueIfNeeded(boolean force) {
        // Captured before any change so the listener receives both the old and the new value.
        Double oldValue = value().get();
        ValueProbability valueProbability = getValueProbability();
        boolean wasChanged = false;

        boolean isManual = value().isManual();

        if (valueProbability != null) {

            Double newVal = valueProbability.getSolidMode();
            valueProbabilityCache = valueProbability;
            // A new mode is written only if the value is empty or force is set. For example, with
            // value 5.0, mode 7.0 and force false, nothing changes and false is returned. If the
            // mode is null and the value is not manual, the value is cleared, but wasChanged stays
            // false.
            if (newVal != null && (value().getWithNull() == null
                    || force)) {
                value().setAutomatic(newVal);
                wasChanged = true;
            } else if (!isManual && newVal == null) {
                value().setAutomatic(null);
            }
        }
        // Fires on every call, even when the value did not change.
        if (entryListener != null) entryListener.onValueUpdated(this, oldValue, value().get());

        return wasChanged;

    }

    void newAttributeWithParent(AttributeEntity newParent, EntryListEntity.EntryMeta entryMeta) {
        // The attribute is replaced only when the requested parent differs from the current one.
        if (!newParent.equals(this.getAttribute().getParent())) {
            AttributeEntity newAttribute = ((EntryListEntity) this.getProxyParent()).getAttributeWithMainAttributeForNewEntry(newParent, entryMeta);
            this.setAttribute(newAttribute);
        }
    }

    public void setEntryListener(EntryListener entryListener) {
        this.entryListener = entryListener;
    }

}
