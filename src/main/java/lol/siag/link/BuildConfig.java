package lol.siag.link;

public final class BuildConfig {
    public static final String APPLICATION_ID = "lol.siag.link";
    public static final String BUILD_TYPE = "debug";
    public static final int VERSION_CODE = 6;
    public static final String VERSION_NAME = "0.1.5";
    public static final String SING_BOX_PIN = "1.14.4";
    public static final boolean DEBUG = Boolean.parseBoolean("true");
}
