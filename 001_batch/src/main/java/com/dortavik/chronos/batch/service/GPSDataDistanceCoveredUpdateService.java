/*
 * Declares the update of one source's distance covered between two times.
 */
package com.dortavik.chronos.batch.service;

import org.joda.time.DateTime;

public interface GPSDataDistanceCoveredUpdateService {

  void updateDistanceForSource(Long clientId, String sourceId, DateTime startTime,
      DateTime endTime);
}
