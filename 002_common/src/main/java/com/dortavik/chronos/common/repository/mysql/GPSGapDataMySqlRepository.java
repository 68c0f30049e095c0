package com.dortavik.chronos.common.repository.mysql;

import com.dortavik.chronos.common.model.GPSGapData;

import java.util.List;

import org.joda.time.DateTime;
import org.springframework.data.repository.CrudRepository;

public interface GPSGapDataMySqlRepository extends CrudRepository<GPSGapData, Long> {

  /**
   * Active gaps that enclose the given window: they start at or before it and end after it.
   */
  List<GPSGapData> findBySourceIdAndGapStartDateLessThanEqualAndGapEndDateGreaterThanAndIsActiveTrue(
      String sourceId, DateTime gapStartDate, DateTime gapEndDate);

  /**
   * Active gaps inside the window, start exclusive and end inclusive.
   */
  List<GPSGapData> findBySourceIdAndGapStartDateGreaterThanAndGapEndDateLessThanEqualAndIsActiveTrueOrderByGapStartDate(
      String sourceId, DateTime gapStartDate, DateTime gapEndDate);
}
