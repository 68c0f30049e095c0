/*
 * Checks the Mongo point service against a live context. It covers reads by GPS time, added time
 * and source, the filters that drop points, reported distance, delete retention, temperature
 * deduplication and reads from vehicle data. clean() drops both collections before each test,
 * point() builds a northward track from T0, and metres() gives the expected haversine length.
 * Reported distance is kilometres times 1.09, and every distance assertion mirrors that.
 */
package com.dortavik.chronos.common.service.mongo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dortavik.chronos.common.CommonContextTest;
import com.dortavik.chronos.common.model.ProcessedSensorData;
import com.dortavik.chronos.common.model.VehicleData;
import com.dortavik.chronos.common.repository.mongo.VehicleDataMongoRepository;
import com.dortavik.chronos.common.util.ChronosUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.geo.GeoJsonPoint;

/**
 * Processed sensor data in Mongo and the import from the vehicle-data service.
 */
public class ProcessedSensorDataMongoServiceTest extends CommonContextTest {

  private static final double LAT = 12.9716;
  private static final double LON = 77.5946;
  /**
   * A fixed instant, so every window built from it is exact.
   */
  private static final DateTime T0 = new DateTime(2026, 5, 10, 9, 0);

  @Autowired
  private ProcessedSensorDataMongoService service;
  @Autowired
  private VehicleDataMongoRepository vehicleDataMongoRepository;

  @Before
  public void clean() {
    mongoTemplate.dropCollection(ProcessedSensorData.class);
    mongoTemplate.dropCollection(VehicleData.class);
  }

  /** A point `minutes` after T0, `northMetres` north of the origin, added at the same time. */
  private static ProcessedSensorData point(String sourceId, int minutes, double northMetres, float speed) {
    // The GPS time and the added time are set to the same instant, so added-time and GPS-time
    // queries see the same points.
    return ProcessedSensorData.builder().id(sourceId + ":" + minutes).sourceId(sourceId)
        .gpsTimestamp(T0.plusMinutes(minutes)).timestamp(T0.plusMinutes(minutes))
        .location(new GeoJsonPoint(LON, LAT + northMetres / 111195.0)).speed(speed).build();
  }

  private static double metres(double fromNorth, double toNorth) {
    return ChronosUtils.getDistanceInMeters(LAT + fromNorth / 111195.0, LON, LAT + toNorth / 111195.0, LON);
  }

  private static List<String> ids(List<ProcessedSensorData> points) {
    return points.stream().map(ProcessedSensorData::getId).collect(Collectors.toList());
  }

  @Test
  public void pointsAreStoredReadGroupedFilteredAndMeasured() {
    // Points are saved out of time order and across two calls, so the sorted ids below show that
    // results are ordered by time, not by insertion.
    service.save(point("KA01", 3, 300, 10));
    service.save(Arrays.asList(point("KA01", 2, 200, 10), point("KA01", 1, 100, 10),
        point("KA01", 4, 60000, 10), point("KA02", 1, 0, 5)));
    // A point without a location, used to see which reads drop it.
    ProcessedSensorData incomplete = point("KA01", 5, 400, 10);
    incomplete.setLocation(null);
    service.save(incomplete);

    DateTime end = T0.plusHours(1);
    assertEquals(Arrays.asList("KA01:1", "KA01:2", "KA01:3", "KA01:4", "KA01:5"),
        ids(service.getBySourceIdAndDateBetween("KA01", T0, end)));
    assertEquals(ids(service.getBySourceIdAndDateBetween("KA01", T0, end)),
        ids(service.getGPSOrderedDataBySourceIdAndDateBetween("KA01", T0, end)));
    // A 150 s added-time window holds the points at 60 s and 120 s; the one at 180 s falls
    // outside, giving 2.
    assertEquals(2, service.getBySourceIdAndAddedDateBetween("KA01", T0, T0.plusSeconds(150)).size());
    // The filtered read drops KA01:4, about 60 km from its neighbours within a minute, and KA01:5,
    // which has no location. The GPS-ordered filtered read drops only KA01:5.
    assertEquals(Arrays.asList("KA01:1", "KA01:2", "KA01:3"),
        ids(service.getFilteredDataBySourceIdAndDateBetween("KA01", T0, end)));
    assertEquals(Arrays.asList("KA01:1", "KA01:2", "KA01:3", "KA01:4"),
        ids(service.getFilteredGPSOrderedDataBySourceIdAndDateBetween("KA01", T0, end)));

    Map<String, List<ProcessedSensorData>> grouped =
        service.getBySourceIdInAndDateBetween(Arrays.asList("KA01", "KA02"), T0, end);
    assertEquals(5, grouped.get("KA01").size());
    assertEquals(Collections.singletonList("KA02:1"), ids(grouped.get("KA02")));
    assertEquals(ids(grouped.get("KA01")), ids(service
        .getByUnorderedDataBySourceIdInAndDateBetween(Arrays.asList("KA01", "KA02"), T0, end).get("KA01")));

    // Only the hops 100, 200, 300 m count, giving 200 m × 1.09 / 1000 = 0.218. The second overload
    // takes the already-read list and starts at T0+2 min, leaving 100 m.
    assertEquals(1.09 * metres(100, 300) / 1000, service.getDistanceBySourceAndDateBetween("KA01", T0, end), 1e-9);
    assertEquals(1.09 * metres(200, 300) / 1000, service.getDistanceBySourceAndDateBetween("KA01",
        T0.plusMinutes(2), end, service.getBySourceIdAndDateBetween("KA01", T0, end)), 1e-9);
  }

  @Test
  public void shortHopsCountOnlyWhileMoving() {
    // Only the last point reports a speed. The 100 m hop while standing is left out, and the 400 m
    // and 100 m hops after it count: (400 + 100) × 1.09 / 1000 = 0.545.
    List<ProcessedSensorData> standingThenDriving = Arrays.asList(point("KA03", 0, 0, 0),
        point("KA03", 1, 100, 0), point("KA03", 2, 500, 0), point("KA03", 3, 600, 12));
    assertEquals(1.09 * (metres(100, 500) + metres(500, 600)) / 1000,
        service.getDistanceByPSDList("KA03", standingThenDriving), 1e-9);
    List<ProcessedSensorData> standing = Arrays.asList(point("KA03", 0, 0, 0), point("KA03", 1, 100, 0));
    assertEquals(0, service.getDistanceByPSDList("KA03", standing), 0);
  }

  @Test
  public void deletesHappenOnlyInsideTheRetentionRules() {
    // Two days, 200 and 20 days back, each with one point an hour after midnight.
    DateTime old = DateTime.now().minusDays(200).withTimeAtStartOfDay();
    DateTime recent = DateTime.now().minusDays(20).withTimeAtStartOfDay();
    for (DateTime day : new DateTime[] {old, recent}) {
      service.save(ProcessedSensorData.builder().id("KA04:" + day.getMillis()).sourceId("KA04")
          .timestamp(day.plusHours(1)).build());
    }
    // Neither call removes anything: client 1 on the recent day, and a window opening two days
    // before the old day, leave both points.
    service.deleteBySourceIdAndDateBetween(1L, "KA04", recent, recent.plusDays(1));
    service.deleteBySourceIdAndDateBetween(1L, "KA04", old.minusDays(2), old.plusDays(1));
    assertEquals(2, mongoTemplate.count(null, ProcessedSensorData.class));
    // Client 1 on exactly the old day, and client 2 on the recent day, each remove one point.
    service.deleteBySourceIdAndDateBetween(1L, "KA04", old, old.plusDays(1));
    service.deleteBySourceIdAndDateBetween(2L, "KA04", recent, recent.plusDays(1));
    assertEquals(0, mongoTemplate.count(null, ProcessedSensorData.class));

    service.save(ProcessedSensorData.builder().id("KA05").sourceId("KA05").timestamp(recent.plusHours(1)).build());
    service.deleteByDateBetween(recent, recent.plusDays(1));
    assertEquals(1, mongoTemplate.count(null, ProcessedSensorData.class));
  }

  @Test
  public void temperatureReadingsAreDeduplicatedPerSource() {
    DateTime reading = T0.plusMinutes(5);
    // The first two points share a temperature time, the third is a minute later, and the point at
    // minute 9 has none. Two readings come back in ascending temperature time: the duplicate
    // collapses and the untimed point is left out.
    for (int i = 0; i < 3; i++) {
      ProcessedSensorData point = point("KA06", i, 0, 0);
      point.setTemperatureTimestamp(i < 2 ? reading : reading.plusMinutes(1));
      service.save(point);
    }
    service.save(point("KA06", 9, 0, 0));
    List<ProcessedSensorData> readings = service.getByUnorderedReferDataBySourceIdInAndDateBetween(
        Collections.singletonList("KA06"), T0, T0.plusHours(1)).get("KA06");
    assertEquals(2, readings.size());
    assertTrue(readings.get(0).getTemperatureTimestamp().isBefore(readings.get(1).getTemperatureTimestamp()));
  }

  @Test
  public void vehicleDataServicePointsComeBackGpsOrdered() {
    // Vehicle records are matched by vehicleNumber. v3 lies three hours out and w1 belongs to
    // KA08, so only v1 and v2 fall in KA07's hour.
    vehicleDataMongoRepository.save(Arrays.asList(
        VehicleData.builder().id("v2").vehicleNumber("KA07").timestamp(T0.plusMinutes(2)).speed(30.0)
            .location(new GeoJsonPoint(LON, LAT + 1000 / 111195.0)).build(),
        VehicleData.builder().id("v1").vehicleNumber("KA07").timestamp(T0.plusMinutes(1)).speed(30.0)
            .location(new GeoJsonPoint(LON, LAT)).locationDescription("Depot").build(),
        VehicleData.builder().id("v3").vehicleNumber("KA07").timestamp(T0.plusHours(3)).speed(30.0)
            .location(new GeoJsonPoint(LON, LAT)).build(),
        VehicleData.builder().id("w1").vehicleNumber("KA08").timestamp(T0.plusMinutes(1)).speed(30.0)
            .location(new GeoJsonPoint(LON, LAT)).build()));

    List<ProcessedSensorData> points =
        service.getGPSOrderedVDataBySourceIdAndDateBetween("KA07", T0, T0.plusHours(1));
    // Converted points keep the record's id, description and location, and its timestamp becomes
    // gpsTimestamp.
    assertEquals(Arrays.asList("v1", "v2"), ids(points));
    assertEquals("Depot", points.get(0).getLocationDescription());
    assertEquals(T0.plusMinutes(1).getMillis(), points.get(0).getGpsTimestamp().getMillis());
    assertEquals(LAT + 1000 / 111195.0, points.get(1).getLocation().getY(), 1e-9);
    Map<String, List<ProcessedSensorData>> perVehicle = service.getByUnorderedDataFromVDBySourceIdInAndDateBetween(
        Arrays.asList("KA07", "KA08"), T0, T0.plusHours(1));
    assertEquals(2, perVehicle.get("KA07").size());
    assertEquals("every vehicle asked for", Collections.singletonList("w1"), ids(perVehicle.get("KA08")));

    assertEquals(2, service.getBySourceIdAndTimeStampBetween("KA07", T0, T0.plusHours(1)).size());
    // v1 and v2 are 1000 m apart, giving 1000 × 1.09 / 1000 = 1.09.
    assertEquals(1.09 * metres(0, 1000) / 1000,
        service.getVDBySourceIdAndTimeStampBetween("KA07", T0, T0.plusHours(1)), 1e-9);
  }
}
