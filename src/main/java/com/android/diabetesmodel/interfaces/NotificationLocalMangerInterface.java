/*
 * Contract for adding a notification for an entry list, returning a boolean.
 */
package com.android.diabetesmodel.interfaces;

import com.android.diabetesmodel.EntryListEntity;

public interface NotificationLocalMangerInterface {
    boolean addNotification(EntryListEntity el);
}
