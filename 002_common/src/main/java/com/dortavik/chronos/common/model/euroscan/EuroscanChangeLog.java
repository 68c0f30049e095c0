/*
 * JPA entity for the euroscan_change_log table, where each row records one command for a vehicle:
 * its type, the parameter name and value, its status, a transaction id and who updated it. Lombok
 * generates the accessors, toString and a no-argument constructor, which JPA needs to build
 * instances when loading rows. The hand-written constructor builds a new row before it is
 * persisted.
 */
package com.dortavik.chronos.common.model.euroscan;

import com.dortavik.chronos.common.enums.euroscan.EuroscanCommandStatus;
import com.dortavik.chronos.common.enums.euroscan.EuroscanCommandType;
import com.dortavik.chronos.common.pojo.AbstractCreateUpdateEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Entity
@Table(name = "euroscan_change_log")
@Getter
@Setter
@ToString
@NoArgsConstructor
@AllArgsConstructor
public class EuroscanChangeLog extends AbstractCreateUpdateEntity {

	/**
	 * Null until the row is inserted, because the database identity column assigns the value.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "id")
	private Long id;

	@Column(name = "vehicle_number")
	private String vehicleNumber;

	/**
	 * Stored as the constant's name, so renaming a constant stops existing rows from loading,
	 * while reordering constants does not.
	 */
	@Column(name = "command_type")
	@Enumerated(EnumType.STRING)
	private EuroscanCommandType commandType;

	@Column(name = "param_name")
	private String parameterName;

	@Column(name = "param_value")
	private String parameterValue;

	@Column(name = "command_status")
	@Enumerated(EnumType.STRING)
	private EuroscanCommandStatus commandStatus;

	@Column(name = "euroscan_transaction_id")
	private Long euroscanTransactionId;

	@Column(name = "updated_by")
	private String updatedBy;

	/**
	 * Leaves id null so the insert generates it; fields inherited from AbstractCreateUpdateEntity
	 * are not set here.
	 */
	public EuroscanChangeLog(String vehicleNumber, EuroscanCommandType commandType, String parameterName, String parameterValue, EuroscanCommandStatus commandStatus, Long euroscanTransactionId, String updatedBy) {
		this.vehicleNumber = vehicleNumber;
		this.commandType = commandType;
		this.parameterName = parameterName;
		this.parameterValue = parameterValue;
		this.commandStatus = commandStatus;
		this.euroscanTransactionId = euroscanTransactionId;
		this.updatedBy = updatedBy;
	}

}
