/*
 * Gives plain CRUD access to continuous fuel-data records keyed by a String id, with no custom
 * queries.
 */
package com.dortavik.chronos.common.repository.mysql;

import com.dortavik.chronos.common.model.TrimbleSensorContinuousFuelData;

import org.springframework.data.repository.CrudRepository;

public interface TrimbleSensorContinuousFuelDataMySqlRepository extends
    CrudRepository<TrimbleSensorContinuousFuelData, String>{

}
