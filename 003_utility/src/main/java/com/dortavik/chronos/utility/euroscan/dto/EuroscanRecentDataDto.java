/*
 * Combines a vehicle's latest reefer sensor reading with its Euroscan device liveness into one
 * serializable view. The two-argument constructor fills each group of fields from its own source
 * and leaves a group null when that source is absent.
 */
package com.dortavik.chronos.utility.euroscan.dto;

import com.dortavik.chronos.common.enums.euroscan.FridgePowerMode;
import com.dortavik.chronos.common.enums.euroscan.ModeOfOperation;
import com.dortavik.chronos.common.model.euroscan.EuroscanDevice;
import com.dortavik.chronos.common.model.euroscan.EuroscanSensorData;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.joda.time.DateTime;

@NoArgsConstructor
@AllArgsConstructor
@Getter
@Setter
@ToString
public class EuroscanRecentDataDto implements Serializable {

  private static final long serialVersionUID = 273899468738022457L;

  private String vehicleNumber;

  private Boolean reeferOn;

  private Double actualSetTemperature;

  private ModeOfOperation actualRunMode;

  private FridgePowerMode fridgePowerMode;

  private Boolean isEuroscanAlive;

  private DateTime euroscanLastAliveAt;

  private Boolean doorOpen;

  /**
   * Either argument may be null: without sensorData the six sensor fields stay null, and without
   * device the two liveness fields stay null, so callers must read null as unknown. vehicleNumber
   * comes only from sensorData, so a view built from the device alone has no vehicle number.
   */
  public EuroscanRecentDataDto(EuroscanDevice device, EuroscanSensorData sensorData) {
    if (null != sensorData) {
      vehicleNumber = sensorData.getVehicleNumber();
      reeferOn = sensorData.getReeferOn();
      actualSetTemperature = sensorData.getActualSetTemperature();
      actualRunMode = sensorData.getActualRunMode();
      fridgePowerMode = sensorData.getFridgePowerMode();
      doorOpen = sensorData.getDoorOpen();
    }
    if (null != device) {
      isEuroscanAlive = device.getIsAlive();
      euroscanLastAliveAt = device.getLastAliveAt();
    }
  }
}
