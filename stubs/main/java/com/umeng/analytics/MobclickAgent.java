// Stand-in for the analytics SDK's MobclickAgent: it sends nothing and only keeps the page that
// is being timed, from onResume to onPause.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static Context resumed;

	public static void onResume(Context context) {
		resumed = context;
	}

	public static void onPause(Context context) {
		resumed = null;
	}
}
