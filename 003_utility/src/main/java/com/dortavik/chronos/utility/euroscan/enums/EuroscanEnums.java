/*
 * Holds two nested enums that map named values to fixed integer codes and back from their text
 * names. Each constant carries an explicit int returned by getCode, and each enum's fromString
 * walks a chain of exact, case-sensitive string comparisons, returning the matching constant or
 * null. The codes are written out explicitly, so they stay put if constants are reordered, but
 * each fromString chain has to be extended by hand whenever a constant is added.
 */
package com.dortavik.chronos.utility.euroscan.enums;

/**
 * A container only: its sole members are the two nested enums.
 */
public class EuroscanEnums {

  /**
   * Result of an authentication attempt; its codes 0 to 4 follow declaration order, so getCode
   * equals ordinal() for every constant.
   */
  public static enum AuthenticationResult {

    /**
     * fromString returns this constant only for the exact text "Succesfull", spelled as the
     * constant name is.
     */
    Succesfull(0),
    InvalidCredentials(1),
    NoXMLAllowed(2),
    TempBanned(3),
    PermBanned(4);

    /**
     * Set once in the constructor; getCode reports this explicit value rather than the ordinal, so
     * moving a constant does not change its code.
     */
    private int code;

    AuthenticationResult(int code) {
      this.code = code;
    }

    public int getCode() {
      return this.code;
    }

    /**
     * Maps an exact, case-sensitive constant name to its constant, checking in declaration order;
     * unmatched text yields null instead of the IllegalArgumentException that valueOf throws, and
     * a null argument throws NullPointerException at the first equals call. Example: "PermBanned"
     * fails four comparisons, matches the fifth and returns PermBanned with code 4, while
     * "permbanned" returns null.
     */
    public static AuthenticationResult fromString(String str) {
      if (str.equals("Succesfull")) {
        return Succesfull;
      } else if (str.equals("InvalidCredentials")) {
        return InvalidCredentials;
      } else if (str.equals("NoXMLAllowed")) {
        return NoXMLAllowed;
      } else if (str.equals("TempBanned")) {
        return TempBanned;
      } else if (str.equals("PermBanned")) {
        return PermBanned;
      } else return null;
    }
  }

  /**
   * Event types with codes 0 to 85, one per constant in declaration order, so getCode equals
   * ordinal() for all 86 constants; a constant inserted mid-list shifts later ordinals, and the
   * match then holds only if the later codes are renumbered too.
   */
  public static enum LeadingTypeEnum {
    /**
     * Code 0 belongs to the first constant, and fromString tests it first.
     */
    All(0),
    ParameterChanged(1),
    TemperatureSensorChanged(2),
    PositionChanged(3),
    Digital1Changed(4),
    Digital2Changed(5),
    Digital3Changed(6),
    Digital4Changed(7),
    Digital5Changed(8),
    Digital6Changed(9),
    Digital7Changed(10),
    Digital8Changed(11),
    DiagnosticData(12),
    VirtualTemperatures(13),
    VehicleMovement(14),
    VehicleInactivity(15),
    MileageData(16),
    BatteryLevelChanged(17),
    FuelLevelChanged(18),
    /**
     * The temperature alarm series runs only from 1 to 6 (codes 19 to 24), while the digital alarm
     * series below runs from 1 to 8 (codes 25 to 32).
     */
    Temperature1AlarmChangedData(19),
    Temperature2AlarmChangedData(20),
    Temperature3AlarmChangedData(21),
    Temperature4AlarmChangedData(22),
    Temperature5AlarmChangedData(23),
    Temperature6AlarmChangedData(24),
    Digital1AlarmChangedData(25),
    Digital2AlarmChangedData(26),
    Digital3AlarmChangedData(27),
    Digital4AlarmChangedData(28),
    Digital5AlarmChangedData(29),
    Digital6AlarmChangedData(30),
    Digital7AlarmChangedData(31),
    Digital8AlarmChangedData(32),
    /**
     * The Fridge-prefixed constants fill one contiguous block of codes, from 33 to 52.
     */
    FridgeRunModeChanged(33),
    FridgePowerModeChanged(34),
    FridgeSpeedModeChanged(35),
    FridgeOnOffChanged(36),
    FridgeIntelliSetChanged(37),
    FridgeMaintenanceData(38),
    FridgeAlarms(39),
    FridgeConnectionData(40),
    FridgeConnectionDataSub1(41),
    FridgeConnectionDataSub2(42),
    FridgeConnectionDataSub3(43),
    FridgeEngineMonitoringData(44),
    FridgeCompartment1ModeChangedData(45),
    FridgeCompartment2ModeChangedData(46),
    FridgeCompartment3ModeChangedData(47),
    FridgeCompartment1SetpointChangedData(48),
    FridgeCompartment2SetpointChangedData(49),
    FridgeCompartment3SetpointChangedData(50),
    FridgePreTripData(51),
    FridgeDiagnosticdata(52),
    DoorlockIdentification(53),
    DoorLockDataChanged(54),
    AccelerometerData(55),
    Accelerometer1Alarm(56),
    Accelerometer2Alarm(57),
    Accelerometer3Alarm(58),
    Accelerometer4Alarm(59),
    Accelerometer5Alarm(60),
    Accelerometer6Alarm(61),
    ThirdPartySensorSamples(62),
    ThirdPartyEvents(63),
    TruckTrailerHookEvents(64),
    EBSChanged(65),
    EBSAlarmChanged(66),
    EBSStatusChanged(67),
    FuelUsage(68),
    GPSSpeedTable(69),
    /**
     * The sixteen monitoring sensors take the last codes, 70 to 85, so sensor n has code 69 + n;
     * for example, sensor 16 gives 69 + 16 = 85.
     */
    TemperatureSensor1MonitoringChanged(70),
    TemperatureSensor2MonitoringChanged(71),
    TemperatureSensor3MonitoringChanged(72),
    TemperatureSensor4MonitoringChanged(73),
    TemperatureSensor5MonitoringChanged(74),
    TemperatureSensor6MonitoringChanged(75),
    TemperatureSensor7MonitoringChanged(76),
    TemperatureSensor8MonitoringChanged(77),
    TemperatureSensor9MonitoringChanged(78),
    TemperatureSensor10MonitoringChanged(79),
    TemperatureSensor11MonitoringChanged(80),
    TemperatureSensor12MonitoringChanged(81),
    TemperatureSensor13MonitoringChanged(82),
    TemperatureSensor14MonitoringChanged(83),
    TemperatureSensor15MonitoringChanged(84),
    TemperatureSensor16MonitoringChanged(85);

    /**
     * Fixed at construction and returned unchanged by getCode.
     */
    private int code;

    LeadingTypeEnum(int code) {
      this.code = code;
    }

    public int getCode() {
      return code;
    }

    /**
     * Same lookup as AuthenticationResult.fromString: one exact, case-sensitive equals per
     * constant in declaration order, null for unmatched text and NullPointerException for null.
     * There is one branch per constant, so a constant added to the enum without its own branch can
     * never be returned here. Cost grows with position: "All" needs one comparison, while
     * "TemperatureSensor16MonitoringChanged" needs 86.
     */
    public static LeadingTypeEnum fromString(String str) {
      if (str.equals("All")) {
        return All;
      } else if (str.equals("ParameterChanged")) {
        return ParameterChanged;
      } else if (str.equals("TemperatureSensorChanged")) {
        return TemperatureSensorChanged;
      } else if (str.equals("PositionChanged")) {
        return PositionChanged;
      } else if (str.equals("Digital1Changed")) {
        return Digital1Changed;
      } else if (str.equals("Digital2Changed")) {
        return Digital2Changed;
      } else if (str.equals("Digital3Changed")) {
        return Digital3Changed;
      } else if (str.equals("Digital4Changed")) {
        return Digital4Changed;
      } else if (str.equals("Digital5Changed")) {
        return Digital5Changed;
      } else if (str.equals("Digital6Changed")) {
        return Digital6Changed;
      } else if (str.equals("Digital7Changed")) {
        return Digital7Changed;
      } else if (str.equals("Digital8Changed")) {
        return Digital8Changed;
      } else if (str.equals("DiagnosticData")) {
        return DiagnosticData;
      } else if (str.equals("VirtualTemperatures")) {
        return VirtualTemperatures;
      } else if (str.equals("VehicleMovement")) {
        return VehicleMovement;
      } else if (str.equals("VehicleInactivity")) {
        return VehicleInactivity;
      } else if (str.equals("MileageData")) {
        return MileageData;
      } else if (str.equals("BatteryLevelChanged")) {
        return BatteryLevelChanged;
      } else if (str.equals("FuelLevelChanged")) {
        return FuelLevelChanged;
      } else if (str.equals("Temperature1AlarmChangedData")) {
        return Temperature1AlarmChangedData;
      } else if (str.equals("Temperature2AlarmChangedData")) {
        return Temperature2AlarmChangedData;
      } else if (str.equals("Temperature3AlarmChangedData")) {
        return Temperature3AlarmChangedData;
      } else if (str.equals("Temperature4AlarmChangedData")) {
        return Temperature4AlarmChangedData;
      } else if (str.equals("Temperature5AlarmChangedData")) {
        return Temperature5AlarmChangedData;
      } else if (str.equals("Temperature6AlarmChangedData")) {
        return Temperature6AlarmChangedData;
      } else if (str.equals("Digital1AlarmChangedData")) {
        return Digital1AlarmChangedData;
      } else if (str.equals("Digital2AlarmChangedData")) {
        return Digital2AlarmChangedData;
      } else if (str.equals("Digital3AlarmChangedData")) {
        return Digital3AlarmChangedData;
      } else if (str.equals("Digital4AlarmChangedData")) {
        return Digital4AlarmChangedData;
      } else if (str.equals("Digital5AlarmChangedData")) {
        return Digital5AlarmChangedData;
      } else if (str.equals("Digital6AlarmChangedData")) {
        return Digital6AlarmChangedData;
      } else if (str.equals("Digital7AlarmChangedData")) {
        return Digital7AlarmChangedData;
      } else if (str.equals("Digital8AlarmChangedData")) {
        return Digital8AlarmChangedData;
      } else if (str.equals("FridgeRunModeChanged")) {
        return FridgeRunModeChanged;
      } else if (str.equals("FridgePowerModeChanged")) {
        return FridgePowerModeChanged;
      } else if (str.equals("FridgeSpeedModeChanged")) {
        return FridgeSpeedModeChanged;
      } else if (str.equals("FridgeOnOffChanged")) {
        return FridgeOnOffChanged;
      } else if (str.equals("FridgeIntelliSetChanged")) {
        return FridgeIntelliSetChanged;
      } else if (str.equals("FridgeMaintenanceData")) {
        return FridgeMaintenanceData;
      } else if (str.equals("FridgeAlarms")) {
        return FridgeAlarms;
      } else if (str.equals("FridgeConnectionData")) {
        return FridgeConnectionData;
      } else if (str.equals("FridgeConnectionDataSub1")) {
        return FridgeConnectionDataSub1;
      } else if (str.equals("FridgeConnectionDataSub2")) {
        return FridgeConnectionDataSub2;
      } else if (str.equals("FridgeConnectionDataSub3")) {
        return FridgeConnectionDataSub3;
      } else if (str.equals("FridgeEngineMonitoringData")) {
        return FridgeEngineMonitoringData;
      } else if (str.equals("FridgeCompartment1ModeChangedData")) {
        return FridgeCompartment1ModeChangedData;
      } else if (str.equals("FridgeCompartment2ModeChangedData")) {
        return FridgeCompartment2ModeChangedData;
      } else if (str.equals("FridgeCompartment3ModeChangedData")) {
        return FridgeCompartment3ModeChangedData;
      } else if (str.equals("FridgeCompartment1SetpointChangedData")) {
        return FridgeCompartment1SetpointChangedData;
      } else if (str.equals("FridgeCompartment2SetpointChangedData")) {
        return FridgeCompartment2SetpointChangedData;
      } else if (str.equals("FridgeCompartment3SetpointChangedData")) {
        return FridgeCompartment3SetpointChangedData;
      } else if (str.equals("FridgePreTripData")) {
        return FridgePreTripData;
      } else if (str.equals("FridgeDiagnosticdata")) {
        return FridgeDiagnosticdata;
      } else if (str.equals("DoorlockIdentification")) {
        return DoorlockIdentification;
      } else if (str.equals("DoorLockDataChanged")) {
        return DoorLockDataChanged;
      } else if (str.equals("AccelerometerData")) {
        return AccelerometerData;
      } else if (str.equals("Accelerometer1Alarm")) {
        return Accelerometer1Alarm;
      } else if (str.equals("Accelerometer2Alarm")) {
        return Accelerometer2Alarm;
      } else if (str.equals("Accelerometer3Alarm")) {
        return Accelerometer3Alarm;
      } else if (str.equals("Accelerometer4Alarm")) {
        return Accelerometer4Alarm;
      } else if (str.equals("Accelerometer5Alarm")) {
        return Accelerometer5Alarm;
      } else if (str.equals("Accelerometer6Alarm")) {
        return Accelerometer6Alarm;
      } else if (str.equals("ThirdPartySensorSamples")) {
        return ThirdPartySensorSamples;
      } else if (str.equals("ThirdPartyEvents")) {
        return ThirdPartyEvents;
      } else if (str.equals("TruckTrailerHookEvents")) {
        return TruckTrailerHookEvents;
      } else if (str.equals("EBSChanged")) {
        return EBSChanged;
      } else if (str.equals("EBSAlarmChanged")) {
        return EBSAlarmChanged;
      } else if (str.equals("EBSStatusChanged")) {
        return EBSStatusChanged;
      } else if (str.equals("FuelUsage")) {
        return FuelUsage;
      } else if (str.equals("GPSSpeedTable")) {
        return GPSSpeedTable;
      } else if (str.equals("TemperatureSensor1MonitoringChanged")) {
        return TemperatureSensor1MonitoringChanged;
      } else if (str.equals("TemperatureSensor2MonitoringChanged")) {
        return TemperatureSensor2MonitoringChanged;
      } else if (str.equals("TemperatureSensor3MonitoringChanged")) {
        return TemperatureSensor3MonitoringChanged;
      } else if (str.equals("TemperatureSensor4MonitoringChanged")) {
        return TemperatureSensor4MonitoringChanged;
      } else if (str.equals("TemperatureSensor5MonitoringChanged")) {
        return TemperatureSensor5MonitoringChanged;
      } else if (str.equals("TemperatureSensor6MonitoringChanged")) {
        return TemperatureSensor6MonitoringChanged;
      } else if (str.equals("TemperatureSensor7MonitoringChanged")) {
        return TemperatureSensor7MonitoringChanged;
      } else if (str.equals("TemperatureSensor8MonitoringChanged")) {
        return TemperatureSensor8MonitoringChanged;
      } else if (str.equals("TemperatureSensor9MonitoringChanged")) {
        return TemperatureSensor9MonitoringChanged;
      } else if (str.equals("TemperatureSensor10MonitoringChanged")) {
        return TemperatureSensor10MonitoringChanged;
      } else if (str.equals("TemperatureSensor11MonitoringChanged")) {
        return TemperatureSensor11MonitoringChanged;
      } else if (str.equals("TemperatureSensor12MonitoringChanged")) {
        return TemperatureSensor12MonitoringChanged;
      } else if (str.equals("TemperatureSensor13MonitoringChanged")) {
        return TemperatureSensor13MonitoringChanged;
      } else if (str.equals("TemperatureSensor14MonitoringChanged")) {
        return TemperatureSensor14MonitoringChanged;
      } else if (str.equals("TemperatureSensor15MonitoringChanged")) {
        return TemperatureSensor15MonitoringChanged;
      } else if (str.equals("TemperatureSensor16MonitoringChanged")) {
        // The last branch, reached after 85 failed comparisons; any text that gets past it returns
        // null.
        return TemperatureSensor16MonitoringChanged;
      } else return null;
    }
  }
}
