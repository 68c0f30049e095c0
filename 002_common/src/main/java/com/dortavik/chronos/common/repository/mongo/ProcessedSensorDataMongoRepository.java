/*
 * Spring Data derives every query here from the method name. Each one matches processed readings
 * by a single source id or a list of ids, within a time window on either the timestamp or the
 * gpsTimestamp field. Some variants sort ascending by the same field they filter on, and two of
 * them delete the matching documents instead of returning them.
 */
package com.dortavik.chronos.common.repository.mongo;

import com.dortavik.chronos.common.model.ProcessedSensorData;

import java.util.List;

import org.joda.time.DateTime;
import org.springframework.data.mongodb.repository.MongoRepository;

public interface ProcessedSensorDataMongoRepository extends MongoRepository<ProcessedSensorData,
    String> {

  void deleteBySourceIdAndTimestampBetween(String sourceId, DateTime startTime, DateTime endTime);

  void deleteByTimestampBetween(DateTime startTime, DateTime endTime);

  /**
   * Filters and orders on the GPS clock field rather than timestamp, so rows come back in GPS-time
   * order.
   */
  List<ProcessedSensorData> findBySourceIdAndGpsTimestampBetweenOrderByGpsTimestamp(String sourceId,
      DateTime startTime, DateTime endTime);

  List<ProcessedSensorData> findBySourceIdAndTimestampBetweenOrderByTimestamp(String sourceId,
      DateTime startTime, DateTime endTime);

  /**
   * An empty sourceIds list matches no documents.
   */
  List<ProcessedSensorData> findBySourceIdInAndGpsTimestampBetweenOrderByGpsTimestamp(List<String> sourceIds, DateTime startTime,
      DateTime endTime);

  List<ProcessedSensorData> findBySourceIdAndGpsTimestampBetween(String sourceId,
      DateTime startTime, DateTime endTime);

  List<ProcessedSensorData> findBySourceIdInAndGpsTimestampBetween(List<String> sourceIds,
      DateTime startTime, DateTime endTime);

  List<ProcessedSensorData> findBySourceIdInAndTimestampBetween(List<String> sourceIds,
      DateTime startTime, DateTime endTime);
}
