/*
 * Opens the web-link screens and the image viewer under Robolectric and checks them through
 * shadows of the system WebView. It checks the URL loaded, the share intent from
 * TestSupport.shared, text size and night mode from the settings popup, back navigation and the
 * location prompt. web() finds the system WebView whether the layout holds it directly or inside
 * an X5 WebView, so every test reads the loaded URL the same way. setUp starts the server before
 * each test.
 */
package com.caldemex.tiennews.taizhou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.caldemex.tiennews.TestSupport;
import com.caldemex.tiennews.pinchimageview.PinchImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The web link screens and the image viewer, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class LinkScreensTest {

	private static final String PAGE = "http://www.news-portal.example/china/6.htm";

	@Before
	public void setUp() {
		TestSupport.startServer();
	}

	/**
	 * setup() runs the screen through create, start and resume, so the tests see it as shown.
	 */
	private static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The system WebView that shows the page (inside the X5 WebView of LinkNewsActivity). */
	private static WebView web(Activity a) {
		View v = a.findViewById(R.id.wv_content);
		// getView() of the X5 WebView gives the view it wraps, which the cast takes to be a system
		// WebView so its shadow can be read.
		return (WebView) (v instanceof WebView ? v : ((com.tencent.smtt.sdk.WebView) v).getView());
	}

	@Test
	public void linkNewsLoadsPageAndShares() {
		LinkNewsActivity a = open(LinkNewsActivity.class, new Intent().putExtra("linkurl", PAGE + "?uk=x&from=tznews")
				.putExtra("shareurl", PAGE + "?from=tznews").putExtra("title", "高铁新线今日开通运营"));
		// The loaded URL keeps the uk parameter, while the share text below uses the separate
		// shareurl.
		assertEquals(PAGE + "?uk=x&from=tznews", shadowOf(web(a)).getLastLoadedUrl());
		Intent send = TestSupport.shared(a);
		assertEquals("高铁新线今日开通运营", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(PAGE + "?from=tznews"));
	}

	@Test
	public void linkNewsSharesLinkWithoutShareUrlOrTitle() {
		LinkNewsActivity a = open(LinkNewsActivity.class, new Intent().putExtra("linkurl", PAGE));
		Intent send = TestSupport.shared(a);
		// With no title, the subject falls back to the link itself; with no shareurl, the text
		// ends with the link on its own line.
		assertEquals(PAGE, send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("\n" + PAGE));
	}

	@Test
	public void linkNewsFontAndNightFromPopup() {
		Context app = RuntimeEnvironment.getApplication();
		// commit() writes synchronously, so the stored font "1" is already there when the screen
		// reads it at start, and "1" gives SMALLER.
		app.getSharedPreferences("User", Context.MODE_PRIVATE).edit().putString("font", "1").commit();
		LinkNewsActivity a = open(LinkNewsActivity.class, new Intent().putExtra("linkurl", PAGE));
		com.tencent.smtt.sdk.WebView x5 = a.findViewById(R.id.wv_content);
		assertEquals(com.tencent.smtt.sdk.WebSettings.TextSize.SMALLER, x5.getSettings().getTextSize());
		a.findViewById(R.id.tv_setting).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		SeekBar seek = popup.getContentView().findViewById(R.id.seekbar_def);
		assertEquals(1, seek.getProgress());
		// Moving the seek bar both stores the level as a String and applies it straight away:
		// level 3 gives LARGER.
		seek.setProgress(3);
		assertEquals("3", app.getSharedPreferences("User", Context.MODE_PRIVATE).getString("font", null));
		assertEquals(com.tencent.smtt.sdk.WebSettings.TextSize.LARGER, x5.getSettings().getTextSize());
		Button night = popup.getContentView().findViewById(R.id.btn_night);
		// Before the click the button offers night mode; clicking it stores night as "1".
		assertEquals(a.getString(R.string.news_nightmode), night.getText().toString());
		night.performClick();
		assertEquals("1", app.getSharedPreferences("User", Context.MODE_PRIVATE).getString("night", null));
	}

	@Test
	public void advPageLoadsLinkWithTitle() {
		AdvActivity a = open(AdvActivity.class, new Intent().putExtra("linkurl", "http://www.news-portal.example/ad/19.htm")
				.putExtra("title", "健身季优惠"));
		assertEquals("健身季优惠", ((TextView) a.findViewById(R.id.adv_title)).getText().toString());
		assertEquals("http://www.news-portal.example/ad/19.htm", shadowOf(web(a)).getLastLoadedUrl());
	}

	@Test
	public void imageViewerShowsImageAndClosesOnTap() {
		// This host answers, so the image loads and the progress bar is hidden once it does.
		ShowImgActivity a = open(ShowImgActivity.class, new Intent().putExtra("image", "http://app.news.example/img/red.png"));
		PinchImageView image = a.findViewById(R.id.show_webimage_imageview);
		TestSupport.await("image", () -> image.getVisibility() == View.VISIBLE && image.getDrawable() != null);
		assertEquals(View.GONE, a.findViewById(R.id.progressbar).getVisibility());
		image.performClick();
		assertTrue(a.isFinishing());

		ShowImgActivity none = open(ShowImgActivity.class, new Intent().putExtra("image", "http://img.example/red.png")); // no such host
		// Any toast counts as the failure notice, and the progress bar is hidden afterwards as
		// well.
		TestSupport.await("failure", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(View.GONE, none.findViewById(R.id.progressbar).getVisibility());
	}

	@Test
	public void undeclaredLinkScreensLoadTheirUrl() {
		// Both screens use the ids tv_detail, wv_content and btn_back, so one loop checks both.
		for (Class<? extends Activity> screen : new Class[] {LinkActivity.class, LinkTzActivity.class}) {
			Activity a = open(screen, new Intent().putExtra("linkurl", PAGE).putExtra("title", "高铁新线"));
			assertEquals("高铁新线", ((TextView) a.findViewById(R.id.tv_detail)).getText().toString());
			assertEquals(PAGE, shadowOf(web(a)).getLastLoadedUrl());
			a.findViewById(R.id.btn_back).performClick();
			assertTrue(a.isFinishing());
		}
	}

	@Test
	public void linkScreenGoesBackToFirstPageAndAsksForLocation() {
		LinkActivity a = open(LinkActivity.class, new Intent().putExtra("linkurl", PAGE));
		WebView web = web(a);
		// The second page is handed to the client as if a link on the first page were tapped.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.news-portal.example/sport/11.htm");
		shadowOf(web).pushEntryToHistory(PAGE); // the web view's history after the two pages
		shadowOf(web).pushEntryToHistory("http://www.news-portal.example/sport/11.htm");
		// onKeyDown returning true means the screen handled Back itself by going back in the web
		// view instead of closing.
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(1, shadowOf(web).getGoBackInvocations()); // back to the first page, the screen stays
		assertFalse(a.isFinishing());

		// a page asks for the location: the user is asked, and it gets only what the user answers
		boolean[] granted = new boolean[2];
		shadowOf(web).getWebChromeClient().onGeolocationPermissionsShowPrompt("http://www.news-portal.example",
				(origin, allow, retain) -> granted[allow ? 1 : 0] = true);
		// The callback has not been called yet, because the user has not answered the dialog.
		assertFalse(granted[0] || granted[1]);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Idling lets the button's click reach the dialog's handler, which answers the callback
		// with allow false.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(granted[0] && !granted[1]);
	}
}
