/*
 * Declares lookups of RegisteredClient by Long id, by name and by code, plus saving, listing all
 * clients and evicting cache entries by a varargs key.
 */
package com.dortavik.chronos.common.service.mysql;

import com.dortavik.chronos.common.model.RegisteredClient;

import java.util.List;

public interface RegisteredClientService {

    RegisteredClient getRegisteredClient(Long clientId);

    RegisteredClient getRegisteredClientByName(String clientName);

    RegisteredClient saveRegisteredClient(RegisteredClient registerdClient);

    Long getClientIdByCode(String clientCode);

    void evictCache(String... keysArgs);

    List<RegisteredClient> getAllRegisteredClient();
}
