/*
 * Declares lookup and storage of device records, resolving between numeric device ids and vehicle
 * numbers, plus syncDevice, which merges a freshly reported device into its stored record.
 */
package com.dortavik.chronos.utility.euroscan.service;

import com.dortavik.chronos.common.model.euroscan.EuroscanDevice;

import java.util.List;
import java.util.Map;

public interface EuroscanDeviceService {
  List<EuroscanDevice> getAllDevices();

  Map<String, EuroscanDevice> getVehicleDeviceMap();

  EuroscanDevice getDevice(Long deviceId);

  EuroscanDevice getDevice(String vehicleNumber);

  String getVehicleNumber(Long deviceId);

  Long getDeviceId(String vehicleNumber);

  List<EuroscanDevice> saveDevices(List<EuroscanDevice> deviceList);

  EuroscanDevice save(EuroscanDevice device);

  void syncDevice(EuroscanDevice euroscanDevice);
}
