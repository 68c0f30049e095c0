/*
 * The query is derived from the method name. It returns at most ten active change-log rows for one
 * vehicle, newest first.
 */
package com.dortavik.chronos.common.repository.mysql;

import com.dortavik.chronos.common.model.euroscan.EuroscanChangeLog;

import java.util.List;

import org.springframework.data.repository.CrudRepository;

public interface EuroscanChangeLogMysqlRepository extends
    CrudRepository<EuroscanChangeLog, Long> {

  List<EuroscanChangeLog> findTop10ByVehicleNumberAndIsActiveTrueOrderByCreatedDateDesc(
      String vehicleNumber);
}
