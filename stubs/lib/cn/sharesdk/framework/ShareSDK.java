// Stand-in for ShareSDK 2.x's cn.sharesdk.framework.ShareSDK (SDK not served): nothing to initialise.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static void initSDK(Context context) {
	}
}
