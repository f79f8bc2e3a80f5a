/*
 * Keeps the app's custom push-message permission name as a compile-time constant.
 */
package com.dalbetia.car;

public final class Manifest {
  public static final class permission {
    public final static String JPUSH_MESSAGE = "com.dalbetia.car.permission.JPUSH_MESSAGE";
  }
}
