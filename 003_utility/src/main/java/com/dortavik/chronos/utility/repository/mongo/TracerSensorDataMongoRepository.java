/*
 * Spring Data access to Tracer readings, with derived queries that fetch several vehicles'
 * readings in a window and delete a window.
 */
package com.dortavik.chronos.utility.repository.mongo;

import com.dortavik.chronos.utility.model.TracerSensorData;

import java.util.List;

import org.joda.time.DateTime;
import org.springframework.data.mongodb.repository.MongoRepository;

public interface TracerSensorDataMongoRepository extends MongoRepository<TracerSensorData, String> {

  List<TracerSensorData> findByVehicleNumberInAndDateTimeBetween(List<String> vehicleNumbers,
      DateTime startDate, DateTime endDate);

  /**
   * Deletes the readings of every vehicle in the window.
   */
  void deleteByDateTimeBetween(DateTime startDate, DateTime endDate);
}
