/*
 * Turns a broadcast into a status-bar notification. The notification's id, time, texts, sound and
 * flags are read from the intent extras under keys made of MyApplication's namespace prefix plus
 * NotificationLocalManager key constants. Tapping the notification opens
 * NotificationReceiverActivity with the same extras. After posting, the id is marked as triggered
 * and the application's NotificationLocalManager is asked to post the next one.
 */
package com.brimelor.diabetes;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.brimelor.diabetes.support.NotificationLocalManager;

public class MyBroadCastReceiver extends BroadcastReceiver {
	private static final String logName = "onReceive";

	@Override
	public void onReceive(Context context, Intent pIntent) {

		final Bundle notificationData = pIntent.getExtras();
		// Without extras nothing can be shown, so the broadcast is only logged.
		if (notificationData == null) {
			Log.d(logName, "notificationData bundle problem");
		} else {
			String fullKey = MyApplication.KEY_PREFERENCES_NOTIFICATION_NAMESPACE
					+ NotificationLocalManager.ID_KEY;
			long id = notificationData.getLong(fullKey, -1);
			// -1 is the default for a missing id; such a broadcast is logged and dropped.
			if (id == -1) {
				Log.d(logName, "key_NotificationID problem");
			} else {
				final String ns = Context.NOTIFICATION_SERVICE;
				final NotificationManager mNotificationManager = (NotificationManager) context
						.getSystemService(ns);
				NotificationLocalManager notificationManager = ((MyApplication) context
						.getApplicationContext()).getNotificationLocalManager();

				long when = notificationData.getLong(
						MyApplication.KEY_PREFERENCES_NOTIFICATION_NAMESPACE
								+ NotificationLocalManager.WHEN_KEY, -1);
				// A missing time is only logged; the notification is still built with -1 as its
				// time.
				if (when == -1) {
					Log.e(logName, "key_NotificationID problem");
				}
				String desc = notificationData.getString(MyApplication.KEY_PREFERENCES_NOTIFICATION_NAMESPACE
						+ NotificationLocalManager.DESC_KEY);
				String name = notificationData.getString(MyApplication.KEY_PREFERENCES_NOTIFICATION_NAMESPACE
						+ NotificationLocalManager.NAME_KEY);
				Boolean persistent = notificationData.getBoolean(MyApplication.KEY_PREFERENCES_NOTIFICATION_NAMESPACE
						+ NotificationLocalManager.PERSISTENCY_KEY, false);
				String ticker = notificationData.getString(MyApplication.KEY_PREFERENCES_NOTIFICATION_NAMESPACE
						+ NotificationLocalManager.TICKER_KEY);
				String title = notificationData.getString(MyApplication.KEY_PREFERENCES_NOTIFICATION_NAMESPACE
						+ NotificationLocalManager.TITLE_KEY);
				String ringtoneURI = notificationData.getString(MyApplication.KEY_PREFERENCES_NOTIFICATION_NAMESPACE
						+ NotificationLocalManager.RINGTONE_URI_KEY);
				Boolean vibration = notificationData.getBoolean(MyApplication.KEY_PREFERENCES_NOTIFICATION_NAMESPACE
						+ NotificationLocalManager.VIBRATION_KEY, false);

				final Intent intent = new Intent(context, NotificationReceiverActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				intent.putExtras(notificationData);
				// Using the id as request code keeps the pending intents of different
				// notifications apart; FLAG_ONE_SHOT lets each be sent only once.
				final PendingIntent contentIntent = PendingIntent.getActivity(context, (int) id, intent, PendingIntent.FLAG_ONE_SHOT);
				Notification notification = new Notification(NotificationLocalManager.ICON_RESOURCE, ticker, when);
				notification.setLatestEventInfo(context, title, desc, contentIntent);

				// An empty ringtone string selects the system default sound instead of a custom
				// one.
				if (!ringtoneURI.equals("")) {
					notification.sound = Uri.parse(ringtoneURI);
				} else {
					notification.defaults = Notification.DEFAULT_SOUND;
				}

				// Persistent notifications repeat their sound until handled; the others alert only
				// once.
				if (persistent) {
					notification.flags |= Notification.FLAG_INSISTENT;
				} else {
					notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
				}
				if (vibration) {
					notification.defaults |= Notification.DEFAULT_VIBRATE;
				}
				// The notification is removed when the user taps it.
				notification.flags |= Notification.FLAG_AUTO_CANCEL;

				// Posting with an id already in use replaces the earlier notification with that
				// id.
				mNotificationManager.notify((int) id, notification);
				// Marks this id as triggered, then lets NotificationLocalManager schedule the next
				// one.
				notificationManager.setTriggered(id, true);
				notificationManager.postNextNotification();
			}
		}


	}
}
