/*
 * Reads and updates registered sources by client, source id and data-source mechanism. Most
 * finders are derived from method names. The bulk mechanism update and the exclusion query are
 * written in JPQL. These two work on the same client and source-id set: one lists the sources
 * whose mechanism differs or is unset, and the other overwrites the mechanism for all of them.
 */
package com.dortavik.chronos.common.repository.mysql;

import com.dortavik.chronos.common.enums.DataSourceMechanism;
import com.dortavik.chronos.common.model.RegisteredSource;

import java.util.Collection;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface RegisteredSourceMySqlRepository extends JpaRepository<RegisteredSource, Long> {

  /**
   * Inactive rows with the same source id are ignored.
   */
  RegisteredSource findByRegisteredSourceIdAndIsActiveTrue(String registeredSourceId);

  List<RegisteredSource> findByClientId(Long clientId);

  List<RegisteredSource> findByClientIdAndDataSourceMechanism(Long clientId, DataSourceMechanism dataSourceMechanism);

  List<RegisteredSource> findByClientIdInAndDataSourceMechanism(List<Long> clientIds, DataSourceMechanism dataSourceMechanism);

  @Modifying
  @Query("UPDATE RegisteredSource SET dataSourceMechanism = :dataSourceMechanism WHERE clientId = :clientId AND registeredSourceId IN :registeredSourceIds")
  void updateDataSourceMechanismByClientIdAndRegisteredSourceIds(@Param("dataSourceMechanism") DataSourceMechanism dataSourceMechanism,
                                                                 @Param("clientId") Long clientId,
                                                                 @Param("registeredSourceIds") Collection<String> registeredSourceIds);

  List<RegisteredSource> findByClientIdAndRegisteredSourceIdIn(Long clientId, Collection<String> registeredSourceIds);

  /**
   * The IS NULL branch is needed because comparing NULL with <> is unknown in SQL, which would
   * drop unset rows. Example: when X is requested, rows with Y or null are returned and rows with
   * X are not.
   */
  @Query("SELECT rs FROM RegisteredSource rs WHERE rs.clientId = :clientId AND rs.registeredSourceId IN :registeredSourceIds AND (rs.dataSourceMechanism <> :dataSourceMechanism OR rs.dataSourceMechanism IS NULL)")
  List<RegisteredSource> findByClientIdAndRegisteredSourceIdInAndDataSourceMechanismNotOrDataSourceMechanismIsNull(@Param("clientId") Long clientId, @Param("registeredSourceIds") Collection<String> registeredSourceIds, @Param("dataSourceMechanism") DataSourceMechanism dataSourceMechanism);
}
