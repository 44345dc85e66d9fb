/*
 * Holds a native MLT geometry item handle, released only when owned, and only once, through
 * delete, like the other wrappers of this package.
 */
package org.garvavo;

public class GeometryItem {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected GeometryItem(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(GeometryItem obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        mltJNI.delete_GeometryItem(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
}
