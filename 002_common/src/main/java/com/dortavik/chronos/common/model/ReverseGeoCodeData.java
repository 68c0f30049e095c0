/*
 * MongoDB document for a described location, with its position held as GeoJSON so distance queries
 * can run on it.
 */
package com.dortavik.chronos.common.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.joda.time.DateTime;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.geo.GeoJsonPoint;
import org.springframework.data.mongodb.core.index.GeoSpatialIndexType;
import org.springframework.data.mongodb.core.index.GeoSpatialIndexed;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * Mongo copy of a RevGeoLocationData, under the same id.
 */
@Getter
@Setter
@ToString
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Document(collection = "reverse_geo_code_data")
public class ReverseGeoCodeData {

  @Id
  private Long id;

  /**
   * Client name as text, the counterpart of the relational clientName.
   */
  private String dataClient;

  private String locationDescription;

  /**
   * MongoDB's $near and $geoNear need a 2dsphere index like this one; X is longitude and Y
   * latitude.
   */
  @GeoSpatialIndexed(type = GeoSpatialIndexType.GEO_2DSPHERE)
  private GeoJsonPoint location;

  private DateTime timestamp;
}
