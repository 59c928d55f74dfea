// Stand-in for JPush's cn.jpush.android.api.JPushInterface (SDK not served): no push service, the calls do nothing.
package cn.jpush.android.api;

import android.app.Activity;
import android.content.Context;

public class JPushInterface {

	// 推送服务在用户点开通知时发出的广播及其附加信息(JSON)的键
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

	public static void init(Context context) {
	}

	public static void onResume(Activity activity) {
	}

	public static void onPause(Activity activity) {
	}
}
