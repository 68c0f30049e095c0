/*
 * Reads processed fuel-sensor records for one vehicle number over a time window, through two
 * methods.
 */
package com.dortavik.chronos.common.repository.mongo;

import com.dortavik.chronos.common.model.ProcessedTrimbleFuelSensorData;

import java.util.List;

import org.joda.time.DateTime;
import org.springframework.data.mongodb.repository.MongoRepository;
import org.springframework.data.mongodb.repository.Query;

public interface ProcessedTrimbleFuelSensorDataRepository extends
    MongoRepository<ProcessedTrimbleFuelSensorData, String> {

  /**
   * Hand-written query using $gte and $lte, so records stamped exactly at fromTS or toTS are
   * included; ?0 to ?2 bind the parameters in order.
   */
  @Query("{ vehicleNumber : ?0, timestamp : {$gte : ?1, $lte : ?2} }")
  List<ProcessedTrimbleFuelSensorData> findByVehicleNumberAndTimestampBetweenInclusive(
      String vehicleNumber, DateTime fromTS, DateTime toTS);

  List<ProcessedTrimbleFuelSensorData> findByVehicleNumberAndTimestampBetween(String vehicleNumber,
      DateTime fromTS, DateTime toTS);
}
