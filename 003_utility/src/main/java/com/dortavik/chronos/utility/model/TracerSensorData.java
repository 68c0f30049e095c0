/*
 * Holds one reading from a Tracer tracking feed whose JSON uses upper-case keys; it is stored in
 * the tracer_sensor_data collection and turned into a ProcessedSensorData record through the
 * SensorData interface. The vehicle number serves both as the device source id and as the prefix
 * of the generated record id. dateTime is used directly as the record time.
 */
package com.dortavik.chronos.utility.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.dortavik.chronos.common.model.ProcessedSensorData;
import com.dortavik.chronos.utility.pojo.SensorData;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import org.joda.time.DateTime;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.geo.GeoJsonPoint;
import org.springframework.data.mongodb.core.mapping.Document;

@Document(collection = "tracer_sensor_data")
@JsonIgnoreProperties(ignoreUnknown = true)
@Getter
@Setter
@ToString
@AllArgsConstructor
@NoArgsConstructor
public class TracerSensorData implements SensorData, Serializable {

  @Id
  private String id;

  @JsonProperty(value = "GROUPNAME")
  private String groupName;

  @JsonProperty(value = "VEHENO")
  private String vehicleNumber;

  @JsonProperty(value = "VEHID")
  private String vehicleId;

  @JsonProperty(value = "DATETIME")
  private DateTime dateTime;

  @JsonProperty(value = "SPEED")
  private Float speed;

  @JsonProperty(value = "LOC")
  private String location;

  @JsonProperty(value = "LAT")
  private Double latitude;

  @JsonProperty(value = "LON")
  private Double longitude;

  @JsonProperty(value = "DIR")
  private Double direction;

  @JsonProperty(value = "ENGVOLT")
  private BigDecimal engVolt;

  @JsonProperty(value = "TEMP1DEGC")
  private BigDecimal temp1DegC;

  @JsonProperty(value = "TEMP2DEGC")
  private BigDecimal temp2DegC;

  @JsonProperty(value = "TEMP3DEGC")
  private BigDecimal temp3DegC;

  @JsonProperty(value = "AVRGDEGC")
  private BigDecimal avrgDegC;

  @JsonProperty(value = "TEMPDEGC")
  private BigDecimal tempDegC;

  @Override
  public String getDeviceSourceId() {
    return this.vehicleNumber;
  }

  @Override
  public ProcessedSensorData toProcessedSensorData() {
    // The id joins the vehicle number and dateTime in milliseconds, so vehicle AB12 at
    // 1500000000000 ms gives "AB12:1500000000000" and the same vehicle at the same instant always
    // gets the same id; dateTime must be non-null because getMillis is called unconditionally.
    ProcessedSensorData processedSensorData = ProcessedSensorData.builder()
        .id(String.format("%s:%d", vehicleNumber, dateTime.getMillis()))
        .sourceId(vehicleNumber)
        .timestamp(dateTime)
        .location(new GeoJsonPoint(longitude, latitude))
        .locationDescription(location)
        .speed(speed)
        .engineVoltage(engVolt)
        .averageTemperature(avrgDegC)
        .build();

    // Present sensor values are packed in sensor order with nulls skipped, so temp1 20, temp2 null
    // and temp3 22 give [20, 22], and a list position does not identify the sensor.
    List<BigDecimal> temperatures = new ArrayList<>();

    if (null != temp1DegC) {
      temperatures.add(temp1DegC);
    }

    if (null != temp2DegC) {
      temperatures.add(temp2DegC);
    }

    if (null != temp3DegC) {
      temperatures.add(temp3DegC);
    }

    processedSensorData.setTemperatures(temperatures);

    return processedSensorData;
  }

  /**
   * Builds the same list as the conversion above without creating or changing any record.
   */
  public List<BigDecimal> convertedTempList() {
    List<BigDecimal> temperatures = new ArrayList<>();

    if (null != temp1DegC) {
      temperatures.add(temp1DegC);
    }

    if (null != temp2DegC) {
      temperatures.add(temp2DegC);
    }

    if (null != temp3DegC) {
      temperatures.add(temp3DegC);
    }

    return temperatures;
  }

  @Override
  public DateTime getDate() {
    return dateTime;
  }
}
