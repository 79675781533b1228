/*
 * Holds the package's C2D_MESSAGE permission name as a compile-time constant.
 */
package com.obdaren.island.android;

public final class Manifest {
  public static final class permission {
    public static final java.lang.String C2D_MESSAGE = "com.obdaren.island.android.permission.C2D_MESSAGE";
  }
}
