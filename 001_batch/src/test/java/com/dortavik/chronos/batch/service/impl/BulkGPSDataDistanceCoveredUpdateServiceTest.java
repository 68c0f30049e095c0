/*
 * Runs the daily distance batch in the Spring context of AppConfig and ChronosBatchConfig, with
 * points in MongoDB and sources and results in MariaDB. Each test starts from clean(), which
 * empties the tables and the point collection, registers client 1 and fixes yesterday's day
 * window. source() and point() then seed rows and points, the service runs, and row() reads back
 * what it wrote. Expected values come from metres(), which uses the same haversine formula as the
 * code under test. Because each track runs straight north, its length is the same summed hop by
 * hop or taken end to end.
 */
package com.dortavik.chronos.batch.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dortavik.chronos.batch.app.ChronosBatchApp;
import com.dortavik.chronos.batch.config.ChronosBatchConfig;
import com.dortavik.chronos.batch.service.BulkGPSDataDistanceCoveredUpdateService;
import com.dortavik.chronos.batch.service.GPSDataDistanceCoveredUpdateService;
import com.dortavik.chronos.common.config.AppConfig;
import com.dortavik.chronos.common.model.ProcessedSensorData;
import com.dortavik.chronos.common.model.VehicleDistanceCoveredData;
import com.dortavik.chronos.common.util.ChronosUtils;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.sql.DataSource;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.geo.GeoJsonPoint;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

/**
 * The daily distance batch in the context ChronosBatchApp builds, against MariaDB and the MongoDB
 * stand-in.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration(classes = {AppConfig.class, ChronosBatchConfig.class})
public class BulkGPSDataDistanceCoveredUpdateServiceTest {

  // Origin of every test track; points differ only in latitude, so each distance is a pure
  // northward offset.
  private static final double LAT = 18.5204;
  private static final double LON = 73.8567;

  @Autowired
  private BulkGPSDataDistanceCoveredUpdateService bulkService;
  @Autowired
  private GPSDataDistanceCoveredUpdateService sourceService;
  @Autowired
  private MongoTemplate mongoTemplate;
  @Autowired
  private DataSource dataSource;

  // Recreated in clean() before each test from the injected DataSource.
  private JdbcTemplate jdbc;
  // Midnight of yesterday at +05:30 and 23:59:59 the same day: the window the batch covers, and
  // the value expected in the date column.
  private DateTime dayStart;
  private DateTime dayEnd;

  @Before
  public void clean() {
    jdbc = new JdbcTemplate(dataSource);
    // Rows that refer to others by source_id or client_id are deleted before the rows they refer
    // to.
    for (String table : new String[] {"vehicle_distance_covered_data", "source_sensor_mapping",
        "registered_source", "registered_client"}) {
      jdbc.update("DELETE FROM " + table);
    }
    mongoTemplate.dropCollection(ProcessedSensorData.class);
    // withZoneRetainFields keeps the local 00:00 and only swaps the zone, so dayStart is midnight
    // at +05:30 rather than the JVM zone's midnight converted.
    dayStart = DateTime.now().minusDays(1).withTimeAtStartOfDay()
        .withZoneRetainFields(DateTimeZone.forOffsetHoursMinutes(5, 30));
    dayEnd = dayStart.withTime(23, 59, 59, 0);
    // Every source and distance row in these tests belongs to client id 1.
    jdbc.update("INSERT INTO registered_client (id, client_name, history_point) VALUES (1, 'DORTAVIK', 1)");
  }

  private void source(long id, String sourceId) {
    // registered_source_id and source_name both take the given string, which is also the sourceId
    // the points carry.
    jdbc.update("INSERT INTO registered_source (id, registered_source_id, client_id, source_name,"
        + " created_at, last_updated_at, is_active) VALUES (?, ?, 1, ?, 0, 0, 1)", id, sourceId, sourceId);
  }

  /** A point `minutes` after 08:00 of the day, `northMetres` north of the origin. */
  private void point(String sourceId, int minutes, double northMetres, Double odometer) {
    // The id is sourceId:minutes, so saving the same minute twice replaces the point. 111195
    // metres per degree is the 6371 km radius times pi over 180; for example, 3000 m north adds
    // about 0.02698 degrees of latitude. GeoJsonPoint takes longitude first.
    mongoTemplate.save(ProcessedSensorData.builder().id(sourceId + ":" + minutes).sourceId(sourceId)
        .gpsTimestamp(dayStart.withTime(8, 0, 0, 0).plusMinutes(minutes))
        .location(new GeoJsonPoint(LON, LAT + northMetres / 111195.0)).speed(10F).odometer(odometer)
        .build());
  }

  private VehicleDistanceCoveredData row(String sourceId) {
    // odometer is read with getObject so an SQL NULL stays null instead of becoming 0.0. Only the
    // first matching row is returned, and null when there is none.
    List<VehicleDistanceCoveredData> rows = jdbc.query(
        "SELECT source_id, distance_covered, odometer, date FROM vehicle_distance_covered_data WHERE source_id = ?",
        (rs, i) -> VehicleDistanceCoveredData.builder().sourceId(rs.getString(1))
            .distanceCovered(rs.getDouble(2)).odometer((Double) rs.getObject(3))
            .date(new DateTime(rs.getLong(4))).build(), sourceId);
    return rows.isEmpty() ? null : rows.get(0);
  }

  private static double metres(double fromNorth, double toNorth) {
    return ChronosUtils.getDistanceInMeters(LAT + fromNorth / 111195.0, LON, LAT + toNorth / 111195.0, LON);
  }

  @Test
  public void updateDistanceWritesOneRowPerRegisteredAndTataSource() throws Exception {
    // Source 13 gets no points, and source 12 also has a sensor mapping whose persistent
    // identifier carries its own points, so a row is expected under that identifier too.
    source(11, "MH01AA0001");
    source(12, "MH01AA0002");
    source(13, "MH01AA0003");
    jdbc.update("INSERT INTO source_sensor_mapping (source_id, sensor_device_id, data_source_type,"
        + " persistent_sensor_identifier, priority, created_at, last_updated_at, is_active)"
        + " VALUES (12, 'VIN-7', 'TATA', 'TATA:VIN-7', 1, 0, 0, 1)");
    point("MH01AA0001", 0, 0, 1000.0);
    point("MH01AA0001", 10, 3000, 1003.0);
    point("MH01AA0001", 20, 6000, 1006.0);
    point("MH01AA0002", 0, 0, null);
    point("MH01AA0002", 5, 1500, null);
    point("TATA:VIN-7", 0, 0, null);
    point("TATA:VIN-7", 30, 9000, 52.5);

    // The rows may not exist yet when this returns, so the loop below polls up to 100 times at 200
    // ms, about 20 seconds, until all three expected rows appear.
    bulkService.updateDistance(1L, 1);

    for (int i = 0; i < 100 && (null == row("MH01AA0002") || null == row("TATA:VIN-7")
        || null == row("MH01AA0001")); i++) {
      Thread.sleep(200);
    }
    VehicleDistanceCoveredData first = row("MH01AA0001");
    // Three collinear points 3000 m apart give 6000 m. The odometer is the last point's 1006.0,
    // and date is dayStart in millis.
    assertEquals(metres(0, 6000), first.getDistanceCovered(), 0.01);
    assertEquals(1006.0, first.getOdometer(), 0);
    assertEquals(dayStart.getMillis(), first.getDate().getMillis());
    assertEquals(metres(0, 1500), row("MH01AA0002").getDistanceCovered(), 0.01);
    assertEquals(metres(0, 9000), row("TATA:VIN-7").getDistanceCovered(), 0.01);
    assertNull("a source with no points gets no row", row("MH01AA0003"));
    // On the last point deltaDistance is the running total, 6000 m, while deltaSeconds is the gap
    // to the previous point: 20 - 10 minutes = 600 s.
    ProcessedSensorData last = mongoTemplate.findById("MH01AA0001:20", ProcessedSensorData.class);
    assertEquals(metres(0, 6000), last.getDeltaDistance(), 0.01);
    assertEquals(Integer.valueOf(600), last.getDeltaSeconds());
  }

  @Test
  public void batchStartEndsOnceTheDayIsWritten() throws Exception {
    source(11, "MH01AA0001");
    point("MH01AA0001", 0, 0, null);
    point("MH01AA0001", 10, 3000, null);
    // Runs the batch's main class in a child JVM on this test's classpath, with output to
    // target/batch-start.log. The test checks that the child exits by itself with status 0 after
    // writing the day.
    Process batch = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "--add-opens",
        "java.base/java.lang=ALL-UNNAMED", "-cp", System.getProperty("java.class.path"),
        ChronosBatchApp.class.getName()).redirectErrorStream(true)
        .redirectOutput(new File("target/batch-start.log")).start();
    try {
      assertTrue("the batch process ends", batch.waitFor(2, TimeUnit.MINUTES));
    } finally {
      // Kills the child in every case, so a batch that hangs past the two-minute wait does not
      // outlive the test.
      batch.destroyForcibly();
    }
    assertEquals(0, batch.exitValue());
    assertEquals(metres(0, 3000), row("MH01AA0001").getDistanceCovered(), 0.01);
  }

  @Test
  public void impossibleHopIsLeftOutAndNextPointIsMeasuredFromLastGoodOne() {
    // The second point lies 5000 m north one minute later, about 83 m/s. The expected 1000 m means
    // that hop is dropped and the third point is measured from the first.
    point("MH01AA0001", 0, 0, 500.0);
    point("MH01AA0001", 1, 5000, 0.0);
    point("MH01AA0001", 2, 1000, null);
    sourceService.updateDistanceForSource(1L, "MH01AA0001", dayStart, dayEnd);
    VehicleDistanceCoveredData row = row("MH01AA0001");
    assertEquals(metres(0, 1000), row.getDistanceCovered(), 0.01);
    assertNull("no point after the first carries a positive odometer", row.getOdometer());
  }

  @Test
  public void existingRowAndSpanOverTwoDaysAreLeftAlone() {
    point("MH01AA0001", 0, 0, null);
    point("MH01AA0001", 10, 3000, null);
    // A window ending a day after dayEnd spans two days and is expected to write nothing.
    sourceService.updateDistanceForSource(1L, "MH01AA0001", dayStart, dayEnd.plusDays(1));
    assertNull(row("MH01AA0001"));
    // A row already present for the day must survive a later run unchanged: 7.5 stays 7.5.
    jdbc.update("INSERT INTO vehicle_distance_covered_data (client_id, source_id, distance_covered, date,"
        + " created_at, last_updated_at, is_active) VALUES (1, 'MH01AA0001', 7.5, ?, 0, 0, 1)", dayStart.getMillis());
    sourceService.updateDistanceForSource(1L, "MH01AA0001", dayStart, dayEnd);
    assertEquals(7.5, row("MH01AA0001").getDistanceCovered(), 0);
  }

  @Test
  public void errorInOneSourceDoesNotStopTheNext() {
    point("MH01AA0001", 0, 0, null);
    // A point with no location makes the first source fail. Both calls below run unguarded, so the
    // failure must be handled inside updateDistanceForSource for the second source to still get
    // its 1500 m row.
    mongoTemplate.save(ProcessedSensorData.builder().id("broken").sourceId("MH01AA0001")
        .gpsTimestamp(dayStart.withTime(9, 0, 0, 0)).build());
    point("MH01AA0002", 0, 0, null);
    point("MH01AA0002", 5, 1500, null);
    sourceService.updateDistanceForSource(1L, "MH01AA0001", dayStart, dayEnd);
    sourceService.updateDistanceForSource(1L, "MH01AA0002", dayStart, dayEnd);
    assertNull(row("MH01AA0001"));
    assertEquals(metres(0, 1500), row("MH01AA0002").getDistanceCovered(), 0.01);
  }
}
