/*
 * Creates a DetachedEncoder for a device id, always as MAXSplineEncoder.
 */
package com.revrobotics.revlib.support;

import com.revrobotics.encoder.DetachedEncoder;

public class PlainEncoder extends DetachedEncoder {
  public PlainEncoder(int deviceId) {
    super(deviceId, Model.MAXSplineEncoder);
  }
}
