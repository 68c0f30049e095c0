/*
 * Declares saving and reading VehicleDistanceCoveredData rows for a source after a date, between
 * two dates, at a single date, for several sources or for a client. It also declares a total
 * returned as a double for one source over a range.
 */
package com.dortavik.chronos.common.service.mysql;

import com.dortavik.chronos.common.model.VehicleDistanceCoveredData;

import java.util.List;

import org.joda.time.DateTime;

public interface VehicleDistanceCoveredDataService {

    VehicleDistanceCoveredData saveVehicleDistanceCoveredData(VehicleDistanceCoveredData vehicleDistanceCoveredData);

    List<VehicleDistanceCoveredData> getVehicleDistanceCoveredDataAfter(String sourceId, DateTime date);

    List<VehicleDistanceCoveredData> getVehicleDistanceCoveredDataBetween(String sourceId, DateTime startDate,
            DateTime endDate);

    VehicleDistanceCoveredData getVehicleDistanceCoveredData(String sourceId, DateTime date);

    /**
     * Overloads the single-date lookup above with a list of source ids and a start and end date,
     * returning a list instead of one row.
     */
    List<VehicleDistanceCoveredData> getVehicleDistanceCoveredData(List<String> sourceIds, DateTime startDate,
            DateTime endDate);

    double getVehicleDistanceCoveredBySourceAndDateBetween(String sourceId, DateTime startDate, DateTime endDate);

    List<VehicleDistanceCoveredData> getVehicleDistanceCoveredDataByClient(Long clientId, DateTime startDate,
            DateTime endDate);
}
