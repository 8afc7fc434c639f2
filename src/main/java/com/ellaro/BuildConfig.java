package com.ellaro;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.ellaro";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "ellaro002";
  public static final int VERSION_CODE = 2016082301;
  public static final String VERSION_NAME = "1.0.1";
}
