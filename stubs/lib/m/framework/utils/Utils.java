// Stand-in for the Mob/ShareSDK core jar's m.framework.utils.Utils (not served): the two helpers the app uses.
package m.framework.utils;

import android.content.Context;

public class Utils {

	// null、空白或 "null" 都算空
	public static boolean isNullOrEmpty(String s) {
		return s == null || s.trim().length() == 0 || "null".equals(s.trim());
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}
}
