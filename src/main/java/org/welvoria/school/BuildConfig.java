package org.welvoria.school;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "ir.adminclasplus.dnaco";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "3.20.18";
  public static final int VERSION_CODE = 110;
}
