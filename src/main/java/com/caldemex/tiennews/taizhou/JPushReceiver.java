package com.caldemex.tiennews.taizhou;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

/**
 * 极光推送：用户点开通知后，带上推送的附加信息(JSON)打开主界面，由 MainActivity 跳转到新闻或链接。
 */
public class JPushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			Intent i = new Intent(context, MainActivity.class);
			i.putExtra("ispush", true);
			i.putExtra("extrastring", intent.getStringExtra(JPushInterface.EXTRA_EXTRA));
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(i);
		}
	}
}
