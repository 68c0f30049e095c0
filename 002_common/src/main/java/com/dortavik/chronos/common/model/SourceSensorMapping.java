/*
 * JPA entity linking a registered source to a sensor device of a given data source type. In the
 * batch test, a mapped source's points are stored under persistentSensorIdentifier, and its
 * distance row is written under that identifier too.
 */
package com.dortavik.chronos.common.model;

import com.dortavik.chronos.common.enums.DataSourceType;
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
@Table(name = "source_sensor_mapping")
public class SourceSensorMapping extends AbstractCreateUpdateEntity implements Serializable {

  private static final long serialVersionUID = 6051933297417652306L;

  @Id
  @Column(name = "id")
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  private Long id;

  /**
   * The id of the registered_source row.
   */
  @Column(name = "source_id")
  private Long sourceId;

  /**
   * The device's own id, which in the batch test is the persistent identifier without the type
   * prefix.
   */
  @Column(name = "sensor_device_id")
  private String sensorDeviceId;

  /**
   * Stored by name, as the native query compares it with DataSourceType.toString().
   */
  @Column(name = "data_source_type")
  @Enumerated(EnumType.STRING)
  private DataSourceType dataSourceType;

  /**
   * Used as the sourceId of the points this device produces, distinct from the registered source's
   * own id.
   */
  @Column(name = "persistent_sensor_identifier")
  private String persistentSensorIdentifier;

  @Column(name = "priority")
  private Integer priority;
}
