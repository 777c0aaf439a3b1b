/* Stand-in for the native font library ftftottf.android (not to be had): it passes a plain TrueType
 * font through unchanged, in the pieces that com.velnera.jni.ftftottfJNI.subsetFont asks for: the
 * bytes before the glyf table, the glyf table itself (its length is what the caller writes back into
 * the glyf directory entry), and the bytes after it. It decodes nothing. */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

#define MAX_FONTS 8

typedef struct {
    unsigned char *data;
    int size;
    int glyfOffset;  /* start of the glyf table */
    int glyfLength;  /* its length, from the table directory */
    int lengthField; /* file position of that length in the directory */
    int copied;      /* glyf bytes handed out so far */
} Font;

static Font fonts[MAX_FONTS + 1];

static unsigned int be32(const unsigned char *p) {
    return ((unsigned int) p[0] << 24) | (p[1] << 16) | (p[2] << 8) | p[3];
}

static Font *font(jint ctx) {
    return ctx > 0 && ctx <= MAX_FONTS && fonts[ctx].data ? &fonts[ctx] : NULL;
}

JNIEXPORT jint JNICALL Java_com_velnera_jni_ftftottfJNI_ttfInitFTF(JNIEnv *env, jobject self, jbyteArray bytes) {
    int size = (*env)->GetArrayLength(env, bytes);
    if (size < 12) return 0;
    for (int ctx = 1; ctx <= MAX_FONTS; ctx++) {
        if (fonts[ctx].data) continue;
        Font *f = &fonts[ctx];
        memset(f, 0, sizeof(Font));
        f->data = malloc(size);
        f->size = size;
        (*env)->GetByteArrayRegion(env, bytes, 0, size, (jbyte *) f->data);
        int tables = (f->data[4] << 8) | f->data[5];
        for (int i = 0; i < tables && 12 + 16 * i + 16 <= size; i++) {
            const unsigned char *entry = f->data + 12 + 16 * i;
            if (memcmp(entry, "glyf", 4) == 0) {
                f->glyfOffset = be32(entry + 8);
                f->glyfLength = be32(entry + 12);
                f->lengthField = 12 + 16 * i + 12;
            }
        }
        if (f->lengthField == 0 || f->glyfOffset + f->glyfLength > size) {
            free(f->data);
            f->data = NULL;
            return 0;
        }
        return ctx;
    }
    return 0;
}

JNIEXPORT void JNICALL Java_com_velnera_jni_ftftottfJNI_ttfDoneFTF(JNIEnv *env, jobject self, jint ctx) {
    Font *f = font(ctx);
    if (f) {
        free(f->data);
        f->data = NULL;
    }
}

/* The caller copies glyph data until the value ttfGetGlyf returns reaches this count: one step. */
JNIEXPORT jint JNICALL Java_com_velnera_jni_ftftottfJNI_ttfGetGlyphNum(JNIEnv *env, jobject self, jint ctx) {
    Font *f = font(ctx);
    return f && f->glyfLength > 0 ? 1 : 0;
}

static jbyteArray slice(JNIEnv *env, const unsigned char *from, int length) {
    jbyteArray out = (*env)->NewByteArray(env, length);
    (*env)->SetByteArrayRegion(env, out, 0, length, (const jbyte *) from);
    return out;
}

JNIEXPORT jbyteArray JNICALL Java_com_velnera_jni_ftftottfJNI_ttfGetTables(JNIEnv *env, jobject self, jint ctx, jint flag) {
    Font *f = font(ctx);
    return f ? slice(env, f->data, f->glyfOffset) : (*env)->NewByteArray(env, 0);
}

JNIEXPORT jint JNICALL Java_com_velnera_jni_ftftottfJNI_ttfGetGlyf(JNIEnv *env, jobject self, jint ctx, jbyteArray buffer, jintArray length) {
    Font *f = font(ctx);
    if (!f) return 1;
    int room = (*env)->GetArrayLength(env, buffer);
    int n = f->glyfLength - f->copied < room ? f->glyfLength - f->copied : room;
    (*env)->SetByteArrayRegion(env, buffer, 0, n, (const jbyte *) (f->data + f->glyfOffset + f->copied));
    f->copied += n;
    jint filled = n;
    (*env)->SetIntArrayRegion(env, length, 0, 1, &filled);
    return f->copied >= f->glyfLength ? 1 : 0;
}

/* Gives the bytes after the glyf table; offsets[0] is where the glyph data size goes (the glyf
 * directory entry's length), offsets[1] where these bytes go. */
JNIEXPORT jbyteArray JNICALL Java_com_velnera_jni_ftftottfJNI_ttfGetLoca(JNIEnv *env, jobject self, jint ctx, jintArray offsets) {
    Font *f = font(ctx);
    if (!f) return (*env)->NewByteArray(env, 0);
    jint at[2] = {f->lengthField, f->glyfOffset + f->glyfLength};
    (*env)->SetIntArrayRegion(env, offsets, 0, 2, at);
    return slice(env, f->data + at[1], f->size - at[1]);
}
