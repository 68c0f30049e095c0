/*
 * JPA entity for a location description at a latitude and longitude, owned by a client named as
 * text rather than by id. Its Mongo copy, ReverseGeoCodeData, folds the two coordinates into one
 * GeoJSON point.
 */
package com.dortavik.chronos.common.model;

import com.dortavik.chronos.common.pojo.AbstractCreateUpdateDeleteEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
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

/**
 * A described location; its id keys the Elasticsearch and Mongo index entries.
 */
@Getter
@Setter
@ToString
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Entity
@Table(name = "rev_geo_location_data")
public class RevGeoLocationData extends AbstractCreateUpdateDeleteEntity {

  /**
   * Generated on insert; the Mongo and Elasticsearch entries keyed by it can only be written once
   * it exists.
   */
  @Id
  @Column(name = "id")
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  private Long id;

  @Column(name = "latitude")
  private Double latitude;

  @Column(name = "longitude")
  private Double longitude;

  @Column(name = "location_description")
  private String locationDescription;

  @Column(name = "client_name")
  private String clientName;
}
