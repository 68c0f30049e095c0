/*
 * Declares the operations on ProcessedSensorData, mostly keyed by a String source id and a Joda
 * DateTime start and end. They save one record or a list, read records as lists or as maps keyed
 * by String, and delete by range. They also look up a retention day count for a client and compute
 * double values for a source over a range. Several reads come in two forms: a single-id form that
 * returns a List, and a multi-id form that takes a List of ids and returns a Map of Lists.
 */
package com.dortavik.chronos.common.service.mongo;

import com.dortavik.chronos.common.model.ProcessedSensorData;
import com.dortavik.chronos.common.model.VehicleData;

import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

public interface ProcessedSensorDataMongoService {

    void save(ProcessedSensorData processedSensorData);

    void save(List<ProcessedSensorData> processedSensorDataList);

    List<ProcessedSensorData> getBySourceIdAndDateBetween(String sourceId, DateTime startDate, DateTime endDate);

    List<ProcessedSensorData> getBySourceIdAndAddedDateBetween(String sourceId, DateTime startDate, DateTime endDate);

    Integer getRetentionDaysByClientId(Long clientId);

    /**
     * Unlike the other methods that take a source and a range, this delete also takes a Long
     * client id before the source id.
     */
    void deleteBySourceIdAndDateBetween(Long clientId, String sourceId, DateTime startDate, DateTime endDate);

    void deleteByDateBetween(DateTime startDate, DateTime endDate);

    List<ProcessedSensorData> getFilteredDataBySourceIdAndDateBetween(String sourceId, DateTime startDate,
            DateTime endDate);

    List<ProcessedSensorData> getGPSOrderedDataBySourceIdAndDateBetween(String sourceId, DateTime startDate,
            DateTime endDate);

    List<ProcessedSensorData> getGPSOrderedVDataBySourceIdAndDateBetween(String sourceId, DateTime startDate,
            DateTime endDate);

    List<ProcessedSensorData> getFilteredGPSOrderedDataBySourceIdAndDateBetween(String sourceId, DateTime startDate,
            DateTime endDate);

    Map<String, List<ProcessedSensorData>> getBySourceIdInAndDateBetween(List<String> sourceId, DateTime startDate,
            DateTime endDate);

    Map<String, List<ProcessedSensorData>> getByUnorderedDataBySourceIdInAndDateBetween(List<String> sourceId,
            DateTime startDate, DateTime endDate);

    Map<String, List<ProcessedSensorData>> getByUnorderedDataFromVDBySourceIdInAndDateBetween(List<String> sourceId,
            DateTime startDate, DateTime endDate);

    Map<String, List<ProcessedSensorData>> getByUnorderedReferDataBySourceIdInAndDateBetween(List<String> sourceId,
            DateTime startDate, DateTime endDate);

    /**
     * The only method here that returns VehicleData rather than ProcessedSensorData.
     */
    List<VehicleData> getBySourceIdAndTimeStampBetween(String sourceId, DateTime startDate, DateTime endDate);

    double getVDBySourceIdAndTimeStampBetween(String sourceId, DateTime startDate, DateTime endDate);

    double getDistanceBySourceAndDateBetween(String sourceId, DateTime startDate, DateTime endDate);

    /**
     * Has the same name as the three-argument method, with a list of ProcessedSensorData passed in
     * as well.
     */
    double getDistanceBySourceAndDateBetween(String sourceId, DateTime startDate, DateTime endDate,
            List<ProcessedSensorData> processedSensorDataList);

    double getDistanceByPSDList(String sourceId, List<ProcessedSensorData> processedSensorDataList);
}
