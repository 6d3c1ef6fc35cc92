package com.calnedor.th.gp;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.daldarex.global.gp";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final int VERSION_CODE = 59;
    public static final String VERSION_NAME = "1.8.10.2018";
}
