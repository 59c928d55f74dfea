package com.caldemex.tiennews.taizhou;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Every layout of the app inflates, with its own custom views, and lays out on a phone-sized screen. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

	@Test
	public void everyLayoutInflatesAndLaysOut() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LayoutInflater inflater = LayoutInflater.from(activity);
		Field[] layouts = R.layout.class.getFields();
		assertTrue(layouts.length >= 71);
		for (Field layout : layouts) {
			FrameLayout parent = new FrameLayout(activity);
			View view = inflater.inflate(layout.getInt(null), parent, true); // a <merge> root needs the parent
			view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
			view.layout(0, 0, 1080, view.getMeasuredHeight());
		}
	}
}
