/*
 * Wraps an MLT transition, the service that mixes two inputs, as used by Playlist.mix and
 * Tractor.plant_transition; the public constructor creates one by id against a profile and owns
 * it.
 */
package org.garvavo;

public class Transition extends Service {
  private long swigCPtr;

  protected Transition(long cPtr, boolean cMemoryOwn) {
    super(mltJNI.SWIGTransitionUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(Transition obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        mltJNI.delete_Transition(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public Transition(Profile profile, String id) {
    this(mltJNI.new_Transition__SWIG_1(Profile.getCPtr(profile), profile, id), true);
  }
}
