/*
 * JPA entity for one source of a client. registeredSourceId is the string that processed points
 * carry as sourceId, and id is the number that sensor mappings point to.
 */
package com.dortavik.chronos.common.model;

import com.dortavik.chronos.common.enums.DataSourceMechanism;
import com.dortavik.chronos.common.enums.RegisteredSourceType;
import com.dortavik.chronos.common.pojo.AbstractCreateUpdateEntity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Entity
@Table(name = "registered_source")
public class RegisteredSource extends AbstractCreateUpdateEntity implements Serializable {

  /**
   * Java serialization version, kept fixed across compatible changes.
   */
  private static final long serialVersionUID = -2391858837106521874L;

  @Id
  @Column(name = "id")
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  private Long id;

  @Column(name = "registered_source_id")
  private String registeredSourceId;

  /**
   * The numeric id of the owning registered_client row.
   */
  @Column(name = "client_id")
  private Long clientId;

  @Column(name = "source_name")
  private String sourceName;

  /**
   * Both enums are stored by constant name, so renaming a constant makes existing rows fail to
   * load.
   */
  @Column(name = "data_source_mechanism")
  @Enumerated(EnumType.STRING)
  private DataSourceMechanism dataSourceMechanism;

  @Column(name = "registered_source_type")
  @Enumerated(EnumType.STRING)
  private RegisteredSourceType registeredSourceType;
}
