/*
 * Declares reads and writes of processed sensor data held per source: a current reading, a
 * separate current pulled reading, and a history list. It also declares lookups by client, by data
 * source type, and by raw key sets.
 */
package com.dortavik.chronos.common.service.redis;

import com.dortavik.chronos.common.enums.DataSourceType;
import com.dortavik.chronos.common.model.ProcessedSensorData;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface ProcessedSensorDataRedisService {

	ProcessedSensorData getCurrentData(String sourceId);

	List<ProcessedSensorData> getAllCurrentData();

	List<ProcessedSensorData> getAllCurrentDataByClient(String client);

	List<ProcessedSensorData> getAllCurrentDataByClientAndDataSource(String client, DataSourceType dataSourceType);

	List<ProcessedSensorData> getDataForSourceList(List<String> sourceList);

	/**
	 * Same as the by-client lookup, except the implementation takes its source ids from the
	 * registered-source service's database method.
	 */
	List<ProcessedSensorData> getAllCurrentDataByClientFromDb(String client);

	List<ProcessedSensorData> getHistoryData(String sourceId);

	/**
	 * The window is handed to the repository's list read alongside the source's history key.
	 */
	List<ProcessedSensorData> getHistoryData(String sourceId, Long window);

	void setCurrentData(ProcessedSensorData processedSensorData);

	void updateHistoryData(ProcessedSensorData sensorData);

	Set<String> getCurrentDataKeySet();

	Set<String> getHistoryDataKeySet();

	List<ProcessedSensorData> getValues(Set<String> keySet);

	Map<String, ProcessedSensorData> getAllSourceIdToProcessedDataMap();

	/**
	 * Both minutes-window reads return history newest first. The first counts back from the clock;
	 * the second counts back from the newest stored entry.
	 */
	List<ProcessedSensorData> getLastMinutesHistoryDataFromNow(String sourceId, Integer minutes);

	List<ProcessedSensorData> getLastMinutesAvailableHistoryData(String sourceId, Integer minutes);

	ProcessedSensorData getCurrentPullData(String sourceId);

	void setCurrentPullData(ProcessedSensorData sensorData);

}
