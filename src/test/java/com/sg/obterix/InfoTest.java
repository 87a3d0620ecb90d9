/*
 * Tests the info Platform gives the engine (channel, client version, update URL, loading page),
 * the toasts that goPay and shareToSNS show, and that turnToUrl starts a view intent for the given
 * URL.
 */
package com.sg.obterix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

/** Info for the engine, pay and share in the default channel, and opening a URL. */
public class InfoTest extends HostTest {

	@Before
	public void start() {
		launch();
	}

	@Test
	public void versionInfoAndLoadingPage() throws Exception {
		JSONObject info = new JSONObject(Platform.callPlatformFunction("getVersionInfo", "{}"));
		assertEquals("90123", info.getString("channel"));
		assertEquals("7.2.0", info.getString("clientVersion"));
		// The server address already ends in a slash, so the expected URL holds a double slash.
		assertEquals(server.address() + "/update/getUpdateInfo", info.getString("server"));
		assertEquals("", new JSONObject(Platform.callPlatformFunction("getLoadingPage", "{}")).getString("page"));
	}

	@Test
	public void payAndShareShowToasts() throws Exception {
		Platform.callPlatformFunction("goPay", "{\"hero_id\":\"7\",\"money\":\"6\",\"amount\":\"60\",\"server_id\":\"1\",\"hero_name\":\"hero\"}");
		// The expected toast joins hero_id, money, amount, server_id and hero_name with colons.
		awaitToast("7:6:60:1:hero");
		Platform.callPlatformFunction("shareToSNS", "{}");
		awaitToast("Open Soon.");
	}

	@Test
	public void turnToUrlOpensIt() {
		Platform.callPlatformFunction("turnToUrl", "{\"url\":\"http://127.0.0.1/news\"}");
		Intent view = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://127.0.0.1/news", view.getDataString());
	}
}
