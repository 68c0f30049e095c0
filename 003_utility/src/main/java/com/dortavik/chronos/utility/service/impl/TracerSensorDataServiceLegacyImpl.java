/*
 * Merges Tracer temperature readings into the same per-vehicle Redis record that other sources
 * update. It also answers range queries and date-bounded deletes on the raw Tracer collection. A
 * single reading is saved raw and compared with the vehicle's current Redis record by temperature
 * timestamp. It is then either folded into that record or, once the record is old enough, given a
 * new id. The result reaches Redis and Mongo only if it is not older than the stored temperature
 * time. The range query turns raw readings into processed records grouped by source id in time
 * order.
 */
package com.dortavik.chronos.utility.service.impl;

import com.dortavik.chronos.common.constants.Constants;
import com.dortavik.chronos.common.enums.DataSourceType;
import com.dortavik.chronos.common.model.ProcessedSensorData;
import com.dortavik.chronos.common.service.mongo.ProcessedSensorDataMongoService;
import com.dortavik.chronos.common.service.redis.ProcessedSensorDataRedisService;
import com.dortavik.chronos.utility.model.TracerSensorData;
import com.dortavik.chronos.utility.repository.mongo.TracerSensorDataMongoRepository;
import com.dortavik.chronos.utility.service.SensorDataServiceLegacy;
import com.dortavik.chronos.utility.service.TracerSensorDataService;
import com.dortavik.chronos.utility.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Minutes;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Qualifier("tracer")
@Service
public class TracerSensorDataServiceLegacyImpl extends SensorDataServiceLegacy<TracerSensorData>
        implements TracerSensorDataService {

  private static final Logger log =
          LoggerFactory.getLogger(TracerSensorDataServiceLegacyImpl.class);
  /**
   * Readings dated less than this many minutes after the current record's processing time are
   * folded into that record instead of starting a new id.
   */
  private static int MAX_ALLOWED_LAG_MINUTES = 3;
  @Autowired private TracerSensorDataMongoRepository tracerSensorDataMongoRepository;
  @Autowired private ProcessedSensorDataRedisService processedSensorDataRedisService;
  @Autowired private ProcessedSensorDataMongoService processedSensorDataMongoService;

  /**
   * Unlike the IntelliCar version, this returns the Redis record even for a repeated reading. When
   * an exception occurs, it returns whatever had been built so far.
   */
  @Override
  public ProcessedSensorData processSensorData(TracerSensorData sensorData) {

    ProcessedSensorData processedSensorData = null;
    try {

      // Raw save errors are swallowed inside save, so a failed insert does not stop processing.
      save(sensorData);

      DateTime previousSavedDate = null;

      String vehicleNumber = CommonUtil.converToUpperCase(sensorData.getDeviceSourceId());
      String id = String.format("%s:%d", vehicleNumber, sensorData.getDateTime().getMillis());

      processedSensorData = processedSensorDataRedisService.getCurrentData(vehicleNumber);

      // Duplicates are detected on the temperature timestamp, not the GPS one.
      if (null != processedSensorData
              && sensorData.getDateTime().equals(
                      processedSensorData.getTemperatureTimestamp())) {

        log.info("Same data received from tracer {} ", vehicleNumber);
      } else {

        Boolean createPSD = Boolean.TRUE;

        if (null == processedSensorData) {
          processedSensorData = new ProcessedSensorData();
        } else {
          previousSavedDate = processedSensorData.getTemperatureTimestamp();

          // The lag runs from the record's processing time, set by DateTime.now when the id was
          // last assigned, to the reading's own time. A record stamped 10:00 takes a 10:02 reading
          // in place (lag 2), while a 10:05 reading (lag 5) gets a new id and timestamp. A reading
          // dated earlier gives a negative lag and is folded in.
          int sensorDataLag = Minutes
                  .minutesBetween(processedSensorData.getTimestamp(),
                          sensorData.getDateTime()).getMinutes();
          if (sensorDataLag < MAX_ALLOWED_LAG_MINUTES) {
            createPSD = Boolean.FALSE;
          }
        }

        // Fields other than id, source and timestamp, including GPS data from other sources, stay
        // on the object either way.
        if (createPSD) {
          processedSensorData.setId(id);
          processedSensorData.setSourceId(vehicleNumber);
          processedSensorData.setTimestamp(DateTime.now());

          log.info("Updating raw fields tracer {} : {} ", id, vehicleNumber);
        }

        updateTemperatureData(processedSensorData, sensorData);

        // Older readings are not written anywhere here, whereas the IntelliCar path still saves
        // them to Mongo.
        if (null == previousSavedDate
                || !previousSavedDate.isAfter(processedSensorData.getTemperatureTimestamp())) {

          processedSensorDataRedisService.setCurrentData(processedSensorData);
          processedSensorDataMongoService.save(processedSensorData);
        }
      }
    } catch (Exception ex) {

      log.error("Error while processing data tracer {} ", ex.getMessage());
      log.error("Error tracer processSensorData", ex);
    }
    return processedSensorData;
  }

  @Override
  public List<ProcessedSensorData> processSensorData(List<TracerSensorData> sensorDataList) {
    return null;
  }

  @Override
  public List<ProcessedSensorData> processSensorDataForSource(
          List<TracerSensorData> sensorDataList) {
    return null;
  }

  private void updateTemperatureData(
          ProcessedSensorData processedSensorData, TracerSensorData sensorData) {
    processedSensorData.setEngineVoltage(sensorData.getEngVolt());
    processedSensorData.setAverageTemperature(sensorData.getAvrgDegC());
    processedSensorData.setTemperatureDataSourceType(DataSourceType.TRACER);
    processedSensorData.setTemperatureTimestamp(sensorData.getDateTime());
    // Only temperature-related fields and engine voltage are replaced; GPS and fuel fields keep
    // their values.
    processedSensorData.setTemperatures(sensorData.convertedTempList());
  }

  /**
   * Returns null when the repository save throws; the error is only logged.
   */
  @Override
  public TracerSensorData save(TracerSensorData data) {
    TracerSensorData tracerSensorData = null;
    try {
      tracerSensorData = tracerSensorDataMongoRepository.save(data);
    } catch (Exception extsd) {
      log.error("Error mongo tsd", extsd);
    }
    return tracerSensorData;
  }

  @Override
  public List<TracerSensorData> save(List<TracerSensorData> sensorDataList) {
    return tracerSensorDataMongoRepository.save(sensorDataList);
  }

  @Override
  public Map<String, List<ProcessedSensorData>> getProcessedSensorData(List<String> sourceIdList,
                                                                       DateTime startDate, DateTime endDate) {

    List<TracerSensorData> tracerSensorDataList = tracerSensorDataMongoRepository
            .findByVehicleNumberInAndDateTimeBetween(sourceIdList, startDate, endDate);
    log.info("Tracer data received size {}", tracerSensorDataList.size());

    List<ProcessedSensorData> processedSensorDataList = new ArrayList<>();
    for (TracerSensorData tracerSensorData : tracerSensorDataList) {
      ProcessedSensorData psd = tracerSensorData.toProcessedSensorData();
      // Both timestamps take the reading time; the grouping below filters and sorts on the
      // temperature one.
      psd.setGpsTimestamp(tracerSensorData.getDateTime());
      psd.setTemperatureTimestamp(tracerSensorData.getDateTime());
      processedSensorDataList.add(psd);
    }

    return getReferSourceIdToPSDMap(processedSensorDataList);
  }

  private Map<String, List<ProcessedSensorData>> getReferSourceIdToPSDMap(
          List<ProcessedSensorData> processedSensorDataList) {

    // Drops records without a temperature timestamp, sorts ascending by it and groups by source
    // id. groupingBy keeps encounter order even on a parallel stream, so each vehicle's list stays
    // in time order.
    return processedSensorDataList
            .parallelStream()
            .filter(
                    processedSensorData -> null != processedSensorData.getTemperatureTimestamp())
            .sorted((processedSensorData1, processedSensorData2) ->
                    processedSensorData1.getTemperatureTimestamp()
                            .compareTo(processedSensorData2.getTemperatureTimestamp()))
            .collect(Collectors.groupingBy(processedSensorData -> processedSensorData.getSourceId()));
  }

  @Override
  public void deleteSensorData(DateTime startDate, DateTime endDate) {

    log.info("Delete tracer data called between {} : {}", startDate, endDate);

    DateTime currentDateTime = DateTime.now();
    // Deletes only a range shorter than MAX_ALLOWED_DELETE_DAYS whose end lies more than
    // MIN_ALLOWED_DELETE_PAST_DAYS before now; otherwise the call just logs and returns. Both
    // checks count whole days, so partial days are truncated.
    if (Days.daysBetween(startDate, endDate).getDays() < Constants.MAX_ALLOWED_DELETE_DAYS
            && Days.daysBetween(endDate, currentDateTime).getDays()
            > Constants.MIN_ALLOWED_DELETE_PAST_DAYS) {

      tracerSensorDataMongoRepository.deleteByDateTimeBetween(startDate,
              endDate);
    }

    log.info("Delete tracer data call finised !!");
  }
}
