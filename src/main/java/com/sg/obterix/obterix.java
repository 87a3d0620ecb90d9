/*
 * Hosts the game as a Cocos2d-x activity. onCreate loads the native game library, preferring a
 * copy in the update resource path, starts TService when isInitService is false, and stores
 * Platform.channel in the "SP" preferences for that service to read. Static entry points such as
 * login, goPay, showText and callLuaWithUI post message codes to a Handler built in onCreate. The
 * Handler dispatches each code on the main thread to the matching real method. Lua calls are then
 * forwarded to the GL thread. Many hooks have empty bodies.
 */
package com.sg.obterix;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.io.File;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONObject;

public class obterix extends Cocos2dxActivity {

	/**
	 * Message codes 1 to 8 are distinct, and the Handler matches msg.what against them; any other
	 * code is only logged.
	 */
	protected static int SHOW_TEXT = 1;
	protected static int DO_LOGIN = 2;
	protected static int CALL_LUA = 3;
	protected static int SWITCH_LOGIN = 4;
	protected static int SET_CHANNELBUTTON_VISIBLE = 5;
	protected static int GO_PAY = 6;
	protected static int GO_MMPAY = 7;
	protected static int FACEBOOK_LOGIN = 8;

	protected static String STR_TO_SHOW;
	protected static Handler handler;
	protected static String LUA_FUNC;
	protected static String LUA_JSON;
	protected static int isCBVisible;

	private static boolean isInitService = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Platform.context = this;
		// An updated libgame.so must exist before super.onCreate runs, which is the point where
		// the native side is needed. If it is absent, the bundled "game" library is loaded
		// instead.
		if (new File(Platform.getUpdateResourcePath() + "libgame.so").exists()) {
			System.load(Platform.getUpdateResourcePath() + "libgame.so");
		} else {
			System.loadLibrary("game");
		}
		super.onCreate(savedInstanceState);
		if (isInitService == false) {

			// 启动本地通知服务
			Intent intent = new Intent("android.intent.action.RUN");
			intent.setClass(Platform.context, TService.class);
			Platform.context.startService(intent);
			Log.i("receiver", "start tservice");

			SharedPreferences sp = Platform.context.getSharedPreferences("SP", MODE_PRIVATE);
			Editor spe = sp.edit();
			spe.putString("channel", Platform.channel);
			spe.commit();
		}

		// Every static sender dereferences this field, so calling one before onCreate has run
		// throws a NullPointerException.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == SHOW_TEXT) {
					realShowText((String) msg.obj);
				} else if (msg.what == DO_LOGIN) {
					realLogin();
				} else if (msg.what == CALL_LUA) {
					// The sender packs function name and JSON into a two-element array; the
					// statics are refreshed from it here, on the main thread.
					String[] call = (String[]) msg.obj;
					LUA_FUNC = call[0];
					LUA_JSON = call[1];
					realCallLuaWithUI();
				} else if (msg.what == SWITCH_LOGIN) {
					realSwitchLogin();
				} else if (msg.what == SET_CHANNELBUTTON_VISIBLE) {
					realSetChannelButtonVisible(isCBVisible);
				} else if (msg.what == GO_PAY) {
					String info = (String) msg.obj;
					realGoPay(info);
				} else if (msg.what == GO_MMPAY) {
					String info = (String) msg.obj;
					realGoMMPay(info);
				} else if (msg.what == FACEBOOK_LOGIN) {
					fbLogin();
				} else {
					Log.d("Obterix", msg.what + " is not existed!");
				}
			}
		};

		// This write runs on every create, so TService sees the current channel even when the
		// service start above is skipped.
		SharedPreferences sp = getSharedPreferences("SP", MODE_PRIVATE);
		Editor spe = sp.edit();
		spe.putString("channel", Platform.channel);
		spe.commit();
	}

	/**
	 * Can be called from any thread, because the work reaches the GL thread by way of the
	 * main-thread Handler.
	 */
	public static void callLuaWithUI(String func, String json) {
		LUA_FUNC = func;
		LUA_JSON = json;
		handler.sendMessage(handler.obtainMessage(CALL_LUA, new String[] {func, json}));
	}

	// 在GL线程中调用lua函数
	protected void realCallLuaWithUI() {
		// The statics are copied into finals, so a later call that overwrites LUA_FUNC or LUA_JSON
		// cannot change a Runnable that is already queued.
		final String func = LUA_FUNC, json = LUA_JSON;
		runOnGLThread(new Runnable() {
			@Override
			public void run() {
				Platform.callClientFunction(func, json);
			}
		});
	}

	public void autoLogin() {
		Platform.startAutoLogin();
	}

	public String checkPermissions() {
		return null;
	}

	// 调用渠道登录界面
	public static void login() {
		handler.sendEmptyMessageDelayed(DO_LOGIN, 0);
	}

	protected void realLogin() {
		// Calls Platform.getLoginInfo with a fixed user name and password and an empty third
		// argument.
		Platform.getLoginInfo("testuser", "YOUR_PASSWORD", "");
	}

	public static void goPay(String info) {
		Message msg = new Message();
		msg.what = GO_PAY;
		msg.obj = info;
		handler.sendMessage(msg);
	}

	/**
	 * The first toast always appears. The second joins hero_id, money, amount, server_id and
	 * hero_name with colons, for example "7:6:1:2:Ann". A missing field throws, and the catch
	 * leaves only the first toast.
	 */
	protected void realGoPay(String info) {
		realShowText("支付调用.....");
		try {
			JSONObject jObject = new JSONObject(info);
			realShowText(jObject.getString("hero_id") + ":" + jObject.getString("money") + ":" + jObject.getString("amount") + ":" + jObject.getString("server_id") + ":"
					+ jObject.getString("hero_name"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 显示文字
	public static void showText(String str) {
		STR_TO_SHOW = str;
		// STR_TO_SHOW keeps the latest text, but the Handler shows the string carried in the
		// message itself.
		handler.sendMessage(handler.obtainMessage(SHOW_TEXT, str));
	}

	protected void realShowText(String str) {
		Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
	}

	// 显示切换渠道入口
	public static void setChannelButtonVisible(int isVisible) {
		// The flag lives in a static, so the Handler passes the value current at dispatch rather
		// than the one at send time.
		isCBVisible = isVisible;
		handler.sendEmptyMessageDelayed(SET_CHANNELBUTTON_VISIBLE, 0);
	}

	protected void realSetChannelButtonVisible(int isVisible) {
	}

	// 切换账号
	public static void switchLogin() {
		handler.sendEmptyMessageDelayed(SWITCH_LOGIN, 0);
	}

	// 切换账号
	protected void realSwitchLogin() {
	}

	public void rebind337User(String info) {
	}

	protected void callBackKeyHandle(String info) {
	}

	// 打开游戏帮助中心
	public void showFAQ(String info) {
	}

	protected void show91FB(String info) {
	}

	protected void show91BBS(String info) {
	}

	public void showConversation(String info) {
	}

	public void goGameCenter(String info) {
	}

	public void goShare(String info) {
	}

	public void postDataToGameCenter(String info) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		// umeng 统计
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// umeng 统计
		MobclickAgent.onPause(this);
	}

	protected boolean onOtherDestory() {

		return true;
	}

	public String getLoadingPage() {

		// Returns the JSON text of an object with a single "page" key.
		JSONObject tInfo = new JSONObject();

		try {
			tInfo.put("page", "");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return tInfo.toString();

	}

	public String getPayInfo() {
		return null;
	}

	public void doEventLog(String eventName) {
	}

	public static void faceBookLogin() {
		handler.sendEmptyMessageDelayed(FACEBOOK_LOGIN, 0);
	}

	protected void fbLogin() {
	}

	/* shareTo sns */
	public void shareToSNS(String shareInfo) {
		// Routes through showText, so the toast is shown on the main thread.
		showText("Open Soon.");
	}

	// fb
	public void shareToFacebook(String shareInfo) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The process is killed only after super.onDestroy and only when Platform.isFinishInvoke
		// is set.
		if (Platform.isFinishInvoke) {
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	// mmpay
	public void goMMPay(String info) {
		// This is an instance method, unlike goPay, but it uses the same static Handler.
		Message msg = new Message();
		msg.what = GO_MMPAY;
		msg.obj = info;
		handler.sendMessage(msg);
	}

	/**
	 * Behaves like realGoPay, with a different first toast.
	 */
	protected void realGoMMPay(String info) {
		realShowText("mm支付调用.....");
		try {
			JSONObject jObject = new JSONObject(info);
			realShowText(jObject.getString("hero_id") + ":" + jObject.getString("money") + ":" + jObject.getString("amount") + ":" + jObject.getString("server_id") + ":"
					+ jObject.getString("hero_name"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
