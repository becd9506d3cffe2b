package com.brivatia.peanuthull.tunnel;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.brivatia.peanuthull.tunnel";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String FLAVOR = "yingyongbao";
    public static final boolean LOG_DEBUG = false;
    public static final int VERSION_CODE = 7;
    public static final String VERSION_NAME = "2.4.1";
}
