package com.lorratix.streaming;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String APPLICATION_ID = "com.lorratix.streaming";

  public static final String BUILD_TYPE = "release";

  public static final int VERSION_CODE = 10103;

  public static final String VERSION_NAME = "1.1.0-beta.1-candidate";

}
