/*
 * Robolectric tests for the service, e-paper and more tabs and for the settings reached from the
 * personal home, run against a local news server started before each test. Screens are built
 * directly with Robolectric, taps are checked through the intents they record, and the screens
 * those intents open are then built from them. assertLink checks the form of a tokenised link URL
 * without reading the token itself. The update test changes the server's offered version and sets
 * it back in a finally block.
 */
package com.caldemex.tiennews.taizhou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldemex.tiennews.TestSupport;
import com.caldemex.tiennews.control.LoopViewPager;
import com.caldemex.tiennews.server.NewsServer;

import java.io.File;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** The service, e-paper and more tabs, and the settings reached from the personal home. */
@RunWith(RobolectricTestRunner.class)
public class ServiceMoreSettingsTest {

	@Before
	public void setUp() {
		TestSupport.startServer();
	}

	private static Intent next(Activity a, Class<?> screen) {
		// If nothing was started this is null and the test fails on the next line.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(screen.getName(), i.getComponent().getClassName());
		return i;
	}

	/** Taps the tile the grid adapter draws at this position. */
	private static void tapTile(Activity a, int position) {
		GridView grid = a.findViewById(R.id.gridview);
		// The click goes to iv_item of a freshly bound tile, where the adapter's listener sits;
		// the tile need not be on screen.
		grid.getAdapter().getView(position, null, grid).findViewById(R.id.iv_item).performClick();
	}

	/**
	 * A link page: linkurl is url plus the URL-encoded uk token (a DES text in Base64) and, if from, from=tznews;
	 * shareurl is url plus from=tznews.
	 */
	private static void assertLink(Intent link, String url, boolean from) throws Exception {
		assertEquals(LinkNewsActivity.class.getName(), link.getComponent().getClassName());
		// A URL that already has a query gets "&" before its parameters, any other gets "?".
		String sep = url.contains("?") ? "&" : "?", linkurl = link.getStringExtra("linkurl");
		assertEquals(url + sep + "from=tznews", link.getStringExtra("shareurl"));
		assertTrue(linkurl, linkurl.startsWith(url + sep + "uk="));
		assertEquals(from, linkurl.endsWith("&from=tznews"));
		// Cuts off the prefix and, when from is set, the trailing "&from=tznews" (12 characters),
		// leaving only the encoded token.
		String uk = linkurl.substring((url + sep + "uk=").length(), linkurl.length() - (from ? "&from=tznews".length() : 0));
		String token = URLDecoder.decode(uk, "UTF-8");
		// Encoding the decoded token must give back uk exactly, so the token was URL-encoded once
		// and only once.
		assertEquals(URLEncoder.encode(token, "UTF-8"), uk);
		int bytes = Base64.decode(token, Base64.NO_WRAP).length;
		// Only the length is checked: a multiple of 8 bytes, at least two 8-byte blocks.
		assertTrue(token, bytes >= 16 && bytes % 8 == 0);
	}

	private static ServiceActivity service() {
		ServiceActivity s = Robolectric.buildActivity(ServiceActivity.class).setup().get();
		LoopViewPager vp = s.findViewById(R.id.vp);
		// The carousel gets its adapter only once the server data is in, so callers can count
		// pages at once.
		TestSupport.await("service data", () -> vp.getAdapter() != null);
		return s;
	}

	private static boolean dotFocused(Activity a, int i) {
		View dot = ((LinearLayout) a.findViewById(R.id.layout_dot)).getChildAt(i);
		// A dot is focused when its background was created from dot_focus.
		return shadowOf(dot.getBackground()).getCreatedFromResId() == R.drawable.dot_focus;
	}

	@Test
	public void serviceCarouselAndGridOpenArticleAndLinks() throws Exception {
		ServiceActivity s = service();
		TestSupport.loginSeedUser(s);
		LoopViewPager vp = s.findViewById(R.id.vp);
		assertEquals(2, vp.getAdapter().getCount());
		assertEquals(2, ((LinearLayout) s.findViewById(R.id.layout_dot)).getChildCount());
		assertEquals(4, ((GridView) s.findViewById(R.id.gridview)).getAdapter().getCount());
		int first = vp.getCurrentItem();
		// With two pages, after one turn the current page is 1 - first: if first was 0, dot 1 is
		// focused and dot 0 is not.
		TestSupport.await("auto-advance", () -> vp.getCurrentItem() != first);
		assertTrue(dotFocused(s, 1 - first));
		assertFalse(dotFocused(s, first));

		// the server lists the focus newest first: the hall link (targetid 1), then article 12 (targetid 0)
		vp.setCurrentItem(1, false);
		vp.getChildAt(0).performClick();
		// Page 1 holds article 12 (target id 0), which opens NewsActivity by id.
		assertEquals("12", next(s, NewsActivity.class).getStringExtra("newsId"));
		vp.setCurrentItem(0, false);
		vp.getChildAt(0).performClick();
		Intent focus = shadowOf(s).getNextStartedActivity();
		// Page 0 is the hall link (target id 1), opened as a link page with from=tznews and its
		// own title.
		assertLink(focus, "http://www.news-portal.example/service/hall.htm", true);
		assertEquals("便民服务大厅", focus.getStringExtra("title"));

		tapTile(s, 0);
		Intent tile = shadowOf(s).getNextStartedActivity();
		assertLink(tile, "http://www.news-portal.example/service/bus.htm", true);
		// A tile also passes its image URL along with the link.
		assertEquals("http://app.news.example/img/icon.png", tile.getStringExtra("imgurl"));
	}

	private static void swipe(LoopViewPager vp, float dx) {
		// Down, a move halfway, then up at 200 + dx within 100 ms: a negative dx drags left, a
		// positive one drags right.
		long t = SystemClock.uptimeMillis();
		vp.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 50, 0));
		vp.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 200 + dx / 2, 50, 0));
		vp.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 200 + dx, 50, 0));
	}

	/** The live threads of ServiceActivity's own classes (its carousel's page turner). */
	private static Set<Thread> serviceThreads() {
		// The turner is found by its thread class being nested in ServiceActivity, so threads of
		// other classes are ignored.
		return Thread.getAllStackTraces().keySet().stream()
				.filter(t -> t.getClass().getName().startsWith(ServiceActivity.class.getName() + "$")).collect(Collectors.toSet());
	}

	@Test
	public void carouselTurnerEndsWithTheScreen() {
		// Turners left over from earlier screens are recorded first, so the set difference holds
		// only this screen's.
		Set<Thread> before = serviceThreads();
		ActivityController<ServiceActivity> screen = Robolectric.buildActivity(ServiceActivity.class).setup();
		LoopViewPager vp = screen.get().findViewById(R.id.vp);
		TestSupport.await("service data", () -> vp.getAdapter() != null);
		Set<Thread> turner = serviceThreads();
		turner.removeAll(before);
		assertEquals(1, turner.size());
		screen.destroy();
		// The thread must stop on its own after destroy; the wait fails if it stays alive.
		TestSupport.await("turner ends", () -> !turner.iterator().next().isAlive());
	}

	@Test
	public void carouselWrapsAroundAtBothEnds() {
		ServiceActivity s = service();
		LoopViewPager vp = s.findViewById(R.id.vp);
		vp.setCurrentItem(1, false);
		// Going on from the last of two pages wraps round to page 0.
		swipe(vp, -150);
		assertEquals(0, vp.getCurrentItem());
		assertTrue(dotFocused(s, 0));
		// Going back from page 0 wraps round to page 1.
		swipe(vp, 150);
		assertEquals(1, vp.getCurrentItem());
		assertTrue(dotFocused(s, 1));
	}

	@Test
	public void ePaperOpensEachPaper() {
		SzbActivity szb = Robolectric.buildActivity(SzbActivity.class).setup().get();
		int[] covers = {R.id.iv_tzrb, R.id.iv_tzwb, R.id.iv_tzsb};
		int[] titles = {R.string.szb_tzrb, R.string.szb_tzwb, R.string.szb_tzsb};
		String[] papers = {"rbwap", "wbwap", "sbwap"};
		Intent paper = null;
		for (int i = 0; i < 3; i++) {
			szb.findViewById(covers[i]).performClick();
			paper = next(szb, LinkSzbActivity.class);
			assertEquals(szb.getString(titles[i]), paper.getStringExtra("title"));
			// Each cover opens the same index page under its own paper path.
			assertEquals("http://paper.example/" + papers[i] + "/paperindex.htm", paper.getStringExtra("linkurl"));
		}
		// The last intent is the third paper's, so the page shows its name and the WebView loads
		// that URL.
		LinkSzbActivity page = Robolectric.buildActivity(LinkSzbActivity.class, paper).setup().get();
		assertEquals("台州商报", ((TextView) page.findViewById(R.id.tv_detail)).getText().toString());
		ShadowWebView web = shadowOf((android.webkit.WebView) page.findViewById(R.id.wv_content));
		assertEquals("http://paper.example/sbwap/paperindex.htm", web.getLastLoadedUrl());
	}

	@Test
	public void moreTilesOpenQrCodeOrLink() throws Exception {
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		assertEquals(14, ((GridView) more.findViewById(R.id.gridview)).getAdapter().getCount());
		tapTile(more, 0);
		// Tile 0 opens a detail screen that shows the qrcode_001 drawable.
		MoreDetailActivity qr = Robolectric.buildActivity(MoreDetailActivity.class, next(more, MoreDetailActivity.class)).setup().get();
		assertEquals(R.drawable.qrcode_001,
				shadowOf(((ImageView) qr.findViewById(R.id.iv_qrcode)).getDrawable()).getCreatedFromResId());

		tapTile(more, 4);
		Intent link = shadowOf(more).getNextStartedActivity();
		String weibo = "http://weibo.com/newsaccount?refer_flag=1001030101_&is_all=1";
		// Tile 4 has no from parameter, and its title is the bare URL.
		assertLink(link, weibo, false);
		assertEquals(weibo, link.getStringExtra("title"));
		tapTile(more, 6);
		assertLink(shadowOf(more).getNextStartedActivity(), "http://www.news-portal.example/", false);
	}

	/** UserHome → settings; the settings screen as the user opens it. */
	private static SettingActivity settings() {
		UserHomeActivity home = Robolectric.buildActivity(UserHomeActivity.class).setup().get();
		// The intent comes from the home screen's click, so the settings screen starts as the user
		// opens it.
		home.findViewById(R.id.ll_setting).performClick();
		return Robolectric.buildActivity(SettingActivity.class, next(home, SettingActivity.class)).setup().get();
	}

	@Test
	public void settingsClearCacheAndOpenCopyrightAndAbout() throws Exception {
		UserHomeActivity home = Robolectric.buildActivity(UserHomeActivity.class).setup().get();
		home.findViewById(R.id.ll_about).performClick();
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, next(home, AboutActivity.class)).setup().get();
		// Version 1.0 is what makes the server's 1.1 a newer offer in the update test.
		assertEquals("1.0", ((TextView) about.findViewById(R.id.app_version)).getText().toString());

		SettingActivity st = settings();
		// Logged in first, so the check below shows that clearing the cache keeps the login.
		TestSupport.loginSeedUser(st);
		File sub = new File(st.getCacheDir(), "img");
		sub.mkdirs();
		// One file sits in a subfolder, one in the cache root and one in the external cache, so
		// the clean must cover nested files and both directories.
		File[] cached = {new File(sub, "a.png"), new File(st.getCacheDir(), "b.tmp"), new File(st.getExternalCacheDir(), "c.apk")};
		for (File f : cached) {
			assertTrue(f.createNewFile());
		}
		st.findViewById(R.id.ll_clean).performClick();
		assertEquals("清理缓存成功！", ShadowToast.getTextOfLatestToast());
		for (File f : cached) {
			assertFalse(f.getPath(), f.exists());
		}
		// Logged in as user "1", and the same id is still stored after the clean.
		assertEquals("1", st.getSharedPreferences("User", Context.MODE_PRIVATE).getString("userid", null));

		st.findViewById(R.id.ll_copyright).performClick();
		Robolectric.buildActivity(CopyrightActivity.class, next(st, CopyrightActivity.class)).setup();
	}

	@Test
	public void checkForUpdateDownloadsNewerAndSaysWhenUpToDate() throws Exception {
		SettingActivity st = settings();
		st.findViewById(R.id.ll_new).performClick();
		// The version check answers asynchronously, so the offer dialog is waited for.
		AlertDialog offer = TestSupport.await("offer", () -> ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("发现新版本 1.1", shadowOf(offer).getTitle().toString());
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		// Accepting starts the download; the installer intent comes only once it is done, when the
		// progress dialog reads 100.
		Intent install = TestSupport.await("installer", () -> shadowOf(st).getNextStartedActivity());
		assertEquals(100, progress.getProgress());
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("content", install.getData().getScheme());
		// The installer gets a content URI, so it needs the read grant to open the file.
		assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		File apk = new File(st.getExternalCacheDir(), "update.apk");
		// The URI must come from the FileProvider authority for update.apk in the external cache.
		assertEquals(FileProvider.getUriForFile(st, "com.caldemex.tiennews.taizhou.fileprovider", apk), install.getData());
		assertEquals("stand-in apk, version 1.1", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));

		// Version code 1, name 1.0 is no newer than the app, so the check must report it is up to
		// date.
		NewsServer.setUpgradeVersion(1, "1.0");
		try {
			// Clearing old toasts keeps an earlier message from satisfying the wait.
			ShadowToast.reset();
			st.findViewById(R.id.ll_new).performClick();
			TestSupport.await("up to date", () -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			// The 1.1 offer is restored even if the wait fails, so later tests meet it again.
			NewsServer.setUpgradeVersion(2, "1.1");
		}
	}

	@Test
	public void feedbackIsCheckedAndKeptByServer() {
		SettingActivity st = settings();
		st.findViewById(R.id.ll_feedback).performClick();
		FeedbackActivity fb = Robolectric.buildActivity(FeedbackActivity.class, next(st, FeedbackActivity.class)).setup().get();
		fb.findViewById(R.id.add_feedback).performClick();
		// Empty content is refused with a toast and nothing is sent.
		assertEquals("请输入反馈内容！", ShadowToast.getTextOfLatestToast());

		// The nanoTime suffix makes the text unique, so the server check matches only this
		// submission.
		String text = "希望增加夜间模式 " + System.nanoTime();
		((EditText) fb.findViewById(R.id.et_feedback)).setText(text);
		shadowOf(Looper.getMainLooper()).idle();
		// The counter shows the text's length in Java chars.
		assertEquals(String.valueOf(text.length()), ((TextView) fb.findViewById(R.id.tv_feedsize)).getText().toString());
		fb.findViewById(R.id.add_feedback).performClick();
		// The screen finishes only after the server has accepted the feedback.
		TestSupport.await("sent", () -> fb.isFinishing());
		assertEquals("您的意见反馈提交成功，感谢您对我们工作的支持！", ShadowToast.getTextOfLatestToast());
		assertTrue(NewsServer.feedback().contains(text));
	}
}
