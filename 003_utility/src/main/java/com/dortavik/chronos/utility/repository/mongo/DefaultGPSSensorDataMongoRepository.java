/*
 * Spring Data CRUD access to stored DefaultGPSSensorData documents, keyed by String id, with no
 * extra queries.
 */
package com.dortavik.chronos.utility.repository.mongo;

import com.dortavik.chronos.utility.model.DefaultGPSSensorData;

import org.springframework.data.mongodb.repository.MongoRepository;

public interface DefaultGPSSensorDataMongoRepository extends MongoRepository<DefaultGPSSensorData, String> {
}
