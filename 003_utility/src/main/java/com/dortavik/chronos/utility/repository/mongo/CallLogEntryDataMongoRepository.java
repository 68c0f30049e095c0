/*
 * Spring Data CRUD access to stored CallLogEntryData documents, keyed by String id.
 */
package com.dortavik.chronos.utility.repository.mongo;

import com.dortavik.chronos.utility.model.CallLogEntryData;

import org.springframework.data.mongodb.repository.MongoRepository;

public interface CallLogEntryDataMongoRepository extends MongoRepository<CallLogEntryData, String> {
}
