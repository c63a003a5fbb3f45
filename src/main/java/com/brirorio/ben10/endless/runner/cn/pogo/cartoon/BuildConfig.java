package com.brirorio.ben10.endless.runner.cn.pogo.cartoon;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.brirorio.ben10.endless.runner.cn.pogo.cartoon";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.0.11";
  public static final int VERSION_CODE = 1011;
}
