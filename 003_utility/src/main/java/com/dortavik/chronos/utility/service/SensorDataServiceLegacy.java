/*
 * Base for sensor-type services that turn raw readings of type T into ProcessedSensorData, store
 * raw readings, and query or delete processed data; subclasses supply those steps. Two concrete
 * helpers are shared. updateGpsGapData records a gap through GPSGapDataService when two fixes are
 * more than twenty minutes apart. updateDeltaDistance fills a processed point's elapsed seconds
 * and running distance from the previous fix. Both take the previously saved timestamp and
 * location from the caller and treat a null previous timestamp as the first point.
 */
package com.dortavik.chronos.utility.service;

import com.dortavik.chronos.common.model.GPSGapData;
import com.dortavik.chronos.common.model.ProcessedSensorData;
import com.dortavik.chronos.common.service.mysql.GPSGapDataService;
import com.dortavik.chronos.common.service.mysql.RegisteredClientService;
import com.dortavik.chronos.common.service.mysql.RegisteredSourceService;
import com.dortavik.chronos.common.util.ChronosUtils;

import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.Seconds;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.geo.GeoJsonPoint;
import org.springframework.stereotype.Service;

@Service
public abstract class SensorDataServiceLegacy<T>
{
   private static final Logger log = LoggerFactory.getLogger(SensorDataServiceLegacy.class);

   @Autowired
   private GPSGapDataService gpsGapDataService;

   @Autowired
   private RegisteredSourceService registeredSourceService;

   @Autowired
   private RegisteredClientService registeredClientService;

   /**
    * Speed limit in metres per second; a move implying this speed or more is not added to the
    * running distance in updateDeltaDistance.
    */
   private static double VEHICLE_MAX_SPEED = 33.4; // m/s

   public abstract ProcessedSensorData processSensorData(T sensorData);

   public abstract List<ProcessedSensorData> processSensorData(List<T> sensorDataList);

   public abstract List<ProcessedSensorData> processSensorDataForSource(List<T> sensorDataList);

   public abstract T save(T data);

   public abstract Map<String, List<ProcessedSensorData>> getProcessedSensorData(List<String> sourceIdList, DateTime startDate, DateTime endDate);

   public abstract void deleteSensorData(DateTime startDate, DateTime endDate);

   public abstract List<T> save(List<T> dataList);

   /**
    * Returns null unless a previous fix exists and the two timestamps are more than 20 minutes
    * (1,200,000 ms) apart in either direction. In that case a gap record from the earlier to the
    * later time is created and returned. Example: previous 10:00 and current 10:25 differ by
    * 1,500,000 ms, so a gap is stored.
    */
   public GPSGapData updateGpsGapData(DateTime previousSavedDate, GeoJsonPoint previousSavedLocation, DateTime currentGpsTimeDateTime,
                                      GeoJsonPoint currentLocation, String sourceId) {
      GPSGapData gpsGapData = null;
      if (null != previousSavedDate) {
         DateTime endDate = currentGpsTimeDateTime;
         DateTime startDate = previousSavedDate;

         long diffTime = endDate.getMillis() - startDate.getMillis();
         // Arrival order is not assumed: a negative difference is made positive and the dates are
         // swapped so startDate is the earlier one.
         if (diffTime < 0) {
            diffTime = diffTime * -1;
            DateTime tempDate = endDate;
            endDate = startDate;
            startDate = tempDate;
         }

         if (diffTime > (20 * 60 * 1000)) {
            log.info("Hey Not considering this data as time diff is high {} ", diffTime);
            gpsGapData = gpsGapDataService.createAndUpdateGPSGapData(startDate, previousSavedLocation, endDate, currentLocation, sourceId);
         }
      }
      return gpsGapData;
   }

   /**
    * Returns defaultDataClient as given, whatever sourceId is.
    */
   public String getDataClientOrDefault(String defaultDataClient, String sourceId) {
      return defaultDataClient;
   }

   /**
    * Acts only when the previous fix is older than this point, or when there is none; a previous
    * fix at the same time or later leaves the point untouched.
    */
   public void updateDeltaDistance(DateTime previousSavedDate, GeoJsonPoint previousSavedLocation,
                                   Double prevDistance, ProcessedSensorData processedSensorData) {
      if (null != previousSavedDate && previousSavedDate.isBefore(processedSensorData.getGpsTimestamp())) {
         // Zeros are set first, so a fix on a different day of the month gets a fresh total
         // instead of carrying prevDistance forward.
         processedSensorData.setDeltaDistance(0.0);
         processedSensorData.setDeltaSeconds(0);
         int deltaSeconds = Seconds.secondsBetween(previousSavedDate, processedSensorData.getGpsTimestamp()).getSeconds();
         if (previousSavedDate.getDayOfMonth() == processedSensorData.getGpsTimestamp().getDayOfMonth()) {
            processedSensorData.setDeltaSeconds(deltaSeconds);
            processedSensorData.setDeltaDistance(prevDistance);
            if (0 != deltaSeconds) {
               // Locations are GeoJSON points, so Y is latitude and X is longitude.
               double deltaDst = ChronosUtils.getDistanceInMeters(previousSavedLocation.getY(),
                       previousSavedLocation.getX(),
                       processedSensorData.getLocation().getY(),
                       processedSensorData.getLocation().getX());
               double speed = (deltaDst / deltaSeconds);
               // Example: 100 m in 10 s is 10 m/s, under 33.4, so 100 is added. 500 m in 10 s is
               // 50 m/s, so the jump is ignored and prevDistance stands.
               if (speed < VEHICLE_MAX_SPEED) {
                  processedSensorData.setDeltaDistance(prevDistance + deltaDst);
               }
            }
         }
      } else if (null == previousSavedDate) {
         processedSensorData.setDeltaDistance(0.0);
         processedSensorData.setDeltaSeconds(0);
      }
   }

}
