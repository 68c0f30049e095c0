/*
 * Declares saving, creating-or-updating and querying GPSGapData records for a String source id,
 * each gap bounded by two DateTime values and optionally two GeoJsonPoint locations.
 */
package com.dortavik.chronos.common.service.mysql;

import com.dortavik.chronos.common.model.GPSGapData;

import java.util.List;

import org.joda.time.DateTime;
import org.springframework.data.mongodb.core.geo.GeoJsonPoint;

public interface GPSGapDataService {

    GPSGapData saveGPSGapData(DateTime startDate, DateTime endDate, final String sourceId, GeoJsonPoint previousSavedLocation,
            GeoJsonPoint currentLocation);

    /**
     * Parameters come in a different order from saveGPSGapData: start date and start point, then
     * end date and end point, then source id.
     */
    GPSGapData createAndUpdateGPSGapData(DateTime startDate, GeoJsonPoint previousSavedLocation,
            DateTime endDate, GeoJsonPoint currentLocation, String sourceId);

    List<GPSGapData> getGpsGapDataContainingDate(String sourceId, DateTime dateTime);

    List<GPSGapData> getGpsGapDataBetweenRange(String sourceId, DateTime startDate, DateTime endDate);

}
