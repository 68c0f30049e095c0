/*
 * Stores the latest Euroscan sensor data under one key per vehicle number, built from a single
 * format pattern. Writing an entry replaces that vehicle's previous one. Reading everything first
 * fetches the keys matching the pattern with a wildcard, then fetches their values in one call.
 */
package com.dortavik.chronos.common.service.redis.impl;

import static java.lang.String.format;
import static org.springframework.util.CollectionUtils.isEmpty;

import com.dortavik.chronos.common.model.euroscan.EuroscanSensorData;
import com.dortavik.chronos.common.repository.redis.EuroscanRecentDataRedisRepository;
import com.dortavik.chronos.common.service.redis.EuroscanSensorDataRedisService;

import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class EuroscanSensorDataRedisServiceImpl implements EuroscanSensorDataRedisService {

	/**
	 * Every key here is this pattern filled with the vehicle number, or with "*" when listing all
	 * keys.
	 */
	private static final String EUROSCAN_RECENT_SENSOR_DATA = "euroscanSensorData:%s";

	@Autowired
	EuroscanRecentDataRedisRepository euroscanRecentDataRedisRepository;

    @Override
    public EuroscanSensorData getEuroscanSensorData(String vehicleNumber) {
		return euroscanRecentDataRedisRepository
				.get(format(EUROSCAN_RECENT_SENSOR_DATA, vehicleNumber));
	}

	@Override
	public void setEuroscanSensorData(EuroscanSensorData euroscanSensorData) {
		// The key comes from the object's own vehicle number, so writing the same number twice
		// keeps only the later data.
		euroscanRecentDataRedisRepository
				.set(format(EUROSCAN_RECENT_SENSOR_DATA,
						euroscanSensorData.getVehicleNumber()),
						euroscanSensorData);
	}

	@Override
	public void setEuroscanSensorData(List<EuroscanSensorData> euroscanSensorDataList) {
		// Null or empty lists are skipped; otherwise each item goes through the single-item write.
		if (!isEmpty(euroscanSensorDataList)) {
			euroscanSensorDataList.forEach(x -> setEuroscanSensorData(x));
		}
    }
    @Override
    public List<EuroscanSensorData> getAllRecentSensorData() {
		Set<String> keys = euroscanRecentDataRedisRepository.getKeys(format(EUROSCAN_RECENT_SENSOR_DATA, "*"));

		return euroscanRecentDataRedisRepository.getValues(keys);
	}


}
