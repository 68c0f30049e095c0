/*
 * Declares reading and upserting the SourceSensorMapping for a device id and DataSourceType,
 * linking it to a Long source id and a persistent key, and listing sensor identifiers for a client
 * and data source type.
 */
package com.dortavik.chronos.common.service.mysql;

import com.dortavik.chronos.common.enums.DataSourceType;
import com.dortavik.chronos.common.model.SourceSensorMapping;

import java.util.List;

public interface SourceSensorMappingService {

    SourceSensorMapping getMappingFromDeviceId(String deviceId, DataSourceType dataSourceType);

    SourceSensorMapping insertOrUpdateMapping(String deviceId, DataSourceType dataSourceType,
            Long sourceId, String persistentKey);

    List<String> getSensorIdentifierForClientAndDataSource(String client, DataSourceType dataSourceType);
}
