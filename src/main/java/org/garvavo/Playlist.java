/*
 * Wraps an MLT playlist, a producer that plays its clips one after another: clips and blanks are
 * added at the end, read back through clip_info, and blended or repeated by clip index. All its
 * getters and edits go through the playlist address kept here.
 */
package org.garvavo;

public class Playlist extends Producer {
  private long swigCPtr;

  protected Playlist(long cPtr, boolean cMemoryOwn) {
    super(mltJNI.SWIGPlaylistUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(Playlist obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        mltJNI.delete_Playlist(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public Playlist() {
    this(mltJNI.new_Playlist__SWIG_0(), true);
  }

  public Playlist(Profile profile) {
    this(mltJNI.new_Playlist__SWIG_1(Profile.getCPtr(profile), profile), true);
  }

  public Playlist(Service playlist) {
    this(mltJNI.new_Playlist__SWIG_2(Service.getCPtr(playlist), playlist), true);
  }

  /**
   * The handle does not own the native producer, so dropping it frees nothing.
   */
  public SWIGTYPE_p_mlt_producer_s get_producer() {
    long cPtr = mltJNI.Playlist_get_producer(swigCPtr, this);
    return (cPtr == 0) ? null : new SWIGTYPE_p_mlt_producer_s(cPtr, false);
  }

  public int count() {
    return mltJNI.Playlist_count(swigCPtr, this);
  }

  public int clear() {
    return mltJNI.Playlist_clear(swigCPtr, this);
  }

  /**
   * in and out are frame positions within producer, so only that stretch is added; the overload
   * without them adds the producer with its own in and out points.
   */
  public int append(Producer producer, int in, int out) {
    return mltJNI.Playlist_append__SWIG_0(swigCPtr, this, Producer.getCPtr(producer), producer, in, out);
  }

  public int append(Producer producer) {
    return mltJNI.Playlist_append__SWIG_2(swigCPtr, this, Producer.getCPtr(producer), producer);
  }

  public int blank(int out) {
    return mltJNI.Playlist_blank__SWIG_0(swigCPtr, this, out);
  }

  /**
   * The result is a new ClipInfo that the caller deletes; null for an index out of range.
   */
  public ClipInfo clip_info(int index) {
    long cPtr = mltJNI.Playlist_clip_info__SWIG_1(swigCPtr, this, index);
    return (cPtr == 0) ? null : new ClipInfo(cPtr, true);
  }

  /**
   * Blends clip into the clip after it over length frames, using transition.
   */
  public int mix(int clip, int length, Transition transition) {
    return mltJNI.Playlist_mix__SWIG_0(swigCPtr, this, clip, length, Transition.getCPtr(transition), transition);
  }

  public int repeat(int clip, int count) {
    return mltJNI.Playlist_repeat(swigCPtr, this, clip, count);
  }
}
