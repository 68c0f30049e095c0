/*
 * Reads and saves per-source distance records through one repository, selecting them by source,
 * client, exact date or date range. Most methods return the repository result unchanged. The
 * single-source range reads log how many records were found, and one of them sums the distances
 * into a single total.
 */
package com.dortavik.chronos.common.service.mysql.impl;

import com.dortavik.chronos.common.model.VehicleDistanceCoveredData;
import com.dortavik.chronos.common.repository.mysql.VehicleDistanceCoveredDataMySqlRepository;
import com.dortavik.chronos.common.service.mysql.VehicleDistanceCoveredDataService;

import java.util.List;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class VehicleDistanceCoveredDataServiceImpl implements VehicleDistanceCoveredDataService {

  private static final Logger log = LoggerFactory.getLogger(VehicleDistanceCoveredDataServiceImpl.class);

  @Autowired
  private VehicleDistanceCoveredDataMySqlRepository vehicleDistanceCoveredDataMySqlRepository;

  @Override
  public VehicleDistanceCoveredData saveVehicleDistanceCoveredData(VehicleDistanceCoveredData vehicleDistanceCoveredData) {
    return vehicleDistanceCoveredDataMySqlRepository.save(vehicleDistanceCoveredData);
  }

  @Override
  public List<VehicleDistanceCoveredData> getVehicleDistanceCoveredDataAfter(String sourceId, DateTime startDate) {
    return vehicleDistanceCoveredDataMySqlRepository.findBySourceIdAndDateAfterOrderByDateAsc(sourceId, startDate);
  }

  @Override
  public List<VehicleDistanceCoveredData> getVehicleDistanceCoveredDataBetween(String sourceId, DateTime startDate, DateTime endDate) {
    // Uses the same query as the summing method below and logs the count before handing back the
    // records, requested in ascending date order.
    List<VehicleDistanceCoveredData> distanceCoveredDataList =
        vehicleDistanceCoveredDataMySqlRepository.findBySourceIdAndDateBetweenOrderByDateAsc(sourceId, startDate, endDate);
    log.info("Source {} list size {} ", sourceId, distanceCoveredDataList.size());
    return distanceCoveredDataList;
  }

  /**
   * Matches one exact date-time and returns a single record, not a range.
   */
  @Override
  public VehicleDistanceCoveredData getVehicleDistanceCoveredData(String sourceId, DateTime dateTime) {
    return vehicleDistanceCoveredDataMySqlRepository.findBySourceIdAndDate(sourceId, dateTime);
  }

  /**
   * Takes several sources at once; unlike the single-source range read, it requests no date
   * ordering and logs nothing.
   */
  @Override
  public List<VehicleDistanceCoveredData> getVehicleDistanceCoveredData(List<String> sourceIdList, DateTime startDate, DateTime endDate) {
    return vehicleDistanceCoveredDataMySqlRepository.findBySourceIdInAndDateBetween(sourceIdList, startDate, endDate);
  }

  @Override
  public double getVehicleDistanceCoveredBySourceAndDateBetween(String sourceId, DateTime startDate, DateTime endDate) {
    List<VehicleDistanceCoveredData> distanceCoveredDataList =
        vehicleDistanceCoveredDataMySqlRepository.findBySourceIdAndDateBetweenOrderByDateAsc(sourceId, startDate, endDate);
    log.info("Source {} list size {} ", sourceId, distanceCoveredDataList.size());
    // Adds up distanceCovered over every record in the range. For example, records of 12.5 and 7.5
    // give 20.0, and an empty range gives 0.0.
    return distanceCoveredDataList.stream()
        .mapToDouble(dcd -> dcd.getDistanceCovered())
        .sum();
  }

  /**
   * Selects by numeric client id instead of by source, over a start and end date.
   */
  @Override
  public List<VehicleDistanceCoveredData> getVehicleDistanceCoveredDataByClient(Long clientId, DateTime startDate, DateTime endDate) {
    return vehicleDistanceCoveredDataMySqlRepository.findByClientIdAndDateBetween(clientId, startDate, endDate);
  }
}
