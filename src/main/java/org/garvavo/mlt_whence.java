/*
 * Three named integer constants for where a position is measured from: the start, the current
 * point or the end. The first value is read from mltJNI, and the other two follow it consecutively
 * through swigNext. swigValue returns the integer and toString returns the name.
 */
package org.garvavo;

public final class mlt_whence {
  public final static mlt_whence mlt_whence_relative_start = new mlt_whence("mlt_whence_relative_start", mltJNI.mlt_whence_relative_start_get());
  public final static mlt_whence mlt_whence_relative_current = new mlt_whence("mlt_whence_relative_current");
  public final static mlt_whence mlt_whence_relative_end = new mlt_whence("mlt_whence_relative_end");

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  /**
   * If mlt_whence_relative_start were 0, swigToEnum(2) would return swigValues[2] directly. If it
   * were 1, index 2 would hold 3, so the scan would find value 2 at position 1,
   * mlt_whence_relative_current.
   */
  public static mlt_whence swigToEnum(int swigValue) {
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + mlt_whence.class + " with value " + swigValue);
  }

  private mlt_whence(String swigName) {
    this.swigName = swigName;
    this.swigValue = swigNext++;
  }

  private mlt_whence(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    swigNext = swigValue+1;
  }

  private mlt_whence(String swigName, mlt_whence swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue+1;
  }

  private static mlt_whence[] swigValues = { mlt_whence_relative_start, mlt_whence_relative_current, mlt_whence_relative_end };
  private static int swigNext = 0;
  private final int swigValue;
  private final String swigName;
}
