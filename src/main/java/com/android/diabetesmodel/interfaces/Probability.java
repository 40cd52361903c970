/*
 * Strategy that computes a probability as a double from a date, a context, main and sub
 * attributes, a notification and a quantity.
 */
package com.android.diabetesmodel.interfaces;

import com.android.diabetesmodel.AttributeEntity;
import com.android.diabetesmodel.ContextEntity;
import com.android.diabetesmodel.NotificationEntity;
import com.android.diabetesmodel.QuantityEntity;

import java.util.Date;

public interface Probability {
    double probability(Date date, ContextEntity seasonAttribute, AttributeEntity mainAttribute,
                       AttributeEntity subAttribute, NotificationEntity notification, QuantityEntity q);
}
