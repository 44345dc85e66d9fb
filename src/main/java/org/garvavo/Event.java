/*
 * Holds a native MLT event handle and frees it through delete, called directly or from the
 * finalizer, only when this wrapper owns it.
 */
package org.garvavo;

public class Event {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected Event(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(Event obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        mltJNI.delete_Event(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
}
