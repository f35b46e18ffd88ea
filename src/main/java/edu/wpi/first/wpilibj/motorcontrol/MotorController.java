/*
 * Declares MotorController as an interface with no methods.
 */
package edu.wpi.first.wpilibj.motorcontrol;

public interface MotorController {}
