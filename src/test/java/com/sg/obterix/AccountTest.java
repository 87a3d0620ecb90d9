/*
 * Tests this device's account list, switching and unbinding accounts, and the signed server list,
 * by calling Platform functions and reading what the engine received through callLua. Each test
 * launches the activity first. The tests expect login() to bind exactly one account, testuser, to
 * the device and to leave the engine's recorded calls empty.
 */
package com.sg.obterix;

import static org.junit.Assert.assertEquals;

import org.cocos2dx.host.NativeEngine;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

/** The accounts of this device, switching between them, and the server list. */
public class AccountTest extends HostTest {

	@Before
	public void start() {
		launch();
	}

	@Test
	public void accountListOrAccBind() throws Exception {
		// Before any login the device has no bound account, so getAccList is expected to send the
		// engine AccBind instead of a list.
		Platform.callPlatformFunction("getAccList", "{}");
		awaitLua("AccBind");
		JSONObject login = login();
		Platform.callPlatformFunction("getAccList", "{}");
		JSONArray list = awaitLua("showMyAccountList").getJSONArray("data");
		assertEquals(1, list.length());
		assertEquals("testuser", list.getJSONObject(0).getString("elexId"));
		assertEquals(login.getString("userId"), list.getJSONObject(0).getString("userId"));
		// getPlatformUsers answers directly rather than through the engine, and its data must
		// match the list the engine was sent.
		assertEquals(list.toString(), new JSONObject(Platform.callPlatformFunction("getPlatformUsers", "{}")).getJSONArray("data").toString());
	}

	@Test
	public void switchAndDebindByElexId() throws Exception {
		JSONObject login = login();
		Platform.callPlatformFunction("getAccList", "{}");
		awaitLua("showMyAccountList");
		// Clearing here lets the count below see only the login callbacks.
		NativeEngine.calls.clear();
		// Reset so the asserts below prove that changeLoginUser itself set the id and sign, not
		// the earlier login.
		Platform.USER_CENTER_ID = null;
		assertEquals("{\"status\":\"fail\"}", Platform.callPlatformFunction("changeLoginUser", "{\"elexId\":\"nobody\"}"));
		assertEquals("{\"status\":\"ok\"}", Platform.callPlatformFunction("changeLoginUser", "{\"elexId\":\"testuser\"}"));
		assertEquals(login.getString("userId"), Platform.USER_CENTER_ID);
		assertEquals(login.getString("sign"), Platform.USER_CENTER_SIGN);

		// A userId that does not match the account is expected to be ignored, so only one of the
		// two callbacks reaches the engine.
		Platform.callPlatformFunction("callbackForLogin", "{\"elexId\":\"testuser\",\"userId\":\"1\"}");
		Platform.callPlatformFunction("callbackForLogin", "{\"elexId\":\"testuser\",\"userId\":\"" + login.getString("userId") + "\"}");
		assertEquals(login.getString("sign"), awaitLua("logincallback").getString("sign"));
		assertEquals(1, NativeEngine.calls.size());

		assertEquals("{\"status\":\"fail\"}", Platform.callPlatformFunction("debind337User", "{\"elexId\":\"nobody\"}"));
		assertEquals("{\"status\":\"ok\"}", Platform.callPlatformFunction("debind337User", "{\"elexId\":\"testuser\"}"));
		// After unbinding its only account the device has none, and the server answers 404.
		assertEquals(404, new JSONObject(Platform.callPlatformFunction("getPlatformUsers", "{}")).getInt("status"));
	}

	@Test
	public void serverListNeedsTheUsersSign() throws Exception {
		JSONObject login = login();
		Platform.callPlatformFunction("setUserId", login.toString());
		assertEquals("S1", new JSONArray(Platform.callPlatformFunction("getServerList", "{}")).getJSONObject(0).getString("name"));
		// A sign that does not match the user makes the server refuse with 403, which is passed
		// back to the caller.
		Platform.callPlatformFunction("setUserId", "{\"userId\":\"" + login.getString("userId") + "\",\"sign\":\"wrong\"}");
		assertEquals(403, new JSONObject(Platform.callPlatformFunction("getServerList", "{}")).getInt("status"));
	}
}
