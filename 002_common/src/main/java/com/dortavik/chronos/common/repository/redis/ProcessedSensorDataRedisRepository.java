/*
 * Redis store for processed sensor data under String keys, using the inherited read and write
 * templates.
 */
package com.dortavik.chronos.common.repository.redis;

import com.dortavik.chronos.common.model.ProcessedSensorData;

import org.springframework.stereotype.Repository;

@Repository
public class ProcessedSensorDataRedisRepository extends
    AbstractRedisRepository<ProcessedSensorData, String> {

}
