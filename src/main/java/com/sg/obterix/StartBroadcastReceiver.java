/*
 * Whenever this receiver gets a broadcast, it starts TService through an explicit intent with the
 * RUN action and logs that it did so.
 */
package com.sg.obterix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class StartBroadcastReceiver extends BroadcastReceiver {
	@Override
    public void onReceive(Context context, Intent intent) {
		Intent service = new Intent("android.intent.action.RUN");
		service.setClass(context, TService.class);
		context.startService(service);
		Log.i("receiver", "start tservice");
	}
}
