/*
 * Groups stateless helpers for screen units, relative time text, bitmap download and scaling,
 * preferences, network checks and string tests. The channel helpers work as a pair: initChannel
 * merges the server's channel list with the JSON saved under CHANNEL using toJson.
 * getSelectedChannel reads that JSON back through fromJson, so both rely on the kindid, title and
 * selected keys.
 */
package com.caldemex.tiennews.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;

import com.caldemex.tiennews.model.ChannelItemModel;
import com.caldemex.tiennews.taizhou.BaoliaoActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公共工具方法
 */
public class Utils {

	/** 用户信息保存的文件 */
	private static final String PREFS = "User";
	/** 栏目选择保存的键：[{"kindid":1,"title":"首页","selected":1},...]，先选中的后未选中的 */
	/** "User" 里保存栏目选择的键（ChannelActivity 也读写它） */
	public static final String CHANNEL = "channel";

	/** dp 转 px */
	public static int dip2px(Context context, double dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: at density 1.5, 11 dp gives
		// 16.5 + 0.5 = 17 px.
		return (int) (dpValue * scale + 0.5);
	}

	/** 屏幕宽度(px) */
	public static int getWindowsWidth(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	/** 把 yyyy-MM-dd HH:mm:ss 的时间转成"刚刚"、"5分钟前"、"3小时前"、"2天前"，再早的显示日期 */
	public static String getTimeDiffString(String addtime) {
		if (addtime == null) {
			return "";
		}
		Date date;
		try {
			// A new formatter is made on each call, so no SimpleDateFormat is shared between
			// threads; text that fails to parse is returned unchanged.
			date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(addtime);
		} catch (ParseException e) {
			return addtime;
		}
		// Integer division floors to whole minutes; a time in the future gives a negative value
		// and shows as "刚刚".
		long minutes = (System.currentTimeMillis() - date.getTime()) / 60000;
		if (minutes < 1) {
			return "刚刚";
		} else if (minutes < 60) {
			return minutes + "分钟前";
		} else if (minutes < 24 * 60) {
			// Each branch floors its result: 90 minutes shows 1小时前 and 3000 minutes shows 2天前;
			// from 10080 minutes (7 days) on, only the date is shown.
			return minutes / 60 + "小时前";
		} else if (minutes < 7 * 24 * 60) {
			return minutes / (24 * 60) + "天前";
		}
		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}

	/** 下载网络图片，失败返回 null */
	public static Bitmap getHttpBitmap(String url) {
		return getHttpBitmap(url, true);
	}

	/** 下载网络图片，useCache 决定是否使用 HTTP 缓存，失败返回 null */
	public static Bitmap getHttpBitmap(String url, boolean useCache) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setUseCaches(useCache);
			InputStream is = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			conn.disconnect();
			return bitmap;
		} catch (IOException e) {
			return null;
		}
	}

	/** 把 foreground(播放图标)画在 background 的正中 */
	public static Bitmap combineBitmap(Bitmap background, Bitmap foreground) {
		if (background == null) {
			return null;
		}
		int bgWidth = background.getWidth();
		int bgHeight = background.getHeight();
		// The result always has the background's size; a foreground larger than it gets a negative
		// offset and is clipped at the edges.
		Bitmap newmap = Bitmap.createBitmap(bgWidth, bgHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(newmap);
		canvas.drawBitmap(background, 0, 0, null);
		if (foreground != null) {
			canvas.drawBitmap(foreground, (bgWidth - foreground.getWidth()) / 2,
					(bgHeight - foreground.getHeight()) / 2, null);
		}
		return newmap;
	}

	/** 按宽度等比缩放 */
	public static Bitmap getBitmap(Bitmap bitmap, int width) {
		// Multiplying before dividing keeps integer precision: 800×600 scaled to width 400 gives
		// height 600*400/800 = 300.
		int height = bitmap.getHeight() * width / bitmap.getWidth();
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/** 读取本地图片，按 w×h 采样缩小 */
	public static Bitmap convertToBitmap(String path, int w, int h) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// This first pass only fills outWidth and outHeight; no pixels are allocated.
		BitmapFactory.decodeFile(path, opts);
		int scale = 1;
		if (w > 0 && h > 0) {
			// The larger ratio is taken so both sides fit: 4000×3000 with w=800 and h=600 gives
			// max(5, 5) = 5. Ratios below 1 give 0, which the next step raises to 1.
			scale = Math.max(opts.outWidth / w, opts.outHeight / h);
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = Math.max(scale, 1);
		return BitmapFactory.decodeFile(path, opts);
	}

	/** 读取 User 里的一项，没有返回 null */
	public static String getUserPreferencesItem(Context context, String key) {
		// Always reads the User file, whatever SharedPreferences the other helpers are given.
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, null);
	}

	/** 把 map 的每一项按字符串写入 */
	public static void updatePreferences(SharedPreferences preferences, Map<String, ?> map) {
		SharedPreferences.Editor editor = preferences.edit();
		for (Map.Entry<String, ?> entry : map.entrySet()) {
			Object value = entry.getValue();
			// Every value is stored as its toString text, so numbers are read back as strings.
			editor.putString(entry.getKey(), value == null ? null : value.toString());
		}
		// commit writes synchronously before the method returns.
		editor.commit();
	}

	/** 清空(退出登录) */
	public static void deletePreferences(SharedPreferences preferences) {
		preferences.edit().clear().commit();
	}

	/**
	 * 把服务器的栏目和保存的选择合并：保存过的栏目保持原顺序和选中状态(名称取服务器的)，
	 * 服务器不再有的栏目去掉，新栏目默认选中，排在已选栏目之后
	 */
	public static void initChannel(SharedPreferences preferences, ArrayList<ChannelItemModel> channels) throws JSONException {
		// Example: saved [1 selected, 2 unselected, 3 selected] and server channels 1, 2, 4 give
		// selected [1], unselected [2] and known [1, 2]. 4 is new and goes into selected, then the
		// unselected ones follow, so [1, 4, 2] is saved and 3 is dropped.
		JSONArray selected = new JSONArray();
		JSONArray unselected = new JSONArray();
		ArrayList<Integer> known = new ArrayList<Integer>();
		String saved = preferences.getString(CHANNEL, null);
		if (saved != null) {
			JSONArray old = new JSONArray(saved);
			for (int i = 0; i < old.length(); i++) {
				JSONObject item = old.getJSONObject(i);
				for (ChannelItemModel c : channels) {
					if (c.getChannelId() == item.getInt("kindid")) {
						// The title comes from the server's model c, so a renamed channel updates
						// while keeping its saved place; any selected value other than 1 counts as
						// unselected.
						known.add(c.getChannelId());
						(item.getInt("selected") == 1 ? selected : unselected).put(toJson(c, item.getInt("selected")));
						break;
					}
				}
			}
		}
		for (ChannelItemModel c : channels) {
			// known holds only ids that are still on the server, so a channel is new exactly when
			// its id is absent here.
			if (!known.contains(c.getChannelId())) {
				selected.put(toJson(c, 1));
			}
		}
		// Appending the unselected ones last keeps every selected channel ahead of every
		// unselected one.
		for (int i = 0; i < unselected.length(); i++) {
			selected.put(unselected.get(i));
		}
		preferences.edit().putString(CHANNEL, selected.toString()).commit();
	}

	public static JSONObject toJson(ChannelItemModel c, int selected) throws JSONException {
		JSONObject item = new JSONObject();
		item.put("kindid", c.getChannelId());
		item.put("title", c.getChannelName());
		item.put("selected", selected);
		return item;
	}

	public static ChannelItemModel fromJson(JSONObject item) throws JSONException {
		ChannelItemModel c = new ChannelItemModel();
		c.setChannelId(item.getInt("kindid"));
		c.setChannelName(item.getString("title"));
		return c;
	}

	/** 按保存的顺序读出选中的栏目，没有保存过返回 null */
	public static ArrayList<ChannelItemModel> getSelectedChannel(SharedPreferences preferences) throws JSONException {
		String saved = preferences.getString(CHANNEL, null);
		if (saved == null) {
			return null;
		}
		JSONArray array = new JSONArray(saved);
		ArrayList<ChannelItemModel> list = new ArrayList<ChannelItemModel>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);
			// Gives an empty list, not null, when the choice was saved but nothing is selected.
			if (item.getInt("selected") == 1) {
				list.add(fromJson(item));
			}
		}
		return list;
	}

	/** 版本号 android:versionCode */
	public static int getVersionCode(Context context) {
		// Stays 0 if the package cannot be found.
		int versionCode = 0;
		try {
			String pkName = context.getPackageName();
			versionCode = context.getPackageManager().getPackageInfo(pkName, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/** 版本名 android:versionName */
	public static String getAppVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static boolean isNullString(String str) {
		return str == null || str.length() == 0;
	}

	/** 11 位大陆手机号 */
	public static boolean isMobile(String mobile) {
		// matches tests the whole string: exactly 11 digits, the first of them 1.
		return mobile != null && mobile.matches("1\\d{10}");
	}

	/** 当前是否 WiFi 连接 */
	public static boolean isWiFi(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Only the type of the active network is checked, not whether it is connected.
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/** 只有"确定"的提示框 */
	public static void showAlertDialog(Context context, String title, String msg, boolean cancelable) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
				.setCancelable(cancelable).setPositiveButton("确定", null).show();
	}

	/** 本机 IPv4 地址(只看网卡，不联网)，没有返回 "" */
	public static String getLocalHostIp() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					// Returns the first non-loopback IPv4 address in enumeration order; IPv6
					// addresses are skipped.
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		return "";
	}

	/** 向 Configs.GetUserIP 查询本机的公网 IP，失败返回 "" */
	public static String GetUserIP() {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(Configs.GetUserIP).openConnection();
			conn.setConnectTimeout(10000);
			// The body is read by BaoliaoActivity.readStream, decoded as UTF-8 and trimmed of
			// surrounding whitespace and newlines.
			String ip = new String(BaoliaoActivity.readStream(conn.getInputStream()), "UTF-8").trim();
			conn.disconnect();
			return ip;
		} catch (Exception e) {
			return "";
		}
	}

	/** 全角转半角 */
	public static String ToDBC(String input) {
		if (input == null) {
			return null;
		}
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			// The ideographic space U+3000 becomes an ASCII space.
			if (c[i] == '\u3000') {
				c[i] = ' ';
			} else if (c[i] > '\uFF00' && c[i] < '\uFF5F') {
				// Full-width forms U+FF01 to U+FF5E sit 0xFEE0 above ASCII: U+FF21 (Ａ) minus
				// 0xFEE0 is 0x41, 'A'.
				c[i] = (char) (c[i] - 0xFEE0);
			}
		}
		return new String(c);
	}

	/** 是否图片文件名 */
	public static boolean IsImgFilename(String filename) {
		if (filename == null) {
			return false;
		}
		// Lowercasing first makes the check case-insensitive, so "A.JPG" matches.
		String name = filename.toLowerCase();
		return name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")
				|| name.endsWith(".gif") || name.endsWith(".bmp");
	}
}
