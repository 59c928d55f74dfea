/*
 * Builds the search, topic, video and activity screens under Robolectric against one server
 * started for the whole class. It reads their lists through the adapters TestSupport.rows returns,
 * and next() gives the intent each tap starts. The search tests cover keyword checks, paging from
 * the list footer, pull-to-refresh, and the submit button being disabled while a page loads. The
 * topic test checks section and item rows and the section grid's jump. The video and activity
 * screens share focusList for their carousel header, and the last test runs both with the server
 * stopped, starting it again at the end.
 */
package com.caldemex.tiennews.taizhou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.caldemex.tiennews.TestSupport.next;
import static com.caldemex.tiennews.TestSupport.rows;
import static com.caldemex.tiennews.TestSupport.title;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.caldemex.tiennews.TestSupport;
import com.caldemex.tiennews.common.Utils;
import com.caldemex.tiennews.server.NewsServer;
import com.caldemex.tiennews.xlist.XListView;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Lists outside the news tab: search, topic, and the label screens VideoActivity / ActivityActivity. */
@RunWith(RobolectricTestRunner.class)
public class NewsSearchTopicTest {

	@BeforeClass
	public static void server() {
		// Started once for the class, so a test that stops the server must start it again itself,
		// as the last test does.
		TestSupport.startServer();
	}

	private static void layout() {
		// Advancing the clock 100 ms runs posted work such as layout passes and scrolls, which the
		// list needs before its positions are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private static String search(NewsSearchActivity search, String key) {
		((EditText) search.findViewById(R.id.et_search)).setText(key);
		search.findViewById(R.id.btn_submit).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// A dialog left from an earlier call was dismissed, so only a showing dialog counts as
		// this search's answer; null means the keyword was accepted.
		if (dialog == null || !dialog.isShowing()) {
			return null;
		}
		dialog.dismiss();
		// Gives "title:message", with the message trimmed.
		return shadowOf(dialog).getTitle() + ":" + shadowOf(dialog).getMessage().toString().trim();
	}

	@Test
	public void searchResultsPagesAndTaps() {
		NewsSearchActivity search = Robolectric.buildActivity(NewsSearchActivity.class).setup().get();
		ListView list = (ListView) search.findViewById(R.id.searchlist);
		assertEquals(null, search(search, "防汛"));
		TestSupport.await("results", () -> rows(list).getCount() > 0);
		ListAdapter rows = rows(list);
		assertEquals(4, rows.getCount());
		assertEquals("专题：2024夏季防汛", title(rows, 0));
		// Row 2 has a picture, and its width is set above zero when the row is bound.
		assertTrue(rows.getView(2, null, list).findViewById(R.id.thumb_pic1).getLayoutParams().width > 0);

		// Row 0 is an article and opens NewsByLinkActivity with its id; row 1 carries a link and
		// opens LinkNewsActivity with it.
		rows.getView(0, null, list).findViewById(R.id.item_left).performClick();
		Intent article = next(search);
		assertEquals(NewsByLinkActivity.class.getName(), article.getComponent().getClassName());
		assertEquals("20", article.getStringExtra("newsId"));
		rows.getView(1, null, list).findViewById(R.id.item_left).performClick();
		Intent link = next(search);
		assertEquals(LinkNewsActivity.class.getName(), link.getComponent().getClassName());
		assertEquals("http://www.news-portal.example/zhuanti/16.htm", link.getStringExtra("linkurl"));

		// the next page is empty: message, nothing appended; no new search while it loads
		list.setSelection(list.getCount() - 1);
		layout();
		// Clicking the footer asks for page 2, and submit stays disabled until that page answers.
		list.findViewById(R.id.xlistview_footer_content).performClick();
		assertFalse(search.findViewById(R.id.btn_submit).isEnabled());
		TestSupport.await("page 2", () -> "已经是全部数据了！".equals(ShadowToast.getTextOfLatestToast()));
		// The empty page 2 adds no rows, so the count stays 4 and submit is enabled again.
		assertEquals(4, rows(list).getCount());
		assertTrue(search.findViewById(R.id.btn_submit).isEnabled());

		// pull to refresh, and a touch lays the list out (touch mode) before page 1 comes again
		ReflectionHelpers.<XListView.IXListViewListener>getField(list, "mListener").onRefresh();
		assertFalse(search.findViewById(R.id.btn_submit).isEnabled());
		list.onTouchModeChanged(true);
		TestSupport.await("page 1 again", () -> rows(list).getCount() == 4);
	}

	@Test
	public void searchKeywordChecksAndEmptyResult() {
		NewsSearchActivity search = Robolectric.buildActivity(NewsSearchActivity.class).setup().get();
		ListView list = (ListView) search.findViewById(R.id.searchlist);
		assertEquals("提示信息:请输入关键字！", search(search, ""));
		// Ten characters repeated three times plus one makes 31 characters, one over the limit of
		// 30; the next call, with exactly 30, passes the check.
		assertEquals("提示信息:输入的关键字超过30个字符！", search(search, "一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一"));
		assertEquals(null, search(search, "一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十"));
		// The 30-character keyword finds nothing: a toast says so, the list is hidden and submit
		// is enabled again.
		TestSupport.await("no results", () -> "已经是全部数据了！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, list.getVisibility());
		assertTrue(search.findViewById(R.id.btn_submit).isEnabled());
	}

	@Test
	public void topicShowsSectionsRowsAndShares() {
		Intent open = new Intent().putExtra("topicId", 1);
		SpecialActivity topic = Robolectric.buildActivity(SpecialActivity.class, open).setup().get();
		// The list is looked up only after await sees it present, since it may not exist right
		// after setup.
		TestSupport.await("topic", () -> topic.findViewById(R.id.spacial_listview));
		ListView list = (ListView) topic.findViewById(R.id.spacial_listview);
		assertEquals("2024夏季防汛", ((TextView) topic.findViewById(R.id.tv_detail)).getText().toString());
		assertEquals("汛期来临,本网推出夏季防汛专题。", ((TextView) topic.findViewById(R.id.tv_brief)).getText().toString());
		// The header image is made as wide as the window.
		assertEquals(Utils.getWindowsWidth(topic), topic.findViewById(R.id.iv_headimage).getLayoutParams().width);

		// rows: section 最新动态, 12 (one picture), 13 (text), 14 (three pictures), section 防汛知识, 15, 16 (link)
		ListAdapter rows = rows(list);
		// Two section rows and five article rows.
		assertEquals(7, rows.getCount());
		View section = rows.getView(4, null, list);
		assertEquals("防汛知识", ((TextView) section.findViewById(R.id.thumb_title)).getText().toString());
		// Section rows show their name in thumb_title and hide rl_tips.
		assertEquals(View.GONE, section.findViewById(R.id.rl_tips).getVisibility());
		View text = rows.getView(2, null, list);
		assertEquals("防汛物资储备到位", ((TextView) text.findViewById(R.id.thumb_title)).getText().toString());
		assertEquals("2024-06-09", ((TextView) text.findViewById(R.id.thumb_addtime)).getText().toString());
		// A text row shows its date and hides the label.
		assertEquals(View.GONE, text.findViewById(R.id.thumb_labelname).getVisibility());
		View three = rows.getView(3, null, list);
		assertEquals(View.VISIBLE, three.findViewById(R.id.thumb_pic2).getVisibility());
		assertTrue(three.findViewById(R.id.thumb_pic2).getLayoutParams().width > 0);

		// section grid jumps to its section
		GridView grid = (GridView) topic.findViewById(R.id.itemGridView);
		assertEquals(2, grid.getAdapter().getCount());
		layout();
		// 1 + 4 is the list position of the section row at adapter index 4, after one leading row;
		// before the tap it is below the visible rows.
		assertTrue(list.getLastVisiblePosition() < 1 + 4);
		// Grid cell 1 is the second section, 防汛知识.
		grid.getChildAt(1).performClick();
		layout();
		assertTrue(list.getFirstVisiblePosition() > 0 && list.getLastVisiblePosition() >= 1 + 4); // list stops at its end

		rows.getView(1, null, list).findViewById(R.id.item_left).performClick();
		Intent article = next(topic);
		assertEquals(NewsByLinkActivity.class.getName(), article.getComponent().getClassName());
		assertEquals("12", article.getStringExtra("newsId"));
		rows.getView(6, null, list).findViewById(R.id.item_left).performClick();
		assertEquals("http://www.news-portal.example/zhuanti/16.htm", next(topic).getStringExtra("linkurl"));
		rows.getView(0, null, list).findViewById(R.id.item_left).performClick();
		// A section row opens nothing.
		assertEquals(null, next(topic));

		Intent send = TestSupport.shared(topic);
		assertEquals("2024夏季防汛", send.getStringExtra(Intent.EXTRA_SUBJECT));
		// The shared link is built from topicId, here 1.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://app.news.example/topic.aspx?topicId=1"));
	}

	/** Waits for the screen's list, checks the carousel's title against the focus page shown and that a tap on it opens nothing, gives the list. */
	private static ListView focusList(Activity screen, String... focus) {
		ListView list = (ListView) screen.findViewById(R.id.lv_focusList);
		TestSupport.await("list", () -> list.getAdapter() != null && rows(list).getCount() > 0);
		int page = ((ViewPager) screen.findViewById(R.id.viewpager)).getCurrentItem(); // the pager turns every 5 s
		assertEquals(focus[page], ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
		list.performItemClick(null, 1, 0); // the carousel (header row 1 under the pull header)
		assertNull(next(screen));
		return list;
	}

	@Test
	public void videoScreenFocusListAndTaps() {
		ActivityController<VideoActivity> screen = Robolectric.buildActivity(VideoActivity.class).setup();
		VideoActivity video = screen.get();
		ListView list = focusList(video, "视频集锦：龙舟赛", "视频：少年足球联赛决赛");
		ListAdapter rows = rows(list);
		assertEquals(3, rows.getCount()); // labelid 2: 21, 18, 7
		assertTrue(rows.getView(1, null, list).findViewById(R.id.thumb_pic1).getLayoutParams().width > 0);
		// Position 2 is adapter row 0, after the pull header and the carousel, and carries a live
		// link; position 3 is row 1, an article opened in NewsActivity.
		list.performItemClick(null, 2, 0);
		assertEquals("http://www.news-portal.example/live/21.htm", next(video).getStringExtra("linkurl"));
		list.performItemClick(null, 2 + 1, 0);
		Intent article = next(video);
		assertEquals(NewsActivity.class.getName(), article.getComponent().getClassName());
		assertEquals("18", article.getStringExtra("newsId"));
		screen.destroy(); // its carousel timer stops with it
	}

	@Test
	public void activityScreenFocusListAndTaps() {
		ActivityController<ActivityActivity> screen = Robolectric.buildActivity(ActivityActivity.class).setup();
		ActivityActivity hd = screen.get();
		ListView list = focusList(hd, "活动：全民健身日开跑", "活动：端午包粽子比赛报名");
		ListAdapter rows = rows(list);
		assertEquals(3, rows.getCount()); // labelid 5: 22, 19, 9
		// The big picture of row 1 is as wide as the window.
		assertEquals(Utils.getWindowsWidth(hd), rows.getView(1, null, list).findViewById(R.id.big_pic).getLayoutParams().width);
		// As on the video screen, row 0 at list position 2 carries a link and row 1 is an article.
		list.performItemClick(null, 2, 0);
		Intent link = next(hd);
		assertEquals(LinkNewsActivity.class.getName(), link.getComponent().getClassName());
		assertEquals("http://www.news-portal.example/hd/22.htm", link.getStringExtra("linkurl"));
		list.performItemClick(null, 2 + 1, 0);
		Intent article = next(hd);
		assertEquals(NewsActivity.class.getName(), article.getComponent().getClassName());
		assertEquals("19", article.getStringExtra("newsId"));
		screen.destroy(); // its carousel timer stops with it
	}

	@Test
	public void videoAndActivityScreensWithoutAnswer() {
		NewsServer.stop(); // neither the carousel nor the list comes: the screen says so, with no carousel
		try {
			for (Class<? extends Activity> screen : new Class[] {VideoActivity.class, ActivityActivity.class}) {
				// Clearing toasts makes the await below wait for this screen's toast, not the
				// previous screen's.
				ShadowToast.reset();
				ActivityController<? extends Activity> c = Robolectric.buildActivity(screen).setup();
				// With the server stopped, each screen's failed loads end in the same toast as an
				// empty list.
				TestSupport.await("no data", () -> "已经是全部数据了！".equals(ShadowToast.getTextOfLatestToast()));
				assertEquals(View.GONE, c.get().findViewById(R.id.loading).getVisibility());
				// Adapter position 1 is the carousel row; binding it with null views is enough to
				// read its layout params.
				View carousel = ((ListView) c.get().findViewById(R.id.lv_focusList)).getAdapter().getView(1, null, null);
				// Height 0 collapses the carousel, so none of it shows.
				assertEquals(0, carousel.findViewById(R.id.fl_focus).getLayoutParams().height);
				c.destroy();
			}
		} finally {
			// In finally, so the server is back for the class's other tests even when an assertion
			// fails.
			TestSupport.startServer();
		}
	}
}
