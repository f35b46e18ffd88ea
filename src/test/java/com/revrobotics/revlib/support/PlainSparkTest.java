/*
 * Checks that PlainSpark.getSparkType reports the model byte a device has put on the loopback bus,
 * as a one-byte frame whose message ID is the device's CAN id. The byte 1 gives SPARK_FLEX and 0
 * gives SPARK_MAX, while no frame or any other byte gives UNKNOWN_SPARK. The driver is handed to
 * the backend and the backend is loaded once for the class. Each test then places its own bridge
 * in the shared holder.
 */
package com.revrobotics.revlib.support;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.revrobotics.canbridge.CanBridge;
import com.revrobotics.canbridge.CanBus;
import com.revrobotics.canbridge.CanMessage;
import com.revrobotics.canbridge.CanMode;
import com.revrobotics.revlib.support.PlainSpark.SparkType;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PlainSparkTest {
  // Kept referenced while the native backend holds them.
  private static final CallbackDriver.CallbackPointers.ByReference callbacks =
      CallbackDriver.createCallbacks();

  private final CanBus bus = new CanBus();
  private final CanBridge bridge = new CanBridge(bus);

  @BeforeAll
  static void handTheDriverToTheBackend() {
    BackendDriverBridge.INSTANCE.setREVLibDriver(
        CallbackDriver.INSTANCE.createCallbackDriver(callbacks));
    RevLibBridge.load();
  }

  @BeforeEach
  void setBridge() {
    CallbackDriver.canBridgeHolder.canBridge = bridge;
  }

  private void deviceSays(int deviceId, int model) {
    var frame =
        new CanMessage(
            deviceId, System.currentTimeMillis(), false, CanMode.CLASSIC, new byte[] {(byte) model});
    // Sending again for the same ID replaces that device's earlier frame.
    bridge.sendMessage(bus, frame, 0);
  }

  @Test
  void eachDeviceTellsWhatItIs() {
    deviceSays(11, 1);
    deviceSays(12, 0);
    assertEquals(SparkType.SPARK_FLEX, new PlainSpark(11).getSparkType());
    assertEquals(SparkType.SPARK_MAX, new PlainSpark(12).getSparkType());
    assertEquals(SparkType.UNKNOWN_SPARK, new PlainSpark(13).getSparkType());
  }

  @Test
  void theAnswerIsCachedAndAnUnknownModelIsUnknownSpark() {
    deviceSays(21, 1);
    var spark = new PlainSpark(21);
    assertEquals(SparkType.SPARK_FLEX, spark.getSparkType());
    // The device now reports 0, yet the same PlainSpark still answers SPARK_FLEX, so each instance
    // keeps its first answer.
    deviceSays(21, 0);
    assertEquals(SparkType.SPARK_FLEX, spark.getSparkType());

    deviceSays(22, 7);
    assertEquals(SparkType.UNKNOWN_SPARK, new PlainSpark(22).getSparkType());
  }
}
