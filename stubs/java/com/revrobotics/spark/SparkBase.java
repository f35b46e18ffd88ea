// Stand-in for the vendor's SPARK motor controller: its handle is the device's CAN id.
package com.revrobotics.spark;

import edu.wpi.first.wpilibj.motorcontrol.MotorController;

public class SparkBase implements MotorController {
  protected long sparkHandle;

  public SparkBase(
      int deviceId, SparkLowLevel.MotorType motorType, SparkLowLevel.SparkModel sparkModel) {
    sparkHandle = deviceId;
  }
}
