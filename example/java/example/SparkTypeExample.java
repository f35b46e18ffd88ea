package example;

import com.revrobotics.canbridge.CanBridge;
import com.revrobotics.canbridge.CanBus;
import com.revrobotics.canbridge.CanMessage;
import com.revrobotics.canbridge.CanMode;
import com.revrobotics.revlib.support.BackendDriverBridge;
import com.revrobotics.revlib.support.CallbackDriver;
import com.revrobotics.revlib.support.PlainEncoder;
import com.revrobotics.revlib.support.PlainSpark;
import com.revrobotics.revlib.support.RevLibBridge;

/** Does the host program's part: a bridge, the driver handed to the backend, then the devices. */
public class SparkTypeExample {
  public static void main(String[] args) {
    var bus = new CanBus();
    var bridge = new CanBridge(bus);
    // Every callback reads the bridge from this holder, so it is set before the driver can be
    // called.
    CallbackDriver.canBridgeHolder.canBridge = bridge;

    // Kept referenced here while the native backend holds them.
    var callbacks = CallbackDriver.createCallbacks();
    BackendDriverBridge.INSTANCE.setREVLibDriver(
        CallbackDriver.INSTANCE.createCallbackDriver(callbacks));
    RevLibBridge.load();

    // The stand-in devices at CAN ids 1 and 2 tell their models: 1 is a SPARK Flex, 0 a SPARK MAX.
    bridge.sendMessage(bus, new CanMessage(1, 0, false, CanMode.CLASSIC, new byte[] {1}), 0);
    bridge.sendMessage(bus, new CanMessage(2, 0, false, CanMode.CLASSIC, new byte[] {0}), 0);
    // Id 3 gets no frame, so it prints the unknown type, as PlainSparkTest checks for id 13.
    for (int id = 1; id <= 3; id++) {
      System.out.println("device " + id + ": " + new PlainSpark(id).getSparkType());
    }

    new PlainEncoder(4);
    // Fixed text; nothing is read back from the encoder.
    System.out.println("encoder 4: opened as MAXSplineEncoder");
  }
}
