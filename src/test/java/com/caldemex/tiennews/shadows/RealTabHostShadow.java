package com.caldemex.tiennews.shadows;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Replaces Robolectric's legacy TabHost shadow (addTab only records) so tab activities really start. */
@Implements(TabHost.class)
public class RealTabHostShadow extends ShadowViewGroup {
}
