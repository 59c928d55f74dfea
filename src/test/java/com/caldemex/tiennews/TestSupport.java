package com.caldemex.tiennews;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.caldemex.tiennews.model.NewsThumbModel;
import com.caldemex.tiennews.taizhou.MainActivity;
import com.caldemex.tiennews.taizhou.R;

import com.caldemex.tiennews.server.NewsServer;

import java.util.function.Supplier;

import org.robolectric.android.controller.ActivityController;

/** Shared by the job tests: the server replacement, a bounded wait on the app's worker threads, the seed user's login. */
public final class TestSupport {

	private TestSupport() {
	}

	/** Starts the server replacement afresh from its seed data, so no test sees another's changes. */
	public static void startServer() {
		try {
			NewsServer.stop();
			NewsServer.start();
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Idles the main looper until check gives a non-null, non-false value; fails after 15 s. */
	public static <T> T await(String what, Supplier<T> check) {
		long deadline = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			T value = check.get();
			if (value != null && !Boolean.FALSE.equals(value)) {
				return value;
			}
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("timed out waiting for " + what);
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The prefs UserLoginActivity writes for the seed user (userid 1). */
	public static void loginSeedUser(Context context) {
		context.getSharedPreferences("User", Context.MODE_PRIVATE).edit()
				.putString("userid", "1").putString("Phone", "13800000000").putString("nick", "台州网友")
				.putString("name", "张三").putString("gender", "1").putString("appcode", "")
				.putString("faceurl", "http://app.news.example/img/face.png").commit();
	}

	/** The news rows behind a list's header and footer views. */
	public static ListAdapter rows(ListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	public static String title(ListAdapter rows, int i) {
		return ((NewsThumbModel) rows.getItem(i)).getTitle();
	}

	public static Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Taps the screen's share icon and gives the text the share chooser hands on. */
	public static Intent shared(Activity a) {
		a.findViewById(R.id.iv_share).performClick();
		Intent chooser = next(a);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	/** Finger down near the top of the list, drawn well down, lifted: XListView's pull to refresh. */
	public static void pullDown(ListView list) {
		long t = SystemClock.uptimeMillis();
		float x = list.getWidth() / 2f;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 20, 0));
		for (int y = 60; y <= 620; y += 80) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, x, 620, 0));
	}

	/**
	 * Destroys MainActivity once its news tab's home list is in, so neither a late server answer nor the carousel's
	 * timer (cancelled in the fragment's onDestroy) reaches a later test.
	 */
	public static void destroyWhenLoaded(ActivityController<MainActivity> main) {
		await("home list", () -> {
			ListView list = main.get().getLocalActivityManager().getActivity("news").findViewById(R.id.lv_focusList);
			return list != null && list.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount();
		});
		main.destroy();
	}
}
