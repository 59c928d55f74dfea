package com.caldemex.tiennews.taizhou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;

import com.caldemex.tiennews.TestSupport;

import java.security.Permission;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** MainActivity's routes in: an opened push notification, a tznews:// link through the splash; and its double-Back exit. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void startServer() {
		TestSupport.startServer();
	}

	@Test
	public void pushOpensArticleOrLinkElseOnlyTabs() {
		// typeId 0 opens an article: newsid becomes the String extra "5" and sortid the int 2.
		Intent article = opened(push("{\"typeId\":0,\"newsid\":5,\"sortid\":2}"));
		assertEquals(NewsByLinkActivity.class.getName(), article.getComponent().getClassName());
		assertEquals("5", article.getStringExtra("newsId"));
		assertEquals(2, article.getIntExtra("sortId", 0));

		String url = "http://www.news-portal.example/ad/start.htm";
		// typeId 1 opens the linkurl in LinkNewsActivity.
		Intent link = opened(push("{\"typeId\":1,\"linkurl\":\"" + url + "\"}"));
		assertEquals(LinkNewsActivity.class.getName(), link.getComponent().getClassName());
		assertEquals(url, link.getStringExtra("linkurl"));

		// Extras that are not valid JSON, or a link type with an empty URL, open nothing over the
		// tabs.
		assertNull(opened(push("{typeId:0,newsid:")));
		assertNull(opened(push("{\"typeId\":1,\"linkurl\":\"\"}")));
	}

	@Test
	public void deepLinkOpensNamedActivityAfterSplash() {
		Intent article = opened(splash("tznews://open?activityname=NewsByLinkActivity&newsid=5"));
		assertEquals(NewsByLinkActivity.class.getName(), article.getComponent().getClassName());
		assertEquals("5", article.getStringExtra("newsId"));

		// An unknown activityname opens nothing over the tabs, though the splash still starts
		// MainActivity.
		assertNull(opened(splash("tznews://open?activityname=NoSuchActivity&newsid=5")));
	}

	@Test
	public void backTwiceWithinTwoSecondsExits() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		int[] exit = {-1};
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			// An empty checkPermission lets every other check pass, so only exit is intercepted.
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				// Throwing keeps the JVM running; the exception comes out of the third Back press,
				// where the test catches it.
				exit[0] = status;
				throw new SecurityException("exit " + status);
			}
		});
		try {
			back(main);
			assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
			// isExit is the flag the first Back sets; once it clears after the two seconds, the
			// next Back counts as a first press again.
			TestSupport.await("the 2 s to pass", () -> !(Boolean) ReflectionHelpers.getField(main, "isExit"));
			back(main);
			// That second press only showed the toast again: two toasts in all and no exit.
			assertEquals(2, ShadowToast.shownToastCount());
			assertFalse(main.isFinishing());
			try {
				// This press comes within two seconds of the previous one, so the screen finishes
				// and calls System.exit(0).
				back(main);
				fail("no exit");
			} catch (SecurityException e) {
				assertEquals(0, exit[0]);
			}
			assertTrue(main.isFinishing());
		} finally {
			// Restoring the previous manager in finally keeps later tests from running under one
			// that throws on exit.
			System.setSecurityManager(before);
			TestSupport.destroyWhenLoaded(controller);
		}
	}

	/** The push service's broadcast for an opened notification with these extras; gives the intent JPushReceiver starts. */
	private static Intent push(String extras) {
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").addCategory(app.getPackageName())
				.putExtra("cn.jpush.android.EXTRA", extras));
		// Idling the main looper delivers the broadcast to the receiver, which then starts
		// MainActivity.
		shadowOf(Looper.getMainLooper()).idle();
		Intent main = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		return main;
	}

	/** The link as the system hands it to the app; the splash runs to its end and gives the intent it starts. */
	private static Intent splash(String link) {
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
		Application app = RuntimeEnvironment.getApplication();
		// Resolving through the package manager checks which screen the manifest routes this link
		// to, instead of naming it directly.
		view.setClassName(app, app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
		Activity start = Robolectric.buildActivity(StartActivity.class, view).setup().get();
		assertEquals(StartActivity.class.getName(), view.getComponent().getClassName());
		Intent main = shadowOf(start).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		return main;
	}

	/** What MainActivity, started with this intent, opens over its tabs (null: nothing). */
	private static Intent opened(Intent intent) {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
		// Only the first activity started during setup is read, and null means MainActivity opened
		// nothing.
		Intent opened = shadowOf((Activity) main.get()).getNextStartedActivity();
		TestSupport.destroyWhenLoaded(main);
		return opened;
	}

	private static void back(Activity activity) {
		// Both the down and the up event are sent, as a real key press gives them.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}
}
