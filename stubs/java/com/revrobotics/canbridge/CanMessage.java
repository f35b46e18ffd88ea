// Stand-in for the vendor's CAN frame.
package com.revrobotics.canbridge;

public record CanMessage(int messageId, long timestamp, boolean isRtr, CanMode mode, byte[] data) {}
