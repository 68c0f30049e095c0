/*
 * Maps a vehicle reading whose JSON uses short property names onto the intellicar_sensor_data
 * collection and converts it to ProcessedSensorData. The reading's epoch-millisecond time feeds
 * the id, gpsTimestamp and getDate, while the processed timestamp is the conversion moment. During
 * conversion, getIntelliCarEngineStatus turns the ignition text into an EngineStatus.
 */
package com.dortavik.chronos.utility.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.dortavik.chronos.common.enums.EngineStatus;
import com.dortavik.chronos.common.model.ProcessedSensorData;
import com.dortavik.chronos.utility.pojo.SensorData;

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

@Getter
@Setter
@ToString
@NoArgsConstructor
@AllArgsConstructor
@Document(collection = "intellicar_sensor_data")
@JsonIgnoreProperties(ignoreUnknown = true)
public class IntelliCarSensorData implements SensorData, Serializable {

  @Id private String id;

  @Field
  @JsonProperty("vehicleno")
  private String vehicleNumber;

  @Field
  @JsonProperty("lat")
  private Double latitude;

  @Field
  @JsonProperty("lng")
  private Double longitude;

  @Field
  @JsonProperty("alti")
  private BigDecimal alti;

  @Field
  @JsonProperty("vehbattery")
  private BigDecimal vehbattery;

  @Field
  @JsonProperty("speed")
  private Float speed;

  @Field
  @JsonProperty("heading")
  private BigDecimal heading;

  @Field
  @JsonProperty("ignstatus")
  private String ignStatus;

  @Field
  @JsonProperty("fuelValue")
  private BigDecimal fuelValue;

  /**
   * A primitive long in epoch milliseconds, so a missing "time" leaves 0 and the date becomes the
   * epoch start.
   */
  @Field
  @JsonProperty("time")
  private long timestamp;

  @Field
  @JsonProperty("odometer")
  private Double odometer;

  @Override
  public ProcessedSensorData toProcessedSensorData() {
    // For vehicle "V1" at 5000 ms the id is "V1:5000". timestamp is DateTime.now(), so repeated
    // conversions differ while gpsTimestamp keeps the device time. Null coordinates throw
    // NullPointerException when unboxed.
    return ProcessedSensorData.builder()
        .id(String.format("%s:%d", vehicleNumber, timestamp))
        .sourceId(vehicleNumber)
        .location(new GeoJsonPoint(longitude, latitude))
        .timestamp(DateTime.now())
        .gpsTimestamp(new DateTime(timestamp))
        .speed(speed)
        .engineStatus(getIntelliCarEngineStatus(ignStatus))
        .fuel(fuelValue)
        .odometer(odometer)
        .batteryLevel(vehbattery)
        .build();
  }

  @Override
  public String getDeviceSourceId() {
    return this.vehicleNumber;
  }

  @Override
  public DateTime getDate() {
    // Builds a new DateTime from the stored milliseconds on each call, in the default time zone.
    return new DateTime(this.timestamp);
  }

  /**
   * Case-sensitive match: exactly "on" gives ON and exactly "off" gives OFF. Null, "ON" or any
   * other text returns null.
   */
  public EngineStatus getIntelliCarEngineStatus(String engineStatus) {
    EngineStatus sourceEngineStatus = null;
    // to map intellicar engine status to special status known by chronos
    if (null != engineStatus) {
      if ("on".equals(engineStatus)) {
        sourceEngineStatus = EngineStatus.ON;
      } else if ("off".equals(engineStatus)) {
        sourceEngineStatus = EngineStatus.OFF;
      }
    }
    return sourceEngineStatus;
  }
}
