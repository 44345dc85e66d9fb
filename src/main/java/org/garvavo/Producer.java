/*
 * Wraps an MLT producer, the source of frames: constructors load a resource against a profile,
 * seek and set_speed drive playback, and the in and out points bound what it plays. Subclasses
 * such as Playlist, Tractor and Multitrack chain their own delete ahead of this one.
 */
package org.garvavo;

public class Producer extends Service {
  private long swigCPtr;

  protected Producer(long cPtr, boolean cMemoryOwn) {
    super(mltJNI.SWIGProducerUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(Producer obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        mltJNI.delete_Producer(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public Producer() {
    this(mltJNI.new_Producer__SWIG_0(), true);
  }

  /**
   * A null id hands the resource to MLT's loader.
   */
  public Producer(Profile profile, String id, String service) {
    this(mltJNI.new_Producer__SWIG_1(Profile.getCPtr(profile), profile, id, service), true);
  }

  public Producer(SWIGTYPE_p_mlt_producer_s producer) {
    this(mltJNI.new_Producer__SWIG_4(SWIGTYPE_p_mlt_producer_s.getCPtr(producer)), true);
  }

  public SWIGTYPE_p_mlt_producer_s get_producer() {
    long cPtr = mltJNI.Producer_get_producer(swigCPtr, this);
    return (cPtr == 0) ? null : new SWIGTYPE_p_mlt_producer_s(cPtr, false);
  }

  /**
   * Returns the same native object seen as a service, without ownership.
   */
  public SWIGTYPE_p_mlt_service_s get_service() {
    long cPtr = mltJNI.Producer_get_service(swigCPtr, this);
    return (cPtr == 0) ? null : new SWIGTYPE_p_mlt_service_s(cPtr, false);
  }

  public int seek(int position) {
    return mltJNI.Producer_seek__SWIG_0(swigCPtr, this, position);
  }

  /**
   * MLT treats 0 as paused and 1 as normal forward playback.
   */
  public int set_speed(double speed) {
    return mltJNI.Producer_set_speed(swigCPtr, this, speed);
  }

  public double get_speed() {
    return mltJNI.Producer_get_speed(swigCPtr, this);
  }

  /**
   * Both points are inclusive frame numbers, so in 0 and out 99 give a playtime of 100 frames.
   */
  public int set_in_and_out(int in, int out) {
    return mltJNI.Producer_set_in_and_out(swigCPtr, this, in, out);
  }

  public int get_in() {
    return mltJNI.Producer_get_in(swigCPtr, this);
  }

  public int get_out() {
    return mltJNI.Producer_get_out(swigCPtr, this);
  }

  public int get_length() {
    return mltJNI.Producer_get_length(swigCPtr, this);
  }

  /**
   * MLT computes this as out minus in plus one, so a producer trimmed to frames 10 through 19
   * reports 10.
   */
  public int get_playtime() {
    return mltJNI.Producer_get_playtime(swigCPtr, this);
  }

  public void optimise() {
    mltJNI.Producer_optimise(swigCPtr, this);
  }
}
