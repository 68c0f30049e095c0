/*
 * Sends commands and queries to refrigeration units through a EuroscanLayer the class builds
 * itself, and records accepted commands in the change log. Each single-call method wraps its layer
 * call so any exception is logged and null returned, leaving callers to treat null as failure.
 * changeReeferParameter turns a vehicle number into a device id, issues set-point and run-mode
 * commands, and logs each accepted one as waiting; getCommandHistory later reloads those entries,
 * asks for their states and saves the updated statuses.
 */
package com.dortavik.chronos.utility.euroscan.service.impl;

import com.dortavik.chronos.common.enums.euroscan.EuroscanCommandStatus;
import com.dortavik.chronos.common.enums.euroscan.EuroscanCommandType;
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
import com.dortavik.chronos.utility.euroscan.enums.CarrierSpecificSettingsParameter;
import com.dortavik.chronos.utility.euroscan.service.EuroscanChangeLogService;
import com.dortavik.chronos.utility.euroscan.service.EuroscanDeviceService;
import com.dortavik.chronos.utility.euroscan.service.EuroscanSoapService;
import com.dortavik.chronos.utility.euroscan.soap.EuroscanLayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class EuroscanSoapServiceImpl implements EuroscanSoapService {

  @Autowired
  private EuroscanChangeLogService euroscanChangeLogService;

  @Autowired
  EuroscanDeviceService euroscanDeviceService;

  /**
   * Created directly rather than injected by Spring, so each service instance holds its own layer.
   */
  private EuroscanLayer euroscanLayer = new EuroscanLayer();

  @Override
  public ExecuteCommandResponse changeSetPoint(long deviceId, int compartmentNumber,
      int temperature) {
    // For example, compartment 1 and temperature -18 are sent as the strings "1" and "-180".
    try {
      // the device expects the set point in tenths of a degree
      return euroscanLayer.executeCommand(deviceId, EuroscanCommandType.ChangeSetpoint, String.valueOf(
          compartmentNumber),
          String.valueOf(temperature * 10));
    } catch (Exception e) {
      // Exceptions are logged, and the method falls through to return null.
      log.error("Error changeSetPoint", e);
    }
    return null;
  }

  @Override
  public ExecuteCommandResponse fridgeOnOff(long deviceId, boolean toState) {
    try {
      if (toState) {
        // No compartment is passed here; the value "1" requests on and "0" off.
        return euroscanLayer.executeCommand(deviceId, EuroscanCommandType.FridgeOnOff, "", "1");
      } else {
        return euroscanLayer.executeCommand(deviceId, EuroscanCommandType.FridgeOnOff, "", "0");
      }
    } catch (Exception e) {
      log.error("Error fridgeOnOff", e);
    }
    return null;
  }

  @Override
  public ExecuteCommandResponse changeRunMode(long deviceId, ModeOfOperation modeOfOperation) {
    try {

      // AUTO_MODE is sent as "0" and CONTINUOUS_COOLING as "1"; any other mode, including null,
      // sends nothing and returns null without logging.
      if (modeOfOperation == ModeOfOperation.AUTO_MODE) {
        return euroscanLayer.executeCommand(deviceId, EuroscanCommandType.ChangeRunMode, "", "0");
      } else if (modeOfOperation == ModeOfOperation.CONTINUOUS_COOLING) {
        return euroscanLayer.executeCommand(deviceId, EuroscanCommandType.ChangeRunMode, "", "1");
      }
    } catch (Exception e) {
      log.error("Error changeRunMode", e);
    }
    return null;
  }

  @Override
  public ExecuteCommandResponse startPreTrip(long deviceId) {
    try {
      // Both string arguments are empty, so the pre-trip command carries no compartment or value.
      return euroscanLayer.executeCommand(deviceId, EuroscanCommandType.StartPreTrip, "", "");
    } catch (Exception e) {
      log.error("Error startPreTrip", e);
    }
    return null;
  }

  @Override
  public ExecuteCommandResponse forceDefrost(long deviceId, int compartmentNumber) {
    try {
      // The compartment goes in the first string and nothing in the second, the reverse of the
      // on/off and run-mode calls.
      return euroscanLayer.executeCommand(deviceId, EuroscanCommandType.ForceDefrost, String.valueOf(compartmentNumber), "");
    } catch (Exception e) {
      log.error("Error forceDefrost", e);
    }
    return null;
  }

  @Override
  public ExecuteCommandResponse clearAlarms(long deviceId, String carrierSpecificValue) {
    try {
      // Alarm clearing is sent as a fridge-settings change whose parameter is the Clear_alarms
      // constant's name, with the caller's value passed through unchanged.
      return euroscanLayer
          .executeCommand(deviceId, EuroscanCommandType.ChangeFridgeSettings, CarrierSpecificSettingsParameter.Clear_alarms.name(), carrierSpecificValue);
    } catch (Exception e) {
      log.error("Error clearAlarms", e);
    }
    return null;
  }

  @Override
  public GetDeviceListResponse getDeviceList() {
    try {
      return euroscanLayer.getDeviceList();
    } catch (Exception e) {
      log.error("Error getDeviceList", e);
    }
    return null;
  }

  @Override
  public CommandStateResponse getCommandStatus(List<Long> transactionIds) {
    try {
      // A null result here makes getCommandHistory hand back the stored logs without status
      // updates.
      return euroscanLayer.getCommandState(transactionIds);
    } catch (Exception e) {
      log.error("Error getCommandStatus", e);
    }
    return null;
  }

  @Override
  public GetExecutedCommandsResponse getExecutedCommands(long deviceId) {
    try {
      return euroscanLayer.getExecutedCommands(deviceId);
    } catch (Exception e) {
      log.error("Error getExecutedCommands", e);
    }
    return null;
  }

  @Override
  public GetMostRecentStateResponse getMostRecentState(long deviceId, int dataProfileId) {
    try {
      // The profile id comes first and the device id second, both as strings, with a scope string
      // naming a single device.
      return euroscanLayer.getMostRecentState(String.valueOf(dataProfileId), String.valueOf(deviceId), "SingleDevice");
    } catch (Exception e) {
      log.error("Error getMostRecentState", e);
    }
    return null;
  }

  @Override
  public GetMostRecentStateAll getAllMostRecentState(int dataProfileId) {
    try {
      return euroscanLayer
          .getMostRecentStateAll(String.valueOf(dataProfileId), "0", "AllDevices");
    } catch (Exception e) {
      log.error("Error getAllMostRecentState", e);
    }
    return null;
  }

  private static final Logger log = LoggerFactory.getLogger(EuroscanSoapServiceImpl.class);

  @Override
  public List<ReeferParameterChangeResponseDto> changeReeferParameter(ReeferParameterChangeRequestDto reeferParameterChangeRequestDto) {
    try {
      ExecuteCommandResponse responseSetPoint = null;
      ExecuteCommandResponse responseRunMode = null;
      ReeferParameterChangeResponseDto response = new ReeferParameterChangeResponseDto();
      Long deviceId = null;
      // A null request or vehicle number leaves deviceId null, so the next check returns null
      // before any command is sent.
      if (reeferParameterChangeRequestDto != null && reeferParameterChangeRequestDto.getVehicleNumber() != null) {
        deviceId = euroscanDeviceService.getDeviceId(reeferParameterChangeRequestDto.getVehicleNumber());
      }
      // Also covers a vehicle with no active device, since getDeviceId uses the active-only
      // lookup.
      if (null == deviceId) {
        return null;
      }
      if (reeferParameterChangeRequestDto.isSetPointChanged()) {
        // This path always targets compartment 1; set point and run mode are sent independently,
        // so one can succeed while the other fails.
        responseSetPoint = changeSetPoint(deviceId, 1, reeferParameterChangeRequestDto.getNewSetPoint());
      }
      if (reeferParameterChangeRequestDto.isRunModeChanged()) {
        responseRunMode = changeRunMode(deviceId, reeferParameterChangeRequestDto.getNewRunMode());
      }
      // A command counts as accepted only with a positive transaction id; a null reply or an id of
      // 0 marks the set point as failed and writes no log entry.
      if (responseSetPoint != null && responseSetPoint.getTransactionId() != null && responseSetPoint.getTransactionId() > 0) {
        response.setSetPointSuccess(true);
        // The log keeps the requested set point in whole degrees, before the tenfold scaling in
        // changeSetPoint, with status waiting until getCommandHistory refreshes it.
        EuroscanChangeLog changeLog = new EuroscanChangeLog(reeferParameterChangeRequestDto.getVehicleNumber(),
            EuroscanCommandType.ChangeSetpoint,
            "setPoint",
            String.valueOf(reeferParameterChangeRequestDto.getNewSetPoint()), EuroscanCommandStatus.waiting,
            responseSetPoint.getTransactionId(), reeferParameterChangeRequestDto.getUsername());

        euroscanChangeLogService.save(changeLog);
      } else {
        // Also reached when no set-point change was requested, so false here does not always mean
        // a rejected command.
        response.setSetPointSuccess(false);
      }
      if (responseRunMode != null && responseRunMode.getTransactionId() != null && responseRunMode.getTransactionId() > 0) {
        response.setRunModeSuccess(true);
        // Stores the run mode as its constant name; getNewRunMode is non-null here because
        // changeRunMode returns null for a null mode.
        EuroscanChangeLog changeLog = new EuroscanChangeLog(reeferParameterChangeRequestDto.getVehicleNumber(),
            EuroscanCommandType.ChangeRunMode,
            "runMode",
            reeferParameterChangeRequestDto.getNewRunMode().name(), EuroscanCommandStatus.waiting,
            responseRunMode.getTransactionId(), reeferParameterChangeRequestDto.getUsername());
        euroscanChangeLogService.save(changeLog);
      } else {
        response.setRunModeSuccess(false);
      }
      List<ReeferParameterChangeResponseDto> responseList = new ArrayList<>();
      responseList.add(response);
      return responseList;
    } catch (Exception e) {
      log.error("Error occurred while changing euroscan parameters. Request {}. Exception {}", reeferParameterChangeRequestDto, e);
      return null;
    }
  }

  @Override
  public List<EuroscanChangeLog> getCommandHistory(String vehicleNumber) {
    // Works from the ten newest active log entries for the vehicle, collecting their transaction
    // ids in the same order.
    List<EuroscanChangeLog> commandLogs = euroscanChangeLogService.get10LatestCommands(vehicleNumber);
    List<Long> transactionIdList = new ArrayList<>();
    if (!CollectionUtils.isEmpty(commandLogs)) {
      transactionIdList = commandLogs.stream().map(x -> x.getEuroscanTransactionId()).collect(Collectors.toList());
    }
    if (!CollectionUtils.isEmpty(transactionIdList)) {
      CommandStateResponse commandStateResponse = getCommandStatus(transactionIdList);
      // If the status query fails, the entries come back unchanged and nothing is saved.
      if (null == commandStateResponse) {
        return commandLogs;
      }
      HashMap<Long, CommandStateResponse.CommandState> transactionStatus = commandStateResponse.getCommandStatesMapping();
      log.info("Euroscan Transaction Status: Vehicle Number {}, transactionStatus {}", vehicleNumber, transactionStatus);
      List<EuroscanChangeLog> changeLogsToBeSaved = new ArrayList<>();
      for (EuroscanChangeLog changeRequestLog : commandLogs) {
        // Entries whose transaction id has no state in the reply keep their old status and are
        // left out of both the save and the returned list; with ten entries and states for seven,
        // seven are saved and returned.
        CommandStateResponse.CommandState commandState = transactionStatus.get(changeRequestLog.getEuroscanTransactionId());
        if (null != commandState) {
          changeRequestLog.setCommandStatus(commandState.getCommandState());
          changeLogsToBeSaved.add(changeRequestLog);
        }
      }
      euroscanChangeLogService.save(changeLogsToBeSaved);
      return changeLogsToBeSaved;
    }
    // Reached only when no log entries were loaded, so the result is that same empty list or null.
    return commandLogs;
  }
}
