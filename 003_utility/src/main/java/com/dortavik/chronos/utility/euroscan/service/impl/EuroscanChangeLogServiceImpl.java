/*
 * Keeps the log of commands sent to refrigeration units in MySQL through a Spring Data repository,
 * and maps log entries to the history DTO. The command-issuing service saves entries here and
 * later reloads the newest ten per vehicle to refresh their status.
 */
package com.dortavik.chronos.utility.euroscan.service.impl;

import com.dortavik.chronos.common.model.euroscan.EuroscanChangeLog;
import com.dortavik.chronos.common.repository.mysql.EuroscanChangeLogMysqlRepository;
import com.dortavik.chronos.utility.euroscan.dto.EuroscanChangeHistoryDto;
import com.dortavik.chronos.utility.euroscan.service.EuroscanChangeLogService;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class EuroscanChangeLogServiceImpl implements EuroscanChangeLogService {

  @Autowired
  EuroscanChangeLogMysqlRepository euroscanChangeLogMysqlRepository;

  @Override
  public List<EuroscanChangeLog> get10LatestCommands(String vehicleNumber) {
    // Only entries flagged active count; the derived query sorts by creation date newest first and
    // caps the result at ten, so fewer come back when the vehicle has fewer.
    return euroscanChangeLogMysqlRepository.findTop10ByVehicleNumberAndIsActiveTrueOrderByCreatedDateDesc(vehicleNumber);
  }

  @Override
  public void save(List<EuroscanChangeLog> euroscanChangeLogList) {
    euroscanChangeLogMysqlRepository.save(euroscanChangeLogList);
  }

  @Override
  public void save(EuroscanChangeLog euroscanChangeLog) {
    euroscanChangeLogMysqlRepository.save(euroscanChangeLog);
  }

  @Override
  public List<EuroscanChangeHistoryDto> convertToDto(List<EuroscanChangeLog> euroscanChangeLogs) {
    if (!CollectionUtils.isEmpty(euroscanChangeLogs)) {
      return euroscanChangeLogs.stream().map(x -> new EuroscanChangeHistoryDto(x)).collect(Collectors.toList());
    }
    return new ArrayList<>();
  }
}
