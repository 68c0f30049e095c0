/*
 * Declares the operations on logged reefer commands: reading a vehicle's ten newest active
 * entries, saving one or many, and turning entries into history DTOs for output.
 */
package com.dortavik.chronos.utility.euroscan.service;

import com.dortavik.chronos.common.model.euroscan.EuroscanChangeLog;
import com.dortavik.chronos.utility.euroscan.dto.EuroscanChangeHistoryDto;

import java.util.List;

public interface EuroscanChangeLogService {
  List<EuroscanChangeLog> get10LatestCommands(String vehicleNumber);

  void save(List<EuroscanChangeLog> euroscanChangeLogList);

  void save(EuroscanChangeLog euroscanChangeLog);

  List<EuroscanChangeHistoryDto> convertToDto(List<EuroscanChangeLog> euroscanChangeLogs);
}
