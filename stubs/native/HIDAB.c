/*
 * Stand-in for the native HID library "HIDAB" that uk.co.cyderix.io.HIDInterOp loads with
 * System.loadLibrary("HIDAB"). It talks to no USB device: it imitates one DynaKar or one heart
 * rate monitor from a text file, or finds no device at all.
 *
 * Settings (Java system properties, read on every call):
 *   hidab.device = VID:PID in decimal, the one device that is "attached":
 *                  4933:32769 a DynaKar, 2972:789 a heart rate monitor. Any other id, or no
 *                  setting, and no device is found (false / -1 / false).
 *   hidab.input  = path of a text file with one whole number per line (lines holding no number
 *                  are skipped). At the end of the file the values start again from the first
 *                  line (cycling), until the stream is stopped.
 *     DynaKar: one force reading per line, in raw counts, -8388607..8388607.
 *     Heart rate monitor: one beat period per line, in milliseconds, 1..65535.
 *
 * Reports, as the Java code decodes them (byte 0 is the report id and stays 0):
 *   DynaKar, 64 bytes, one report every 8 ms:
 *     byte 1     sequence number, +1 per report, 255 followed by 0
 *     bytes 2-4  23-bit sign-magnitude reading, most significant first;
 *                byte 2's top bit set for a positive (or zero) value, clear for a negative one
 *   Heart rate monitor, 8 bytes, one report per beat, sent when that beat's period has passed:
 *     bytes 1-3  beat count, little endian, top bit of byte 3 clear (byte 1 is thus the
 *                sequence number too); the first beat is 1
 *     bytes 4-5  period of that beat in ms, little endian
 *
 * checkDevicePresentAndRead fills the Java buffer with `cycles` reports, calls
 * interOpDataCallBack() after each full buffer, and goes on until stopFlag[0] == 1. It returns
 * true when stopped that way, false at once if the device is not attached or the input file
 * cannot be read or holds no number.
 *
 * Build: gcc -shared -fPIC -O2 -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux"
 *            -o target/native/libHIDAB.so stubs/native/HIDAB.c
 * Run with -Djava.library.path=target/native
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define DYNAKAR_VID 4933
#define DYNAKAR_PID 32769
#define HRM_VID 2972
#define HRM_PID 789

#define DYNAKAR_REPORT_LENGTH 64
#define HRM_REPORT_LENGTH 8
#define DYNAKAR_REPORT_NS 8000000L

/* Longest single sleep, so a stop request is seen within about this time. */
#define STOP_POLL_NS 10000000L

/* Copies the system property `name` into out; returns 0 when it is unset. */
static int getProperty(JNIEnv *env, const char *name, char *out, size_t outSize) {
	jclass systemClass = (*env)->FindClass(env, "java/lang/System");
	jmethodID getPropertyId = (*env)->GetStaticMethodID(env, systemClass, "getProperty",
			"(Ljava/lang/String;)Ljava/lang/String;");
	jstring key = (*env)->NewStringUTF(env, name);
	jstring value = (jstring) (*env)->CallStaticObjectMethod(env, systemClass, getPropertyId, key);
	const char *chars;

	(*env)->DeleteLocalRef(env, key);
	(*env)->DeleteLocalRef(env, systemClass);
	if (value == NULL)
		return 0;
	chars = (*env)->GetStringUTFChars(env, value, NULL);
	snprintf(out, outSize, "%s", chars);
	(*env)->ReleaseStringUTFChars(env, value, chars);
	(*env)->DeleteLocalRef(env, value);
	return 1;
}

/* Returns 1 when hidab.device names exactly this vid and pid, and it is a device imitated here. */
static int isAttached(JNIEnv *env, jint vid, jint pid) {
	char setting[64];
	int setVid, setPid;

	if (!getProperty(env, "hidab.device", setting, sizeof(setting)))
		return 0;
	if (sscanf(setting, "%d:%d", &setVid, &setPid) != 2)
		return 0;
	if (setVid != vid || setPid != pid)
		return 0;
	return (vid == DYNAKAR_VID && pid == DYNAKAR_PID) || (vid == HRM_VID && pid == HRM_PID);
}

/* Reads every number in the hidab.input file; returns how many, 0 if none or unreadable. */
static int readInputValues(JNIEnv *env, long **values) {
	char path[4096];
	char line[256];
	FILE *f;
	int count = 0, size = 0;
	char *end;
	long v;

	*values = NULL;
	if (!getProperty(env, "hidab.input", path, sizeof(path))) {
		fprintf(stderr, "HIDAB stand-in: hidab.input is not set\n");
		return 0;
	}
	f = fopen(path, "r");
	if (f == NULL) {
		fprintf(stderr, "HIDAB stand-in: cannot read %s\n", path);
		return 0;
	}
	while (fgets(line, sizeof(line), f) != NULL) {
		v = strtol(line, &end, 10);
		if (end == line)
			continue;
		if (count == size) {
			size = size ? size * 2 : 256;
			*values = realloc(*values, size * sizeof(long));
		}
		(*values)[count++] = v;
	}
	fclose(f);
	if (count == 0)
		fprintf(stderr, "HIDAB stand-in: no values in %s\n", path);
	return count;
}

static int stopRequested(JNIEnv *env, jintArray stopFlag) {
	jint flag = 0;

	(*env)->GetIntArrayRegion(env, stopFlag, 0, 1, &flag);
	return flag == 1;
}

static void addNs(struct timespec *t, long ns) {
	t->tv_sec += ns / 1000000000L;
	t->tv_nsec += ns % 1000000000L;
	if (t->tv_nsec >= 1000000000L) {
		t->tv_sec++;
		t->tv_nsec -= 1000000000L;
	}
}

/* Sleeps until the monotonic time `deadline`, in short steps; returns 1 if a stop was requested. */
static int waitUntil(JNIEnv *env, jintArray stopFlag, const struct timespec *deadline) {
	struct timespec now, step;

	for (;;) {
		if (stopRequested(env, stopFlag))
			return 1;
		clock_gettime(CLOCK_MONOTONIC, &now);
		if (now.tv_sec > deadline->tv_sec
				|| (now.tv_sec == deadline->tv_sec && now.tv_nsec >= deadline->tv_nsec))
			return 0;
		step = now;
		addNs(&step, STOP_POLL_NS);
		if (step.tv_sec > deadline->tv_sec
				|| (step.tv_sec == deadline->tv_sec && step.tv_nsec > deadline->tv_nsec))
			step = *deadline;
		clock_nanosleep(CLOCK_MONOTONIC, TIMER_ABSTIME, &step, NULL);
	}
}

JNIEXPORT jboolean JNICALL Java_uk_co_cyderix_io_HIDInterOp_checkDevicePresent(JNIEnv *env,
		jobject self, jint vid, jint pid) {
	return isAttached(env, vid, pid) ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jint JNICALL Java_uk_co_cyderix_io_HIDInterOp_getInputReportByteLength(JNIEnv *env,
		jobject self, jint vid, jint pid) {
	if (!isAttached(env, vid, pid))
		return -1;
	return vid == DYNAKAR_VID ? DYNAKAR_REPORT_LENGTH : HRM_REPORT_LENGTH;
}

JNIEXPORT jboolean JNICALL Java_uk_co_cyderix_io_HIDInterOp_checkDevicePresentAndRead(JNIEnv *env,
		jobject self, jint vid, jint pid, jbyteArray inputBuffer, jint inputBufferLength,
		jint cycles, jintArray stopFlag) {
	long *values;
	int numValues, next = 0, c;
	int isDynaKar = (vid == DYNAKAR_VID);
	int reportLength;
	unsigned char sequence = 0;
	long beatCount = 0;
	unsigned char *block, *report;
	struct timespec deadline;
	jclass selfClass;
	jmethodID callBack;

	if (!isAttached(env, vid, pid))
		return JNI_FALSE;
	numValues = readInputValues(env, &values);
	if (numValues == 0)
		return JNI_FALSE;

	selfClass = (*env)->GetObjectClass(env, self);
	callBack = (*env)->GetMethodID(env, selfClass, "interOpDataCallBack", "()V");
	reportLength = inputBufferLength / cycles;
	block = calloc(inputBufferLength, 1);
	clock_gettime(CLOCK_MONOTONIC, &deadline);

	while (!stopRequested(env, stopFlag)) {
		memset(block, 0, inputBufferLength);
		for (c = 0; c < cycles; c++) {
			long v = values[next];
			next = (next + 1) % numValues;
			report = block + c * reportLength;

			if (isDynaKar) {
				long magnitude = (v < 0 ? -v : v) & 0x7FFFFF;
				addNs(&deadline, DYNAKAR_REPORT_NS);
				if (waitUntil(env, stopFlag, &deadline))
					goto stopped;
				report[1] = sequence++;
				report[2] = (unsigned char) (((magnitude >> 16) & 0x7F) | (v >= 0 ? 0x80 : 0));
				report[3] = (unsigned char) ((magnitude >> 8) & 0xFF);
				report[4] = (unsigned char) (magnitude & 0xFF);
			} else {
				addNs(&deadline, v * 1000000L);
				if (waitUntil(env, stopFlag, &deadline))
					goto stopped;
				beatCount = (beatCount + 1) & 0x7FFFFF;
				report[1] = (unsigned char) (beatCount & 0xFF);
				report[2] = (unsigned char) ((beatCount >> 8) & 0xFF);
				report[3] = (unsigned char) ((beatCount >> 16) & 0x7F);
				report[4] = (unsigned char) (v & 0xFF);
				report[5] = (unsigned char) ((v >> 8) & 0xFF);
			}
		}
		(*env)->SetByteArrayRegion(env, inputBuffer, 0, inputBufferLength, (jbyte *) block);
		(*env)->CallVoidMethod(env, self, callBack);
		if ((*env)->ExceptionCheck(env))
			break;
	}
stopped:
	free(block);
	free(values);
	(*env)->DeleteLocalRef(env, selfClass);
	return JNI_TRUE;
}
