/*
 * Defines the contract for a reverse geocoding store: it is loaded from a list of location
 * records, searched by latitude and longitude for a description, and kept in step by id through
 * create, update and delete calls. The one concrete method puts a rounded kilometre distance in
 * front of a description when the point lies beyond the default radius.
 */
package com.dortavik.chronos.common.service.reversegeocode;

import com.dortavik.chronos.common.constants.Constants;
import com.dortavik.chronos.common.model.RevGeoLocationData;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public abstract class ReverseGeoCodeService {

  private static final Logger log = LoggerFactory.getLogger(ReverseGeoCodeService.class);

  abstract public void initialize(List<RevGeoLocationData> revGeoLocationDataList);

  abstract public String searchGeoIndex(double lat, double lng);

  abstract public Boolean createGeoIndex(Long id, double lat, double lng,
      String locationDescription);

  abstract public Boolean updateGeoIndex(Long id, double lat, double lng,
      String locationDescription);

  abstract public Boolean deleteGeoIndex(Long id);

  /**
   * Converts metres to kilometres rounded to two decimals. For example, 12345 becomes 12.345, then
   * 1234.5; Math.round gives 1235, and dividing by 100 yields 12.35.
   */
  private double getRoundedDistance(double currentDistance) {
    currentDistance = currentDistance / 1000; // to convert meters in Kms
    currentDistance = currentDistance * 100; // to limit 2 digit precision of Kms
    currentDistance = Math.round(currentDistance);
    currentDistance = currentDistance / 100;
    return currentDistance;
  }

  /**
   * Within the radius the description comes back unchanged; beyond it the result reads, for
   * example, "12.35 Kms from " followed by the description.
   */
  public String getLocationDescriptionByDistance(String locationDescription,
      double currentDistance) {
    // Only distances beyond DEFAULT_RADIUS get the "N Kms from" prefix. The comparison is in the
    // raw unit of currentDistance, before any conversion.
    if (currentDistance > Constants.DEFAULT_RADIUS) {
      StringBuilder locationDescriptionBuilder = new StringBuilder();
      locationDescriptionBuilder.append(getRoundedDistance(currentDistance));
      locationDescriptionBuilder.append(" Kms from ");
      locationDescriptionBuilder.append(locationDescription);
      locationDescription = locationDescriptionBuilder.toString();
    }
    return locationDescription;
  }
}
