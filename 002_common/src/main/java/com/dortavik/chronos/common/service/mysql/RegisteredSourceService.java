/*
 * Declares access to RegisteredSource records: lookup by numeric id or by String source id, and
 * listing by client as entities, as String ids, as a map, or as sets filtered by
 * DataSourceMechanism. It also declares an existence check, saving, registering a new source, bulk
 * mechanism updates and refreshing a per-client source list.
 */
package com.dortavik.chronos.common.service.mysql;

import com.dortavik.chronos.common.enums.DataSourceMechanism;
import com.dortavik.chronos.common.enums.RegisteredSourceType;
import com.dortavik.chronos.common.model.RegisteredSource;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface RegisteredSourceService {

    RegisteredSource getRegisteredSource(Long id);

    RegisteredSource getRegisteredSourceBySourceId(String registeredSourceId);

    List<RegisteredSource> getRegisteredSourceByClient(Long clientId);

    List<RegisteredSource> getRegisteredSourceListByClient(String client);

    Boolean getSourceExistence(String sourceId, String client);

    RegisteredSource saveRegisteredSource(RegisteredSource registeredSource);

    /**
     * getRegisteredSourceByClient is overloaded: the Long form returns entities, while this String
     * form returns source id strings.
     */
    List<String> getRegisteredSourceByClient(String client);

    List<String> getRegisteredSourceByClientFromDb(String client);

    Map<String, RegisteredSource> getRegisteredSourceMap(String client);

    Set<String> getRegisteredSourceByClientAndDataSourceMechanism(Long clientId,
            DataSourceMechanism dataSourceMechanism);

    Set<String> getRegisteredSourceByClientListAndDataSourceMechanism(List<Long> clientIdList,
            DataSourceMechanism dataSourceMechanism);

    void updateDataSourceMechanism(DataSourceMechanism dataSourceMechanism,
            Long clientId, Collection<String> sourceIds);

    void updateClientToSourceMap(String client);

    /**
     * clientId is a primitive long here, unlike the Long used elsewhere in this interface.
     */
    RegisteredSource registerNewSource(String registeredSourceId, long clientId,
            DataSourceMechanism dataSourceMechanism, RegisteredSourceType registeredSourceType);
}
