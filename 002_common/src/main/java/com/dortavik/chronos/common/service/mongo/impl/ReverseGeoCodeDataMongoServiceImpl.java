/*
 * Copies location rows from a MySQL repository into a Mongo repository as GeoJSON points, then
 * answers coordinate lookups against that Mongo data. A lookup queries Mongo with a radius that
 * grows after each empty result, picks the candidate with the smallest computed distance to the
 * query point, and returns its description. Matches found only after widening are prefixed with
 * that distance in kilometres, rounded to two decimals. An exception, or no match below the radius
 * cap, yields the fixed default text. Lookups read the collection that createReverseGeoCodeData
 * fills.
 */
package com.dortavik.chronos.common.service.mongo.impl;

import com.dortavik.chronos.common.model.RevGeoLocationData;
import com.dortavik.chronos.common.model.ReverseGeoCodeData;
import com.dortavik.chronos.common.repository.mongo.ReverseGeoCodeDataMongoRepository;
import com.dortavik.chronos.common.repository.mysql.RevGeoLocationDataMySqlRepository;
import com.dortavik.chronos.common.service.mongo.ReverseGeoCodeDataMongoService;
import com.dortavik.chronos.common.util.ChronosUtils;

import java.util.ArrayList;
import java.util.List;

import lombok.extern.slf4j.Slf4j;
import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.geo.GeoJsonPoint;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Slf4j
@Service
public class ReverseGeoCodeDataMongoServiceImpl implements ReverseGeoCodeDataMongoService {

  @Autowired
  private ReverseGeoCodeDataMongoRepository reverseGeoCodeDataMongoRepository;

  @Autowired
  private RevGeoLocationDataMySqlRepository revGeoLocationDataMySqlRepository;

  /**
   * Returned when no point is found below the radius cap or when the lookup throws.
   */
  private static String DEFAULT_LOCATION = "LOCATION_NOT_AVAILABLE";
  /**
   * Starting search radius; a match at this radius is returned without a distance prefix.
   */
  private static Integer DEFAULT_RADIUS = 300;
  /**
   * The loop stops once the radius reaches this cap, so with the growth below the last radius
   * queried is 17100.
   */
  private static Integer MAX_DEFAULT_RADIUS = 20000;
  /**
   * Multiplied by the iteration count, so the radius grows by 600, then 1200, then 1800, and so
   * on.
   */
  private static Integer BUFFER_RADIUS = 600;

  @Override
  public void createReverseGeoCodeData() {
    // Loads every MySQL location row; the result is cast to List before its size is logged.
    List<RevGeoLocationData> revGeoLocationDataList =
        (List<RevGeoLocationData>) revGeoLocationDataMySqlRepository.findAll();
    log.info("Reverse geo code data {}", revGeoLocationDataList.size());
    List<ReverseGeoCodeData> reverseGeoCodeDataList = new ArrayList<>();
    for (RevGeoLocationData revGeoLocationData : revGeoLocationDataList) {
      // Each document keeps the row's id and description; GeoJsonPoint takes longitude first, then
      // latitude.
      ReverseGeoCodeData reverseGeoCodeData = ReverseGeoCodeData
          .builder()
          .id(revGeoLocationData.getId())
          .dataClient("DORTAVIK")
          .locationDescription(revGeoLocationData.getLocationDescription())
          .location(new GeoJsonPoint(revGeoLocationData.getLongitude(),
              revGeoLocationData.getLatitude()))
          .timestamp(DateTime.now())
          .build();
      reverseGeoCodeDataList.add(reverseGeoCodeData);
    }
    // Writes all built documents in a single repository call after the loop.
    reverseGeoCodeDataMongoRepository.save(reverseGeoCodeDataList);
  }

  @Override
  public String getReverseGeoCodeLocation(Double lat, Double lon) {
    Integer radius = DEFAULT_RADIUS;
    String locationDescription = DEFAULT_LOCATION;
    try {
      // Widen the search radius by a growing step until a location is found or the limit is reached
      for (int i = 1; radius < MAX_DEFAULT_RADIUS; i++) {
        List<ReverseGeoCodeData> nearByLocation = reverseGeoCodeDataMongoRepository
            .findByLocation(new GeoJsonPoint(lon, lat), radius);
        if (!CollectionUtils.isEmpty(nearByLocation)) {
          ReverseGeoCodeData nearestGeoLocation =
              getNearestGeoLocation(lat, lon, nearByLocation);
          if (null != nearestGeoLocation) {
            // Only a widened search adds the distance; a hit at the starting radius returns the
            // bare description.
            if (radius > DEFAULT_RADIUS) {
              double currentDistance = getRoundedKms(nearestGeoLocation, lat, lon);
              StringBuilder locationDescriptionBuilder = new StringBuilder();
              locationDescriptionBuilder
                  .append(currentDistance)
                  .append(" Kms from ")
                  .append(nearestGeoLocation.getLocationDescription());
              // For example, a distance of 1.23 gives "1.23 Kms from " followed by the stored
              // description.
              locationDescription = locationDescriptionBuilder.toString();
            } else {
              locationDescription = nearestGeoLocation.getLocationDescription();
            }
          }
          // Stops widening at the first non-empty result, whether or not a nearest point was
          // chosen.
          break;
        }
        radius += i * BUFFER_RADIUS;
      }
    } catch(Exception ex){
      // Any exception ends the search, and the method returns the description held so far, which
      // is the default unless it was already replaced.
      log.error("Exception while rev geo code ", ex);
    }
    return locationDescription;
  }

  /**
   * Reads the stored point's Y as latitude and X as longitude, then divides the distance by 1000
   * and rounds it to two decimals: 1234.5 becomes 1.2345, then 123.45, which rounds to 123 and
   * returns 1.23.
   */
  private double getRoundedKms(ReverseGeoCodeData nearestGeoLocation, Double lat, Double lon) {
    double currentDistance = ChronosUtils
        .getDistanceInMeters(nearestGeoLocation.getLocation().getY(),
            nearestGeoLocation.getLocation().getX(), lat, lon);
    currentDistance = currentDistance / 1000;
    currentDistance = currentDistance * 100;
    currentDistance = Math.round(currentDistance);
    currentDistance = currentDistance / 100;
    return currentDistance;
  }

  /**
   * Returns the entry with the smallest computed distance to the query point; the strict
   * comparison keeps the earlier entry on a tie, and an empty or null list gives null.
   */
  private ReverseGeoCodeData getNearestGeoLocation(Double lat, Double lon, List<ReverseGeoCodeData> nearByLocation) {
    ReverseGeoCodeData reverseGeoCodeData = null;
    if (!CollectionUtils.isEmpty(nearByLocation)) {
      reverseGeoCodeData = nearByLocation.get(0);
      // A single candidate is returned without computing any distance.
      if (nearByLocation.size() > 1) {
        // Starting at the largest double lets the first entry's finite distance replace it on the
        // first comparison.
        double nearestDistance = Double.MAX_VALUE;
        for (ReverseGeoCodeData currentReverseGeoCodeData : nearByLocation) {
          double currentDistance = ChronosUtils
              .getDistanceInMeters(currentReverseGeoCodeData.getLocation().getY(),
                  currentReverseGeoCodeData.getLocation().getX(), lat, lon);
          if (currentDistance < nearestDistance) {
            nearestDistance = currentDistance;
            reverseGeoCodeData = currentReverseGeoCodeData;
          }
        }
      }
    }
    return reverseGeoCodeData;
  }
}
