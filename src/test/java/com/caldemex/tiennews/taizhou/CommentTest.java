/*
 * Drives NewsCommentActivity and AddCommentActivity under Robolectric, building each screen from
 * the intent extras it reads and waiting for the server's answers through TestSupport.await or by
 * idling the main looper. The list tests check the header fields, the rows the adapter binds and
 * paging at ten rows a page. The add tests check the order of the checks: text first, then login,
 * then sending. Through JsonHttp they also check that a sent comment is stored unreviewed and kept
 * out of the article's public list.
 */
package com.caldemex.tiennews.taizhou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.caldemex.tiennews.TestSupport;
import com.caldemex.tiennews.common.JsonHttp;
import com.caldemex.tiennews.server.NewsServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The comment list of an article and the add-comment screen, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class CommentTest {

	/**
	 * Runs before each test, so the server stopped in addCommentChecksTextThenLogin is running
	 * again for the next test.
	 */
	@Before
	public void setUp() {
		TestSupport.startServer();
	}

	/**
	 * The list screen takes newsId as a String extra, while record is an int, the comment count
	 * shown in the header.
	 */
	private static NewsCommentActivity comments(int newsId, String title, int record) {
		return Robolectric.buildActivity(NewsCommentActivity.class, new Intent().putExtra("newsId", String.valueOf(newsId))
				.putExtra("newsTitle", title).putExtra("comment_record", record)).setup().get();
	}

	/** The content text of row i as the list's adapter binds it. */
	private static String row(ListView list, int i) {
		// Binds a fresh row with a null convertView, so the text comes from the adapter's data and
		// not from a recycled view.
		return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.thumb_content)).getText().toString();
	}

	@Test
	public void listShowsReviewedCommentsAndOpensAddComment() throws Exception {
		NewsCommentActivity a = comments(20, "专题：2024夏季防汛", 2);
		assertEquals("专题：2024夏季防汛", ((TextView) a.findViewById(R.id.comment_newstitle)).getText().toString());
		assertEquals("2", ((TextView) a.findViewById(R.id.comment_record)).getText().toString());
		ListView list = a.findViewById(R.id.list_comment);
		TestSupport.await("comments", () -> list.getAdapter().getCount() == 2);
		assertEquals("希望多发布一些防汛知识。", row(list, 0));
		assertEquals("防汛工作做得很扎实，点赞！", row(list, 1));
		View loading = a.findViewById(R.id.loading);
		for (int i = 0; i < 20; i++) { // all comments are in: the last row in sight asks for no further page
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(View.GONE, loading.getVisibility());
			// Sleeping between idles gives any page load the scroll might start time to post its
			// result, so a late switch of the loading view to visible would be caught.
			Thread.sleep(50);
		}

		a.findViewById(R.id.add_comment).performClick();
		Intent add = shadowOf(a).getNextStartedActivity();
		assertEquals(AddCommentActivity.class.getName(), add.getComponent().getClassName());
		// The id arrives as the int 20, though the list screen was given it as the String "20".
		assertEquals(20, add.getIntExtra("newsId", 0));
	}

	@Test
	public void listLoadsNextPageAtBottom() {
		// 12 comments at ten a page: the first load gives the texts numbered 12 down to 3, and the
		// second adds 2 and 1.
		NewsCommentActivity a = comments(10, "多地发布高温预警", 12);
		ListView list = a.findViewById(R.id.list_comment);
		TestSupport.await("first page", () -> list.getAdapter().getCount() == 10);
		assertEquals("高温注意防暑 12", row(list, 0));
		// Selecting the last row is repeated on each check, so the scroll that asks for page two
		// happens once the first page is laid out.
		TestSupport.await("second page", () -> {
			list.setSelection(list.getAdapter().getCount() - 1);
			return list.getAdapter().getCount() == 12;
		});
		assertEquals("高温注意防暑 3", row(list, 9));
		assertEquals("高温注意防暑 1", row(list, 11));
	}

	private static AddCommentActivity addComment(int newsId, String text) {
		// The text is set before the click so the screen's checks see it; the caller arranges
		// login and server state beforehand.
		AddCommentActivity a = Robolectric.buildActivity(AddCommentActivity.class, new Intent().putExtra("newsId", newsId))
				.setup().get();
		((EditText) a.findViewById(R.id.et_comment_content)).setText(text);
		a.findViewById(R.id.add_comment).performClick();
		return a;
	}

	@Test
	public void addCommentWaitsForReview() throws Exception {
		TestSupport.loginSeedUser(RuntimeEnvironment.getApplication());
		// nanoTime makes the text unique per run, so the checks below match this comment and not
		// one left by an earlier run.
		String text = "评论 " + System.nanoTime();
		AddCommentActivity a = addComment(3, text);
		TestSupport.await("submitted", a::isFinishing);
		assertEquals("您的评论提交成功，审核通过后才能显示，请耐心等待！", ShadowToast.getTextOfLatestToast());

		JsonHttp http = new JsonHttp();
		// Reads page 1 of the logged-in user's comments at ten a page, and takes entry 0 as the
		// comment just sent.
		JSONObject mine = new JSONObject(http.GetUserCommentList("GetUserCommentList", 1, 10, 0))
				.getJSONObject("data").getJSONArray("list").getJSONObject(0);
		assertEquals(text, mine.getString("content"));
		assertEquals(3, mine.getInt("newsid"));
		// ispost "0" marks the comment as not yet reviewed, which is why the public list below
		// must not contain it.
		assertEquals("0", mine.getString("ispost"));
		JSONArray shown = new JSONObject(http.GetCommentList("GetCommentList", 3, 10, 0)).getJSONObject("data").getJSONArray("list");
		assertFalse(shown.toString().contains(text));
	}

	@Test
	public void addCommentChecksTextThenLogin() {
		// An empty text and an all-space text are both refused with a toast before any login
		// check, and the screen stays open.
		for (String blank : new String[] {"", "   "}) {
			AddCommentActivity a = addComment(3, blank);
			assertEquals("请输入评论内容！", ShadowToast.getTextOfLatestToast());
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
			assertFalse(a.isFinishing());
		}
		AddCommentActivity a = addComment(3, "写点什么");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("登录后才能收藏，是否登录？", shadowOf(dialog).getMessage().toString());
		// Confirming the dialog opens the login screen, and the comment screen stays so the typed
		// text is kept.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(UserLoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertFalse(a.isFinishing());

		TestSupport.loginSeedUser(RuntimeEnvironment.getApplication());
		NewsServer.stop(); // the comment cannot be sent: the user is told and the text stays for another try
		// Clearing earlier toasts makes the await below wait only for the toast of this click.
		ShadowToast.reset();
		a.findViewById(R.id.add_comment).performClick();
		assertEquals("评论提交失败，请稍后重试！", TestSupport.await("toast", ShadowToast::getTextOfLatestToast));
		assertFalse(a.isFinishing());
	}
}
