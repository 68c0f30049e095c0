/*
 * Contract for handling a batch of Trimble continuous fuel readings, with no result returned.
 */
package com.dortavik.chronos.utility.service;

import com.dortavik.chronos.common.model.TrimbleSensorContinuousFuelData;

import java.util.List;

public interface TrimbleContinuousSensorDataService
{
   void processTrimbleContinuousSensorData(List<TrimbleSensorContinuousFuelData> trimbleSensorContinuousFuelDataList);
}
