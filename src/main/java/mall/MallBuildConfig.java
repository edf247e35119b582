/*
 * Fixed build constants for the mall library: release build type, debug off, version code 1,
 * version name 1.0.
 */
package mall;

public final class MallBuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.zh.pocket.mall";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
}
