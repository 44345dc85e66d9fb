package org.garvavo;

/**
 * An opaque native address; it never owns what it points to.
 */
public class SWIGTYPE_p_unsigned_char {
  private long swigCPtr;

  /**
   * futureUse is ignored; these handles only carry the address.
   */
  protected SWIGTYPE_p_unsigned_char(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_unsigned_char() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_unsigned_char obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
