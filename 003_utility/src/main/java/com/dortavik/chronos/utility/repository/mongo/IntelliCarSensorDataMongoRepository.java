/*
 * Spring Data access to stored IntelliCar readings, plus one derived query for a vehicle's
 * readings in a time window.
 */
package com.dortavik.chronos.utility.repository.mongo;

import com.dortavik.chronos.utility.model.IntelliCarSensorData;

import java.util.List;

import org.springframework.data.mongodb.repository.MongoRepository;

public interface IntelliCarSensorDataMongoRepository extends MongoRepository<IntelliCarSensorData, String> {

  /**
   * Both bounds are epoch-millisecond longs matched against timestamp, and results come oldest
   * first.
   */
  List<IntelliCarSensorData> findByVehicleNumberAndTimestampBetweenOrderByTimestampAsc(
      String vehicleNumber, long startTime, long endTime);
}
