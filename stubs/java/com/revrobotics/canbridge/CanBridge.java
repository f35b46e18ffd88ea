// Stand-in for the vendor's CAN bridge: a loopback over the buses it is made with.
package com.revrobotics.canbridge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CanBridge {
  private final CanBus[] buses;
  private final Map<CanBus, List<CanMessage>> frames = new HashMap<>();

  public CanBridge(CanBus... buses) {
    this.buses = buses;
  }

  public CanBus[] getBuses() {
    return buses;
  }

  /** Keeps the frame as the newest on the bus; a periodic frame is kept once, not repeated. */
  public synchronized void sendMessage(CanBus bus, CanMessage message, int periodMs) {
    var onBus = frames.computeIfAbsent(bus, b -> new ArrayList<>());
    onBus.removeIf(frame -> frame.messageId() == message.messageId());
    onBus.add(message);
  }

  /** The newest frame on the bus whose ID matches id under mask, else null. */
  public synchronized CanMessage getLatestMessage(CanBus bus, int id, int mask) {
    var onBus = frames.getOrDefault(bus, List.of());
    for (int i = onBus.size() - 1; i >= 0; i--) {
      if ((onBus.get(i).messageId() & mask) == (id & mask)) {
        return onBus.get(i);
      }
    }
    return null;
  }
}
