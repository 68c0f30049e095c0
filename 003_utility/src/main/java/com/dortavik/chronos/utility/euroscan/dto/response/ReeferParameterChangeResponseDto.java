/*
 * Carries two independent success flags, one for the set point and one for the run mode; both are
 * primitives and read false until set, and toString prints them together.
 */
package com.dortavik.chronos.utility.euroscan.dto.response;

public class ReeferParameterChangeResponseDto {
  private boolean setPointSuccess;
  private boolean runModeSuccess;

  public boolean isRunModeSuccess() {
    return runModeSuccess;
  }

  public void setRunModeSuccess(boolean runModeSuccess) {
    this.runModeSuccess = runModeSuccess;
  }

  public boolean isSetPointSuccess() {
    return setPointSuccess;
  }

  public void setSetPointSuccess(boolean setPointSuccess) {
    this.setPointSuccess = setPointSuccess;
  }

  @Override
  public String toString() {
    return "SetPointSuccess: " + setPointSuccess + ", RunModeSuccess" + runModeSuccess;
  }
}
