/*
 * Reports whether the device has a connected active network, asking ConnectivityManager through
 * the stored Context on each call.
 */
package com.caldemex.tiennews.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络连接检测
 */
public class NetworkDetector {

	private Context context;

	public NetworkDetector(Context context) {
		this.context = context;
	}

	/** 当前是否有可用的网络连接 */
	public boolean isConnectingToInternet() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo is null when no network is active, and that counts as not
		// connected.
		return info != null && info.isConnected();
	}
}
