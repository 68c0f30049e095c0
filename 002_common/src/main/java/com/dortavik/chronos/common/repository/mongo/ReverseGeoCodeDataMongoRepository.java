/*
 * Finds stored reverse-geocoded entries near a GeoJSON point, and looks them up or deletes them by
 * a Long id.
 */
package com.dortavik.chronos.common.repository.mongo;

import com.dortavik.chronos.common.model.ReverseGeoCodeData;

import java.util.List;

import org.springframework.data.mongodb.core.geo.GeoJsonPoint;
import org.springframework.data.mongodb.repository.MongoRepository;
import org.springframework.data.mongodb.repository.Query;
import org.springframework.transaction.annotation.Transactional;

public interface ReverseGeoCodeDataMongoRepository extends
    MongoRepository<ReverseGeoCodeData, String> {

  /**
   * $nearSphere returns matches sorted nearest first; with a GeoJSON point, $maxDistance is in
   * meters, so 5000 limits results to 5 km.
   */
  @Query ("{ location : {  $nearSphere : {  $geometry : ?0,  $maxDistance : 5000 }  }  }")
  List<ReverseGeoCodeData> findByLocationNear(GeoJsonPoint geoJsonPoint);

  @Query ("{ location : {  $nearSphere : {  $geometry : ?0,  $maxDistance : ?1 }  }  }")
  List<ReverseGeoCodeData> findByLocation(GeoJsonPoint geoJsonPoint, Integer maxDistance);

  ReverseGeoCodeData findById(Long id);

  @Transactional
  void deleteById(Long id);
}
