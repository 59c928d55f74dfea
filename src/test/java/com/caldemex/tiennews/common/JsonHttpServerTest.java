package com.caldemex.tiennews.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.caldemex.tiennews.server.NewsServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's own JsonHttp (through the ksoap2 stand-in) against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class JsonHttpServerTest {

	@BeforeClass
	public static void startServer() throws Exception {
		NewsServer.start();
	}

	@AfterClass
	public static void stopServer() {
		NewsServer.stop();
	}

	@Test
	public void newsListPages() throws Exception {
		JsonHttp http = new JsonHttp();
		JSONObject page1 = new JSONObject(http.GetNewsList("GetNewsList", 1, 10, 0));
		JSONObject page2 = new JSONObject(http.GetNewsList("GetNewsList", 1, 10, 10));
		assertEquals(1, page1.getInt("ret"));
		int record = page1.getJSONObject("data").getInt("record");
		JSONArray list1 = page1.getJSONObject("data").getJSONArray("list");
		JSONArray list2 = page2.getJSONObject("data").getJSONArray("list");
		assertTrue(record >= 20);
		assertEquals(record, page2.getJSONObject("data").getInt("record"));
		assertEquals(10, list1.length());
		assertEquals(10, list2.length());
		assertNotEquals(list1.getJSONObject(0).getInt("newsid"), list2.getJSONObject(0).getInt("newsid"));
		assertTrue(list1.getJSONObject(9).getInt("newsid") > list2.getJSONObject(0).getInt("newsid"));
	}

	@Test
	public void loginWrongThenRightPassword() throws Exception {
		JsonHttp http = new JsonHttp();
		assertEquals(2, new JSONObject(http.UserLogin("UserLogin", "13800000000", "654321", null)).getInt("ret"));
		JSONObject ok = new JSONObject(http.UserLogin("UserLogin", "13800000000", "123456", null));
		assertEquals(1, ok.getInt("ret"));
		JSONObject data = ok.getJSONObject("data");
		assertEquals("1", (String) data.get("userid"));
		for (String key : new String[] {"nick", "name", "faceurl", "gender", "appcode"}) {
			assertTrue(key, data.get(key) instanceof String);
		}
	}

	@Test
	public void newCommentWaitsForReview() throws Exception {
		JsonHttp http = new JsonHttp();
		String text = "评论 " + System.nanoTime();
		assertEquals(1, new JSONObject(http.AddComment("AddComment", 3, 1, text, null)).getInt("ret"));

		JSONArray mine = new JSONObject(http.GetUserCommentList("GetUserCommentList", 1, 10, 0))
				.getJSONObject("data").getJSONArray("list");
		JSONObject newest = mine.getJSONObject(0);
		assertEquals(text, newest.getString("content"));
		assertEquals(3, newest.getInt("newsid"));
		assertEquals("0", newest.getString("ispost"));

		JSONArray shown = new JSONObject(http.GetCommentList("GetCommentList", 3, 10, 0))
				.getJSONObject("data").getJSONArray("list");
		for (int i = 0; i < shown.length(); i++) {
			assertNotEquals(text, shown.getJSONObject(i).getString("content"));
		}
		JSONArray reviewed = new JSONObject(http.GetCommentList("GetCommentList", 20, 10, 0))
				.getJSONObject("data").getJSONArray("list");
		assertTrue(reviewed.length() > 0);
	}
}
