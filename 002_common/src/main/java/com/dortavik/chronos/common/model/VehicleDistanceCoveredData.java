/*
 * JPA entity for one row of vehicle_distance_covered_data, recording a source's distance covered,
 * odometer reading and GPS state for a client at a date. It extends
 * AbstractCreateUpdateDeleteEntity. Its builder runs through the explicit constructor, which sets
 * only the fields declared here.
 */
package com.dortavik.chronos.common.model;

import com.dortavik.chronos.common.pojo.AbstractCreateUpdateDeleteEntity;

import java.beans.ConstructorProperties;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.annotations.Type;
import org.joda.time.DateTime;

@Getter
@Setter
@ToString
@NoArgsConstructor
@Entity
@Table(name = "vehicle_distance_covered_data")
public class VehicleDistanceCoveredData extends AbstractCreateUpdateDeleteEntity {

  /**
   * The database assigns this key on insert through an identity column, so it stays null until
   * persisted.
   */
  @Id
  @Column(name = "id")
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  private Long id;
  @Column(name = "client_id")
  private Long clientId;
  @Column(name = "source_id")
  private String sourceId;
  @Column(name = "distance_covered")
  private Double distanceCovered;
  @Column(name = "odometer")
  private Double odometer;
  /**
   * A Boolean wrapper, so null is stored when the GPS state is unknown.
   */
  @Column(name = "is_gps_working")
  private Boolean isGPSWorking;
  /**
   * Read and written through the named custom Hibernate type, and the column may be null.
   */
  @Type(type = "com.dortavik.chronos.common.hibernate.usertype.JodaDateTimeAsMillis")
  @Column(nullable = true, name = "date")
  protected DateTime date;

  /**
   * The builder and any binding by parameter name go through here, and inherited fields are not
   * set by it.
   */
  @Builder
  @ConstructorProperties({"id", "clientId", "sourceId", "distanceCovered", "odometer", "isGPSWorking", "date"})
  public VehicleDistanceCoveredData(Long id, Long clientId, String sourceId, Double distanceCovered, Double odometer,
      Boolean isGPSWorking, DateTime date) {
    this.id = id;
    this.clientId = clientId;
    this.sourceId = sourceId;
    this.distanceCovered = distanceCovered;
    this.odometer = odometer;
    this.isGPSWorking = isGPSWorking;
    this.date = date;
  }

}
