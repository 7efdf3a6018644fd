package com.zh.sdx;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.zh.powershare";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "greenApk";
  public static final int VERSION_CODE = 72;
  public static final String VERSION_NAME = "1.7.8";
}
