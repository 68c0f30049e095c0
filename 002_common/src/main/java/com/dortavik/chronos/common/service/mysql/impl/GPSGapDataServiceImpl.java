/*
 * Records and merges GPS gap periods for a source in a MySQL repository. saveGPSGapData builds a
 * new GPSGapData from the dates and optional points through getGpsGapData and saves it.
 * createAndUpdateGPSGapData first looks for an active gap that already covers the start date and
 * does nothing if one exists. Otherwise it widens the earliest active gap that lies inside the new
 * range, or saves a new gap when none does. Start points fill the start latitude and longitude,
 * and end points fill the end ones.
 */
package com.dortavik.chronos.common.service.mysql.impl;

import com.dortavik.chronos.common.model.GPSGapData;
import com.dortavik.chronos.common.repository.mysql.GPSGapDataMySqlRepository;
import com.dortavik.chronos.common.service.mysql.GPSGapDataService;

import java.util.List;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.geo.GeoJsonPoint;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class GPSGapDataServiceImpl implements GPSGapDataService {

    private static final Logger log = LoggerFactory.getLogger(GPSGapDataServiceImpl.class);

    @Autowired
    private GPSGapDataMySqlRepository gpsGapDataMySqlRepository;

    @Override
    public GPSGapData saveGPSGapData(DateTime startDate, DateTime endDate, final String sourceId,
            GeoJsonPoint previousSavedLocation, GeoJsonPoint currentLocation) {
        GPSGapData gpsGapData = getGpsGapData(startDate, endDate, sourceId, previousSavedLocation, currentLocation);
        return saveGpsGapData(gpsGapData);
    }

    @Override
    public GPSGapData createAndUpdateGPSGapData(DateTime startDate, GeoJsonPoint previousSavedLocation,
            DateTime endDate, GeoJsonPoint currentLocation, String sourceId) {
        // A gap matches if its start is at or before startDate and its end is after it, so the
        // same gap reported again is matched.
        List<GPSGapData> gpsGapDataList = getGpsGapDataContainingDate(sourceId, startDate);
        // Stays null when a containing gap already exists, so in that case nothing is saved and
        // the caller gets null.
        GPSGapData gpsGapData = null;
        if (CollectionUtils.isEmpty(gpsGapDataList)) {
            // Example: a stored active gap runs 10:05 to 10:20 and a new report covers 10:00 to
            // 10:30. No gap contains 10:00, because 10:05 is after it. The range query does match,
            // since 10:05 > 10:00 and 10:20 <= 10:30, so that gap is stretched to 10:00 to 10:30.
            List<GPSGapData> gpsGapDataBetweenRange = getGpsGapDataBetweenRange(sourceId, startDate, endDate);
            if (!CollectionUtils.isEmpty(gpsGapDataBetweenRange)) {
                // The list is ordered by gap start, so the earliest matching gap is updated; any
                // later gaps in the range are left as they are.
                GPSGapData savedGapData = gpsGapDataBetweenRange.get(0);
                // The stored gap takes the new range and the locations at both its ends.
                savedGapData.setGapStartDate(startDate);
                savedGapData.setGapEndDate(endDate);
                updateStartLocation(savedGapData, previousSavedLocation);
                updateEndLocation(savedGapData, currentLocation);
                gpsGapData = updateGpsGapData(savedGapData);
            } else {
                gpsGapData = saveGPSGapData(startDate, endDate, sourceId, previousSavedLocation, currentLocation);
            }
        }
        return gpsGapData;
    }

    /**
     * GeoJSON points hold x as longitude and y as latitude; a null point leaves the stored
     * coordinates untouched.
     */
    private void updateStartLocation(GPSGapData gpsGapData, GeoJsonPoint previousSavedLocation) {
        if (null != previousSavedLocation) {
            gpsGapData.setStartLatitude(previousSavedLocation.getY());
            gpsGapData.setStartLongitude(previousSavedLocation.getX());
        }
    }

    private void updateEndLocation(GPSGapData gpsGapData, GeoJsonPoint currentLocation) {
        if (null != currentLocation) {
            gpsGapData.setEndLatitude(currentLocation.getY());
            gpsGapData.setEndLongitude(currentLocation.getX());
        }
    }

    private GPSGapData updateGpsGapData(GPSGapData gpsGapData) {
        return saveGpsGapData(gpsGapData);
    }

    private GPSGapData saveGpsGapData(GPSGapData gpsGapData) {
        return gpsGapDataMySqlRepository.save(gpsGapData);
    }

    @Override
    public List<GPSGapData> getGpsGapDataContainingDate(String sourceId, DateTime dateTime) {
        // Only active gaps are returned. The start bound is inclusive, the end bound strict.
        return gpsGapDataMySqlRepository
                .findBySourceIdAndGapStartDateLessThanEqualAndGapEndDateGreaterThanAndIsActiveTrue(sourceId, dateTime,
                        dateTime);
    }

    @Override
    public List<GPSGapData> getGpsGapDataBetweenRange(String sourceId, DateTime startDate, DateTime endDate) {
        // The start bound is strict and the end bound inclusive, the reverse of
        // getGpsGapDataContainingDate, and results come in ascending gap start order.
        return gpsGapDataMySqlRepository
                .findBySourceIdAndGapStartDateGreaterThanAndGapEndDateLessThanEqualAndIsActiveTrueOrderByGapStartDate(
                        sourceId, startDate, endDate);
    }

    /**
     * Builds an unsaved entity; only the source id, both dates and any non-null points are set
     * here.
     */
    public GPSGapData getGpsGapData(DateTime startDate, DateTime endDate, final String sourceId,
            GeoJsonPoint previousSavedLocation, GeoJsonPoint currentLocation) {
        GPSGapData gpsGapData = new GPSGapData();
        gpsGapData.setSourceId(sourceId);
        gpsGapData.setGapStartDate(startDate);
        gpsGapData.setGapEndDate(endDate);
        updateStartLocation(gpsGapData, previousSavedLocation);
        updateEndLocation(gpsGapData, currentLocation);
        return gpsGapData;
    }

}
