package cz.nordevio.adamviewer;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "cz.nordevio.cerhovice";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "cerhovice";
  public static final int VERSION_CODE = 103;
  public static final String VERSION_NAME = "4.1.47_1";
}
