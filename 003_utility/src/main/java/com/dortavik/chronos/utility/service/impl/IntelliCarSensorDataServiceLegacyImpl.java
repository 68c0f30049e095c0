/*
 * Turns IntelliCar vehicle readings into the shared processed record kept per vehicle in Redis and
 * Mongo. Each reading is stored raw and merged into the vehicle's current Redis record: GPS, fuel,
 * engine, battery, data client and delta distance. The result is always written to Mongo, but to
 * the Redis current and history entries only when it is not older than what Redis holds. The list
 * entry point groups readings by device and gathers them into batches. Each batch is sorted by
 * date and fed one reading at a time through the single-reading method, so a vehicle's readings
 * reach Redis oldest first.
 */
package com.dortavik.chronos.utility.service.impl;

import com.dortavik.chronos.common.enums.DataSourceType;
import com.dortavik.chronos.common.model.ProcessedSensorData;
import com.dortavik.chronos.common.service.mongo.ProcessedSensorDataMongoService;
import com.dortavik.chronos.common.service.redis.ProcessedSensorDataRedisService;
import com.dortavik.chronos.common.service.reversegeocode.ReverseGeoCodeServiceFactory;
import com.dortavik.chronos.utility.model.IntelliCarSensorData;
import com.dortavik.chronos.utility.repository.mongo.IntelliCarSensorDataMongoRepository;
import com.dortavik.chronos.utility.service.IntelliCarSensorDataService;
import com.dortavik.chronos.utility.service.SensorDataServiceLegacy;
import com.dortavik.chronos.utility.util.CommonUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.mongodb.core.geo.GeoJsonPoint;
import org.springframework.stereotype.Service;

@Service
@Qualifier("intellicar")
public class IntelliCarSensorDataServiceLegacyImpl extends SensorDataServiceLegacy<IntelliCarSensorData>
        implements IntelliCarSensorDataService {

  private static final Logger log =
          LoggerFactory.getLogger(IntelliCarSensorDataServiceLegacyImpl.class);
  /**
   * A pending batch is processed once it holds more than this many readings. Whole device groups
   * are added at once, so a batch can exceed it; for example, groups of 300 and 400 give one batch
   * of 700.
   */
  private static Integer BATCH_SIZE = 500;
  private static String DORTAVIK_DATA_CLIENT = "DORTAVIK";

  @Autowired private ProcessedSensorDataRedisService processedSensorDataRedisService;
  @Autowired private ProcessedSensorDataMongoService processedSensorDataMongoService;
  @Autowired private ReverseGeoCodeServiceFactory reverseGeoCodeServiceFactory;
  @Autowired private IntelliCarSensorDataMongoRepository intelliCarSensorDataMongoRepository;

  /**
   * Returns the merged record only when it was rebuilt. A repeated timestamp, or an exception
   * thrown before dataUpdated is set, gives null. An exception from the final Mongo save still
   * returns the record.
   */
  @Override
  public ProcessedSensorData processSensorData(IntelliCarSensorData sensorData) {
    ProcessedSensorData processedSensorData = null;
    Boolean dataUpdated = Boolean.FALSE;
    try {
      // Raw storage failures are logged and swallowed so the reading is still merged into the
      // processed record.
      try {
        save(sensorData);
      } catch (Exception ext) {
        log.error("Error mongo while saving intellicar raw data ", ext);
      }

      DateTime previousSavedDate = null;
      GeoJsonPoint previousSavedLocation = null;
      Double prevDistance = 0.0;

      String vehicleNumber = CommonUtil.converToUpperCase(sensorData.getDeviceSourceId());
      // The processed id joins the upper-cased vehicle number and the GPS time in epoch millis;
      // for example, a reading for "ka01" at millis 1000 gets "KA01:1000".
      String id = String.format("%s:%d", vehicleNumber, sensorData.getDate().getMillis());

      String dataClientOrDefault = getDataClientOrDefault(DORTAVIK_DATA_CLIENT, vehicleNumber);

      // The Redis record is the running state per vehicle; its previous timestamp, location and
      // delta distance feed the distance update below.
      processedSensorData = processedSensorDataRedisService.getCurrentData(vehicleNumber);

      // A reading whose time equals the stored GPS time is treated as already processed, and
      // nothing is written.
      if (null != processedSensorData
              && sensorData.getDate().equals(processedSensorData.getGpsTimestamp())) {

        log.info("Previous and current point is same {} ", id);

      } else {
        // Reusing the Redis object carries over fields this method never sets, such as the
        // temperature fields written by the Tracer service under the same vehicle number.
        if (null == processedSensorData) {
          processedSensorData = new ProcessedSensorData();
        } else {
          previousSavedDate = processedSensorData.getGpsTimestamp();
          previousSavedLocation = processedSensorData.getLocation();
          if (null != processedSensorData.getDeltaDistance()) {
            prevDistance = processedSensorData.getDeltaDistance();
          }
        }
        processedSensorData.setId(id);
        processedSensorData.setSourceId(vehicleNumber);
        processedSensorData.setTimestamp(DateTime.now());

        updateGPSData(processedSensorData, sensorData);
        updateFuelData(processedSensorData, sensorData);
        processedSensorData.setDataClient(dataClientOrDefault);

        // The previous values were captured before updateGPSData overwrote location and timestamp,
        // so the inherited update can compare the old point against the new one.
        updateDeltaDistance(previousSavedDate, previousSavedLocation, prevDistance,
                processedSensorData);

        // Only move the current/history data forward, never backwards in time.
        if (null == previousSavedDate
                || !previousSavedDate.isAfter(processedSensorData.getGpsTimestamp())) {

          // A late reading is still saved to Mongo below, but leaves the Redis current and history
          // entries untouched.
          processedSensorDataRedisService.setCurrentData(processedSensorData);
          processedSensorDataRedisService.updateHistoryData(processedSensorData);
        }
        dataUpdated = Boolean.TRUE;
        log.info("Intellicar sensor data log {} ", processedSensorData.toString());
        processedSensorDataMongoService.save(processedSensorData);
      }
    } catch (Exception ex) {

      log.error("Error while processing data intellicar {} ", ex.getMessage());
      log.error("Error intellicar processSensorData", ex);
    }
    if (dataUpdated) {
      return processedSensorData;
    }
    return null;
  }

  @Override
  public List<ProcessedSensorData> processSensorData(List<IntelliCarSensorData> sensorDataList) {

    // Group by source id.
    Map<String, List<IntelliCarSensorData>> sourceIdToSensorDataListMap = new HashMap<>();
    for (IntelliCarSensorData sensorData : sensorDataList) {
      if (null == sourceIdToSensorDataListMap.get(sensorData.getDeviceSourceId())) {
        sourceIdToSensorDataListMap.put(sensorData.getDeviceSourceId(), new ArrayList<>());
      }
      sourceIdToSensorDataListMap.get(sensorData.getDeviceSourceId()).add(sensorData);
    }

    List<IntelliCarSensorData> currentIntelliCarSensorData = new ArrayList<>();
    List<ProcessedSensorData> processedSensorDataList = new ArrayList<>();
    sourceIdToSensorDataListMap.entrySet()
            .forEach(entry -> {
              currentIntelliCarSensorData.addAll(entry.getValue());
              // The size check runs only after a whole group is added, so one device's readings
              // are never split across batches.
              if (currentIntelliCarSensorData.size() > BATCH_SIZE) {
                processedSensorDataList.addAll(processSensorDataForSource(currentIntelliCarSensorData));
                currentIntelliCarSensorData.clear();
              }
            });
    // Readings left below the threshold, including the whole input when it is small, form a final
    // batch; an empty input returns an empty list.
    if (!currentIntelliCarSensorData.isEmpty()) {
      processedSensorDataList.addAll(processSensorDataForSource(currentIntelliCarSensorData));
    }
    return processedSensorDataList;
  }

  @Override
  public List<ProcessedSensorData> processSensorDataForSource(
          List<IntelliCarSensorData> intelliCarSensorDataList) {

    // Sorts the given list in place by reading date, so within a mixed batch each device's
    // readings are still handled oldest first; a null date would throw here.
    Collections.sort(intelliCarSensorDataList, new Comparator<IntelliCarSensorData>() {
      @Override
      public int compare(IntelliCarSensorData data1, IntelliCarSensorData data2) {
        return data1.getDate().compareTo(data2.getDate());
      }
    });

    List<ProcessedSensorData> updatedProcessedSensorDataList = new ArrayList<>();
    for (IntelliCarSensorData sensorData : intelliCarSensorDataList) {

      // The raw id uses the device id as received, while the processed id upper-cases it.
      sensorData.setId(
              String.format("%s:%d", sensorData.getDeviceSourceId(), sensorData.getDate().getMillis()));

      // Duplicates and failed readings come back as null and are left out of the result.
      ProcessedSensorData savedProcessedSensorData = processSensorData(sensorData);
      if (null != savedProcessedSensorData) {
        updatedProcessedSensorDataList.add(savedProcessedSensorData);
      }
    }
    return updatedProcessedSensorDataList;
  }


  /**
   * Copies position, speed, GPS time and odometer; GeoJsonPoint takes longitude first, then
   * latitude.
   */
  private void updateGPSData(
          ProcessedSensorData processedSensorData, IntelliCarSensorData sensorData) {
    processedSensorData.setLocation(new GeoJsonPoint(sensorData.getLongitude(),
            sensorData.getLatitude()));
    // The fail-safe lookup takes latitude first, the reverse of the point's order.
    String locationDes = reverseGeoCodeServiceFactory.getFailSafeReverseGeocodeLocationDescription(
            sensorData.getLatitude(), sensorData.getLongitude());
    processedSensorData.setLocationDescription(locationDes);
    processedSensorData.setSpeed(sensorData.getSpeed());
    processedSensorData.setGpsTimestamp(sensorData.getDate());
    processedSensorData.setOdometer(sensorData.getOdometer());
    processedSensorData.setGpsDataSourceType(DataSourceType.INTELLICAR);
  }

  private void updateFuelData(
          ProcessedSensorData processedSensorData, IntelliCarSensorData sensorData) {
    // Engine status changes only when the reading carries an ignition status, so a missing one
    // keeps the previous value. Fuel and battery are overwritten even with null.
    if (null != sensorData.getIgnStatus()) {
      processedSensorData.setEngineStatus(
              sensorData.getIntelliCarEngineStatus(sensorData.getIgnStatus()));
    }
    processedSensorData.setFuel(sensorData.getFuelValue());
    processedSensorData.setBatteryLevel(sensorData.getVehbattery());
  }

  @Override
  public IntelliCarSensorData save(IntelliCarSensorData data) {
    return intelliCarSensorDataMongoRepository.save(data);
  }

  @Override
  public Map<String, List<ProcessedSensorData>> getProcessedSensorData(List<String> sourceIdList,
                                                                       DateTime startDate, DateTime endDate) {
    return null;
  }

  @Override
  public List<IntelliCarSensorData> save(List<IntelliCarSensorData> list) {
    return intelliCarSensorDataMongoRepository.save(list);
  }

  @Override
  public List<IntelliCarSensorData> getIntelliCarSensorData(String vehicleNumber,
                                                            DateTime startTime, DateTime endTime) {
    return intelliCarSensorDataMongoRepository.findByVehicleNumberAndTimestampBetweenOrderByTimestampAsc(
            vehicleNumber, startTime.getMillis(), endTime.getMillis());
  }

  @Override
  public void deleteSensorData(DateTime startDate, DateTime endDate) {
    log.info("DO nothing!!");
  }
}
