/*
 * Wraps an MLT multitrack as a Producer; deleting it frees the native object through
 * delete_Multitrack and leaves Producer, Service and Properties to just zero their addresses.
 */
package org.garvavo;

public class Multitrack extends Producer {
  private long swigCPtr;

  protected Multitrack(long cPtr, boolean cMemoryOwn) {
    super(mltJNI.SWIGMultitrackUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(Multitrack obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        mltJNI.delete_Multitrack(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }
}
