/*
 * Tests the callback table that CallbackDriver builds, by calling each entry the way native code
 * would: through its function pointer in the driver, or directly on the Java side. The CAN bridge
 * is a loopback over one bus. The table and driver are created once for the class, and each test
 * first puts a fresh bridge over its own bus into the shared static holder. Every read callback
 * sets status 0 when it finds a frame and 1 when it does not, so tests preset status to the other
 * value first.
 */
package com.revrobotics.revlib.support;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.revrobotics.canbridge.CanBridge;
import com.revrobotics.canbridge.CanBus;
import com.revrobotics.canbridge.CanMessage;
import com.revrobotics.canbridge.CanMode;
import com.sun.jna.Function;
import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.ByteByReference;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.LongByReference;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CallbackDriverTest {
  // Kept referenced while the native driver holds them.
  private static final CallbackDriver.CallbackPointers.ByReference callbacks =
      CallbackDriver.createCallbacks();
  private static final Pointer driver = CallbackDriver.INSTANCE.createCallbackDriver(callbacks);

  private final CanBus bus = new CanBus();
  private final Memory data = new Memory(8);
  private final IntByReference messageId = new IntByReference();
  private final ByteByReference dataSize = new ByteByReference();
  private final LongByReference timestamp = new LongByReference();
  private final IntByReference status = new IntByReference();

  @BeforeEach
  void setBridge() {
    CallbackDriver.canBridgeHolder.canBridge = new CanBridge(bus);
  }

  /** The named callback in the driver's table, called as the native side calls it. */
  private static Object call(String name, Class<?> returnType, Object... args) {
    // The driver is read as an array of function pointers in the table's field order, so entry n
    // sits n pointer widths from its start.
    var slot = callbacks.getFieldOrder().indexOf(name);
    var function = Function.getFunction(driver.getPointer((long) slot * Native.POINTER_SIZE));
    return function.invoke(returnType, args);
  }

  private static boolean isNow(long time) {
    // Compares only the low 32 bits, because getCanTime returns an int. The unsigned difference
    // also wraps: a time 3 ms in the future becomes about 4.29e9, which fails, while 8 ms in the
    // past passes.
    return Integer.toUnsignedLong((int) System.currentTimeMillis() - (int) time) < 1000;
  }

  @Test
  void framesTheDriverWritesReadBack() {
    data.write(0, new byte[] {1, 2, 3}, 0, 3);
    call("writeFrame", Void.class, 0x205, data, (byte) 3, 20, (byte) 0, status);
    // A null data pointer with size 0 and a last byte of 1 reads back as an RTR frame in classic
    // mode.
    call("writeFrame", Void.class, 0x301, null, (byte) 0, 0, (byte) 1, status);
    var sent = CallbackDriver.canBridgeHolder.canBridge.getLatestMessage(bus, 0x301, -1);
    assertTrue(sent.isRtr());
    assertEquals(CanMode.CLASSIC, sent.mode());

    messageId.setValue(0x300);
    status.setValue(1);
    // Under mask 0xF00, 0x300 matches any ID whose bits 8 to 11 are 3, so 0x301 is found and 0x205
    // is not; the callback writes the found ID back into messageId.
    call("readFrameLatest", Void.class, messageId, 0xF00, data, dataSize, timestamp, status);
    assertEquals(0, status.getValue());
    assertEquals(0x301, messageId.getValue());
    assertEquals(0, dataSize.getValue());
    assertTrue(isNow(timestamp.getValue()));

    status.setValue(1);
    // This call takes its ID by value and copies the frame's bytes into data.
    call("readFrameNew", Void.class, 0x205, data, dataSize, timestamp, status);
    assertEquals(0, status.getValue());
    assertEquals(3, dataSize.getValue());
    assertArrayEquals(new byte[] {1, 2, 3}, data.getByteArray(0, 3));

    messageId.setValue(0x205);
    status.setValue(1);
    // This mask spans all 29 bits of an extended ID, so only 0x205 matches; it was written moments
    // ago, well inside the 1000 ms timeout.
    var args = new Object[] {messageId, 0x1FFFFFFF, data, dataSize, timestamp, 1000, status};
    call("readFrameTimeout", Void.class, args);
    assertEquals(0, status.getValue());
    assertEquals(0x205, messageId.getValue());
    assertTrue(isNow(timestamp.getValue()));

    assertTrue(isNow((Long) call("getCurrentTime", Long.class)));
    assertTrue(isNow((Integer) call("getCanTime", Integer.class)));
  }

  @Test
  void aFrameAgedTheTimeoutOrMoreIsMissing() {
    // A frame stamped 5000 ms ago: under a 4000 ms timeout it counts as missing, and under 60000
    // ms it is found.
    var stamp = (int) System.currentTimeMillis() - 5000;
    var old = new CanMessage(0x10, stamp, false, CanMode.CLASSIC, new byte[] {9});
    CallbackDriver.canBridgeHolder.canBridge.sendMessage(bus, old, 0);

    messageId.setValue(0x10);
    callbacks.readFrameTimeout.invoke(messageId, -1, data, dataSize, timestamp, 4000, status);
    assertEquals(1, status.getValue());
    callbacks.readFrameTimeout.invoke(messageId, -1, data, dataSize, timestamp, 60000, status);
    assertEquals(0, status.getValue());
  }

  @Test
  void withNoBridgeNoBusOrNoMatchReadsFindNothingAndWritesAreDropped() {
    // These are no bridge, a bridge with no buses, and a bridge over the test bus that holds
    // nothing with ID 0x41.
    var bridges = new CanBridge[] {null, new CanBridge(), new CanBridge(bus)};
    for (var bridge : bridges) {
      CallbackDriver.canBridgeHolder.canBridge = bridge;
      // With mask -1, the frame written to 0x40 cannot answer the reads for 0x41 below.
      callbacks.writeFrame.invoke(0x40, null, (byte) 0, 0, (byte) 0, status);

      messageId.setValue(0x41);
      status.setValue(0);
      callbacks.readFrameLatest.invoke(messageId, -1, data, dataSize, timestamp, status);
      assertEquals(1, status.getValue());
      status.setValue(0);
      callbacks.readFrameTimeout.invoke(messageId, -1, data, dataSize, timestamp, 1000, status);
      assertEquals(1, status.getValue());
      status.setValue(0);
      callbacks.readFrameNew.invoke(0x41, data, dataSize, timestamp, status);
      assertEquals(1, status.getValue());
    }
  }
}
