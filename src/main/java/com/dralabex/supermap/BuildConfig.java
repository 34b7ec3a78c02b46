package com.dralabex.supermap;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "com.dralabex.supermap.popular";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "popular";
  public static final int VERSION_CODE = 1020008;
  public static final String VERSION_NAME = "1.2.1";
}
