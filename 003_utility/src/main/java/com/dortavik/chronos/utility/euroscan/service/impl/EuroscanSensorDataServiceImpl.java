/*
 * Persists sensor readings to MongoDB and mirrors the newest batch into a Redis-backed cache, then
 * serves that cache joined with device records. syncRecentData is the write path, writing history
 * before the cache; getAllRecentData is the read path and reads the cache and the device table,
 * not the Mongo history.
 */
package com.dortavik.chronos.utility.euroscan.service.impl;

import com.dortavik.chronos.common.model.euroscan.EuroscanDevice;
import com.dortavik.chronos.common.model.euroscan.EuroscanSensorData;
import com.dortavik.chronos.common.service.redis.EuroscanSensorDataRedisService;
import com.dortavik.chronos.utility.euroscan.dto.EuroscanRecentDataDto;
import com.dortavik.chronos.utility.euroscan.service.EuroscanDeviceService;
import com.dortavik.chronos.utility.euroscan.service.EuroscanSensorDataService;
import com.dortavik.chronos.utility.repository.mongo.EuroscanSensorDataMongoRepository;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class EuroscanSensorDataServiceImpl implements EuroscanSensorDataService {

  @Autowired
  EuroscanSensorDataMongoRepository euroscanSensorDataMongoRepository;

  @Autowired
  EuroscanSensorDataRedisService euroscanSensorDataRedisService;

  @Autowired
  EuroscanDeviceService euroscanDeviceService;

  @Override
  public void save(List<EuroscanSensorData> euroscanSensorDataList) {
    // An empty or null list skips the repository call.
    if (!CollectionUtils.isEmpty(euroscanSensorDataList)) {
      euroscanSensorDataMongoRepository.save(euroscanSensorDataList);
    }
  }

  @Override
  public void syncRecentData(List<EuroscanSensorData> euroscanNewSensorDataList) {
    // If the Mongo save throws, the cache is not updated, since the two calls run in sequence with
    // no catch.
    save(euroscanNewSensorDataList);
    euroscanSensorDataRedisService.setEuroscanSensorData(euroscanNewSensorDataList);
  }

  @Override
  public List<EuroscanRecentDataDto> getAllRecentData() {
    List<EuroscanSensorData> euroscanSensorDataList = euroscanSensorDataRedisService.getAllRecentSensorData();
    Map<String, EuroscanDevice> allDevices = euroscanDeviceService.getVehicleDeviceMap();
    List<EuroscanRecentDataDto> recentDataDtoList = new ArrayList<>();
    if (!CollectionUtils.isEmpty(euroscanSensorDataList)) {
      // Each reading is paired with the device whose vehicle number matches; a reading with no
      // matching device passes null as the device to the DTO constructor.
      euroscanSensorDataList.forEach(x -> recentDataDtoList.add(new EuroscanRecentDataDto(allDevices.get(x.getVehicleNumber()), x)));
    }
    return recentDataDtoList;
  }
}
