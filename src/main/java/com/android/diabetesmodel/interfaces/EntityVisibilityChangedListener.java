/*
 * Callback notified with an entity proxy and its new integer visibility value.
 */
package com.android.diabetesmodel.interfaces;

import com.android.diabetesmodel.EntityProxy;

public interface EntityVisibilityChangedListener {
    void onEntityVisibilityChanged(final EntityProxy entity, final int visibilityValue);
}
