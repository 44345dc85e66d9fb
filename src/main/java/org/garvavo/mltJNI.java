/*
 * Declares the native entry points behind the org.garvavo wrapper types. Every method is static
 * and native, so the class holds no state and each call goes straight into the loaded library. The
 * new_ entry points return the address of a fresh native object. Each delete_ entry point takes
 * only such an address, so the Java side must keep or discard its stored copy. Most other entry
 * points take an address, then the Java wrapper that holds it, then plain arguments. Overloads
 * that differ in their trailing arguments are told apart by a numbered __SWIG_ suffix rather than
 * by Java overloading.
 */
package org.garvavo;

/**
 * Every binding resolves against the native library at the first call, so that library must
 * already be loaded in this JVM. If it is not, the call throws UnsatisfiedLinkError. The class is
 * package-private, so only the wrapper classes in org.garvavo reach these entry points.
 * Across all methods, a long argument or result that is not a plain number carries the address of
 * a native object. A value of 0 stands for no object.
 */
class mltJNI {
  /**
   * This takes no address and returns nothing, so Java gets no value to check. Wrapper objects
   * that still hold addresses afterwards are not told about the call.
   */
  public final static native void Factory_close();
  /**
   * This constant comes from a native call, not a Java compile-time constant, so its value follows
   * the native build that is actually loaded. A caller that compares many Service_type results
   * against it can read it once and keep it, since each read crosses into native code.
   */
  public final static native int invalid_type_get();
  /**
   * These _get methods return the version values that the native side reports. The
   * mlt_version_get_ functions below give a second set of answers, and nothing here checks that
   * the two sets agree.
   */
  public final static native int LIBMLT_VERSION_MAJOR_get();
  public final static native int LIBMLT_VERSION_MINOR_get();
  public final static native int LIBMLT_VERSION_REVISION_get();
  public final static native int LIBMLT_VERSION_INT_get();
  /**
   * Nothing here promises the same String object on two calls, so compare results with equals
   * rather than ==.
   */
  public final static native String LIBMLT_VERSION_get();
  public final static native String MLT_POSITION_FMT_get();
  /**
   * These enumeration values are fetched by int-returning calls instead of being copied into Java.
   * Code that needs them for every frame pays one JNI crossing per read unless it caches the
   * result.
   */
  public final static native int mlt_image_none_get();
  public final static native int mlt_audio_none_get();
  public final static native int mlt_audio_pcm_get();
  public final static native int mlt_audio_s16_get();
  /**
   * This returns a size limit as an int. A Java string's length counts UTF-16 units, so if the
   * limit applies to encoded bytes, text with non-ASCII characters can reach it sooner.
   */
  public final static native int PATH_MAX_get();
  public final static native int mlt_whence_relative_start_get();
  public final static native int mlt_keyframe_discrete_get();
  public final static native int mlt_time_frames_get();
  /**
   * These functions answer through the loaded library at call time, next to the LIBMLT_VERSION_
   * getters above. Reading both sets lets a caller notice if they differ before relying on a
   * feature.
   */
  public final static native int mlt_version_get_int();
  public final static native int mlt_version_get_major();
  public final static native int mlt_version_get_minor();
  public final static native int mlt_version_get_revision();
  public final static native String mlt_version_get_string();
  /**
   * This looks up a named setting and returns its text. A JNI String result can be null, so
   * callers should allow for null as well as for an empty string.
   */
  public final static native String mlt_environment(String jarg1);
  /**
   * This takes a name and a value as Java strings and returns an int. It declares no checked
   * exception, so the int is the only outcome the signature gives back.
   */
  public final static native int mlt_environment_set(String jarg1, String jarg2);
  /**
   * This is a second no-argument close, next to Factory_close. The two names bind to separate
   * native symbols, and nothing in this class stops a caller from calling both.
   */
  public final static native void mlt_factory_close();
  /**
   * This returns a bare address with no wrapper attached. To use it through the Properties entry
   * points, the caller must first wrap it, for example with new_Properties__SWIG_3 or __SWIG_4,
   * whose single long parameter matches by type.
   */
  public final static native long mlt_global_properties();
  public final static native String mlt_factory_directory();
  /**
   * This takes a string and returns an address. Test the result against 0 before passing it on,
   * because the raw mlt_factory_ calls below take addresses without any wrapper.
   */
  public final static native long mlt_factory_init(String jarg1);
  /**
   * Both arguments are raw addresses, and no Java object is kept alive by this call. Whatever the
   * addresses point to must stay valid for as long as the native side holds the registration.
   */
  public final static native void mlt_factory_register_for_clean_up(long jarg1, long jarg2);
  public final static native long mlt_factory_event_object();
  /**
   * These four raw factory calls take a profile address, a service name and an argument address,
   * and return an address. Unlike the Factory_ entry points further down, they pass no Profile
   * wrapper, so the caller alone must keep the profile's owner reachable.
   */
  public final static native long mlt_factory_producer(long jarg1, String jarg2, long jarg3);
  public final static native long mlt_factory_filter(long jarg1, String jarg2, long jarg3);
  public final static native long mlt_factory_transition(long jarg1, String jarg2, long jarg3);
  public final static native long mlt_factory_consumer(long jarg1, String jarg2, long jarg3);
  /**
   * From here on, most entry points pair each address with the wrapper object that holds it. A
   * Java object passed as an argument stays reachable until the native method returns, so any
   * cleanup tied to that object's collection cannot free the address mid-call. Consumer_connect
   * takes a second pair, which keeps the Service reachable too.
   */
  public final static native int Consumer_connect(long jarg1, Consumer jarg1_, long jarg2, Service jarg2_);
  /**
   * start and stop return int and take no timeout. is_stopped is the only boolean query on the
   * consumer's state, so a caller that needs to know when stopping is done must check it after
   * stop.
   */
  public final static native int Consumer_start(long jarg1, Consumer jarg1_);
  public final static native int Consumer_stop(long jarg1, Consumer jarg1_);
  public final static native boolean Consumer_is_stopped(long jarg1, Consumer jarg1_);
  public final static native void Consumer_purge(long jarg1, Consumer jarg1_);
  public final static native int Consumer_run(long jarg1, Consumer jarg1_);
  public final static native int Consumer_position(long jarg1, Consumer jarg1_);
  /**
   * Both return a bare inner address, and nothing here ties that value to the Consumer wrapper's
   * lifetime. A caller that keeps the address must also keep the Consumer reachable.
   */
  public final static native long Consumer_get_consumer(long jarg1, Consumer jarg1_);
  public final static native long Consumer_get_service(long jarg1, Consumer jarg1_);
  /**
   * These constructors return an address and take no wrapper for the object being made. The
   * variants start from nothing, a Profile, a Profile with one or two strings, a Service, another
   * Consumer, or a raw address. The raw-address form passes no wrapper, so nothing keeps the
   * source's owner alive during the call.
   */
  public final static native long new_Consumer__SWIG_0();
  public final static native long new_Consumer__SWIG_1(long jarg1, Profile jarg1_);
  public final static native long new_Consumer__SWIG_2(long jarg1, Profile jarg1_, String jarg2, String jarg3);
  public final static native long new_Consumer__SWIG_3(long jarg1, Profile jarg1_, String jarg2);
  public final static native long new_Consumer__SWIG_4(long jarg1, Service jarg1_);
  public final static native long new_Consumer__SWIG_5(long jarg1, Consumer jarg1_);
  public final static native long new_Consumer__SWIG_6(long jarg1);
  /**
   * Only the address crosses, with no wrapper object, so this call cannot clear the wrapper's
   * stored value. The caller must zero or drop that value so the same address is not passed here
   * twice or used again afterwards.
   */
  public final static native void delete_Consumer(long jarg1);
  /**
   * The Field entry points take a Field pair plus a second pair for the service, filter or
   * transition involved, so both wrappers stay reachable for the call.
   */
  public final static native void Field_disconnect_service(long jarg1, Field jarg1_, long jarg2, Service jarg2_);
  /**
   * The three plant_transition variants differ only in their trailing ints: two, one or none. The
   * shorter ones leave the omitted values to the native side, so only __SWIG_0 lets a caller pass
   * every value explicitly.
   */
  public final static native int Field_plant_transition__SWIG_0(long jarg1, Field jarg1_, long jarg2, Transition jarg2_, int jarg3, int jarg4);
  public final static native int Field_plant_transition__SWIG_1(long jarg1, Field jarg1_, long jarg2, Transition jarg2_, int jarg3);
  public final static native int Field_plant_transition__SWIG_2(long jarg1, Field jarg1_, long jarg2, Transition jarg2_);
  /**
   * Field's plant_filter returns int, while Tractor_plant_filter returns void, so only Field
   * callers get a status back.
   */
  public final static native int Field_plant_filter__SWIG_0(long jarg1, Field jarg1_, long jarg2, Filter jarg2_, int jarg3);
  public final static native int Field_plant_filter__SWIG_1(long jarg1, Field jarg1_, long jarg2, Filter jarg2_);
  public final static native long Field_get_field(long jarg1, Field jarg1_);
  public final static native long Field_get_service(long jarg1, Field jarg1_);
  /**
   * __SWIG_0 wraps a raw address and __SWIG_1 starts from another Field. Neither builds a Field
   * from nothing, so the caller needs an address obtained elsewhere, such as the long returned by
   * Tractor_field.
   */
  public final static native long new_Field__SWIG_0(long jarg1);
  public final static native long new_Field__SWIG_1(long jarg1, Field jarg1_);
  public final static native void delete_Field(long jarg1);
  /**
   * block and unblock return nothing and take no count, and is_valid is the only query. A caller
   * that needs block and unblock calls to balance must count them itself.
   */
  public final static native void Event_block(long jarg1, Event jarg1_);
  public final static native void Event_unblock(long jarg1, Event jarg1_);
  public final static native boolean Event_is_valid(long jarg1, Event jarg1_);
  public final static native long Event_get_event(long jarg1, Event jarg1_);
  public final static native long new_Event__SWIG_0(long jarg1);
  public final static native long new_Event__SWIG_1(long jarg1, Event jarg1_);
  public final static native void delete_Event(long jarg1);
  /**
   * The Properties entry points take a Properties pair. A wrapper of another type needs a
   * Properties address first, such as the raw long returned by Service_get_properties or
   * Frame_get_properties.
   */
  public final static native void Properties_fire_event(long jarg1, Properties jarg1_, String jarg2);
  public final static native int Properties_set_lcnumeric(long jarg1, Properties jarg1_, String jarg2);
  /**
   * block and unblock each come in a form with an extra raw long and a form without it. That long
   * passes with no wrapper, so the caller must keep whatever it names alive until the matching
   * unblock.
   */
  public final static native void Properties_block__SWIG_0(long jarg1, Properties jarg1_, long jarg2);
  public final static native void Properties_block__SWIG_1(long jarg1, Properties jarg1_);
  public final static native void Properties_unblock__SWIG_0(long jarg1, Properties jarg1_, long jarg2);
  public final static native void Properties_unblock__SWIG_1(long jarg1, Properties jarg1_);
  /**
   * delete_event takes no Properties address, only an Event pair, so it can be called with the
   * Event alone.
   */
  public final static native void Properties_delete_event(long jarg1, Event jarg1_);
  /**
   * setup_wait_for returns a raw address for an event name. Once wrapped as an Event, it can be
   * passed to wait_for__SWIG_0, which adds a boolean, or to __SWIG_1, which omits it. Doing the
   * setup first lets the caller start the awaited action between the two calls. __SWIG_2 takes the
   * name directly and has no separate setup step.
   */
  public final static native long Properties_setup_wait_for(long jarg1, Properties jarg1_, String jarg2);
  public final static native void Properties_wait_for__SWIG_0(long jarg1, Properties jarg1_, long jarg2, Event jarg2_, boolean jarg3);
  public final static native void Properties_wait_for__SWIG_1(long jarg1, Properties jarg1_, long jarg2, Event jarg2_);
  public final static native void Properties_wait_for__SWIG_2(long jarg1, Properties jarg1_, String jarg2);
  /**
   * lock and unlock return nothing and are separate calls, so pairing them is up to the caller.
   * Putting the work between them in try/finally keeps an exception from skipping unlock.
   */
  public final static native void Properties_lock(long jarg1, Properties jarg1_);
  public final static native void Properties_unlock(long jarg1, Properties jarg1_);
  /**
   * count returns an int, and get__SWIG_1, get_name and get_data__SWIG_2 take an int index. A walk
   * from 0 up to count can therefore read entries by position, with out-of-range handling left to
   * native code.
   */
  public final static native int Properties_count(long jarg1, Properties jarg1_);
  public final static native String Properties_get_lcnumeric(long jarg1, Properties jarg1_);
  /**
   * anim_get_rect returns a bare address, not values. The caller wraps it as an mlt_rect to read
   * the fields and decides whether delete_mlt_rect should later run on it.
   */
  public final static native long Properties_anim_get_rect__SWIG_0(long jarg1, Properties jarg1_, String jarg2, int jarg3, int jarg4);
  public final static native long Properties_anim_get_rect__SWIG_1(long jarg1, Properties jarg1_, String jarg2, int jarg3);
  /**
   * Each anim_get_ form comes as a pair that differs only by a trailing int: __SWIG_0 passes it
   * and __SWIG_1 leaves it to the native side. The result type marks the family: a rect address, a
   * double, an int or a String.
   */
  public final static native double Properties_anim_get_double__SWIG_0(long jarg1, Properties jarg1_, String jarg2, int jarg3, int jarg4);
  public final static native double Properties_anim_get_double__SWIG_1(long jarg1, Properties jarg1_, String jarg2, int jarg3);
  public final static native int Properties_anim_get_int__SWIG_0(long jarg1, Properties jarg1_, String jarg2, int jarg3, int jarg4);
  public final static native int Properties_anim_get_int__SWIG_1(long jarg1, Properties jarg1_, String jarg2, int jarg3);
  public final static native String Properties_anim_get__SWIG_0(long jarg1, Properties jarg1_, String jarg2, int jarg3, int jarg4);
  public final static native String Properties_anim_get__SWIG_1(long jarg1, Properties jarg1_, String jarg2, int jarg3);
  /**
   * The anim_set variants split first by value type, then by how many trailing ints follow.
   * __SWIG_0 and __SWIG_1 take a String, __SWIG_2 to __SWIG_4 an int, __SWIG_5 to __SWIG_7 a
   * double, and __SWIG_8 to __SWIG_10 an mlt_rect. Within a group, each later suffix drops the
   * last int; for example, __SWIG_6 is __SWIG_5 without its final int.
   */
  public final static native int Properties_anim_set__SWIG_0(long jarg1, Properties jarg1_, String jarg2, String jarg3, int jarg4, int jarg5);
  public final static native int Properties_anim_set__SWIG_1(long jarg1, Properties jarg1_, String jarg2, String jarg3, int jarg4);
  public final static native int Properties_anim_set__SWIG_2(long jarg1, Properties jarg1_, String jarg2, int jarg3, int jarg4, int jarg5, int jarg6);
  public final static native int Properties_anim_set__SWIG_3(long jarg1, Properties jarg1_, String jarg2, int jarg3, int jarg4, int jarg5);
  public final static native int Properties_anim_set__SWIG_4(long jarg1, Properties jarg1_, String jarg2, int jarg3, int jarg4);
  public final static native int Properties_anim_set__SWIG_5(long jarg1, Properties jarg1_, String jarg2, double jarg3, int jarg4, int jarg5, int jarg6);
  public final static native int Properties_anim_set__SWIG_6(long jarg1, Properties jarg1_, String jarg2, double jarg3, int jarg4, int jarg5);
  public final static native int Properties_anim_set__SWIG_7(long jarg1, Properties jarg1_, String jarg2, double jarg3, int jarg4);
  /**
   * The rect variants pass both the rect's address and its mlt_rect wrapper, so the rect stays
   * reachable while the native side reads it.
   */
  public final static native int Properties_anim_set__SWIG_8(long jarg1, Properties jarg1_, String jarg2, long jarg3, mlt_rect jarg3_, int jarg4, int jarg5, int jarg6);
  public final static native int Properties_anim_set__SWIG_9(long jarg1, Properties jarg1_, String jarg2, long jarg3, mlt_rect jarg3_, int jarg4, int jarg5);
  public final static native int Properties_anim_set__SWIG_10(long jarg1, Properties jarg1_, String jarg2, long jarg3, mlt_rect jarg3_, int jarg4);
  /**
   * inherit, pass_list, pass_property, pass_values and mirror each take two Properties pairs, so
   * both wrappers stay reachable during the call. Where a String is present, it is handed over
   * unchanged, and its meaning is set natively.
   */
  public final static native int Properties_inherit(long jarg1, Properties jarg1_, long jarg2, Properties jarg2_);
  public final static native int Properties_pass_list(long jarg1, Properties jarg1_, long jarg2, Properties jarg2_, String jarg3);
  public final static native void Properties_pass_property(long jarg1, Properties jarg1_, long jarg2, Properties jarg2_, String jarg3);
  public final static native int Properties_pass_values(long jarg1, Properties jarg1_, long jarg2, Properties jarg2_, String jarg3);
  public final static native long Properties_get_properties(long jarg1, Properties jarg1_);
  public final static native int Properties_rename(long jarg1, Properties jarg1_, String jarg2, String jarg3);
  public final static native boolean Properties_is_valid(long jarg1, Properties jarg1_);
  /**
   * These counting calls act only on the native count, and the Java wrapper that holds the address
   * is not told. Each inc_ref a caller makes therefore needs its own dec_ref to return the count
   * to where it started.
   */
  public final static native int Properties_ref_count(long jarg1, Properties jarg1_);
  public final static native int Properties_inc_ref(long jarg1, Properties jarg1_);
  public final static native int Properties_dec_ref(long jarg1, Properties jarg1_);
  /**
   * dump__SWIG_0 takes a raw long with no wrapper beside the Properties pair. __SWIG_1 omits that
   * long and leaves the destination to native code.
   */
  public final static native void Properties_dump__SWIG_0(long jarg1, Properties jarg1_, long jarg2);
  public final static native void Properties_dump__SWIG_1(long jarg1, Properties jarg1_);
  /**
   * load returns void, while save and parse return int, so only save and parse report an outcome
   * to Java. All three take a single String.
   */
  public final static native void Properties_load(long jarg1, Properties jarg1_, String jarg2);
  public final static native int Properties_save(long jarg1, Properties jarg1_, String jarg2);
  public final static native int Properties_parse(long jarg1, Properties jarg1_, String jarg2);
  public final static native String Properties_get_time__SWIG_0(long jarg1, Properties jarg1_, String jarg2, int jarg3);
  public final static native String Properties_get_time__SWIG_1(long jarg1, Properties jarg1_, String jarg2);
  /**
   * serialise_yaml turns a Properties pair into text. parse_yaml goes the other way: it takes text
   * and returns a bare address with no Properties argument, which the caller can wrap with one of
   * the single-long Properties constructors.
   */
  public final static native String Properties_serialise_yaml(long jarg1, Properties jarg1_);
  public final static native long Properties_parse_yaml(String jarg1);
  public final static native int Properties_preset(long jarg1, Properties jarg1_, String jarg2);
  public final static native void Properties_mirror(long jarg1, Properties jarg1_, long jarg2, Properties jarg2_);
  /**
   * get has a by-name form and a by-index form. The index form works with count and get_name, so a
   * caller can read both the key and the value at one index.
   */
  public final static native String Properties_get__SWIG_0(long jarg1, Properties jarg1_, String jarg2);
  public final static native String Properties_get__SWIG_1(long jarg1, Properties jarg1_, int jarg2);
  /**
   * set splits by value type across its eleven variants. __SWIG_1 takes an int and __SWIG_2 a
   * long, so a value such as 3000000000, which is above the int limit of 2147483647, must go
   * through __SWIG_2. Casting it to int for __SWIG_1 would wrap it to -1294967296.
   */
  public final static native int Properties_set__SWIG_0(long jarg1, Properties jarg1_, String jarg2, String jarg3);
  public final static native int Properties_set__SWIG_1(long jarg1, Properties jarg1_, String jarg2, int jarg3);
  public final static native int Properties_set__SWIG_2(long jarg1, Properties jarg1_, String jarg2, long jarg3);
  public final static native int Properties_set__SWIG_3(long jarg1, Properties jarg1_, String jarg2, double jarg3);
  /**
   * __SWIG_4 to __SWIG_6 pass a raw long, then an int, then two, one or no further raw longs, none
   * with wrappers. The caller must keep whatever those addresses name valid for as long as the
   * native side may use it.
   */
  public final static native int Properties_set__SWIG_4(long jarg1, Properties jarg1_, String jarg2, long jarg3, int jarg4, long jarg5, long jarg6);
  public final static native int Properties_set__SWIG_5(long jarg1, Properties jarg1_, String jarg2, long jarg3, int jarg4, long jarg5);
  public final static native int Properties_set__SWIG_6(long jarg1, Properties jarg1_, String jarg2, long jarg3, int jarg4);
  /**
   * The color and rect variants pass an address with its wrapper, which keeps the source reachable
   * for the call. __SWIG_9 and __SWIG_10 instead take the parts as five or four doubles directly
   * and need no native struct.
   */
  public final static native int Properties_set__SWIG_7(long jarg1, Properties jarg1_, String jarg2, long jarg3, mlt_color jarg3_);
  public final static native int Properties_set__SWIG_8(long jarg1, Properties jarg1_, String jarg2, long jarg3, mlt_rect jarg3_);
  public final static native int Properties_set__SWIG_9(long jarg1, Properties jarg1_, String jarg2, double jarg3, double jarg4, double jarg5, double jarg6, double jarg7);
  public final static native int Properties_set__SWIG_10(long jarg1, Properties jarg1_, String jarg2, double jarg3, double jarg4, double jarg5, double jarg6);
  /**
   * get_int64 returns a long and get_int returns an int for the same kind of name lookup. An int
   * result cannot hold a value above 2147483647, so large values belong with get_int64.
   */
  public final static native long Properties_get_int64(long jarg1, Properties jarg1_, String jarg2);
  public final static native int Properties_get_int(long jarg1, Properties jarg1_, String jarg2);
  public final static native double Properties_get_double(long jarg1, Properties jarg1_, String jarg2);
  /**
   * get_rect and get_color return bare addresses rather than values. The caller wraps them as
   * mlt_rect or mlt_color to read the fields.
   */
  public final static native long Properties_get_rect(long jarg1, Properties jarg1_, String jarg2);
  public final static native long Properties_get_color(long jarg1, Properties jarg1_, String jarg2);
  /**
   * get_data returns a bare address. __SWIG_0 and __SWIG_2 also take a raw long with no wrapper,
   * and __SWIG_2 looks up by int index instead of by name.
   */
  public final static native long Properties_get_data__SWIG_0(long jarg1, Properties jarg1_, String jarg2, long jarg3);
  public final static native long Properties_get_data__SWIG_1(long jarg1, Properties jarg1_, String jarg2);
  public final static native long Properties_get_data__SWIG_2(long jarg1, Properties jarg1_, int jarg2, long jarg3);
  public final static native String Properties_get_name(long jarg1, Properties jarg1_, int jarg2);
  /**
   * debug comes in three lengths: a String and a raw long, a String alone, or nothing beyond the
   * Properties pair.
   */
  public final static native void Properties_debug__SWIG_0(long jarg1, Properties jarg1_, String jarg2, long jarg3);
  public final static native void Properties_debug__SWIG_1(long jarg1, Properties jarg1_, String jarg2);
  public final static native void Properties_debug__SWIG_2(long jarg1, Properties jarg1_);
  public final static native boolean Properties_is_sequence(long jarg1, Properties jarg1_);
  /**
   * The Properties constructors start from nothing, a boolean, another Properties pair, a raw long
   * or a String. __SWIG_3 and __SWIG_4 have the same Java parameter list, so only the suffix picks
   * between them. Swapping the two still compiles but changes which native routine runs.
   */
  public final static native long new_Properties__SWIG_0();
  public final static native long new_Properties__SWIG_1(boolean jarg1);
  public final static native long new_Properties__SWIG_2(long jarg1, Properties jarg1_);
  public final static native long new_Properties__SWIG_3(long jarg1);
  public final static native long new_Properties__SWIG_4(long jarg1);
  public final static native long new_Properties__SWIG_5(String jarg1);
  public final static native void delete_Properties(long jarg1);
  /**
   * The four list queries take a Repository pair and return a bare address. presets takes no
   * address at all, and languages takes a Repository pair. Each result needs wrapping before use.
   */
  public final static native long Repository_consumers(long jarg1, Repository jarg1_);
  public final static native long Repository_filters(long jarg1, Repository jarg1_);
  public final static native long Repository_producers(long jarg1, Repository jarg1_);
  public final static native long Repository_transitions(long jarg1, Repository jarg1_);
  public final static native long Repository_presets();
  public final static native long Repository_metadata(long jarg1, Repository jarg1_, int jarg2, String jarg3);
  public final static native long Repository_languages(long jarg1, Repository jarg1_);
  /**
   * create takes a Profile pair, an int, a String and a raw long, and returns an address.
   * register_service and register_metadata take an int, a String and one or two raw longs but
   * return void, so they give no value to check from Java.
   */
  public final static native long Repository_create(long jarg1, Repository jarg1_, long jarg2, Profile jarg2_, int jarg3, String jarg4, long jarg5);
  public final static native void Repository_register_service(long jarg1, Repository jarg1_, int jarg2, String jarg3, long jarg4);
  public final static native void Repository_register_metadata(long jarg1, Repository jarg1_, int jarg2, String jarg3, long jarg4, long jarg5);
  /**
   * One Repository constructor takes a String and the other a raw long. Neither takes a Repository
   * wrapper.
   */
  public final static native long new_Repository__SWIG_0(String jarg1);
  public final static native long new_Repository__SWIG_1(long jarg1);
  public final static native void delete_Repository(long jarg1);
  /**
   * The log level is read and written with no address at all, so it is not tied to any one native
   * object reachable from Java.
   */
  public final static native int mlt_log_get_level();
  public final static native void mlt_log_set_level(int jarg1);
  /**
   * The Factory_ service makers take a Profile pair and a service name. __SWIG_0 adds a second
   * String that __SWIG_1 omits, and each returns a bare address.
   */
  public final static native long Factory_producer__SWIG_0(long jarg1, Profile jarg1_, String jarg2, String jarg3);
  public final static native long Factory_producer__SWIG_1(long jarg1, Profile jarg1_, String jarg2);
  public final static native long Factory_filter__SWIG_0(long jarg1, Profile jarg1_, String jarg2, String jarg3);
  public final static native long Factory_filter__SWIG_1(long jarg1, Profile jarg1_, String jarg2);
  public final static native long Factory_transition__SWIG_0(long jarg1, Profile jarg1_, String jarg2, String jarg3);
  public final static native long Factory_transition__SWIG_1(long jarg1, Profile jarg1_, String jarg2);
  public final static native long Factory_consumer__SWIG_0(long jarg1, Profile jarg1_, String jarg2, String jarg3);
  public final static native long Factory_consumer__SWIG_1(long jarg1, Profile jarg1_, String jarg2);
  /**
   * Factory_event_object takes no arguments and returns an address. Factory_init__SWIG_0 takes a
   * String that __SWIG_1 omits.
   */
  public final static native long Factory_event_object();
  public final static native long Factory_init__SWIG_0(String jarg1);
  public final static native long Factory_init__SWIG_1();
  public final static native long new_Factory();
  public final static native void delete_Factory(long jarg1);
  /**
   * The FilteredConsumer entry points pair the consumer with a Service or Filter pair. attach,
   * detach and last each take a Filter pair and return int.
   */
  public final static native int FilteredConsumer_connect(long jarg1, FilteredConsumer jarg1_, long jarg2, Service jarg2_);
  public final static native int FilteredConsumer_attach(long jarg1, FilteredConsumer jarg1_, long jarg2, Filter jarg2_);
  public final static native int FilteredConsumer_detach(long jarg1, FilteredConsumer jarg1_, long jarg2, Filter jarg2_);
  public final static native int FilteredConsumer_last(long jarg1, FilteredConsumer jarg1_, long jarg2, Filter jarg2_);
  /**
   * The FilteredConsumer constructors start either from a Profile with one or two strings or from
   * an existing Consumer pair.
   */
  public final static native long new_FilteredConsumer__SWIG_0(long jarg1, Profile jarg1_, String jarg2, String jarg3);
  public final static native long new_FilteredConsumer__SWIG_1(long jarg1, Profile jarg1_, String jarg2);
  public final static native long new_FilteredConsumer__SWIG_2(long jarg1, Consumer jarg1_);
  public final static native void delete_FilteredConsumer(long jarg1);
  /**
   * The mlt_color channel getters and setters carry each channel as a Java long. Because long is
   * signed and 64 bits wide, a channel value of 255 stays 255 here, whereas a Java byte would read
   * it as -1.
   */
  public final static native long mlt_color_r_get(long jarg1, mlt_color jarg1_);
  public final static native void mlt_color_r_set(long jarg1, mlt_color jarg1_, long jarg2);
  public final static native long mlt_color_g_get(long jarg1, mlt_color jarg1_);
  public final static native void mlt_color_g_set(long jarg1, mlt_color jarg1_, long jarg2);
  public final static native long mlt_color_b_get(long jarg1, mlt_color jarg1_);
  public final static native void mlt_color_b_set(long jarg1, mlt_color jarg1_, long jarg2);
  public final static native long mlt_color_a_get(long jarg1, mlt_color jarg1_);
  public final static native void mlt_color_a_set(long jarg1, mlt_color jarg1_, long jarg2);
  /**
   * new_mlt_color returns the address of a fresh color, and delete_mlt_color takes only an
   * address. A color obtained from Properties_get_color has its own address and needs its own
   * decision about release.
   */
  public final static native long new_mlt_color();
  public final static native void delete_mlt_color(long jarg1);
  /**
   * get_original_producer, get_frame and get_properties take only the Frame pair and return bare
   * addresses. get_unique_properties also takes a Service pair, which keeps that Service reachable
   * for the call.
   */
  public final static native long Frame_get_original_producer(long jarg1, Frame jarg1_);
  public final static native long Frame_get_unique_properties(long jarg1, Frame jarg1_, long jarg2, Service jarg2_);
  public final static native long Frame_get_frame(long jarg1, Frame jarg1_);
  public final static native long Frame_get_properties(long jarg1, Frame jarg1_);
  /**
   * get_image passes three raw longs and, in __SWIG_0, an int. Nothing keeps the memory behind
   * those longs alive, so the caller must keep it valid until the native call returns.
   */
  public final static native long Frame_get_image__SWIG_0(long jarg1, Frame jarg1_, long jarg2, long jarg3, long jarg4, int jarg5);
  public final static native long Frame_get_image__SWIG_1(long jarg1, Frame jarg1_, long jarg2, long jarg3, long jarg4);
  /**
   * get_waveform takes two ints, and fetch_image takes four ints in __SWIG_0 or three in __SWIG_1.
   * Each returns a bare address.
   */
  public final static native long Frame_get_waveform(long jarg1, Frame jarg1_, int jarg2, int jarg3);
  public final static native long Frame_fetch_image__SWIG_0(long jarg1, Frame jarg1_, int jarg2, int jarg3, int jarg4, int jarg5);
  public final static native long Frame_fetch_image__SWIG_1(long jarg1, Frame jarg1_, int jarg2, int jarg3, int jarg4);
  /**
   * get_audio passes four raw longs, none with a wrapper, and returns an address. Each of the four
   * must name memory that the caller keeps valid for the whole call.
   */
  public final static native long Frame_get_audio(long jarg1, Frame jarg1_, long jarg2, long jarg3, long jarg4, long jarg5);
  /**
   * set_image and set_alpha share one shape: a raw long, an int, then another raw long, returning
   * int. Neither call keeps what the longs name alive through Java reachability.
   */
  public final static native int Frame_set_image(long jarg1, Frame jarg1_, long jarg2, int jarg3, long jarg4);
  public final static native int Frame_set_alpha(long jarg1, Frame jarg1_, long jarg2, int jarg3, long jarg4);
  public final static native int Frame_get_position(long jarg1, Frame jarg1_);
  /**
   * new_Frame builds from a raw address or from another Frame pair. Neither variant makes a Frame
   * from nothing.
   */
  public final static native long new_Frame__SWIG_0(long jarg1);
  public final static native long new_Frame__SWIG_1(long jarg1, Frame jarg1_);
  public final static native void delete_Frame(long jarg1);
  /**
   * cut and producer are set from a Producer pair but read back as a bare address. A Producer
   * wrapper for the value that get returns must be made anew from that long.
   */
  public final static native void ClipInfo_cut_set(long jarg1, ClipInfo jarg1_, long jarg2, Producer jarg2_);
  public final static native long ClipInfo_cut_get(long jarg1, ClipInfo jarg1_);
  public final static native void ClipInfo_producer_set(long jarg1, ClipInfo jarg1_, long jarg2, Producer jarg2_);
  public final static native long ClipInfo_producer_get(long jarg1, ClipInfo jarg1_);
  public final static native void ClipInfo_resource_set(long jarg1, ClipInfo jarg1_, String jarg2);
  public final static native String ClipInfo_resource_get(long jarg1, ClipInfo jarg1_);
  /**
   * Each of these int fields is set by its own call. Nothing in the setters links frame_in,
   * frame_out, frame_count and length to one another, so keeping them consistent falls to the
   * caller or to native code.
   */
  public final static native void ClipInfo_frame_in_set(long jarg1, ClipInfo jarg1_, int jarg2);
  public final static native int ClipInfo_frame_in_get(long jarg1, ClipInfo jarg1_);
  public final static native void ClipInfo_frame_out_set(long jarg1, ClipInfo jarg1_, int jarg2);
  public final static native int ClipInfo_frame_out_get(long jarg1, ClipInfo jarg1_);
  public final static native void ClipInfo_frame_count_set(long jarg1, ClipInfo jarg1_, int jarg2);
  public final static native int ClipInfo_frame_count_get(long jarg1, ClipInfo jarg1_);
  public final static native void ClipInfo_start_set(long jarg1, ClipInfo jarg1_, int jarg2);
  public final static native int ClipInfo_start_get(long jarg1, ClipInfo jarg1_);
  public final static native void ClipInfo_length_set(long jarg1, ClipInfo jarg1_, int jarg2);
  public final static native int ClipInfo_length_get(long jarg1, ClipInfo jarg1_);
  /**
   * fps is a float, so 29.97 stored here reads back as 29.969999313354492 once widened to double.
   * Producer_get_fps and Profile_fps return double, so comparing values across them needs a
   * tolerance.
   */
  public final static native void ClipInfo_fps_set(long jarg1, ClipInfo jarg1_, float jarg2);
  public final static native float ClipInfo_fps_get(long jarg1, ClipInfo jarg1_);
  public final static native void ClipInfo_repeat_set(long jarg1, ClipInfo jarg1_, int jarg2);
  public final static native int ClipInfo_repeat_get(long jarg1, ClipInfo jarg1_);
  public final static native void ClipInfo_clip_set(long jarg1, ClipInfo jarg1_, int jarg2);
  public final static native int ClipInfo_clip_get(long jarg1, ClipInfo jarg1_);
  /**
   * update takes a raw long with no wrapper and returns nothing, so its effect on the fields can
   * be seen only by reading them again.
   */
  public final static native void ClipInfo_update(long jarg1, ClipInfo jarg1_, long jarg2);
  /**
   * new_ClipInfo__SWIG_0 takes nothing and __SWIG_1 takes a raw long. Besides delete_ClipInfo,
   * Playlist_delete_clip_info also accepts a ClipInfo pair.
   */
  public final static native long new_ClipInfo__SWIG_0();
  public final static native void delete_ClipInfo(long jarg1);
  public final static native long new_ClipInfo__SWIG_1(long jarg1);
  /**
   * field and multitrack return bare addresses, which new_Field__SWIG_0 and
   * new_Multitrack__SWIG_0, each taking a single long, can wrap.
   */
  public final static native long Tractor_field(long jarg1, Tractor jarg1_);
  /**
   * locate_cut takes a Producer pair and two raw longs and returns a boolean. The two longs carry
   * no wrapper, so the caller must keep the memory they name valid for the call.
   */
  public final static native boolean Tractor_locate_cut(long jarg1, Tractor jarg1_, long jarg2, Producer jarg2_, long jarg3, long jarg4);
  public final static native int Tractor_set_track(long jarg1, Tractor jarg1_, long jarg2, Producer jarg2_, int jarg3);
  public final static native long Tractor_multitrack(long jarg1, Tractor jarg1_);
  public final static native int Tractor_count(long jarg1, Tractor jarg1_);
  public final static native int Tractor_connect(long jarg1, Tractor jarg1_, long jarg2, Producer jarg2_);
  /**
   * Tractor's plant_filter and plant_transition return void, unlike the int-returning Field
   * versions, so Java gets no status back. Across the variants, the trailing ints drop one at a
   * time.
   */
  public final static native void Tractor_plant_filter__SWIG_0(long jarg1, Tractor jarg1_, long jarg2, Filter jarg2_, int jarg3);
  public final static native void Tractor_plant_filter__SWIG_1(long jarg1, Tractor jarg1_, long jarg2, Filter jarg2_);
  /**
   * track takes an int index and returns a bare address, which the caller wraps before use.
   */
  public final static native long Tractor_track(long jarg1, Tractor jarg1_, int jarg2);
  public final static native void Tractor_plant_transition__SWIG_0(long jarg1, Tractor jarg1_, long jarg2, Transition jarg2_, int jarg3, int jarg4);
  public final static native void Tractor_plant_transition__SWIG_1(long jarg1, Tractor jarg1_, long jarg2, Transition jarg2_, int jarg3);
  public final static native void Tractor_plant_transition__SWIG_2(long jarg1, Tractor jarg1_, long jarg2, Transition jarg2_);
  public final static native long Tractor_get_producer(long jarg1, Tractor jarg1_);
  public final static native long Tractor_get_tractor(long jarg1, Tractor jarg1_);
  public final static native void Tractor_refresh(long jarg1, Tractor jarg1_);
  /**
   * The Tractor constructors start from nothing, a Service pair, a raw long, another Tractor pair,
   * or a Profile with one or two strings.
   */
  public final static native long new_Tractor__SWIG_0();
  public final static native long new_Tractor__SWIG_1(long jarg1, Service jarg1_);
  public final static native long new_Tractor__SWIG_2(long jarg1);
  public final static native long new_Tractor__SWIG_3(long jarg1, Tractor jarg1_);
  public final static native long new_Tractor__SWIG_4(long jarg1, Profile jarg1_, String jarg2, String jarg3);
  public final static native long new_Tractor__SWIG_5(long jarg1, Profile jarg1_, String jarg2);
  public final static native void delete_Tractor(long jarg1);
  /**
   * get_fps, get_speed and set_speed use double, while ClipInfo holds its fps as a float.
   */
  public final static native double Producer_get_fps(long jarg1, Producer jarg1_);
  public final static native int Producer_set_speed(long jarg1, Producer jarg1_, double jarg2);
  /**
   * same_clip and runs_into take two Producer pairs and return a boolean, so both wrappers stay
   * reachable during the comparison.
   */
  public final static native boolean Producer_same_clip(long jarg1, Producer jarg1_, long jarg2, Producer jarg2_);
  public final static native boolean Producer_runs_into(long jarg1, Producer jarg1_, long jarg2, Producer jarg2_);
  /**
   * seek has an int form and a String form, and both return int. The String form lets a position
   * be given as text, with the parsing done natively.
   */
  public final static native int Producer_seek__SWIG_0(long jarg1, Producer jarg1_, int jarg2);
  public final static native int Producer_seek__SWIG_1(long jarg1, Producer jarg1_, String jarg2);
  public final static native int Producer_get_playtime(long jarg1, Producer jarg1_);
  public final static native double Producer_get_speed(long jarg1, Producer jarg1_);
  public final static native boolean Producer_is_cut(long jarg1, Producer jarg1_);
  public final static native void Producer_optimise(long jarg1, Producer jarg1_);
  public final static native int Producer_pause(long jarg1, Producer jarg1_);
  /**
   * These getters return int. If they count frames, then at 25 frames per second the int limit of
   * 2147483647 covers about 85,899,345 seconds, roughly 994 days.
   */
  public final static native int Producer_get_out(long jarg1, Producer jarg1_);
  public final static native int Producer_get_in(long jarg1, Producer jarg1_);
  public final static native boolean Producer_is_blank(long jarg1, Producer jarg1_);
  public final static native int Producer_get_length(long jarg1, Producer jarg1_);
  public final static native long Producer_get_parent(long jarg1, Producer jarg1_);
  public final static native long Producer_get_producer(long jarg1, Producer jarg1_);
  public final static native long Producer_get_service(long jarg1, Producer jarg1_);
  /**
   * set_in_and_out takes both bounds in a single call and returns int.
   */
  public final static native int Producer_set_in_and_out(long jarg1, Producer jarg1_, int jarg2, int jarg3);
  /**
   * cut has three variants, taking two ints, one int or none. Each returns a bare address, so the
   * cut needs a new Producer wrapper, for example through new_Producer__SWIG_4 with its single
   * long.
   */
  public final static native long Producer_cut__SWIG_0(long jarg1, Producer jarg1_, int jarg2, int jarg3);
  public final static native long Producer_cut__SWIG_1(long jarg1, Producer jarg1_, int jarg2);
  public final static native long Producer_cut__SWIG_2(long jarg1, Producer jarg1_);
  public final static native long Producer_parent(long jarg1, Producer jarg1_);
  public final static native int Producer_position(long jarg1, Producer jarg1_);
  public final static native int Producer_frame(long jarg1, Producer jarg1_);
  /**
   * frame_time and get_length_time return text. Each has a variant with an int that the other
   * variant omits, and that int is passed through unchanged.
   */
  public final static native String Producer_frame_time__SWIG_0(long jarg1, Producer jarg1_, int jarg2);
  public final static native String Producer_frame_time__SWIG_1(long jarg1, Producer jarg1_);
  public final static native String Producer_get_length_time__SWIG_0(long jarg1, Producer jarg1_, int jarg2);
  public final static native String Producer_get_length_time__SWIG_1(long jarg1, Producer jarg1_);
  public final static native int Producer_clear(long jarg1, Producer jarg1_);
  /**
   * The Producer constructors start from nothing, a Profile with one or two strings, a Service
   * pair, a raw long, or another Producer pair.
   */
  public final static native long new_Producer__SWIG_0();
  public final static native long new_Producer__SWIG_1(long jarg1, Profile jarg1_, String jarg2, String jarg3);
  public final static native long new_Producer__SWIG_2(long jarg1, Profile jarg1_, String jarg2);
  public final static native long new_Producer__SWIG_3(long jarg1, Service jarg1_);
  public final static native long new_Producer__SWIG_4(long jarg1);
  public final static native long new_Producer__SWIG_5(long jarg1, Producer jarg1_);
  public final static native void delete_Producer(long jarg1);
  /**
   * Service lock and unlock are separate void calls, as on Properties, so a try/finally around the
   * locked work keeps unlock from being skipped.
   */
  public final static native void Service_lock(long jarg1, Service jarg1_);
  public final static native void Service_unlock(long jarg1, Service jarg1_);
  public final static native long Service_get_service(long jarg1, Service jarg1_);
  /**
   * get_profile and profile both take only the Service pair and return a bare address. set_profile
   * takes a Profile pair, which keeps that profile reachable during the call.
   */
  public final static native long Service_get_profile(long jarg1, Service jarg1_);
  public final static native void Service_set_profile(long jarg1, Service jarg1_, long jarg2, Profile jarg2_);
  public final static native long Service_get_properties(long jarg1, Service jarg1_);
  /**
   * type returns a plain int with no Java enum behind it. Compare it against values read from
   * invalid_type_get and the other int getters.
   */
  public final static native int Service_type(long jarg1, Service jarg1_);
  /**
   * get_frame comes with an int and without one. Both return a bare address that the caller wraps
   * as a Frame.
   */
  public final static native long Service_get_frame__SWIG_0(long jarg1, Service jarg1_, int jarg2);
  public final static native long Service_get_frame__SWIG_1(long jarg1, Service jarg1_);
  public final static native long Service_consumer(long jarg1, Service jarg1_);
  public final static native long Service_producer(long jarg1, Service jarg1_);
  public final static native long Service_profile(long jarg1, Service jarg1_);
  /**
   * filter takes an int index and returns an address, and move_filter takes two int indexes.
   * attach and detach take a Filter pair and return int.
   */
  public final static native long Service_filter(long jarg1, Service jarg1_, int jarg2);
  public final static native int Service_filter_count(long jarg1, Service jarg1_);
  public final static native int Service_attach(long jarg1, Service jarg1_, long jarg2, Filter jarg2_);
  public final static native int Service_detach(long jarg1, Service jarg1_, long jarg2, Filter jarg2_);
  public final static native int Service_move_filter(long jarg1, Service jarg1_, int jarg2, int jarg3);
  /**
   * connect_producer takes a Service pair and, in __SWIG_0, an int that __SWIG_1 leaves to native
   * code.
   */
  public final static native int Service_connect_producer__SWIG_0(long jarg1, Service jarg1_, long jarg2, Service jarg2_, int jarg3);
  public final static native int Service_connect_producer__SWIG_1(long jarg1, Service jarg1_, long jarg2, Service jarg2_);
  /**
   * The Service constructors start from nothing, another Service pair, or a raw long.
   */
  public final static native long new_Service__SWIG_0();
  public final static native long new_Service__SWIG_1(long jarg1, Service jarg1_);
  public final static native long new_Service__SWIG_2(long jarg1);
  public final static native void delete_Service(long jarg1);
  /**
   * remove takes an int and interpolate takes nothing. insert, fetch, next_key and prev_key take a
   * GeometryItem pair, so the item stays reachable while native code uses it.
   */
  public final static native int Geometry_remove(long jarg1, Geometry jarg1_, int jarg2);
  public final static native void Geometry_interpolate(long jarg1, Geometry jarg1_);
  public final static native int Geometry_insert__SWIG_0(long jarg1, Geometry jarg1_, long jarg2, GeometryItem jarg2_);
  /**
   * parse drops one trailing int per variant beside the String: three ints, then two, then one.
   */
  public final static native int Geometry_parse__SWIG_0(long jarg1, Geometry jarg1_, String jarg2, int jarg3, int jarg4, int jarg5);
  public final static native int Geometry_parse__SWIG_1(long jarg1, Geometry jarg1_, String jarg2, int jarg3, int jarg4);
  public final static native int Geometry_parse__SWIG_2(long jarg1, Geometry jarg1_, String jarg2, int jarg3);
  /**
   * fetch takes a float, while next_key and prev_key take an int, and all three return int. None
   * of these three __SWIG_0 names has a sibling variant declared.
   */
  public final static native int Geometry_fetch__SWIG_0(long jarg1, Geometry jarg1_, long jarg2, GeometryItem jarg2_, float jarg3);
  public final static native int Geometry_next_key__SWIG_0(long jarg1, Geometry jarg1_, long jarg2, GeometryItem jarg2_, int jarg3);
  public final static native int Geometry_prev_key__SWIG_0(long jarg1, Geometry jarg1_, long jarg2, GeometryItem jarg2_, int jarg3);
  /**
   * serialise comes with two ints or with none, and returns text.
   */
  public final static native String Geometry_serialise__SWIG_0(long jarg1, Geometry jarg1_, int jarg2, int jarg3);
  public final static native String Geometry_serialise__SWIG_1(long jarg1, Geometry jarg1_);
  /**
   * The new_Geometry variants take a String followed by three, two, one or no ints. __SWIG_4 takes
   * nothing at all.
   */
  public final static native long new_Geometry__SWIG_0(String jarg1, int jarg2, int jarg3, int jarg4);
  public final static native long new_Geometry__SWIG_1(String jarg1, int jarg2, int jarg3);
  public final static native long new_Geometry__SWIG_2(String jarg1, int jarg2);
  public final static native long new_Geometry__SWIG_3(String jarg1);
  public final static native long new_Geometry__SWIG_4();
  public final static native void delete_Geometry(long jarg1);
  /**
   * The GeometryItem accessors use __SWIG_1 for the setter, which takes a float and returns void,
   * and __SWIG_0 for the getter, which takes only the item pair. The setter is declared first. key
   * is the only accessor with no setter.
   */
  public final static native void GeometryItem_frame__SWIG_1(long jarg1, GeometryItem jarg1_, int jarg2);
  public final static native int GeometryItem_frame__SWIG_0(long jarg1, GeometryItem jarg1_);
  public final static native boolean GeometryItem_key(long jarg1, GeometryItem jarg1_);
  public final static native void GeometryItem_x__SWIG_1(long jarg1, GeometryItem jarg1_, float jarg2);
  public final static native float GeometryItem_x__SWIG_0(long jarg1, GeometryItem jarg1_);
  public final static native void GeometryItem_y__SWIG_1(long jarg1, GeometryItem jarg1_, float jarg2);
  public final static native float GeometryItem_y__SWIG_0(long jarg1, GeometryItem jarg1_);
  public final static native void GeometryItem_w__SWIG_1(long jarg1, GeometryItem jarg1_, float jarg2);
  public final static native float GeometryItem_w__SWIG_0(long jarg1, GeometryItem jarg1_);
  public final static native void GeometryItem_h__SWIG_1(long jarg1, GeometryItem jarg1_, float jarg2);
  public final static native float GeometryItem_h__SWIG_0(long jarg1, GeometryItem jarg1_);
  public final static native void GeometryItem_mix__SWIG_1(long jarg1, GeometryItem jarg1_, float jarg2);
  public final static native float GeometryItem_mix__SWIG_0(long jarg1, GeometryItem jarg1_);
  /**
   * get_item returns the item's native address, the same kind of value that the Geometry entry
   * points receive through a GeometryItem pair.
   */
  public final static native long GeometryItem_get_item(long jarg1, GeometryItem jarg1_);
  public final static native long new_GeometryItem();
  public final static native void delete_GeometryItem(long jarg1);
  /**
   * The on_start_ and on_end_ callbacks come in pairs for each element type and return int. Each
   * takes the element's wrapper pair, except the track callbacks, which take only the Parser pair.
   */
  public final static native int Parser_on_start_producer(long jarg1, Parser jarg1_, long jarg2, Producer jarg2_);
  public final static native int Parser_on_end_producer(long jarg1, Parser jarg1_, long jarg2, Producer jarg2_);
  public final static native int Parser_on_start_playlist(long jarg1, Parser jarg1_, long jarg2, Playlist jarg2_);
  public final static native int Parser_on_end_playlist(long jarg1, Parser jarg1_, long jarg2, Playlist jarg2_);
  public final static native int Parser_on_start_tractor(long jarg1, Parser jarg1_, long jarg2, Tractor jarg2_);
  public final static native int Parser_on_end_tractor(long jarg1, Parser jarg1_, long jarg2, Tractor jarg2_);
  public final static native int Parser_on_start_track(long jarg1, Parser jarg1_);
  public final static native int Parser_on_end_track(long jarg1, Parser jarg1_);
  public final static native int Parser_on_start_multitrack(long jarg1, Parser jarg1_, long jarg2, Multitrack jarg2_);
  public final static native int Parser_on_end_multitrack(long jarg1, Parser jarg1_, long jarg2, Multitrack jarg2_);
  public final static native int Parser_on_start_filter(long jarg1, Parser jarg1_, long jarg2, Filter jarg2_);
  public final static native int Parser_on_end_filter(long jarg1, Parser jarg1_, long jarg2, Filter jarg2_);
  public final static native int Parser_on_start_transition(long jarg1, Parser jarg1_, long jarg2, Transition jarg2_);
  public final static native int Parser_on_end_transition(long jarg1, Parser jarg1_, long jarg2, Transition jarg2_);
  /**
   * on_invalid and on_unknown take a general Service pair rather than a specific element type.
   */
  public final static native int Parser_on_invalid(long jarg1, Parser jarg1_, long jarg2, Service jarg2_);
  public final static native int Parser_on_unknown(long jarg1, Parser jarg1_, long jarg2, Service jarg2_);
  /**
   * start takes a Service pair and returns int. get_properties returns a bare address.
   */
  public final static native int Parser_start(long jarg1, Parser jarg1_, long jarg2, Service jarg2_);
  public final static native long Parser_get_properties(long jarg1, Parser jarg1_);
  public final static native long new_Parser();
  public final static native void delete_Parser(long jarg1);
  /**
   * delete is declared before new. new takes an int count, and frompointer takes a raw long with
   * no wrapper.
   */
  public final static native void delete_unsignedCharArray(long jarg1);
  public final static native long new_unsignedCharArray(int jarg1);
  public final static native long unsignedCharArray_cast(long jarg1, unsignedCharArray jarg1_);
  public final static native long unsignedCharArray_frompointer(long jarg1);
  /**
   * getitem returns a short and setitem takes one. If the items are unsigned bytes, a short
   * carries 0 to 255 where a byte cannot: a byte holding 200 reads as -56. Java does no bounds
   * check on the int index.
   */
  public final static native short unsignedCharArray_getitem(long jarg1, unsignedCharArray jarg1_, int jarg2);
  public final static native void unsignedCharArray_setitem(long jarg1, unsignedCharArray jarg1_, int jarg2, short jarg3);
  public final static native void delete_mlt_rect(long jarg1);
  /**
   * mlt_rect has five double fields, each with its own get and set call, so reading all five costs
   * five native crossings.
   */
  public final static native double mlt_rect_x_get(long jarg1, mlt_rect jarg1_);
  public final static native void mlt_rect_x_set(long jarg1, mlt_rect jarg1_, double jarg2);
  public final static native double mlt_rect_y_get(long jarg1, mlt_rect jarg1_);
  public final static native void mlt_rect_y_set(long jarg1, mlt_rect jarg1_, double jarg2);
  public final static native double mlt_rect_w_get(long jarg1, mlt_rect jarg1_);
  public final static native void mlt_rect_w_set(long jarg1, mlt_rect jarg1_, double jarg2);
  public final static native double mlt_rect_h_get(long jarg1, mlt_rect jarg1_);
  public final static native void mlt_rect_h_set(long jarg1, mlt_rect jarg1_, double jarg2);
  public final static native double mlt_rect_o_get(long jarg1, mlt_rect jarg1_);
  public final static native void mlt_rect_o_set(long jarg1, mlt_rect jarg1_, double jarg2);
  public final static native long new_mlt_rect();
  /**
   * track and clip take int indexes. clip takes two ints and returns an int.
   */
  public final static native void Multitrack_refresh(long jarg1, Multitrack jarg1_);
  public final static native long Multitrack_track(long jarg1, Multitrack jarg1_, int jarg2);
  public final static native int Multitrack_count(long jarg1, Multitrack jarg1_);
  public final static native int Multitrack_clip(long jarg1, Multitrack jarg1_, int jarg2, int jarg3);
  public final static native long Multitrack_get_producer(long jarg1, Multitrack jarg1_);
  public final static native long Multitrack_get_multitrack(long jarg1, Multitrack jarg1_);
  /**
   * connect takes a Producer pair and an int and returns int, and the Producer wrapper stays
   * reachable for the call.
   */
  public final static native int Multitrack_connect(long jarg1, Multitrack jarg1_, long jarg2, Producer jarg2_, int jarg3);
  /**
   * The Multitrack constructors start from a raw long, a Service pair or another Multitrack pair.
   */
  public final static native long new_Multitrack__SWIG_0(long jarg1);
  public final static native long new_Multitrack__SWIG_1(long jarg1, Service jarg1_);
  public final static native long new_Multitrack__SWIG_2(long jarg1, Multitrack jarg1_);
  public final static native void delete_Multitrack(long jarg1);
  /**
   * append drops one trailing int per variant beside the Producer pair: two ints, then one, then
   * none.
   */
  public final static native int Playlist_append__SWIG_0(long jarg1, Playlist jarg1_, long jarg2, Producer jarg2_, int jarg3, int jarg4);
  public final static native int Playlist_append__SWIG_1(long jarg1, Playlist jarg1_, long jarg2, Producer jarg2_, int jarg3);
  public final static native int Playlist_append__SWIG_2(long jarg1, Playlist jarg1_, long jarg2, Producer jarg2_);
  public final static native int Playlist_clear(long jarg1, Playlist jarg1_);
  /**
   * blank takes either an int or a String, and both forms return int.
   */
  public final static native int Playlist_blank__SWIG_0(long jarg1, Playlist jarg1_, int jarg2);
  public final static native int Playlist_blank__SWIG_1(long jarg1, Playlist jarg1_, String jarg2);
  public final static native int Playlist_count(long jarg1, Playlist jarg1_);
  /**
   * get_clip_index_at takes an int in the same Java type that the clip-index calls below use. By
   * their names, one kind of int is a position and the other a clip index, and mixing them up
   * still compiles.
   */
  public final static native int Playlist_get_clip_index_at(long jarg1, Playlist jarg1_, int jarg2);
  public final static native int Playlist_current_clip(long jarg1, Playlist jarg1_);
  public final static native long Playlist_current(long jarg1, Playlist jarg1_);
  public final static native int Playlist_clip(long jarg1, Playlist jarg1_, int jarg2, int jarg3);
  /**
   * clip_info__SWIG_0 takes an index and a ClipInfo pair, while __SWIG_1 takes only the index.
   * Both return a bare address. delete_clip_info takes a ClipInfo pair and no Playlist.
   */
  public final static native long Playlist_clip_info__SWIG_0(long jarg1, Playlist jarg1_, int jarg2, long jarg3, ClipInfo jarg3_);
  public final static native long Playlist_clip_info__SWIG_1(long jarg1, Playlist jarg1_, int jarg2);
  public final static native void Playlist_delete_clip_info(long jarg1, ClipInfo jarg1_);
  /**
   * is_blank_at and is_blank have the same signature, one int returning a boolean, so only the
   * name tells them apart.
   */
  public final static native boolean Playlist_is_blank_at(long jarg1, Playlist jarg1_, int jarg2);
  public final static native boolean Playlist_is_blank(long jarg1, Playlist jarg1_, int jarg2);
  public final static native boolean Playlist_is_mix(long jarg1, Playlist jarg1_, int jarg2);
  public final static native long Playlist_get_clip(long jarg1, Playlist jarg1_, int jarg2);
  public final static native long Playlist_get_clip_at(long jarg1, Playlist jarg1_, int jarg2);
  public final static native int Playlist_clip_start(long jarg1, Playlist jarg1_, int jarg2);
  public final static native int Playlist_clip_length(long jarg1, Playlist jarg1_, int jarg2);
  /**
   * mix takes two ints and, in __SWIG_0, a Transition pair. mix_add takes one int and a Transition
   * pair.
   */
  public final static native int Playlist_mix__SWIG_0(long jarg1, Playlist jarg1_, int jarg2, int jarg3, long jarg4, Transition jarg4_);
  public final static native int Playlist_mix__SWIG_1(long jarg1, Playlist jarg1_, int jarg2, int jarg3);
  public final static native int Playlist_mix_add(long jarg1, Playlist jarg1_, int jarg2, long jarg3, Transition jarg3_);
  /**
   * split_at takes an int and, in __SWIG_0, a boolean. split takes two ints.
   */
  public final static native int Playlist_split_at__SWIG_0(long jarg1, Playlist jarg1_, int jarg2, boolean jarg3);
  public final static native int Playlist_split_at__SWIG_1(long jarg1, Playlist jarg1_, int jarg2);
  public final static native int Playlist_split(long jarg1, Playlist jarg1_, int jarg2, int jarg3);
  /**
   * join drops one trailing int per variant: three ints, then two, then one.
   */
  public final static native int Playlist_join__SWIG_0(long jarg1, Playlist jarg1_, int jarg2, int jarg3, int jarg4);
  public final static native int Playlist_join__SWIG_1(long jarg1, Playlist jarg1_, int jarg2, int jarg3);
  public final static native int Playlist_join__SWIG_2(long jarg1, Playlist jarg1_, int jarg2);
  public final static native int Playlist_resize_clip(long jarg1, Playlist jarg1_, int jarg2, int jarg3, int jarg4);
  /**
   * insert takes a Producer pair followed by three, two or one int. insert_at puts an int first,
   * then the Producer pair, then one trailing int or none.
   */
  public final static native int Playlist_insert__SWIG_0(long jarg1, Playlist jarg1_, long jarg2, Producer jarg2_, int jarg3, int jarg4, int jarg5);
  public final static native int Playlist_insert__SWIG_1(long jarg1, Playlist jarg1_, long jarg2, Producer jarg2_, int jarg3, int jarg4);
  public final static native int Playlist_insert__SWIG_2(long jarg1, Playlist jarg1_, long jarg2, Producer jarg2_, int jarg3);
  public final static native int Playlist_insert_at__SWIG_0(long jarg1, Playlist jarg1_, int jarg2, long jarg3, Producer jarg3_, int jarg4);
  public final static native int Playlist_insert_at__SWIG_1(long jarg1, Playlist jarg1_, int jarg2, long jarg3, Producer jarg3_);
  /**
   * insert_blank returns void, unlike the int-returning edits around it, so Java gets no status
   * from it.
   */
  public final static native void Playlist_insert_blank(long jarg1, Playlist jarg1_, int jarg2, int jarg3);
  public final static native int Playlist_blanks_from__SWIG_0(long jarg1, Playlist jarg1_, int jarg2, int jarg3);
  public final static native int Playlist_blanks_from__SWIG_1(long jarg1, Playlist jarg1_, int jarg2);
  /**
   * consolidate_blanks and pad_blanks return void. Their shorter variants omit the last int.
   */
  public final static native void Playlist_consolidate_blanks__SWIG_0(long jarg1, Playlist jarg1_, int jarg2);
  public final static native void Playlist_consolidate_blanks__SWIG_1(long jarg1, Playlist jarg1_);
  public final static native void Playlist_pad_blanks__SWIG_0(long jarg1, Playlist jarg1_, int jarg2, int jarg3, int jarg4);
  public final static native void Playlist_pad_blanks__SWIG_1(long jarg1, Playlist jarg1_, int jarg2, int jarg3);
  /**
   * move, move_region, remove, remove_region and repeat take only ints beside the Playlist pair
   * and return int.
   */
  public final static native int Playlist_move(long jarg1, Playlist jarg1_, int jarg2, int jarg3);
  public final static native int Playlist_move_region(long jarg1, Playlist jarg1_, int jarg2, int jarg3, int jarg4);
  public final static native int Playlist_remove(long jarg1, Playlist jarg1_, int jarg2);
  public final static native int Playlist_remove_region(long jarg1, Playlist jarg1_, int jarg2, int jarg3);
  public final static native int Playlist_repeat(long jarg1, Playlist jarg1_, int jarg2, int jarg3);
  /**
   * replace_with_blank returns a bare address rather than an int status.
   */
  public final static native long Playlist_replace_with_blank(long jarg1, Playlist jarg1_, int jarg2);
  public final static native long Playlist_get_playlist(long jarg1, Playlist jarg1_);
  public final static native long Playlist_get_producer(long jarg1, Playlist jarg1_);
  /**
   * The Playlist constructors start from nothing, a Profile pair, a Service pair, another Playlist
   * pair, or a raw long.
   */
  public final static native long new_Playlist__SWIG_0();
  public final static native long new_Playlist__SWIG_1(long jarg1, Profile jarg1_);
  public final static native long new_Playlist__SWIG_2(long jarg1, Service jarg1_);
  public final static native long new_Playlist__SWIG_3(long jarg1, Playlist jarg1_);
  public final static native long new_Playlist__SWIG_4(long jarg1);
  public final static native void delete_Playlist(long jarg1);
  public final static native long Profile_list();
  /**
   * is_explicit returns an int, while progressive returns a boolean. set_progressive and
   * set_explicit both take an int.
   */
  public final static native int Profile_is_explicit(long jarg1, Profile jarg1_);
  public final static native void Profile_from_producer(long jarg1, Profile jarg1_, long jarg2, Producer jarg2_);
  /**
   * Each setter for width and height is its own native call, so changing both takes two separate
   * calls.
   */
  public final static native int Profile_width(long jarg1, Profile jarg1_);
  public final static native int Profile_height(long jarg1, Profile jarg1_);
  public final static native boolean Profile_progressive(long jarg1, Profile jarg1_);
  /**
   * set_frame_rate and set_sample_aspect each take a pair of ints, read back through the separate
   * _num and _den getters. If a pair is a fraction, 30000 and 1001 give about 29.97, while dar,
   * sar and fps return a double directly.
   */
  public final static native void Profile_set_frame_rate(long jarg1, Profile jarg1_, int jarg2, int jarg3);
  public final static native void Profile_set_sample_aspect(long jarg1, Profile jarg1_, int jarg2, int jarg3);
  public final static native void Profile_set_width(long jarg1, Profile jarg1_, int jarg2);
  public final static native void Profile_set_height(long jarg1, Profile jarg1_, int jarg2);
  public final static native void Profile_set_progressive(long jarg1, Profile jarg1_, int jarg2);
  public final static native void Profile_set_colorspace(long jarg1, Profile jarg1_, int jarg2);
  public final static native void Profile_set_explicit(long jarg1, Profile jarg1_, int jarg2);
  public final static native double Profile_dar(long jarg1, Profile jarg1_);
  public final static native int Profile_frame_rate_den(long jarg1, Profile jarg1_);
  public final static native int Profile_frame_rate_num(long jarg1, Profile jarg1_);
  public final static native int Profile_sample_aspect_den(long jarg1, Profile jarg1_);
  public final static native int Profile_sample_aspect_num(long jarg1, Profile jarg1_);
  public final static native int Profile_display_aspect_den(long jarg1, Profile jarg1_);
  public final static native int Profile_display_aspect_num(long jarg1, Profile jarg1_);
  public final static native double Profile_sar(long jarg1, Profile jarg1_);
  public final static native String Profile_description(long jarg1, Profile jarg1_);
  public final static native double Profile_fps(long jarg1, Profile jarg1_);
  public final static native int Profile_colorspace(long jarg1, Profile jarg1_);
  public final static native long Profile_get_profile(long jarg1, Profile jarg1_);
  /**
   * The Profile constructors start from nothing, a String, a Properties pair, or a raw long.
   */
  public final static native long new_Profile__SWIG_0();
  public final static native long new_Profile__SWIG_1(String jarg1);
  public final static native long new_Profile__SWIG_2(long jarg1, Properties jarg1_);
  public final static native long new_Profile__SWIG_3(long jarg1);
  public final static native void delete_Profile(long jarg1);
  /**
   * The Transition constructors are split around the accessors. Those taking a Profile with two
   * strings or one, and a Service pair, come first. Those taking another Transition pair or a raw
   * long come near the end.
   */
  public final static native long new_Transition__SWIG_0(long jarg1, Profile jarg1_, String jarg2, String jarg3);
  public final static native long new_Transition__SWIG_1(long jarg1, Profile jarg1_, String jarg2);
  public final static native long new_Transition__SWIG_2(long jarg1, Service jarg1_);
  /**
   * connect takes a Producer pair and two ints and returns int. get_a_track and get_b_track return
   * ints.
   */
  public final static native int Transition_connect(long jarg1, Transition jarg1_, long jarg2, Producer jarg2_, int jarg3, int jarg4);
  public final static native int Transition_get_a_track(long jarg1, Transition jarg1_);
  public final static native int Transition_get_b_track(long jarg1, Transition jarg1_);
  /**
   * Transition's set_in_and_out returns void, unlike Producer_set_in_and_out, which returns int.
   */
  public final static native void Transition_set_in_and_out(long jarg1, Transition jarg1_, int jarg2, int jarg3);
  public final static native int Transition_get_in(long jarg1, Transition jarg1_);
  public final static native int Transition_get_out(long jarg1, Transition jarg1_);
  public final static native int Transition_get_length(long jarg1, Transition jarg1_);
  /**
   * get_progress, get_progress_delta and get_position each take a Frame pair, so the Frame stays
   * reachable while native code reads it. The first two return a double and the last an int.
   */
  public final static native double Transition_get_progress(long jarg1, Transition jarg1_, long jarg2, Frame jarg2_);
  public final static native double Transition_get_progress_delta(long jarg1, Transition jarg1_, long jarg2, Frame jarg2_);
  public final static native int Transition_get_position(long jarg1, Transition jarg1_, long jarg2, Frame jarg2_);
  public final static native long Transition_get_service(long jarg1, Transition jarg1_);
  public final static native long Transition_get_transition(long jarg1, Transition jarg1_);
  public final static native long new_Transition__SWIG_3(long jarg1, Transition jarg1_);
  public final static native long new_Transition__SWIG_4(long jarg1);
  public final static native void delete_Transition(long jarg1);
  /**
   * Filter's connect takes a Service pair, with an int in __SWIG_0 and without one in __SWIG_1.
   */
  public final static native int Filter_connect__SWIG_0(long jarg1, Filter jarg1_, long jarg2, Service jarg2_, int jarg3);
  public final static native int Filter_connect__SWIG_1(long jarg1, Filter jarg1_, long jarg2, Service jarg2_);
  public final static native int Filter_get_in(long jarg1, Filter jarg1_);
  public final static native int Filter_get_out(long jarg1, Filter jarg1_);
  public final static native int Filter_get_length(long jarg1, Filter jarg1_);
  /**
   * get_length2, get_position and get_progress take a Frame pair, while get_length takes none.
   * get_progress returns a double.
   */
  public final static native int Filter_get_length2(long jarg1, Filter jarg1_, long jarg2, Frame jarg2_);
  public final static native int Filter_get_position(long jarg1, Filter jarg1_, long jarg2, Frame jarg2_);
  public final static native double Filter_get_progress(long jarg1, Filter jarg1_, long jarg2, Frame jarg2_);
  /**
   * get_track returns an int. set_in_and_out returns void, as it does on Transition.
   */
  public final static native int Filter_get_track(long jarg1, Filter jarg1_);
  public final static native void Filter_set_in_and_out(long jarg1, Filter jarg1_, int jarg2, int jarg3);
  public final static native long Filter_get_service(long jarg1, Filter jarg1_);
  public final static native long Filter_get_filter(long jarg1, Filter jarg1_);
  /**
   * The Filter constructors start from a Profile with two or one strings, a Service pair, another
   * Filter pair, or a raw long.
   */
  public final static native long new_Filter__SWIG_0(long jarg1, Profile jarg1_, String jarg2, String jarg3);
  public final static native long new_Filter__SWIG_1(long jarg1, Profile jarg1_, String jarg2);
  public final static native long new_Filter__SWIG_2(long jarg1, Service jarg1_);
  public final static native long new_Filter__SWIG_3(long jarg1, Filter jarg1_);
  public final static native long new_Filter__SWIG_4(long jarg1);
  public final static native void delete_Filter(long jarg1);
  /**
   * Each of these takes one raw long and returns one, with no wrapper argument. The object behind
   * the input address must therefore be kept alive by its owner for as long as the result is in
   * use.
   */
  public final static native long SWIGConsumerUpcast(long jarg1);
  public final static native long SWIGFieldUpcast(long jarg1);
  public final static native long SWIGFilterUpcast(long jarg1);
  public final static native long SWIGFilteredConsumerUpcast(long jarg1);
  public final static native long SWIGFrameUpcast(long jarg1);
  public final static native long SWIGMultitrackUpcast(long jarg1);
  public final static native long SWIGParserUpcast(long jarg1);
  public final static native long SWIGPlaylistUpcast(long jarg1);
  public final static native long SWIGProducerUpcast(long jarg1);
  public final static native long SWIGServiceUpcast(long jarg1);
  public final static native long SWIGTractorUpcast(long jarg1);
  public final static native long SWIGTransitionUpcast(long jarg1);
}
