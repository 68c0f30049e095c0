/*
 * Contract for fetching Trimble sensor readings of one source within a start and end time.
 */
package com.dortavik.chronos.utility.service;

import com.dortavik.chronos.utility.model.TrimbleSensorData;

import java.util.List;

import org.joda.time.DateTime;

public interface TrimbleSensorDataService
{
   List<TrimbleSensorData> getTrimbleSensorData(String sourceId, DateTime startDate, DateTime endDate);
}
