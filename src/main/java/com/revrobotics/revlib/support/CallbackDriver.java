/*
 * Builds a table of Java callbacks that native code calls to send CAN frames, fetch the latest
 * received frame and read a millisecond clock, routing every frame operation to the first bus of a
 * shared, settable CanBridge. createCallbacks fills the struct that createCallbackDriver passes to
 * the native CallbackDriver library, which loads when INSTANCE initializes. Reads copy payloads
 * into caller buffers and report through status.
 */
package com.revrobotics.revlib.support;

import com.revrobotics.canbridge.CanBridge;
import com.revrobotics.canbridge.CanBus;
import com.revrobotics.canbridge.CanMessage;
import com.revrobotics.canbridge.CanMode;
import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.NativeLibrary;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.List;

public interface CallbackDriver extends Library {
  /**
   * Status values written back to native callers: SUCCESS_CODE when a frame was copied out,
   * NO_MESSAGE_CODE otherwise.
   */
  static final int SUCCESS_CODE = 0;
  static final int NO_MESSAGE_CODE = 1;

  /**
   * getFieldOrder fixes the native struct layout, so its order must match the native declaration;
   * each field holds a JNA callback.
   */
  static class CallbackPointers extends Structure {
    public static class ByReference extends CallbackPointers implements Structure.ByReference {}

    public Callbacks.WriteFrame writeFrame;
    public Callbacks.ReadFrameLatest readFrameLatest;
    public Callbacks.ReadFrameTimeout readFrameTimeout;
    public Callbacks.ReadFrameNew readFrameNew;
    public Callbacks.GetCurrentTime getCurrentTime;
    public Callbacks.GetCanTime getCanTime;

    @Override
    protected List<String> getFieldOrder() {
      return List.of(
          "writeFrame",
          "readFrameLatest",
          "readFrameTimeout",
          "readFrameNew",
          "getCurrentTime",
          "getCanTime");
    }
  }

  /**
   * All callbacks use the first bus of canBridgeHolder.canBridge and report NO_MESSAGE_CODE when
   * there is no bridge, no bus or no message.
   */
  static CallbackPointers.ByReference createCallbacks() {
    CallbackPointers.ByReference callbacks = new CallbackPointers.ByReference();
    callbacks.writeFrame =
        (messageId, data, dataSize, periodMs, isRtr, status) -> {
          // A null data pointer sends an empty payload; otherwise dataSize bytes are copied out of
          // native memory before the callback returns.
          byte[] dataArray = data == null ? new byte[0] : data.getByteArray(0, dataSize);

          var message =
              new CanMessage(
                  messageId, getCanTime(), isRtr != 0, CanMode.CLASSIC, dataArray);
          var bus = getFirstBus();
          if (bus == null) {
            return;
          }

          canBridgeHolder.canBridge.sendMessage(bus, message, periodMs);
        };
    callbacks.readFrameLatest =
        (messageId, messageMask, data, dataSize, timestamp, status) -> {
          // Status starts at NO_MESSAGE_CODE so that every early return reports no message.
          status.setValue(NO_MESSAGE_CODE);
          var bus = getFirstBus();
          if (bus == null) {
            return;
          }

          // messageId is the search key here and is overwritten below with the id actually found,
          // since the mask may match several ids.
          var message =
              canBridgeHolder.canBridge.getLatestMessage(bus, messageId.getValue(), messageMask);

          if (message == null) {
            status.setValue(NO_MESSAGE_CODE);
            return;
          }

          timestamp.setValue(message.timestamp());
          messageId.setValue(message.messageId());
          for (int i = 0; i < message.data().length; i++) {
            data.setByte(i, message.data()[i]);
          }
          dataSize.setValue((byte) message.data().length);
          status.setValue(SUCCESS_CODE);
        };
    callbacks.readFrameTimeout =
        (messageId, messageMask, data, dataSize, timestamp, timeout, status) -> {
          status.setValue(NO_MESSAGE_CODE);
          var bus = getFirstBus();
          if (bus == null) {
            return;
          }

          var message =
              canBridgeHolder.canBridge.getLatestMessage(bus, messageId.getValue(), messageMask);

          // Age is computed on 32-bit times and compared unsigned, so it survives wraparound: a
          // frame stamped Integer.MAX_VALUE read at Integer.MIN_VALUE + 9 is 10 ms old, and with
          // timeout 10 it counts as expired, because equality fails the check.
          if (message == null
              || (Integer.toUnsignedLong((int) getCanTime() - (int) message.timestamp())
                  >= timeout)) {
            status.setValue(NO_MESSAGE_CODE);
            return;
          }

          timestamp.setValue(message.timestamp());
          messageId.setValue(message.messageId());
          for (int i = 0; i < message.data().length; i++) {
            data.setByte(i, message.data()[i]);
          }
          dataSize.setValue((byte) message.data().length);
          status.setValue(SUCCESS_CODE);
        };
    callbacks.readFrameNew =
        (messageId, data, dataSize, timestamp, status) -> {
          status.setValue(NO_MESSAGE_CODE);
          var bus = getFirstBus();
          if (bus == null) {
            return;
          }

          // Mask 0x1FFFFFFF compares all 29 extended-id bits, so only this exact id matches;
          // messageId is not written back.
          var message = canBridgeHolder.canBridge.getLatestMessage(bus, messageId, 0x1FFFFFFF);

          if (message == null) {
            status.setValue(NO_MESSAGE_CODE);
            return;
          }

          timestamp.setValue(message.timestamp());
          for (int i = 0; i < message.data().length; i++) {
            data.setByte(i, message.data()[i]);
          }
          dataSize.setValue((byte) message.data().length);
          status.setValue(SUCCESS_CODE);
        };
    // Both clock callbacks return the same truncated millisecond value, one widened to long, one
    // as int.
    callbacks.getCurrentTime = CallbackDriver::getCanTime;
    callbacks.getCanTime = () -> (int) getCanTime();
    return callbacks;
  }

  /**
   * JNA keeps callback objects alive only while Java references them, so the struct passed here
   * must stay reachable while native code can call it.
   */
  Pointer createCallbackDriver(CallbackPointers.ByReference callbacks);

  private static CallbackDriver loadCallbackDriver() {
    try {
      // Try loading the library normally
      System.loadLibrary("CallbackDriver");
    } catch (UnsatisfiedLinkError e) {
      // If it fails, load the library from the JAR file
      String libPath =
          NativeLibrary.getInstance("CallbackDriver", CallbackDriver.class.getClassLoader())
              .getFile()
              .getAbsolutePath();
      System.load(libPath);
    }
    return Native.load("CallbackDriver", CallbackDriver.class);
  }

  /**
   * Callbacks read canBridge on every call, so the bridge can be set or replaced after
   * createCallbacks; null makes writes drop frames and reads report NO_MESSAGE_CODE.
   */
  static class CanBridgeHolder {
    public CanBridge canBridge;
  }

  CallbackDriver INSTANCE = loadCallbackDriver();
  static CanBridgeHolder canBridgeHolder = new CanBridgeHolder();

  /**
   * Only buses[0] is used; returns null when there is no bridge or it lists no buses.
   */
  static CanBus getFirstBus() {
    if (canBridgeHolder.canBridge == null) {
      return null;
    }
    var buses = canBridgeHolder.canBridge.getBuses();

    if (buses.length == 0) {
      return null;
    }

    return buses[0];
  }

  /**
   * Truncating to int wraps every 2^32 ms and can go negative, which is why frame ages are
   * computed on ints.
   */
  private static long getCanTime() {
    return (int) System.currentTimeMillis();
  }
}
