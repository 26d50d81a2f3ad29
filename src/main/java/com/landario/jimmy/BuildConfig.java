package com.landario.jimmy;

public final class BuildConfig {
    public static final String API3_URL = "https://api-a.service.example";
    public static final String APPLICATION_ID = "com.landario.jimmy";
    public static final String BUILD_TYPE = "cn_release";
    public static final boolean DEBUG = false;
    public static final boolean IS_CHINA_VERSION = true;
    public static final String JIMMY_URL = "https://api-b.service.example";
    public static final String SAMANTHA_URL = "https://api-c.service.example";
    public static final String SUPPORT_EMAIL = "support@service.example";
    public static final int VERSION_CODE = 57;
    public static final String VERSION_NAME = "4.5.12";
}
