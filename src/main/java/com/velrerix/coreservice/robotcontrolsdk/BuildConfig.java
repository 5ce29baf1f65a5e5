package com.velrerix.coreservice.robotcontrolsdk;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String SDK_NAME = "robotcontrolsdk";
  public static final String SDK_VERSION_NAME = "1.2.6";
  public static final String LIBRARY_PACKAGE_NAME = "com.velrerix.coreservice.robotcontrolsdk";
  public static final String BUILD_TYPE = "release";
}
