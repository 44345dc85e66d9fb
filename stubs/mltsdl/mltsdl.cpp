// Stand-in for the maker's native helper library libmltsdl.so, which cannot be had.
// It is two things in one shared object:
//  (a) the JNI half of com.media.cysaza.SFConsumer and Project.mlt_sdl_slid;
//  (b) an MLT module (mlt_register) serving what the app names and Debian's MLT lacks:
//      consumers "sdl_preview" and "gif", filters "transpose" and "blender", and the
//      renderer's shader looks (milkcandy ... vintage) as pass-through filters.
// Written from the app's callers only. The screen is a GL renderer on Android; here the
// preview consumer plays on its own thread and keeps the latest image, drawing nothing.

#include <jni.h>
#include <framework/mlt.h>
#include <MltConsumer.h>
#include <MltProducer.h>

#include <pthread.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>

// ---------------------------------------------------------------- shared state

static JavaVM *g_vm = NULL;
static volatile int g_slid = 0;          // shader look id set by Project.mlt_sdl_slid
static volatile int g_exiting = 0;       // the process is exiting: preview threads stop
static volatile int g_playing = 0;       // preview threads still in their loop

// One per SFConsumer (its mNativeContext).
struct SfContext {
    jobject obj;                         // global ref to the Java SFConsumer
    mlt_consumer consumer;               // the "sdl_preview" consumer (a reference is held)
    volatile int ready;                  // native_init has returned
    volatile int capture;                // hand the next rendered frame to the activity
    int surface_w, surface_h;
};

#define CONTEXT_KEY "_sfconsumer_context"

// The "sdl_preview" consumer.
struct Preview {
    struct mlt_consumer_s parent;
    pthread_t thread;
    volatile int running;
    int joinable;
    pthread_mutex_t lock;                // guards the latest image
    uint8_t *image;                      // latest frame, RGBA
    int width, height;
};

static JNIEnv *attach_env()
{
    JNIEnv *env = NULL;
    if (!g_vm)
        return NULL;
    if (g_vm->GetEnv((void **) &env, JNI_VERSION_1_6) == JNI_OK)
        return env;
#ifdef __ANDROID__
    if (g_vm->AttachCurrentThreadAsDaemon(&env, NULL) != JNI_OK)
#else
    if (g_vm->AttachCurrentThreadAsDaemon((void **) &env, NULL) != JNI_OK)
#endif
        return NULL;
    return env;
}

static void sleep_until(struct timespec *t)
{
    while (clock_nanosleep(CLOCK_MONOTONIC, TIMER_ABSTIME, t, NULL) != 0) {}
}

static void add_seconds(struct timespec *t, double s)
{
    long ns = t->tv_nsec + (long) (s * 1e9);
    t->tv_sec += ns / 1000000000L;
    t->tv_nsec = ns % 1000000000L;
}

static mlt_producer connected_producer(mlt_consumer c)
{
    mlt_service s = mlt_service_producer(MLT_CONSUMER_SERVICE(c));
    if (!s)
        return NULL;
    switch (mlt_service_identify(s)) {
    case mlt_service_producer_type:
    case mlt_service_playlist_type:
    case mlt_service_tractor_type:
    case mlt_service_multitrack_type:
        return (mlt_producer) s;
    default:
        return NULL;
    }
}

// Scales (nearest) an RGBA or RGB image to w x h ARGB_8888 ints.
static void to_argb(const uint8_t *src, int bpp, int iw, int ih, int w, int h, jint *out)
{
    for (int y = 0; y < h; y++) {
        const uint8_t *row = src + (size_t) (y * ih / h) * iw * bpp;
        for (int x = 0; x < w; x++) {
            const uint8_t *p = row + (size_t) (x * iw / w) * bpp;
            uint32_t a = bpp == 4 ? p[3] : 0xff;
            out[y * w + x] = (jint) ((a << 24) | (p[0] << 16) | (p[1] << 8) | p[2]);
        }
    }
}

// ---------------------------------------------------------------- consumer "sdl_preview"

static void preview_post_eos(Preview *self)
{
    SfContext *ctx = (SfContext *) mlt_properties_get_data(MLT_CONSUMER_PROPERTIES(&self->parent), CONTEXT_KEY, NULL);
    if (!ctx || !ctx->ready)
        return;
    JNIEnv *env = attach_env();
    if (!env)
        return;
    jclass cls = env->GetObjectClass(ctx->obj);
    jmethodID post = env->GetMethodID(cls, "postEvent", "(III)V");
    if (post)
        env->CallVoidMethod(ctx->obj, post, 1, 0, 0);
    if (env->ExceptionCheck()) {
        env->ExceptionDescribe();
        env->ExceptionClear();
    }
    env->DeleteLocalRef(cls);
}

static void preview_show(Preview *self, mlt_frame frame)
{
    mlt_properties props = MLT_CONSUMER_PROPERTIES(&self->parent);
    mlt_image_format fmt = mlt_image_rgba;
    int w = mlt_properties_get_int(props, "width");
    int h = mlt_properties_get_int(props, "height");
    uint8_t *img = NULL;
    if (mlt_frame_get_image(frame, &img, &fmt, &w, &h, 0) || !img || fmt != mlt_image_rgba)
        return;
    pthread_mutex_lock(&self->lock);
    if (self->width * self->height != w * h) {
        free(self->image);
        self->image = (uint8_t *) malloc((size_t) w * h * 4);
    }
    memcpy(self->image, img, (size_t) w * h * 4);
    self->width = w;
    self->height = h;
    pthread_mutex_unlock(&self->lock);
}

static void *preview_thread(void *arg)
{
    Preview *self = (Preview *) arg;
    mlt_consumer c = &self->parent;
    mlt_properties props = MLT_CONSUMER_PROPERTIES(c);
    double fps = mlt_profile_fps(mlt_service_profile(MLT_CONSUMER_SERVICE(c)));
    double period = fps > 0 ? 1.0 / fps : 0.04;
    int idle = 0;            // the last frame had speed 0: wait for a speed change or refresh
    double last_speed = 0;
    struct timespec next;
    clock_gettime(CLOCK_MONOTONIC, &next);

    __sync_add_and_fetch(&g_playing, 1);
    while (self->running && !g_exiting) {
        mlt_producer producer = connected_producer(c);
        int refresh = mlt_properties_get_int(props, "refresh");
        if (!producer || (idle && !refresh && mlt_producer_get_speed(producer) == 0)) {
            add_seconds(&next, period);
            sleep_until(&next);
            clock_gettime(CLOCK_MONOTONIC, &next);
            continue;
        }
        if (refresh)
            mlt_properties_set_int(props, "refresh", 0);

        mlt_frame frame = mlt_consumer_get_frame(c);
        if (frame) {
            double speed = mlt_properties_get_double(MLT_FRAME_PROPERTIES(frame), "_speed");
            mlt_position pos = mlt_frame_get_position(frame);
            preview_show(self, frame);
            mlt_events_fire(props, "consumer-frame-show", mlt_event_data_from_frame(frame));
            idle = speed == 0;
            if ((speed != 0 || last_speed != 0) && pos >= mlt_producer_get_out(producer)) {
                mlt_producer_set_speed(producer, 0);
                idle = 1;
                speed = 0;
                mlt_properties_set_int(props, "paused", 1);
                preview_post_eos(self);
            }
            mlt_properties_set_int(props, "paused", idle);
            last_speed = speed;
            mlt_frame_close(frame);
        }

        add_seconds(&next, period);
        struct timespec now;
        clock_gettime(CLOCK_MONOTONIC, &now);
        if (now.tv_sec > next.tv_sec || (now.tv_sec == next.tv_sec && now.tv_nsec > next.tv_nsec))
            next = now;
        else
            sleep_until(&next);
    }
    __sync_sub_and_fetch(&g_playing, 1);
    if (g_vm && !g_exiting) {
        JNIEnv *env = NULL;
        if (g_vm->GetEnv((void **) &env, JNI_VERSION_1_6) == JNI_OK)
            g_vm->DetachCurrentThread();
    }
    return NULL;
}

// The process's exit tears down MLT's modules (Qt's statics): preview threads still decoding
// are stopped first, waiting a little for them.
static void stop_previews()
{
    g_exiting = 1;
    for (int i = 0; i < 100 && g_playing > 0; i++)
        usleep(2000);
}

static int preview_start(mlt_consumer c)
{
    static pthread_once_t once = PTHREAD_ONCE_INIT;
    pthread_once(&once, [] { atexit(stop_previews); });
    Preview *self = (Preview *) c->child;
    if (!self->running) {
        if (self->joinable && !pthread_equal(self->thread, pthread_self()))
            pthread_join(self->thread, NULL);
        self->running = 1;
        self->joinable = 1;
        pthread_create(&self->thread, NULL, preview_thread, self);
    }
    return 0;
}

static int preview_stop(mlt_consumer c)
{
    Preview *self = (Preview *) c->child;
    if (self->joinable) {
        self->running = 0;
        if (pthread_equal(self->thread, pthread_self()))
            pthread_detach(self->thread);
        else
            pthread_join(self->thread, NULL);
        self->joinable = 0;
    }
    return 0;
}

static int preview_is_stopped(mlt_consumer c)
{
    return !((Preview *) c->child)->running;
}

static void preview_purge(mlt_consumer)
{
    // Nothing is queued: each frame is fetched when it is shown.
}

static void preview_close(mlt_consumer c)
{
    Preview *self = (Preview *) c->child;
    mlt_consumer_stop(c);
    c->close = NULL;
    mlt_consumer_close(c);
    pthread_mutex_destroy(&self->lock);
    free(self->image);
    free(self);
}

static void *preview_init(mlt_profile profile, mlt_service_type, const char *, const void *)
{
    Preview *self = (Preview *) calloc(1, sizeof(Preview));
    if (mlt_consumer_init(&self->parent, self, profile)) {
        free(self);
        return NULL;
    }
    pthread_mutex_init(&self->lock, NULL);
    mlt_consumer c = &self->parent;
    c->start = preview_start;
    c->stop = preview_stop;
    c->is_stopped = preview_is_stopped;
    c->purge = preview_purge;
    c->close = preview_close;
    mlt_properties_set_int(MLT_CONSUMER_PROPERTIES(c), "real_time", 0);
    mlt_properties_set_int(MLT_CONSUMER_PROPERTIES(c), "paused", 0);
    return c;
}

// ---------------------------------------------------------------- consumer "gif"
// Hands on to MLT's avformat consumer writing a GIF. The inner consumer is started once the
// producer plays (the app starts consumers with speed 0, then seeks and plays) and stops at
// the end of the producer. Properties set by the app: "delay", the seconds each GIF frame
// shows (GIF counts hundredths); "interval", the step between the project's frames taken
// (Controller.saveGif calls it the speed: 2 takes every second frame).

struct Gif {
    struct mlt_consumer_s parent;
    pthread_t thread;
    volatile int running;
    int joinable;
};

static void *gif_thread(void *arg)
{
    Gif *self = (Gif *) arg;
    mlt_consumer c = &self->parent;
    mlt_properties props = MLT_CONSUMER_PROPERTIES(c);
    struct timespec t;

    mlt_producer producer = NULL;
    while (self->running && (!(producer = connected_producer(c)) || mlt_producer_get_speed(producer) == 0)) {
        clock_gettime(CLOCK_MONOTONIC, &t);
        add_seconds(&t, 0.01);
        sleep_until(&t);
    }
    if (self->running) {
        const char *target = mlt_properties_get(props, "target");
        mlt_profile rate = mlt_profile_clone(mlt_service_profile(MLT_CONSUMER_SERVICE(c)));
        int hundredths = (int) (mlt_properties_get_double(props, "delay") * 100 + 0.5);
        if (hundredths > 0) {
            rate->frame_rate_num = 100;
            rate->frame_rate_den = hundredths;
        }
        double interval = mlt_properties_get_double(props, "interval");
        if (interval > 0)
            mlt_producer_set_speed(producer, interval);
        mlt_consumer inner = mlt_factory_consumer(rate, "avformat", target);
        if (inner) {
            mlt_properties ip = MLT_CONSUMER_PROPERTIES(inner);
            mlt_properties_set(ip, "f", "gif");
            mlt_properties_set(ip, "vcodec", "gif");
            mlt_properties_set(ip, "pix_fmt", "rgb8");
            mlt_properties_set_int(ip, "an", 1);
            mlt_properties_set_int(ip, "real_time", -1);
            mlt_properties_set_int(ip, "terminate_on_pause", 1);
            mlt_consumer_connect(inner, MLT_PRODUCER_SERVICE(producer));
            mlt_consumer_start(inner);
            while (self->running && !mlt_consumer_is_stopped(inner)) {
                clock_gettime(CLOCK_MONOTONIC, &t);
                add_seconds(&t, 0.02);
                sleep_until(&t);
            }
            mlt_consumer_stop(inner);
            mlt_consumer_close(inner);
        }
        mlt_profile_close(rate);
    }
    self->running = 0;
    return NULL;
}

static int gif_start(mlt_consumer c)
{
    Gif *self = (Gif *) c->child;
    if (!self->running) {
        if (self->joinable)
            pthread_join(self->thread, NULL);
        self->running = 1;
        self->joinable = 1;
        pthread_create(&self->thread, NULL, gif_thread, self);
    }
    return 0;
}

static int gif_stop(mlt_consumer c)
{
    Gif *self = (Gif *) c->child;
    if (self->joinable) {
        self->running = 0;
        pthread_join(self->thread, NULL);
        self->joinable = 0;
    }
    return 0;
}

static int gif_is_stopped(mlt_consumer c)
{
    return !((Gif *) c->child)->running;
}

static void gif_close(mlt_consumer c)
{
    Gif *self = (Gif *) c->child;
    mlt_consumer_stop(c);
    c->close = NULL;
    mlt_consumer_close(c);
    free(self);
}

static void *gif_init(mlt_profile profile, mlt_service_type, const char *, const void *arg)
{
    Gif *self = (Gif *) calloc(1, sizeof(Gif));
    if (mlt_consumer_init(&self->parent, self, profile)) {
        free(self);
        return NULL;
    }
    mlt_consumer c = &self->parent;
    c->start = gif_start;
    c->stop = gif_stop;
    c->is_stopped = gif_is_stopped;
    c->close = gif_close;
    mlt_properties_set(MLT_CONSUMER_PROPERTIES(c), "target", arg ? (const char *) arg : "out.gif");
    return c;
}

// ---------------------------------------------------------------- filter "transpose"
// dir: none | clock (90° clockwise) | cclock (90° counter-clockwise) | flip (180°).
// For 90° turns the image above is asked for at the swapped size, so the turned image has
// the size asked of this filter.

static int transpose_get_image(mlt_frame frame, uint8_t **image, mlt_image_format *format, int *width, int *height, int writable)
{
    mlt_filter filter = (mlt_filter) mlt_frame_pop_service(frame);
    const char *dir = mlt_properties_get(MLT_FILTER_PROPERTIES(filter), "dir");
    int clock = dir && !strcmp(dir, "clock");
    int cclock = dir && !strcmp(dir, "cclock");
    int flip = dir && !strcmp(dir, "flip");
    if (!clock && !cclock && !flip)
        return mlt_frame_get_image(frame, image, format, width, height, writable);

    int turn = clock || cclock;
    int iw = turn ? *height : *width;
    int ih = turn ? *width : *height;
    uint8_t *src = NULL;
    *format = mlt_image_rgba;
    int error = mlt_frame_get_image(frame, &src, format, &iw, &ih, 0);
    if (error || !src || *format != mlt_image_rgba) {
        *image = src;
        *width = iw;
        *height = ih;
        return error;
    }
    int ow = turn ? ih : iw;
    int oh = turn ? iw : ih;
    int size = ow * oh * 4;
    uint32_t *dst = (uint32_t *) mlt_pool_alloc(size);
    const uint32_t *s = (const uint32_t *) src;
    for (int y = 0; y < oh; y++) {
        for (int x = 0; x < ow; x++) {
            int sx, sy;
            if (clock) { sx = y; sy = ih - 1 - x; }
            else if (cclock) { sx = iw - 1 - y; sy = x; }
            else { sx = iw - 1 - x; sy = ih - 1 - y; }
            dst[y * ow + x] = s[sy * iw + sx];
        }
    }
    mlt_frame_set_image(frame, (uint8_t *) dst, size, mlt_pool_release);
    mlt_properties fp = MLT_FRAME_PROPERTIES(frame);
    mlt_properties_set_int(fp, "width", ow);
    mlt_properties_set_int(fp, "height", oh);
    if (turn) {
        double ar = mlt_properties_get_double(fp, "aspect_ratio");
        if (ar > 0)
            mlt_properties_set_double(fp, "aspect_ratio", 1.0 / ar);
    }
    *image = (uint8_t *) dst;
    *width = ow;
    *height = oh;
    return 0;
}

static mlt_frame transpose_process(mlt_filter filter, mlt_frame frame)
{
    mlt_frame_push_service(frame, filter);
    mlt_frame_push_get_image(frame, transpose_get_image);
    return frame;
}

static void *transpose_init(mlt_profile, mlt_service_type, const char *, const void *arg)
{
    mlt_filter filter = mlt_filter_new();
    if (filter) {
        filter->process = transpose_process;
        mlt_properties_set(MLT_FILTER_PROPERTIES(filter), "dir", arg ? (const char *) arg : "none");
    }
    return filter;
}

// ---------------------------------------------------------------- filter "blender"
// Lays its texture (resource: a PNG, usually named .pns) over the whole frame through an
// inner MLT "watermark" filter; the texture is opened by the loader (loader.dict decides the
// producer for .pns). filter_name, frei0r.mixer and other composite.* settings are not used
// beyond the overlay.

static mlt_frame blender_process(mlt_filter filter, mlt_frame frame)
{
    mlt_filter wm = (mlt_filter) mlt_properties_get_data(MLT_FILTER_PROPERTIES(filter), "_watermark", NULL);
    return wm ? mlt_filter_process(wm, frame) : frame;
}

static void *blender_init(mlt_profile profile, mlt_service_type, const char *, const void *arg)
{
    mlt_filter filter = mlt_filter_new();
    if (!filter)
        return NULL;
    filter->process = blender_process;
    mlt_properties props = MLT_FILTER_PROPERTIES(filter);
    if (arg)
        mlt_properties_set(props, "resource", (const char *) arg);
    mlt_filter wm = mlt_factory_filter(profile, "watermark", arg);
    if (wm) {
        mlt_properties_set_int(MLT_FILTER_PROPERTIES(wm), "composite.distort", 1);
        mlt_properties_set_data(props, "_watermark", wm, 0, (mlt_destructor) mlt_filter_close, NULL);
    }
    return filter;
}

// ---------------------------------------------------------------- shader looks
// GL shader looks of the renderer, named at export through createFilter(name): pass-through.

static const char *const LOOKS[] = {
    "milkcandy", "bluelake", "funkypop", "lemontea", "hazeinut",
    "latte", "juice", "afternoontea", "cacao", "vintage",
};

static mlt_frame look_process(mlt_filter, mlt_frame frame)
{
    return frame;
}

static void *look_init(mlt_profile, mlt_service_type, const char *, const void *)
{
    mlt_filter filter = mlt_filter_new();
    if (filter)
        filter->process = look_process;
    return filter;
}

extern "C" MLT_REPOSITORY
{
    MLT_REGISTER(mlt_service_consumer_type, "sdl_preview", preview_init);
    MLT_REGISTER(mlt_service_consumer_type, "gif", gif_init);
    MLT_REGISTER(mlt_service_filter_type, "transpose", transpose_init);
    MLT_REGISTER(mlt_service_filter_type, "blender", blender_init);
    for (size_t i = 0; i < sizeof(LOOKS) / sizeof(LOOKS[0]); i++)
        MLT_REGISTER(mlt_service_filter_type, LOOKS[i], look_init);
}

// ---------------------------------------------------------------- thumbnails

// The producer's frame at its current position, as w x h ARGB_8888 ints. Returns 0 on success.
extern "C" int mltsdl_thumbnail(mlt_producer producer, int w, int h, jint *out)
{
    mlt_frame frame = NULL;
    if (!producer || w <= 0 || h <= 0 || mlt_service_get_frame(MLT_PRODUCER_SERVICE(producer), &frame, 0) || !frame)
        return 1;
    mlt_properties fp = MLT_FRAME_PROPERTIES(frame);
    mlt_properties_set(fp, "consumer.rescale", "bilinear");
    mlt_properties_set(fp, "rescale.interp", "bilinear");
    mlt_image_format fmt = mlt_image_rgba;
    int iw = w, ih = h;
    uint8_t *img = NULL;
    int error = mlt_frame_get_image(frame, &img, &fmt, &iw, &ih, 0);
    if (!error && img && iw > 0 && ih > 0 && (fmt == mlt_image_rgba || fmt == mlt_image_rgb))
        to_argb(img, fmt == mlt_image_rgba ? 4 : 3, iw, ih, w, h, out);
    else
        error = 1;
    mlt_frame_close(frame);
    return error;
}

// ---------------------------------------------------------------- JNI

extern "C" {

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *)
{
    g_vm = vm;
    return JNI_VERSION_1_6;
}

JNIEXPORT void JNICALL Java_com_media_cysaza_Project_mlt_1sdl_1slid(JNIEnv *, jclass, jint slid)
{
    g_slid = slid;
}

static SfContext *get_context(JNIEnv *env, jobject thiz)
{
    jclass cls = env->GetObjectClass(thiz);
    jfieldID fid = env->GetFieldID(cls, "mNativeContext", "J");
    env->DeleteLocalRef(cls);
    return fid ? (SfContext *) (intptr_t) env->GetLongField(thiz, fid) : NULL;
}

JNIEXPORT void JNICALL Java_com_media_cysaza_SFConsumer_native_1init(JNIEnv *env, jobject thiz, jlong consumerPtr)
{
    Mlt::Consumer *consumer = (Mlt::Consumer *) (intptr_t) consumerPtr;
    SfContext *ctx = (SfContext *) calloc(1, sizeof(SfContext));
    ctx->obj = env->NewGlobalRef(thiz);
    jclass cls = env->GetObjectClass(thiz);
    jfieldID fid = env->GetFieldID(cls, "mNativeContext", "J");
    env->DeleteLocalRef(cls);
    if (fid)
        env->SetLongField(thiz, fid, (jlong) (intptr_t) ctx);
    if (consumer && consumer->get_consumer()) {
        ctx->consumer = consumer->get_consumer();
        mlt_properties props = MLT_CONSUMER_PROPERTIES(ctx->consumer);
        mlt_properties_inc_ref(props);
        mlt_properties_set_data(props, CONTEXT_KEY, ctx, 0, NULL, NULL);
    }
    ctx->ready = 1;
}

JNIEXPORT void JNICALL Java_com_media_cysaza_SFConsumer_native_1set_1capture_1flag(JNIEnv *env, jobject thiz)
{
    SfContext *ctx = get_context(env, thiz);
    if (ctx)
        ctx->capture = 1;
}

JNIEXPORT void JNICALL Java_com_media_cysaza_SFConsumer_native_1close_1render(JNIEnv *, jobject)
{
    // No GL objects are held.
}

JNIEXPORT void JNICALL Java_com_media_cysaza_SFConsumer_native_1surface_1changed(JNIEnv *env, jobject thiz, jint w, jint h)
{
    SfContext *ctx = get_context(env, thiz);
    if (ctx) {
        ctx->surface_w = w;
        ctx->surface_h = h;
    }
}

// Draws nothing; on a capture request hands the latest frame to
// FiveEditActivity.nativeOnFromBuffer as a GL read-back would: RGB565, rows bottom-up.
JNIEXPORT void JNICALL Java_com_media_cysaza_SFConsumer_native_1render_1frame(JNIEnv *env, jobject thiz)
{
    SfContext *ctx = get_context(env, thiz);
    if (!ctx || !ctx->capture)
        return;
    ctx->capture = 0;
    if (!ctx->consumer || ((mlt_consumer) ctx->consumer)->close != preview_close)
        return;
    Preview *self = (Preview *) ctx->consumer->child;
    pthread_mutex_lock(&self->lock);
    int w = self->width, h = self->height;
    jbyteArray buf = NULL;
    if (self->image && w > 0 && h > 0) {
        buf = env->NewByteArray(w * h * 2);
        jbyte *b = env->GetByteArrayElements(buf, NULL);
        for (int y = 0; y < h; y++) {
            const uint8_t *row = self->image + (size_t) (h - 1 - y) * w * 4;
            for (int x = 0; x < w; x++) {
                const uint8_t *p = row + x * 4;
                uint16_t v = (uint16_t) (((p[0] >> 3) << 11) | ((p[1] >> 2) << 5) | (p[2] >> 3));
                b[(y * w + x) * 2] = (jbyte) (v & 0xff);
                b[(y * w + x) * 2 + 1] = (jbyte) (v >> 8);
            }
        }
        env->ReleaseByteArrayElements(buf, b, 0);
    }
    pthread_mutex_unlock(&self->lock);
    if (!buf)
        return;
    jclass cls = env->FindClass("com/cysaza/banban/editeffect/FiveEditActivity");
    if (cls) {
        jmethodID m = env->GetStaticMethodID(cls, "nativeOnFromBuffer", "([BII)V");
        if (m)
            env->CallStaticVoidMethod(cls, m, buf, w, h);
        env->DeleteLocalRef(cls);
    }
    if (env->ExceptionCheck()) {
        env->ExceptionDescribe();
        env->ExceptionClear();
    }
    env->DeleteLocalRef(buf);
}

JNIEXPORT void JNICALL Java_com_media_cysaza_SFConsumer_native_1finalize(JNIEnv *env, jobject thiz)
{
    SfContext *ctx = get_context(env, thiz);
    if (!ctx)
        return;
    jclass cls = env->GetObjectClass(thiz);
    jfieldID fid = env->GetFieldID(cls, "mNativeContext", "J");
    env->DeleteLocalRef(cls);
    if (fid)
        env->SetLongField(thiz, fid, 0);
    if (ctx->consumer) {
        mlt_consumer_stop(ctx->consumer);
        mlt_properties_set_data(MLT_CONSUMER_PROPERTIES(ctx->consumer), CONTEXT_KEY, NULL, 0, NULL, NULL);
        mlt_consumer_close(ctx->consumer);
    }
    env->DeleteGlobalRef(ctx->obj);
    free(ctx);
}

JNIEXPORT void JNICALL Java_com_media_cysaza_SFConsumer_native_1create_1video_1thumbnails2(JNIEnv *env, jclass, jlong producerPtr, jint w, jint h, jintArray out)
{
    Mlt::Producer *p = (Mlt::Producer *) (intptr_t) producerPtr;
    if (!p || !out || env->GetArrayLength(out) < w * h)
        return;
    jint *pixels = env->GetIntArrayElements(out, NULL);
    mltsdl_thumbnail(p->get_producer(), w, h, pixels);
    env->ReleaseIntArrayElements(out, pixels, 0);
}

JNIEXPORT jintArray JNICALL Java_com_media_cysaza_SFConsumer_native_1create_1video_1thumbnails(JNIEnv *env, jclass cls, jlong producerPtr, jint w, jint h)
{
    if (w <= 0 || h <= 0)
        return NULL;
    jintArray out = env->NewIntArray(w * h);
    if (out)
        Java_com_media_cysaza_SFConsumer_native_1create_1video_1thumbnails2(env, cls, producerPtr, w, h, out);
    return out;
}

} // extern "C"
