/*
 * On any broadcast it receives, starts AfterBootupActivity in a new task, kept out of the back
 * stack; nothing is read from the incoming intent.
 */
package com.brimelor.diabetes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class MyBootupBroadCastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("MyBootupBroadCastReceiver","Bootup broadcast received");
			Intent i = new Intent(context, AfterBootupActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_NO_HISTORY);
			context.startActivity(i);
		}
}
