/*
 * Defines a MongoDB record of one vehicle's fuel and speed readings at a single instant, with
 * Lombok generating accessors, equality and toString.
 */
package com.dortavik.chronos.utility.model;

import java.time.Instant;
import java.util.Map;

import lombok.Data;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

@Document(collection = "processed_trimble_fuel_sensor_data")
@Data
public class ProcessedTrimbleFuelSensorData {
  /**
   * Spring Data maps this field to MongoDB's _id.
   */
  @Id
  private String id;
  private String vehicleNumber;
  private Instant timestamp;
  private Map<Integer, Double> fuelValues;
  private Map<Integer, Double> speedValues;
}
