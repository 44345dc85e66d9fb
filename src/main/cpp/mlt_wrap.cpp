// JNI half of the org.garvavo binding: one function for each mltJNI native that the Java proxies
// call, each a thin call into Debian's mlt++. A jlong is the address of the C++ object of the
// proxy's own class (Mlt::Producer* for a Producer, and so on); new_* return a new heap object
// and delete_* delete it. Names follow JNI mangling ("_" is written "_1").
// Geometry and GeometryItem have no natives here: MLT 7 has no such classes, and nothing makes
// one of those proxies.

#include <jni.h>
#include <mlt++/Mlt.h>

namespace {

// A Java string as a C string for the length of one call; a null Java string gives NULL.
struct Str {
  JNIEnv *env;
  jstring js;
  const char *s;
  Str(JNIEnv *e, jstring j) : env(e), js(j), s(j ? e->GetStringUTFChars(j, 0) : 0) {}
  ~Str() { if (s) env->ReleaseStringUTFChars(js, s); }
};

jstring out(JNIEnv *env, const char *s) {
  return s ? env->NewStringUTF(s) : 0;
}

}

extern "C" {

// Module functions

JNIEXPORT jstring JNICALL Java_org_garvavo_mltJNI_mlt_1version_1get_1string(JNIEnv *env, jclass) {
  return out(env, mlt_version_get_string());
}

JNIEXPORT jint JNICALL Java_org_garvavo_mltJNI_mlt_1environment_1set(JNIEnv *env, jclass, jstring name, jstring value) {
  Str n(env, name), v(env, value);
  return mlt_environment_set(n.s, v.s);
}

JNIEXPORT void JNICALL Java_org_garvavo_mltJNI_mlt_1log_1set_1level(JNIEnv *, jclass, jint level) {
  mlt_log_set_level(level);
}

// Factory, Repository

JNIEXPORT jlong JNICALL Java_org_garvavo_mltJNI_Factory_1init_1_1SWIG_10(JNIEnv *env, jclass, jstring dir) {
  Str d(env, dir);
  return (jlong) Mlt::Factory::init(d.s);
}

JNIEXPORT void JNICALL Java_org_garvavo_mltJNI_delete_1Factory(JNIEnv *, jclass, jlong p) {
  delete (Mlt::Factory *) p;
}

JNIEXPORT void JNICALL Java_org_garvavo_mltJNI_delete_1Repository(JNIEnv *, jclass, jlong p) {
  delete (Mlt::Repository *) p;
}

// Type-only classes

JNIEXPORT void JNICALL Java_org_garvavo_mltJNI_delete_1Event(JNIEnv *, jclass, jlong p) {
  delete (Mlt::Event *) p;
}

JNIEXPORT void JNICALL Java_org_garvavo_mltJNI_delete_1mlt_1color(JNIEnv *, jclass, jlong p) {
  delete (mlt_color *) p;
}

JNIEXPORT void JNICALL Java_org_garvavo_mltJNI_delete_1Field(JNIEnv *, jclass, jlong p) {
  delete (Mlt::Field *) p;
}

JNIEXPORT void JNICALL Java_org_garvavo_mltJNI_delete_1Frame(JNIEnv *, jclass, jlong p) {
  delete (Mlt::Frame *) p;
}

JNIEXPORT void JNICALL Java_org_garvavo_mltJNI_delete_1Parser(JNIEnv *, jclass, jlong p) {
  delete (Mlt::Parser *) p;
}

JNIEXPORT void JNICALL Java_org_garvavo_mltJNI_delete_1Multitrack(JNIEnv *, jclass, jlong p) {
  delete (Mlt::Multitrack *) p;
}

JNIEXPORT void JNICALL Java_org_garvavo_mltJNI_delete_1FilteredConsumer(JNIEnv *, jclass, jlong p) {
  delete (Mlt::FilteredConsumer *) p;
}

// Upcasts: the address of the parent-class part of the same object

JNIEXPORT jlong JNICALL Java_org_garvavo_mltJNI_SWIGServiceUpcast(JNIEnv *, jclass, jlong p) {
  return (jlong) static_cast<Mlt::Properties *>((Mlt::Service *) p);
}

JNIEXPORT jlong JNICALL Java_org_garvavo_mltJNI_SWIGFrameUpcast(JNIEnv *, jclass, jlong p) {
  return (jlong) static_cast<Mlt::Properties *>((Mlt::Frame *) p);
}

JNIEXPORT jlong JNICALL Java_org_garvavo_mltJNI_SWIGParserUpcast(JNIEnv *, jclass, jlong p) {
  return (jlong) static_cast<Mlt::Properties *>((Mlt::Parser *) p);
}

JNIEXPORT jlong JNICALL Java_org_garvavo_mltJNI_SWIGProducerUpcast(JNIEnv *, jclass, jlong p) {
  return (jlong) static_cast<Mlt::Service *>((Mlt::Producer *) p);
}

JNIEXPORT jlong JNICALL Java_org_garvavo_mltJNI_SWIGConsumerUpcast(JNIEnv *, jclass, jlong p) {
  return (jlong) static_cast<Mlt::Service *>((Mlt::Consumer *) p);
}

JNIEXPORT jlong JNICALL Java_org_garvavo_mltJNI_SWIGFilterUpcast(JNIEnv *, jclass, jlong p) {
  return (jlong) static_cast<Mlt::Service *>((Mlt::Filter *) p);
}

JNIEXPORT jlong JNICALL Java_org_garvavo_mltJNI_SWIGTransitionUpcast(JNIEnv *, jclass, jlong p) {
  return (jlong) static_cast<Mlt::Service *>((Mlt::Transition *) p);
}

JNIEXPORT jlong JNICALL Java_org_garvavo_mltJNI_SWIGFieldUpcast(JNIEnv *, jclass, jlong p) {
  return (jlong) static_cast<Mlt::Service *>((Mlt::Field *) p);
}

JNIEXPORT jlong JNICALL Java_org_garvavo_mltJNI_SWIGPlaylistUpcast(JNIEnv *, jclass, jlong p) {
  return (jlong) static_cast<Mlt::Producer *>((Mlt::Playlist *) p);
}

JNIEXPORT jlong JNICALL Java_org_garvavo_mltJNI_SWIGTractorUpcast(JNIEnv *, jclass, jlong p) {
  return (jlong) static_cast<Mlt::Producer *>((Mlt::Tractor *) p);
}

JNIEXPORT jlong JNICALL Java_org_garvavo_mltJNI_SWIGMultitrackUpcast(JNIEnv *, jclass, jlong p) {
  return (jlong) static_cast<Mlt::Producer *>((Mlt::Multitrack *) p);
}

JNIEXPORT jlong JNICALL Java_org_garvavo_mltJNI_SWIGFilteredConsumerUpcast(JNIEnv *, jclass, jlong p) {
  return (jlong) static_cast<Mlt::Consumer *>((Mlt::FilteredConsumer *) p);
}

// Properties

JNIEXPORT void JNICALL Java_org_garvavo_mltJNI_delete_1Properties(JNIEnv *, jclass, jlong p) {
  delete (Mlt::Properties *) p;
}

JNIEXPORT jboolean JNICALL Java_org_garvavo_mltJNI_Properties_1is_1valid(JNIEnv *, jclass, jlong p, jobject) {
  return ((Mlt::Properties *) p)->is_valid();
}

JNIEXPORT jstring JNICALL Java_org_garvavo_mltJNI_Properties_1get_1_1SWIG_10(JNIEnv *env, jclass, jlong p, jobject, jstring name) {
  Str n(env, name);
  return out(env, ((Mlt::Properties *) p)->get(n.s));
}

JNIEXPORT jint JNICALL Java_org_garvavo_mltJNI_Properties_1set_1_1SWIG_10(JNIEnv *env, jclass, jlong p, jobject, jstring name, jstring value) {
  Str n(env, name), v(env, value);
  return ((Mlt::Properties *) p)->set(n.s, v.s);
}

JNIEXPORT jint JNICALL Java_org_garvavo_mltJNI_Properties_1set_1_1SWIG_11(JNIEnv *env, jclass, jlong p, jobject, jstring name, jint value) {
  Str n(env, name);
  return ((Mlt::Properties *) p)->set(n.s, (int) value);
}

JNIEXPORT jint JNICALL Java_org_garvavo_mltJNI_Properties_1set_1_1SWIG_13(JNIEnv *env, jclass, jlong p, jobject, jstring name, jdouble value) {
  Str n(env, name);
  return ((Mlt::Properties *) p)->set(n.s, (double) value);
}

JNIEXPORT jint JNICALL Java_org_garvavo_mltJNI_Properties_1get_1int(JNIEnv *env, jclass, jlong p, jobject, jstring name) {
  Str n(env, name);
  return ((Mlt::Properties *) p)->get_int(n.s);
}

JNIEXPORT jdouble JNICALL Java_org_garvavo_mltJNI_Properties_1get_1double(JNIEnv *env, jclass, jlong p, jobject, jstring name) {
  Str n(env, name);
  return ((Mlt::Properties *) p)->get_double(n.s);
}

// Profile

JNIEXPORT jlong JNICALL Java_org_garvavo_mltJNI_new_1Profile_1_1SWIG_10(JNIEnv *, jclass) {
  return (jlong) new Mlt::Profile();
}

JNIEXPORT jlong JNICALL Java_org_garvavo_mltJNI_new_1Profile_1_1SWIG_11(JNIEnv *env, jclass, jstring name) {
  Str n(env, name);
  return (jlong) new Mlt::Profile(n.s);
}

JNIEXPORT void JNICALL Java_org_garvavo_mltJNI_delete_1Profile(JNIEnv *, jclass, jlong p) {
  delete (Mlt::Profile *) p;
}

JNIEXPORT jint JNICALL Java_org_garvavo_mltJNI_Profile_1width(JNIEnv *, jclass, jlong p, jobject) {
  return ((Mlt::Profile *) p)->width();
}

JNIEXPORT jint JNICALL Java_org_garvavo_mltJNI_Profile_1height(JNIEnv *, jclass, jlong p, jobject) {
  return ((Mlt::Profile *) p)->height();
}

JNIEXPORT void JNICALL Java_org_garvavo_mltJNI_Profile_1set_1width(JNIEnv *, jclass, jlong p, jobject, jint width) {
  ((Mlt::Profile *) p)->set_width(width);
}

JNIEXPORT void JNICALL Java_org_garvavo_mltJNI_Profile_1set_1height(JNIEnv *, jclass, jlong p, jobject, jint height) {
  ((Mlt::Profile *) p)->set_height(height);
}

JNIEXPORT jdouble JNICALL Java_org_garvavo_mltJNI_Profile_1fps(JNIEnv *, jclass, jlong p, jobject) {
  return ((Mlt::Profile *) p)->fps();
}

// Service

JNIEXPORT jlong JNICALL Java_org_garvavo_mltJNI_new_1Service_1_1SWIG_10(JNIEnv *, jclass) {
  return (jlong) new Mlt::Service();
}

JNIEXPORT jlong JNICALL Java_org_garvavo_mltJNI_new_1Service_1_1SWIG_12(JNIEnv *, jclass, jlong service) {
  return (jlong) new Mlt::Service((mlt_service) service);
}

JNIEXPORT void JNICALL Java_org_garvavo_mltJNI_delete_1Service(JNIEnv *, jclass, jlong p) {
  delete (Mlt::Service *) p;
}

JNIEXPORT jlong JNICALL Java_org_garvavo_mltJNI_Service_1get_1service(JNIEnv *, jclass, jlong p, jobject) {
  return (jlong) ((Mlt::Service *) p)->get_service();
}

JNIEXPORT void JNICALL Java_org_garvavo_mltJNI_Service_1set_1profile(JNIEnv *, jclass, jlong p, jobject, jlong profile, jobject) {
  ((Mlt::Service *) p)->set_profile(*(Mlt::Profile *) profile);
}

JNIEXPORT jlong JNICALL Java_org_garvavo_mltJNI_Service_1producer(JNIEnv *, jclass, jlong p, jobject) {
  return (jlong) ((Mlt::Service *) p)->producer();
}

JNIEXPORT jlong JNICALL Java_org_garvavo_mltJNI_Service_1filter(JNIEnv *, jclass, jlong p, jobject, jint index) {
  return (jlong) ((Mlt::Service *) p)->filter(index);
}

JNIEXPORT jint JNICALL Java_org_garvavo_mltJNI_Service_1filter_1count(JNIEnv *, jclass, jlong p, jobject) {
  return ((Mlt::Service *) p)->filter_count();
}

JNIEXPORT jint JNICALL Java_org_garvavo_mltJNI_Service_1attach(JNIEnv *, jclass, jlong p, jobject, jlong filter, jobject) {
  return ((Mlt::Service *) p)->attach(*(Mlt::Filter *) filter);
}

JNIEXPORT jint JNICALL Java_org_garvavo_mltJNI_Service_1detach(JNIEnv *, jclass, jlong p, jobject, jlong filter, jobject) {
  return ((Mlt::Service *) p)->detach(*(Mlt::Filter *) filter);
}

JNIEXPORT jint JNICALL Java_org_garvavo_mltJNI_Service_1move_1filter(JNIEnv *, jclass, jlong p, jobject, jint from, jint to) {
  return ((Mlt::Service *) p)->move_filter(from, to);
}

// Producer

JNIEXPORT jlong JNICALL Java_org_garvavo_mltJNI_new_1Producer_1_1SWIG_10(JNIEnv *, jclass) {
  return (jlong) new Mlt::Producer();
}

// A null id makes mlt++ hand the resource to MLT's loader.
JNIEXPORT jlong JNICALL Java_org_garvavo_mltJNI_new_1Producer_1_1SWIG_11(JNIEnv *env, jclass, jlong profile, jobject, jstring id, jstring service) {
  Str i(env, id), s(env, service);
  return (jlong) new Mlt::Producer(*(Mlt::Profile *) profile, i.s, s.s);
}

JNIEXPORT jlong JNICALL Java_org_garvavo_mltJNI_new_1Producer_1_1SWIG_14(JNIEnv *, jclass, jlong producer) {
  return (jlong) new Mlt::Producer((mlt_producer) producer);
}

JNIEXPORT void JNICALL Java_org_garvavo_mltJNI_delete_1Producer(JNIEnv *, jclass, jlong p) {
  delete (Mlt::Producer *) p;
}

JNIEXPORT jlong JNICALL Java_org_garvavo_mltJNI_Producer_1get_1producer(JNIEnv *, jclass, jlong p, jobject) {
  return (jlong) ((Mlt::Producer *) p)->get_producer();
}

JNIEXPORT jlong JNICALL Java_org_garvavo_mltJNI_Producer_1get_1service(JNIEnv *, jclass, jlong p, jobject) {
  return (jlong) ((Mlt::Producer *) p)->get_service();
}

JNIEXPORT jint JNICALL Java_org_garvavo_mltJNI_Producer_1seek_1_1SWIG_10(JNIEnv *, jclass, jlong p, jobject, jint position) {
  return ((Mlt::Producer *) p)->seek((int) position);
}

JNIEXPORT jint JNICALL Java_org_garvavo_mltJNI_Producer_1set_1speed(JNIEnv *, jclass, jlong p, jobject, jdouble speed) {
  return ((Mlt::Producer *) p)->set_speed(speed);
}

JNIEXPORT jdouble JNICALL Java_org_garvavo_mltJNI_Producer_1get_1speed(JNIEnv *, jclass, jlong p, jobject) {
  return ((Mlt::Producer *) p)->get_speed();
}

JNIEXPORT jint JNICALL Java_org_garvavo_mltJNI_Producer_1set_1in_1and_1out(JNIEnv *, jclass, jlong p, jobject, jint in, jint out) {
  return ((Mlt::Producer *) p)->set_in_and_out(in, out);
}

JNIEXPORT jint JNICALL Java_org_garvavo_mltJNI_Producer_1get_1in(JNIEnv *, jclass, jlong p, jobject) {
  return ((Mlt::Producer *) p)->get_in();
}

JNIEXPORT jint JNICALL Java_org_garvavo_mltJNI_Producer_1get_1out(JNIEnv *, jclass, jlong p, jobject) {
  return ((Mlt::Producer *) p)->get_out();
}

JNIEXPORT jint JNICALL Java_org_garvavo_mltJNI_Producer_1get_1length(JNIEnv *, jclass, jlong p, jobject) {
  return ((Mlt::Producer *) p)->get_length();
}

JNIEXPORT jint JNICALL Java_org_garvavo_mltJNI_Producer_1get_1playtime(JNIEnv *, jclass, jlong p, jobject) {
  return ((Mlt::Producer *) p)->get_playtime();
}

JNIEXPORT void JNICALL Java_org_garvavo_mltJNI_Producer_1optimise(JNIEnv *, jclass, jlong p, jobject) {
  ((Mlt::Producer *) p)->optimise();
}

// Playlist, ClipInfo

JNIEXPORT jlong JNICALL Java_org_garvavo_mltJNI_new_1Playlist_1_1SWIG_10(JNIEnv *, jclass) {
  return (jlong) new Mlt::Playlist();
}

JNIEXPORT jlong JNICALL Java_org_garvavo_mltJNI_new_1Playlist_1_1SWIG_11(JNIEnv *, jclass, jlong profile, jobject) {
  return (jlong) new Mlt::Playlist(*(Mlt::Profile *) profile);
}

JNIEXPORT jlong JNICALL Java_org_garvavo_mltJNI_new_1Playlist_1_1SWIG_12(JNIEnv *, jclass, jlong service, jobject) {
  return (jlong) new Mlt::Playlist(*(Mlt::Service *) service);
}

JNIEXPORT void JNICALL Java_org_garvavo_mltJNI_delete_1Playlist(JNIEnv *, jclass, jlong p) {
  delete (Mlt::Playlist *) p;
}

JNIEXPORT jlong JNICALL Java_org_garvavo_mltJNI_Playlist_1get_1producer(JNIEnv *, jclass, jlong p, jobject) {
  return (jlong) ((Mlt::Playlist *) p)->get_producer();
}

JNIEXPORT jint JNICALL Java_org_garvavo_mltJNI_Playlist_1count(JNIEnv *, jclass, jlong p, jobject) {
  return ((Mlt::Playlist *) p)->count();
}

JNIEXPORT jint JNICALL Java_org_garvavo_mltJNI_Playlist_1clear(JNIEnv *, jclass, jlong p, jobject) {
  return ((Mlt::Playlist *) p)->clear();
}

JNIEXPORT jint JNICALL Java_org_garvavo_mltJNI_Playlist_1append_1_1SWIG_10(JNIEnv *, jclass, jlong p, jobject, jlong producer, jobject, jint in, jint out) {
  return ((Mlt::Playlist *) p)->append(*(Mlt::Producer *) producer, in, out);
}

JNIEXPORT jint JNICALL Java_org_garvavo_mltJNI_Playlist_1append_1_1SWIG_12(JNIEnv *, jclass, jlong p, jobject, jlong producer, jobject) {
  return ((Mlt::Playlist *) p)->append(*(Mlt::Producer *) producer);
}

JNIEXPORT jint JNICALL Java_org_garvavo_mltJNI_Playlist_1blank_1_1SWIG_10(JNIEnv *, jclass, jlong p, jobject, jint out) {
  return ((Mlt::Playlist *) p)->blank((int) out);
}

JNIEXPORT jlong JNICALL Java_org_garvavo_mltJNI_Playlist_1clip_1info_1_1SWIG_11(JNIEnv *, jclass, jlong p, jobject, jint index) {
  return (jlong) ((Mlt::Playlist *) p)->clip_info(index);
}

JNIEXPORT jint JNICALL Java_org_garvavo_mltJNI_Playlist_1mix_1_1SWIG_10(JNIEnv *, jclass, jlong p, jobject, jint clip, jint length, jlong transition, jobject) {
  return ((Mlt::Playlist *) p)->mix(clip, length, (Mlt::Transition *) transition);
}

JNIEXPORT jint JNICALL Java_org_garvavo_mltJNI_Playlist_1repeat(JNIEnv *, jclass, jlong p, jobject, jint clip, jint count) {
  return ((Mlt::Playlist *) p)->repeat(clip, count);
}

JNIEXPORT void JNICALL Java_org_garvavo_mltJNI_delete_1ClipInfo(JNIEnv *, jclass, jlong p) {
  delete (Mlt::ClipInfo *) p;
}

JNIEXPORT jlong JNICALL Java_org_garvavo_mltJNI_ClipInfo_1producer_1get(JNIEnv *, jclass, jlong p, jobject) {
  return (jlong) ((Mlt::ClipInfo *) p)->producer;
}

JNIEXPORT jstring JNICALL Java_org_garvavo_mltJNI_ClipInfo_1resource_1get(JNIEnv *env, jclass, jlong p, jobject) {
  return out(env, ((Mlt::ClipInfo *) p)->resource);
}

JNIEXPORT jint JNICALL Java_org_garvavo_mltJNI_ClipInfo_1start_1get(JNIEnv *, jclass, jlong p, jobject) {
  return ((Mlt::ClipInfo *) p)->start;
}

JNIEXPORT jint JNICALL Java_org_garvavo_mltJNI_ClipInfo_1frame_1count_1get(JNIEnv *, jclass, jlong p, jobject) {
  return ((Mlt::ClipInfo *) p)->frame_count;
}

// Tractor

JNIEXPORT jlong JNICALL Java_org_garvavo_mltJNI_new_1Tractor_1_1SWIG_10(JNIEnv *, jclass) {
  return (jlong) new Mlt::Tractor();
}

JNIEXPORT void JNICALL Java_org_garvavo_mltJNI_delete_1Tractor(JNIEnv *, jclass, jlong p) {
  delete (Mlt::Tractor *) p;
}

JNIEXPORT jlong JNICALL Java_org_garvavo_mltJNI_Tractor_1get_1producer(JNIEnv *, jclass, jlong p, jobject) {
  return (jlong) ((Mlt::Tractor *) p)->get_producer();
}

JNIEXPORT void JNICALL Java_org_garvavo_mltJNI_Tractor_1refresh(JNIEnv *, jclass, jlong p, jobject) {
  ((Mlt::Tractor *) p)->refresh();
}

JNIEXPORT jint JNICALL Java_org_garvavo_mltJNI_Tractor_1set_1track(JNIEnv *, jclass, jlong p, jobject, jlong producer, jobject, jint index) {
  return ((Mlt::Tractor *) p)->set_track(*(Mlt::Producer *) producer, index);
}

JNIEXPORT jlong JNICALL Java_org_garvavo_mltJNI_Tractor_1track(JNIEnv *, jclass, jlong p, jobject, jint index) {
  return (jlong) ((Mlt::Tractor *) p)->track(index);
}

JNIEXPORT void JNICALL Java_org_garvavo_mltJNI_Tractor_1plant_1transition_1_1SWIG_12(JNIEnv *, jclass, jlong p, jobject, jlong transition, jobject) {
  ((Mlt::Tractor *) p)->plant_transition(*(Mlt::Transition *) transition);
}

// Filter, Transition

JNIEXPORT jlong JNICALL Java_org_garvavo_mltJNI_new_1Filter_1_1SWIG_10(JNIEnv *env, jclass, jlong profile, jobject, jstring id, jstring service) {
  Str i(env, id), s(env, service);
  return (jlong) new Mlt::Filter(*(Mlt::Profile *) profile, i.s, s.s);
}

JNIEXPORT jlong JNICALL Java_org_garvavo_mltJNI_new_1Filter_1_1SWIG_11(JNIEnv *env, jclass, jlong profile, jobject, jstring id) {
  Str i(env, id);
  return (jlong) new Mlt::Filter(*(Mlt::Profile *) profile, i.s);
}

JNIEXPORT void JNICALL Java_org_garvavo_mltJNI_delete_1Filter(JNIEnv *, jclass, jlong p) {
  delete (Mlt::Filter *) p;
}

JNIEXPORT jlong JNICALL Java_org_garvavo_mltJNI_new_1Transition_1_1SWIG_11(JNIEnv *env, jclass, jlong profile, jobject, jstring id) {
  Str i(env, id);
  return (jlong) new Mlt::Transition(*(Mlt::Profile *) profile, i.s);
}

JNIEXPORT void JNICALL Java_org_garvavo_mltJNI_delete_1Transition(JNIEnv *, jclass, jlong p) {
  delete (Mlt::Transition *) p;
}

// Consumer

JNIEXPORT jlong JNICALL Java_org_garvavo_mltJNI_new_1Consumer_1_1SWIG_12(JNIEnv *env, jclass, jlong profile, jobject, jstring id, jstring service) {
  Str i(env, id), s(env, service);
  return (jlong) new Mlt::Consumer(*(Mlt::Profile *) profile, i.s, s.s);
}

JNIEXPORT jlong JNICALL Java_org_garvavo_mltJNI_new_1Consumer_1_1SWIG_16(JNIEnv *, jclass, jlong consumer) {
  return (jlong) new Mlt::Consumer((mlt_consumer) consumer);
}

JNIEXPORT void JNICALL Java_org_garvavo_mltJNI_delete_1Consumer(JNIEnv *, jclass, jlong p) {
  delete (Mlt::Consumer *) p;
}

JNIEXPORT jlong JNICALL Java_org_garvavo_mltJNI_Consumer_1get_1consumer(JNIEnv *, jclass, jlong p, jobject) {
  return (jlong) ((Mlt::Consumer *) p)->get_consumer();
}

JNIEXPORT jint JNICALL Java_org_garvavo_mltJNI_Consumer_1connect(JNIEnv *, jclass, jlong p, jobject, jlong service, jobject) {
  return ((Mlt::Consumer *) p)->connect(*(Mlt::Service *) service);
}

JNIEXPORT jint JNICALL Java_org_garvavo_mltJNI_Consumer_1start(JNIEnv *, jclass, jlong p, jobject) {
  return ((Mlt::Consumer *) p)->start();
}

JNIEXPORT void JNICALL Java_org_garvavo_mltJNI_Consumer_1purge(JNIEnv *, jclass, jlong p, jobject) {
  ((Mlt::Consumer *) p)->purge();
}

JNIEXPORT jint JNICALL Java_org_garvavo_mltJNI_Consumer_1stop(JNIEnv *, jclass, jlong p, jobject) {
  return ((Mlt::Consumer *) p)->stop();
}

JNIEXPORT jboolean JNICALL Java_org_garvavo_mltJNI_Consumer_1is_1stopped(JNIEnv *, jclass, jlong p, jobject) {
  return ((Mlt::Consumer *) p)->is_stopped();
}

JNIEXPORT jint JNICALL Java_org_garvavo_mltJNI_Consumer_1position(JNIEnv *, jclass, jlong p, jobject) {
  return ((Mlt::Consumer *) p)->position();
}

}
