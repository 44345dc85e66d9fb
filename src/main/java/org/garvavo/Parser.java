/*
 * Wraps an MLT parser as a Properties object; an owned wrapper frees it once through
 * delete_Parser, after which the Properties base only zeroes its own address.
 */
package org.garvavo;

public class Parser extends Properties {
  private long swigCPtr;

  protected Parser(long cPtr, boolean cMemoryOwn) {
    super(mltJNI.SWIGParserUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(Parser obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        mltJNI.delete_Parser(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }
}
