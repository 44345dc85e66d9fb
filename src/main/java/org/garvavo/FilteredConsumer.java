/*
 * Wraps an MLT filtered consumer as a Consumer; delete frees it through delete_FilteredConsumer,
 * then walks up Consumer, Service and Properties, which only zero their addresses.
 */
package org.garvavo;

public class FilteredConsumer extends Consumer {
  private long swigCPtr;

  protected FilteredConsumer(long cPtr, boolean cMemoryOwn) {
    super(mltJNI.SWIGFilteredConsumerUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(FilteredConsumer obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        mltJNI.delete_FilteredConsumer(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }
}
