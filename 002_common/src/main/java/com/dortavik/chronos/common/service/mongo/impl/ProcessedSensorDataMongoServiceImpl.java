/*
 * Stores, fetches and deletes processed sensor records through a Mongo repository, and also builds
 * the same record type from vehicle data fetched over HTTP. Query methods return raw lists, lists
 * sorted by GPS time, or per-source maps built by grouping helpers. The distance methods share one
 * pipeline: drop records missing source, location or time, sort by time, reject fixes whose
 * implied speed from the last accepted fix reaches VEHICLE_MAX_SPEED, then sum the hops between
 * the fixes that remain. Deletes run only when the date range and its age pass guards based on the
 * Constants day limits.
 */
package com.dortavik.chronos.common.service.mongo.impl;

import com.dortavik.chronos.common.constants.Constants;
import com.dortavik.chronos.common.dto.VehicleDataDto;
import com.dortavik.chronos.common.model.ProcessedSensorData;
import com.dortavik.chronos.common.model.VehicleData;
import com.dortavik.chronos.common.repository.mongo.ProcessedSensorDataMongoRepository;
import com.dortavik.chronos.common.repository.mongo.VehicleDataMongoRepository;
import com.dortavik.chronos.common.service.mongo.ProcessedSensorDataMongoService;
import com.dortavik.chronos.common.util.ChronosUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Seconds;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.data.mongodb.core.geo.GeoJsonPoint;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.web.client.RestTemplate;

@Service public class ProcessedSensorDataMongoServiceImpl implements ProcessedSensorDataMongoService {
  private static final Logger log =
      LoggerFactory.getLogger(ProcessedSensorDataMongoServiceImpl.class);

  /**
   * Used only by getPsdFromVehicleData for the GET call to the vehicle data endpoint.
   */
  @Qualifier("restTemplateSixtySecondTimeout")
  @Autowired
  private RestTemplate customLazyRestTemplate;

  /**
   * Base prefixed to the vehicle data path in getPsdFromVehicleData.
   */
  @Value("${chronos.vehicledata.url}")
  private String vehicleDataUrl;

  @Autowired private ProcessedSensorDataMongoRepository processedSensorDataMongoRepository;
  @Autowired private VehicleDataMongoRepository vehicleDataMongoRepository;
  /**
   * Compared with the distance between two fixes divided by their whole-second gap; a fix at or
   * above this implied speed is dropped from the distance filters.
   */
  private static double VEHICLE_MAX_SPEED = 33.4;
  /**
   * Hops at or above this length are always added to distance; shorter hops go through the
   * standing-still check in the distance methods.
   */
  private static double THRESHOLD_DISTANCE = 300.0;

  /**
   * Any exception from the repository is logged and swallowed, so the caller gets no sign that the
   * save failed.
   */
  @Override public void save(final ProcessedSensorData processedSensorData) {
    try{
      processedSensorDataMongoRepository.save(processedSensorData);
    } catch(final Exception expsd){
      log.error("Error saving psd mongo",expsd);
    }
  }

  /**
   * Unlike the single-record save, exceptions here reach the caller.
   */
  @Override public void save(final List<ProcessedSensorData> processedSensorDataList) {
    processedSensorDataMongoRepository.save(processedSensorDataList);
  }

  @Override public List<ProcessedSensorData> getBySourceIdAndDateBetween(final String sourceId,
      final DateTime startDate, final DateTime endDate) {
    return processedSensorDataMongoRepository.
        findBySourceIdAndGpsTimestampBetweenOrderByGpsTimestamp(sourceId, startDate, endDate);
  }

  /**
   * Filters on the stored timestamp field rather than the GPS timestamp used by
   * getBySourceIdAndDateBetween.
   */
  @Override public List<ProcessedSensorData> getBySourceIdAndAddedDateBetween(String sourceId, DateTime startDate,
      DateTime endDate) {
    return processedSensorDataMongoRepository.findBySourceIdAndTimestampBetweenOrderByTimestamp(sourceId,startDate,endDate);
  }
  @Override
  public Integer getRetentionDaysByClientId(final Long clientId) {
    // Clients 2, 3, 4 and 5 get MIN_ALLOWED_DELETE_PAST_DAYS; any other id, including null
    // (contains(null) is false), keeps MIN_PAST_INTERVAL_DAYS.
    Integer retentionDays = Constants.MIN_PAST_INTERVAL_DAYS;
    List<Long> clientIdList = Arrays.asList(2L, 3L, 4L, 5L);
    if(clientIdList.contains(clientId)){
      retentionDays = Constants.MIN_ALLOWED_DELETE_PAST_DAYS;
    }
    return retentionDays;
  }

  @Override public void deleteBySourceIdAndDateBetween(Long clientId, final String sourceId, final DateTime startDate,
      final DateTime endDate) {
    log.info("Delete PSD called {} {} {}", sourceId, startDate, endDate);
    DateTime currentDateTime = DateTime.now();
    // Both guards use whole days from Days.daysBetween, which truncates: a range of 1 day 23 hours
    // counts as 1. The range must be shorter than MAX_ALLOWED_DELETE_DAYS and endDate must be
    // older than the client's retention days; otherwise nothing is deleted and only the log below
    // runs.
    if (Days.daysBetween(startDate,endDate).getDays() < Constants.MAX_ALLOWED_DELETE_DAYS
        && Days.daysBetween(endDate, currentDateTime).getDays() > getRetentionDaysByClientId(clientId)) {
      // Matches on the stored timestamp, not the GPS timestamp.
      processedSensorDataMongoRepository.
          deleteBySourceIdAndTimestampBetween(sourceId, startDate, endDate);
      return;
    }
    // The first value logged is the range length in milliseconds, the second the age of endDate in
    // days.
    log.info("Condition didn't match {} :: {}", endDate.getMillis() - startDate.getMillis(),
        Days.daysBetween(endDate, currentDateTime).getDays());
  }

  @Override
  public void deleteByDateBetween(DateTime startDate, DateTime endDate) {
    log.info("Delete PSD called {} {}", startDate, endDate);
    DateTime currentDateTime = DateTime.now();
    if (Days.daysBetween(startDate,endDate).getDays() < Constants.MAX_ALLOWED_DELETE_DAYS
        && Days.daysBetween(endDate,currentDateTime).getDays() > getRetentionDaysByClientId(1L)){
      processedSensorDataMongoRepository.deleteByTimestampBetween(startDate,endDate);
      log.info("Delete PSD finished {} {}", startDate, endDate);
      return;
    }
    log.info("Condition didn't match {} :: {}", (endDate.getMillis() - startDate.getMillis()),
        Days.daysBetween(endDate, currentDateTime).getDays());
  }

  @Override public List<ProcessedSensorData> getFilteredDataBySourceIdAndDateBetween(
      final String sourceId, final DateTime startDate, final DateTime endDate) {
    final List<ProcessedSensorData> psd = processedSensorDataMongoRepository.
        findBySourceIdAndGpsTimestampBetweenOrderByGpsTimestamp(sourceId, startDate, endDate);
    // The repository result is passed on to the speed filter, which sorts again and drops
    // implausible jumps.
    return filterGPSDataBasedOnLocation(sourceId, psd);
  }

  @Override public List<ProcessedSensorData> getGPSOrderedDataBySourceIdAndDateBetween(
      final String sourceId, final DateTime startDate, final DateTime endDate) {
    final List<ProcessedSensorData> sensorDataList =
        processedSensorDataMongoRepository
            .findBySourceIdAndGpsTimestampBetween(sourceId, startDate, endDate);
    // Sorting happens in memory because this query has no ordering; a record with a null GPS
    // timestamp makes Comparator.comparing throw NullPointerException.
    sensorDataList.sort(Comparator.comparing(ProcessedSensorData::getGpsTimestamp));
    return sensorDataList;
  }

  @Override
  public List<ProcessedSensorData> getGPSOrderedVDataBySourceIdAndDateBetween(String sourceId,
      DateTime startDate, DateTime endDate) {
    // Data comes from the HTTP vehicle data service, not from Mongo.
    final List<ProcessedSensorData> sensorDataList =
        getPsdFromVehicleData(sourceId, startDate, endDate);
    sensorDataList.sort(Comparator.comparing(ProcessedSensorData::getGpsTimestamp));
    return sensorDataList;
  }

  @Override public List<ProcessedSensorData> getFilteredGPSOrderedDataBySourceIdAndDateBetween(
      final String sourceId, final DateTime startDate, final DateTime endDate) {
    final List<ProcessedSensorData> sensorDataList =
        processedSensorDataMongoRepository
            .findBySourceIdAndGpsTimestampBetween(sourceId, startDate, endDate);
    log.info("Sensor data list size {}", sensorDataList.size());
    // Only drops records lacking source, location or GPS time and sorts; no speed filtering is
    // applied here.
    return filterDataBasedOnSourceAndGPS(sensorDataList);
  }


  @Override public Map<String, List<ProcessedSensorData>> getBySourceIdInAndDateBetween(
      final List<String> sourceIdList, final DateTime startDate, final DateTime endDate) {
    final List<ProcessedSensorData> processedSensorDataList =processedSensorDataMongoRepository.
        findBySourceIdInAndGpsTimestampBetweenOrderByGpsTimestamp(
            sourceIdList, startDate, endDate);
    // Grouping keeps the query's GPS-time order inside each source's list.
    return getSourceIdToPSDMap(processedSensorDataList);
  }
  private Map<String, List<ProcessedSensorData>> getReferSourceIdToPSDMap(
      List<ProcessedSensorData> processedSensorDataList) {
    // Records without a temperature timestamp are dropped before sorting, since the comparator
    // would fail on null. groupingBy on an ordered stream keeps encounter order, so each group
    // stays sorted by temperature time even though the stream is parallel; a null source id would
    // make groupingBy throw.
    final Map<String, List<ProcessedSensorData>> sourceToProcessedSensorDataMap =
        processedSensorDataList
            .parallelStream()
            .filter(processedSensorData -> null != processedSensorData.getTemperatureTimestamp())
            .sorted((processedSensorData1, processedSensorData2) -> (processedSensorData1.getTemperatureTimestamp())
                .compareTo(processedSensorData2.getTemperatureTimestamp()))
            .collect(Collectors.groupingBy(ProcessedSensorData::getSourceId));
    return filterDuplicateData(sourceToProcessedSensorDataMap);
  }

  private Map<String, List<ProcessedSensorData>> filterDuplicateData(
      Map<String, List<ProcessedSensorData>> sourceToProcessedSensorDataMap) {

    // Because each list is sorted, equal temperature timestamps sit next to each other, so this
    // keeps only the first of each run: times A, A, B become A, B.
    for (Map.Entry<String, List<ProcessedSensorData>> sourceToProcessedEntry : sourceToProcessedSensorDataMap
        .entrySet()) {
      Iterator<ProcessedSensorData> psdItr = sourceToProcessedEntry.getValue().iterator();
      ProcessedSensorData psd = null;
      while (psdItr.hasNext()) {
        ProcessedSensorData currentPsd = psdItr.next();
        if (null != psd && psd.getTemperatureTimestamp().equals(currentPsd.getTemperatureTimestamp())) {
          psdItr.remove();
        }
        // Updated even after a removal; the removed record had the same timestamp, so later
        // comparisons are unaffected.
        psd = currentPsd;
      }
    }
    return sourceToProcessedSensorDataMap;
  }

  private Map<String, List<ProcessedSensorData>> getSourceIdToPSDMap(
      final List<ProcessedSensorData> processedSensorDataList) {
    // HashMap, so key order is unspecified; each list keeps the order of the input list, and a
    // null source id becomes its own key.
    final Map<String, List<ProcessedSensorData>> sourceIdToProcessedDataList = new HashMap<>();
    for (final ProcessedSensorData processedSensorData : processedSensorDataList) {
      final String source = processedSensorData.getSourceId();
      if (null == sourceIdToProcessedDataList.get(source)) {
        sourceIdToProcessedDataList.put(source, new ArrayList<>());
      }
      sourceIdToProcessedDataList.get(source).add(processedSensorData);
    }
    return sourceIdToProcessedDataList;
  }
  @Override public Map<String, List<ProcessedSensorData>> getByUnorderedDataBySourceIdInAndDateBetween(
      final List<String> sourceIdList, final DateTime startDate, final DateTime endDate) {
    final List<ProcessedSensorData> processedSensorDataList = processedSensorDataMongoRepository.
        findBySourceIdInAndGpsTimestampBetween(
            sourceIdList, startDate, endDate);
    final Map<String, List<ProcessedSensorData>> sourceIdToPSDMap = getSourceIdToPSDMap(
        processedSensorDataList);
    // The query is unordered, so each source's list is sorted by GPS time after grouping, with the
    // same null-timestamp rule as the other in-memory sorts.
    for (Map.Entry<String, List<ProcessedSensorData>> entry : sourceIdToPSDMap.entrySet()) {
      final List<ProcessedSensorData> sensorDataList = entry.getValue();
      sensorDataList.sort(Comparator.comparing(ProcessedSensorData::getGpsTimestamp));
    }
    return sourceIdToPSDMap;
  }


  @Override public Map<String, List<ProcessedSensorData>> getByUnorderedDataFromVDBySourceIdInAndDateBetween(
      List<String> sourceIdList, DateTime startDate, DateTime endDate) {
    Map<String,List<ProcessedSensorData>> sourceIdPSDList = new HashMap<>();
    // One HTTP request per id; a repeated id is fetched again and its last result replaces the
    // earlier one. The lists are returned in the order the service sent them.
    for (final String sourceId : sourceIdList) {
      List<ProcessedSensorData> processedSensorDataList =  getPsdFromVehicleData(sourceId, startDate, endDate);
      sourceIdPSDList.put(sourceId, processedSensorDataList);
    }
    return sourceIdPSDList;
  }

  @Override public Map<String, List<ProcessedSensorData>> getByUnorderedReferDataBySourceIdInAndDateBetween(
      List<String> sourceIdList, DateTime startDate, DateTime endDate) {
    // Filters on the stored timestamp, then groups by source with lists ordered and deduplicated
    // by temperature timestamp.
    return getReferSourceIdToPSDMap(processedSensorDataMongoRepository.
        findBySourceIdInAndTimestampBetween(sourceIdList, startDate, endDate));
  }

  @Override
  public List<VehicleData> getBySourceIdAndTimeStampBetween(String sourceId, DateTime startDate,
      DateTime endDate) {
   // The source id is matched against the vehicle number of stored vehicle data.
   return vehicleDataMongoRepository.findByVehicleNumberAndTimestampBetweenOrderByTimestamp(sourceId,
       startDate, endDate);

  }

  @Override
  public double getVDBySourceIdAndTimeStampBetween(String sourceId, DateTime startDate,
      DateTime endDate) {
    final List<VehicleData> vehicleDataList = getBySourceIdAndTimeStampBetween(sourceId, startDate,
        endDate);
    // Same speed filter as for processed records, applied on vehicle number and timestamp.
    final List<VehicleData> vehicleDatas = filterVDGPSDataBasedOnLocation(sourceId, vehicleDataList);
    return computeVDDistanceForPSD(vehicleDatas);
  }

  @Override public double getDistanceBySourceAndDateBetween(final String sourceId,
      final DateTime startDate, final DateTime endDate) {
    // Result is scaled by computeDistanceForPSD: summed metres divided by 1000, then multiplied by
    // 1.09.
    final List<ProcessedSensorData> psdList = getBySourceIdAndDateBetween(sourceId, startDate, endDate);
    final List<ProcessedSensorData> dataList = filterGPSDataBasedOnLocation(sourceId, psdList);
    return computeDistanceForPSD(dataList);

  }

  private List<ProcessedSensorData> filterPSDListByTime(
      List<ProcessedSensorData> processedSensorDataList, DateTime startDate, DateTime endDate) {
    // Both bounds are inclusive: a GPS time equal to startDate or endDate is kept. Records missing
    // source, location or GPS time are dropped.
    return processedSensorDataList
        .parallelStream()
        .filter(processedSensorData -> (null != processedSensorData.getSourceId()
            && null != processedSensorData.getLocation()
            && null != processedSensorData.getGpsTimestamp())
            && (processedSensorData.getGpsTimestamp().getMillis() - startDate.getMillis() >= 0)
            && (endDate.getMillis() - processedSensorData.getGpsTimestamp().getMillis() >= 0))
        .collect(Collectors.toList());
  }

  @Override public double getDistanceBySourceAndDateBetween(final String sourceId,
      final DateTime startDate, final DateTime endDate,
      final List<ProcessedSensorData> processedSensorDataList) {
    // Works on the caller's list instead of querying, so records outside the range are trimmed
    // first.
    final List<ProcessedSensorData> psdList = filterPSDListByTime(processedSensorDataList, startDate, endDate);
    final List<ProcessedSensorData> dataList = filterGPSDataBasedOnLocation(sourceId, psdList);
    return computeDistanceForPSD(dataList);
  }

  @Override
  public double getDistanceByPSDList(final String sourceId,
      final List<ProcessedSensorData> psdList) {
    // The caller's list need not be sorted; the filter sorts it by GPS time.
    final List<ProcessedSensorData> dataList = filterGPSDataBasedOnLocation(sourceId, psdList);
    return computeDistanceForPSD(dataList);
  }

  private List<ProcessedSensorData> filterDataBasedOnSourceAndGPS(
      final List<ProcessedSensorData> psdList) {
    return psdList
            .parallelStream()
            .filter(
                processedSensorData -> null != processedSensorData.getSourceId()
                    && null != processedSensorData.getLocation()
                    && null != processedSensorData.getGpsTimestamp())
            .sorted(
                (processedSensorData1, processedSensorData2) ->
                    processedSensorData1.getGpsTimestamp().compareTo(
                        processedSensorData2.getGpsTimestamp())).collect(Collectors.toList());
  }

  private List<ProcessedSensorData> filterGPSDataBasedOnLocation(
      final String sourceId, final List<ProcessedSensorData> psdList) {
    final List<ProcessedSensorData> filteredPSDList = new ArrayList<>();
    // Nulls are removed before sorting because the comparator reads the GPS timestamp directly.
    final List<ProcessedSensorData> sortedPSDList = psdList
        .parallelStream()
        .filter(
            processedSensorData -> null != processedSensorData.getSourceId()
                && null != processedSensorData.getLocation()
                && null != processedSensorData.getGpsTimestamp())
        .sorted(
            (processedSensorData1, processedSensorData2) -> processedSensorData1.getGpsTimestamp().compareTo(
                processedSensorData2.getGpsTimestamp())).collect(Collectors.toList());
    if (!CollectionUtils.isEmpty(sortedPSDList)) {
      // The first fix is compared with itself: zero seconds apart, so it is always accepted.
      ProcessedSensorData prevPSD = sortedPSDList.get(0);
      for (final ProcessedSensorData psd : sortedPSDList) {
        // Each fix is checked against the last accepted fix, not its direct neighbour, so one
        // outlier does not cause the fixes after it to be rejected. Example: a fix 100 m and 10 s
        // after the previous one (10 per second) is kept; the next, 1000 m and 10 s later (100 per
        // second), is dropped; the one after is compared with the kept fix.
        final ProcessedSensorData curPSD = getCurrentProcessedSensorData(prevPSD, psd);
        if (null != curPSD) {
          prevPSD = curPSD;
          filteredPSDList.add(curPSD);
        }
      }
    }
    return filteredPSDList;
  }

  private double computeDistanceForPSD(List<ProcessedSensorData> processedSensorDataList) {
    double distance = 0;
    if (!CollectionUtils.isEmpty(processedSensorDataList)) {
      int size = processedSensorDataList.size();
      // Visits each pair of neighbours, so a list of one record gives zero distance.
      for (int i = 0; i < size - 1; i++) {
        ProcessedSensorData currPSD = processedSensorDataList.get(i);
        ProcessedSensorData nextPSD = processedSensorDataList.get(i + 1);
        // Location Y is passed as latitude and X as longitude, matching how getPSDFromVehicleData
        // builds the GeoJsonPoint.
        final double deltaDistance =
            ChronosUtils.getDistanceInMeters(currPSD.getLocation().getY(),
                currPSD.getLocation().getX(), nextPSD.getLocation().getY(),
                nextPSD.getLocation().getX());
        if (deltaDistance >= THRESHOLD_DISTANCE) {

          distance = distance + deltaDistance;
        }
        else {
          // A speed above zero means moving; zero or negative counts as standing.
          final int currentCompare = Double.compare(currPSD.getSpeed(), 0.0);
          final int nextCompare = Double.compare(nextPSD.getSpeed(), 0.0);
          Boolean previousStanding = false;
          // The first hop has no earlier record, so it is treated as following a stop.
          if (i == 0) {
            previousStanding = true;
          } else if (i > 0) {
            int previousCompare = Double
                .compare(processedSensorDataList.get(i - 1).getSpeed(), 0.0);
            if (previousCompare <= 0) {
              previousStanding = true;
            }
          }
          // Short hops are skipped when the vehicle appears to be standing still
          if (((i) != (size - 2) || currentCompare > 0 || nextCompare > 0)
              && (currentCompare > 0 || !previousStanding || nextCompare > 0)) {
            distance = distance + deltaDistance;
          }
        }
      }
    }
    // Metres become kilometres, then are multiplied by 1.09; 5000 m summed gives 5.45.
    return 1.09 * (distance / 1000);
  }

  private List<VehicleData> filterVDGPSDataBasedOnLocation(String sourceId, List<VehicleData> vehicleDataList) {

    List<VehicleData> filteredPSDList = new ArrayList<>();
    // Same as filterGPSDataBasedOnLocation, but keyed on vehicle number and timestamp.
    List<VehicleData> sortedPSDList = vehicleDataList
        .parallelStream()
        .filter(
            processedSensorData -> null != processedSensorData.getVehicleNumber()
                && null != processedSensorData.getLocation()
                && null != processedSensorData.getTimestamp())
        .sorted(
            (processedSensorData1, processedSensorData2) ->
                processedSensorData1.getTimestamp().compareTo(
                    processedSensorData2.getTimestamp())).collect(Collectors.toList());
    if (!CollectionUtils.isEmpty(sortedPSDList)) {
      VehicleData prevPSD = sortedPSDList.get(0);
      for (final VehicleData psd : sortedPSDList) {
        final VehicleData curPSD = getVDCurrentProcessedSensorData(prevPSD, psd);
        if (null != curPSD) {
          prevPSD = curPSD;
          filteredPSDList.add(curPSD);
        }
      }
    }
    return filteredPSDList;
  }

  /**
   * Same hop rules and 1.09 scaling as computeDistanceForPSD, applied to vehicle data.
   */
  private double computeVDDistanceForPSD(List<VehicleData> processedSensorDataList) {
    double distance = 0;
    if(!CollectionUtils.isEmpty(processedSensorDataList)){
      int size = processedSensorDataList.size();
      for (int i = 0; i < size-1 ; i++){
        VehicleData currPSD = processedSensorDataList.get(i);
        VehicleData nextPSD = processedSensorDataList.get(i + 1);
        final double deltaDistance = ChronosUtils.getDistanceInMeters(currPSD.getLocation().getY(),
            currPSD.getLocation().getX(), nextPSD.getLocation().getY(), nextPSD.getLocation().getX());

        if (deltaDistance >= THRESHOLD_DISTANCE) {
          distance = distance + deltaDistance;
        } else {
          final int currentCompare = Double.compare(currPSD.getSpeed(), 0.0);
          final int nextCompare = Double.compare(nextPSD.getSpeed(), 0.0);
          Boolean previousStanding = false;
          if (i == 0) {
            previousStanding = true;
          } else if (i > 0) {
            int previousCompare = Double
                .compare(processedSensorDataList.get(i - 1).getSpeed(), 0.0);
            if (previousCompare <= 0) {
              previousStanding = true;
            }
          }
          // Short hops are skipped when the vehicle appears to be standing still
          if (((i) != (size - 2) || currentCompare > 0 || nextCompare > 0)
              && (currentCompare > 0 || !previousStanding || nextCompare > 0)) {
            distance = distance + deltaDistance;
          }
        }
      }
    }
    return 1.09 * (distance/1000);
  }

  /**
   * Returns curPSD when it is accepted and null when it is rejected; the caller keeps its previous
   * fix on null.
   */
  private VehicleData getVDCurrentProcessedSensorData(VehicleData prePSD, VehicleData curPSD) {
    VehicleData currentPSD = null;
    if (null != prePSD && null != curPSD) {
      final int deltaSeconds =
          Seconds.secondsBetween(prePSD.getTimestamp(), curPSD.getTimestamp()).getSeconds();
      // Seconds.secondsBetween truncates, so fixes less than one second apart give zero and are
      // accepted without any distance check; after sorting the gap is never negative.
      if (0 != deltaSeconds) {
        final double deltaDistance = ChronosUtils
            .getDistanceInMeters(prePSD.getLocation().getY(), prePSD.getLocation().getX(),
                curPSD.getLocation().getY(), curPSD.getLocation().getX());
        final double speed = deltaDistance / deltaSeconds;
        if (speed < VEHICLE_MAX_SPEED) {
          currentPSD = curPSD;
        }
      } else {
        currentPSD = curPSD;
      }
    }
    return currentPSD;
  }

  private ProcessedSensorData getCurrentProcessedSensorData(
      final ProcessedSensorData prePSD, final ProcessedSensorData curPSD) {
    ProcessedSensorData currentPSD = null;
    if (null != prePSD && null != curPSD) {
      final int deltaSeconds =
          Seconds.secondsBetween(prePSD.getGpsTimestamp(), curPSD.getGpsTimestamp()).getSeconds();
      if (0 != deltaSeconds) {
        final double deltaDistance = ChronosUtils
            .getDistanceInMeters(prePSD.getLocation().getY(), prePSD.getLocation().getX(),
                curPSD.getLocation().getY(), curPSD.getLocation().getX());
        // Example: 500 m in 10 s gives 50, which is not below 33.4, so null is returned.
        final double speed = deltaDistance / deltaSeconds;
        if (speed < VEHICLE_MAX_SPEED) {
          currentPSD = curPSD;
        }
      } else {
        currentPSD = curPSD;
      }
    }
    return currentPSD;
  }

  private List<ProcessedSensorData> getPsdFromVehicleData(String vehicleNumber, DateTime startTimestamp,
      DateTime endTimestamp) {
    // Start and end are sent as epoch milliseconds and the vehicle number is inserted into the
    // path as given.
    String url = String.format(
        vehicleDataUrl + "/api/vehicles/%s/vehicleDataNew?startTime=%s&endTime=%s",
        vehicleNumber, startTimestamp.getMillis(), endTimestamp.getMillis());
    log.info("Url {} ",url);
    ParameterizedTypeReference<List<VehicleDataDto>> typeRef =
        new ParameterizedTypeReference<List<VehicleDataDto>>() {
    };
    // A GET with no body; the response JSON is read as a list of VehicleDataDto through the type
    // reference.
    final ResponseEntity<List<VehicleDataDto>> response =
        customLazyRestTemplate.exchange(url, HttpMethod.GET, new HttpEntity<>(null), typeRef);
    // A null body is allowed: convertVehicleDataToPSD turns it into an empty list.
    final List<VehicleDataDto> vehicleDataList = response.getBody();
    return convertVehicleDataToPSD(vehicleDataList);
  }
  private List<ProcessedSensorData> convertVehicleDataToPSD(
      List<VehicleDataDto> vehicleDataList) {
    List<ProcessedSensorData> processedSensorDataList = new ArrayList<>();
    // Null or empty input gives an empty list; the log below reports 0 for a null input.
    if(!CollectionUtils.isEmpty(vehicleDataList)){
      for (VehicleDataDto vehicleData : vehicleDataList) {
        processedSensorDataList.add(getPSDFromVehicleData(vehicleData));
      }


    }
    log.info("PSD size and vd size {} {} ", processedSensorDataList.size(),
        null == vehicleDataList ? 0 : vehicleDataList.size());
    return processedSensorDataList;
  }

  private ProcessedSensorData getPSDFromVehicleData(VehicleDataDto vehicleData) {
    final ProcessedSensorData psd = new ProcessedSensorData();
    psd.setId(vehicleData.getId());
    psd.setSourceId(vehicleData.getVehicleNumber());
    // GeoJsonPoint takes x then y, so longitude becomes X and latitude becomes Y, the order the
    // distance code reads back.
    psd.setLocation(new GeoJsonPoint(vehicleData.getLongitude(), vehicleData.getLatitude()));
    psd.setLocationDescription(vehicleData.getLocationDescription());
    psd.setTimestamp(vehicleData.getTimestamp());
    // Both timestamps are set from the one vehicle timestamp, so GPS-ordered sorting and filtering
    // work on converted records.
    psd.setGpsTimestamp(vehicleData.getTimestamp());
    psd.setSpeed(new Float(vehicleData.getSpeed()));
    // Every converted record is tagged with the same fixed data-client value.
    psd.setDataClient("DORTAVIK");
    return psd;
  }
}
