package org.garvavo;

public class Factory {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected Factory(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(Factory obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      // The flag is cleared first, so repeated calls free the native object at most once.
      if (swigCMemOwn) {
        swigCMemOwn = false;
        mltJNI.delete_Factory(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Starts MLT with the modules in directory (null: the built-in module folder). The result is
   * owned by the caller.
   */
  public static Repository init(String directory) {
    // A 0 address gives null rather than a wrapper around nothing.
    long cPtr = mltJNI.Factory_init__SWIG_0(directory);
    return (cPtr == 0) ? null : new Repository(cPtr, true);
  }
}
