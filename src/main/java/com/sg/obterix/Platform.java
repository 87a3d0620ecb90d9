/*
 * Bridges the game's script layer and the Android host. Script calls arrive by name through
 * callPlatformFunction, which either returns a JSON string, hands off to the hosting obterix
 * activity held in context, or queries the user-center server over HTTP. Login results go back the
 * other way as JSON messages passed to callLuaWithUI. Static fields hold the shared session state
 * (user id, sign, from-id, cached account list) that later requests read, so a login or account
 * switch has to set them before calls that send them. Every HTTP request carries a device id from
 * getHardAddr in its query and a hash of the app's signing certificate in a header.
 */
package com.sg.obterix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EncodingUtils;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Platform {
	/**
	 * Host activity used for system services, preferences and starting activities; most methods
	 * cast it to obterix, so it must be that activity and must be assigned before any of them run.
	 */
	public static Activity context;

	public static String  version = "7.2.0";

	public static String  channel = "90123";
	/**
	 * Request paths are appended directly to these bases, so the final URL depends on whether each
	 * path starts with a slash.
	 */
	public static String USER_CENTER_SERVER_ADDR="https://passport.game.example/";
	public static String PAY_CENTER_SERVER_ADDR="https://pay.game.example/";
	/**
	 * Session identity sent as the userId and sign query values; written by setUserId,
	 * changeLoginUser, callbackForLogin and both login threads.
	 */
	public static String USER_CENTER_ID;
	public static String USER_CENTER_SIGN;
	/**
	 * JSON array text of the accounts tied to this device, cached by getAccList; the account
	 * branches look up elexId entries in it and report failure while it is still null.
	 */
	public static String MY_ACCOUNT_LIST_STR;
	/**
	 * Bind flag copied from p's bind value just before the activity's login is started, so that
	 * flow can read it.
	 */
	public static String IS_BIND="0";

	public static  boolean isFinishInvoke;
	/**
	 * External login identity sent with login requests; fromId may be replaced by the server's
	 * realFromId.
	 */
	public static String fromId;
	public static String fromSessionId;
	public static String fromNickName;
	/**
	 * Appended verbatim to the getLoginInfo URL when non-null, so any separator and encoding have
	 * to be part of the value itself.
	 */
	public static String fromOptionInfo;


	/**
	 * Returns true as soon as any network reports CONNECTED; a missing manager or a null list
	 * gives false.
	 */
	public static boolean isNetworkOk(){
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo[] infos = cm.getAllNetworkInfo();
		if (infos != null) {
			for (int i = 0; i < infos.length; i++) {
				if (infos[i].getState() == NetworkInfo.State.CONNECTED) {
					return true;
				}
			}
		}
		return false;
	}

	public static boolean createDir(String path){
		File fileDir = new File(path);
		return fileDir.exists() ? true : fileDir.mkdirs();
	}

	/**
	 * Falls back to the data directory when external storage is not mounted; the path ends with a
	 * separator so file names can be appended directly.
	 */
	public static String getUpdateResourcePath() {
		File fileRoot = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ? Environment
				.getExternalStorageDirectory() : Environment.getDataDirectory();
				return fileRoot.toString() + File.separator + "obterix" + File.separator
				+ channel + File.separator;
	}


	/**
	 * The fun field selects the script-side handler; a put failure is only printed, so the message
	 * is still sent, possibly without the later fields.
	 */
	public static void postLoginInfoToLua(String userId, String sign,int isNew,String notice){
		Log.i("调用lua", "logincallback");
		JSONObject json=new JSONObject();
		try {
			json.put("fun", "logincallback");
			json.put("userId", userId);
			json.put("sign", sign);
			json.put("channel", channel);
			json.put("isNew", isNew);
			json.put("notice", notice);
		} catch (Exception e) {
			e.printStackTrace();
		}
		((obterix) context).callLuaWithUI("callLua",
				json.toString());
	}

	/**
	 * jsonSr must be JSON array text; if it fails to parse, the message goes out with only fun
	 * set.
	 */
	public static void showMyAccountList(String jsonSr){
		JSONObject json=new JSONObject();
		try {
			json.put("fun", "showMyAccountList");
			json.put("data",new JSONArray(jsonSr) );

		} catch (Exception e) {
			e.printStackTrace();
		}
		((obterix) context).callLuaWithUI("callLua",
				json.toString());
	}

	public static void showAccBindtList(){
		JSONObject json=new JSONObject();
		try {
			json.put("fun", "AccBind");
		} catch (Exception e) {
			e.printStackTrace();
		}
		((obterix) context).callLuaWithUI("callLua",
				json.toString());
	}


	/**
	 * The query is built from the current session fields, so unset ones appear as the text null;
	 * returns the raw body, or null on failure.
	 */
	public static String getServerList(String p) {
		return getHttpString(USER_CENTER_SERVER_ADDR+"user/getServerList?channel="
				+ channel+"&hw="+getHardAddr()+"&userId="+USER_CENTER_ID+"&clientVersion="+version+"&sign="+USER_CENTER_SIGN);
	}

	public static  String callClientFunction(String func,String p){
		return callCFunction(func,p);
	}
	/**
	 * Dispatches on func, ignoring case; p is JSON object text for the branches that read it.
	 * Branches without their own return fall through to "{}", and parse errors inside a branch are
	 * printed and swallowed.
	 */
	public static String callPlatformFunction(String func,String p) {
		Log.i("CALLJAVA",func);
		if(func.equalsIgnoreCase("setUserId")){
			try {
				JSONObject json = new JSONObject(p);
				String userId = json.getString("userId");
				String sign = json.getString("sign");
				USER_CENTER_ID=userId;
				USER_CENTER_SIGN=sign;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if(func.equalsIgnoreCase("getAccList")){
			// A reply with no status is treated as success: its data array is cached and shown.
			// Any status value shows the bind screen instead. If parsing fails, neither screen is
			// shown.
			String jsonsr =getHttpString(USER_CENTER_SERVER_ADDR+"/user/getHwUsers?platform=android"+"&channel="
					+ channel+"&hw="+getHardAddr());
			try {
				JSONObject json = new JSONObject(jsonsr);
				if(json.isNull("status")){
					MY_ACCOUNT_LIST_STR= json.getJSONArray("data").toString();
					showMyAccountList(MY_ACCOUNT_LIST_STR);
				}else{
					showAccBindtList();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if(func.equalsIgnoreCase("login")){
			((obterix)context).login();
		}else if(func.equalsIgnoreCase("autoLogin")){
			((obterix)context).autoLogin();
		}else if(func.equalsIgnoreCase("getServerList")){
			return	getServerList(USER_CENTER_ID);
		}else if(func.equalsIgnoreCase("getVersionInfo")){
			return  getVersionInfo();
		}else if(func.equalsIgnoreCase("turnToUrl")){
			try {
				JSONObject json = new JSONObject(p);
				String url = json.getString("url");
				if(url!=null){
					turnToUrl(url);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if(func.equalsIgnoreCase("getLoadingPage")){
			return   ((obterix)context).getLoadingPage();
		}else if(func.equalsIgnoreCase("switchLogin")){
			((obterix)context).switchLogin();
		}else if(func.equalsIgnoreCase("setChannelButtonVisible")){
			try {
				// Only the "uc" channel reads isVisible from p; every other channel passes 0.
				int isShow=0;
				if(channel.equalsIgnoreCase("uc")){
					isShow = new JSONObject(p).getInt("isVisible");
				}
				((obterix)context).setChannelButtonVisible(isShow);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if(func.equalsIgnoreCase("facebookLogin")){
			// Keeps "0" if p has no bind value; IS_BIND is set before the activity's login starts
			// so that flow sees it.
			String bind = "0";
			try {
				bind = new JSONObject(p).getString("bind");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			IS_BIND=bind;
			((obterix)context).faceBookLogin();
		}else if(func.equalsIgnoreCase("goPay")){
			((obterix)context).goPay( p);
		}else if(func.equalsIgnoreCase("goMMPay")){
			((obterix)context).goMMPay( p);
		}else if(func.equalsIgnoreCase("callBackKeyHandle")){
			((obterix)context).callBackKeyHandle(p);
		}else if(func.equalsIgnoreCase("show91BBS")){
			((obterix)context).show91BBS(p);
		}else if(func.equalsIgnoreCase("show91FB")){
			((obterix)context).show91FB(p);
		}else if(func.equalsIgnoreCase("setNotifyInfo")){
			try {
				JSONObject json = new JSONObject(p);
				String title = json.getString("lua_info_title");
				String content = json.getString("lua_info_content");
				long time = json.getLong("lua_info_time");
				SharedPreferences preferences=context.getSharedPreferences("SP", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor=preferences.edit();
				editor.putString("lua_info_title", title);
				editor.putString("lua_info_content", content);
				// lua_info_time arrives as an offset in seconds and is stored as an absolute epoch
				// second, for example 3600 sent at epoch 1000000 stores 1003600.
				time=time+System.currentTimeMillis()/1000;
				editor.putLong("lua_info_time", time);
				editor.commit();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if(func.equalsIgnoreCase("shareToSNS")){
			((obterix)context).shareToSNS( p);
		}else if(func.equalsIgnoreCase("shareToFacebook")){
			((obterix)context).shareToFacebook( p);
		}else if(func.equalsIgnoreCase("postDataToGameCenter")){
			((obterix)context).postDataToGameCenter( p);
		}else if(func.equalsIgnoreCase("goShare")){
			((obterix)context).goShare( p);
		}else if(func.equalsIgnoreCase("goGameCenter")){
			((obterix)context).goGameCenter( p);
		}else if(func.equalsIgnoreCase("getPlatformUsers")){
			return	getPlatformUsers();
		}else if(func.equalsIgnoreCase("debind337User")){//解绑
			try {
				// Finds the cached account whose elexId matches, ignoring case, and asks the
				// server to unbind it with that account's userId and sign. Success needs status
				// 200 in the reply; no match, no list or any error returns fail.
				String eid = new JSONObject(p).getString("elexId");
				if(MY_ACCOUNT_LIST_STR==null || eid==null){
					return  "{\"status\":\"fail\"}";
				}
				JSONArray json =new JSONArray(MY_ACCOUNT_LIST_STR);
				for(int i=0; i<json.length(); i++){
					JSONObject account = (JSONObject)json.get(i);
					if(eid.equalsIgnoreCase(account.getString("elexId"))){

						String sr = getHttpString(USER_CENTER_SERVER_ADDR+"/user/debind337account?fromid="+eid+"&userid="+account.getString("userId")+"&sign="+account.getString("sign")+"&hw="+getHardAddr());
						if(sr!=null && new JSONObject(sr).getInt("status")==200){
							return "{\"status\":\"ok\"}";
						}else{
							return  "{\"status\":\"fail\"}";
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return  "{\"status\":\"fail\"}";
		}else if(func.equalsIgnoreCase("changeLoginUser")){//切换登陆
			try {
				// Switches the session to the matching cached account locally, with no network
				// call.
				String eid = new JSONObject(p).getString("elexId");
				if(MY_ACCOUNT_LIST_STR==null || eid==null){
					return  "{\"status\":\"fail\"}";
				}
				JSONArray json =new JSONArray(MY_ACCOUNT_LIST_STR);
				for(int i=0; i<json.length(); i++){
					JSONObject account = (JSONObject)json.get(i);
					if(eid.equalsIgnoreCase(account.getString("elexId"))){
						fromId=eid;
						USER_CENTER_SIGN=account.getString("sign");
						USER_CENTER_ID=account.getString("userId");
						return "{\"status\":\"ok\"}";
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return  "{\"status\":\"fail\"}";
		}else if(func.equalsIgnoreCase("callbackForLogin")){
			try {
				// Both elexId and userId must match. On success the session is switched and the
				// login is pushed to the script with isNew 0 and an empty notice. Every outcome
				// here, including no match or an error, returns "{}".
				JSONObject params = new JSONObject(p);
				String eid = params .getString("elexId");
				String userid = params .getString("userId");
				if(MY_ACCOUNT_LIST_STR==null || eid==null || userid==null){
					return  "{}";
				}
				JSONArray json =new JSONArray(MY_ACCOUNT_LIST_STR);
				for(int i=0; i<json.length(); i++){
					JSONObject account = (JSONObject)json.get(i);
					if(eid.equalsIgnoreCase(account.getString("elexId")) && userid.equalsIgnoreCase(account.getString("userId"))){
						fromId=eid;
						USER_CENTER_SIGN=account.getString("sign");
						USER_CENTER_ID=account.getString("userId");
						postLoginInfoToLua(USER_CENTER_ID, USER_CENTER_SIGN, 0, "");
						return "{}";
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if(func.equalsIgnoreCase("doEventLog")){
			((obterix) context).doEventLog(p);
		}else if(func.equalsIgnoreCase("showConversation")){
			((obterix) context).showConversation(p);
		}else if(func.equalsIgnoreCase("showFAQ")){
			((obterix) context).showFAQ(p);
		}else if(func.equalsIgnoreCase("getPayInfo")){
			return   ((obterix)context).getPayInfo();
		}else if(func.equalsIgnoreCase("checkPermissions")){
			return ((obterix)context).checkPermissions();
		}
		return "{}";
	}

	/**
	 * Implemented in native code, so its library must be loaded before callClientFunction runs.
	 */
	public native static String callCFunction(String fun, String msg);

	public static void showFeedback(String des, String email){}

	/**
	 * Same endpoint as getAccList, but returns the raw body (or null) instead of showing anything.
	 */
	private static String getPlatformUsers(){
		String hardValue=getHardAddr();
		return getHttpString(USER_CENTER_SERVER_ADDR+"/user/getHwUsers?channel="
				+ channel+"&platfrom=android&"+"hw="+hardValue);
	}

	/**
	 * The server field points the update check at the user-center base.
	 */
	private static String getVersionInfo(){
		JSONObject json= new JSONObject();
		try {
			json.put("channel", channel);
			json.put("server", USER_CENTER_SERVER_ADDR+"/update/getUpdateInfo");
			json.put("clientVersion", version);
			json.put("platform", "android");
			json.put("VersionString", "Ver:"+version);
			return json.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "{}";
		}
	}

	/**
	 * Starts the activity's login flow directly; nothing is fetched here.
	 */
	public static void getAutoLoginInfo() {
		((obterix)context).login();
	}

	/**
	 * The request runs on a new thread because getHttpString blocks. A non-200 status, null body
	 * or parse error falls back to the activity's manual login, called from this worker thread.
	 */
	static void startAutoLogin(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				String hardValue=getHardAddr();
				String reStr =getHttpString(USER_CENTER_SERVER_ADDR+"user/getAutoLoginInfo?channel="
						+ channel+"&hw="+hardValue+"&fromid="+fromId+"&version="+version);
				try {
					JSONObject json = new JSONObject(reStr);
					int loginstatus = json.getInt("status");
					// Session fields are updated before the script is notified, so calls it makes
					// in response already use the new identity.
					if (loginstatus == 200) {
						String userId =  USER_CENTER_ID = json.getString("userId");
						String sign =  USER_CENTER_SIGN = json.getString("sign");
						if(!json.isNull("realFromId")){
							fromId = json.getString("realFromId");
						}
						int isNew = json.getInt("isNew");
						String notice = json.getString("notice");
						postLoginInfoToLua(userId, sign,isNew,notice);
					}else{
						((obterix) context).login();
					}
				} catch (Exception e) {
					((obterix) context).login();
				}
			}
		}).start();
	}

	/**
	 * Stores the external identity first, then fetches login info on a worker thread. The session
	 * id and nickname are URI-encoded, while fromId is inserted as is. Failures show a retry
	 * message instead of falling back to login.
	 */
	public static  void getLoginInfo(final String fid,final String fsid,final String fnick){
		fromId=fid;
		fromSessionId=fsid;
		fromNickName=fnick;
		new Thread(new Runnable() {
			@Override
			public void run() {
				String hardValue=getHardAddr();
				String reqUrl=USER_CENTER_SERVER_ADDR+"user/getLoginInfo?channel="
						+ channel+"&hw="+hardValue+"&fromid="+fromId+"&fromSessionId="+Uri.encode(fromSessionId)+"&fromNickName="+Uri.encode(fromNickName)+"&version="+version;
				if (fromOptionInfo != null) {
					reqUrl = reqUrl+fromOptionInfo;
				}
				String reStr =getHttpString(reqUrl);
				try {
					JSONObject json = new JSONObject(reStr);
					int loginstatus = json.getInt("status");
					if (loginstatus == 200) {
						String userId = USER_CENTER_ID= json.getString("userId");
						String sign = USER_CENTER_SIGN= json.getString("sign");
						if(!json.isNull("realFromId")){
							fromId = json.getString("realFromId");
						}
						int isNew = json.getInt("isNew");
						String notice = json.getString("notice");
						postLoginInfoToLua(userId, sign,isNew,notice);

					}else{
						((obterix)context).showText("无效登录，请重试!");
					}
				} catch (Exception e) {
					((obterix)context).showText("无效登录，请重试!");
				}
			}
		}).start();
	}


	/**
	 * Blocking GET with 10-second connect and read timeouts, so it must stay off the UI thread.
	 * Returns the body only for HTTP 200; other statuses and any exception give null.
	 */
	public static String getHttpString(String reqUrl) {
		try {
			// the query string carries session ids and signs, so only the path is logged
			Log.d("url", reqUrl.split("\\?")[0]);
			HttpGet httpreq = new HttpGet(reqUrl);
			// The hash is recomputed for each request by scanning the installed packages.
			String packageKey = getPackagePublicKey();
			httpreq.setHeader("p", packageKey);
			BasicHttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					10000);
			HttpConnectionParams.setSoTimeout(httpParameters, 10000);
			HttpClient httpClient = new DefaultHttpClient(httpParameters);
			HttpResponse response = httpClient.execute(httpreq);
			if (response.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils.toString(response.getEntity());
				if (strResult != null) {
					return strResult;
				}

			} else {
				Log.e("Connection", "Connection HttpResponse err!");
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("Connection", "Connection err", e);
			return null;
		}
		return null;
	}

	/**
	 * Works like getHttpString but POSTs post as UTF-8 form fields with 5-second timeouts; post
	 * must not be null.
	 */
	public static   String getHttpPostString(String reqUrl, Map<String, String> post) {
		try {
			HttpPost httpreq = new HttpPost(reqUrl);
			String packageKey = getPackagePublicKey();
			httpreq.setHeader("p", packageKey);
			BasicHttpParams connParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(connParams, 5000);
			HttpConnectionParams.setSoTimeout(connParams, 5000);
			HttpClient httpClient = new DefaultHttpClient(connParams);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			Iterator<Entry<String,String>> it=post.entrySet().iterator();
			while(it.hasNext()){
				Entry<String,String> en=it.next();
				params.add(new BasicNameValuePair(en.getKey(), en.getValue()));
			}
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
			httpreq.setEntity(entity);
			HttpResponse response = httpClient.execute(httpreq);
			if (response.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils.toString(response.getEntity());
				if (strResult != null) {
				return strResult;
				}
			} else {
				Log.e("Connection", "Connection HttpResponse err!");
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("Connection", "Connection err", e);
			return null;
		}

		return null;
	}

	/**
	 * The device id is cached as addr in cfg.json inside a shared folder. When that is missing or
	 * empty, the id is built as upper-cased IMEI_MAC and written back, so later calls return the
	 * same value while the file survives.
	 */
	public static String getHardAddr(){
		String addr="";
		File saveDir = null;
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			saveDir=Environment.getExternalStorageDirectory();
		}else{
			saveDir=Environment.getDataDirectory();
		}
		File cfgDir = new File(saveDir.toString() + File.separator+"90123mobile");
		if(!cfgDir.exists()){
			cfgDir.mkdirs();
		}
		String cfgFilePath = cfgDir+File.separator+"/cfg.json";
		try{
			String t=readFile(cfgFilePath);
			JSONObject cfgJson= new JSONObject(t);
			String taddr=cfgJson.getString("addr");
			if(taddr!=null){
				addr=taddr;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		// readFile returns "" on failure, and a missing addr makes getString throw, so both cases
		// reach here with addr still empty.
		if(addr.equalsIgnoreCase("")){
			String imei = getImei().toUpperCase();
			String mac = getMacAddress().toUpperCase();
			addr=imei+"_"+mac;
			// These placeholder combinations would be shared by many devices and give colliding
			// ids, so a random UUID replaces them.
			if("000000000000000_00:00:00:00:00:00".equalsIgnoreCase(addr)||"NULLIMEI_02:00:00:00:00:00".equalsIgnoreCase(addr)||"nullimei_nullmac".equalsIgnoreCase(addr) ){
				addr=UUID.randomUUID().toString().toUpperCase();
			}
			try{
				JSONObject json=new JSONObject();
				json.put("addr", addr);
				writeFile(cfgFilePath, json.toString());
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return addr;
	}

	/**
	 * A null device id becomes "nullimei", so getHardAddr can still compose its value.
	 */
	public static String getImei() {
		TelephonyManager tm= (TelephonyManager) context.getSystemService(Activity.TELEPHONY_SERVICE);
		String   imei = tm.getDeviceId();
		if(imei == null){
			imei = "nullimei";
		}
		return imei;
	}

	/**
	 * Returns "nullmac" when the wifi service, its connection info or the address is missing.
	 */
	public static String getMacAddress() {
		 WifiManager wifiMng = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		 WifiInfo wifiInfo = wifiMng == null ? null : wifiMng.getConnectionInfo();
		 if (null == wifiInfo) {
		  return "nullmac";
		 }else{
			 String mac = wifiInfo.getMacAddress();
			 if(mac == null){
				 mac = "nullmac";
				 }
			 return mac;
		 }
	}

	/**
	 * Null if the package or its certificate cannot be found.
	 */
	public static String getPackagePublicKey(){
		byte[] sign=getSign(context);
		return getPublicKey(sign);
	}

	/**
	 * Scans all installed packages for this app's own name and returns the bytes of its first
	 * signature; a null context or no match gives null.
	 */
	public static byte[] getSign(Context context) {
		if (context == null) {
			return null;
		}
		PackageManager pm = context.getPackageManager();
		final int flags = PackageManager.GET_SIGNATURES;
		List<PackageInfo> apps = pm.getInstalledPackages(flags);
		Iterator<PackageInfo> iter = apps.iterator();
		while (iter.hasNext()) {
			PackageInfo packageinfo = iter.next();
			String packageName = packageinfo.packageName;
			if (packageName.equals(context.getApplicationContext().getPackageName())) {
				return packageinfo.signatures[0].toByteArray();
			}
		}
		return null;
	}

	/**
	 * Parses the bytes as an X.509 certificate, turns the encoded public key into a String and
	 * returns MD5(...).asHex() of it; a null input or a parse failure gives null.
	 */
	public static String getPublicKey(byte[] certificate) {
		if (certificate != null) {
			try {
				CertificateFactory certificatefactory = CertificateFactory
						.getInstance("X.509");
				X509Certificate cert = (X509Certificate) certificatefactory
						.generateCertificate(new ByteArrayInputStream(
								certificate));
				String pubk = new String(cert.getPublicKey()
						.getEncoded());
				return new MD5(pubk).asHex();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Needs an installed activity that can view the URI, otherwise startActivity throws.
	 */
	public static void turnToUrl(String url) {
		Uri uri = Uri.parse(url);
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		context.startActivity(it);

	}

	/**
	 * Overwrites the file with content in the platform default charset; write errors are only
	 * printed, but a failing close propagates as IOException.
	 */
	public static void writeFile(String filePath, String content)
			throws IOException {
		FileOutputStream fout = null;
		try{
			fout = new FileOutputStream(filePath);
			byte[] bytes = content.getBytes();
			fout.write(bytes);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(fout != null){
				fout.close();
			}
		}

	}

	/**
	 * Reads the file with a single read into a buffer sized by available() and decodes it as
	 * UTF-8; open or read errors are printed and "" is returned.
	 */
	public static String readFile(String filePath) throws IOException {
		// 打开文件
		String result = "";
		FileInputStream fin = null;
		try{
			fin = new FileInputStream(filePath);

			// available()返回文件的字节长度
			int length = fin.available();

			// 将文件内容放到数组中
			byte[] buffer = new byte[length];
			fin.read(buffer);

			// 将byte数组用UTF-8编码表
			result = EncodingUtils.getString(buffer, "UTF-8");

		}catch(Exception e){
			e.printStackTrace();
		}finally{
			// 关闭文件流
			if(fin != null){
				fin.close();
			}
		}
		return result;
	}

	/**
	 * Uses the same folder as getHardAddr's config and creates it if missing; str is appended
	 * after the folder path.
	 */
	public static String getsdCardPath(String str){
		File saveDir = null;
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			saveDir=Environment.getExternalStorageDirectory();
		}else{
			saveDir=Environment.getDataDirectory();
		}
		File Dir = new File(saveDir.toString() + File.separator+"90123mobile");
		if(!Dir.exists()){
			Dir.mkdirs();
		}
		return Dir+File.separator+"/"+str;
	}

}
