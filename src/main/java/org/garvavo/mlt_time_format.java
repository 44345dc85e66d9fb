/*
 * Three named integer constants for time formats. The first value comes from mltJNI, and the next
 * two follow it by one each through swigNext. swigToEnum turns an integer back into its constant,
 * by array index when values match positions and by a linear scan otherwise. It throws
 * IllegalArgumentException when nothing matches.
 */
package org.garvavo;

public final class mlt_time_format {
  public final static mlt_time_format mlt_time_frames = new mlt_time_format("mlt_time_frames", mltJNI.mlt_time_frames_get());
  public final static mlt_time_format mlt_time_clock = new mlt_time_format("mlt_time_clock");
  public final static mlt_time_format mlt_time_smpte = new mlt_time_format("mlt_time_smpte");

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  public static mlt_time_format swigToEnum(int swigValue) {
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + mlt_time_format.class + " with value " + swigValue);
  }

  private mlt_time_format(String swigName) {
    this.swigName = swigName;
    this.swigValue = swigNext++;
  }

  private mlt_time_format(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    swigNext = swigValue+1;
  }

  private mlt_time_format(String swigName, mlt_time_format swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue+1;
  }

  /**
   * Placed after the constants because static fields initialize in textual order; any earlier, it
   * would capture nulls.
   */
  private static mlt_time_format[] swigValues = { mlt_time_frames, mlt_time_clock, mlt_time_smpte };
  private static int swigNext = 0;
  private final int swigValue;
  private final String swigName;
}
