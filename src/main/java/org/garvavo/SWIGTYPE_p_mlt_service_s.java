package org.garvavo;

/**
 * An opaque native address; it never owns what it points to.
 */
public class SWIGTYPE_p_mlt_service_s {
  private long swigCPtr;

  /**
   * futureUse is ignored; these handles only carry the address.
   */
  protected SWIGTYPE_p_mlt_service_s(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_mlt_service_s() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_mlt_service_s obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
