package com.revrobotics.revlib.support;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.NativeLibrary;

/**
 * JNA binding that loads the REVLibDriver native library.
 */
public interface RevLibBridge extends Library {
  RevLibBridge INSTANCE = getInstance();

  /**
   * Reading INSTANCE forces the static initialiser, so this only triggers the library load.
   */
  public static void load() {
    var _instance = INSTANCE;
  }

  /**
   * Each call runs the load again; use INSTANCE to reuse the loaded binding.
   */
  public static RevLibBridge getInstance() {
    try {
      // Try loading the library normally
      System.loadLibrary("REVLibDriver");
    } catch (UnsatisfiedLinkError e) {
      // If it fails, load the library from the JAR file
      String libPath =
          NativeLibrary.getInstance("REVLibDriver", RevLibBridge.class.getClassLoader())
              .getFile()
              .getAbsolutePath();
      System.load(libPath);
    }
    return Native.load("REVLibDriver", RevLibBridge.class);
  }
}
