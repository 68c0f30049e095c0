/*
 * Selects the reverse geocoding backend: Elasticsearch or MongoDB.
 */
package com.dortavik.chronos.common.enums;

public enum ReverseGeoCodeServiceType {

    ELASTICSEARCH, MONGO
}
