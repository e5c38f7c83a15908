package com.gartalin.app.trackandeventgps;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.gartalin.app.trackandeventlite";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "demo";
  public static final int VERSION_CODE = 40000;
  public static final String VERSION_NAME = "4.0";
  public static final int AREA_LIMIT = 2;
  public static final String BUILD_TIME = "2016-08-02T19:07Z";
  public static final String FULL_APP_PACKAGE = "com.gartalin.app.trackandeventgps";
  public static final String GIT_SHA = "cd8818c";
}
