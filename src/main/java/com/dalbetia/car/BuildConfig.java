package com.dalbetia.car;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.dalbetia.car.tailg";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "flavorTailg";
  public static final int VERSION_CODE = 113;
  public static final String VERSION_NAME = "4.3.0";
}
