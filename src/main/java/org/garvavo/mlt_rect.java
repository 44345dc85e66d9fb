/*
 * Wraps a native rectangle record held by address, with getters and setters for the x, y, w, h and
 * o fields, each forwarded to mltJNI along with this object. The public constructor allocates a
 * native record that this wrapper owns. delete releases it once and zeroes the address, and
 * finalize calls delete as a fallback.
 */
package org.garvavo;

public class mlt_rect {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected mlt_rect(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(mlt_rect obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Clearing swigCMemOwn before the native free, and zeroing swigCPtr afterwards, makes repeated
   * calls do nothing, including the later call from finalize.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        mltJNI.delete_mlt_rect(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setX(double value) {
    mltJNI.mlt_rect_x_set(swigCPtr, this, value);
  }

  public double getX() {
    return mltJNI.mlt_rect_x_get(swigCPtr, this);
  }

  public void setY(double value) {
    mltJNI.mlt_rect_y_set(swigCPtr, this, value);
  }

  public double getY() {
    return mltJNI.mlt_rect_y_get(swigCPtr, this);
  }

  public void setW(double value) {
    mltJNI.mlt_rect_w_set(swigCPtr, this, value);
  }

  public double getW() {
    return mltJNI.mlt_rect_w_get(swigCPtr, this);
  }

  public void setH(double value) {
    mltJNI.mlt_rect_h_set(swigCPtr, this, value);
  }

  public double getH() {
    return mltJNI.mlt_rect_h_get(swigCPtr, this);
  }

  public void setO(double value) {
    mltJNI.mlt_rect_o_set(swigCPtr, this, value);
  }

  public double getO() {
    return mltJNI.mlt_rect_o_get(swigCPtr, this);
  }

  public mlt_rect() {
    this(mltJNI.new_mlt_rect(), true);
  }

}
