/*
 * Holds one requested change to a vehicle's reefer settings: a vehicle number, trip code and
 * username, plus a new set point and a new run mode, each paired with its own changed flag.
 * Callers fill it through the constructors and setters, and nothing here checks that a flag and
 * its value agree.
 */
package com.dortavik.chronos.utility.euroscan.dto.response;

import com.dortavik.chronos.common.enums.euroscan.ModeOfOperation;

public class ReeferParameterChangeRequestDto {

  String vehicleNumber;
  private String tripCode;
  boolean isSetPointChanged;
  boolean isRunModeChanged;
  /**
   * A primitive int, so an unset set point reads as 0, the same as an explicit 0; only
   * isSetPointChanged tells the two apart.
   */
  int newSetPoint;
  ModeOfOperation newRunMode;
  String username;

  /**
   * Starts with both changed flags false, so the request changes nothing until a setter raises a
   * flag.
   */
  public ReeferParameterChangeRequestDto(String vehicleNumber) {
    this.vehicleNumber = vehicleNumber;
    this.isSetPointChanged = false;
    this.isRunModeChanged = false;
  }

  /**
   * Leaves every reference field null, both flags false and newSetPoint at 0.
   */
  public ReeferParameterChangeRequestDto() {

  }

  public boolean isSetPointChanged() {
    return isSetPointChanged;
  }

  public void setIsSetPointChanged(boolean isSetPointChanged) {
    this.isSetPointChanged = isSetPointChanged;
  }

  public boolean isRunModeChanged() {
    return isRunModeChanged;
  }

  public void setIsRunModeChanged(boolean isRunModeChanged) {
    this.isRunModeChanged = isRunModeChanged;
  }

  public int getNewSetPoint() {
    return newSetPoint;
  }

  public void setNewSetPoint(int newSetPoint) {
    this.newSetPoint = newSetPoint;
  }

  public ModeOfOperation getNewRunMode() {
    return newRunMode;
  }

  public void setNewRunMode(ModeOfOperation newRunMode) {
    this.newRunMode = newRunMode;
  }

  /**
   * Prints the vehicle number, both flags and both new values, but not tripCode or username.
   */
  @Override
  public String toString() {
    return "VehicleNumber: " + vehicleNumber + ", isSetPointChanged: " + isSetPointChanged
        + ", isRunModeChanged: " + isRunModeChanged + ", newSetPoint: " + newSetPoint
        + ", newRunMode: " + newRunMode;
  }

  public String getUsername() {
    return username;
  }

  public void setUsername(String username) {
    this.username = username;
  }

  public String getVehicleNumber() {
    return vehicleNumber;
  }

  public void setVehicleNumber(String vehicleNumber) {
    this.vehicleNumber = vehicleNumber;
  }

  public String getTripCode() {
    return tripCode;
  }

  public void setTripCode(String tripCode) {
    this.tripCode = tripCode;
  }
}
