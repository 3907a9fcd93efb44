package com.zalvafen.echo;

public final class GetuiConfig {

  /** 应用权限验证 */
  public static final class Permission {

    /**
     * The permission name carries the package name com.zalvafen.echo as its suffix.
     */
    public static final String PERMISSION_GETUI = "getui.permission.GetuiService.com.telecom.echo";

  }

}
