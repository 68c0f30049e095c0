/*
 * Stores reverse-geocode points in MongoDB through ReverseGeoCodeDataMongoRepository as another
 * ReverseGeoCodeService. Bulk initialize and single create both build ReverseGeoCodeData records
 * with a fixed data-client tag, the current timestamp and a GeoJsonPoint given in
 * longitude-then-latitude order. Lookup, update and delete never reach the repository.
 */
package com.dortavik.chronos.common.service.elasticsearch.impl;

import com.dortavik.chronos.common.model.RevGeoLocationData;
import com.dortavik.chronos.common.model.ReverseGeoCodeData;
import com.dortavik.chronos.common.repository.mongo.ReverseGeoCodeDataMongoRepository;
import com.dortavik.chronos.common.service.reversegeocode.ReverseGeoCodeService;
import com.dortavik.chronos.common.util.ChronosUtils;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.geo.GeoJsonPoint;
import org.springframework.util.CollectionUtils;

public class ReverseGeoCodeMongoServiceImpl extends ReverseGeoCodeService {
    private static final Logger log = LoggerFactory
            .getLogger(ReverseGeoCodeMongoServiceImpl.class);

    @Autowired
    private ReverseGeoCodeDataMongoRepository reverseGeoCodeDataMongoRepository;

    /**
     * Returns null for a null or empty list and the only element of a one-element list. For a
     * longer list it scans all elements and keeps the first with the strictly smallest distance,
     * so ties go to the earlier element.
     */
    private static ReverseGeoCodeData getNearestGeoLocation(Double lat, Double lon,
            List<ReverseGeoCodeData> nearByLocation) {
        ReverseGeoCodeData reverseGeoCodeData = null;
        if (!CollectionUtils.isEmpty(nearByLocation)) {
            reverseGeoCodeData = nearByLocation.get(0);
            if (nearByLocation.size() > 1) {
                double nearestDistance = Double.MAX_VALUE;
                for (ReverseGeoCodeData currentReverseGeoCodeData : nearByLocation) {
                    // GeoJsonPoint holds longitude as X and latitude as Y, so the stored point's
                    // latitude is passed first, matching the lat, lon order of the query
                    // arguments.
                    double currentDistance = ChronosUtils.getDistanceInMeters(
                            currentReverseGeoCodeData.getLocation().getY(),
                            currentReverseGeoCodeData.getLocation().getX(), lat, lon);
                    if (currentDistance < nearestDistance) {
                        nearestDistance = currentDistance;
                        reverseGeoCodeData = currentReverseGeoCodeData;
                    }
                }
            }
        }
        return reverseGeoCodeData;
    }

    @Override
    public String searchGeoIndex(double lat, double lon) {
        // Lookup is not implemented; always returns null.
        return null;
    }


    /**
     * Converts every record first and then saves the whole list in a single repository call, so
     * nothing is saved if building any record throws.
     */
    @Override
    public void initialize(List<RevGeoLocationData> revGeoLocationDataList) {
        log.info("Reverse geo code data {}", revGeoLocationDataList.size());
        List<ReverseGeoCodeData> reverseGeoCodeDataList = new ArrayList<>();

        for (RevGeoLocationData revGeoLocationData : revGeoLocationDataList) {
            // Each record gets the same data-client tag and the current time; GeoJsonPoint takes
            // longitude before latitude.
            ReverseGeoCodeData reverseGeoCodeData = ReverseGeoCodeData.builder()
                    .id(revGeoLocationData.getId()).dataClient("DORTAVIK")
                    .locationDescription(revGeoLocationData.getLocationDescription())
                    .location(new GeoJsonPoint(revGeoLocationData.getLongitude(),
                            revGeoLocationData.getLatitude()))
                    .timestamp(DateTime.now()).build();

            reverseGeoCodeDataList.add(reverseGeoCodeData);
        }
        reverseGeoCodeDataMongoRepository.save(reverseGeoCodeDataList);
    }

    /**
     * Unlike initialize, this saves one record and turns any exception into a logged false; a null
     * id is refused before anything is built.
     */
    @Override
    public Boolean createGeoIndex(Long id, double lat, double lng, String locationDescription) {
        if (null == id) {
            log.error("No Id provided in revGeoLocationData");
            return false;
        }

        try {
            ReverseGeoCodeData reverseGeoCodeData = ReverseGeoCodeData.builder().id(id)
                    .dataClient("DORTAVIK")
                    .locationDescription(locationDescription)
                    .location(new GeoJsonPoint(lng,
                            lat))
                    .timestamp(DateTime.now()).build();
            reverseGeoCodeDataMongoRepository.save(reverseGeoCodeData);
            log.info("[CREATE GEO INDEX MONGO] id {}", id);
            return true;
        } catch (Exception ex) {
            log.error("Error createMongoGeoIndex", ex);
            return false;
        }
    }

    @Override
    public Boolean updateGeoIndex(Long id, double lat, double lng, String locationDescription) {
        return true;
    }

    @Override
    public Boolean deleteGeoIndex(Long id) {
        try {
            return true;
        } catch (Exception ex) {
            log.error("Error deleteGeoIndex", ex);
            return false;
        }
    }
}
