/*
 * Wraps an MLT service, a node of the processing chain: it reports which service feeds it, carries
 * a list of filters that attach, detach and move_filter edit by index, and takes a profile.
 * Producer, Consumer, Filter, Transition and Field build on it and pass their own upcast address
 * here.
 */
package org.garvavo;

public class Service extends Properties {
  private long swigCPtr;

  protected Service(long cPtr, boolean cMemoryOwn) {
    // Properties receives the address cast to the property store, while this class keeps the
    // service address for its own calls.
    super(mltJNI.SWIGServiceUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(Service obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        mltJNI.delete_Service(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public Service() {
    this(mltJNI.new_Service__SWIG_0(), true);
  }

  public Service(SWIGTYPE_p_mlt_service_s service) {
    this(mltJNI.new_Service__SWIG_2(SWIGTYPE_p_mlt_service_s.getCPtr(service)), true);
  }

  public SWIGTYPE_p_mlt_service_s get_service() {
    long cPtr = mltJNI.Service_get_service(swigCPtr, this);
    return (cPtr == 0) ? null : new SWIGTYPE_p_mlt_service_s(cPtr, false);
  }

  public void set_profile(Profile profile) {
    mltJNI.Service_set_profile(swigCPtr, this, Profile.getCPtr(profile), profile);
  }

  /**
   * The result is a new wrapper that the caller deletes; null when nothing feeds this service.
   */
  public Service producer() {
    long cPtr = mltJNI.Service_producer(swigCPtr, this);
    return (cPtr == 0) ? null : new Service(cPtr, true);
  }

  /**
   * The result is a new wrapper that the caller deletes.
   */
  public Filter filter(int index) {
    long cPtr = mltJNI.Service_filter(swigCPtr, this, index);
    return (cPtr == 0) ? null : new Filter(cPtr, true);
  }

  /**
   * Indexes 0 to filter_count minus 1 are valid for filter and move_filter; with 3 filters, the
   * last one is at index 2.
   */
  public int filter_count() {
    return mltJNI.Service_filter_count(swigCPtr, this);
  }

  public int attach(Filter filter) {
    return mltJNI.Service_attach(swigCPtr, this, Filter.getCPtr(filter), filter);
  }

  public int detach(Filter filter) {
    return mltJNI.Service_detach(swigCPtr, this, Filter.getCPtr(filter), filter);
  }

  public int move_filter(int from, int to) {
    return mltJNI.Service_move_filter(swigCPtr, this, from, to);
  }
}
