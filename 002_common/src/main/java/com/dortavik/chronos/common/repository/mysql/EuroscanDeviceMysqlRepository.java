/*
 * Derived queries look up a single device by device id, or the active device for a vehicle number.
 */
package com.dortavik.chronos.common.repository.mysql;

import com.dortavik.chronos.common.model.euroscan.EuroscanDevice;

import org.springframework.data.repository.CrudRepository;

public interface EuroscanDeviceMysqlRepository extends CrudRepository<EuroscanDevice, Long> {

  EuroscanDevice findByDeviceId(Long deviceId);

  EuroscanDevice findByVehicleNumberAndIsActiveTrue(String vehicleNumber);
}
