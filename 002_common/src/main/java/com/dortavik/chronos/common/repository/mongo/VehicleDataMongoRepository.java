/*
 * Returns one vehicle's records inside a time window on timestamp, sorted ascending by timestamp,
 * using a query derived from the method name.
 */
package com.dortavik.chronos.common.repository.mongo;

import com.dortavik.chronos.common.model.VehicleData;

import java.util.List;

import org.joda.time.DateTime;
import org.springframework.data.mongodb.repository.MongoRepository;

public interface VehicleDataMongoRepository extends MongoRepository<VehicleData, String> {

  List<VehicleData> findByVehicleNumberAndTimestampBetweenOrderByTimestamp(String vehicleNo,
      DateTime startTime, DateTime endTime);

}
