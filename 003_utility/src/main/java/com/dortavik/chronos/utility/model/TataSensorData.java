/*
 * Holds one position report from a Tata telematics feed. Jackson binds it from JSON, it is stored
 * in the tata_sensor_data MongoDB collection, and the SensorData interface converts it into a
 * ProcessedSensorData record. The epoch-second timestamp and the free-text ignition status are
 * normalised only during that conversion, so the stored document keeps the feed's raw values.
 */
package com.dortavik.chronos.utility.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.dortavik.chronos.common.enums.DataSourceType;
import com.dortavik.chronos.common.enums.EngineStatus;
import com.dortavik.chronos.common.enums.IgnitionStatus;
import com.dortavik.chronos.common.model.ProcessedSensorData;
import com.dortavik.chronos.utility.pojo.SensorData;

import java.io.Serializable;

import javax.persistence.Id;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import org.joda.time.DateTime;
import org.springframework.data.mongodb.core.geo.GeoJsonPoint;
import org.springframework.data.mongodb.core.mapping.Document;
import org.springframework.data.mongodb.core.mapping.Field;

@Document(collection = "tata_sensor_data")
@JsonIgnoreProperties(ignoreUnknown = true)
@Getter
@Setter
@ToString
@AllArgsConstructor
@NoArgsConstructor
public class TataSensorData implements SensorData, Serializable {

  @Id
  private String id;

  @Field
  private String deviceId;

  @Field
  private double latitude;

  @Field
  private double longitude;

  @Field
  private float speed;

  @Field
  @JsonProperty("IgnitionStatus")
  private String ignitionStatus;

  @Field
  private EngineStatus engineStatus;

  @Field
  private String vin;

  @Field
  @JsonProperty("RegistrationNumber")
  private String vehicleRegistrationNumber;

  @Field
  private long timestamp;

  /**
   * Used as the source id for downstream records in place of deviceId.
   */
  @Field
  private String persistentDeviceId;

  @Field
  @JsonProperty("Odometer")
  private Double odometer;

  @Override
  public ProcessedSensorData toProcessedSensorData() {
    // gpsTimestamp carries the device time from getDate, while timestamp below is set to the
    // moment of conversion, so the two differ for any delayed report.
    DateTime date = getDate();
    return ProcessedSensorData.builder()
        .id(getId())
        .sourceId(persistentDeviceId)
        .location(new GeoJsonPoint(longitude, latitude))
        .timestamp(DateTime.now())
        .speed(speed)
        .gpsTimestamp(date)
        .gpsDataSourceType(DataSourceType.TATA)
        .engineStatus(engineStatus)
        .odometer(odometer)
        .ignitionStatus(this.getIgnitionStatus())
        .build();
  }

  @Override
  public String getDeviceSourceId() {
    return persistentDeviceId;
  }

  // timestamp is stored in epoch seconds
  @Override
  public DateTime getDate() {
    // Because timestamp is a long, the product is computed in long arithmetic; for example
    // 1500000000 seconds becomes 1500000000000 milliseconds without int overflow.
    return new DateTime(timestamp * 1000);
  }

  // the last whitespace-separated word of the raw status decides ON/OFF
  private IgnitionStatus getIgnitionStatus() {
    if (ignitionStatus == null) {
      return null;
    }
    // Split drops trailing empty strings, so "Ignition ON " still ends in "ON"; a string made only
    // of whitespace yields no parts and returns null.
    String[] parts = ignitionStatus.split("\\s");
    if (parts.length == 0) {
      return null;
    }
    // Upper-casing makes the match ignore case, so "on" maps to ON; any other last word, such as
    // "Unknown", gives null.
    switch (parts[parts.length - 1].toUpperCase()) {
      case "ON":
        return IgnitionStatus.ON;
      case "OFF":
        return IgnitionStatus.OFF;
      default:
        return null;
    }
  }
}
