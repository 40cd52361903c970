/*
 * Forwards entity visibility changes, with a group number, to one registered listener. Setting a
 * listener replaces the previous one, and a trigger with no listener set does nothing.
 */
package com.android.diabetesmodel.datapoints;

import com.android.diabetesmodel.EntityProxy;
import com.android.diabetesmodel.ModelEntity;
import com.android.diabetesmodel.interfaces.EntityVisibilityChangedListener;

public class EntityVisibilityNotifier {
    EntityVisibilityChangedListener listener = null;
    private ModelEntity model;

    public EntityVisibilityNotifier(ModelEntity model) {

        this.model = model;
    }

    public void setEntityVisibilityChangedListener(EntityVisibilityChangedListener
                                                           entityVisibilityChangedListener) {
        listener = entityVisibilityChangedListener;

    }

    public void triggerEntityVisibilityChanged(EntityProxy entity, int groupNumber) {
        if (listener != null) {
            listener.onEntityVisibilityChanged(entity, groupNumber);
        }
    }

}
