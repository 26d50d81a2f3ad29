package tw.valsavo.lib;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "tw.valsavo.lib";
  public static final String BUILD_TYPE = "cn_release";
}
