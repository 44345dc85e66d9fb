/*
 * Wraps an MLT filter, a service that is attached to another with Service.attach; the public
 * constructors create the filter by id and own it.
 */
package org.garvavo;

public class Filter extends Service {
  private long swigCPtr;

  /**
   * Service gets the upcast address, while this class keeps the filter address for delete_Filter.
   */
  protected Filter(long cPtr, boolean cMemoryOwn) {
    super(mltJNI.SWIGFilterUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(Filter obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        mltJNI.delete_Filter(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public Filter(Profile profile, String id, String service) {
    this(mltJNI.new_Filter__SWIG_0(Profile.getCPtr(profile), profile, id, service), true);
  }

  public Filter(Profile profile, String id) {
    this(mltJNI.new_Filter__SWIG_1(Profile.getCPtr(profile), profile, id), true);
  }
}
