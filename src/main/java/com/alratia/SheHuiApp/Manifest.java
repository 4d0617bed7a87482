/*
 * Declares a single permission name as a compile-time string constant.
 */
package com.alratia.SheHuiApp;

public final class Manifest {
  public static final class permission {
    public static final String demo = "getui.permission.GetuiService.com.getui.demo";
  }
}
