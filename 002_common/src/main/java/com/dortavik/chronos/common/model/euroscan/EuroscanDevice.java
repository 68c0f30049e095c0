/*
 * JPA entity for the euroscan_device table, holding one device's id, serial, vehicle number, type,
 * firmware version and liveness. Instances are built either by JPA through the no-argument
 * constructor or by the hand-written constructor from values the device reports. Implementing
 * Serializable lets instances be serialized as well as persisted.
 */
package com.dortavik.chronos.common.model.euroscan;

import com.dortavik.chronos.common.pojo.AbstractCreateUpdateEntity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.annotations.Type;
import org.joda.time.DateTime;

@Entity
@Table(name = "euroscan_device")
@Getter
@Setter
@ToString
@NoArgsConstructor
@AllArgsConstructor
public class EuroscanDevice extends AbstractCreateUpdateEntity implements Serializable {

	/**
	 * Fixed so serialized instances stay compatible while the class shape is unchanged.
	 */
	private static final long serialVersionUID = 3402836898730984244L;

	/**
	 * Assigned by the database identity column on insert, so it differs from deviceId, which the
	 * caller supplies.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "id")
	private Long id;

	@Column(name = "device_id")
	private Long deviceId;

	@Column(name = "serial")
	private String serial;

	@Column(name = "vehicle_number")
	private String vehicleNumber;

	@Column(name = "device_type")
	private Integer deviceType;

	@Column(name = "firmware_version")
	private Integer firmwareVersion;

	@Column(name = "is_alive")
	private Boolean isAlive;

	@Temporal(TemporalType.TIMESTAMP)
	@Type(type = "com.dortavik.chronos.common.hibernate.usertype.JodaDateTimeAsMillis")
	@Column(name = "last_alive_at")
	private DateTime lastAliveAt;

	// The device name reported by the device is the vehicle number
	public EuroscanDevice(Long deviceId, String deviceName, String serialNumber,
			Integer deviceType, Integer firmwareVersion, Boolean isAlive, DateTime lastAliveAt) {
		// Leaves id null, so saving the result inserts a new row unless the caller sets an id
		// first.
		this.deviceId = deviceId;
		this.serial = serialNumber;
		this.vehicleNumber = deviceName;
		this.deviceType = deviceType;
		this.firmwareVersion = firmwareVersion;
		this.isAlive = isAlive;
		this.lastAliveAt = lastAliveAt;
	}

}
