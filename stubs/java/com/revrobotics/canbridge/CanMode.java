// Stand-in for the vendor's CAN frame modes.
package com.revrobotics.canbridge;

public enum CanMode {
  CLASSIC
}
