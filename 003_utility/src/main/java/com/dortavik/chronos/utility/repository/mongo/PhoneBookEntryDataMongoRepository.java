/*
 * Spring Data CRUD access to stored PhoneBookEntryData documents, keyed by String id.
 */
package com.dortavik.chronos.utility.repository.mongo;

import com.dortavik.chronos.utility.model.PhoneBookEntryData;

import org.springframework.data.mongodb.repository.MongoRepository;

public interface PhoneBookEntryDataMongoRepository extends MongoRepository<PhoneBookEntryData, String> {
}
