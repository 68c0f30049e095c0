/*
 * Haversine distance on a sphere of radius 6371 km, used by DistanceUtil and by the tests to build
 * expected values.
 */
package com.dortavik.chronos.common.util;

public class ChronosUtils {

  private static final double EARTH_RADIUS_IN_METERS = 6371000;

  /**
   * Great-circle (haversine) distance between two points given in degrees.
   */
  public static double getDistanceInMeters(double lat1, double lon1, double lat2, double lon2) {
    double deltaLat = Math.toRadians(lat2 - lat1);
    double deltaLon = Math.toRadians(lon2 - lon1);
    double a = Math.sin(deltaLat / 2) * Math.sin(deltaLat / 2)
        + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
        * Math.sin(deltaLon / 2) * Math.sin(deltaLon / 2);
    // The atan2 form stays accurate for short spans; 0.01 degree of latitude gives about 1112 m.
    return 2 * EARTH_RADIUS_IN_METERS * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
  }
}
