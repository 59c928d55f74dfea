/*
 * Tests the collection, comment and invite-code screens against the server. setUp registers a
 * fresh user and stores its id and phone so the screens act for it. Tests seed data through
 * JsonHttp, then drive the SwipeListView with footer clicks for the next page, synthetic left
 * swipes and pull-downs. Afterwards they compare the shown rows with what the server lists. The
 * row helpers idle the main looper before reading children, because screen updates wait there.
 */
package com.caldemex.tiennews.taizhou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.caldemex.tiennews.TestSupport;
import com.caldemex.tiennews.common.JsonHttp;
import com.caldemex.tiennews.control.SwipeListView;
import com.caldemex.tiennews.server.NewsServer;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The user's collections, comments and invite code, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class UserListsTest {

	/**
	 * The numbers start with 137 here, apart from the 139 numbers made by UserAccountTest on the
	 * same server.
	 */
	private static int serial = (int) (System.nanoTime() % 100000);
	private final JsonHttp http = new JsonHttp();
	/**
	 * Set in setUp for the account registered there; every test works as this user.
	 */
	private int userid;

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		// For example, serial 500 gives 500 × 7919 = 3959500, so the number is "13703959500".
		String phone = String.format("137%08d", ++serial * 7919 % 100000000);
		http.PostSMS("PostSMS", phone);
		http.ValidSMS("ValidSMS", phone, NewsServer.lastSmsCode(phone));
		http.UserReg("UserReg", phone, "pw0001", "");
		userid = Integer.parseInt(new JSONObject(http.UserLogin("UserLogin", phone, "pw0001", ""))
				.getJSONObject("data").getString("userid"));
		// Only userid and Phone are stored, which is all these screens read in the tests below.
		RuntimeEnvironment.getApplication().getSharedPreferences("User", Context.MODE_PRIVATE).edit()
				.putString("userid", String.valueOf(userid)).putString("Phone", phone).commit();
	}

	@Test
	public void collectionsPageSwipeDeleteAndOpen() throws Exception {
		// Twelve collects against a page of ten, so the footer click loads the last two.
		for (int newsId = 1; newsId <= 12; newsId++) {
			http.SetCollect("SetCollect", newsId, userid);
		}
		MyCollectActivity screen = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
		SwipeListView list = screen.findViewById(R.id.vp_newslist);
		TestSupport.await("page 1", () -> rows(list) == 10);
		assertEquals("防汛演练在椒江举行", text(list, 0, R.id.thumb_title)); // newest collect first: news 12
		list.findViewById(R.id.xlistview_footer_content).performClick();
		TestSupport.await("page 2", () -> rows(list) == 12);

		swipeOpen(list, 1); // news 11
		View row = row(list, 1);
		row.findViewById(R.id.item_right).performClick();
		TestSupport.await("row deleted", () -> rows(list) == 11);
		assertEquals("多地发布高温预警", text(list, 1, R.id.thumb_title)); // news 10 moved up
		// The swiped row view is scrolled back closed once the delete is handled.
		assertEquals(0, row.getScrollX());
		// The server lists newest first, without news 11.
		assertEquals(Arrays.asList(12, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1), collected());

		// The left part opens the news page with the id passed as a string extra.
		row(list, 0).findViewById(R.id.item_left).performClick();
		Intent open = shadowOf(screen).getNextStartedActivity();
		assertEquals(NewsActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("12", open.getStringExtra("newsId"));
	}

	@Test
	public void collectionsRefreshWhileDeletingAndOpenOnSilentNetwork() throws Exception {
		for (int newsId = 1; newsId <= 3; newsId++) {
			http.SetCollect("SetCollect", newsId, userid);
		}
		MyCollectActivity screen = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
		SwipeListView list = screen.findViewById(R.id.vp_newslist);
		TestSupport.await("rows", () -> rows(list) == 3);
		pullRefresh(list);
		TestSupport.await("refreshed", () -> rows(list) == 3);
		swipeOpen(list, 1); // news 2
		row(list, 1).findViewById(R.id.item_right).performClick();
		// Polls the server for up to five seconds until it lists fewer than three collects; the
		// main looper is not idled, so the screen has not yet handled the delete's answer.
		for (long end = System.currentTimeMillis() + 5000; collected().size() == 3 && System.currentTimeMillis() < end; ) {
			Thread.sleep(20); // the server deletes; the answer waits on the main looper
		}
		pullRefresh(list); // empties the rows before the delete's answer is handled
		TestSupport.await("reloaded", () -> rows(list) == 2);
		// News 3, newest first, now heads the two rows left.
		assertEquals("市运会田径比赛精彩瞬间", text(list, 0, R.id.thumb_title));
		assertEquals(Arrays.asList(3, 1), collected());

		NewsServer.stop(); // a network that takes the request and never answers: the screen still opens at once
		// A socket bound on port 80 of that host queues connections but never replies; the screen
		// must finish setting up within five seconds anyway.
		try (ServerSocket silent = new ServerSocket(80, 50, InetAddress.getByName("service.newsportal.example"))) {
			long start = System.currentTimeMillis();
			Robolectric.buildActivity(MyCollectActivity.class).setup();
			assertTrue(System.currentTimeMillis() - start < 5000);
		}
	}

	@Test
	public void commentsShowReviewStatusSwipeDeleteAndOpen() throws Exception {
		// Eleven comments fill one page of ten plus one more behind the footer.
		for (int newsId = 1; newsId <= 11; newsId++) {
			http.AddComment("AddComment", newsId, userid, "评论" + newsId, "");
		}
		MyCommentActivity screen = Robolectric.buildActivity(MyCommentActivity.class).setup().get();
		SwipeListView list = screen.findViewById(R.id.vp_commentlist);
		TestSupport.await("page 1", () -> rows(list) == 10);
		assertEquals("评论11", text(list, 0, R.id.item_content));
		// Newly added comments show the waiting-for-review label.
		assertEquals("待审核", text(list, 0, R.id.item_ispost));
		list.findViewById(R.id.xlistview_footer_content).performClick();
		TestSupport.await("page 2", () -> rows(list) == 11);

		swipeOpen(list, 0);
		row(list, 0).findViewById(R.id.item_right).performClick();
		TestSupport.await("row deleted", () -> rows(list) == 10);
		assertEquals("评论10", text(list, 0, R.id.item_content));
		// The server's own list now has ten, with comment 10 first.
		JSONArray mine = new JSONObject(http.GetUserCommentList("GetUserCommentList", userid, 20, 0))
				.getJSONObject("data").getJSONArray("list");
		assertEquals(10, mine.length());
		assertEquals("评论10", mine.getJSONObject(0).getString("content"));

		row(list, 0).findViewById(R.id.item_left).performClick();
		assertEquals("10", shadowOf(screen).getNextStartedActivity().getStringExtra("newsId"));
		pullRefresh(list);
		TestSupport.await("refreshed", () -> rows(list) == 10);

		TestSupport.loginSeedUser(screen); // the seed user's comments are reviewed
		MyCommentActivity seed = Robolectric.buildActivity(MyCommentActivity.class).setup().get();
		SwipeListView seedList = seed.findViewById(R.id.vp_commentlist);
		TestSupport.await("seed comments", () -> rows(seedList) > 0);
		// The seed account's last comment row shows the reviewed label.
		assertEquals("已审核", text(seedList, rows(seedList) - 1, R.id.item_ispost));
	}

	@Test
	public void inviteCodeTakenOnceThenShown() {
		// Submit becomes visible once the screen learns that no code is bound. An empty or unknown
		// code draws a toast and keeps submit enabled, and a valid code finishes the screen.
		// Reopened, the screen shows the bound code read-only with submit hidden.
		MyInviteActivity invite = Robolectric.buildActivity(MyInviteActivity.class).setup().get();
		View submit = invite.findViewById(R.id.btn_submit);
		EditText code = invite.findViewById(R.id.et_invite);
		TestSupport.await("editable", () -> submit.getVisibility() == View.VISIBLE);
		assertTrue(code.isEnabled());
		assertEquals("请输入邀请码", toastAfter(submit));
		code.setText("NOCODE");
		assertEquals("邀请码错误，请输入正确的邀请码", toastAfter(submit));
		assertTrue(submit.isEnabled());
		code.setText("TZ0001");
		assertEquals("提交邀请码成功", toastAfter(submit));
		assertTrue(invite.isFinishing());

		MyInviteActivity again = Robolectric.buildActivity(MyInviteActivity.class).setup().get();
		EditText shown = again.findViewById(R.id.et_invite);
		TestSupport.await("bound code", () -> "TZ0001".equals(shown.getText().toString()));
		assertFalse(shown.isEnabled());
		assertEquals(View.GONE, again.findViewById(R.id.btn_submit).getVisibility());
	}

	// ---- helpers

	/** Item rows the list shows (its header and footer left out). */
	private static int rows(ListView list) {
		// getCount includes header and footer views, so they are subtracted.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static View row(ListView list, int item) {
		shadowOf(Looper.getMainLooper()).idle(); // lays out rows changed since the last look
		// Children are indexed from the first visible position, so this finds only rows that are
		// on screen.
		return list.getChildAt(item + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
	}

	private static String text(ListView list, int item, int id) {
		return ((TextView) row(list, item).findViewById(id)).getText().toString();
	}

	/** Drags the item's row to the left as a finger would, and checks that its delete button is open. */
	private static void swipeOpen(SwipeListView list, int item) {
		View row = row(list, item);
		// Starts at 80 percent of the list width, halfway down the row, then moves 30 pixels and
		// then the full right-view width to the left.
		float x = list.getWidth() * 0.8f, y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		for (float[] step : new float[][] {{MotionEvent.ACTION_DOWN, x}, {MotionEvent.ACTION_MOVE, x - 30},
				{MotionEvent.ACTION_MOVE, x - list.getRightViewWidth()}, {MotionEvent.ACTION_UP, x - list.getRightViewWidth()}}) {
			// Event times advance 20 ms per step.
			MotionEvent e = MotionEvent.obtain(t, t += 20, (int) step[0], step[1], y, 0);
			list.dispatchTouchEvent(e);
			e.recycle();
		}
		// The row is open when it is scrolled by exactly the width of its right view.
		assertEquals(list.getRightViewWidth(), row.getScrollX());
	}

	/** Pulls the list down from its top as a finger would, far enough to start a refresh, and checks that the list knows it was emptied. */
	private static void pullRefresh(ListView list) {
		TestSupport.pullDown(list);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, list.getEmptyView().getVisibility()); // its loading view
	}

	private List<Integer> collected() throws Exception {
		// Reads the first twenty collects as the server orders them, newest first.
		JSONArray l = new JSONObject(http.GetCollectList("GetCollectList", userid, 20, 0)).getJSONObject("data").getJSONArray("list");
		List<Integer> out = new ArrayList<Integer>();
		for (int i = 0; i < l.length(); i++) {
			out.add(l.getJSONObject(i).getInt("newsid"));
		}
		return out;
	}

	private static String toastAfter(View button) {
		// Cleared so the wait returns only the toast raised by this click.
		ShadowToast.reset();
		button.performClick();
		return TestSupport.await("toast", ShadowToast::getTextOfLatestToast);
	}
}
