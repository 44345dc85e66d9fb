/*
 * Base of the wrapper hierarchy: it holds the base-type address and the ownership flag that every
 * subclass's delete reads, and it maps MLT's named property store to string, int and double
 * accessors.
 */
package org.garvavo;

public class Properties {
  private long swigCPtr;
  /**
   * True when this wrapper must free the native object; the first delete in the chain that frees
   * the object clears it.
   */
  protected boolean swigCMemOwn;

  protected Properties(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(Properties obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        mltJNI.delete_Properties(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public boolean is_valid() {
    return mltJNI.Properties_is_valid(swigCPtr, this);
  }

  public String get(String name) {
    return mltJNI.Properties_get__SWIG_0(swigCPtr, this, name);
  }

  public int set(String name, String value) {
    return mltJNI.Properties_set__SWIG_0(swigCPtr, this, name, value);
  }

  public int set(String name, int value) {
    return mltJNI.Properties_set__SWIG_1(swigCPtr, this, name, value);
  }

  public int set(String name, double value) {
    return mltJNI.Properties_set__SWIG_3(swigCPtr, this, name, value);
  }

  /**
   * In MLT, a missing name reads as 0.
   */
  public int get_int(String name) {
    return mltJNI.Properties_get_int(swigCPtr, this, name);
  }

  public double get_double(String name) {
    return mltJNI.Properties_get_double(swigCPtr, this, name);
  }
}
