/*
 * Stores a GPS reading in the default_gps_sensor_data collection and, through the SensorData
 * interface, converts it into the common ProcessedSensorData form. toProcessedSensorData derives
 * an id from the source id and reading time, turns the coordinates into a GeoJSON point and copies
 * speed, location text, client and payload. getDeviceSourceId and getDate expose that same source
 * id and time.
 */
package com.dortavik.chronos.utility.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dortavik.chronos.common.model.GyroAndAccelerometer;
import com.dortavik.chronos.common.model.ProcessedSensorData;
import com.dortavik.chronos.utility.pojo.SensorData;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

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
@Document(collection = "default_gps_sensor_data")
@JsonIgnoreProperties(ignoreUnknown = true)
public class DefaultGPSSensorData implements SensorData, Serializable {

  @Id private String id;

  @Field private String sourceId;

  @Field private Double longitude;

  @Field private Double latitude;

  @Field private String location;

  /**
   * Defaults to the moment the object is created with the no-argument constructor, unless a setter
   * or deserialization replaces it.
   */
  @Field private DateTime dateTime = DateTime.now();

  @Field private Float speed;

  @Field private String phoneNumber;

  @Field private String dataClient;

  @Field private Map<String, String> payload;

  @Field private List<GyroAndAccelerometer> sensorData;

  @Override
  public ProcessedSensorData toProcessedSensorData() {
    // The id joins source id and epoch milliseconds, e.g. "dev1" at 5000 ms gives "dev1:5000".
    // GeoJsonPoint takes longitude first. A null longitude, latitude or dateTime throws
    // NullPointerException. The sensorData list is not copied over.
    return ProcessedSensorData.builder()
        .id(String.format("%s:%d", sourceId, dateTime.getMillis()))
        .sourceId(sourceId)
        .location(new GeoJsonPoint(longitude, latitude))
        .locationDescription(location)
        .timestamp(dateTime)
        .speed(speed)
        .dataClient(dataClient)
        .payload(payload)
        .build();
  }

  @Override
  public String getDeviceSourceId() {
    return this.sourceId;
  }

  @Override
  public DateTime getDate() {
    return this.dateTime;
  }
}
