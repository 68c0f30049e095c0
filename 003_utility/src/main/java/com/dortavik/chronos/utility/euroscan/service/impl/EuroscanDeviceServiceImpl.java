/*
 * Reads and writes device records in MySQL and translates between device ids and vehicle numbers.
 * syncDevice is the write path for device reports: it loads the stored record by device id, copies
 * over vehicle number, alive flag and last-alive time only when isDataChanged finds a difference,
 * and inserts the reported object when nothing is stored. getVehicleDeviceMap feeds the sensor
 * data service's join of cached readings to devices.
 */
package com.dortavik.chronos.utility.euroscan.service.impl;

import com.dortavik.chronos.common.model.euroscan.EuroscanDevice;
import com.dortavik.chronos.common.repository.mysql.EuroscanDeviceMysqlRepository;
import com.dortavik.chronos.utility.euroscan.service.EuroscanDeviceService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class EuroscanDeviceServiceImpl implements EuroscanDeviceService {

  private static final Logger log = LoggerFactory.getLogger(EuroscanDeviceServiceImpl.class);

  @Autowired
  EuroscanDeviceMysqlRepository euroscanDeviceMysqlRepository;

  @Override
  public List<EuroscanDevice> getAllDevices() {
    return (List<EuroscanDevice>) euroscanDeviceMysqlRepository.findAll();
  }

  @Override
  public Map<String, EuroscanDevice> getVehicleDeviceMap() {
    List<EuroscanDevice> allDevices = getAllDevices();
    Map<String, EuroscanDevice> output = new HashMap<>();
    if (!CollectionUtils.isEmpty(allDevices)) {
      // Keys are vehicle numbers; when two devices share one, the later in findAll order
      // overwrites the earlier, and inactive records are included, unlike getDevice(String).
      allDevices.forEach(x -> output.put(x.getVehicleNumber(), x));
    }
    return output;
  }

  @Override
  public EuroscanDevice getDevice(Long deviceId) {
    return euroscanDeviceMysqlRepository.findByDeviceId(deviceId);
  }

  @Override
  public EuroscanDevice getDevice(String vehicleNumber) {
    return euroscanDeviceMysqlRepository.findByVehicleNumberAndIsActiveTrue(vehicleNumber);
  }

  @Override
  public String getVehicleNumber(Long deviceId) {
    // Returns null both when no device has this id and when the stored device has no vehicle
    // number.
    EuroscanDevice euroscanDevice = getDevice(deviceId);
    if (null != euroscanDevice) {
      return euroscanDevice.getVehicleNumber();
    }
    return null;
  }

  @Override
  public Long getDeviceId(String vehicleNumber) {
    // Resolves through the active-only lookup, so a vehicle whose only device record is inactive
    // yields null.
    EuroscanDevice euroscanDevice = getDevice(vehicleNumber);
    if (null != euroscanDevice) {
      return euroscanDevice.getDeviceId();
    }
    return null;
  }

  @Override
  public List<EuroscanDevice> saveDevices(List<EuroscanDevice> deviceList) {
    return (List<EuroscanDevice>) euroscanDeviceMysqlRepository.save(deviceList);
  }

  @Override
  public EuroscanDevice save(EuroscanDevice device) {
    return euroscanDeviceMysqlRepository.save(device);
  }

  @Override
  public void syncDevice(EuroscanDevice euroscanDevice) {
    EuroscanDevice storedDevice = getDevice(euroscanDevice.getDeviceId());
    if (null != storedDevice) {
      // An unchanged report returns early and skips the database write entirely.
      if (!isDataChanged(storedDevice, euroscanDevice)) {
        return;
      }
      storedDevice.setVehicleNumber(euroscanDevice.getVehicleNumber());
      storedDevice.setIsAlive(euroscanDevice.getIsAlive());
      storedDevice.setLastAliveAt(euroscanDevice.getLastAliveAt());
    } else {
      // No stored record for this device id, so the reported object itself is saved as a new
      // record.
      storedDevice = euroscanDevice;
    }
    save(storedDevice);
  }

  /**
   * Compares the three synced fields in order and stops at the first difference, comparing a field
   * only when the stored value is non-null; for example, stored isAlive true against reported
   * false returns true, while stored null against reported true does not count.
   */
  private boolean isDataChanged(EuroscanDevice oldData, EuroscanDevice newData) {
    if (null != oldData.getVehicleNumber()) {
      if (!oldData.getVehicleNumber().equals(newData.getVehicleNumber())) {
        return true;
      }
    }
    if (null != oldData.getIsAlive()) {
      if (!oldData.getIsAlive().equals(newData.getIsAlive())) {
        return true;
      }
    }
    if (null != oldData.getLastAliveAt()) {
      if (!oldData.getLastAliveAt().equals(newData.getLastAliveAt())) {
        return true;
      }
    }
    return false;
  }
}
