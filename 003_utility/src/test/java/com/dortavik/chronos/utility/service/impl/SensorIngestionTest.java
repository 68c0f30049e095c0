/*
 * Drives the legacy sensor ingestion services and the continuous Trimble fuel service with batches
 * shaped as their callers send them. It then reads back the Mongo collections and the Redis
 * current and history entries those services fill. Stores are cleared before every test, and
 * helpers place readings at fixed distances north of one base coordinate, so expected distances
 * and times are known in advance. The tests cover thinning and ordering of mobile points,
 * per-vehicle deltas and forward-only Redis updates, Trimble time zones, tracer merging, hourly
 * fuel buckets and GPS gap detection.
 */
package com.dortavik.chronos.utility.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dortavik.chronos.common.enums.EngineStatus;
import com.dortavik.chronos.common.enums.SensorPowerStatus;
import com.dortavik.chronos.common.model.GPSGapData;
import com.dortavik.chronos.common.model.ProcessedSensorData;
import com.dortavik.chronos.common.model.ProcessedTrimbleFuelSensorData;
import com.dortavik.chronos.common.model.TrimbleSensorContinuousFuelData;
import com.dortavik.chronos.common.service.redis.ProcessedSensorDataRedisService;
import com.dortavik.chronos.common.util.ChronosUtils;
import com.dortavik.chronos.utility.UtilityContextTest;
import com.dortavik.chronos.utility.model.DefaultGPSSensorData;
import com.dortavik.chronos.utility.model.IntelliCarSensorData;
import com.dortavik.chronos.utility.model.TracerSensorData;
import com.dortavik.chronos.utility.model.TrimbleSensorData;
import com.dortavik.chronos.utility.service.SensorDataServiceLegacy;
import com.dortavik.chronos.utility.service.TrimbleContinuousSensorDataService;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.mongodb.core.geo.GeoJsonPoint;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;

/**
 * The sensor ingestion services, fed as their calling programs feed them.
 */
public class SensorIngestionTest extends UtilityContextTest {

  private static final double LAT = 17.3850;
  private static final double LON = 78.4867;
  /**
   * A fixed UTC instant for tests that need exact, repeatable times; tests whose outcome depends
   * on the current time use DateTime.now instead.
   */
  private static final DateTime DAY = new DateTime(2026, 6, 1, 10, 0, DateTimeZone.UTC);

  @Autowired
  @Qualifier("defaultgps")
  private SensorDataServiceLegacy<DefaultGPSSensorData> defaultGpsService;
  @Autowired
  private IntelliCarSensorDataServiceLegacyImpl intelliCarService;
  @Autowired
  private TrimbleSensorDataServiceLegacyImpl trimbleService;
  @Autowired
  private TracerSensorDataServiceLegacyImpl tracerService;
  @Autowired
  private TrimbleContinuousSensorDataService trimbleContinuousService;
  @Autowired
  private ProcessedSensorDataRedisService redisService;

  @Before
  public void cleanStores() {
    // The two tables are cleared through the base class helper, and the loop drops the Mongo
    // collections by name.
    clean("registered_client", "gps_gap_data");
    for (String collection : new String[] {"processed_sensor_data", "default_gps_sensor_data",
        "trimble_sensor_data", "tracer_sensor_data", "processed_trimble_fuel_sensor_data",
        "intellicar_sensor_data"}) {
      mongoTemplate.dropCollection(collection);
    }
  }

  /**
   * Shifts the base point north using 111195 metres per degree of latitude, so north(500) lies
   * about 0.0045 degrees above LAT. GeoJsonPoint takes longitude first, so getY is the latitude.
   */
  private static GeoJsonPoint north(double metres) {
    return new GeoJsonPoint(LON, LAT + metres / 111195.0);
  }

  /**
   * Ids are sorted so that assertions don't depend on store order. Callers pass the upper-case
   * source id because, as the expected ids show, lower-case input comes back upper-cased.
   */
  private List<String> storedIds(String sourceId) {
    return mongoTemplate.find(new Query(Criteria.where("sourceId").is(sourceId)), ProcessedSensorData.class)
        .stream().map(ProcessedSensorData::getId).sorted().collect(Collectors.toList());
  }

  private static DefaultGPSSensorData phonePoint(String sourceId, String client, DateTime time, double north) {
    DefaultGPSSensorData point = new DefaultGPSSensorData();
    point.setSourceId(sourceId);
    point.setDataClient(client);
    point.setDateTime(time);
    point.setLatitude(north(north).getY());
    point.setLongitude(LON);
    return point;
  }

  @Test
  public void mobilePointsAreThinnedCheckedStoredAndKeptInHistoryForFlaggedClients() {
    // history_point 1 marks TRACKED as a client whose points also go into Redis history; UNTRACKED
    // gets only a current entry, as the later assertions check.
    jdbc().update("INSERT INTO registered_client (client_name, history_point) VALUES ('TRACKED', 1), ('UNTRACKED', 0)");
    DateTime t0 = DateTime.now().minusHours(2).withMillisOfSecond(0);
    // The batch is out of time order. It includes a 30 s point only 50 m from the start, a 120 s
    // point 10 km away and a point two hours in the future. Only the 0, 60 and 180 s points are
    // expected to be stored, so the other three are dropped.
    List<DefaultGPSSensorData> points = new ArrayList<>(Arrays.asList(
        phonePoint("ph-1", "TRACKED", t0.plusSeconds(180), 300),
        phonePoint("ph-1", "TRACKED", t0.plusSeconds(30), 50),
        phonePoint("ph-1", "TRACKED", t0, 0),
        phonePoint("ph-1", "TRACKED", t0.plusSeconds(120), 10000),
        phonePoint("ph-1", "TRACKED", t0.plusSeconds(60), 100),
        phonePoint("ph-1", "TRACKED", DateTime.now().plusHours(2), 400)));
    defaultGpsService.processSensorData(points);
    defaultGpsService.processSensorData(new ArrayList<>(Collections.singletonList(
        phonePoint("ph-2", "UNTRACKED", t0, 0))));

    long start = t0.getMillis();
    assertEquals(Arrays.asList("PH-1:" + start, "PH-1:" + (start + 60000), "PH-1:" + (start + 180000)),
        storedIds("PH-1"));
    ProcessedSensorData current = redisService.getCurrentData("PH-1");
    assertEquals(t0.plusSeconds(180).getMillis(), current.getGpsTimestamp().getMillis());
    assertEquals("LOCATION_NOT_AVAILABLE", current.getLocationDescription());
    // The expected speed is the kilometres between the kept 60 s and 180 s points over their
    // 120000 ms gap, scaled by 3.6E06 ms per hour. 200 m in 120 s gives 0.2 / 120000 × 3.6E06 = 6
    // km/h. The dropped 120 s point plays no part.
    assertEquals((float) (ChronosUtils.getDistanceInMeters(north(100).getY(), LON, north(300).getY(), LON)
        / 1000 / 120000 * 3.6E06), current.getSpeed(), 0.01);
    // History holds the three kept points for the tracked client. PH-2 gets a current entry but no
    // history, because its client's flag is 0.
    assertEquals(3, redisService.getHistoryData("PH-1").size());
    assertNotNull(redisService.getCurrentData("PH-2"));
    assertTrue(redisService.getHistoryData("PH-2").isEmpty());

    // The raw-reading count is exactly these three saves (one single and a list of two), so
    // processSensorData above wrote no raw default GPS readings.
    defaultGpsService.save(points.get(0));
    defaultGpsService.save(points.subList(1, 3));
    assertEquals(3, mongoTemplate.count(new Query(), DefaultGPSSensorData.class));
  }

  private static IntelliCarSensorData intelliCar(String vehicle, DateTime time, double north) {
    IntelliCarSensorData reading = new IntelliCarSensorData();
    reading.setVehicleNumber(vehicle);
    reading.setTimestamp(time.getMillis());
    reading.setLatitude(north(north).getY());
    reading.setLongitude(LON);
    reading.setSpeed(20F);
    reading.setIgnStatus("on");
    reading.setFuelValue(new BigDecimal("41.5"));
    reading.setOdometer(1200.0);
    return reading;
  }

  @Test
  public void intelliCarReadingsKeepDeltasPerVehicleAndMoveOnlyForward() {
    // One 500 m step north, measured the way the service measures distance; expected delta
    // distances are given in multiples of it.
    double hop = ChronosUtils.getDistanceInMeters(LAT, LON, north(500).getY(), LON);
    // The ts09 readings arrive unordered, with a duplicate at 60 s and a 100 km jump at 180 s.
    // ts10 has one reading just before midnight and one just after.
    intelliCarService.processSensorData(Arrays.asList(
        intelliCar("ts09", DAY.plusSeconds(120), 1000), intelliCar("ts09", DAY, 0),
        intelliCar("ts09", DAY.plusSeconds(60), 500), intelliCar("ts09", DAY.plusSeconds(60), 500),
        intelliCar("ts09", DAY.plusSeconds(180), 100000),
        intelliCar("ts10", DAY.withTime(23, 59, 0, 0), 0), intelliCar("ts10", DAY.plusDays(1).withTime(0, 1, 0, 0), 500)));

    // Four ids means the duplicate at 60 s is stored only once, while the jump at 180 s is still
    // stored.
    assertEquals(4, storedIds("TS09").size());
    ProcessedSensorData current = redisService.getCurrentData("TS09");
    assertEquals(DAY.plusSeconds(180).getMillis(), current.getGpsTimestamp().getMillis());
    // The delta distance on the 180 s point totals the two 500 m hops from 0 to 1000 m. Its 60 s
    // time step still counts.
    assertEquals("an impossible jump adds nothing", 2 * hop, current.getDeltaDistance(), 0.01);
    assertEquals(Integer.valueOf(60), current.getDeltaSeconds());
    assertEquals(EngineStatus.ON, current.getEngineStatus());
    assertEquals(4, redisService.getHistoryData("TS09").size());
    ProcessedSensorData nextDay = redisService.getCurrentData("TS10");
    // ts10's second reading falls on the next day, so both deltas restart at zero instead of
    // covering the 500 m and 2 minutes since the earlier reading.
    assertEquals(0.0, nextDay.getDeltaDistance(), 0);
    assertEquals(Integer.valueOf(0), nextDay.getDeltaSeconds());
    // Raw readings are looked up by the vehicle number as sent, in lower case.
    assertEquals("readings come back once each, oldest first",
        Arrays.asList(0L, 60000L, 120000L, 180000L), intelliCarService.getIntelliCarSensorData("ts09",
            DAY.minusMinutes(1), DAY.plusHours(1)).stream().map(x -> x.getTimestamp() - DAY.getMillis())
            .collect(Collectors.toList()));
    assertEquals(2, intelliCarService.getIntelliCarSensorData("ts10", DAY, DAY.plusDays(2)).size());
    // A window that ends before the first reading gives an empty list, not null.
    assertTrue(intelliCarService.getIntelliCarSensorData("ts09", DAY.minusDays(1), DAY.minusMinutes(1)).isEmpty());

    // A late reading at 30 s is still stored and processed, but the Redis current entry stays at
    // 180 s because it only moves forward.
    assertNotNull(intelliCarService.processSensorData(intelliCar("ts09", DAY.plusSeconds(30), 200)));
    assertEquals(DAY.plusSeconds(180).getMillis(), redisService.getCurrentData("TS09").getGpsTimestamp().getMillis());
    assertEquals(5, storedIds("TS09").size());
    // Sending again the reading that is already current returns null.
    assertNull("a repeat of the cached point", intelliCarService.processSensorData(intelliCar("ts09", DAY.plusSeconds(180), 100000)));
  }

  private static TrimbleSensorData trimble(String vehicle, DateTime date, double north, String ignStatus) {
    TrimbleSensorData packet = new TrimbleSensorData();
    packet.setVehicleNumber(vehicle);
    packet.setDate(date);
    packet.setLatitude(north(north).getY());
    packet.setLongitude(LON);
    packet.setSpeed(35F);
    packet.setGpsFix("1");
    packet.setType("NRM");
    packet.setIgnStatus(ignStatus);
    packet.setFuelValue(new BigDecimal("120.5"));
    packet.setFuelTank1(new BigDecimal("80"));
    packet.setCoolantAnalog(88.0);
    packet.setRpm(1450.0);
    packet.setXaxis(0.25);
    return packet;
  }

  @Test
  public void trimblePacketsAreStoredAndProcessedInTheIndianZone() {
    // Three Trimble packets arrive out of order, with ignition IgnOff, IgnOn and PVT, and
    // processSensorData returns one result per packet.
    assertEquals(3, trimbleService.processSensorData(Arrays.asList(trimble("ap07", DAY.plusMinutes(1), 300, "IgnOn"),
        trimble("ap07", DAY, 0, "IgnOff"), trimble("ap07", DAY.plusMinutes(2), 600, "PVT"))).size());
    // Packet dates are read as wall-clock times at UTC+5:30. The same fields in that zone fall 5 h
    // 30 min earlier in absolute time, and that instant is what the stored point carries.
    DateTime local = DAY.withZoneRetainFields(DateTimeZone.forOffsetHoursMinutes(5, 30));
    ProcessedSensorData current = redisService.getCurrentData("AP07");
    assertEquals(local.plusMinutes(2).getMillis(), current.getGpsTimestamp().getMillis());
    // The newest packet's PVT is not an ignition wording, so engine status is null while power
    // status still holds the earlier value.
    assertEquals(null, current.getEngineStatus());
    assertEquals("power kept from the IgnOn packet", SensorPowerStatus.ON, current.getSensorPowerStatus());
    assertEquals(new BigDecimal("120.5"), current.getFuel());
    assertEquals(new BigDecimal("80"), current.getFuelTankOne());
    assertEquals(Double.valueOf(1450.0), current.getRpm());
    assertEquals(Double.valueOf(0.25), current.getXAxis());
    assertEquals(Integer.valueOf(1), current.getGpsFix());
    assertEquals(3, storedIds("AP07").size());

    // Raw packets are queried with the local-zone window and come back oldest first, so the IgnOff
    // packet at DAY is at index 0.
    List<TrimbleSensorData> packets = trimbleService.getTrimbleSensorData("ap07", local.minusMinutes(1), local.plusHours(1));
    assertEquals(3, packets.size());
    assertEquals("IgnOff", packets.get(0).getIgnStatus());

    // ap08 gets one packet from 30 days ago and one from 5 days ago, making five packets with
    // ap07's three. Neither wide delete window removes anything; only the two-hour window around
    // the 30-day-old packet removes one, bringing the count to 4.
    DateTime old = DateTime.now().minusDays(30);
    trimbleService.save(trimble("ap08", old, 0, "IgnOn"));
    trimbleService.save(Collections.singletonList(trimble("ap08", DateTime.now().minusDays(5), 0, "IgnOn")));
    trimbleService.deleteSensorData(old.minusDays(3), old.plusMinutes(1));
    trimbleService.deleteSensorData(DateTime.now().minusDays(6), DateTime.now().minusDays(4));
    assertEquals(5, mongoTemplate.count(new Query(), TrimbleSensorData.class));
    trimbleService.deleteSensorData(old.minusHours(1), old.plusHours(1));
    assertEquals(4, mongoTemplate.count(new Query(), TrimbleSensorData.class));
  }

  private static TracerSensorData tracer(String vehicle, DateTime time, String temperature) {
    TracerSensorData reading = new TracerSensorData();
    reading.setVehicleNumber(vehicle);
    reading.setDateTime(time);
    reading.setLatitude(LAT);
    reading.setLongitude(LON);
    reading.setAvrgDegC(new BigDecimal(temperature));
    reading.setTemp1DegC(new BigDecimal(temperature));
    return reading;
  }

  @Test
  public void tracerReadingsMergeWithinThreeMinutesAndComeBackPerVehicle() {
    DateTime now = DateTime.now().withMillisOfSecond(0);
    // Two readings two minutes apart for the same vehicle merge into one point, so the second call
    // returns the first call's id.
    ProcessedSensorData first = tracerService.processSensorData(tracer("rf1", now.minusMinutes(1), "-18.5"));
    ProcessedSensorData merged = tracerService.processSensorData(tracer("rf1", now.plusMinutes(1), "-18.0"));
    assertEquals(first.getId(), merged.getId());
    // After the merge, the average is the later reading's value, -18.0, not a mean of the two.
    assertEquals(new BigDecimal("-18.0"), redisService.getCurrentData("RF1").getAverageTemperature());
    // A second reading at the same time as the merged one leaves the cached average unchanged.
    tracerService.processSensorData(tracer("rf1", now.plusMinutes(1), "-17.0"));
    assertEquals(new BigDecimal("-18.0"), redisService.getCurrentData("RF1").getAverageTemperature());
    // A reading six minutes after the first, past the three-minute window, starts a new point
    // whose id comes from its own time.
    ProcessedSensorData later = tracerService.processSensorData(tracer("rf1", now.plusMinutes(5), "-16.0"));
    assertEquals("RF1:" + now.plusMinutes(5).getMillis(), later.getId());
    assertEquals(2, storedIds("RF1").size());

    tracerService.processSensorData(tracer("rf2", now, "2.5"));
    Map<String, List<ProcessedSensorData>> readings = tracerService.getProcessedSensorData(
        Arrays.asList("rf1", "rf2"), now.minusHours(1), now.plusHours(1));
    // The map is keyed by the vehicle as passed, in lower case. rf1 has four entries, one per call
    // made for it, even though only two processed points were stored, and they are ordered by
    // temperature time.
    assertEquals(4, readings.get("rf1").size());
    assertTrue(readings.get("rf1").get(0).getTemperatureTimestamp().isBefore(readings.get("rf1").get(3).getTemperatureTimestamp()));
    assertEquals(Collections.singletonList(new BigDecimal("2.5")), readings.get("rf2").get(0).getTemperatures());
    assertEquals(new BigDecimal("2.5"), readings.get("rf2").get(0).getAverageTemperature());

    // Deleting over the current two hours removes none of the five raw readings (four rf1, one
    // rf2). The window around rf3's 20-day-old reading does remove it, taking the count from 6
    // back to 5.
    tracerService.deleteSensorData(now.minusHours(1), now.plusHours(1));
    assertEquals(5, mongoTemplate.count(new Query(), TracerSensorData.class));
    tracerService.save(tracer("rf3", now.minusDays(20), "3"));
    tracerService.deleteSensorData(now.minusDays(21), now.minusDays(19).minusHours(1));
    assertEquals(5, mongoTemplate.count(new Query(), TracerSensorData.class));
  }

  private static TrimbleSensorContinuousFuelData fuel(String vehicle, DateTime date, double value) {
    return TrimbleSensorContinuousFuelData.builder().vehicleNumber(vehicle).date(date).fuelValue(value)
        .latitude(LAT).longitude(LON).speed(12.0).build();
  }

  @Test
  public void continuousFuelReadingsFillOneDocumentPerVehicleAndHour() {
    // Readings go into one document per vehicle and hour, with values keyed by seconds into the
    // hour: 2096 s after 10:00 lands in slot 2096. The reading with a null vehicle is expected to
    // be skipped.
    DateTime hour = DAY.withTime(10, 0, 0, 0);
    trimbleContinuousService.processTrimbleContinuousSensorData(new ArrayList<>(Arrays.asList(
        fuel("AP09", hour.plusSeconds(2096), 70.5), fuel("AP09", hour.plusSeconds(5), 71.0),
        fuel("AP09", hour.plusHours(1).plusSeconds(1), 69.0), fuel(null, hour, 1.0))));
    trimbleContinuousService.processTrimbleContinuousSensorData(new ArrayList<>(Collections.singletonList(
        fuel("AP09", hour.plusSeconds(3599), 70.0))));

    // The bucket id is the vehicle and the hour start in milliseconds. The second call added slot
    // 3599 to this existing bucket rather than replacing it, and the 11:00:01 reading opened the
    // second of the two documents.
    ProcessedTrimbleFuelSensorData bucket = mongoTemplate.findById("AP09:" + hour.getMillis(),
        ProcessedTrimbleFuelSensorData.class);
    assertEquals(Double.valueOf(70.5), bucket.getFuelValues().get(2096));
    assertEquals(Double.valueOf(71.0), bucket.getFuelValues().get(5));
    assertEquals(Double.valueOf(70.0), bucket.getFuelValues().get(3599));
    assertEquals(Double.valueOf(12.0), bucket.getSpeedValues().get(5));
    assertEquals(hour.getMillis(), bucket.getTimestamp().getMillis());
    assertEquals(2, mongoTemplate.count(new Query(), ProcessedTrimbleFuelSensorData.class));
  }

  @Test
  public void gapsOverTwentyMinutesAreRecorded() {
    // A gap of exactly 20 minutes is not recorded, nor is one with no previous time or location.
    assertNull(intelliCarService.updateGpsGapData(DAY, north(0), DAY.plusMinutes(20), north(100), "TS11"));
    assertNull(intelliCarService.updateGpsGapData(null, null, DAY, north(100), "TS11"));
    // Here the later time is passed first, yet the recorded gap runs from DAY to DAY plus 45
    // minutes.
    GPSGapData gap = intelliCarService.updateGpsGapData(DAY.plusMinutes(45), north(0), DAY, north(100), "TS11");
    assertEquals(DAY.getMillis(), gap.getGapStartDate().getMillis());
    assertEquals(DAY.plusMinutes(45).getMillis(), gap.getGapEndDate().getMillis());
  }
}
