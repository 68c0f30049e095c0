/*
 * Holds one fuel-level reading from a Trimble continuous feed, stored in
 * trimble_continuous_sensor_data and converted into a ProcessedSensorData record keyed by vehicle
 * number and reading time.
 */
package com.dortavik.chronos.utility.model;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonProperty;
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

@Document(collection = "trimble_continuous_sensor_data")
@Getter
@Setter
@ToString
@AllArgsConstructor
@NoArgsConstructor
public class TrimbleContinuousSensorData implements SensorData, Serializable {

  @Id
  private String id;

  @Field
  @JsonProperty(value = "vehicle-number")
  private String vehicleNumber;

  @Field
  private Double longitude;

  @Field
  private Double latitude;

  @Field
  @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd HH:mm:ss.S")
  private DateTime date;

  @Field
  private BigDecimal fuelValue;

  @Override
  public ProcessedSensorData toProcessedSensorData() {
    // Uses the same vehicle:millis id scheme as the Tracer records, so a null date fails here;
    // only location, time and fuel are carried over.
    return ProcessedSensorData.builder()
        .id(String.format("%s:%d", vehicleNumber, date.getMillis()))
        .sourceId(vehicleNumber)
        .location(new GeoJsonPoint(longitude, latitude))
        .timestamp(date)
        .fuel(fuelValue)
        .build();
  }

  @Override
  public String getDeviceSourceId() {
    return this.vehicleNumber;
  }
}
