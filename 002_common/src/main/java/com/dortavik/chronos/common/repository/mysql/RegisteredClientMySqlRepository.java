/*
 * Derived query finding a registered client by exact name; it returns null when nothing matches.
 */
package com.dortavik.chronos.common.repository.mysql;

import com.dortavik.chronos.common.model.RegisteredClient;

import org.springframework.data.repository.CrudRepository;

public interface RegisteredClientMySqlRepository extends CrudRepository<RegisteredClient, Long> {

  RegisteredClient findByClientName(String clientName);
}
