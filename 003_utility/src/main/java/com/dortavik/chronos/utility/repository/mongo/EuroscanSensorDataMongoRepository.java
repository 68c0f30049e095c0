/*
 * Spring Data CRUD access to stored EuroscanSensorData documents, keyed by String id, with no
 * extra queries.
 */
package com.dortavik.chronos.utility.repository.mongo;

import com.dortavik.chronos.common.model.euroscan.EuroscanSensorData;

import org.springframework.data.mongodb.repository.MongoRepository;

public interface EuroscanSensorDataMongoRepository extends MongoRepository<EuroscanSensorData, String> {
}
