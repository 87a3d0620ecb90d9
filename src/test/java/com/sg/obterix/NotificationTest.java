/*
 * Tests TService notifications: boot starts the service, a local notification set through
 * setNotifyInfo shows once when due and is dropped when over an hour late, and a pushed message
 * shows once per new title and is cancelled when the service is destroyed. The service's timer is
 * cancelled and its task run by hand, 600 runs at a time. The server's push info feeds the pushed
 * case.
 */
package com.sg.obterix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

/** Boot starts TService, whose timer shows local and pushed notifications. */
public class NotificationTest extends HostTest {

	private ServiceController<TService> service;
	private NotificationManager manager;
	private ShadowNotificationManager notifications;

	/** Launches obterix and creates the TService that it started, with its timer stopped. */
	private void startService() {
		launch();
		service = Robolectric.buildService(TService.class, shadowOf(app).getNextStartedService()).create();
		// With the timer cancelled, ticks happen only when tenMinutes runs them, so results do not
		// depend on the clock.
		service.get().timer.cancel();
		manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		notifications = shadowOf(manager);
	}

	/** Reaches the timer's next 600th tick. */
	private void tenMinutes() throws Exception {
		// setAccessible lets the test read task whatever its access modifier.
		Field task = TService.class.getDeclaredField("task");
		task.setAccessible(true);
		for (int i = 0; i < 600; i++) {
			((Runnable) task.get(service.get())).run();
		}
	}

	private void assertShown(String title, String content) {
		assertEquals(1, notifications.size());
		// The notification is expected under id 1.
		Notification notification = notifications.getNotification(1);
		assertEquals(title, notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(content, notification.extras.getString(Notification.EXTRA_TEXT));
		// Tapping the notification must open the obterix activity.
		assertEquals(obterix.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		// Clearing lets the next check start from zero notifications.
		manager.cancelAll();
	}

	@Test
	public void bootStartsTService() {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(TService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void localNotificationShownOnceWhenDue() throws Exception {
		startService();
		// A lua_info_time of 120 is expected to fall due within the 600 ticks below.
		Platform.callPlatformFunction("setNotifyInfo", "{\"lua_info_title\":\"Boss\",\"lua_info_content\":\"Ready\",\"lua_info_time\":120}");
		tenMinutes();
		assertShown("Boss", "Ready");
		SharedPreferences sp = app.getSharedPreferences("SP", Context.MODE_PRIVATE);
		// Once shown, all three keys are expected gone from SP, so the second run shows nothing.
		assertFalse(sp.contains("lua_info_title") || sp.contains("lua_info_content") || sp.contains("lua_info_time"));
		tenMinutes();
		assertEquals(0, notifications.size());
	}

	@Test
	public void localNotificationDroppedWhenOverAnHourLate() throws Exception {
		startService();
		// A lua_info_time of -3601 is expected to count as over an hour late: dropped unshown,
		// with its keys removed.
		Platform.callPlatformFunction("setNotifyInfo", "{\"lua_info_title\":\"Boss\",\"lua_info_content\":\"Ready\",\"lua_info_time\":-3601}");
		tenMinutes();
		assertEquals(0, notifications.size());
		assertFalse(app.getSharedPreferences("SP", Context.MODE_PRIVATE).contains("lua_info_title"));
	}

	@Test
	public void pushedTitleShownOnceAndCancelledOnDestroy() throws Exception {
		startService();
		server.setPushInfo("90123", "Event", "Double gold");
		tenMinutes();
		assertShown("Event", "Double gold");
		// The shown title is kept as pushInfoTitle, so the same title on the next poll shows
		// nothing.
		assertEquals("Event", app.getSharedPreferences("SP", Context.MODE_PRIVATE).getString("pushInfoTitle", null));
		tenMinutes();
		assertEquals(0, notifications.size());
		server.setPushInfo("90123", "Sale", "Gems");
		tenMinutes();
		// A new title shows again.
		assertEquals(1, notifications.size());
		service.destroy();
		// Destroying the service is expected to cancel its notification.
		assertEquals(0, notifications.size());
	}
}
