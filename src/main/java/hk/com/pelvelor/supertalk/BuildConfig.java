package hk.com.pelvelor.supertalk;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "hk.com.pelvelor.supertalk";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 2416;
    public static final String VERSION_NAME = "1.37";
}
