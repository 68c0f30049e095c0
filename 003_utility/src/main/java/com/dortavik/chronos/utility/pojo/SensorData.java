package com.dortavik.chronos.utility.pojo;

import com.dortavik.chronos.common.model.ProcessedSensorData;

import org.joda.time.DateTime;

/**
 * A raw reading of one device, as it arrives from its data source.
 */
public interface SensorData {

  ProcessedSensorData toProcessedSensorData();

  /**
   * The id under which the device's source is known.
   */
  String getDeviceSourceId();

  /**
   * The device time of the reading.
   */
  DateTime getDate();
}
