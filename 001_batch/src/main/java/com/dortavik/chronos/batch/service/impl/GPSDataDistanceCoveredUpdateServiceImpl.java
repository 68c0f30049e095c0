/*
 * Recomputes one source's distance for one day from its GPS readings. If a distance record already
 * exists for that day, it skips the work. Otherwise it sums the distances between consecutive
 * accepted readings, writes per-reading running totals back to Mongo, and saves a daily record
 * with the rounded total and the last positive odometer. Readings that imply a speed at or above
 * the limit are left out of the sum, and any exception is logged and swallowed.
 */
package com.dortavik.chronos.batch.service.impl;

import com.dortavik.chronos.batch.service.GPSDataDistanceCoveredUpdateService;
import com.dortavik.chronos.common.model.ProcessedSensorData;
import com.dortavik.chronos.common.model.VehicleDistanceCoveredData;
import com.dortavik.chronos.common.service.mongo.ProcessedSensorDataMongoService;
import com.dortavik.chronos.common.service.mysql.RegisteredSourceService;
import com.dortavik.chronos.common.service.mysql.VehicleDistanceCoveredDataService;
import com.dortavik.chronos.common.util.ChronosUtils;

import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Seconds;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class GPSDataDistanceCoveredUpdateServiceImpl implements GPSDataDistanceCoveredUpdateService {

  private static final Logger log = LoggerFactory
      .getLogger(GPSDataDistanceCoveredUpdateServiceImpl.class);

  @Autowired
  private RegisteredSourceService registeredSourceService;

  @Autowired
  private ProcessedSensorDataMongoService processedSensorDataMongoService;

  @Autowired
  private VehicleDistanceCoveredDataService vehicleDistanceCoveredDataService;

  // Vehicle Max speed is assumed to be 33.4 m/s
  private static double VEHICLE_MAX_SPEED = 33.4;

  @Override
  public void updateDistanceForSource(Long clientId, String sourceId,
      DateTime startTime, DateTime endTime) {
    try {
      log.info("Distance update API {} {} {} {}", clientId, sourceId, startTime, endTime);
      VehicleDistanceCoveredData existingVehicleDistanceCoveredData =
              vehicleDistanceCoveredDataService.getVehicleDistanceCoveredData(sourceId, startTime);
      // Skipping when a record exists stops reruns from overwriting a day already computed; a
      // window that spans two days of the month is refused as well.
      if (startTime.getDayOfMonth() != endTime.getDayOfMonth()
                  || (null != existingVehicleDistanceCoveredData)) {
        log.info("Not updating source {} start time {} end time {} ",
                  sourceId, startTime, endTime);
      } else {
        List<ProcessedSensorData> psdList = processedSensorDataMongoService
                .getGPSOrderedDataBySourceIdAndDateBetween(sourceId, startTime, endTime);
        if (!CollectionUtils.isEmpty(psdList)) {
          Double odometer = null;
          int dataSize = psdList.size();
          // prePSD is always the last accepted reading, so each later reading is measured from it
          // rather than from a rejected neighbour.
          ProcessedSensorData prePSD = psdList.get(0);
          prePSD.setDeltaDistance(0D/* initial as 0 meter */);
          double totalDistance = 0D;
          for (int i = 1; i < dataSize; i++) {
            ProcessedSensorData curPSD = psdList.get(i);
            Boolean validData = Boolean.TRUE;
            if (null != prePSD && null != curPSD) {
              int deltaSeconds = Seconds
                          .secondsBetween(prePSD.getGpsTimestamp(), curPSD.getGpsTimestamp())
                          .getSeconds();
              // Readings with the same whole-second timestamp add no distance, and because they
              // stay valid they become the new reference point.
              if (0 != deltaSeconds) {
                double deltaDistance =
                          ChronosUtils.getDistanceInMeters(
                                prePSD.getLocation().getY(), prePSD.getLocation().getX(),
                                curPSD.getLocation().getY(), curPSD.getLocation().getX());
                double speed = deltaDistance / deltaSeconds;
                // points implying a speed above the maximum are skipped as invalid
                if (speed < VEHICLE_MAX_SPEED) {
                  totalDistance += deltaDistance;
                } else {
                  validData = Boolean.FALSE;
                }
              }
              // Stores the running total so far, not the step distance; a rejected reading gets
              // the total unchanged.
              curPSD.setDeltaDistance(totalDistance);
              curPSD.setDeltaSeconds(deltaSeconds);
            }
            if (validData && null != curPSD) {
              prePSD = curPSD;
            }
            //considering latest valid odometer reading
            if (null != curPSD.getOdometer() && curPSD.getOdometer() > 0) {
              odometer = curPSD.getOdometer();
            }
          }
          // Rounds to three decimals, which is millimetres: 1234.5678 becomes 1234.568.
          double roundedDistance = Math.round(totalDistance * 1000.0) / 1000.0;
          log.info("Updating source {} start time {} end time {} data {} distance {} ",
                    sourceId, startTime, endTime, psdList.size(), roundedDistance);
          // Every reading is saved, rejected ones included, with the delta fields set above.
          processedSensorDataMongoService.save(psdList);
          updateDistanceCovered(clientId, sourceId, startTime, roundedDistance, odometer);
        }
      }
    } catch (Exception ex) {
      // Catching every exception here lets the caller's batch go on with its next source.
      log.error("Exception while computing distance {} ", ex.getMessage());
      log.error("Error updateDistanceForSource",ex);
    }
  }


  /**
   * Looks the record up again by source and window start, creates one only if none exists, then
   * fills it and saves it.
   */
  private void updateDistanceCovered(Long clientId, String sourceId, DateTime dateTime,
      double distanceCovered, Double odometer) {
    VehicleDistanceCoveredData vehicleDistanceCoveredData = vehicleDistanceCoveredDataService
        .getVehicleDistanceCoveredData(sourceId, dateTime);
    if (null == vehicleDistanceCoveredData) {
      vehicleDistanceCoveredData = new VehicleDistanceCoveredData();
    }
    fillVehicleDistanceCoveredData(vehicleDistanceCoveredData, clientId, sourceId, dateTime,
        distanceCovered, odometer);
    vehicleDistanceCoveredDataService.saveVehicleDistanceCoveredData(vehicleDistanceCoveredData);
  }

  /**
   * Sets the same five fields whether the record is new or existing; the date stored is the window
   * start.
   */
  private void fillVehicleDistanceCoveredData(
      VehicleDistanceCoveredData vehicleDistanceCoveredData, Long clientId, String sourceId,
      DateTime dateTime, double distanceCovered, Double odometer) {
    vehicleDistanceCoveredData.setSourceId(sourceId);
    vehicleDistanceCoveredData.setDistanceCovered(distanceCovered);
    vehicleDistanceCoveredData.setOdometer(odometer);
    vehicleDistanceCoveredData.setDate(dateTime);
    vehicleDistanceCoveredData.setClientId(clientId);
  }
}
