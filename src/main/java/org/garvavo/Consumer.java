/*
 * Wraps an MLT consumer, the end of the chain that pulls frames: connect attaches the service that
 * feeds it, start and stop run it, and position reports the frame it is at.
 */
package org.garvavo;

public class Consumer extends Service {
  private long swigCPtr;

  protected Consumer(long cPtr, boolean cMemoryOwn) {
    // The superclass gets the address cast to the base service, while this class keeps the
    // consumer address for its own native calls.
    super(mltJNI.SWIGConsumerUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(Consumer obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      // swigCMemOwn is the field inherited from Properties; clearing it before super.delete stops
      // Service and Properties from freeing the same object again.
      if (swigCMemOwn) {
        swigCMemOwn = false;
        mltJNI.delete_Consumer(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public Consumer(Profile profile, String id, String service) {
    this(mltJNI.new_Consumer__SWIG_2(Profile.getCPtr(profile), profile, id, service), true);
  }

  public Consumer(SWIGTYPE_p_mlt_consumer_s consumer) {
    this(mltJNI.new_Consumer__SWIG_6(SWIGTYPE_p_mlt_consumer_s.getCPtr(consumer)), true);
  }

  public SWIGTYPE_p_mlt_consumer_s get_consumer() {
    long cPtr = mltJNI.Consumer_get_consumer(swigCPtr, this);
    return (cPtr == 0) ? null : new SWIGTYPE_p_mlt_consumer_s(cPtr, false);
  }

  public int connect(Service service) {
    return mltJNI.Consumer_connect(swigCPtr, this, Service.getCPtr(service), service);
  }

  public int start() {
    return mltJNI.Consumer_start(swigCPtr, this);
  }

  public void purge() {
    mltJNI.Consumer_purge(swigCPtr, this);
  }

  public int stop() {
    return mltJNI.Consumer_stop(swigCPtr, this);
  }

  public boolean is_stopped() {
    return mltJNI.Consumer_is_stopped(swigCPtr, this);
  }

  public int position() {
    return mltJNI.Consumer_position(swigCPtr, this);
  }
}
