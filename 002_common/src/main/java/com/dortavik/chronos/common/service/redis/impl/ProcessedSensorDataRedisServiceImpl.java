/*
 * Keeps processed sensor data under three per-source keys: the latest reading, the latest pulled
 * reading, and a history list written with a size argument. Client and data-source lookups first
 * resolve source ids through other services. They then fetch the current readings in one multi-key
 * read, dropping missing readings and those without a GPS timestamp. The minutes-window methods
 * read the whole history list and walk it backward from its tail, so they expect newer entries at
 * the end.
 */
package com.dortavik.chronos.common.service.redis.impl;

import static java.lang.String.format;

import com.dortavik.chronos.common.enums.DataSourceType;
import com.dortavik.chronos.common.model.ProcessedSensorData;
import com.dortavik.chronos.common.repository.redis.ProcessedSensorDataRedisRepository;
import com.dortavik.chronos.common.service.mysql.RegisteredSourceService;
import com.dortavik.chronos.common.service.mysql.SourceSensorMappingService;
import com.dortavik.chronos.common.service.redis.ProcessedSensorDataRedisService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ProcessedSensorDataRedisServiceImpl implements ProcessedSensorDataRedisService {

	/**
	 * The current, pull and history keys differ only in their last segment, so the "*" pattern on
	 * the current key never matches pull or history keys.
	 */
	private static final String SOURCE_DATA_CURRENT_KEY = "sensor:%s:currentData";

	private static final String SOURCE_DATA_HISTORY_KEY = "sensor:%s:historyData";

	private static final String SOURCE_DATA_PULL_CURRENT_KEY = "sensor:%s:currentPullData";

	/**
	 * Passed as the size argument on every history insert.
	 */
	private static final Long HISTORY_KEY_SIZE = 10L;

	@Autowired
	private ProcessedSensorDataRedisRepository processedSensorDataRedisRepository;

	@Autowired
	private RegisteredSourceService registeredSourceService;

	@Autowired
	private SourceSensorMappingService sourceSensorMappingService;

	@Override
	public ProcessedSensorData getCurrentData(String sourceId) {
		return processedSensorDataRedisRepository.get(format(SOURCE_DATA_CURRENT_KEY, sourceId));
	}

	@Override
	public List<ProcessedSensorData> getAllCurrentData() {
		Set<String> keys = processedSensorDataRedisRepository.getKeys(format(SOURCE_DATA_CURRENT_KEY, "*"));
		return processedSensorDataRedisRepository.getValues(keys);
	}

	@Override
	public List<ProcessedSensorData> getAllCurrentDataByClient(String client) {
		List<String> sourceList = registeredSourceService.getRegisteredSourceByClient(client);
		return getDataForSourceList(sourceList);
	}

	@Override
	public List<ProcessedSensorData> getAllCurrentDataByClientAndDataSource(String client, DataSourceType dataSourceType) {
		List<String> sourceList = sourceSensorMappingService.getSensorIdentifierForClientAndDataSource(client, dataSourceType);
		return getDataForSourceList(sourceList);
	}

	@Override
	public List<ProcessedSensorData> getDataForSourceList(List<String> sourceList) {
		// The set drops duplicate source ids and has no defined iteration order, so the result
		// need not follow sourceList's order.
		Set<String> sourceKeys = new HashSet<>();
		for (String source : sourceList) {
			sourceKeys.add(format(SOURCE_DATA_CURRENT_KEY, source));
		}
		List<ProcessedSensorData> sensorDataList = processedSensorDataRedisRepository.getValues(sourceKeys);
		Iterator<ProcessedSensorData> sensorDataItr = sensorDataList.iterator();
		while (sensorDataItr.hasNext()) {
			ProcessedSensorData sensorData = sensorDataItr.next();
			// Drops sources with no stored current reading and readings lacking a GPS timestamp,
			// so the result can be shorter than sourceList.
			if (null == sensorData || null == sensorData.getGpsTimestamp()) {
				sensorDataItr.remove();
			}
		}
		return sensorDataList;
	}

	@Override
	public List<ProcessedSensorData> getAllCurrentDataByClientFromDb(String client) {
		List<String> sourceList = registeredSourceService.getRegisteredSourceByClientFromDb(client);
		return getDataForSourceList(sourceList);
	}

	@Override
	public Map<String, ProcessedSensorData> getAllSourceIdToProcessedDataMap() {
		List<ProcessedSensorData> processedSensorDataList = getAllCurrentData();
		// toMap throws IllegalStateException if two current readings report the same sourceId.
		return processedSensorDataList.stream()
				.collect(Collectors.toMap(ProcessedSensorData::getSourceId, Function.identity()));
	}

	@Override
	public List<ProcessedSensorData> getHistoryData(String sourceId) {
		return processedSensorDataRedisRepository.getList(format(SOURCE_DATA_HISTORY_KEY, sourceId));
	}

	@Override
	public List<ProcessedSensorData> getHistoryData(String sourceId, Long window) {
		return processedSensorDataRedisRepository.getList(format(SOURCE_DATA_HISTORY_KEY, sourceId),
				window);
	}

	@Override
    public List<ProcessedSensorData> getLastMinutesHistoryDataFromNow(String sourceId, Integer minutes) {
        List<ProcessedSensorData> lastMinuteHistoryDataFromNow = new ArrayList<>();
        List<ProcessedSensorData> availableHistoryData = getHistoryData(sourceId);
        DateTime minutesBeforeNowTimestamp = DateTime.now().minusMinutes(minutes);
        // Walks from the last entry backward and stops at the first one not strictly after the
        // cutoff. For minutes 5 at 10:00 over history 09:50, 09:56, 09:58, it returns [09:58,
        // 09:56]; an entry at exactly 09:55 would also stop the walk.
        for (int i = availableHistoryData.size(); i > 0 &&
                availableHistoryData.get(i - 1).getTimestamp().isAfter(minutesBeforeNowTimestamp); i--) {
            lastMinuteHistoryDataFromNow.add(availableHistoryData.get(i - 1));
        }
        return lastMinuteHistoryDataFromNow;
    }

	@Override
    public List<ProcessedSensorData> getLastMinutesAvailableHistoryData(String sourceId, Integer minutes) {
        List<ProcessedSensorData> lastMinuteAvailableHistoryData = new ArrayList<>();
        List<ProcessedSensorData> availableHistoryData = getHistoryData(sourceId);
        // An empty history returns an empty list before any last entry is read.
        if (availableHistoryData.size() > 0) {
            // The cutoff is measured from the newest stored entry, not the clock, so stale history
            // still yields data. For example, a last entry at 09:30 with minutes 5 keeps entries
            // after 09:25. With minutes 0 the cutoff equals the last timestamp, nothing is
            // strictly after it, and the list comes back empty.
            DateTime minutesBeforeLastPointTimestamp =
                    availableHistoryData.get(availableHistoryData.size() - 1).getTimestamp().minusMinutes(minutes);
            for (int i = availableHistoryData.size(); i > 0 &&
                    availableHistoryData.get(i - 1).getTimestamp().isAfter(minutesBeforeLastPointTimestamp); i--) {
                lastMinuteAvailableHistoryData.add(availableHistoryData.get(i - 1));
            }
        }
        return lastMinuteAvailableHistoryData;
    }

	@Override
	public ProcessedSensorData getCurrentPullData(String sourceId) {
		return processedSensorDataRedisRepository.get(format(SOURCE_DATA_PULL_CURRENT_KEY, sourceId));
	}

	@Override
	public void setCurrentPullData(ProcessedSensorData sensorData) {
		// Pull data has its own key, so it never replaces the reading returned by getCurrentData.
		processedSensorDataRedisRepository.set(format(SOURCE_DATA_PULL_CURRENT_KEY, sensorData.getSourceId()), sensorData);
	}

	@Override
	public void setCurrentData(ProcessedSensorData processedSensorData) {
		processedSensorDataRedisRepository.set(format(SOURCE_DATA_CURRENT_KEY, processedSensorData.getSourceId()),
				processedSensorData);
	}

	@Override
	public void updateHistoryData(ProcessedSensorData sensorData) {
		// Adds to the history list keyed by the reading's own sourceId, passing HISTORY_KEY_SIZE
		// with each insert.
		processedSensorDataRedisRepository.insertList(format(SOURCE_DATA_HISTORY_KEY, sensorData.getSourceId()),
				sensorData, HISTORY_KEY_SIZE);

	}

	@Override
	public Set<String> getCurrentDataKeySet() {
		// Returns the full Redis keys rather than source ids; getValues accepts them directly.
		return processedSensorDataRedisRepository.getKeys(format(SOURCE_DATA_CURRENT_KEY, "*"));
	}

    @Override
    public Set<String> getHistoryDataKeySet() {
        return processedSensorDataRedisRepository.getKeys(format(SOURCE_DATA_HISTORY_KEY, "*"));
    }

    @Override
	public List<ProcessedSensorData> getValues(Set<String> keySet) {
		return processedSensorDataRedisRepository.getValues(keySet);
	}

}
