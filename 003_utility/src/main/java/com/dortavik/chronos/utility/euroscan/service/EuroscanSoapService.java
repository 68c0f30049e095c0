/*
 * Declares the operations on refrigeration units: each command method sends one instruction to a
 * device and returns the remote reply, while the query methods fetch device lists, command states,
 * executed commands and latest readings. changeReeferParameter and getCommandHistory take vehicle
 * numbers instead of device ids and tie the commands to the stored change log, so callers need not
 * resolve device ids themselves.
 */
package com.dortavik.chronos.utility.euroscan.service;

import com.dortavik.chronos.common.enums.euroscan.ModeOfOperation;
import com.dortavik.chronos.common.model.euroscan.EuroscanChangeLog;
import com.dortavik.chronos.utility.euroscan.dto.response.CommandStateResponse;
import com.dortavik.chronos.utility.euroscan.dto.response.ExecuteCommandResponse;
import com.dortavik.chronos.utility.euroscan.dto.response.GetDeviceListResponse;
import com.dortavik.chronos.utility.euroscan.dto.response.GetExecutedCommandsResponse;
import com.dortavik.chronos.utility.euroscan.dto.response.GetMostRecentStateAll;
import com.dortavik.chronos.utility.euroscan.dto.response.GetMostRecentStateResponse;
import com.dortavik.chronos.utility.euroscan.dto.response.ReeferParameterChangeRequestDto;
import com.dortavik.chronos.utility.euroscan.dto.response.ReeferParameterChangeResponseDto;

import java.util.List;

public interface EuroscanSoapService {

  ExecuteCommandResponse changeSetPoint(long deviceId, int compartmentNumber, int temperature);

  ExecuteCommandResponse fridgeOnOff(long deviceId, boolean toState);

  ExecuteCommandResponse changeRunMode(long deviceId, ModeOfOperation modeOfOperation);

  ExecuteCommandResponse startPreTrip(long deviceId);

  ExecuteCommandResponse forceDefrost(long deviceId, int compartmentNumber);

  ExecuteCommandResponse clearAlarms(long deviceId, String carrierSpecificValue);

  GetDeviceListResponse getDeviceList();

  /**
   * Takes transaction ids returned by earlier command calls; getCommandHistory feeds it the ids
   * stored in change log entries.
   */
  CommandStateResponse getCommandStatus(List<Long> transactionIds);

  GetExecutedCommandsResponse getExecutedCommands(long deviceId);

  GetMostRecentStateResponse getMostRecentState(long deviceId, int dataProfileId);

  GetMostRecentStateAll getAllMostRecentState(int dataProfileId);

  /**
   * Returns a one-element list saying whether each requested change was accepted, or null when no
   * device matches.
   */
  List<ReeferParameterChangeResponseDto> changeReeferParameter(ReeferParameterChangeRequestDto reeferParameterChangeRequestDto);

  List<EuroscanChangeLog> getCommandHistory(String vehicleNumber);
}
