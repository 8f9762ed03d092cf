package com.zendarel.yiyue;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.zendarel.youplay";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "YW_0";
  public static final int VERSION_CODE = 62;
  public static final String VERSION_NAME = "3.2.4";
}
