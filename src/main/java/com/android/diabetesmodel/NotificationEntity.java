/*
 * Describes a notification template: a name, description, trigger given either as delay millis or
 * as a date, and a persistency flag, registered as entity class 9. Suggestions come from the
 * model's notification probabilities, and newly created instances add themselves to the model's
 * notifications list. changedFrom keeps the two trigger forms exclusive, while a triggerTimeMillis
 * below -0.5 marks the None template.
 */
package com.android.diabetesmodel;

import com.android.diabetesmodel.attribute.BooleanValue;
import com.android.diabetesmodel.attribute.DateValue;
import com.android.diabetesmodel.attribute.DoubleAttribute;
import com.android.diabetesmodel.attribute.StringAttribute;

import java.util.Date;
import java.util.List;

public class NotificationEntity extends EntityProxy {
    static {
        registerClass(NotificationEntity.class, (byte) 9);
        registerField(NotificationEntity.class, "name", (byte) 1, String.class);
        registerField(NotificationEntity.class, NotificationEntity.FieldNames.description, (byte) 2, String.class);
        registerField(NotificationEntity.class, NotificationEntity.FieldNames.triggerTimeMillis, (byte) 3, Double.class);
        registerField(NotificationEntity.class, "triggerDate", (byte) 4, Date.class);
        registerField(NotificationEntity.class, "persistency", (byte) 5, Boolean.class);
    }

    @Override
    public List<EntityProbability> getSuggestions(String term) {
        return EntityProbability
            .getSuggestionsFromEntityProbabilityList(getProxyParent().getModel()
                .getNotificationsWithProbabilites());
    }

    @Override
    public void newInsistentCreated() {
        // Only proxies with a target add that final target to the model, and only if it is not
        // already listed.
        if (this.mProxyTarget != null)
            getModel().addToManyEntitiesIfNew("notifications", this.getFinalTarget());
    }

    @Override
    public StringAttribute name() {
        return getStringAttribute("name").setAllAlpha(getModel(), "notifications");
    }

    public DateValue triggerDate(){
        return getDateAttribute("triggerDate");
    }
    public DoubleAttribute triggerTimeMillis(){
        return getNumberAttribute("triggerTimeMillis");
    }

    /**
     * True only when triggerTimeMillis is exactly 0, which changedFrom writes whenever triggerDate
     * changes.
     */
    public Boolean isTriggerTimeMillis() {
        return getValue(Double.class, "triggerTimeMillis", false).doubleValue() == 0.0;
    }

    public BooleanValue persistency(){
        return getBooleanAttribute("persistency");
    }

    public StringAttribute description(){
        return getStringAttribute("description");
    }

    /**
     * Returns the stored millis truncated toward zero, e.g. 90000.7 gives 90000, and -1 for the
     * None template.
     */
    public long getTimeRemainingIfActivatedNow(){
        return this.triggerTimeMillis().get().longValue();
    }

    /**
     * A missing value counts as 0, so only the -1 marker and other values below -0.5 mean None.
     */
    public boolean none() {
        return (getNumberValueOr0("triggerTimeMillis") < -0.5d);
    }
    @Override
    public void changedFrom(String fieldName, EntityData oldEntity, boolean isRestoreRevert) {

        // Setting a date zeroes the millis, and setting millis stamps triggerDate with the current
        // time.
        if (fieldName == "triggerDate") {
            this.setValue(Number.class, "triggerTimeMillis", 0d);
        }
        else if (fieldName == "triggerTimeMillis") {
            this.setValue(Date.class, "triggerDate", new Date());
        }
    }


    public enum FieldNames{
        triggerTimeMillis,
        description,
    }
}
