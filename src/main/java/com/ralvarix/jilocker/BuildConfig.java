package com.ralvarix.jilocker;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ralvarix.jilocker";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "0_1027_0";
  public static final int VERSION_CODE = 118;
  public static final String VERSION_NAME = "2.7.524";
  // Fields from build type: release
  public static final boolean LOG_DEBUG = false;
}
