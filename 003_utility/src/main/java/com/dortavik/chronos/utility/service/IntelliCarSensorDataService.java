/*
 * Contract for fetching IntelliCar sensor readings of one source between a start and end time.
 */
package com.dortavik.chronos.utility.service;

import com.dortavik.chronos.utility.model.IntelliCarSensorData;

import java.util.List;

import org.joda.time.DateTime;

public interface IntelliCarSensorDataService
{
   List<IntelliCarSensorData> getIntelliCarSensorData(String sourceId, DateTime startDate, DateTime endDate);
}
