/*
 * Wraps a native unsigned char array addressed by swigCPtr. The int constructor allocates
 * nelements entries owned by this wrapper. getitem and setitem read and write single elements as
 * shorts, which are wide enough for 0 to 255. cast and frompointer convert between this wrapper
 * and a raw pointer wrapper, returning null for a zero address.
 */
package org.garvavo;

public class unsignedCharArray {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected unsignedCharArray(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(unsignedCharArray obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        mltJNI.delete_unsignedCharArray(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public unsignedCharArray(int nelements) {
    this(mltJNI.new_unsignedCharArray(nelements), true);
  }

  public short getitem(int index) {
    return mltJNI.unsignedCharArray_getitem(swigCPtr, this, index);
  }

  public void setitem(int index, short value) {
    mltJNI.unsignedCharArray_setitem(swigCPtr, this, index, value);
  }

  public SWIGTYPE_p_unsigned_char cast() {
    long cPtr = mltJNI.unsignedCharArray_cast(swigCPtr, this);
    return (cPtr == 0) ? null : new SWIGTYPE_p_unsigned_char(cPtr, false);
  }

  /**
   * The result is created with ownership false, so deleting it never frees the array, and the
   * pointer's owner must stay alive.
   */
  public static unsignedCharArray frompointer(SWIGTYPE_p_unsigned_char t) {
    long cPtr = mltJNI.unsignedCharArray_frompointer(SWIGTYPE_p_unsigned_char.getCPtr(t));
    return (cPtr == 0) ? null : new unsignedCharArray(cPtr, false);
  }

}
