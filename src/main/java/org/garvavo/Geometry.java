/*
 * Holds a native MLT geometry handle; like the other standalone wrappers, it frees the native
 * object on delete or finalization only when it owns it.
 */
package org.garvavo;

public class Geometry {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected Geometry(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(Geometry obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        mltJNI.delete_Geometry(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
}
