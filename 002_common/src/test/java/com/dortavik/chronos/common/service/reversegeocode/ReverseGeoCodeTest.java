/*
 * Exercises reverse geocoding through a factory that returns an Elasticsearch-backed service and a
 * Mongo-backed service, and stores locations in MySQL. Create, update and soft-delete reach MySQL
 * and both indexes. The fail-safe lookup asks Elasticsearch first, falls back to Mongo when
 * Elasticsearch has no hit or cannot be reached, and otherwise gives "LOCATION_NOT_AVAILABLE". A
 * point close to a location gets its bare description; one somewhat farther gets the distance in
 * Kms from it. Each test deletes the Elasticsearch documents of existing rows, then the rows, then
 * the Mongo collection.
 */
package com.dortavik.chronos.common.service.reversegeocode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dortavik.chronos.common.CommonContextTest;
import com.dortavik.chronos.common.enums.ReverseGeoCodeServiceType;
import com.dortavik.chronos.common.model.RevGeoLocationData;
import com.dortavik.chronos.common.model.ReverseGeoCodeData;
import com.dortavik.chronos.common.repository.mongo.ReverseGeoCodeDataMongoRepository;
import com.dortavik.chronos.common.service.mongo.ReverseGeoCodeDataMongoService;

import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * Reverse geocoding through Elasticsearch, then Mongo.
 */
public class ReverseGeoCodeTest extends CommonContextTest {

  /**
   * A fixed point that every test location sits on or is offset from.
   */
  private static final double LAT = 19.0760;
  private static final double LON = 72.8777;
  /** Degrees of latitude in one kilometre. */
  private static final double KM = 1 / 111.195;

  @Autowired
  private ReverseGeoCodeServiceFactory factory;
  @Autowired
  private ReverseGeoCodeDataMongoService reverseGeoCodeDataMongoService;
  @Autowired
  private ReverseGeoCodeDataMongoRepository reverseGeoCodeDataMongoRepository;

  private ReverseGeoCodeService elasticsearch;
  private ReverseGeoCodeService mongo;

  @Before
  public void clean() {
    // Documents are deleted by row id before the rows, since the ids come from the table about to
    // be emptied.
    elasticsearch = factory.getReverseGeoCodeService(ReverseGeoCodeServiceType.ELASTICSEARCH);
    mongo = factory.getReverseGeoCodeService(ReverseGeoCodeServiceType.MONGO);
    for (Long id : jdbc().queryForList("SELECT id FROM rev_geo_location_data", Long.class)) {
      elasticsearch.deleteGeoIndex(id);
    }
    deleteRows("rev_geo_location_data");
    mongoTemplate.dropCollection(ReverseGeoCodeData.class);
  }

  @Test
  public void createdLocationDescribesPointsNearAndAFewKmAway() {
    RevGeoLocationData depot = factory.createRevGeoLocationData(LAT, LON, "Andheri Depot");
    // Embedded double quotes check that a description passes through both indexes unchanged.
    factory.createRevGeoLocationData(LAT + 5 * KM, LON, "Goregaon \"Gate 2\"");

    assertEquals("Andheri Depot", jdbc().queryForObject(
        "SELECT location_description FROM rev_geo_location_data WHERE id = ?", String.class, depot.getId()));
    assertEquals("Andheri Depot", reverseGeoCodeDataMongoRepository.findById(depot.getId()).getLocationDescription());
    // 0.1 km away gives the bare description, while 1.5 km away gives "1.5 Kms from". The
    // bare-description radius therefore lies between the two.
    assertEquals("Andheri Depot", factory.getFailSafeReverseGeocodeLocationDescription(LAT + 0.1 * KM, LON));
    assertEquals("1.5 Kms from Andheri Depot",
        factory.getFailSafeReverseGeocodeLocationDescription(LAT - 1.5 * KM, LON));
    // At the second location's own point, that location wins over the depot 5 km away.
    assertEquals("Goregaon \"Gate 2\"", factory.getFailSafeReverseGeocodeLocationDescription(LAT + 5 * KM, LON));
    assertEquals("1.5 Kms from Andheri Depot", mongo.searchGeoIndex(LAT - 1.5 * KM, LON));
  }

  @Test
  public void mongoAnswersWhatElasticsearchDoesNotHold() {
    // The location is put only into Mongo. Elasticsearch has no hit for it, so the fail-safe
    // lookup falls back to Mongo.
    assertTrue(mongo.createGeoIndex(901L, LAT, LON + 0.2, "Vashi Yard"));
    assertNull(elasticsearch.searchGeoIndex(LAT, LON + 0.2));
    assertEquals("Vashi Yard", factory.getFailSafeReverseGeocodeLocationDescription(LAT, LON + 0.2));
    // 0.01 degrees of longitude away at this latitude is about 111.195 × cos(19.076°) × 0.01 ≈
    // 1.05 km. This gives the "1.05 Kms" answer below.
    factory.createRevGeoLocationData(LAT, LON + 0.21, "Vashi Gate");
    // The search URL is swapped by reflection for a local address the test expects to fail. It is
    // restored in finally so later lookups reach Elasticsearch again.
    Object searchUrl = ReflectionTestUtils.getField(elasticsearch, "DOCUMENT_SEARCH_URL");
    ReflectionTestUtils.setField(elasticsearch, "DOCUMENT_SEARCH_URL", "http://127.0.0.1:9/down/_search");
    try {
      assertEquals("with Elasticsearch down", "Vashi Yard",
          factory.getFailSafeReverseGeocodeLocationDescription(LAT, LON + 0.2));
    } finally {
      ReflectionTestUtils.setField(elasticsearch, "DOCUMENT_SEARCH_URL", searchUrl);
    }
    // With Elasticsearch reachable, its nearby hit wins even though Mongo holds an exact match, so
    // Elasticsearch is asked first.
    assertEquals("Elasticsearch first", "1.05 Kms from Vashi Gate",
        factory.getFailSafeReverseGeocodeLocationDescription(LAT, LON + 0.2));
    // Both services refuse a null id by returning false.
    assertFalse(mongo.createGeoIndex(null, LAT, LON, "no id"));
    assertFalse(elasticsearch.createGeoIndex(null, LAT, LON, "no id"));
  }

  @Test
  public void updateAndSoftDeleteReachMysqlAndBothIndexes() {
    RevGeoLocationData yard = factory.createRevGeoLocationData(LAT, LON, "Old Yard");
    // After the move, both indexes return the new description at the new point. Elasticsearch
    // finds nothing 0.25 degrees (about 27.8 km) from it.
    factory.updateRevGeoLocationData(yard.getId(), LAT + 0.05, LON, "New Yard");
    assertEquals("New Yard", elasticsearch.searchGeoIndex(LAT + 0.05, LON));
    assertEquals("New Yard", mongo.searchGeoIndex(LAT + 0.05, LON));
    assertNull(elasticsearch.searchGeoIndex(LAT - 0.2, LON));

    // Deletion only marks the row inactive. The row drops out of getAllRevGeoLocationData, the
    // Elasticsearch search and the Mongo repository.
    RevGeoLocationData deleted = factory.deleteRevGeoLocationData(yard.getId());
    assertFalse(deleted.getIsActive());
    assertTrue(factory.getAllRevGeoLocationData().isEmpty());
    assertNull(elasticsearch.searchGeoIndex(LAT + 0.05, LON));
    assertNull(reverseGeoCodeDataMongoRepository.findById(yard.getId()));

    // For unknown id -1, the factory update and delete return null and both index updates return
    // false.
    assertNull(factory.updateRevGeoLocationData(-1L, LAT, LON, "nowhere"));
    assertNull(factory.deleteRevGeoLocationData(-1L));
    assertFalse(mongo.updateGeoIndex(-1L, LAT, LON, "nowhere"));
    assertFalse(elasticsearch.updateGeoIndex(-1L, LAT, LON, "nowhere"));
  }

  @Test
  public void indexesAreFilledFromMysqlAndMongoSearchWidens() {
    // The second row is inactive (is_active 0). initialize loads what getAllRevGeoLocationData
    // returns, so only the active row is indexed.
    jdbc().update("INSERT INTO rev_geo_location_data (latitude, longitude, location_description,"
        + " created_at, last_updated_at, is_active) VALUES (?, ?, 'Thane Hub', 0, 0, 1), (?, ?, 'Gone', 0, 0, 0)",
        LAT + 0.3, LON, LAT - 0.3, LON);
    elasticsearch.initialize(factory.getAllRevGeoLocationData());
    mongo.initialize(factory.getAllRevGeoLocationData());
    assertEquals("Thane Hub", elasticsearch.searchGeoIndex(LAT + 0.3, LON));
    assertEquals("Thane Hub", mongo.searchGeoIndex(LAT + 0.3, LON));
    assertNull(mongo.searchGeoIndex(LAT - 0.3, LON));

    mongoTemplate.dropCollection(ReverseGeoCodeData.class);
    // Rebuilds the dropped Mongo collection from MySQL.
    reverseGeoCodeDataMongoService.createReverseGeoCodeData();
    assertEquals("Thane Hub", reverseGeoCodeDataMongoService.getReverseGeoCodeLocation(LAT + 0.3, LON));
    // 2 km north of the hub reads "2.0 Kms from". One degree away, about 111 km, matches nothing.
    assertEquals("2.0 Kms from Thane Hub",
        reverseGeoCodeDataMongoService.getReverseGeoCodeLocation(LAT + 0.3 + 2 * KM, LON));
    assertEquals("LOCATION_NOT_AVAILABLE", reverseGeoCodeDataMongoService.getReverseGeoCodeLocation(LAT + 1, LON));
  }

  @Test
  public void pointFarFromEveryLocationEndsWithoutADescription() {
    // No location is stored after the clean, so neither index answers and the fail-safe lookup
    // returns the constant.
    assertEquals("LOCATION_NOT_AVAILABLE", factory.getFailSafeReverseGeocodeLocationDescription(LAT + 2, LON));
  }
}
