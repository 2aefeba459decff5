package com.pelrirex.xunjia;

/** Build settings of the app (what the Android build generates; this build is a debug build). */
public final class BuildConfig {
    public static final boolean DEBUG = true;
    public static final String APPLICATION_ID = "com.pelrirex.xunjia";
    public static final String BUILD_TYPE = "debug";
}
