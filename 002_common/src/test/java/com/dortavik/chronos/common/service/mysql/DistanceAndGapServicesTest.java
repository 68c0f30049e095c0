/*
 * Exercises two MySQL-backed services from the shared test context, with both tables emptied
 * before each test. The first stores one distance figure per source and day, and answers lookups
 * by exact date, date range, a list of sources and client. The second stores one GPS gap row per
 * source. It folds an overlapping gap into that row instead of adding another, and returns null
 * when the call stores nothing new. Every date is a whole-day, hour or minute offset from DAY.
 */
package com.dortavik.chronos.common.service.mysql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dortavik.chronos.common.CommonContextTest;
import com.dortavik.chronos.common.model.GPSGapData;
import com.dortavik.chronos.common.model.VehicleDistanceCoveredData;

import java.util.Arrays;
import java.util.List;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.geo.GeoJsonPoint;

/**
 * Distance-covered records and GPS gap records.
 */
public class DistanceAndGapServicesTest extends CommonContextTest {

  /**
   * Midnight of a fixed day. Each saved date is a whole-day offset from it, so exact-date lookups
   * can match.
   */
  private static final DateTime DAY = new DateTime(2026, 3, 1, 0, 0);

  @Autowired
  private VehicleDistanceCoveredDataService vehicleDistanceCoveredDataService;
  @Autowired
  private GPSGapDataService gpsGapDataService;

  @Before
  public void clean() {
    // Emptying both tables keeps counts, such as the final COUNT(*), free of rows from other
    // tests.
    deleteRows("vehicle_distance_covered_data", "gps_gap_data");
  }

  /**
   * Saves one record for the client and source, dated dayOffset whole days after DAY.
   */
  private void day(long clientId, String sourceId, int dayOffset, double distance) {
    vehicleDistanceCoveredDataService.saveVehicleDistanceCoveredData(VehicleDistanceCoveredData.builder()
        .clientId(clientId).sourceId(sourceId).date(DAY.plusDays(dayOffset)).distanceCovered(distance).build());
  }

  @Test
  public void recordsAreFoundBySourceDayRangeListAndClient() {
    day(1, "BUS-1", 0, 10.5);
    day(1, "BUS-1", 1, 20.25);
    day(1, "BUS-1", 2, 30.0);
    day(2, "BUS-2", 1, 7.0);

    assertEquals(20.25, vehicleDistanceCoveredDataService
        .getVehicleDistanceCoveredData("BUS-1", DAY.plusDays(1)).getDistanceCovered(), 0);
    // One hour into a saved day finds nothing, so the single lookup matches the stored instant,
    // not the calendar day.
    assertNull(vehicleDistanceCoveredDataService.getVehicleDistanceCoveredData("BUS-1", DAY.plusHours(1)));
    // DAY itself is excluded: the day-0 record (10.5) is left out, leaving days 1 and 2 in date
    // order.
    List<VehicleDistanceCoveredData> after =
        vehicleDistanceCoveredDataService.getVehicleDistanceCoveredDataAfter("BUS-1", DAY);
    assertEquals(Arrays.asList(20.25, 30.0),
        Arrays.asList(after.get(0).getDistanceCovered(), after.get(1).getDistanceCovered()));
    // Both ends are included: DAY to DAY+1 returns the day-0 and day-1 records.
    assertEquals(2, vehicleDistanceCoveredDataService
        .getVehicleDistanceCoveredDataBetween("BUS-1", DAY, DAY.plusDays(1)).size());
    // Days 0 to 2 sum to 10.5 + 20.25 + 30.0 = 60.75. The delta absorbs floating-point rounding in
    // the sum.
    assertEquals(60.75, vehicleDistanceCoveredDataService
        .getVehicleDistanceCoveredBySourceAndDateBetween("BUS-1", DAY, DAY.plusDays(2)), 1e-9);
    // With start and end both on day 1, each listed source adds its one day-1 record.
    assertEquals(2, vehicleDistanceCoveredDataService.getVehicleDistanceCoveredData(
        Arrays.asList("BUS-1", "BUS-2"), DAY.plusDays(1), DAY.plusDays(1)).size());
    assertEquals(1, vehicleDistanceCoveredDataService
        .getVehicleDistanceCoveredDataByClient(2L, DAY, DAY.plusDays(5)).size());
  }

  @Test
  public void gapIsStoredWithItsEndsWidenedBackAndNotRepeatedInside() {
    GeoJsonPoint from = new GeoJsonPoint(73.85, 18.52);
    GeoJsonPoint to = new GeoJsonPoint(73.95, 18.60);
    // GeoJsonPoint takes longitude then latitude, so the start latitude is 18.52 and the end
    // longitude is 73.95.
    GPSGapData gap = gpsGapDataService.createAndUpdateGPSGapData(DAY.plusHours(10), from,
        DAY.plusHours(11), to, "BUS-1");
    assertEquals(Double.valueOf(18.52), gap.getStartLatitude());
    assertEquals(Double.valueOf(73.95), gap.getEndLongitude());

    // 10:10 to 10:50 lies inside the stored 10:00 to 11:00 gap, so nothing is written and null
    // comes back. Repeating the exact gap gets the same result.
    assertNull("inside the stored gap", gpsGapDataService.createAndUpdateGPSGapData(
        DAY.plusMinutes(610), from, DAY.plusMinutes(650), to, "BUS-1"));
    assertNull("the same gap again", gpsGapDataService.createAndUpdateGPSGapData(DAY.plusHours(10), from,
        DAY.plusHours(11), to, "BUS-1"));

    // Starting at 9:00 overlaps the stored gap, so the same row is updated. Its start moves to
    // 9:00 and its start point becomes this call's start point, latitude 18.60.
    GPSGapData widened = gpsGapDataService.createAndUpdateGPSGapData(DAY.plusHours(9), to,
        DAY.plusHours(11), from, "BUS-1");
    assertEquals(gap.getId(), widened.getId());
    assertEquals(DAY.plusHours(9).getMillis(), widened.getGapStartDate().getMillis());
    assertEquals(Double.valueOf(18.60), widened.getStartLatitude());

    // 10:30 falls inside the BUS-1 gap. BUS-2 has no gap, so the lookup is scoped by source.
    assertTrue(gpsGapDataService.getGpsGapDataContainingDate("BUS-2", DAY.plusMinutes(630)).isEmpty());
    assertEquals(1, gpsGapDataService.getGpsGapDataContainingDate("BUS-1", DAY.plusMinutes(630)).size());
    // A single row after four calls shows that the widening updated the row rather than inserting
    // one.
    assertEquals(Integer.valueOf(1), jdbc().queryForObject("SELECT COUNT(*) FROM gps_gap_data", Integer.class));
  }
}
