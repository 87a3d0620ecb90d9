/*
 * Tests launching obterix: it becomes Platform.context, starts TService, stores the channel, and
 * is timed by MobclickAgent from resume to pause. Destroying it kills the process only when
 * Platform.isFinishInvoke is set.
 */
package com.sg.obterix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.umeng.analytics.MobclickAgent;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;

public class StartTest extends HostTest {

	@Test
	public void launcherStartsObterix() {
		ActivityController<obterix> controller = launch();
		assertSame(controller.get(), Platform.context);
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(TService.class.getName(), service.getComponent().getClassName());
		assertEquals("90123", app.getSharedPreferences("SP", Context.MODE_PRIVATE).getString("channel", null));
		// resumed holds the context only between onResume and onPause, so null after pause shows
		// onPause was called.
		assertSame(controller.get(), MobclickAgent.resumed);
		controller.pause();
		assertNull(MobclickAgent.resumed);
	}

	@Test
	public void destroyKillsTheProcessOnlyWhenFinishInvoked() {
		Platform.isFinishInvoke = false;
		launch().pause().stop().destroy();
		// Without the flag, destroy must leave the process alive.
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		Platform.isFinishInvoke = true;
		launch().pause().stop().destroy();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
