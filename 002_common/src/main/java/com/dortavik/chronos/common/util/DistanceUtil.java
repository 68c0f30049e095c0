package com.dortavik.chronos.common.util;

public class DistanceUtil {

  /**
   * The great-circle distance of ChronosUtils, in kilometres.
   */
  public static double distance(double lat1, double lon1, double lat2, double lon2) {
    return ChronosUtils.getDistanceInMeters(lat1, lon1, lat2, lon2) / 1000;
  }
}
