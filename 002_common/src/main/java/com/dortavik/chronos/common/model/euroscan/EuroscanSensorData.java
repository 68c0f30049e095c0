/*
 * MongoDB document in the euroscan_sensor_data collection, holding one reading for a vehicle: set
 * temperature, reefer and door state, run mode, power mode and device liveness. The convenience
 * constructor takes raw integer codes and converts them to enums. Spring Data maps this class, not
 * JPA.
 */
package com.dortavik.chronos.common.model.euroscan;

import com.dortavik.chronos.common.enums.euroscan.FridgePowerMode;
import com.dortavik.chronos.common.enums.euroscan.ModeOfOperation;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.joda.time.DateTime;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;
import org.springframework.data.mongodb.core.mapping.Field;

@Document(collection = "euroscan_sensor_data")
@Getter
@Setter
@ToString
@NoArgsConstructor
@AllArgsConstructor
public class EuroscanSensorData implements Serializable {

	private static final long serialVersionUID = 705580039920984244L;

	/**
	 * When it is null on save, Spring Data MongoDB generates an ObjectId and stores it as a
	 * string.
	 */
	@Id
	private String id;

	/**
	 * The caller supplies this reading time; receivedAt holds the local clock at construction.
	 */
	@Field
	private DateTime timestamp;

	@Field
	private DateTime receivedAt;

	@Field
	private String vehicleNumber;

	@Field
	private Long deviceId;

	@Field
	private Double actualSetTemperature;

	@Field
	private Boolean reeferOn;

	@Field
	private ModeOfOperation actualRunMode;

	@Field
	private FridgePowerMode fridgePowerMode;

	@Field
	private Boolean isEuroscanAlive;

	@Field
	private DateTime euroscanLastAliveAt;

	@Field
	private Boolean doorOpen;

	/**
	 * Leaves id, isEuroscanAlive and euroscanLastAliveAt null; callers set the liveness fields
	 * afterwards if they need them.
	 */
	public EuroscanSensorData(String vehicleNumber, Long deviceId, DateTime timestamp, Double setPoint,
			Boolean isReeferOn, Boolean isDoorOpen, Integer fridgeRunMode, Integer fridgePowerMode) {
		this.vehicleNumber = vehicleNumber;
		this.deviceId = deviceId;
		this.timestamp = timestamp;
		// Taken when the object is built, not when it is saved, so a delayed save still records
		// the construction time.
		this.receivedAt = DateTime.now();
		this.actualSetTemperature = setPoint;
		this.reeferOn = isReeferOn;
		this.doorOpen = isDoorOpen;
		// Turns the integer code into an enum; what an unknown or null code yields depends on
		// fromInteger.
		this.fridgePowerMode = FridgePowerMode.fromInteger(fridgePowerMode);
		this.actualRunMode = ModeOfOperation.fromInteger(fridgeRunMode);
	}

}
