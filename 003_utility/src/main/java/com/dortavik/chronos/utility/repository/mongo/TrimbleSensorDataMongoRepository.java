/*
 * Spring Data access to raw Trimble packets, with derived queries for one vehicle's packets in a
 * window and for deleting a window.
 */
package com.dortavik.chronos.utility.repository.mongo;

import com.dortavik.chronos.utility.model.TrimbleSensorData;

import java.util.List;

import org.joda.time.DateTime;
import org.springframework.data.mongodb.repository.MongoRepository;

public interface TrimbleSensorDataMongoRepository extends MongoRepository<TrimbleSensorData, String> {

  /**
   * Results are ordered oldest first by date.
   */
  List<TrimbleSensorData> findByVehicleNumberAndDateBetweenOrderByDateAsc(String vehicleNumber,
      DateTime startDate, DateTime endDate);

  void deleteByDateBetween(DateTime startDate, DateTime endDate);
}
