/*
 * JPA entity for one row of the trimble_continuous_sensor_data table, which is also the Jackson
 * shape of a sensor reading. Lombok supplies the getters, setters, toString, a no-argument
 * constructor for JPA and an all-argument constructor that backs the builder.
 */
package com.dortavik.chronos.common.model;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonProperty;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Type;
import org.joda.time.DateTime;

@Getter
@Setter
@Entity
@Table(name = "trimble_continuous_sensor_data")
@NoArgsConstructor
@AllArgsConstructor
@ToString
@Builder
public class TrimbleSensorContinuousFuelData {

  /**
   * Hibernate's uuid2 strategy fills this string key on persist, so a new instance keeps it null
   * until saved.
   */
  @GeneratedValue(generator = "uuid2")
  @GenericGenerator(name = "uuid2", strategy = "uuid2")
  @Id
  private String id;
  /**
   * JSON uses the hyphenated key, so "vehicle-number" in a payload binds here.
   */
  @Column(name = "vehicle_number")
  @JsonProperty("vehicle-number")
  private String vehicleNumber;
  @Column(name = "latitude")
  private Double latitude;
  @Column(name = "longitude")
  private Double longitude;
  @Column(name = "fuel_value")
  private Double fuelValue;
  @Column(name = "speed")
  private Double speed;
  @Column(name = "gps_fix")
  private String gpsFix;
  /**
   * The named custom Hibernate type handles the column mapping, and JSON carries the value as a
   * string with a single fraction-of-second digit, read and written in the IST zone.
   */
  @Type(type = "com.dortavik.chronos.common.hibernate.usertype.JodaDateTimeAsMillis")
  @Column(nullable = true, name = "date")
  @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd HH:mm:ss.S", timezone="IST")
  protected DateTime date;


}
