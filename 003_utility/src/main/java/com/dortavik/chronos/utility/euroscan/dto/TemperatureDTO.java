/*
 * Mutable holder for one device's temperature reading, with set and current temperature, reefer
 * running status, mode of operation and a sync time. Unlike the other DTOs here it has
 * hand-written accessors, no builder and no serialization.
 */
package com.dortavik.chronos.utility.euroscan.dto;

import com.dortavik.chronos.common.enums.euroscan.ModeOfOperation;
import com.dortavik.chronos.utility.euroscan.enums.ReeferRunningStatus;

public class TemperatureDTO {

  /**
   * Boxed, so it is null until set.
   */
  private Integer deviceId;

  private Double setTemperature;
  private Double currentTemperature;
  private ReeferRunningStatus reeferRunningStatus;

  private ModeOfOperation modeOfOperation;

  /**
   * Primitive, so it reads 0 when never set, while the boxed fields read null.
   */
  private long syncTimestamp;

  public Integer getDeviceId() {
    return deviceId;
  }

  public void setDeviceId(Integer deviceId) {
    this.deviceId = deviceId;
  }

  public Double getSetTemperature() {
    return setTemperature;
  }

  public void setSetTemperature(Double setTemperature) {
    this.setTemperature = setTemperature;
  }

  public Double getCurrentTemperature() {
    return currentTemperature;
  }

  public void setCurrentTemperature(Double currentTemperature) {
    this.currentTemperature = currentTemperature;
  }

  public ReeferRunningStatus getReeferRunningStatus() {
    return reeferRunningStatus;
  }

  public void setReeferRunningStatus(ReeferRunningStatus reeferRunningStatus) {
    this.reeferRunningStatus = reeferRunningStatus;
  }

  public ModeOfOperation getModeOfOperation() {
    return modeOfOperation;
  }

  public void setModeOfOperation(ModeOfOperation modeOfOperation) {
    this.modeOfOperation = modeOfOperation;
  }

  public long getSyncTimestamp() {
    return syncTimestamp;
  }

  public void setSyncTimestamp(long syncTimestamp) {
    this.syncTimestamp = syncTimestamp;
  }

}
