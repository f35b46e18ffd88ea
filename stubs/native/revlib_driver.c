/*
 * Stand-in for the vendor's native CallbackDriver, BackendDriver and REVLibDriver libraries, built
 * as one libREVLibDriver.so that the two other names link to, so that all three share the driver.
 * The driver is the table of Java callbacks; a SPARK reads its model from the frame of its CAN id.
 */
#include <jni.h>
#include <stdint.h>

typedef struct {
  void *writeFrame;
  void *readFrameLatest;
  void *readFrameTimeout;
  void (*readFrameNew)(int32_t messageId, uint8_t *data, uint8_t *dataSize, int64_t *timestamp,
                       int32_t *status);
  void *getCurrentTime;
  void *getCanTime;
} Callbacks;

static Callbacks *driver;

void *createCallbackDriver(Callbacks *callbacks) { return callbacks; }

void setREVLibDriver(void *remoteRevLib) { driver = remoteRevLib; }

JNIEXPORT jint JNICALL Java_com_revrobotics_jni_CANSparkJNI_c_1Spark_1GetSparkModel(
    JNIEnv *env, jclass cls, jlong handle) {
  uint8_t data[64] = {0};
  uint8_t dataSize = 0;
  int64_t timestamp = 0;
  int32_t status = 1;
  if (driver == NULL) {
    return 255;
  }
  driver->readFrameNew((int32_t)handle, data, &dataSize, &timestamp, &status);
  return status == 0 ? data[0] : 255;
}
