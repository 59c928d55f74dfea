/*
 * Drives the two article screens under Robolectric against the server replacement, which is
 * restarted before each test. A test opens a screen with a newsId extra through open, which waits
 * until the article has loaded. It then taps views and checks the started intents, dialogs, prefs,
 * WebView state and toasts. Server-side effects such as likes and the collect flag are read back
 * directly with detail, so an assertion proves the server changed, not only the screen.
 */
package com.caldemex.tiennews.taizhou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.caldemex.tiennews.TestSupport;
import com.caldemex.tiennews.common.JsonHttp;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The article screens (web body NewsByLinkActivity, JSON body NewsActivity) against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class ArticleTest {

	/**
	 * Each test starts from the seed data, so a like or collect made in one test never shifts the
	 * counts another test expects.
	 */
	@Before
	public void setUp() {
		TestSupport.startServer();
	}

	/**
	 * Runs create, start and resume with newsId as a string extra. It then treats the bottom bar
	 * turning visible as the sign that the article's answer has arrived and the views are filled.
	 */
	private static <T extends Activity> T open(Class<T> screen, int newsId) {
		T a = Robolectric.buildActivity(screen, new Intent().putExtra("newsId", String.valueOf(newsId))).setup().get();
		TestSupport.await("article " + newsId, () -> a.findViewById(R.id.ll_bottom).getVisibility() == View.VISIBLE);
		return a;
	}

	/**
	 * Runs everything posted to the main looper, such as dialog button handlers and the activity
	 * starts they trigger.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Clicks a button of the most recent alert dialog, then idles so the handler's work is done
	 * before the next assertion looks at started activities.
	 */
	private static void press(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		idle();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Fetches the article straight from the server through the app's JsonHttp, independent of any
	 * screen, and returns its "data" object with likes and collect.
	 */
	private static JSONObject detail(int newsId) throws Exception {
		return new JSONObject(new JsonHttp().GetNewsDetailWithCollect("GetNewsDetailWithCollect", newsId, 1))
				.getJSONObject("data");
	}

	/**
	 * Tells which drawable the favourite icon shows by the resource it was created from.
	 * icon_collect_active means not collected, and icon_collect_already means collected.
	 */
	private static int favIcon(Activity a) {
		return shadowOf(((ImageView) a.findViewById(R.id.iv_fav)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Article 20: the WebView loads the page by newsId, and the like count matches the server. The
	 * comment count of 2 is passed to NewsCommentActivity along with the id and title.
	 */
	@Test
	public void articleShowsPageAndDetail() throws Exception {
		NewsByLinkActivity a = open(NewsByLinkActivity.class, 20);
		WebView web = a.findViewById(R.id.wv_content);
		assertEquals("http://app.news-site.example/InNews.aspx?newsid=20", shadowOf(web).getLastLoadedUrl());
		assertEquals(String.valueOf(detail(20).getInt("likes")), text(a, R.id.tv_zan));
		assertEquals("2", text(a, R.id.tv_comment));
		assertEquals(View.VISIBLE, a.findViewById(R.id.btn_comment).getVisibility());

		a.findViewById(R.id.btn_comment).performClick();
		Intent comments = shadowOf(a).getNextStartedActivity();
		assertEquals(NewsCommentActivity.class.getName(), comments.getComponent().getClassName());
		assertEquals("20", comments.getStringExtra("newsId"));
		assertEquals("专题：2024夏季防汛", comments.getStringExtra("newsTitle"));
		assertEquals(2, comments.getIntExtra("comment_record", -1));
	}

	/**
	 * The like goes to the server asynchronously, so the test waits for the label to show one more
	 * before checking that the server's count also rose by one.
	 */
	@Test
	public void likeShowsServerCount() throws Exception {
		NewsByLinkActivity a = open(NewsByLinkActivity.class, 12);
		int shown = Integer.parseInt(text(a, R.id.tv_zan));
		a.findViewById(R.id.btn_zan).performClick();
		TestSupport.await("new like count", () -> text(a, R.id.tv_zan).equals(String.valueOf(shown + 1)));
		assertEquals(shown + 1, detail(12).getInt("likes"));
	}

	/**
	 * Both screens are checked with different articles, 5 for the web screen and 8 for the JSON
	 * screen. Each is collected and then uncollected, so it ends as the seed had it. The second
	 * open builds a fresh activity, proving the collected state comes back from the server and not
	 * from the first screen.
	 */
	@Test
	public void collectTogglesWhenLoggedIn() throws Exception {
		TestSupport.loginSeedUser(RuntimeEnvironment.getApplication());
		for (Class<? extends Activity> screen : new Class[] {NewsByLinkActivity.class, NewsActivity.class}) {
			int newsId = screen == NewsActivity.class ? 8 : 5;
			Activity a = open(screen, newsId);
			assertEquals(R.drawable.icon_collect_active, favIcon(a));
			a.findViewById(R.id.iv_fav).performClick();
			TestSupport.await("collected", () -> favIcon(a) == R.drawable.icon_collect_already);
			assertEquals("1", detail(newsId).getString("collect"));

			Activity again = open(screen, newsId);
			assertEquals(R.drawable.icon_collect_already, favIcon(again));
			again.findViewById(R.id.iv_fav).performClick();
			TestSupport.await("not collected", () -> favIcon(again) == R.drawable.icon_collect_active);
			assertEquals("0", detail(newsId).getString("collect"));
		}
	}

	/**
	 * Without a stored login, the favourite tap asks first. Cancel starts nothing, accept starts
	 * UserLoginActivity, and the icon stays in its not-collected state either way.
	 */
	@Test
	public void collectNeedsLoginOnBothArticleScreens() {
		for (Class<? extends Activity> screen : new Class[] {NewsByLinkActivity.class, NewsActivity.class}) {
			Activity a = open(screen, 1);
			a.findViewById(R.id.iv_fav).performClick();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("登录后才能收藏，是否登录？", shadowOf(dialog).getMessage().toString());
			press(AlertDialog.BUTTON_NEGATIVE);
			assertNull(shadowOf(a).getNextStartedActivity());
			a.findViewById(R.id.iv_fav).performClick();
			press(AlertDialog.BUTTON_POSITIVE);
			assertEquals(UserLoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
			assertEquals(R.drawable.icon_collect_active, favIcon(a));
		}
	}

	/**
	 * TestSupport.shared taps the share icon and unwraps the chooser. The subject is the title,
	 * and the text ends with the article's link for newsid 3.
	 */
	@Test
	public void shareOpensChooserWithArticleLink() {
		NewsByLinkActivity a = open(NewsByLinkActivity.class, 3);
		Intent send = TestSupport.shared(a);
		assertEquals("市运会田径比赛精彩瞬间", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://app.news-site.example/news.aspx?newsid=3"));
	}

	/**
	 * The font seekbar starts at step 2. Moving it to 4 stores "4" under "font" and sets the
	 * WebView's text zoom to 200. Night mode adds a TextView overlay as the newest window on the
	 * window manager and records "1"; a second tap detaches it and records "0".
	 */
	@Test
	public void fontAndNightModeFromSettingsPopup() {
		NewsByLinkActivity a = open(NewsByLinkActivity.class, 1);
		WebView web = a.findViewById(R.id.wv_content);
		a.findViewById(R.id.tv_setting).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		SeekBar seek = popup.getContentView().findViewById(R.id.seekbar_def);
		assertEquals(2, seek.getProgress());
		seek.setProgress(4);
		// The listener writes prefs synchronously on setProgress, so no idle is needed before
		// reading.
		assertEquals("4", prefs().getString("font", null));
		assertEquals(200, web.getSettings().getTextZoom());

		Button night = popup.getContentView().findViewById(R.id.btn_night);
		night.performClick();
		idle();
		assertEquals("1", prefs().getString("night", null));
		List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(a.getWindowManager())).getViews();
		// The overlay is taken as the last view the window manager holds, because it was the most
		// recent one added.
		View overlay = windows.get(windows.size() - 1);
		assertTrue(overlay instanceof TextView && overlay.isAttachedToWindow());
		night.performClick();
		idle();
		assertEquals("0", prefs().getString("night", null));
		assertFalse(overlay.isAttachedToWindow());
	}

	/**
	 * The "User" prefs file, where the settings popup stores font and night mode.
	 */
	private static android.content.SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("User", Context.MODE_PRIVATE);
	}

	/**
	 * Article 19 carries an ad: its title is shown, and tapping the picture starts AdvActivity
	 * with the ad's link and title.
	 */
	@Test
	public void articleAdOpensAdvScreen() {
		NewsByLinkActivity a = open(NewsByLinkActivity.class, 19);
		assertEquals("健身季优惠", text(a, R.id.tv_advtitle));
		a.findViewById(R.id.iv_advpic).performClick();
		Intent adv = shadowOf(a).getNextStartedActivity();
		assertEquals(AdvActivity.class.getName(), adv.getComponent().getClassName());
		assertEquals("http://www.news-portal.example/ad/19.htm", adv.getStringExtra("linkurl"));
		assertEquals("健身季优惠", adv.getStringExtra("title"));
	}

	/**
	 * Needs a stored login. The bottom ads arrive separately from the article, so the test waits
	 * for the second one to show. The share link stays plain, while the opened link gets a
	 * non-empty uk parameter inserted before the existing from=tznews.
	 */
	@Test
	public void bottomAdOpensLinkWithToken() {
		TestSupport.loginSeedUser(RuntimeEnvironment.getApplication());
		NewsByLinkActivity a = open(NewsByLinkActivity.class, 1);
		View ad = a.findViewById(R.id.iv_adv2);
		TestSupport.await("bottom ads", () -> ad.getVisibility() == View.VISIBLE);
		ad.performClick();
		Intent link = shadowOf(a).getNextStartedActivity();
		assertEquals(LinkNewsActivity.class.getName(), link.getComponent().getClassName());
		assertEquals("http://www.news-portal.example/ad/bottom2.htm?from=tznews", link.getStringExtra("shareurl"));
		assertTrue(link.getStringExtra("linkurl").matches(
				"http://www\\.news-portal\\.example/ad/bottom2\\.htm\\?uk=[^&]+&from=tznews"));
	}

	@Test
	public void imageTapInPageOpensViewer() throws Exception {
		NewsByLinkActivity a = open(NewsByLinkActivity.class, 3);
		WebView web = a.findViewById(R.id.wv_content);
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		assertTrue(shadowOf(web).getLastLoadedUrl().contains("window.imagelistner.openImage(this.src)"));
		Object bridge = shadowOf(web).getJavascriptInterface("imagelistner");
		java.lang.reflect.Method open = bridge.getClass().getMethod("openImage", String.class);
		assertTrue(open.isAnnotationPresent(android.webkit.JavascriptInterface.class));
		open.invoke(bridge, "http://app.news.example/img/red.png");
		Intent img = shadowOf(a).getNextStartedActivity();
		assertEquals(ShowImgActivity.class.getName(), img.getComponent().getClassName());
		assertEquals("http://app.news.example/img/red.png", img.getStringExtra("image"));
	}

	/**
	 * The JSON screen fills the title, a source line of time and source joined by full-width
	 * spaces, and the author. The body is loaded with loadDataWithBaseURL and ends with the
	 * article's paragraph. There is no video, so the play button is gone. The comment count of 0
	 * is passed on, and a like round-trips to the server as on the web screen.
	 */
	@Test
	public void jsonArticleShowsContentAndLikes() throws Exception {
		NewsActivity a = open(NewsActivity.class, 1);
		assertEquals("市区新增三条公交线路", text(a, R.id.news_title));
		assertEquals("2024-06-01 08:10:00　　本网", text(a, R.id.news_source));
		assertEquals("王明", text(a, R.id.tv_author));
		WebView web = a.findViewById(R.id.news_content);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.endsWith("<p>下周一起，市区新增三条公交线路，方便市民出行。</p>"));
		assertEquals(View.GONE, a.findViewById(R.id.player_video).getVisibility());
		a.findViewById(R.id.btn_comment).performClick();
		Intent comments = shadowOf(a).getNextStartedActivity();
		assertEquals("市区新增三条公交线路", comments.getStringExtra("newsTitle"));
		assertEquals(0, comments.getIntExtra("comment_record", -1));
		int shown = Integer.parseInt(text(a, R.id.tv_zan));
		a.findViewById(R.id.btn_zan).performClick();
		TestSupport.await("new like count", () -> text(a, R.id.tv_zan).equals(String.valueOf(shown + 1)));
		assertEquals(shown + 1, detail(1).getInt("likes"));
	}

	/**
	 * The default network here is not Wi-Fi, so the play tap asks first. Accepting starts an
	 * ACTION_VIEW intent with the mp4 URL and type video/mp4.
	 */
	@Test
	public void videoPlayAsksOffWifiAndStartsPlayer() {
		NewsActivity a = open(NewsActivity.class, 7);
		View play = a.findViewById(R.id.player_video);
		assertEquals(View.VISIBLE, play.getVisibility());
		play.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("由于视频文件较大，建议在WiFi网络环境下播放；是否继续播放？", shadowOf(dialog).getMessage().toString());
		press(AlertDialog.BUTTON_POSITIVE);
		Intent video = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, video.getAction());
		assertEquals("video/mp4", video.getType());
		assertEquals("http://app.news.example/video/7.mp4", video.getDataString());
	}

	/**
	 * Covers the three network cases. Off Wi-Fi, a cancel starts nothing. On Wi-Fi, playback
	 * starts at once: assertSame shows that no new dialog was made. With no active network, a
	 * toast says the network is down and nothing starts.
	 */
	@Test
	public void videoPlayBranchesOnNetwork() {
		NewsActivity a = open(NewsActivity.class, 18);
		View play = a.findViewById(R.id.player_video);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		play.performClick();
		AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
		press(AlertDialog.BUTTON_NEGATIVE);
		assertNull(shadowOf(a).getNextStartedActivity());

		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
		play.performClick();
		assertSame(asked, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("http://app.news.example/video/18.mp4", shadowOf(a).getNextStartedActivity().getDataString());

		shadowOf(cm).setActiveNetworkInfo(null);
		play.performClick();
		assertEquals("当前网络已断开，请先连接到网络！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
