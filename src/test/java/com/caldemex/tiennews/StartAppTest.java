package com.caldemex.tiennews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.caldemex.tiennews.control.RoundProgressBar;
import com.caldemex.tiennews.model.NewsThumbModel;
import com.caldemex.tiennews.server.NewsServer;
import com.caldemex.tiennews.taizhou.BaoliaoActivity;
import com.caldemex.tiennews.taizhou.MainActivity;
import com.caldemex.tiennews.taizhou.MoreActivity;
import com.caldemex.tiennews.taizhou.NewsMainActivity;
import com.caldemex.tiennews.taizhou.R;
import com.caldemex.tiennews.taizhou.ServiceActivity;
import com.caldemex.tiennews.taizhou.StartActivity;
import com.caldemex.tiennews.taizhou.SzbActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app's start, as the launcher starts it: the server replacement, the splash with the start ad, the skip tap,
 * then MainActivity (its install and active reports) and each of its five tabs with their first content. Prints
 * what each screen shows and writes a picture of each to BUILDDIR/screens/NAME.png (BUILDDIR: -DbuildDir, else target).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartAppTest {

	@Test
	public void start() throws IOException {
		// Android 15's native graphics look their JNI classes up on first use, and two threads doing that at once
		// abort the JVM (Class not found: java/nio/FloatBuffer); ImageLoader's threads decode files at once, so one
		// file is decoded here first
		BitmapFactory.decodeFile("stubs/server/img/start.png");
		TestSupport.startServer();
		// 启动页的淡入动画随模拟时钟一帧一帧走，3 秒才看得见
		ShadowChoreographer.setPaused(true);
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		StartActivity start = Robolectric.buildActivity(StartActivity.class, launch).setup().get();
		idleFor(100);
		ImageView head = start.findViewById(R.id.iv_head);
		Bitmap ad = TestSupport.await("start ad", () -> head.getDrawable() instanceof BitmapDrawable
				? ((BitmapDrawable) head.getDrawable()).getBitmap() : null);
		assertEquals(480, ad.getWidth()); // stubs/server/img/start.png
		shot(start, "1-splash");
		TestSupport.await("second start ad", () -> ReflectionHelpers.getField(start, "footBitmap2"));
		idleFor(3500);
		RoundProgressBar skip = start.findViewById(R.id.roundProgressBar);
		assertEquals(View.VISIBLE, skip.getVisibility());
		System.out.println("splash: start ad " + ad.getWidth() + "x" + ad.getHeight() + ", then the second ad and the 跳过 ring");
		shot(start, "2-splash-skip");
		skip.performClick();
		assertTrue(start.isFinishing());
		Intent next = shadowOf(start).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

		ShadowChoreographer.setPaused(false);
		int installs = NewsServer.reports("install"), actives = NewsServer.reports("active");
		ActivityController<MainActivity> launched = Robolectric.buildActivity(MainActivity.class, next).setup();
		MainActivity main = launched.get();
		SharedPreferences prefs = main.getSharedPreferences("User", Context.MODE_PRIVATE);
		TestSupport.await("install report", () -> "Android".equals(prefs.getString("fLaunch", "")));
		assertEquals(installs + 1, NewsServer.reports("install"));
		TestSupport.await("active report", () -> NewsServer.reports("active") == actives + 1);
		TabHost tabs = main.getTabHost();
		String[] tags = {"news", "szb", "service", "baoliao", "more"};
		Class<?>[] screens = {NewsMainActivity.class, SzbActivity.class, ServiceActivity.class, BaoliaoActivity.class, MoreActivity.class};
		for (int i = 0; i < tags.length; i++) {
			tabs.getTabWidget().getChildTabViewAt(i).performClick();
			Activity tab = main.getLocalActivityManager().getCurrentActivity();
			assertEquals(tags[i], tabs.getCurrentTabTag());
			assertEquals(screens[i], tab.getClass());
			String headline = null;
			if (tab instanceof NewsMainActivity) { // 首页列表的第一条新闻
				headline = TestSupport.await("news list", () -> {
					ListView list = tab.findViewById(R.id.lv_focusList);
					int first = list == null ? 0 : list.getHeaderViewsCount();
					return first > 0 && list.getCount() > first + list.getFooterViewsCount()
							? ((NewsThumbModel) list.getItemAtPosition(first)).getTitle() : null;
				});
			} else if (tab instanceof ServiceActivity) { // 服务图标
				GridView grid = tab.findViewById(R.id.gridview);
				System.out.println("service: " + TestSupport.await("service icons", () -> grid.getCount() > 0 ? grid.getCount() : null) + " icons");
			}
			shadowOf(Looper.getMainLooper()).idle();
			List<String> texts = texts(main.getWindow().getDecorView(), new ArrayList<>());
			assertTrue(headline == null || texts.contains(headline));
			System.out.println(tags[i] + ": " + texts.subList(0, Math.min(12, texts.size())));
			shot(main, (i + 3) + "-" + tags[i]);
		}
		// 再次启动：只报活跃，不再报安装
		ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class).setup();
		TestSupport.await("second active report", () -> NewsServer.reports("active") == actives + 2);
		assertEquals(installs + 1, NewsServer.reports("install"));
		TestSupport.destroyWhenLoaded(launched);
		TestSupport.destroyWhenLoaded(second);
	}

	@Test
	public void startAdWithoutLinkOpensNothing() {
		BitmapFactory.decodeFile("stubs/server/img/start.png"); // as in start()
		TestSupport.startServer();
		ShadowChoreographer.setPaused(true); // the splash stays on the first ad
		try {
			StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
			idleFor(100);
			ImageView head = start.findViewById(R.id.iv_head);
			TestSupport.await("start ad", () -> head.hasOnClickListeners());
			ReflectionHelpers.setField(start, "linkUrl", null); // as when GetStartAdv names no linkUrl
			head.performClick();
			assertNull(shadowOf(start).getNextStartedActivity());
		} finally {
			ShadowChoreographer.setPaused(false);
		}
	}

	/** Lets ms of the fake clock pass, one frame at a time (the splash's animation steps once a frame). */
	private static void idleFor(long ms) {
		Duration frame = ShadowChoreographer.getFrameDelay();
		for (long t = 0; t < ms; t += frame.toMillis()) {
			shadowOf(Looper.getMainLooper()).idleFor(frame);
		}
	}

	/** The texts a window shows, in drawing order. */
	private static List<String> texts(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE || v.getHeight() == 0) {
			return out;
		}
		if (v instanceof TextView && ((TextView) v).getText().toString().trim().length() > 0) {
			out.add(((TextView) v).getText().toString().trim());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), out);
			}
		}
		return out;
	}

	private static void shot(Activity a, String name) throws IOException {
		View decor = a.getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(b));
		File f = new File(System.getProperty("buildDir", "target"), "screens/" + name + ".png");
		f.getParentFile().mkdirs();
		try (FileOutputStream o = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
	}
}
