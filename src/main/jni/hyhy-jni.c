/*
 * hyhy-jni: the native side of com.calvira.android.hhsound.NativeStudio. Every file is raw 16-bit
 * little-endian mono PCM (44.1 kHz in the app). A file that cannot be read or written raises a
 * RuntimeException in the caller.
 */
#include <jni.h>
#include <math.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>

#define FRAME 1024            /* samples in one overlap-add frame */
#define HOP (FRAME / 2)       /* output step between frames; Hann frames at this step sum to 1 */
#define SEEK 256              /* how far a frame may move to continue the previous one */

/* The handle kept in NativeStudio's long field "handle". */
typedef struct {
    float tempo;              /* percent, -50..+50: 0 keeps the speed */
    float pitch;              /* semitones */
} Studio;

typedef struct {
    short *s;
    long n;
} Pcm;

static Studio *studio(JNIEnv *env, jobject self) {
    jfieldID id = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, self), "handle", "J");
    return (Studio *) (intptr_t) (*env)->GetLongField(env, self, id);
}

static void fail(JNIEnv *env, const char *what, const char *name) {
    char text[512];
    snprintf(text, sizeof text, "cannot %s %s", what, name);
    (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/RuntimeException"), text);
}

static Pcm load(JNIEnv *env, jstring path) {
    Pcm p = {NULL, 0};
    const char *name = (*env)->GetStringUTFChars(env, path, NULL);
    FILE *f = fopen(name, "rb");
    if (f == NULL) {
        fail(env, "read", name);
    } else {
        fseek(f, 0, SEEK_END);
        long bytes = ftell(f);
        fseek(f, 0, SEEK_SET);
        unsigned char *b = malloc(bytes + 1);
        p.n = (long) fread(b, 1, bytes, f) / 2;
        fclose(f);
        p.s = malloc((p.n + 1) * sizeof(short));
        for (long i = 0; i < p.n; i++)
            p.s[i] = (short) (b[2 * i] | b[2 * i + 1] << 8);
        free(b);
    }
    (*env)->ReleaseStringUTFChars(env, path, name);
    return p;
}

static void save(JNIEnv *env, jstring path, const short *s, long n) {
    const char *name = (*env)->GetStringUTFChars(env, path, NULL);
    unsigned char *b = malloc(2 * n + 1);
    for (long i = 0; i < n; i++) {
        b[2 * i] = (unsigned char) (s[i] & 0xFF);
        b[2 * i + 1] = (unsigned char) ((s[i] >> 8) & 0xFF);
    }
    FILE *f = fopen(name, "wb");
    if (f == NULL || fwrite(b, 1, 2 * n, f) != (size_t) (2 * n))
        fail(env, "write", name);
    if (f != NULL)
        fclose(f);
    free(b);
    (*env)->ReleaseStringUTFChars(env, path, name);
}

static short clip(float v) {
    return (short) (v > INT16_MAX ? INT16_MAX : v < INT16_MIN ? INT16_MIN : lrintf(v));
}

JNIEXPORT jlong JNICALL Java_com_calvira_android_hhsound_NativeStudio_soundTouchCreate(JNIEnv *env, jobject self) {
    return (jlong) (intptr_t) calloc(1, sizeof(Studio));
}

JNIEXPORT void JNICALL Java_com_calvira_android_hhsound_NativeStudio_soundTouchDestory(JNIEnv *env, jobject self) {
    free(studio(env, self));
}

JNIEXPORT jstring JNICALL Java_com_calvira_android_hhsound_NativeStudio_stringFromJNI(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, "hyhy-jni");
}

JNIEXPORT jstring JNICALL Java_com_calvira_android_hhsound_NativeStudio_monkeyFromJNI(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, "16-bit mono PCM");
}

JNIEXPORT void JNICALL Java_com_calvira_android_hhsound_NativeStudio_setTempoChange(JNIEnv *env, jobject self, jfloat percent) {
    studio(env, self)->tempo = percent;
}

JNIEXPORT void JNICALL Java_com_calvira_android_hhsound_NativeStudio_setPitchSemiTones(JNIEnv *env, jobject self, jfloat semiTones) {
    studio(env, self)->pitch = semiTones;
}

/* Keeps the part between two fractions (0..1) of the input's length. */
JNIEXPORT void JNICALL Java_com_calvira_android_hhsound_NativeStudio_trimAudio(JNIEnv *env, jobject self,
        jstring in, jstring out, jfloat start, jfloat end) {
    Pcm p = load(env, in);
    if (p.s == NULL)
        return;
    long from = (long) (p.n * fminf(fmaxf(start, 0), 1));
    long to = (long) (p.n * fminf(fmaxf(end, 0), 1));
    save(env, out, p.s + from, to > from ? to - from : 0);
    free(p.s);
}

/* The second file follows the first. */
JNIEXPORT void JNICALL Java_com_calvira_android_hhsound_NativeStudio_appendAudio(JNIEnv *env, jobject self,
        jstring first, jstring second, jstring out) {
    Pcm a = load(env, first);
    Pcm b = a.s == NULL ? a : load(env, second);
    if (b.s != NULL) {
        short *o = malloc((a.n + b.n + 1) * sizeof(short));
        for (long i = 0; i < a.n + b.n; i++)
            o[i] = i < a.n ? a.s[i] : b.s[i - a.n];
        save(env, out, o, a.n + b.n);
        free(o);
        free(b.s);
    }
    free(a.s);
}

/* The voice is added into the effect from a byte offset on; the result lasts as long as the longer. */
JNIEXPORT void JNICALL Java_com_calvira_android_hhsound_NativeStudio_mixFiles(JNIEnv *env, jobject self,
        jstring effect, jstring voice, jstring out, jfloat byteOffset) {
    Pcm fx = load(env, effect);
    Pcm v = fx.s == NULL ? fx : load(env, voice);
    if (v.s != NULL) {
        long at = byteOffset > 0 ? (long) byteOffset / 2 : 0;
        long n = fx.n > at + v.n ? fx.n : at + v.n;
        short *o = malloc((n + 1) * sizeof(short));
        for (long i = 0; i < n; i++)
            o[i] = clip((i < fx.n ? fx.s[i] : 0) + (i >= at && i - at < v.n ? v.s[i - at] : 0));
        save(env, out, o, n);
        free(o);
        free(v.s);
    }
    free(fx.s);
}

/* The effect, at half level and repeated as needed, runs under the whole voice. */
JNIEXPORT void JNICALL Java_com_calvira_android_hhsound_NativeStudio_addBackgroundFX(JNIEnv *env, jobject self,
        jstring voice, jstring effect, jstring out) {
    Pcm v = load(env, voice);
    Pcm fx = v.s == NULL ? v : load(env, effect);
    if (fx.s != NULL) {
        short *o = malloc((v.n + 1) * sizeof(short));
        for (long i = 0; i < v.n; i++)
            o[i] = clip(v.s[i] + (fx.n > 0 ? fx.s[i % fx.n] / 2.0f : 0));
        save(env, out, o, v.n);
        free(o);
        free(fx.s);
    }
    free(v.s);
}

/*
 * Makes in about n * factor samples long at the same pitch: Hann frames are laid HOP apart, each
 * read near its place in the input where it best continues the frame before (WSOLA).
 */
static float *stretch(const float *in, long n, double factor, long *outn) {
    long m = (long) (n * factor);
    float *out = calloc(m + FRAME, sizeof(float));
    long prev = 0;
    for (long k = 0; k * HOP < m; k++) {
        long pos = (long) (k * HOP / factor), best = pos;
        double top = -1e30;
        for (long d = pos - SEEK; k > 0 && prev + 2 * HOP <= n && d <= pos + SEEK; d++) {
            if (d < 0 || d + HOP > n)
                continue;
            double c = 0, e = 1;
            for (long i = 0; i < HOP; i += 2) {
                c += in[d + i] * in[prev + HOP + i];
                e += in[d + i] * in[d + i];
            }
            if (c / sqrt(e) > top) {
                top = c / sqrt(e);
                best = d;
            }
        }
        for (long i = 0; i < FRAME && best + i < n; i++)
            out[k * HOP + i] += in[best + i] * (0.5f - 0.5f * (float) cos(2 * M_PI * i / FRAME));
        prev = best;
    }
    *outn = m;
    return out;
}

/* Reads in at ratio samples per output sample (linear interpolation): ratio > 1 raises the pitch. */
static float *resample(const float *in, long n, double ratio, long *outn) {
    long m = (long) (n / ratio);
    float *out = malloc((m + 1) * sizeof(float));
    for (long j = 0; j < m; j++) {
        double x = j * ratio;
        long i = (long) x;
        out[j] = (float) (in[i] * (1 - (x - i)) + (i + 1 < n ? in[i + 1] : 0) * (x - i));
    }
    *outn = m;
    return out;
}

/*
 * Applies the tempo and pitch last set: the sound is stretched by pitch / tempo, then resampled by
 * the pitch ratio, so it plays 1 + tempo/100 times as fast, pitch semitones higher.
 */
JNIEXPORT void JNICALL Java_com_calvira_android_hhsound_NativeStudio_applySoundTouch(JNIEnv *env, jobject self,
        jstring in, jstring out) {
    Studio *st = studio(env, self);
    Pcm p = load(env, in);
    if (p.s == NULL)
        return;
    if (st->tempo == 0 && st->pitch == 0) {    /* nothing to change: the input as it is */
        save(env, out, p.s, p.n);
        free(p.s);
        return;
    }
    double rate = 1 + st->tempo / 100.0, ratio = pow(2, st->pitch / 12.0);
    float *samples = malloc((p.n + 1) * sizeof(float));
    for (long i = 0; i < p.n; i++)
        samples[i] = p.s[i];
    long stretchedN, resampledN;
    float *stretched = stretch(samples, p.n, ratio / rate, &stretchedN);
    float *resampled = resample(stretched, stretchedN, ratio, &resampledN);
    short *o = malloc((resampledN + 1) * sizeof(short));
    for (long i = 0; i < resampledN; i++)
        o[i] = clip(resampled[i]);
    save(env, out, o, resampledN);
    free(o);
    free(samples);
    free(stretched);
    free(resampled);
    free(p.s);
}
