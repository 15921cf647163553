/*
 * Holds the package-scoped C2D_MESSAGE permission name as a constant.
 */
package com.milalor.prer;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.milalor.prer.permission.C2D_MESSAGE";
  }
}
