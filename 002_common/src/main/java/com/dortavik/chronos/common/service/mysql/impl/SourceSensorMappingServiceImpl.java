/*
 * Looks up the mapping between a sensor device id, a data source type and a source id through a
 * cache. It re-points a device to a source in two steps: it deactivates the device's current
 * active mapping, then reactivates or creates the mapping for the new source. A new mapping gets a
 * persistent identifier built from the type and a key, made unique by probing the repository.
 * insertOrUpdateMapping writes its result into the same cache entry the lookup reads, so later
 * lookups see the new mapping.
 */
package com.dortavik.chronos.common.service.mysql.impl;

import com.dortavik.chronos.common.enums.DataSourceType;
import com.dortavik.chronos.common.model.SourceSensorMapping;
import com.dortavik.chronos.common.repository.mysql.SourceSensorMappingMysqlRepository;
import com.dortavik.chronos.common.service.mysql.SourceSensorMappingService;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.CachePut;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Service;

@Service
public class SourceSensorMappingServiceImpl implements SourceSensorMappingService {

	private static final Logger log = LoggerFactory.getLogger(SourceSensorMappingServiceImpl.class);

	@Autowired
	private SourceSensorMappingMysqlRepository sourceSensorMappingMysqlRepository;

	private SourceSensorMapping save(SourceSensorMapping entry) {
		return sourceSensorMappingMysqlRepository.save(entry);
	}

	/**
	 * Probes the repository until no mapping holds the candidate. With base "T:42", it tries
	 * "T:42", then "T:42:1", "T:42:2" and so on. It always appends the counter to the base, never
	 * to the last candidate.
	 */
	private String generateUniquePersistentId(String initialId) {
		String id = initialId;
		int i = 1;
		while (sourceSensorMappingMysqlRepository.findTopByPersistentSensorIdentifier(id) != null) {
			id = String.format("%s:%d", initialId, i++);
		}
		return id;
	}

	@Override
	@Cacheable(value = "chronosCache", key = "{#root.methodName, #sensorDeviceId, #dataSourceType}")
	public SourceSensorMapping getMappingFromDeviceId(String sensorDeviceId, DataSourceType dataSourceType) {
		return sourceSensorMappingMysqlRepository.findTopBySensorDeviceIdAndDataSourceTypeAndIsActiveTrue(sensorDeviceId,
				dataSourceType);
	}

	/**
	 * This key matches the one getMappingFromDeviceId caches under, so a later lookup for this
	 * device and type returns the mapping saved here.
	 */
	@Override
	@CachePut(value = "chronosCache", key = "{'getMappingFromDeviceId',#sensorDeviceId, #dataSourceType }")
	public SourceSensorMapping insertOrUpdateMapping(String sensorDeviceId, DataSourceType dataSourceType, Long sourceId,
			String persistentKey) {
		// This is a call on this object, so under Spring's default proxy-based caching it reaches
		// the repository directly instead of the cache.
		SourceSensorMapping sensorOldMapping = getMappingFromDeviceId(sensorDeviceId, dataSourceType);
		if (sensorOldMapping != null) {
			sensorOldMapping.setIsActive(false);
			save(sensorOldMapping);
		}
		// This search ignores active state, so a source the device was mapped to before is reused
		// with its old persistent id. If that is the row deactivated just above, it ends up active
		// again.
		SourceSensorMapping mapping = sourceSensorMappingMysqlRepository.findTopBySourceIdAndSensorDeviceIdAndDataSourceType(sourceId,
				sensorDeviceId, dataSourceType);
		if (mapping != null) {
			mapping.setIsActive(true);
		} else {
			// Falls back to the source id, so sourceId must be non-null whenever persistentKey is
			// null.
			if (persistentKey == null) {
				persistentKey = sourceId.toString();
			}
			String persistentId = generateUniquePersistentId(String.format("%s:%s", dataSourceType, persistentKey));
			mapping = SourceSensorMapping.builder()
					.sensorDeviceId(sensorDeviceId)
					.dataSourceType(dataSourceType)
					.persistentSensorIdentifier(persistentId)
					.sourceId(sourceId)
					.priority(1)
					.build();
		}
		return save(mapping);
	}

	@Override
	public List<String> getSensorIdentifierForClientAndDataSource(String clientCode, DataSourceType dataSourceType) {
		// The type is passed as its string form, so a null dataSourceType throws before the query
		// runs.
		return sourceSensorMappingMysqlRepository.getByClientIdAndDataSourceType(clientCode, dataSourceType.toString());
	}

}
