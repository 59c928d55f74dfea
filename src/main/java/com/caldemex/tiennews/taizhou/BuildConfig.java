package com.caldemex.tiennews.taizhou;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
