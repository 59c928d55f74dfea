package com.caldemex.tiennews.shadows;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** Replaces Robolectric's legacy TabSpec shadow so the real indicator and content are used. */
@Implements(TabHost.TabSpec.class)
public class RealTabSpecShadow {
}
