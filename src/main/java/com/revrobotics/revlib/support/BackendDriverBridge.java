/*
 * Loads the native BackendDriver library through JNA, trying the system library path first and
 * then a copy located through JNA's class-loader lookup, and exposes one entry point that takes a
 * native pointer.
 */
package com.revrobotics.revlib.support;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.NativeLibrary;
import com.sun.jna.Pointer;

public interface BackendDriverBridge extends Library {
  BackendDriverBridge INSTANCE = loadBackendDriverBridge();

  private static BackendDriverBridge loadBackendDriverBridge() {
    try {
      // Try loading the library normally
      System.loadLibrary("BackendDriver");
    } catch (UnsatisfiedLinkError e) {
      // If it fails, load the library from the JAR file
      String libPath =
          NativeLibrary.getInstance("BackendDriver", BackendDriverBridge.class.getClassLoader())
              .getFile()
              .getAbsolutePath();
      System.load(libPath);
    }
    // Native.load binds this interface's methods by name to the library loaded above.
    return Native.load("BackendDriver", BackendDriverBridge.class);
  }

  void setREVLibDriver(Pointer remoteRevLib);
}
