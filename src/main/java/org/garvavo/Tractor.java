/*
 * Wraps an MLT tractor, a producer that combines tracks: set_track puts a producer at a track
 * index, track reads one back, and plant_transition adds a transition to it.
 */
package org.garvavo;

public class Tractor extends Producer {
  private long swigCPtr;

  /**
   * The address passed up is cast to a producer, so Producer's calls work on this tractor.
   */
  protected Tractor(long cPtr, boolean cMemoryOwn) {
    super(mltJNI.SWIGTractorUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(Tractor obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        mltJNI.delete_Tractor(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public Tractor() {
    this(mltJNI.new_Tractor__SWIG_0(), true);
  }

  /**
   * Returns a non-owning view of the same native object.
   */
  public SWIGTYPE_p_mlt_producer_s get_producer() {
    long cPtr = mltJNI.Tractor_get_producer(swigCPtr, this);
    return (cPtr == 0) ? null : new SWIGTYPE_p_mlt_producer_s(cPtr, false);
  }

  /**
   * Recomputes the tractor's length from its tracks.
   */
  public void refresh() {
    mltJNI.Tractor_refresh(swigCPtr, this);
  }

  public int set_track(Producer producer, int index) {
    return mltJNI.Tractor_set_track(swigCPtr, this, Producer.getCPtr(producer), producer, index);
  }

  /**
   * The result is a new wrapper that the caller deletes.
   */
  public Producer track(int index) {
    long cPtr = mltJNI.Tractor_track(swigCPtr, this, index);
    return (cPtr == 0) ? null : new Producer(cPtr, true);
  }

  public void plant_transition(Transition transition) {
    mltJNI.Tractor_plant_transition__SWIG_2(swigCPtr, this, Transition.getCPtr(transition), transition);
  }
}
