// Stand-in for the vendor's CAN bus: one bus of a CanBridge.
package com.revrobotics.canbridge;

public class CanBus {}
