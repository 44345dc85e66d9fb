/*
 * Wraps a native MLT field as a Service; beyond the shared ownership flag and delete chain it adds
 * no calls of its own.
 */
package org.garvavo;

public class Field extends Service {
  private long swigCPtr;

  protected Field(long cPtr, boolean cMemoryOwn) {
    super(mltJNI.SWIGFieldUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(Field obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        mltJNI.delete_Field(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }
}
