/*
 * Holds the native MLT module repository that Factory.init returns as owned; deleting or
 * finalizing the wrapper frees it once and zeroes the address.
 */
package org.garvavo;

public class Repository {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected Repository(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(Repository obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        mltJNI.delete_Repository(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
}
