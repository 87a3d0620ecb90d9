package com.sg.obterix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Looper;

import java.io.InputStream;

import org.cocos2dx.host.NativeEngine;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import usercenter.UserCenterServer;

/** The start: the host set up as a device is, the server stand-in on loopback, obterix launched. */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTest {

	protected Application app;
	protected UserCenterServer server;

	@Before
	public void setUpDevice() throws Exception {
		app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		try (InputStream cert = getClass().getResourceAsStream("/signing-cert.der")) {
			PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
			info.signatures = new Signature[] {new Signature(cert.readAllBytes())};
		}
		server = new UserCenterServer("[{\"id\":1,\"name\":\"S1\",\"ip\":\"127.0.0.1\"}]");
		Platform.USER_CENTER_SERVER_ADDR = server.address();
		NativeEngine.calls.clear();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected ActivityController<obterix> launch() {
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return Robolectric.buildActivity(obterix.class, launcher).setup();
	}

	/** Runs the main looper until the engine has received callLua with that fun, and returns its message. */
	protected JSONObject awaitLua(String fun) throws Exception {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			for (String[] call : NativeEngine.calls) {
				if (call[0].equals("callLua") && new JSONObject(call[1]).getString("fun").equals(fun)) {
					return new JSONObject(call[1]);
				}
			}
			Thread.sleep(20);
		}
		throw new AssertionError("the engine never got " + fun);
	}

	/** Logs in as the engine does, and clears what the engine received. */
	protected JSONObject login() throws Exception {
		Platform.callPlatformFunction("login", "{}");
		JSONObject login = awaitLua("logincallback");
		NativeEngine.calls.clear();
		return login;
	}

	/** Runs the main looper until a toast with that text is shown. */
	protected void awaitToast(String text) throws Exception {
		for (int i = 0; i < 500 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}
}
