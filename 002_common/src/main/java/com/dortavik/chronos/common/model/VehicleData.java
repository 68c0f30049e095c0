/*
 * MongoDB document for one vehicle reading in the vehicle_data collection, covering position,
 * speed, engine state and fluid and pressure levels. Lombok supplies the accessors, toString and a
 * no-argument constructor. The explicit all-argument constructor carries both the builder and the
 * parameter names.
 */
package com.dortavik.chronos.common.model;

import java.beans.ConstructorProperties;
import java.io.Serializable;

import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.joda.time.DateTime;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.geo.GeoJsonPoint;
import org.springframework.data.mongodb.core.index.GeoSpatialIndexType;
import org.springframework.data.mongodb.core.index.GeoSpatialIndexed;
import org.springframework.data.mongodb.core.mapping.Document;
import org.springframework.data.mongodb.core.mapping.Field;

@Getter
@Setter
@ToString
@NoArgsConstructor
@Document(collection = "vehicle_data")
public class VehicleData implements Serializable {

	/**
	 * Fixed so that Java serialization of saved instances stays compatible while the class
	 * changes.
	 */
	private static final long serialVersionUID = -5080487541720929574L;

	/**
	 * Spring Data maps this to the document's _id, which is left to MongoDB when null on insert.
	 */
	@Id
	private String id;

	@Field
	private String vehicleNumber;

	/**
	 * A 2dsphere index on this GeoJSON point lets MongoDB run spherical geo queries on location.
	 */
	@GeoSpatialIndexed(type = GeoSpatialIndexType.GEO_2DSPHERE)
	private GeoJsonPoint location;

	/**
	 * Kept apart from location, and nothing here keeps the two in step.
	 */
	@Field
	private Double[] position;

	@Field
	private String locationDescription;

	@Field
	private DateTime timestamp;

	@Field
	private Double speed;

	@Field
	private String engineStatus;

	@Field
	private Double fuel;

	@Field
	private Double coolant;

	@Field
	private Double engineOilPressure;

	@Field
	private Double airBrakePressure;

	@Field
	private Double rpm;

	@Builder
	@ConstructorProperties({ "id", "vehicleNumber", "location", "position", "locationDescription", "timestamp", "speed",
			"engineStatus", "fuel", "coolant", "engineOilPressure", "airBrakePressure", "rpm" })
	public VehicleData(String id, String vehicleNumber, GeoJsonPoint location, Double[] position,
			String locationDescription, DateTime timestamp, Double speed, String engineStatus, Double fuel,
			Double coolant, Double engineOilPressure, Double airBrakePressure, Double rpm) {
		super();
		this.id = id;
		this.vehicleNumber = vehicleNumber;
		this.location = location;
		// Stores the caller's array itself, so later changes to it show in this object.
		this.position = position;
		this.locationDescription = locationDescription;
		this.timestamp = timestamp;
		this.speed = speed;
		this.engineStatus = engineStatus;
		this.fuel = fuel;
		this.coolant = coolant;
		this.engineOilPressure = engineOilPressure;
		this.airBrakePressure = airBrakePressure;
		this.rpm = rpm;
	}

}
