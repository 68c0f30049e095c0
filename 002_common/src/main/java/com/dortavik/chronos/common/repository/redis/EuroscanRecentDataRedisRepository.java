/*
 * Binds the generic Redis access to Euroscan sensor data values under String keys, adding nothing
 * further.
 */
package com.dortavik.chronos.common.repository.redis;

import com.dortavik.chronos.common.model.euroscan.EuroscanSensorData;

import org.springframework.stereotype.Repository;

@Repository
public class EuroscanRecentDataRedisRepository extends
    AbstractRedisRepository<EuroscanSensorData, String> {

}
