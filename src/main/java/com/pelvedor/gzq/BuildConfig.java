package com.pelvedor.gzq;

/**
 * 构建配置常量
 */
public final class BuildConfig {
    public final static boolean DEBUG = false;
    public final static String APPLICATION_ID = "com.pelvedor.gzq";
    public final static String BUILD_TYPE = "release";
    public final static String FLAVOR = "oppo";
    public final static int VERSION_CODE = 33;
    public final static String VERSION_NAME = "1.3.1";
    public final static boolean LOG_ENABLED = false;
}
