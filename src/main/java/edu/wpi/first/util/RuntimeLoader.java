/*
 * Declares a loader whose method does nothing and never throws.
 */
package edu.wpi.first.util;

import java.io.IOException;

public class RuntimeLoader {
  public static void loadLibrary(String resourceName) throws IOException {
    // NO-OP

  }
}
