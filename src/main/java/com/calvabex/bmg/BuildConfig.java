package com.calvabex.bmg;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ibsys.app.pns_jax";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 2023110115;
  public static final String VERSION_NAME = "2400227.0.423";
}
