/*
 * Manages RegisteredSource records in MySQL and keeps a static in-memory map from client name to
 * the list of that client's source ids. Client names are resolved to ids through
 * RegisteredClientService, whose name lookup is cached. getRegisteredSourceByClient(String) loads
 * a client's list on first use through updateClientToSourceMap. getSourceExistence answers from
 * that map; on a miss it checks the database in getAndUpdateSource and appends the id when the
 * source belongs to the client. Lookup by source id is held in chronosCache, and registerNewSource
 * writes into that same cache entry.
 */
package com.dortavik.chronos.common.service.mysql.impl;

import com.dortavik.chronos.common.enums.DataSourceMechanism;
import com.dortavik.chronos.common.enums.RegisteredSourceType;
import com.dortavik.chronos.common.model.RegisteredClient;
import com.dortavik.chronos.common.model.RegisteredSource;
import com.dortavik.chronos.common.repository.mysql.RegisteredSourceMySqlRepository;
import com.dortavik.chronos.common.service.mysql.RegisteredClientService;
import com.dortavik.chronos.common.service.mysql.RegisteredSourceService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.CachePut;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class RegisteredSourceServiceImpl implements RegisteredSourceService {

    private static final Logger log = LoggerFactory.getLogger(RegisteredSourceServiceImpl.class);
    @Autowired
    private RegisteredSourceMySqlRepository registeredSourceMySqlRepository;

    @Autowired
    private RegisteredClientService registeredClientService;

    /**
     * Values are CopyOnWriteArrayList, so getAndUpdateSource can append while other threads
     * iterate a list; updateClientToSourceMap replaces a client's list rather than editing it.
     */
    private static Map<String, List<String>> clientToSourceMap = new ConcurrentHashMap<>();

    @Override
    public RegisteredSource getRegisteredSource(Long id) {
        return registeredSourceMySqlRepository.findOne(id);
    }

    /**
     * The cache key is the list [method name, source id], and registerNewSource builds the same
     * key by hand. Only active sources are returned by the query.
     */
    @Override
    @Cacheable(value = "chronosCache", key = "{#root.methodName, #registeredSourceId}")
    public RegisteredSource getRegisteredSourceBySourceId(String registeredSourceId) {
        log.info("Inside get data {} ",registeredSourceId);
        return registeredSourceMySqlRepository.findByRegisteredSourceIdAndIsActiveTrue(registeredSourceId);
    }

    /**
     * Puts the saved source into the cache under the key getRegisteredSourceBySourceId reads, so
     * the next lookup of that id returns it without a query. It does not touch clientToSourceMap;
     * getSourceExistence picks up the new id through its database fallback.
     */
    @Override
    @CachePut(value = "chronosCache", key = "{'getRegisteredSourceBySourceId', #registeredSourceId}")
    public RegisteredSource registerNewSource(String registeredSourceId, long clientId,
            DataSourceMechanism dataSourceMechanism, RegisteredSourceType registeredSourceType) {
        // The source name is set to the source id itself.
        RegisteredSource registeredSource = RegisteredSource.builder()
                .registeredSourceId(registeredSourceId)
                .clientId(clientId)
                .sourceName(registeredSourceId)
                .dataSourceMechanism(dataSourceMechanism)
                .registeredSourceType(registeredSourceType)
                .build();
        return saveRegisteredSource(registeredSource);
    }

    @Override
    public List<RegisteredSource> getRegisteredSourceByClient(Long clientId) {
        return registeredSourceMySqlRepository.findByClientId(clientId);
    }

    @Override
    public List<RegisteredSource> getRegisteredSourceListByClient(String client) {
        // Returned empty when the client name is unknown or its record has no id.
        List<RegisteredSource> registeredSourceByClient = new ArrayList<>();
        RegisteredClient registeredClient = registeredClientService.getRegisteredClientByName(client);
        if (null != registeredClient && null != registeredClient.getId()) {
            registeredSourceByClient = getRegisteredSourceByClient(registeredClient.getId());
        }
        return registeredSourceByClient;
    }

    @Override
    public Boolean getSourceExistence(String sourceId, String client) {
        // A hit returns TRUE at once. A miss, whether the client has no list yet or the id is not
        // in it, goes to the database. FALSE answers are never stored, so repeated checks for an
        // unregistered id query the database each time.
        if (null != clientToSourceMap.get(client)) {
            List<String> sourceList = clientToSourceMap.get(client);
            if (sourceList.contains(sourceId)) {
                return Boolean.TRUE;
            }
        }
        return getAndUpdateSource(sourceId, client);
    }

    @Override
    public RegisteredSource saveRegisteredSource(RegisteredSource registeredSource) {
        return registeredSourceMySqlRepository.save(registeredSource);
    }

    @Override
    public List<String> getRegisteredSourceByClient(String client) {
        // Loads only when the client has no entry; if the client name is unknown, nothing is
        // stored and null is returned.
        if (null == clientToSourceMap.get(client)) {
            updateClientToSourceMap(client);
        }
        return clientToSourceMap.get(client);
    }

    /**
     * Always reads the database and leaves clientToSourceMap unchanged; an unknown client gives an
     * empty list.
     */
    @Override
    public List<String> getRegisteredSourceByClientFromDb(String client) {
        RegisteredClient registeredClient = registeredClientService.getRegisteredClientByName(client);
        List<String> sourceIdList = new ArrayList<>();
        if (null != registeredClient) {
            List<RegisteredSource> registeredSourceList = getRegisteredSourceByClient(registeredClient.getId());
            for (RegisteredSource registeredSource : registeredSourceList) {
                sourceIdList.add(registeredSource.getRegisteredSourceId());
            }
        }
        return sourceIdList;
    }

    @Override
    public Map<String, RegisteredSource> getRegisteredSourceMap(String client) {
        RegisteredClient registeredClient = registeredClientService.getRegisteredClientByName(client);
        // If two sources share a source id, the one later in the list replaces the earlier one.
        Map<String, RegisteredSource> sourceMap = new HashMap<>();
        if (null != registeredClient) {
            List<RegisteredSource> registeredSourceList = getRegisteredSourceByClient(registeredClient.getId());
            for (RegisteredSource registeredSource : registeredSourceList) {
                sourceMap.put(registeredSource.getRegisteredSourceId(), registeredSource);
            }
        }
        return sourceMap;
    }

    @Override
    public Set<String> getRegisteredSourceByClientAndDataSourceMechanism(Long clientId,
            DataSourceMechanism dataSourceMechanism) {
        List<RegisteredSource> registeredSourceList = registeredSourceMySqlRepository
                .findByClientIdAndDataSourceMechanism(clientId, dataSourceMechanism);
        // Collecting to a set drops repeated source ids.
        return registeredSourceList.stream().map(x -> x.getRegisteredSourceId()).collect(Collectors.toSet());
    }

    @Override
    public Set<String> getRegisteredSourceByClientListAndDataSourceMechanism(List<Long> clientIdList,
            DataSourceMechanism dataSourceMechanism) {
        List<RegisteredSource> registeredSourceList = registeredSourceMySqlRepository
                .findByClientIdInAndDataSourceMechanism(clientIdList, dataSourceMechanism);
        return registeredSourceList.stream().map(x -> x.getRegisteredSourceId()).collect(Collectors.toSet());
    }

    @Override
    @Transactional
    public void updateDataSourceMechanism(DataSourceMechanism dataSourceMechanism,
            Long clientId, Collection<String> sourceIds) {
        // Only the sources this repository query returns are changed.
        List<RegisteredSource> registeredSources = registeredSourceMySqlRepository
                .findByClientIdAndRegisteredSourceIdInAndDataSourceMechanismNotOrDataSourceMechanismIsNull(
                        clientId, sourceIds, dataSourceMechanism);
        // Every fetched source gets the new mechanism, and all of them are saved in one call
        // inside the transaction.
        registeredSources.forEach(x -> x.setDataSourceMechanism(dataSourceMechanism));
        registeredSourceMySqlRepository.save(registeredSources);
    }

    /**
     * Returns TRUE only when an active source with this id exists and its client id equals the id
     * of the client found by name. It returns FALSE otherwise, including when either lookup finds
     * nothing.
     */
    public Boolean getAndUpdateSource(String sourceId, String client) {
        RegisteredSource registeredSource = registeredSourceMySqlRepository.findByRegisteredSourceIdAndIsActiveTrue(
                sourceId);
        RegisteredClient registeredClient = registeredClientService.getRegisteredClientByName(client);
        if (null != registeredSource && null != registeredClient) {
            if (registeredClient.getId().equals(registeredSource.getClientId())) {
                if (null == clientToSourceMap.get(client)) {
                    // putIfAbsent keeps a list that another thread created in between, so the get
                    // on the next line returns whichever list is in the map.
                    clientToSourceMap.putIfAbsent(client, new CopyOnWriteArrayList<>());
                }
                // If this call created the client's list, that list now holds only this id.
                // getRegisteredSourceByClient then returns it without reloading, because the entry
                // is no longer null.
                clientToSourceMap.get(client).add(sourceId);
                return Boolean.TRUE;
            }
        }
        return Boolean.FALSE;
    }

    @Override
    public void updateClientToSourceMap(String client) {
        log.info("Refresh for cleint {} ",client);
        RegisteredClient registeredClient = registeredClientService.getRegisteredClientByName(client);
        if (null != registeredClient) {
            List<RegisteredSource> registeredSourceList = getRegisteredSourceByClient(registeredClient.getId());
            List<String> sourceIdList = new ArrayList<>();
            for (RegisteredSource registeredSource : registeredSourceList) {
                sourceIdList.add(registeredSource.getRegisteredSourceId());
            }
            // Replaces the client's whole list with a fresh copy of the database ids; an unknown
            // client leaves any existing entry as it was.
            clientToSourceMap.put(client, new CopyOnWriteArrayList<>(sourceIdList));
        }
    }

}
