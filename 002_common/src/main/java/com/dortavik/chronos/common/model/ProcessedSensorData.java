/*
 * Holds one point of a source: GPS position, device and processing times, engine and sensor
 * readings, and the per-point distance fields the daily batch fills in. Lombok generates
 * accessors, a builder and an all-arguments constructor whose parameters follow field order, so
 * moving a field changes that constructor.
 */
package com.dortavik.chronos.common.model;

import com.dortavik.chronos.common.enums.DataSourceType;
import com.dortavik.chronos.common.enums.EngineStatus;
import com.dortavik.chronos.common.enums.IgnitionStatus;
import com.dortavik.chronos.common.enums.SensorPowerStatus;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.joda.time.DateTime;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.geo.GeoJsonPoint;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * One processed point of a source: stored in Mongo and kept, Java-serialized, in Redis.
 */
@Getter
@Setter
@ToString
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Document(collection = "processed_sensor_data")
public class ProcessedSensorData implements Serializable {

  /**
   * Kept fixed so entries already serialized into Redis still deserialize after compatible field
   * additions.
   */
  private static final long serialVersionUID = 4172638502746120963L;

  @Id
  private String id;
  /**
   * The registered source id or a sensor mapping's persistent identifier; the daily batch writes
   * its distance row under this value.
   */
  private String sourceId;
  /**
   * Longitude is X and latitude is Y.
   */
  private GeoJsonPoint location;
  private String locationDescription;
  /**
   * When the point was processed; gpsTimestamp and temperatureTimestamp are the device times.
   */
  private DateTime timestamp;
  private DateTime gpsTimestamp;
  private DateTime temperatureTimestamp;
  private Float speed;
  private String dataClient;
  private String phoneNumber;
  private Map<String, String> payload;
  private EngineStatus engineStatus;
  private IgnitionStatus ignitionStatus;
  private SensorPowerStatus sensorPowerStatus;
  private DataSourceType gpsDataSourceType;
  private DataSourceType temperatureDataSourceType;
  private BigDecimal fuel;
  private BigDecimal fuelTankOne;
  private BigDecimal fuelTankTwo;
  private BigDecimal batteryLevel;
  private BigDecimal engineVoltage;
  private BigDecimal averageTemperature;
  private List<BigDecimal> temperatures;
  /**
   * May be null. The daily distance row takes its odometer from these values and stays null when
   * no point after the first has a positive one.
   */
  private Double odometer;
  /**
   * Metres covered since the start of the day up to this point.
   */
  private Double deltaDistance;
  /**
   * Seconds since the previous point, not since the start of the day: a point ten minutes after
   * the last one gets 600.
   */
  private Integer deltaSeconds;
  private Double coolant;
  private Double engineOilPressure;
  private Double airBrakePressure;
  private Double rpm;
  private Double xAxis;
  private Double yAxis;
  private Double zAxis;
  private Integer gpsFix;
  private String packetType;
  private String messageType;
}
