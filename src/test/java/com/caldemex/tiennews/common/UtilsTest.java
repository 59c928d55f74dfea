/*
 * Checks two Utils rules under Robolectric. The first is getTimeDiffString's wording for
 * timestamps made a known span before now. The second is how initChannel merges the server's
 * channels with the choice stored as JSON under "channel" in the "User" prefs. That merge is read
 * back through getSelectedChannel and checked against the raw stored JSON.
 */
package com.caldemex.tiennews.common;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import com.caldemex.tiennews.model.ChannelItemModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the news lists rest on: relative time of a row, and the channel strip's merge with the stored choice. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	/**
	 * Gives the current time minus millis as a "yyyy-MM-dd HH:mm:ss" string, so getTimeDiffString
	 * sees a timestamp exactly that far back.
	 */
	private static String ago(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - millis));
	}

	@Test
	public void timeDiffText() {
		// Each span sits just above a whole unit (5 min 10 s, 3 h 5 min, 2 days 1 h). Time passing
		// during the run only adds to the span, and there is most of a unit of slack before the
		// count would change.
		long minute = 60 * 1000L, hour = 60 * minute, day = 24 * hour;
		assertEquals("刚刚", Utils.getTimeDiffString(ago(10 * 1000L)));
		assertEquals("5分钟前", Utils.getTimeDiffString(ago(5 * minute + 10 * 1000L)));
		assertEquals("3小时前", Utils.getTimeDiffString(ago(3 * hour + 5 * minute)));
		assertEquals("2天前", Utils.getTimeDiffString(ago(2 * day + hour)));
		// A fixed old timestamp is not made relative: only its date part comes back.
		assertEquals("2024-06-01", Utils.getTimeDiffString("2024-06-01 08:10:00"));
	}

	/**
	 * Builds channel models from alternating id and title arguments. An odd count fails with an
	 * out-of-bounds index on the missing title.
	 */
	private static ArrayList<ChannelItemModel> channels(Object... idAndTitle) {
		ArrayList<ChannelItemModel> list = new ArrayList<>();
		for (int i = 0; i < idAndTitle.length; i += 2) {
			ChannelItemModel c = new ChannelItemModel();
			c.setChannelId((Integer) idAndTitle[i]);
			c.setChannelName((String) idAndTitle[i + 1]);
			list.add(c);
		}
		return list;
	}

	/**
	 * Flattens the selected strip to id+title strings, so order, ids and renamed titles are all
	 * checked in one list comparison.
	 */
	private static List<String> selected(SharedPreferences prefs) throws Exception {
		List<String> names = new ArrayList<>();
		for (ChannelItemModel c : Utils.getSelectedChannel(prefs)) {
			names.add(c.getChannelId() + c.getChannelName());
		}
		return names;
	}

	@Test
	public void channelMergeKeepsStoredChoiceAndOrder() throws Exception {
		// The same "User" prefs file that loginSeedUser writes, where initChannel keeps its JSON.
		// Robolectric gives each test fresh prefs, so the first call sees nothing stored.
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("User", Context.MODE_PRIVATE);
		// first start: every server channel, in the server's order
		Utils.initChannel(prefs, channels(1, "首页", 2, "本地", 3, "国内"));
		// With nothing stored yet, every server channel is selected, in server order.
		assertEquals(Arrays.asList("1首页", "2本地", "3国内"), selected(prefs));

		// what the channel manager stored: 体育 moved up, 国内 dropped from the strip
		prefs.edit().putString("channel", "[{\"kindid\":1,\"title\":\"首页\",\"selected\":1},{\"kindid\":4,\"title\":\"体育\",\"selected\":1},"
				+ "{\"kindid\":2,\"title\":\"本地\",\"selected\":1},{\"kindid\":3,\"title\":\"国内\",\"selected\":0},"
				+ "{\"kindid\":5,\"title\":\"财经\",\"selected\":1}]").commit();
		// the server no longer has 财经, renames 本地 and adds 科技
		Utils.initChannel(prefs, channels(1, "首页", 2, "本市", 3, "国内", 4, "体育", 6, "科技"));
		// Stored order and choices win, and the renamed title comes from the server. The channel
		// the server dropped is gone, and the new channel joins the selected strip after the
		// stored ones.
		assertEquals(Arrays.asList("1首页", "4体育", "2本市", "6科技"), selected(prefs));
		// The stored list still holds five entries. The deselected channel is kept, with selected
		// 0, as the last one.
		JSONArray stored = new JSONArray(prefs.getString("channel", null));
		assertEquals(5, stored.length());
		assertEquals(3, stored.getJSONObject(4).getInt("kindid"));
		assertEquals(0, stored.getJSONObject(4).getInt("selected"));
	}
}
