/*
 * Holds a native MLT color value; an owning wrapper frees it once through delete_mlt_color on
 * delete or finalization, then zeroes its address.
 */
package org.garvavo;

public class mlt_color {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected mlt_color(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(mlt_color obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        mltJNI.delete_mlt_color(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
}
