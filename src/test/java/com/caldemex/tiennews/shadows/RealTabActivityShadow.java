package com.caldemex.tiennews.shadows;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** Replaces Robolectric's legacy TabActivity shadow (a detached fake TabHost) so MainActivity's real tabs run. */
@Implements(TabActivity.class)
public class RealTabActivityShadow extends ShadowActivity {
}
