/*
 * Declares how recent sensor data is read and written per vehicle number: one at a time, as a
 * batch, or all entries together.
 */
package com.dortavik.chronos.common.service.redis;

import com.dortavik.chronos.common.model.euroscan.EuroscanSensorData;

import java.util.List;

public interface EuroscanSensorDataRedisService {

	EuroscanSensorData getEuroscanSensorData(String vehicleNumber);

	void setEuroscanSensorData(EuroscanSensorData euroscanSensorData);

	void setEuroscanSensorData(List<EuroscanSensorData> euroscanSensorDataList);

	List<EuroscanSensorData> getAllRecentSensorData();
}
