/*
 * Tests the Euroscan services on the context of UtilityContextTest. They cover commands sent
 * through the SOAP service and the transaction ids and states it answers, device sync into
 * euroscan_device, readings in Mongo joined with device liveness, and the change log in
 * euroscan_change_log. Before each test both tables and Redis are emptied and the readings
 * collection is dropped, so every count starts from nothing.
 */
package com.dortavik.chronos.utility.euroscan.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dortavik.chronos.common.enums.euroscan.EuroscanCommandStatus;
import com.dortavik.chronos.common.enums.euroscan.EuroscanCommandType;
import com.dortavik.chronos.common.enums.euroscan.FridgePowerMode;
import com.dortavik.chronos.common.enums.euroscan.ModeOfOperation;
import com.dortavik.chronos.common.model.euroscan.EuroscanChangeLog;
import com.dortavik.chronos.common.model.euroscan.EuroscanDevice;
import com.dortavik.chronos.common.model.euroscan.EuroscanSensorData;
import com.dortavik.chronos.utility.UtilityContextTest;
import com.dortavik.chronos.utility.euroscan.dto.EuroscanChangeHistoryDto;
import com.dortavik.chronos.utility.euroscan.dto.EuroscanRecentDataDto;
import com.dortavik.chronos.utility.euroscan.dto.response.CommandStateResponse;
import com.dortavik.chronos.utility.euroscan.dto.response.EuroscanApiVersionResponse;
import com.dortavik.chronos.utility.euroscan.dto.response.ExecuteCommandResponse;
import com.dortavik.chronos.utility.euroscan.dto.response.GetDeviceListResponse;
import com.dortavik.chronos.utility.euroscan.dto.response.GetMostRecentStateAll;
import com.dortavik.chronos.utility.euroscan.dto.response.ReeferParameterChangeRequestDto;
import com.dortavik.chronos.utility.euroscan.dto.response.ReeferParameterChangeResponseDto;
import com.dortavik.chronos.utility.euroscan.service.EuroscanChangeLogService;
import com.dortavik.chronos.utility.euroscan.service.EuroscanDeviceService;
import com.dortavik.chronos.utility.euroscan.service.EuroscanSensorDataService;
import com.dortavik.chronos.utility.euroscan.service.EuroscanSoapService;

import java.io.StringReader;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javax.xml.bind.JAXBContext;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.query.Query;

/**
 * Reefer control through the Euroscan service, and the devices, readings and
 * change log kept for it.
 */
public class EuroscanServicesTest extends UtilityContextTest {

  /**
   * DEVICE and VEHICLE are the unit and vehicle number used across the tests; syncDevice links
   * them before any command addressed by vehicle.
   */
  private static final long DEVICE = 5001L;
  private static final String VEHICLE = "MH12AB1234";

  @Autowired
  private EuroscanSoapService soapService;
  @Autowired
  private EuroscanDeviceService deviceService;
  @Autowired
  private EuroscanSensorDataService sensorDataService;
  @Autowired
  private EuroscanChangeLogService changeLogService;

  @Before
  public void cleanStores() {
    clean("euroscan_change_log", "euroscan_device");
    mongoTemplate.dropCollection(EuroscanSensorData.class);
  }

  /**
   * Builds a change request that always flags a new set point but flags the run mode only when
   * mode is non-null, so change(v, 4, null) asks for a set point alone.
   */
  private ReeferParameterChangeRequestDto change(String vehicle, int setPoint, ModeOfOperation mode) {
    ReeferParameterChangeRequestDto request = new ReeferParameterChangeRequestDto(vehicle);
    request.setIsSetPointChanged(true);
    request.setNewSetPoint(setPoint);
    request.setIsRunModeChanged(null != mode);
    request.setNewRunMode(mode);
    request.setUsername("planner");
    return request;
  }

  @Test
  public void reeferCommandsReachTheServiceAndTheirLogIsRefreshed() {
    // changeReeferParameter finds the unit by vehicle number, so the device row must exist before
    // the call.
    deviceService.syncDevice(new EuroscanDevice(DEVICE, VEHICLE, "ES-0001", 1, 7, true, DateTime.now()));

    List<ReeferParameterChangeResponseDto> answer = soapService.changeReeferParameter(
        change(VEHICLE, -20, ModeOfOperation.CONTINUOUS_COOLING));
    assertTrue(answer.get(0).isSetPointSuccess());
    assertTrue(answer.get(0).isRunModeSuccess());
    // Each changed parameter gives one log, so set point plus run mode gives two, both waiting
    // until a status refresh.
    List<EuroscanChangeLog> logs = changeLogService.get10LatestCommands(VEHICLE);
    assertEquals(2, logs.size());
    assertEquals(EuroscanCommandStatus.waiting, logs.get(0).getCommandStatus());
    // The new values show in the unit's most recent state: the set point -20 reads as -20.0 and
    // the run mode as 1.
    assertEquals(new BigDecimal("-20.0"), soapService.getMostRecentState(DEVICE, 1).getSETPOINT1());
    assertEquals(Integer.valueOf(1), soapService.getMostRecentState(DEVICE, 1).getFRIDGERUNMODE());
    // A vehicle with no synced device gives null instead of a list.
    assertNull(soapService.changeReeferParameter(change("UNKNOWN-1", 4, null)));

    // This waiting log has transaction id 1, for which the service has no state.
    changeLogService.save(new EuroscanChangeLog(VEHICLE, EuroscanCommandType.ChangeSetpoint, "setPoint", "3",
        EuroscanCommandStatus.waiting, 1L, "planner"));
    // getCommandHistory refreshes each stored log's status from the service, leaves out logs whose
    // id has no state and writes the new status back, which the count of 2 completed rows checks.
    List<EuroscanChangeLog> refreshed = soapService.getCommandHistory(VEHICLE);
    assertEquals("the log without a state is left out", 2, refreshed.size());
    assertEquals(Arrays.asList(EuroscanCommandStatus.completed, EuroscanCommandStatus.completed),
        refreshed.stream().map(EuroscanChangeLog::getCommandStatus).collect(Collectors.toList()));
    assertEquals(Integer.valueOf(2), jdbc().queryForObject(
        "SELECT COUNT(*) FROM euroscan_change_log WHERE command_status = 'completed'", Integer.class));
  }

  @Test
  public void commandsGetTransactionIdsAndStatesComeBack() {
    // Transaction ids grow with each command, so the later pre-trip id is greater than the on/off
    // id.
    ExecuteCommandResponse onOff = soapService.fridgeOnOff(DEVICE, false);
    ExecuteCommandResponse defrost = soapService.forceDefrost(5003L, 1);
    assertTrue(soapService.startPreTrip(DEVICE).getTransactionId() > onOff.getTransactionId());
    assertTrue(soapService.clearAlarms(DEVICE, "1").getTransactionId() > 0);
    assertTrue(soapService.changeRunMode(DEVICE, ModeOfOperation.AUTO_MODE).getTransactionId() > 0);
    // changeRunMode with OFF gives null instead of a response.
    assertNull(soapService.changeRunMode(DEVICE, ModeOfOperation.OFF));

    // States come back keyed by transaction id. The on/off command on 5001 is completed, while the
    // defrost on 5003 stays waiting because 5003 is not alive.
    CommandStateResponse states = soapService.getCommandStatus(
        Arrays.asList(onOff.getTransactionId(), defrost.getTransactionId()));
    assertEquals(EuroscanCommandStatus.completed,
        states.getCommandStatesMapping().get(onOff.getTransactionId()).getCommandState());
    assertEquals("the device is not alive", EuroscanCommandStatus.waiting,
        states.getCommandStatesMapping().get(defrost.getTransactionId()).getCommandState());
    // The first executed command of 5003 carries "1", the value passed to forceDefrost.
    assertEquals("1", soapService.getExecutedCommands(5003L).getExecutedCommandsList().get(0).getPARAMETER1());

    // Three units are reported, and getDeviceListMapping looks them up by vehicle number.
    GetDeviceListResponse devices = soapService.getDeviceList();
    assertEquals(3, devices.getDeviceList().size());
    assertFalse(devices.getDeviceListMapping().get("KA01EF9012").getISALIVE());
    GetMostRecentStateAll all = soapService.getAllMostRecentState(1);
    assertEquals(3, all.getmostRecentState().size());
    // FRIDGEON reads 0 after the fridgeOnOff(DEVICE, false) call above.
    assertEquals(Integer.valueOf(0), soapService.getMostRecentState(DEVICE, 1).getFRIDGEON());
  }

  @Test
  public void serviceErrorsAndFaultsReachTheCaller() {
    // An unknown unit does not throw: the response has no transaction id and carries error type 3,
    // the parameter name deviceId and the rejected value as text.
    ExecuteCommandResponse unknown = soapService.changeSetPoint(9999L, 1, 5);
    assertNull(unknown.getTransactionId());
    assertEquals(Short.valueOf((short) 3), unknown.getErrorType());
    assertEquals("deviceId", unknown.getParameterName());
    assertEquals("9999", unknown.getValue());

    Long known = soapService.fridgeOnOff(DEVICE, true).getTransactionId();
    // A null among the ids makes the status call fail as a SOAP fault, which reaches the caller as
    // null.
    assertNull("a SOAP fault", soapService.getCommandStatus(Arrays.asList(known, null)));
    changeLogService.save(new EuroscanChangeLog(VEHICLE, EuroscanCommandType.ChangeSetpoint, "setPoint", "5",
        EuroscanCommandStatus.waiting, known, "planner"));
    changeLogService.save(new EuroscanChangeLog(VEHICLE, EuroscanCommandType.ChangeSetpoint, "setPoint", "6",
        EuroscanCommandStatus.waiting, null, "planner"));
    // One log here has no transaction id, so the status lookup fails and getCommandHistory returns
    // both stored logs unchanged, still waiting.
    List<EuroscanChangeLog> history = soapService.getCommandHistory(VEHICLE);
    assertEquals("stored logs come back unchanged", Arrays.asList(EuroscanCommandStatus.waiting,
        EuroscanCommandStatus.waiting), history.stream().map(EuroscanChangeLog::getCommandStatus)
        .collect(Collectors.toList()));
  }

  @Test
  public void versionAnswerIsReadUnderItsElementName() throws Exception {
    // The response element sits in the service namespace and xmlns="" resets the result element to
    // no namespace, yet getVersion must still read 2.1.
    Object answer = JAXBContext.newInstance(EuroscanApiVersionResponse.class).createUnmarshaller().unmarshal(
        new StringReader("<GetEuroscanXMLSoapServiceVersionResponse xmlns=\"http://www.euroscangroup.com/\">"
            + "<GetEuroscanXMLSoapServiceVersionResult xmlns=\"\">2.1</GetEuroscanXMLSoapServiceVersionResult>"
            + "</GetEuroscanXMLSoapServiceVersionResponse>"));
    assertEquals("2.1", ((EuroscanApiVersionResponse) answer).getVersion());
  }

  @Test
  public void devicesSyncChangedFieldsAndReadingsJoinTheirLiveness() {
    DateTime seen = DateTime.now().withMillisOfSecond(0);
    deviceService.syncDevice(new EuroscanDevice(DEVICE, VEHICLE, "ES-0001", 1, 7, true, seen));
    deviceService.syncDevice(new EuroscanDevice(5002L, "MH12CD5678", "ES-0002", 1, 7, false, seen));
    // Reading last_updated_at before and after an identical sync shows that an unchanged device is
    // not rewritten.
    Long updated = jdbc().queryForObject("SELECT last_updated_at FROM euroscan_device WHERE device_id = 5001", Long.class);
    deviceService.syncDevice(new EuroscanDevice(DEVICE, VEHICLE, "ES-0001", 1, 7, true, seen));
    assertEquals(updated, jdbc().queryForObject("SELECT last_updated_at FROM euroscan_device WHERE device_id = 5001", Long.class));
    // A later sync with a new vehicle, serial and flags changes the vehicle and liveness, but the
    // serial keeps ES-0001, and the old vehicle no longer maps to the unit.
    deviceService.syncDevice(new EuroscanDevice(DEVICE, "MH12ZZ0001", "ES-0009", 2, 8, false, seen.plusMinutes(1)));
    EuroscanDevice stored = deviceService.getDevice(DEVICE);
    assertEquals("MH12ZZ0001", stored.getVehicleNumber());
    assertFalse(stored.getIsAlive());
    assertEquals("ES-0001", stored.getSerial());
    assertEquals(Long.valueOf(DEVICE), deviceService.getDeviceId("MH12ZZ0001"));
    assertNull(deviceService.getDeviceId(VEHICLE));
    assertEquals("MH12CD5678", deviceService.getVehicleNumber(5002L));
    assertEquals(2, deviceService.getVehicleDeviceMap().size());

    // Readings go to Mongo, and getAllRecentData joins each one with its unit's row, so 5002,
    // synced as not alive, reports isEuroscanAlive false.
    sensorDataService.syncRecentData(Arrays.asList(
        new EuroscanSensorData("MH12ZZ0001", DEVICE, seen, -18.0, true, false, 1, 0),
        new EuroscanSensorData("MH12CD5678", 5002L, seen, 4.0, false, true, 0, 1)));
    assertEquals(2, mongoTemplate.count(new Query(), EuroscanSensorData.class));
    List<EuroscanRecentDataDto> recent = sensorDataService.getAllRecentData();
    EuroscanRecentDataDto reefer = recent.stream().filter(x -> "MH12CD5678".equals(x.getVehicleNumber())).findFirst().get();
    assertFalse(reefer.getIsEuroscanAlive());
    // The other fields of the 5002 reading come back as AUTO_MODE, ELECTRIC power and an open
    // door.
    assertEquals(ModeOfOperation.AUTO_MODE, reefer.getActualRunMode());
    assertEquals(FridgePowerMode.ELECTRIC, reefer.getFridgePowerMode());
    assertTrue(reefer.getDoorOpen());
  }

  @Test
  public void changeLogComesBackNewestFirstAsDtos() throws Exception {
    // Saves twelve logs with transaction ids 101 to 112 and values "1" to "12"; the 2 ms pause
    // puts each save in a later millisecond, so newest-first order is fixed.
    for (int i = 1; i <= 12; i++) {
      changeLogService.save(new EuroscanChangeLog(VEHICLE, EuroscanCommandType.ChangeSetpoint, "setPoint",
          String.valueOf(i), EuroscanCommandStatus.waiting, 100L + i, "planner"));
      Thread.sleep(2);
    }
    // Only the newest ten come back, newest first, so "12" leads and the logs with values "1" and
    // "2" are dropped.
    List<EuroscanChangeLog> latest = changeLogService.get10LatestCommands(VEHICLE);
    assertEquals(10, latest.size());
    assertEquals("12", latest.get(0).getParameterValue());
    List<EuroscanChangeHistoryDto> dtos = changeLogService.convertToDto(latest);
    // The DTO keeps the log's transaction id, 100 + 12 = 112.
    assertEquals(Long.valueOf(112), dtos.get(0).getEuroscanTransactionId());
    assertTrue(changeLogService.convertToDto(Collections.emptyList()).isEmpty());
  }
}
