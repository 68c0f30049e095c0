/*
 * Looks up and saves RegisteredClient records through a MySQL repository, using two caches: the
 * Spring cache named chronosCache for name lookups, and a static map from client code to id.
 * getClientIdByCode reads the map first; on a miss it queries by name using the code and stores
 * the id found. evictCache removes one chronosCache entry whose key is the list of its arguments.
 */
package com.dortavik.chronos.common.service.mysql.impl;

import com.dortavik.chronos.common.model.RegisteredClient;
import com.dortavik.chronos.common.repository.mysql.RegisteredClientMySqlRepository;
import com.dortavik.chronos.common.service.mysql.RegisteredClientService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.Cache;
import org.springframework.cache.CacheManager;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Service;

@Service
public class RegisteredClientServiceImpl implements RegisteredClientService {

    private static final Logger log = LoggerFactory.getLogger(RegisteredClientServiceImpl.class);
    /**
     * Static, so it is shared by all instances; this class only ever adds entries to it.
     */
    private static Map<String, Long> clientCodeToIdMap = new ConcurrentHashMap<>();
    @Autowired
    private RegisteredClientMySqlRepository registeredClientMySqlRepository;
    @Autowired
    private CacheManager cacheManager;

    @Override
    public RegisteredClient getRegisteredClient(Long id) {
        return registeredClientMySqlRepository.findOne(id);
    }

    /**
     * Cached under the list [method name, client name]. To remove it, evictCache must be given the
     * same two values in the same order, since it evicts the ArrayList built from its arguments,
     * which equals that key.
     */
    @Override
    @Cacheable(value = "chronosCache", key = "{#root.methodName, #clientName}")
    public RegisteredClient getRegisteredClientByName(String clientName) {
        log.info("Inside client by name {} ",clientName);
        return registeredClientMySqlRepository.findByClientName(clientName);
    }

    @Override
    public RegisteredClient saveRegisteredClient(RegisteredClient registerdClient) {
        return registeredClientMySqlRepository.save(registerdClient);
    }

    @Override
    public Long getClientIdByCode(String clientCode) {
        Long clientId = null;
        // An unknown code gives null and is not stored, so each later call for that code queries
        // the repository again.
        if (null != clientCodeToIdMap.get(clientCode)) {
            clientId = clientCodeToIdMap.get(clientCode);
        } else {
            clientId = getAndUpdateClientMap(clientCode);
        }
        return clientId;
    }

    @Override
    public void evictCache(String... keysArgs) {
        List<Object> objectList = new ArrayList<>();
        for (String keyArg : keysArgs) {
            objectList.add(keyArg);
        }
        Cache primeCache = cacheManager.getCache("chronosCache");
        primeCache.evict(objectList);
    }

    @Override
    public List<RegisteredClient> getAllRegisteredClient() {
        return (List<RegisteredClient>) registeredClientMySqlRepository.findAll();
    }

    private Long getAndUpdateClientMap(String clientCode) {
        Long clientId = null;
        RegisteredClient client = registeredClientMySqlRepository.findByClientName(clientCode);
        if (null != client) {
            clientId = client.getId();
            // Keyed by the name on the found record rather than by clientCode itself; if the two
            // differ, later lookups of clientCode miss the map.
            clientCodeToIdMap.put(client.getClientName(), clientId);
        }
        return clientId;
    }

}
