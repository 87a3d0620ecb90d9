/*
 * Tests login through Platform against the server: new and returning accounts, the toast shown
 * when a login is refused or the request fails, encoding of query values, and that two calls
 * queued for the UI thread both reach the engine.
 */
package com.sg.obterix;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

/** Login and auto login against the user center. */
public class LoginTest extends HostTest {

	@Before
	public void start() {
		launch();
	}

	@Test
	public void loginSendsLogincallback() throws Exception {
		Platform.callPlatformFunction("login", "{}");
		JSONObject login = awaitLua("logincallback");
		assertEquals(1, login.getInt("isNew"));
		assertEquals("90123", login.getString("channel"));
		assertEquals(login.getString("userId"), Platform.USER_CENTER_ID);
		assertEquals(login.getString("sign"), Platform.USER_CENTER_SIGN);
	}

	@Test
	public void refusedLoginShowsToast() throws Exception {
		// Empty arguments make the server refuse the login with 400, which is expected to show the
		// toast.
		Platform.getLoginInfo("", "", "");
		awaitToast("无效登录，请重试!");
	}

	@Test
	public void failedLoginRequestShowsToast() throws Exception {
		// Every request now goes to a path the server does not know, so each gets 404.
		Platform.USER_CENTER_SERVER_ADDR = server.address() + "down/";
		Platform.callPlatformFunction("autoLogin", "{}");
		awaitToast("无效登录，请重试!");
	}

	@Test
	public void sessionIdAndNicknameAreSentEncoded() throws Exception {
		// A space, & and = in the session id would break the query unless encoded; a success with
		// isNew 1 shows the server got every value.
		Platform.getLoginInfo("player", "session id&x=1", "玩家 一");
		assertEquals(1, awaitLua("logincallback").getInt("isNew"));
	}

	@Test
	public void twoCallsBeforeTheUiRunsBothReachTheEngine() throws Exception {
		obterix.callLuaWithUI("callLua", "{\"fun\":\"first\"}");
		obterix.callLuaWithUI("callLua", "{\"fun\":\"second\"}");
		awaitLua("first");
		awaitLua("second");
	}

	@Test
	public void autoLoginFindsTheBoundAccount() throws Exception {
		String userId = login().getString("userId");
		Platform.callPlatformFunction("autoLogin", "{}");
		JSONObject login = awaitLua("logincallback");
		assertEquals(userId, login.getString("userId"));
		// isNew 0: the server already holds this account bound to the device.
		assertEquals(0, login.getInt("isNew"));
	}

	@Test
	public void autoLoginFallsBackToLogin() throws Exception {
		Platform.callPlatformFunction("autoLogin", "{}");
		// With no bound account the server answers 404, and autoLogin is expected to fall back to
		// a fresh login.
		assertEquals(1, awaitLua("logincallback").getInt("isNew"));
	}
}
