/*
 * Resolves sensor-to-source mappings by device id and type, by persistent identifier, or by source
 * plus device. It also lists persistent sensor identifiers for a client name. The findTop finders
 * return the first match, or null, instead of failing when several rows match.
 */
package com.dortavik.chronos.common.repository.mysql;

import com.dortavik.chronos.common.enums.DataSourceType;
import com.dortavik.chronos.common.model.SourceSensorMapping;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;

public interface SourceSensorMappingMysqlRepository extends CrudRepository<SourceSensorMapping, Long> {

  SourceSensorMapping findTopBySensorDeviceIdAndDataSourceTypeAndIsActiveTrue(String sensorDeviceId, DataSourceType dataSourceType);

  SourceSensorMapping findTopByPersistentSensorIdentifier(String persistentSensorId);

  SourceSensorMapping findTopBySourceIdAndSensorDeviceIdAndDataSourceType(Long sourceId, String deviceId, DataSourceType dataSourceType);

  /**
   * Positional native parameters bind clientName first and the type string second, so argument
   * order matters. The WHERE conditions on rgs and rgc drop unmatched joined rows, so the left
   * joins act as inner joins.
   */
  @Query(
          nativeQuery = true,
          value = "SELECT ssm.persistent_sensor_identifier " +
                  "FROM source_sensor_mapping ssm " +
                  "  LEFT JOIN registered_source rgs ON ssm.source_id = rgs.id " +
                  "  LEFT JOIN registered_client rgc ON rgs.client_id = rgc.id " +
                  "  WHERE ssm.is_active AND rgs.is_active " +
                  "  AND rgc.client_name = ? " +
                  "  AND ssm.data_source_type = ? "
  )
  List<String> getByClientIdAndDataSourceType(String clientName, String dataSourceType);
}
