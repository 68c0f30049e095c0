/*
 * Spring Data CRUD access to stored TrimbleContinuousSensorData documents, keyed by String id,
 * with no extra queries.
 */
package com.dortavik.chronos.utility.repository.mongo;

import com.dortavik.chronos.utility.model.TrimbleContinuousSensorData;

import org.springframework.data.mongodb.repository.MongoRepository;

public interface TrimbleContinuousSensorDataMongoRepository extends MongoRepository<TrimbleContinuousSensorData, String> {
}
