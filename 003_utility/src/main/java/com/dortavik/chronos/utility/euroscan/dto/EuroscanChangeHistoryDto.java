/*
 * Serializable record of one change to a vehicle's Euroscan setting: the command and parameter
 * sent, the value, its status, the transaction id and who made it. It is built either through the
 * Lombok constructors or by copying from an EuroscanChangeLog.
 */
package com.dortavik.chronos.utility.euroscan.dto;

import com.dortavik.chronos.common.enums.euroscan.EuroscanCommandStatus;
import com.dortavik.chronos.common.enums.euroscan.EuroscanCommandType;
import com.dortavik.chronos.common.model.euroscan.EuroscanChangeLog;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@NoArgsConstructor
@AllArgsConstructor
@Getter
@Setter
@ToString
public class EuroscanChangeHistoryDto implements Serializable {

  /**
   * A fixed serial version id keeps serialized instances readable across builds as long as the
   * fields stay compatible.
   */
  private static final long serialVersionUID = 273899489893022457L;

  private String vehicleNumber;

  private EuroscanCommandType commandType;

  private String parameterName;

  private String parameterValue;

  private EuroscanCommandStatus commandStatus;

  private Long euroscanTransactionId;

  private String updatedBy;

  /**
   * Copies the seven matching fields one for one from the change log; a null argument throws
   * NullPointerException.
   */
  public EuroscanChangeHistoryDto(EuroscanChangeLog changeLog) {
    vehicleNumber = changeLog.getVehicleNumber();
    commandType = changeLog.getCommandType();
    parameterName = changeLog.getParameterName();
    parameterValue = changeLog.getParameterValue();
    commandStatus = changeLog.getCommandStatus();
    euroscanTransactionId = changeLog.getEuroscanTransactionId();
    updatedBy = changeLog.getUpdatedBy();
  }
}
