// Stand-in for the vendor's SPARK motor and model types.
package com.revrobotics.spark;

public class SparkLowLevel {
  public enum MotorType {
    kBrushless
  }

  public enum SparkModel {
    SparkMax
  }
}
