/*
 * Queries distance records by source or client and date. Lookups cover one exact date, dates after
 * a given one, or an inclusive range. Only the single-source queries are sorted ascending.
 */
package com.dortavik.chronos.common.repository.mysql;

import com.dortavik.chronos.common.model.VehicleDistanceCoveredData;

import java.util.List;

import org.joda.time.DateTime;
import org.springframework.data.repository.CrudRepository;

public interface VehicleDistanceCoveredDataMySqlRepository
    extends CrudRepository<VehicleDistanceCoveredData, Long> {

  VehicleDistanceCoveredData findBySourceIdAndDate(String sourceId, DateTime date);

  /**
   * After is strict: a record dated exactly on date is excluded.
   */
  List<VehicleDistanceCoveredData> findBySourceIdAndDateAfterOrderByDateAsc(
      String sourceId, DateTime date);

  /**
   * Between is inclusive, so records dated exactly on startDate or endDate are returned.
   */
  List<VehicleDistanceCoveredData> findBySourceIdAndDateBetweenOrderByDateAsc(
      String sourceId, DateTime startDate, DateTime endDate);

  List<VehicleDistanceCoveredData> findBySourceIdInAndDateBetween(
      List<String> sourceId, DateTime startDate, DateTime endDate);

  List<VehicleDistanceCoveredData> findByClientIdAndDateBetween(
          Long clientId, DateTime startDate, DateTime endDate);
}
