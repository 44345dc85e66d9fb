/*
 * Wraps an MLT profile, the frame size and frame rate that producers, filters, transitions and
 * consumers are built against; each of them takes a profile in its constructor.
 */
package org.garvavo;

public class Profile {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected Profile(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(Profile obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        mltJNI.delete_Profile(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Without a name, MLT chooses its default profile.
   */
  public Profile() {
    this(mltJNI.new_Profile__SWIG_0(), true);
  }

  public Profile(String name) {
    this(mltJNI.new_Profile__SWIG_1(name), true);
  }

  public int width() {
    return mltJNI.Profile_width(swigCPtr, this);
  }

  public int height() {
    return mltJNI.Profile_height(swigCPtr, this);
  }

  public void set_width(int width) {
    mltJNI.Profile_set_width(swigCPtr, this, width);
  }

  public void set_height(int height) {
    mltJNI.Profile_set_height(swigCPtr, this, height);
  }

  /**
   * The frame rate is numerator over denominator, so 30000/1001 gives about 29.97.
   */
  public double fps() {
    return mltJNI.Profile_fps(swigCPtr, this);
  }
}
