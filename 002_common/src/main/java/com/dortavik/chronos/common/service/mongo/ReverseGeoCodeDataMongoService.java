/*
 * Contract for seeding reverse-geocode points and resolving coordinates into place descriptions.
 */
package com.dortavik.chronos.common.service.mongo;

public interface ReverseGeoCodeDataMongoService {

  void createReverseGeoCodeData();

  String getReverseGeoCodeLocation(Double lat, Double lon);
}
