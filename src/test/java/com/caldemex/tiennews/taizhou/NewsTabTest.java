/*
 * Robolectric tests that drive the news tab inside MainActivity against a local news server,
 * checking the channel strip, the channel manager, the home list and a single channel's list. Each
 * test opens MainActivity, reaches the embedded NewsMainActivity through the local activity
 * manager, and waits until the channel strip has tabs before it clicks, taps rows, pulls or drags.
 * Helpers read the screen back as plain string lists, so an assertion compares whole orders at
 * once. The controller kept in main is shared by openNewsTab and the @After hook, so every test
 * opens the tab through openNewsTab.
 */
package com.caldemex.tiennews.taizhou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.caldemex.tiennews.TestSupport.next;
import static com.caldemex.tiennews.TestSupport.pullDown;
import static com.caldemex.tiennews.TestSupport.rows;
import static com.caldemex.tiennews.TestSupport.title;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.caldemex.tiennews.TestSupport;
import com.caldemex.tiennews.common.Utils;
import com.caldemex.tiennews.control.DragGrid;
import com.caldemex.tiennews.fragment.news.TitleFragment;
import com.caldemex.tiennews.server.NewsServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** The news tab (NewsMainActivity inside MainActivity): channel strip, channel manager, search and user buttons. */
@RunWith(RobolectricTestRunner.class)
public class NewsTabTest {

	/**
	 * JUnit builds a new instance for each test, so this stays null until openNewsTab stores the
	 * controller that closeTabs later hands to TestSupport.
	 */
	private ActivityController<MainActivity> main;

	@BeforeClass
	public static void server() {
		// Runs once for the whole class; the test that stops the server restarts it in a finally
		// block so the tests after it still find it.
		TestSupport.startServer();
	}

	@After
	public void closeTabs() {
		TestSupport.destroyWhenLoaded(main);
	}

	private NewsMainActivity openNewsTab() {
		// setup() takes MainActivity through create, start and resume; the news tab is the child
		// activity its local activity manager currently shows.
		main = Robolectric.buildActivity(MainActivity.class).setup();
		NewsMainActivity news = (NewsMainActivity) main.get().getLocalActivityManager().getCurrentActivity();
		LinearLayout strip = (LinearLayout) news.findViewById(R.id.mRadioGroup_content);
		// The strip is filled only after the channels arrive, so without this wait a caller could
		// see an empty strip.
		TestSupport.await("channel tabs", () -> strip.getChildCount() > 0);
		return news;
	}

	/**
	 * Each strip child is a TextView; the trimmed text gets a trailing "*" when selected, so
	 * ["首页*", "本地"] means the first tab is current.
	 */
	private static List<String> tabs(Activity news) {
		LinearLayout strip = (LinearLayout) news.findViewById(R.id.mRadioGroup_content);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < strip.getChildCount(); i++) {
			names.add(((TextView) strip.getChildAt(i)).getText().toString().trim() + (strip.getChildAt(i).isSelected() ? "*" : ""));
		}
		return names;
	}

	/**
	 * Binds each cell from the adapter with a null convertView instead of reading child views, so
	 * cells that are not laid out yet are listed too.
	 */
	private static List<String> cells(GridView grid) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			names.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.tv_item)).getText().toString());
		}
		return names;
	}

	/** Long press on cell from, move the finger over cell to, lift: DragGrid's own touch path. */
	private static void drag(DragGrid grid, int from, int to) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // layout after the last change
		// Child indexes equal adapter positions only while the first cell is on screen, which
		// holds for the short channel grid.
		View a = grid.getChildAt(from), b = grid.getChildAt(to);
		long t = SystemClock.uptimeMillis();
		// getLeft and getTop are relative to the grid, so these centres are in the grid's own
		// coordinates, which is where dispatched events are read.
		float ax = a.getLeft() + a.getWidth() / 2f, ay = a.getTop() + a.getHeight() / 2f;
		float bx = b.getLeft() + b.getWidth() / 2f, by = b.getTop() + b.getHeight() / 2f;
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, ax, ay, 0));
		// Waiting twice the long-press timeout lets the posted long-press check fire, so DragGrid
		// is in drag mode before the finger moves.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() * 2L));
		// The move and the up keep down time t so they belong to the same gesture; lifting over
		// cell to drops the dragged cell there.
		grid.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, bx, by, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, bx, by, 0));
		// Runs the work the drop posted, so cells() then sees the new order.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void newsTabButtonsAndChannelManager() {
		NewsMainActivity news = openNewsTab();
		assertEquals(Arrays.asList("首页*", "本地", "国内", "体育", "财经"), tabs(news));
		// getNextStartedActivity removes the intent it returns, so the user-button check below
		// sees only that button's start.
		news.findViewById(R.id.btn_search).performClick();
		assertEquals(NewsSearchActivity.class.getName(), shadowOf(news).getNextStartedActivity().getComponent().getClassName());
		news.findViewById(R.id.btn_user).performClick();
		assertEquals(UserHomeActivity.class.getName(), shadowOf(news).getNextStartedActivity().getComponent().getClassName());

		news.findViewById(R.id.button_more_columns).performClick();
		IntentForResult started = shadowOf(news).getNextStartedActivityForResult();
		assertEquals(ChannelActivity.class.getName(), started.intent.getComponent().getClassName());
		// The channel manager is started for a result, and its request code must be CHANNELRESULT
		// for the result to be routed back.
		assertEquals(NewsMainActivity.CHANNELRESULT, started.requestCode);

		// The manager is built from the very intent the tab sent, as the system would start it.
		ChannelActivity channel = Robolectric.buildActivity(ChannelActivity.class, started.intent).setup().get();
		DragGrid mine = (DragGrid) channel.findViewById(R.id.userGridView);
		GridView others = (GridView) channel.findViewById(R.id.otherGridView);
		shadowOf(mine).performItemClick(0); // 首页 stays
		shadowOf(mine).performItemClick(2); // 国内 → 更多频道
		// Runs the work posted by both clicks before the grids are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("首页", "本地", "体育", "财经"), cells(mine));
		assertEquals(Arrays.asList("国内"), cells(others));
		drag(mine, 3, 1); // 财经 拖到第二格
		// Trace: from [首页, 本地, 体育, 财经], 财经 at position 3 is dropped at position 1 and the rest
		// shift right, giving [首页, 财经, 本地, 体育].
		assertEquals(Arrays.asList("首页", "财经", "本地", "体育"), cells(mine));
		channel.findViewById(R.id.btn_back).performClick();
		assertTrue(channel.isFinishing());

		// The result is delivered while the host is paused and the strip is read after resume, in
		// the order the system uses.
		main.pause();
		// ActivityGroup hands a child's result to the child; Robolectric records no child id, so deliver it there
		shadowOf(news).receiveResult(started.intent, shadowOf(channel).getResultCode(), shadowOf(channel).getResultIntent());
		main.resume();
		// The rebuilt strip follows the dragged order, drops 国内 and keeps the first tab selected.
		assertEquals(Arrays.asList("首页*", "财经", "本地", "体育"), tabs(news));
	}


	@Test
	public void homeCarouselPagedListAndRowTaps() {
		NewsMainActivity news = openNewsTab();
		ListView list = (ListView) news.findViewById(R.id.lv_focusList);
		// rows(list) is what the assertions count, so the wait ends once the first page of ten
		// rows is bound.
		TestSupport.await("home page 1", () -> list.getAdapter() != null && rows(list).getCount() == 10);
		ViewPager pager = (ViewPager) news.findViewById(R.id.viewpager);
		assertEquals(3, pager.getAdapter().getCount());
		String[] focus = {"航拍：雨后的古城", "高铁新线今日开通运营", "专题：2024夏季防汛"}; // the pager turns every 5 s
		// The caption follows whichever page is current, so the expected title is looked up by
		// getCurrentItem rather than fixed to page 0.
		assertEquals(focus[pager.getCurrentItem()], ((TextView) news.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("活动：读书月线上报名", title(rows(list), 0)); // newest first
		assertEquals("防汛物资储备到位", title(rows(list), 9));

		// focus tap (targetid 0); row taps: topic → topic screen, targetid 0 → article by id
		pager.getChildAt(0).performClick();
		Intent focusNews = next(news);
		assertEquals(NewsByLinkActivity.class.getName(), focusNews.getComponent().getClassName());
		// The focus item carries target id 0, so NewsByLinkActivity opens it with the article id
		// passed as a string.
		assertEquals("5", focusNews.getStringExtra("newsId"));
		list.performItemClick(null, 1, 0); // the caption strip under the pictures (header row 1) opens nothing
		assertNull(shadowOf(news).getNextStartedActivity());
		list.performItemClick(null, 2 + 2, 0); // rows start below the two header rows
		Intent topic = next(news);
		assertEquals(SpecialActivity.class.getName(), topic.getComponent().getClassName());
		// Position 2 + 2 is row 2, a topic, so SpecialActivity opens with its int topic id.
		assertEquals(1, topic.getIntExtra("topicId", 0));
		// Position 2 + 3 is row 3, an ordinary article, which opens by id.
		list.performItemClick(null, 2 + 3, 0);
		Intent article = next(news);
		assertEquals(NewsByLinkActivity.class.getName(), article.getComponent().getClassName());
		assertEquals("19", article.getStringExtra("newsId"));

		// load more: the footer appends page 2, whose link row (targetid 1) opens the link screen
		list.setSelection(list.getCount() - 1);
		// Lets the list settle at its last row so the footer is laid out before it is tapped.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		list.findViewById(R.id.xlistview_footer_content).performClick();
		// Twenty rows means page 2 was appended after the first ten, not swapped in for them.
		TestSupport.await("home page 2", () -> rows(list).getCount() == 20);
		assertEquals("防汛演练在椒江举行", title(rows(list), 10));
		// Position 2 + 18 is row 18, which lies on page 2 (rows 10 to 19).
		list.performItemClick(null, 2 + 18, 0);
		Intent link = next(news);
		assertEquals(LinkNewsActivity.class.getName(), link.getComponent().getClassName());
		// For these rows linkurl is the plain URL with nothing appended.
		assertEquals("http://www.news-portal.example/finance/4.htm", link.getStringExtra("linkurl"));

		// each row type binds: text, one picture (labelled, not a topic), three pictures, big picture, topic mark
		ListAdapter rows = rows(list);
		// Row 9 is text only: its title and date are bound and the picture is hidden.
		View text = rows.getView(9, null, list);
		assertEquals("防汛物资储备到位", ((TextView) text.findViewById(R.id.thumb_title)).getText().toString());
		assertEquals("2024-06-09", ((TextView) text.findViewById(R.id.thumb_addtime)).getText().toString());
		assertEquals(View.GONE, text.findViewById(R.id.thumb_pic).getVisibility());
		// Row 5 shows one picture, and its label stays hidden because it is not a topic.
		View labelled = rows.getView(5, null, list);
		assertEquals(View.VISIBLE, labelled.findViewById(R.id.thumb_pic).getVisibility());
		assertEquals(View.GONE, labelled.findViewById(R.id.thumb_label).getVisibility());
		View three = rows.getView(8, null, list);
		assertEquals(View.VISIBLE, three.findViewById(R.id.thumb_pic3).getVisibility());
		assertTrue(three.findViewById(R.id.thumb_pic3).getLayoutParams().width > 0);
		// Row 11 is the big-picture type: no title, and the picture is as wide as the window.
		View big = rows.getView(11, null, list);
		assertEquals(View.VISIBLE, big.findViewById(R.id.big_pic).getVisibility());
		assertEquals(View.GONE, big.findViewById(R.id.thumb_title).getVisibility());
		assertEquals(Utils.getWindowsWidth(news), big.findViewById(R.id.big_pic).getLayoutParams().width);
		// Row 2 is the topic row that opened SpecialActivity above, so its label is visible.
		assertEquals(View.VISIBLE, rows.getView(2, null, list).findViewById(R.id.thumb_label).getVisibility());

		// pull to refresh starts again at page 1
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		pullDown(list);
		// A count of ten after twenty shows that a refresh replaces the rows rather than adding to
		// them.
		TestSupport.await("refreshed", () -> rows(list).getCount() == 10);
		assertEquals("活动：读书月线上报名", title(rows(list), 0));

		// a refresh without the server ends (empty list); the next one brings page 1 back
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		NewsServer.stop();
		try {
			pullDown(list);
			// The header progress bar shows at once, before any answer arrives.
			assertTrue(refreshing(list));
			TestSupport.await("failed refresh ended", () -> !refreshing(list));
			// With the server down, the refresh still ends and leaves no rows.
			assertEquals(0, rows(list).getCount());
		} finally {
			// Restarted even when an assertion fails, so the rest of this test and later tests
			// have a server.
			TestSupport.startServer();
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		pullDown(list);
		// Both conditions are needed: the rows can return before the header has finished
		// refreshing.
		TestSupport.await("refreshed again", () -> rows(list).getCount() == 10 && !refreshing(list));
		assertEquals("活动：读书月线上报名", title(rows(list), 0));
	}

	private static boolean refreshing(ListView list) {
		// The header's progress bar being visible is the only refresh signal these tests read.
		return list.findViewById(R.id.xlistview_header_progressbar).getVisibility() == View.VISIBLE;
	}

	@Test
	public void otherChannelShowsItsOwnList() {
		NewsMainActivity news = openNewsTab();
		((LinearLayout) news.findViewById(R.id.mRadioGroup_content)).getChildAt(1).performClick(); // 本地
		// The channel's list exists only once its fragment's view is created, so the lookup
		// repeats and may see null at first.
		TestSupport.await("本地 list", () -> {
			ListView l = (ListView) news.findViewById(R.id.lv_thumb);
			return l != null && l.getAdapter() != null && rows(l).getCount() > 0;
		});
		ListView list = (ListView) news.findViewById(R.id.lv_thumb);
		assertEquals(Arrays.asList("首页", "本地*", "国内", "体育", "财经"), tabs(news));
		ListAdapter rows = rows(list);
		assertEquals(9, rows.getCount()); // kindid 2 only
		assertEquals("家庭防汛小常识", title(rows, 1));
		// The tap goes to item_left inside a freshly bound row, which reaches the click listener
		// the adapter sets there.
		rows.getView(0, null, list).findViewById(R.id.item_left).performClick();
		Intent topic = next(news);
		assertEquals(SpecialActivity.class.getName(), topic.getComponent().getClassName());
		assertEquals(1, topic.getIntExtra("topicId", 0));
		rows.getView(1, null, list).findViewById(R.id.item_left).performClick();
		assertEquals("http://www.news-portal.example/zhuanti/16.htm", next(news).getStringExtra("linkurl"));

		// pull to refresh, then a scroll while the answer is awaited; the list fills again
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		pullDown(list);
		assertTrue(refreshing(list));
		// Scrolling while the answer is awaited must not stop the list from filling again with the
		// same nine rows.
		list.scrollListBy(list.getHeight());
		TestSupport.await("本地 refreshed", () -> rows(list).getCount() == 9);
		assertEquals("家庭防汛小常识", title(rows(list), 1));

		// 体育 lists its item whose label has no colour
		((LinearLayout) news.findViewById(R.id.mRadioGroup_content)).getChildAt(3).performClick();
		// news.findViewById could return the earlier 本地 list, which stays in the hierarchy, so
		// only fragments that are not hidden are searched, and await returns the list it finds.
		ListView sport = TestSupport.await("体育 list", () -> {
			for (Fragment f : news.getSupportFragmentManager().getFragments()) {
				ListView l = f.isHidden() || f.getView() == null ? null : (ListView) f.getView().findViewById(R.id.lv_thumb);
				if (l != null && l.getAdapter() != null && rows(l).getCount() > 0) {
					return l;
				}
			}
			return null;
		});
		assertEquals(6, rows(sport).getCount());
		assertEquals("游泳馆暑期开放时间公布", title(rows(sport), 5));

		// the system recreates a channel's list (after a rotation, say) for the same channel
		ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
		// TitleFragment(2) asks for the same kind id that the 本地 channel lists, so its restored
		// rows can be compared with 本地's.
		host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new TitleFragment(2), "list").commitNow();
		// recreate() tears down and rebuilds the host, so the fragment found by tag afterwards is
		// the one the fragment manager restored.
		host.recreate();
		ListView restored = host.get().getSupportFragmentManager().findFragmentByTag("list").getView().findViewById(R.id.lv_thumb);
		TestSupport.await("recreated list rows", () -> rows(restored).getCount() > 0);
		assertEquals("家庭防汛小常识", title(rows(restored), 1));
		// This extra host is not covered by the @After hook, so it is destroyed here.
		host.destroy();
	}
}
