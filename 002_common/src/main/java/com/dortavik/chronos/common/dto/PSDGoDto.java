/*
 * Carries one GPS or vehicle reading mapped from JSON: source and phone identifiers, two
 * timestamps, position, speed, ignition, fuel, trip and a free-form string map. Unknown JSON
 * properties are ignored rather than failing deserialization.
 */
package com.dortavik.chronos.common.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.math.BigDecimal;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
@ToString
public class PSDGoDto {
  private String sourceId;
  private String phoneNumber;
  private Long timestamp;
  private Long gpsTimestamp;
  private String gpsDataSourceType;
  private String dataClient;
  private Float speed;
  private Double latitude;
  private Double longitude;
  private String messageType;
  private String ignitionStatus;
  /**
   * BigDecimal keeps the fuel value's decimal digits exactly.
   */
  private BigDecimal fuel;
  private String locationDescription;
  private String tripId;
  private Map<String, String> enrichedData;
}
