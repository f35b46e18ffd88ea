// Stand-in for the vendor's SPARK JNI binding; its native side is stubs/native/revlib_driver.c.
package com.revrobotics.jni;

import edu.wpi.first.util.RuntimeLoader;
import java.io.IOException;
import java.io.UncheckedIOException;

public class CANSparkJNI {
  static {
    try {
      RuntimeLoader.loadLibrary("REVLibDriver");
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  /** The model byte that the device with this handle reports, 255 when it tells none. */
  public static native int c_Spark_GetSparkModel(long handle);
}
