// Stand-in for the vendor's detached encoder: keeps its CAN id and model.
package com.revrobotics.encoder;

public class DetachedEncoder {
  public enum Model {
    MAXSplineEncoder
  }

  protected final int deviceId;
  protected final Model model;

  public DetachedEncoder(int deviceId, Model model) {
    this.deviceId = deviceId;
    this.model = model;
  }
}
