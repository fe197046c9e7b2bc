/*
 * Stand-in for the patch vendor's libNativeLibrary.so (the ECG/PPG analysis library behind
 * com.sollatix.demo.jni.NativeLibrary), which can't be had here. It implements the native methods the
 * app calls with a plain beat detector: a derivative-squared-integrated QRS detector with an adaptive
 * threshold (Pan-Tompkins in spirit), a flat/saturated-signal noise check, the heart rate from the RR
 * interval, and per-minute statistics computed from the samples given; for the camera pulse wave (PPG), a peak
 * detector on the app's filtered samples. Built by the Maven build
 * (pom.xml) into target/native; the host's JVM finds it on java.library.path.
 */
#include <jni.h>
#include <math.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define FS 250                 /* samples per second */
#define INTEG 30               /* moving integration window: 120 ms */
#define REFRACTORY 50          /* 200 ms */
#define LEARN FS               /* the first second only learns the levels */
#define NOISE_WIN FS           /* one second of raw samples for the noise check */
#define MINUTE (60 * FS)
#define MAX_BEATS 400
#define TEMPLATE 104
#define VERSION "BDAC-stub 1.0"
/*
 * Positions in a downloaded minute's lists, and dataNumberTotal, count the samples after the first BLANK the analysis
 * got (less the day's offset); so the app's record reader places them (EcgFileReaderImpl3 with annoIndexBased moves
 * the first file's marks 884 samples on and starts a later file at the previous minute's endIndex, this count).
 */
#define BLANK 884

enum { KIND_BDAC = 0, KIND_ECGINFO = 1, KIND_PPG = 2, KIND_PPGINFO = 3 };

typedef struct {
    int kind;
    /* detector state */
    long n;                    /* samples seen */
    double x1, x2;             /* last two inputs, for the derivative */
    double integ[INTEG];
    double integSum;
    double spk, npk, thr;      /* signal peak and noise levels, threshold */
    double learnMax, learnSum;
    int inQrs;
    long qrsMaxN;
    double qrsMaxVal, qrsMaxInteg;
    double baseline;
    long lastR;
    int rr, prevRr, avgRr;
    int beats;
    /* noise check on the raw samples */
    short raw[NOISE_WIN];
    int rawSat;
    /* EDR: R amplitudes of the last beats */
    double amp[16];
    long ampN[16];
    int ampCount;
    /* results kept across minutes */
    int analiedFileName;
    long dataNumberTotal;
    long dataNumberDailyOffset;
    long rrSumTotal;
    int rrNumberTotal;
    int maxBR, minBR;
    /* the day's ten lowest and highest rates, sinus beats and all beats, and their positions */
    int top[4][10], topPos[4][10];
    /* PPG: envelope of the pulse wave */
    double ppgAmp;
} Alg;

typedef struct {
    int isBeat;      /* 1 when a beat was declared at this sample */
    long r;          /* its R peak (sample index) */
    int rr;          /* samples since the previous R */
    int type;        /* 1 normal, 8 premature */
    int noisy;       /* the sample lies in a flat or saturated second */
} Step;

static Alg *newAlg(int kind) {
    Alg *a = (Alg *) calloc(1, sizeof(Alg));
    a->kind = kind;
    a->lastR = -1;
    a->minBR = 0;
    return a;
}

/* Is the last second of raw samples flat (a lead off) or stuck at the rails? */
static int rawNoisy(Alg *a, short raw) {
    int i = (int) (a->n % NOISE_WIN);
    short old = a->raw[i];
    if (a->n >= NOISE_WIN && (old >= 32000 || old <= -32000)) a->rawSat--;
    a->raw[i] = raw;
    if (raw >= 32000 || raw <= -32000) a->rawSat++;
    if (a->n < NOISE_WIN - 1) return 0;
    short lo = a->raw[0], hi = a->raw[0];
    for (int k = 1; k < NOISE_WIN; k++) {
        if (a->raw[k] < lo) lo = a->raw[k];
        if (a->raw[k] > hi) hi = a->raw[k];
    }
    return (hi - lo) < 4 || a->rawSat > NOISE_WIN / 4;
}

/* One sample through the detector. x is the (filtered) signal, raw the sample as sent. */
static Step step(Alg *a, double x, short raw, int checkRaw) {
    Step s = {0, 0, 0, 1, 0};
    s.noisy = checkRaw ? rawNoisy(a, raw) : 0;
    double d = (x - a->x2) / 2.0;
    a->x2 = a->x1;
    a->x1 = x;
    int i = (int) (a->n % INTEG);
    a->integSum += d * d - a->integ[i];
    a->integ[i] = d * d;
    double m = a->integSum / INTEG;
    a->baseline += (x - a->baseline) * 0.01;
    long n = a->n++;

    if (n < LEARN) {
        if (m > a->learnMax) a->learnMax = m;
        a->learnSum += m;
        if (n == LEARN - 1) {
            a->spk = a->learnMax;
            a->npk = a->learnSum / LEARN;
            a->thr = a->npk + 0.25 * (a->spk - a->npk);
        }
        return s;
    }
    if (s.noisy) {
        a->inQrs = 0;
        return s;
    }
    if (!a->inQrs) {
        if (m > a->thr && (a->lastR < 0 || n - a->lastR > REFRACTORY)) {
            a->inQrs = 1;
            a->qrsMaxN = n;
            a->qrsMaxVal = fabs(x - a->baseline);
            a->qrsMaxInteg = m;
        } else {
            a->npk += (m - a->npk) * 0.002;
        }
        return s;
    }
    double dev = fabs(x - a->baseline);
    if (dev > a->qrsMaxVal) {
        a->qrsMaxVal = dev;
        a->qrsMaxN = n;
    }
    if (m > a->qrsMaxInteg) a->qrsMaxInteg = m;
    if (m > a->thr * 0.5 && n - a->qrsMaxN < 40) return s;
    /* the integrated signal fell back: one QRS complex, its R at the largest deviation */
    a->inQrs = 0;
    a->spk = 0.125 * a->qrsMaxInteg + 0.875 * a->spk;
    a->thr = a->npk + 0.25 * (a->spk - a->npk);
    s.isBeat = 1;
    s.r = a->qrsMaxN;
    s.rr = a->lastR < 0 ? 0 : (int) (s.r - a->lastR);
    if (s.rr > 0) {
        a->avgRr = a->avgRr == 0 ? s.rr : (a->avgRr * 7 + s.rr) / 8;
        if (a->beats > 3 && s.rr < a->avgRr * 8 / 10) s.type = 8;
        a->prevRr = a->rr;
        a->rr = s.rr;
    }
    a->lastR = s.r;
    a->beats++;
    int k = a->ampCount++ % 16;
    a->amp[k] = a->qrsMaxVal;
    a->ampN[k] = s.r;
    return s;
}

static int bpmOf(int rr) { return rr > 0 ? (int) lround(60.0 * FS / rr) : 0; }

/* ---------- JNI helpers ---------- */

static void setInt(JNIEnv *env, jobject o, const char *name, jint v) {
    jclass c = (*env)->GetObjectClass(env, o);
    jfieldID f = (*env)->GetFieldID(env, c, name, "I");
    if (f) (*env)->SetIntField(env, o, f, v); else (*env)->ExceptionClear(env);
}

static void setShort(JNIEnv *env, jobject o, const char *name, jshort v) {
    jclass c = (*env)->GetObjectClass(env, o);
    jfieldID f = (*env)->GetFieldID(env, c, name, "S");
    if (f) (*env)->SetShortField(env, o, f, v); else (*env)->ExceptionClear(env);
}

static void setByte(JNIEnv *env, jobject o, const char *name, jbyte v) {
    jclass c = (*env)->GetObjectClass(env, o);
    jfieldID f = (*env)->GetFieldID(env, c, name, "B");
    if (f) (*env)->SetByteField(env, o, f, v); else (*env)->ExceptionClear(env);
}

static void setObj(JNIEnv *env, jobject o, const char *name, const char *sig, jobject v) {
    jclass c = (*env)->GetObjectClass(env, o);
    jfieldID f = (*env)->GetFieldID(env, c, name, sig);
    if (f) (*env)->SetObjectField(env, o, f, v); else (*env)->ExceptionClear(env);
}

static jobject newObject(JNIEnv *env, const char *cls) {
    jclass c = (*env)->FindClass(env, cls);
    jmethodID init = (*env)->GetMethodID(env, c, "<init>", "()V");
    return (*env)->NewObject(env, c, init);
}

static jobject newList(JNIEnv *env) { return newObject(env, "java/util/ArrayList"); }

static void addByte(JNIEnv *env, jobject list, jbyte b) {
    jclass bc = (*env)->FindClass(env, "java/lang/Byte");
    jmethodID valueOf = (*env)->GetStaticMethodID(env, bc, "valueOf", "(B)Ljava/lang/Byte;");
    jobject boxed = (*env)->CallStaticObjectMethod(env, bc, valueOf, b);
    jclass lc = (*env)->GetObjectClass(env, list);
    jmethodID add = (*env)->GetMethodID(env, lc, "add", "(Ljava/lang/Object;)Z");
    (*env)->CallBooleanMethod(env, list, add, boxed);
    (*env)->DeleteLocalRef(env, boxed);
}

static void addInt32(JNIEnv *env, jobject list, int v) {
    for (int i = 0; i < 4; i++) addByte(env, list, (jbyte) ((v >> (8 * i)) & 0xff));
}

static void addInteger(JNIEnv *env, jobject list, int v) {
    jclass ic = (*env)->FindClass(env, "java/lang/Integer");
    jmethodID valueOf = (*env)->GetStaticMethodID(env, ic, "valueOf", "(I)Ljava/lang/Integer;");
    jobject boxed = (*env)->CallStaticObjectMethod(env, ic, valueOf, v);
    jclass lc = (*env)->GetObjectClass(env, list);
    jmethodID add = (*env)->GetMethodID(env, lc, "add", "(Ljava/lang/Object;)Z");
    (*env)->CallBooleanMethod(env, list, add, boxed);
    (*env)->DeleteLocalRef(env, boxed);
}

static jintArray intArray(JNIEnv *env, const int *v, int len) {
    jintArray a = (*env)->NewIntArray(env, len);
    (*env)->SetIntArrayRegion(env, a, 0, len, (const jint *) v);
    return a;
}

static Alg *alg(jlong address) { return (Alg *) (intptr_t) address; }

#define JNI(ret, name) JNIEXPORT ret JNICALL Java_com_sollatix_demo_jni_NativeLibrary_##name

/* ---------- objects ---------- */

JNI(jlong, instantiateEcgInfo)(JNIEnv *env, jclass c) { return (jlong) (intptr_t) newAlg(KIND_ECGINFO); }
JNI(jlong, instantiatePPG)(JNIEnv *env, jclass c) { return (jlong) (intptr_t) newAlg(KIND_PPG); }
JNI(jlong, instantiatePPGEcgInfo)(JNIEnv *env, jclass c) { return (jlong) (intptr_t) newAlg(KIND_PPGINFO); }
JNI(jlong, instantiateBeyondBDAC)(JNIEnv *env, jclass c, jint order, jint mlength) {
    return (jlong) (intptr_t) newAlg(KIND_BDAC);
}

JNI(void, finalizer)(JNIEnv *env, jclass c, jlong address, jint algType) {
    if (address) free(alg(address));
}

JNI(jstring, getBDACVersion)(JNIEnv *env, jclass c) { return (*env)->NewStringUTF(env, VERSION); }

/* The R peak is reported when the QRS ends, so no raw data needs showing ahead of it. */
JNI(jint, getPreWatchLength)(JNIEnv *env, jclass c, jlong address) { return 0; }

/* ---------- real-time analysis ---------- */

static jint reportBeat(JNIEnv *env, Alg *a, Step s, long n, jobject ecginfo, jobject record) {
    setInt(env, record, "delayrecord", (jint) (n - s.r));
    setInt(env, record, "typeRecord", s.type);
    setInt(env, record, "rrRecord", s.rr);
    setInt(env, record, "prerrRecord", s.rr);
    setInt(env, record, "rRecord", (jint) s.r);
    setInt(env, record, "qpkcnt", a->beats < 8 ? a->beats : 8);
    setInt(env, ecginfo, "R", (jint) s.r);
    setInt(env, ecginfo, "type", 1);
    setInt(env, ecginfo, "match", s.type);
    setShort(env, ecginfo, "RR", (jshort) (s.rr * 8 > 32767 ? 32767 : s.rr * 8));
    setShort(env, ecginfo, "Rdelay", (jshort) (n - s.r));
    setByte(env, ecginfo, "NoiseFlag", 0);
    if (s.rr > 0) {
        a->rrSumTotal += s.rr * 8;
        a->rrNumberTotal++;
        int bpm = bpmOf(s.rr);
        if (bpm > a->maxBR) a->maxBR = bpm;
        if (a->minBR == 0 || bpm < a->minBR) a->minBR = bpm;
    }
    return s.rr > 0 ? 1 : 2;
}

JNI(jint, dataAnalysis)(JNIEnv *env, jclass c, jlongArray address, jobject ecginfo, jobject record, jdoubleArray dataIn) {
    jlong addr[2];
    (*env)->GetLongArrayRegion(env, address, 0, 1, addr);
    jdouble in[2];
    (*env)->GetDoubleArrayRegion(env, dataIn, 0, 2, in);
    Alg *a = alg(addr[0]);
    double raw = in[0];
    short r16 = (short) (raw > 32767 ? 32767 : raw < -32768 ? -32768 : raw);
    Step s = step(a, in[1] != 0 ? in[1] : raw, r16, 1);
    if (s.noisy) {
        setByte(env, ecginfo, "NoiseFlag", 1);
        return -1;
    }
    if (!s.isBeat) return 0;
    return reportBeat(env, a, s, a->n - 1, ecginfo, record);
}

/*
 * The pulse wave (PPG) detector. The app gives one filtered camera sample per analysed frame, PPG_FS a second
 * (its rate formula reads RR as twelfths of a second: 720 / RR beats a minute), so RR is the number of samples
 * between two beats. A beat is a peak of the wave above 40 % of its decaying envelope, at least PPG_REFRACTORY
 * samples after the last one; the first PPG_LEARN samples only learn the envelope.
 */
#define PPG_FS 12
#define PPG_LEARN (2 * PPG_FS)
#define PPG_REFRACTORY 4       /* a third of a second: up to 180 beats a minute */

static Step ppgStep(Alg *a, double x) {
    Step s = {0, 0, 0, 1, 0};
    long n = a->n++;
    double prev = a->x1, before = a->x2;
    a->x2 = a->x1;
    a->x1 = x;
    a->ppgAmp = fabs(x) > a->ppgAmp ? fabs(x) : a->ppgAmp * 0.97;
    if (n < PPG_LEARN) return s;
    /* prev (sample n - 1) is a peak of the wave */
    if (!(prev > before && prev >= x && prev > 0.4 * a->ppgAmp)) return s;
    if (a->lastR >= 0 && n - 1 - a->lastR < PPG_REFRACTORY) return s;
    s.isBeat = 1;
    s.r = n - 1;
    s.rr = a->lastR < 0 ? 0 : (int) (s.r - a->lastR);
    if (s.rr > 0) {
        a->avgRr = a->avgRr == 0 ? s.rr : (a->avgRr * 7 + s.rr) / 8;
        if (a->beats > 3 && s.rr < a->avgRr * 8 / 10) s.type = 8;
        a->prevRr = a->rr;
        a->rr = s.rr;
    }
    a->lastR = s.r;
    a->beats++;
    return s;
}

JNI(jint, ppgDataAnalysis)(JNIEnv *env, jclass c, jdouble data, jlongArray address, jobject ecginfo, jobject record) {
    jlong addr[1];
    (*env)->GetLongArrayRegion(env, address, 0, 1, addr);
    Alg *a = alg(addr[0]);
    Step s = ppgStep(a, data);
    if (!s.isBeat) return 0;
    setInt(env, ecginfo, "R", (jint) s.r);
    setShort(env, ecginfo, "RR", (jshort) s.rr);
    setInt(env, ecginfo, "type", s.type == 8 ? 5 : 1);
    setInt(env, record, "rrRecord", s.rr);
    setInt(env, record, "prerrRecord", s.rr);
    setInt(env, record, "rRecord", (jint) s.r);
    setInt(env, record, "qpkcnt", a->beats < 8 ? a->beats : 8);
    return s.rr > 0 ? 1 : 2;
}

/* Breathing rate from the R-amplitude modulation of the last 16 beats (peaks per minute). */
JNI(jint, getEdrBr)(JNIEnv *env, jclass c, jlong address, jint noise) {
    Alg *a = alg(address);
    int count = a->ampCount < 16 ? a->ampCount : 16;
    if (count < 8) return 0;
    int first = a->ampCount - count;
    double mean = 0;
    for (int i = 0; i < count; i++) mean += a->amp[(first + i) % 16];
    mean /= count;
    int crossings = 0;
    for (int i = 1; i < count; i++) {
        double p = a->amp[(first + i - 1) % 16] - mean, q = a->amp[(first + i) % 16] - mean;
        if ((p < 0) != (q < 0)) crossings++;
    }
    long span = a->ampN[(first + count - 1) % 16] - a->ampN[first % 16];
    if (span <= 0) return 0;
    return (jint) lround(crossings / 2.0 * 60.0 * FS / span);
}

JNI(jint, getAlarmEvent)(JNIEnv *env, jclass c, jlong address, jint r, jint match, jshort rrAbnormalState,
                         jint rrAbnormalStatePos, jshort bitrigeminy, jbyte vfFlag, jint rrLongPause) {
    Alg *a = alg(address);
    int bpm = bpmOf(a->rr);
    if (vfFlag) return 3;
    if (a->rr > rrLongPause * FS) return 45;   /* pause: an RR longer than the setting (seconds) */
    if (bpm > 0 && bpm < 40) return 1;             /* bradycardia */
    if (bpm > 150) return 2;                        /* tachycardia */
    return -1;
}

JNI(jobject, getCurAlgInfo)(JNIEnv *env, jclass c, jlong address) {
    Alg *a = alg(address);
    jobject o = newObject(env, "com/sollatix/demo/jni/model/AlgInfo");
    setInt(env, o, "dataNumberTotal", (jint) a->dataNumberTotal);
    setInt(env, o, "dataNumber", (jint) a->n);
    jclass cls = (*env)->GetObjectClass(env, o);
    jfieldID f = (*env)->GetFieldID(env, cls, "RRSumTotal", "J");
    if (f) (*env)->SetLongField(env, o, f, a->rrSumTotal); else (*env)->ExceptionClear(env);
    setInt(env, o, "RRNumberTotal", a->rrNumberTotal);
    return o;
}

/* ---------- state on disk ---------- */

JNI(void, saveRealTimeBeyondBDAC)(JNIEnv *env, jclass c, jlong address, jstring path) {
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    FILE *f = fopen(p, "wb");
    if (f) {
        fwrite(alg(address), sizeof(Alg), 1, f);
        fclose(f);
    }
    (*env)->ReleaseStringUTFChars(env, path, p);
}

JNI(jint, setRealTimeBeyondBDAC)(JNIEnv *env, jclass c, jlong address, jstring path) {
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    FILE *f = fopen(p, "rb");
    int ok = -1;
    if (f) {
        Alg tmp;
        if (fread(&tmp, sizeof(Alg), 1, f) == 1) {
            memcpy(alg(address), &tmp, sizeof(Alg));
            ok = 0;
        }
        fclose(f);
    }
    (*env)->ReleaseStringUTFChars(env, path, p);
    return ok;
}

JNI(void, setAnaliedFileName)(JNIEnv *env, jclass c, jlong address, jint name) { alg(address)->analiedFileName = name; }
JNI(jint, getAnaliedFileName)(JNIEnv *env, jclass c, jlong address) { return alg(address)->analiedFileName; }

JNI(jint, dailyResetBDAC)(JNIEnv *env, jclass c, jlong address, jint perMin) {
    Alg *a = alg(address);
    a->dataNumberDailyOffset = a->dataNumberTotal;
    a->maxBR = a->minBR = 0;
    memset(a->top, 0, sizeof(a->top));
    memset(a->topPos, 0, sizeof(a->topPos));
    return 0;
}

JNI(void, resetBR)(JNIEnv *env, jclass c, jlong address) { alg(address)->ampCount = 0; }

/* ---------- statistics ---------- */

static jobject segInfo(JNIEnv *env, int flag, int meanBR) {
    jobject o = newObject(env, "com/sollatix/demo/jni/model/SegInfoResult");
    setInt(env, o, "segFlag", flag);
    setInt(env, o, "segMeanBR", meanBR);
    return o;
}

static jobject statistic(JNIEnv *env, Alg *a, int irregular) {
    jobject o = newObject(env, "com/sollatix/demo/jni/model/StatisticResult");
    int bpm = bpmOf(a->avgRr);
    setObj(env, o, "globalgeminyRslt", "Lcom/sollatix/demo/jni/model/SegInfoResult;", segInfo(env, 0, bpm));
    setObj(env, o, "afibRslt", "Lcom/sollatix/demo/jni/model/SegInfoResult;", segInfo(env, irregular, bpm));
    setObj(env, o, "vfRslt", "Lcom/sollatix/demo/jni/model/SegInfoResult;", segInfo(env, 0, bpm));
    return o;
}

/* RR irregular when the last two intervals differ by more than a fifth of the mean. */
static int irregular(Alg *a) {
    return a->prevRr > 0 && a->avgRr > 0 && abs(a->rr - a->prevRr) * 5 > a->avgRr;
}

JNI(jobject, getPPGStatisticResult)(JNIEnv *env, jclass c, jlong address, jint bePos, jint bLength, jshort type, jshort bpm, jbyte afFlag) {
    return statistic(env, alg(address), irregular(alg(address)));
}

JNI(jobject, getStatisticResult)(JNIEnv *env, jclass c, jlong address, jint bePos, jint bLength, jshort type, jint beLength, jshort bpm, jbyte afFlag) {
    return statistic(env, alg(address), irregular(alg(address)));
}

JNI(jobject, getBeatAfibRslt)(JNIEnv *env, jclass c, jlong address) {
    return segInfo(env, irregular(alg(address)), bpmOf(alg(address)->avgRr));
}

JNI(jobject, getMinuteBpmInfo)(JNIEnv *env, jclass c, jlong address) {
    Alg *a = alg(address);
    jobject o = newObject(env, "com/sollatix/demo/jni/model/BpmInfo");
    setInt(env, o, "maxBR", a->maxBR);
    setInt(env, o, "minBR", a->minBR);
    jclass cls = (*env)->GetObjectClass(env, o);
    jfieldID f = (*env)->GetFieldID(env, cls, "rrSumTotal", "J");
    if (f) (*env)->SetLongField(env, o, f, a->rrSumTotal); else (*env)->ExceptionClear(env);
    setInt(env, o, "rrNumberTotal", a->rrNumberTotal);
    return o;
}

typedef struct { int minBR, minPos, maxBR, maxPos, minSin, minSinPos, maxSin, maxSinPos; } Extremes;

static jobject totalBpmInfo(JNIEnv *env, Alg *a, Extremes e, int dataNumber) {
    jobject o = newObject(env, "com/sollatix/demo/jni/model/TotalBpmInfo");
    setInt(env, o, "minBR", e.minBR);
    setInt(env, o, "minBRPos", e.minPos);
    setInt(env, o, "maxBR", e.maxBR);
    setInt(env, o, "maxBRPos", e.maxPos);
    setInt(env, o, "minSinusBR", e.minSin);
    setInt(env, o, "minSinusBRPos", e.minSinPos);
    setInt(env, o, "maxSinusBR", e.maxSin);
    setInt(env, o, "maxSinusBRPos", e.maxSinPos);
    setInt(env, o, "dataNumber", dataNumber);
    setInt(env, o, "dataNumberTotal", (jint) a->dataNumberTotal);
    setInt(env, o, "dataNumberDailyOffset", (jint) a->dataNumberDailyOffset);
    return o;
}

JNI(jobject, getTotalBpmInfo)(JNIEnv *env, jclass c, jlong address) {
    Alg *a = alg(address);
    Extremes e = {a->minBR, 0, a->maxBR, 0, a->minBR, 0, a->maxBR, 0};
    return totalBpmInfo(env, a, e, (int) a->n);
}

enum { TOP_MIN_SINUS, TOP_MAX_SINUS, TOP_MIN, TOP_MAX };

/* Puts a beat's rate into one of the day's top-ten lists (lowest first for the min lists, highest first else). */
static void keepTop(Alg *a, int k, int bpm, int pos) {
    int desc = k == TOP_MAX_SINUS || k == TOP_MAX;
    int *v = a->top[k], *p = a->topPos[k];
    for (int i = 0; i < 10; i++) {
        if (v[i] != 0 && (desc ? bpm <= v[i] : bpm >= v[i])) continue;
        memmove(v + i + 1, v + i, (9 - i) * sizeof(int));
        memmove(p + i + 1, p + i, (9 - i) * sizeof(int));
        v[i] = bpm;
        p[i] = pos;
        return;
    }
}

static jobject totalBpmInfo2(JNIEnv *env, Alg *a) {
    jobject o = newObject(env, "com/sollatix/demo/jni/model/TotalBpmInfo2");
    const char *names[] = {"minSinusBR", "minSinusBRPos", "maxSinusBR", "maxSinusBRPos", "minBR", "minBRPos", "maxBR", "maxBRPos"};
    for (int k = 0; k < 4; k++) {
        setObj(env, o, names[2 * k], "[I", intArray(env, a->top[k], 10));
        setObj(env, o, names[2 * k + 1], "[I", intArray(env, a->topPos[k], 10));
    }
    return o;
}

JNI(jobject, getTotalBpmInfo2)(JNIEnv *env, jclass c, jlong address) { return totalBpmInfo2(env, alg(address)); }

/* Appends v as n bytes, little endian (BasicObjectConver.intToByte, as AnalyzeHelper writes its records). */
static void addLE(JNIEnv *env, jobject list, int v, int n) {
    for (int i = 0; i < n; i++) addByte(env, list, (jbyte) ((v >> (8 * i)) & 0xff));
}

/* The count of the lists for the analysis' n-th sample (negative inside the blank). */
static long counted(Alg *a, long n) { return n - BLANK - a->dataNumberDailyOffset; }

/* One minute of downloaded samples: beats, rate, abnormal beats, noise and the lists the app keeps of them. */
JNI(jobject, analyseData)(JNIEnv *env, jclass c, jlong address, jshortArray dataZip, jdoubleArray dataTime, jint rrDuration) {
    Alg *a = alg(address);
    int len = (*env)->GetArrayLength(env, dataZip);
    int tlen = (*env)->GetArrayLength(env, dataTime);
    jshort *raw = (*env)->GetShortArrayElements(env, dataZip, NULL);
    jdouble *filt = (*env)->GetDoubleArrayElements(env, dataTime, NULL);

    int bpm[MAX_BEATS], pos[MAX_BEATS], type[MAX_BEATS], sinus[MAX_BEATS], rrs[MAX_BEATS];
    int count = 0, noisy = 0, abnormal = 0;
    long startN = a->n;
    double tmpl[TEMPLATE] = {0};
    int tmplCount = 0;
    jobject rrSeg = newList(env), noiseList = newList(env);
    int pause = 0;
    int inNoise = 0;
    long noiseFrom = 0;

    for (int i = 0; i < len; i++) {
        double x = i < tlen && filt[i] == filt[i] && filt[i] != 0 ? filt[i] : raw[i];
        Step s = step(a, x, raw[i], 1);
        /* noise: one 8-byte record (AnalyzeHelper.recordNoiseInfo) a run of noisy samples, its begin and its end (past it) */
        if (s.noisy) noisy++;
        if (s.noisy && !inNoise) {
            inNoise = 1;
            noiseFrom = counted(a, startN + i);
        }
        if (inNoise && (!s.noisy || i == len - 1)) {
            long to = counted(a, startN + i + (s.noisy ? 1 : 0));
            if (to > 0) {
                addLE(env, noiseList, (int) (noiseFrom > 0 ? noiseFrom : 0), 4);
                addLE(env, noiseList, (int) to, 4);
            }
            inNoise = 0;
        }
        if (!s.isBeat || count >= MAX_BEATS) continue;
        int at = (int) (s.r - startN);
        pos[count] = (int) counted(a, s.r);
        rrs[count] = s.rr;
        bpm[count] = bpmOf(s.rr);
        type[count] = s.type;
        sinus[count] = s.type == 1;
        if (s.type != 1) abnormal++;
        if (s.rr > 0) {
            a->rrSumTotal += s.rr * 8;
            a->rrNumberTotal++;
        }
        if (s.rr > 2 * FS) {           /* a pause: 14-byte record, begin and end in samples */
            pause = 1;
            addByte(env, rrSeg, 45);
            addByte(env, rrSeg, 0);
            addInt32(env, rrSeg, pos[count] - s.rr);
            addInt32(env, rrSeg, pos[count]);
            addInt32(env, rrSeg, s.rr);
        }
        if (at >= TEMPLATE / 2 && at + TEMPLATE / 2 <= len && s.type == 1) {
            for (int k = 0; k < TEMPLATE; k++) tmpl[k] += raw[at - TEMPLATE / 2 + k];
            tmplCount++;
        }
        count++;
    }

    long rrSum = 0;
    int rrNum = 0;
    Extremes e = {0, 0, 0, 0, 0, 0, 0, 0};
    for (int i = 0; i < count; i++) {
        if (rrs[i] <= 0) continue;
        rrSum += rrs[i];
        rrNum++;
        if (e.maxBR == 0 || bpm[i] > e.maxBR) { e.maxBR = bpm[i]; e.maxPos = pos[i]; }
        if (e.minBR == 0 || bpm[i] < e.minBR) { e.minBR = bpm[i]; e.minPos = pos[i]; }
        if (sinus[i] && (e.maxSin == 0 || bpm[i] > e.maxSin)) { e.maxSin = bpm[i]; e.maxSinPos = pos[i]; }
        if (sinus[i] && (e.minSin == 0 || bpm[i] < e.minSin)) { e.minSin = bpm[i]; e.minSinPos = pos[i]; }
        if (pos[i] <= 0) continue;
        if (sinus[i]) keepTop(a, TOP_MIN_SINUS, bpm[i], pos[i]);
        if (sinus[i]) keepTop(a, TOP_MAX_SINUS, bpm[i], pos[i]);
        keepTop(a, TOP_MIN, bpm[i], pos[i]);
        keepTop(a, TOP_MAX, bpm[i], pos[i]);
    }
    if (e.maxBR > a->maxBR) a->maxBR = e.maxBR;
    if (e.minBR > 0 && (a->minBR == 0 || e.minBR < a->minBR)) a->minBR = e.minBR;
    a->dataNumberTotal = a->n > BLANK ? a->n - BLANK : 0;
    int avg = rrNum ? (int) lround(60.0 * FS * rrNum / rrSum) : 0;

    jobject info = newObject(env, "com/sollatix/demo/jni/model/MinuteInfo");
    setInt(env, info, "bpm", avg);
    setInt(env, info, "noiseRate", len ? noisy * 100 / len : 0);
    setInt(env, info, "lAbnormalCount", 0);
    setInt(env, info, "sAbnormalCount", abnormal);
    jclass ic = (*env)->GetObjectClass(env, info);
    jfieldID pf = (*env)->GetFieldID(env, ic, "needUploadRRLongPause", "Z");
    (*env)->SetBooleanField(env, info, pf, (jboolean) pause);
    setObj(env, info, "totalBpmInfo", "Lcom/sollatix/demo/jni/model/TotalBpmInfo;", totalBpmInfo(env, a, e, len));
    setObj(env, info, "totalBpmInfo2", "Lcom/sollatix/demo/jni/model/TotalBpmInfo2;", totalBpmInfo2(env, a));

    /*
     * beats: the 22-byte record of app versions from 3.2.0 (OtherFactory): AnalyzeHelper.recordCardiacInfos' 14
     * bytes (position 4, type 2, bigeminy/trigeminy type, VF flag, match group, group type 2 each), then 8 bytes
     * that none of the app's readers looks at (0); beats inside the blank have no position and are left out.
     * The minute's rates: one 6-byte record (AnalyzeHelper.recordBpmInfos: average, lowest, highest).
     */
    jobject cardiac = newList(env), bpmList = newList(env), templ = newList(env);
    for (int i = 0; i < count; i++) {
        if (pos[i] <= 0) continue;
        addLE(env, cardiac, pos[i], 4);
        addLE(env, cardiac, type[i], 2);
        for (int k = 0; k < 4; k++) addLE(env, cardiac, 0, 2);
        addLE(env, cardiac, 0, 4);
        addLE(env, cardiac, 0, 4);
    }
    addLE(env, bpmList, avg, 2);
    addLE(env, bpmList, e.minBR, 2);
    addLE(env, bpmList, e.maxBR, 2);
    if (tmplCount > 0) for (int k = 0; k < TEMPLATE; k++) addInteger(env, templ, (int) lround(tmpl[k] / tmplCount));
    setObj(env, info, "cardiacData", "Ljava/util/List;", cardiac);
    setObj(env, info, "bpmData", "Ljava/util/List;", bpmList);
    setObj(env, info, "noiseData", "Ljava/util/List;", noiseList);
    setObj(env, info, "templateData", "Ljava/util/List;", templ);
    setObj(env, info, "rrSegInfoData", "Ljava/util/List;", rrSeg);
    const char *empty[] = {"secondNoiseData", "qtcData", "segInfoData", "vfSegInfoData", "weakSignalData"};
    for (int k = 0; k < 5; k++) setObj(env, info, empty[k], "Ljava/util/List;", newList(env));

    (*env)->ReleaseShortArrayElements(env, dataZip, raw, JNI_ABORT);
    (*env)->ReleaseDoubleArrayElements(env, dataTime, filt, JNI_ABORT);
    return info;
}
