/*
 * MongoDB document in processed_trimble_fuel_sensor_data holding, for one vehicle number and
 * timestamp, latitude, longitude, fuel and speed values, each in a map keyed by integer. Lombok
 * @Data supplies accessors, equals, hashCode and toString.
 */
package com.dortavik.chronos.common.model;

import java.util.Map;

import lombok.Data;

import org.joda.time.DateTime;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

@Document(collection = "processed_trimble_fuel_sensor_data")
@Data
public class ProcessedTrimbleFuelSensorData {

    @Id
    private String id;
    private String vehicleNumber;
    private DateTime timestamp;

    private Map<Integer, Double> latitudeValues;
    private Map<Integer, Double> longitudeValues;
    private Map<Integer, Double> fuelValues;
    private Map<Integer, Double> speedValues;
}
