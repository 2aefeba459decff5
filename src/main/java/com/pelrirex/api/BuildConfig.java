package com.pelrirex.api;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  @Deprecated
  public static final String APPLICATION_ID = "com.pelrirex.api";
  public static final String LIBRARY_PACKAGE_NAME = "com.pelrirex.api";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  // Field from default config.
  public static final String HOST_URL = "https://api.tourdesk.example/rest/";
}
