/*
 * Wraps SparkBase, constructed as a brushless SPARK MAX, and reads the real model from native code
 * on first request, caching it.
 */
package com.revrobotics.revlib.support;

import com.revrobotics.jni.CANSparkJNI;
import com.revrobotics.spark.SparkBase;
import com.revrobotics.spark.SparkLowLevel;

public class PlainSpark extends SparkBase {
  SparkType sparkType;

  public PlainSpark(int deviceId) {
    super(deviceId, SparkLowLevel.MotorType.kBrushless, SparkLowLevel.SparkModel.SparkMax);
  }

  public enum SparkType {
    SPARK_MAX(0),
    SPARK_FLEX(1),
    UNKNOWN_SPARK(255);
  
    private SparkType(int value) {
      this.value = value;
    }
    private final int value;
  
    /**
     * Unrecognized codes map to UNKNOWN_SPARK instead of failing.
     */
    public static SparkType fromValue(int value) {
      for (SparkType sparkType : SparkType.values()) {
        if (sparkType.value == value) {
          return sparkType;
        }
      }
      return UNKNOWN_SPARK;
    }
  }

  public SparkType getSparkType() {
    if (sparkType == null) {
      // Queried once; later calls reuse the cached value.
      sparkType = SparkType.fromValue(CANSparkJNI.c_Spark_GetSparkModel(getHandle()));
    }
    return sparkType;
  }

  /**
   * Makes the protected native handle public so the JNI model query can use it.
   */
  public long getHandle() {
    // gets protected sparkHandle
    return sparkHandle;
  }
}
