package com.dortavik.chronos.utility.model;

import com.dortavik.chronos.common.enums.DataSourceType;
import com.dortavik.chronos.common.enums.EngineStatus;
import com.dortavik.chronos.common.enums.SensorPowerStatus;
import com.dortavik.chronos.common.enums.TrimbleEngineStatus;
import com.dortavik.chronos.common.model.ProcessedSensorData;
import com.dortavik.chronos.utility.pojo.SensorData;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.joda.time.DateTime;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.geo.GeoJsonPoint;
import org.springframework.data.mongodb.core.mapping.Document;
import org.springframework.data.mongodb.core.mapping.Field;

/**
 * One raw Trimble packet, stored as received.
 */
@Getter
@Setter
@ToString
@NoArgsConstructor
@AllArgsConstructor
@Document(collection = "trimble_sensor_data")
@JsonIgnoreProperties(ignoreUnknown = true)
public class TrimbleSensorData implements SensorData, Serializable {

  @Id private String id;

  @Field private String vehicleNumber;

  @Field private DateTime date;

  @Field private Double latitude;

  @Field private Double longitude;

  @Field private Float speed;

  /**
   * "1" when the position is a GPS fix, "0" when it is not.
   */
  @Field private String gpsFix;

  /**
   * Packet type.
   */
  @Field private String type;

  @Field private String messageType;

  @Field private Double xaxis;

  @Field private Double yaxis;

  @Field private Double zaxis;

  /**
   * One of the TrimbleEngineStatus names, in any case, such as "IgnOn".
   */
  @Field private String ignStatus;

  @Field private BigDecimal batteryLevel;

  @Field private BigDecimal fuelValue;

  @Field private BigDecimal fuelTank1;

  @Field private BigDecimal fuelTank2;

  @Field private Double coolantAnalog;

  @Field private Double engineOilPressure;

  @Field private Double airBrakePressure;

  @Field private Double rpm;

  @Override
  public ProcessedSensorData toProcessedSensorData() {
    return ProcessedSensorData.builder()
        .id(String.format("%s:%d", vehicleNumber, date.getMillis()))
        .sourceId(vehicleNumber)
        .location(new GeoJsonPoint(longitude, latitude))
        .timestamp(DateTime.now())
        .gpsTimestamp(date)
        .speed(speed)
        .gpsDataSourceType(DataSourceType.TRIMBLE)
        .gpsFix(getGPSFixValue(gpsFix))
        .engineStatus(getTrimbleEngineStatus(ignStatus))
        .sensorPowerStatus(getTrimbleSensorPowerStatus(ignStatus))
        .batteryLevel(batteryLevel)
        .fuel(fuelValue)
        .fuelTankOne(fuelTank1)
        .fuelTankTwo(fuelTank2)
        .build();
  }

  @Override
  public String getDeviceSourceId() {
    return vehicleNumber;
  }

  /**
   * The fix as a number; null when it is absent or not a number.
   */
  public Integer getGPSFixValue(String gpsFix) {
    try {
      return null == gpsFix ? null : Integer.valueOf(gpsFix.trim());
    } catch (NumberFormatException ex) {
      return null;
    }
  }

  /**
   * IGNON gives ON and IGNOFF gives OFF; a PVT packet or an unknown status says nothing of the
   * engine and gives null.
   */
  public EngineStatus getTrimbleEngineStatus(String ignStatus) {
    TrimbleEngineStatus trimbleEngineStatus = getTrimbleStatus(ignStatus);
    if (TrimbleEngineStatus.IGNON == trimbleEngineStatus) {
      return EngineStatus.ON;
    } else if (TrimbleEngineStatus.IGNOFF == trimbleEngineStatus) {
      return EngineStatus.OFF;
    }
    return null;
  }

  /**
   * The unit's power follows the ignition: IGNON gives ON, IGNOFF gives OFF, anything else null.
   */
  public SensorPowerStatus getTrimbleSensorPowerStatus(String ignStatus) {
    EngineStatus engineStatus = getTrimbleEngineStatus(ignStatus);
    return null == engineStatus ? null : SensorPowerStatus.valueOf(engineStatus.name());
  }

  private static TrimbleEngineStatus getTrimbleStatus(String ignStatus) {
    if (null != ignStatus) {
      for (TrimbleEngineStatus status : TrimbleEngineStatus.values()) {
        if (status.name().equals(ignStatus.trim().toUpperCase())) {
          return status;
        }
      }
    }
    return null;
  }
}
