/*
 * Wraps a native MLT clip description taken from a playlist slot; its producer, resource, frame
 * count and start position are read straight from the native fields.
 */
package org.garvavo;

public class ClipInfo {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected ClipInfo(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(ClipInfo obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Frees the native struct only when this wrapper owns it, and clears the flag first, so a second
   * call, or the finalizer after an explicit delete, frees nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        mltJNI.delete_ClipInfo(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * The producer belongs to this ClipInfo: the wrapper does not own it and is invalid once this
   * ClipInfo is deleted.
   */
  public Producer getProducer() {
    long cPtr = mltJNI.ClipInfo_producer_get(swigCPtr, this);
    return (cPtr == 0) ? null : new Producer(cPtr, false);
  }

  public String getResource() {
    return mltJNI.ClipInfo_resource_get(swigCPtr, this);
  }

  public int getFrame_count() {
    return mltJNI.ClipInfo_frame_count_get(swigCPtr, this);
  }

  public int getStart() {
    return mltJNI.ClipInfo_start_get(swigCPtr, this);
  }
}
