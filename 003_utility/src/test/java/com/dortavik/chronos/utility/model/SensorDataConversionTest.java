/*
 * Checks that each vendor reading model turns into a ProcessedSensorData point, and that each
 * vendor's status strings map to the shared enums, or to null when the wording is not recognised.
 * Each test builds a model through its constructor or setters, calls toProcessedSensorData or a
 * parsing helper, and asserts on the result. No Spring context or store is involved.
 */
package com.dortavik.chronos.utility.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dortavik.chronos.common.enums.DataSourceType;
import com.dortavik.chronos.common.enums.EngineStatus;
import com.dortavik.chronos.common.enums.IgnitionStatus;
import com.dortavik.chronos.common.enums.SensorPowerStatus;
import com.dortavik.chronos.common.model.ProcessedSensorData;

import java.math.BigDecimal;
import java.util.Arrays;

import org.joda.time.DateTime;
import org.junit.Test;

/**
 * toProcessedSensorData of the sensor models and the status wordings they parse.
 */
public class SensorDataConversionTest {

  @Test
  public void tataReadingsUseEpochSecondsAndTheLastWordOfTheIgnition() {
    // The timestamp argument 1500000000 is in epoch seconds; the first assertion expects it
    // multiplied by 1000, giving 1500000000000 milliseconds.
    TataSensorData tata = new TataSensorData("t-1", "dev", 18.5, 73.8, 42F, "Ignition ON",
        EngineStatus.ON, "VIN", "MH01", 1500000000L, "TATA:VIN", 1234.5);
    ProcessedSensorData point = tata.toProcessedSensorData();
    assertEquals(1500000000000L, point.getGpsTimestamp().getMillis());
    assertEquals("TATA:VIN", point.getSourceId());
    assertEquals(IgnitionStatus.ON, point.getIgnitionStatus());
    assertEquals(DataSourceType.TATA, point.getGpsDataSourceType());
    // X holds the longitude (73.8), not the latitude, so the location is in
    // longitude-then-latitude order.
    assertEquals(73.8, point.getLocation().getX(), 0);
    // Changing the ignition text on the same object and converting again shows that each
    // conversion reads the current field. Lower-case "ignition off" still yields OFF, while text
    // with no ON or OFF word gives null rather than throwing.
    tata.setIgnitionStatus("ignition off");
    assertEquals(IgnitionStatus.OFF, tata.toProcessedSensorData().getIgnitionStatus());
    tata.setIgnitionStatus("unknown");
    assertNull(tata.toProcessedSensorData().getIgnitionStatus());
  }

  @Test
  public void engineStatusWordingsOfIntelliCarAndTrimble() {
    IntelliCarSensorData intelliCar = new IntelliCarSensorData();
    assertEquals(EngineStatus.ON, intelliCar.getIntelliCarEngineStatus("on"));
    assertEquals(EngineStatus.OFF, intelliCar.getIntelliCarEngineStatus("off"));
    // IntelliCar matching is case-sensitive: "on" maps to ON, but upper-case "ON" is not
    // recognised.
    assertNull(intelliCar.getIntelliCarEngineStatus("ON"));

    TrimbleSensorData trimble = new TrimbleSensorData();
    // Trimble ignition matching ignores case, since both IgnOn and IGNOFF map; PVT is not an
    // ignition wording and gives null.
    assertEquals(EngineStatus.ON, trimble.getTrimbleEngineStatus("IgnOn"));
    assertEquals(EngineStatus.OFF, trimble.getTrimbleEngineStatus("IGNOFF"));
    assertNull(trimble.getTrimbleEngineStatus("PVT"));
    // Power status accepts the same ignition wordings, and a GPS fix of "A" is not accepted,
    // giving null.
    assertEquals(SensorPowerStatus.OFF, trimble.getTrimbleSensorPowerStatus("IgnOff"));
    assertNull(trimble.getTrimbleSensorPowerStatus("Pvt"));
    assertNull(trimble.getGPSFixValue("A"));
  }

  @Test
  public void readingsBecomePointsUnderSourceAndTime() {
    DateTime time = new DateTime(1700000000000L);
    IntelliCarSensorData intelliCar = new IntelliCarSensorData();
    intelliCar.setVehicleNumber("V1");
    intelliCar.setTimestamp(time.getMillis());
    intelliCar.setLatitude(12.0);
    intelliCar.setLongitude(77.0);
    intelliCar.setIgnStatus("off");
    ProcessedSensorData point = intelliCar.toProcessedSensorData();
    // The point id joins the vehicle number and the reading time in epoch milliseconds with a
    // colon, so V1 at 1700000000000 gives V1:1700000000000.
    assertEquals("V1:1700000000000", point.getId());
    assertEquals(EngineStatus.OFF, point.getEngineStatus());

    TracerSensorData tracer = new TracerSensorData();
    tracer.setVehicleNumber("R1");
    tracer.setDateTime(time);
    tracer.setLatitude(12.0);
    tracer.setLongitude(77.0);
    tracer.setTemp1DegC(new BigDecimal("-18"));
    tracer.setTemp3DegC(new BigDecimal("-17"));
    // Only the two temperatures that were set appear, in sensor order; the unset second sensor is
    // left out rather than kept as null.
    assertEquals(Arrays.asList(new BigDecimal("-18"), new BigDecimal("-17")),
        tracer.toProcessedSensorData().getTemperatures());

    TrimbleSensorData trimble = new TrimbleSensorData();
    trimble.setVehicleNumber("T1");
    trimble.setDate(time);
    trimble.setLatitude(12.0);
    trimble.setLongitude(77.0);
    trimble.setIgnStatus("IgnOn");
    trimble.setGpsFix("1");
    ProcessedSensorData trimblePoint = trimble.toProcessedSensorData();
    assertEquals("T1:1700000000000", trimblePoint.getId());
    assertEquals(SensorPowerStatus.ON, trimblePoint.getSensorPowerStatus());
    // The gps fix string "1" becomes Integer 1 on the point.
    assertEquals(Integer.valueOf(1), trimblePoint.getGpsFix());
  }
}
