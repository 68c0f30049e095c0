package com.dortavik.chronos.common.repository.mongo;

import com.dortavik.chronos.common.model.ProcessedSensorData;

import java.util.List;

import org.joda.time.DateTime;
import org.springframework.data.mongodb.repository.MongoRepository;

public interface ProcessedSensorDataMongoRepository extends MongoRepository<ProcessedSensorData,
    String> {

  /**
   * Arguments bind by position, so tripId is matched against sourceId.
   */
  void deleteBySourceIdAndTimestampBetween(String tripId, DateTime startTime, DateTime endTime);

  /**
   * Removes records in the range for every source, not just one.
   */
  void deleteByTimestampBetween(DateTime startTime, DateTime endTime);

  /**
   * Filters and sorts on gpsTimestamp, a field separate from timestamp.
   */
  List<ProcessedSensorData> findBySourceIdAndGpsTimestampBetweenOrderByGpsTimestamp(String tripId,
      DateTime startTime, DateTime endTime);

  List<ProcessedSensorData> findBySourceIdAndTimestampBetweenOrderByTimestamp(String tripId,
      DateTime startTime, DateTime endTime);

  /**
   * An empty vehicleNumbers list matches no documents.
   */
  List<ProcessedSensorData> findBySourceIdInAndGpsTimestampBetweenOrderByGpsTimestamp(List<String> vehicleNumbers, DateTime startTime,
      DateTime endTime);

  List<ProcessedSensorData> findBySourceIdAndGpsTimestampBetween(String tripId,
      DateTime startTime, DateTime endTime);

  List<ProcessedSensorData> findBySourceIdInAndGpsTimestampBetween(List<String> vehicleNumbers,
      DateTime startTime, DateTime endTime);

  List<ProcessedSensorData> findBySourceIdInAndTimestampBetween(List<String> vehicleNumbers,
      DateTime startTime, DateTime endTime);
}
