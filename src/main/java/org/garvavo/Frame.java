/*
 * Wraps an MLT frame as a Properties object; an owned frame is freed once, through delete_Frame,
 * and the delete chain then clears the base addresses.
 */
package org.garvavo;

public class Frame extends Properties {
  private long swigCPtr;

  protected Frame(long cPtr, boolean cMemoryOwn) {
    super(mltJNI.SWIGFrameUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(Frame obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        mltJNI.delete_Frame(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }
}
