package com.brirolio.brirolioMovil;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.brirolio.mejoravit";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "mejoravit";
  public static final int VERSION_CODE = 11;
  public static final String VERSION_NAME = "1.6";
}
