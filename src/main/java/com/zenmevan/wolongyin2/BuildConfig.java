package com.zenmevan.wolongyin2;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.zenmevan.wolongyin2";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 108251;
  public static final String VERSION_NAME = "1.8.251";
}
