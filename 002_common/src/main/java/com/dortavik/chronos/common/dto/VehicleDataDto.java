/*
 * Holds one vehicle reading with identifiers, location text and coordinates; unlike the packet
 * reading, speed and fuel are Double and the timestamp is a Joda DateTime.
 */
package com.dortavik.chronos.common.dto;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.joda.time.DateTime;

@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
@ToString
public class VehicleDataDto {

  private String id;
  private String vehicleNumber;
  private String locationDescription;
  private DateTime timestamp;
  private Double speed;
  private String engineStatus;
  private Double fuel;
  private Double latitude;
  private Double longitude;
}
