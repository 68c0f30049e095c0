/*
 * Runs reverse geocoding across three sources and keeps the stores consistent. A lookup tries the
 * Elasticsearch-backed service first, then the Mongo-backed one, and only then the Google
 * Geocoding API, whose answer is saved as a new location record. Create, update and delete each
 * write the MySQL repository first, then Mongo, then Elasticsearch. The id the repository assigns
 * is what identifies the matching entries in both geo indexes.
 */
package com.dortavik.chronos.common.service.reversegeocode;

import com.google.maps.GeoApiContext;
import com.google.maps.GeocodingApi;
import com.google.maps.model.GeocodingResult;
import com.google.maps.model.LatLng;
import com.dortavik.chronos.common.constants.Constants;
import com.dortavik.chronos.common.enums.ReverseGeoCodeServiceType;
import com.dortavik.chronos.common.model.RevGeoLocationData;
import com.dortavik.chronos.common.repository.mysql.RevGeoLocationDataMySqlRepository;

import java.util.List;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;

@Component
public class ReverseGeoCodeServiceFactory {

  private static final Logger log = LoggerFactory.getLogger(ReverseGeoCodeServiceFactory.class);
  @Autowired
  @Qualifier("reverseGeoCodeElasticsearch")
  private ReverseGeoCodeService reverseGeoCodeElasticSearchService;
  @Autowired
  @Qualifier("reverseGeoCodeMongo")
  private ReverseGeoCodeService reverseGeoCodeMongoService;
  @Autowired
  private RevGeoLocationDataMySqlRepository revGeoLocationDataMySqlRepository;

  /**
   * Asks the Google reverse geocoding API about the point and takes the first result's formatted
   * address. An empty result array or any exception (which is logged) yields null, so callers can
   * fall back.
   */
  private static String getGoogleReverseGeocodeLocationDescription(double lat, double lng) {
    GeoApiContext geoContext = new GeoApiContext().setApiKey("YOUR_GOOGLE_MAPS_API_KEY");
    try {
      GeocodingResult[] geocodingResults = GeocodingApi.reverseGeocode(geoContext, new LatLng(lat, lng)).await();
      return geocodingResults.length > 0 ? geocodingResults[0].formattedAddress : null;
    } catch (Exception ex) {
      log.error("Error getGoogleReverseGeocodeLocationDescription", ex);
      return null;
    }
  }

  /**
   * Returns only rows whose active flag is true, so records soft-deleted by
   * deleteRevGeoLocationData are left out.
   */
  public List<RevGeoLocationData> getAllRevGeoLocationData() {
    return revGeoLocationDataMySqlRepository.findByIsActiveTrue();
  }

  /**
   * Maps the enum to one of the two injected services. Any other value returns null, and a null
   * argument throws NullPointerException because equals is called on it.
   */
  public ReverseGeoCodeService getReverseGeoCodeService(ReverseGeoCodeServiceType reverseGeoCodeServiceType) {
    if (reverseGeoCodeServiceType.equals(ReverseGeoCodeServiceType.ELASTICSEARCH)) {
      return reverseGeoCodeElasticSearchService;
    } else if (reverseGeoCodeServiceType.equals(ReverseGeoCodeServiceType.MONGO)) {
      return reverseGeoCodeMongoService;
    }
    return null;
  }

  /**
   * Each step runs only if the one before returned null. The Google step saves what it finds,
   * which adds that point to MySQL and both indexes; if Google also fails, the result is
   * Constants.DEFAULT_LOCATION rather than null.
   */
  public String getFailSafeReverseGeocodeLocationDescription(double lat, double lng) {
    String locationDescription = null;
    //First search from primary store - Elasticsearch
    locationDescription = reverseGeoCodeElasticSearchService.searchGeoIndex(lat, lng);

    //If not present in primary, Search from secondary i.e Mongo
    if (null == locationDescription) {
      locationDescription = reverseGeoCodeMongoService.searchGeoIndex(lat, lng);
    }

    //Else Get it from google
    if (null == locationDescription) {
      locationDescription = getLocationDescriptionFromGoogle(lat, lng, true);
    }

    return locationDescription;
  }

  /**
   * When save is true, a found address is stored as a new record before it is returned. A failed
   * lookup returns Constants.DEFAULT_LOCATION and stores nothing.
   */
  public String getLocationDescriptionFromGoogle(double lat, double lng, boolean save) {
    String locationDescription = getGoogleReverseGeocodeLocationDescription(lat, lng);
    if (null != locationDescription) {
      if (save) {
        setLocationDescriptionFromGoogle(lat, lng, locationDescription);
      }
      return locationDescription;
    }
    return Constants.DEFAULT_LOCATION;
  }

  @Async
  public void setLocationDescriptionFromGoogle(double lat, double lng, String locationDescription) {
    createRevGeoLocationData(lat, lng, locationDescription);
  }

  /**
   * Soft delete: the MySQL row is kept, with its active flag cleared and a delete time set, while
   * the geo index entries for the id are removed from both stores. An unknown id returns null and
   * changes nothing.
   */
  public RevGeoLocationData deleteRevGeoLocationData(Long id) {
    RevGeoLocationData savedRevGeoLocationData = revGeoLocationDataMySqlRepository.findOne(id);
    if (null != savedRevGeoLocationData) {
      savedRevGeoLocationData.setIsActive(false);
      savedRevGeoLocationData.setDeleteDate(DateTime.now());
      savedRevGeoLocationData = saveRevGeoLocationData(savedRevGeoLocationData);
      reverseGeoCodeMongoService.deleteGeoIndex(id);
      reverseGeoCodeElasticSearchService.deleteGeoIndex(id);
    }
    return savedRevGeoLocationData;
  }

  private RevGeoLocationData saveRevGeoLocationData(RevGeoLocationData revGeoLocationData) {
    return revGeoLocationDataMySqlRepository.save(revGeoLocationData);
  }

  public RevGeoLocationData updateRevGeoLocationData(Long id, double lat, double lng,
      String locationDescription) {
    RevGeoLocationData savedRevGeoLocationData = revGeoLocationDataMySqlRepository.findOne(id);
    if (null != savedRevGeoLocationData) {
      savedRevGeoLocationData.setLatitude(lat);
      savedRevGeoLocationData.setLongitude(lng);
      savedRevGeoLocationData.setLocationDescription(locationDescription);
      savedRevGeoLocationData = saveRevGeoLocationData(savedRevGeoLocationData);
      // The indexes get the values read back from the saved entity, so they match what MySQL
      // holds. Their Boolean results are not checked.
      reverseGeoCodeMongoService.updateGeoIndex(savedRevGeoLocationData.getId(),
          savedRevGeoLocationData.getLatitude(), savedRevGeoLocationData.getLongitude(),
          savedRevGeoLocationData.getLocationDescription());
      reverseGeoCodeElasticSearchService.updateGeoIndex(savedRevGeoLocationData.getId(),
          savedRevGeoLocationData.getLatitude(), savedRevGeoLocationData.getLongitude(),
          savedRevGeoLocationData.getLocationDescription());
    }
    return savedRevGeoLocationData;
  }

  public RevGeoLocationData createRevGeoLocationData(double lat, double lng, String locationDescription) {
    RevGeoLocationData revGeoLocationData = RevGeoLocationData.builder().clientName("DORTAVIK")
        .latitude(lat).longitude(lng).locationDescription(locationDescription).build();
    revGeoLocationData = saveRevGeoLocationData(revGeoLocationData);
    // Indexing waits for the id the repository assigns, because later update and delete calls use
    // that id to find the index entries. Without an id, nothing is indexed.
    if (null != revGeoLocationData.getId()) {
      reverseGeoCodeMongoService
          .createGeoIndex(revGeoLocationData.getId(), revGeoLocationData.getLatitude(),
              revGeoLocationData.getLongitude(), revGeoLocationData.getLocationDescription());
      reverseGeoCodeElasticSearchService
          .createGeoIndex(revGeoLocationData.getId(), revGeoLocationData.getLatitude(),
              revGeoLocationData.getLongitude(), revGeoLocationData.getLocationDescription());
    }
    return revGeoLocationData;
  }
}
