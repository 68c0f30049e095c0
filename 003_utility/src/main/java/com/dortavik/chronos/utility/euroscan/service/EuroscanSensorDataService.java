/*
 * Declares storing sensor readings, syncing the latest batch into a recent-data cache, and reading
 * that cache back as DTOs joined with device records.
 */
package com.dortavik.chronos.utility.euroscan.service;

import com.dortavik.chronos.common.model.euroscan.EuroscanSensorData;
import com.dortavik.chronos.utility.euroscan.dto.EuroscanRecentDataDto;

import java.util.List;

public interface EuroscanSensorDataService {

  void save(List<EuroscanSensorData> euroscanSensorDataList);

  void syncRecentData(List<EuroscanSensorData> euroscanNewSensorDataList);

  List<EuroscanRecentDataDto> getAllRecentData();
}
