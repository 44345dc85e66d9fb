package org.garvavo;

/**
 * Module functions of the binding: plain calls into MLT's C library.
 */
public class mlt {
  public static String mlt_version_get_string() {
    // Each call returns a new Java string built from the native text.
    return mltJNI.mlt_version_get_string();
  }

  public static int mlt_environment_set(String name, String value) {
    return mltJNI.mlt_environment_set(name, value);
  }

  public static void mlt_log_set_level(int arg0) {
    mltJNI.mlt_log_set_level(arg0);
  }
}
