/*
 * Runs a background service that polls for push messages and shows them as system notifications.
 * onCreate starts a Timer whose task ticks every second and does real work only on every 600th
 * tick. On each such pass it first checks a pending message kept in the "SP" preferences under the
 * lua_info keys, then fetches push info over HTTP for the stored channel and shows it only if its
 * title differs from the last title shown. Both paths post through showNotification under one
 * notification id, which onDestroy cancels together with the timer.
 */
package com.sg.obterix;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class TService extends Service {

	private static final String TAG = "TService";
	private NotificationManager notificationManager;
	/**
	 * Tick count, read and written only by the timer task on the Timer thread.
	 */
	private int intCounter = 0;
	Timer timer;

	private TimerTask task = new TimerTask() {
		public void run() {
			intCounter++;
			// With a 1000 ms period this lets work through about every ten minutes: ticks 600,
			// 1200 and so on pass, and ticks 601 to 1199 return here.
			if (intCounter % 600 != 0) {
				return;
			}
			SharedPreferences sp = getSharedPreferences("SP", MODE_PRIVATE);
			String title = sp.getString("lua_info_title", "");
			String content = sp.getString("lua_info_content", "");
			// A missing time defaults to now, giving an age of 0 seconds in the checks below.
			long when = sp.getLong("lua_info_time", System.currentTimeMillis() / 1000);

			// The stored message is skipped only when title and content are both empty; one
			// non-empty field is enough to evaluate it.
			if (!(title.equalsIgnoreCase("") && content.equalsIgnoreCase(""))) {
				// An age over 3600 seconds drops title and content but keeps lua_info_time.
				if (System.currentTimeMillis() / 1000 - when > 60 * 60) {
					// 宣布lua超时失败，删除保存的字段title content
					Editor spe = sp.edit();
					spe.remove("lua_info_title");
					spe.remove("lua_info_content");
					spe.commit();
				} else if (System.currentTimeMillis() / 1000 - when >= -3 * 60) {
					// 宣布lua推送成功，删除保存的字段title content when
					Editor spe = sp.edit();
					spe.remove("lua_info_title");
					spe.remove("lua_info_content");
					spe.remove("lua_info_time");
					spe.commit();
					showNotification(title, content);
				}
			}
			String pushInfo;
			// The activity writes this key on each create, and the default applies only before
			// that.
			String channel = sp.getString("channel", "90123");

			// A channel containing the substring "elex" is sent to a fixed HTTPS host; any other
			// channel uses the Platform server address constant.
			if (channel.indexOf("elex") != -1) {
				pushInfo = getHttpString("https://ep1.game.example/user1/getPushInfo?channel=" + channel);
			} else {
				pushInfo = getHttpString(Platform.USER_CENTER_SERVER_ADDR + "user1/getPushInfo?channel=" + channel);
			}

			if (pushInfo != null) {
				try {
					JSONObject jsonObj = new JSONObject(pushInfo);
					String sTitle = jsonObj.getString("title");
					String sContent = jsonObj.getString("content");
					// getString throws if either field is absent, and the catch below handles it.
					// Comparing with the stored pushInfoTitle, ignoring case, keeps the same push
					// from being shown on every ten-minute pass.
					if (sTitle != null && sContent != null && !sTitle.equalsIgnoreCase("") && !sContent.equalsIgnoreCase("") && !sp.getString("pushInfoTitle", "")
							.equalsIgnoreCase(sTitle)) {
						Editor spe = sp.edit();
						spe.putString("pushInfoTitle", sTitle);
						spe.commit();

						Log.i(TAG, "showNotification");
						showNotification(sTitle, sContent);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	
	
	/**
	 * Returns true as soon as any running task's base activity has this context's package name,
	 * and false when no task matches.
	 */
	private boolean isRunning(Context mContext) {
		boolean isAppRunning = false;
		ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningTaskInfo> runningTasks = manager.getRunningTasks(Integer.MAX_VALUE);

		for (RunningTaskInfo info : runningTasks) {
			if (mContext.getPackageName().equalsIgnoreCase(info.baseActivity.getPackageName())) {
				isAppRunning = true;
				break;
			}
		}

		return isAppRunning;
	}

	@Override
	public void onCreate() {
		Log.d(TAG, "============> TService.onCreate");

		notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);

		// A TimerTask can be scheduled only once, so the timer is created and the single task
		// field scheduled only while timer is null.
		if (timer == null) {
			timer = new Timer("fish");
			timer.schedule(task, 1, 1000); // 初始延迟1ms，之后每1s执行一次timerTask中的任务
		}

		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		Log.i(TAG, "============> TService.onStart");

		super.onStart(intent, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.i(TAG, "============> TService.onBind");
		return null;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Log.i(TAG, "============> TService.onUnbind");
		return false;
	}

	@Override
	public void onRebind(Intent intent) {
		Log.i(TAG, "============> TService.onRebind");
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "============> TService.onDestroy");
		// Id 1 is the only id showNotification uses, so this removes whichever notification was
		// last posted.
		notificationManager.cancel(1);

		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	public class LocalBinder extends Binder {
		public TService getService() {
			return TService.this;
		}
	}

	/**
	 * 发送GET请求，成功时返回响应正文，否则返回null
	 *
	 */
	public static String getHttpString(String url) {
		try {
			HttpGet httpRequest = new HttpGet(url);
			HttpParams params = new BasicHttpParams();
			// Both the connect and the read timeout are 5000 ms. The call runs on the Timer
			// thread, so a slow server delays only the next ticks.
			final int timeoutConnection = 5000;
			HttpConnectionParams.setConnectionTimeout(params, timeoutConnection);
			// Set the default socket timeout (SO_TIMEOUT)
			// in milliseconds which is the timeout for waiting for data.
			final int timeoutSocket = 5000;
			HttpConnectionParams.setSoTimeout(params, timeoutSocket);
			HttpClient httpclient = new DefaultHttpClient(params);
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			// Only status 200 yields a body; any other status falls through to return null.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils.toString(httpResponse.getEntity());

				if (strResult != null) {

					return strResult;
				}
			} else {
				Log.e("Connection", "Connection HttpResponse err!");
			}
		} catch (Exception e) {
			e.printStackTrace();

			Log.e("Connection", "Connection err", e);

		}
		return null;
	}

	private void showNotification(String title, String contents) {
		Intent intent = new Intent(this, obterix.class);
		// Tapping the notification opens the obterix activity.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
		Notification notification = new Notification.Builder(this).setSmallIcon(R.drawable.icon).setContentTitle(title)
				.setContentText(contents).setContentIntent(pendingIntent).setAutoCancel(true).build();
		// Reusing id 1 replaces any earlier notification, so at most one is visible at a time.
		notificationManager.notify(1, notification);
	}
}
