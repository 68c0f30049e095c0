/*
 * Declares the bulk job that updates one day's distance for a client.
 */
package com.dortavik.chronos.batch.service;

public interface BulkGPSDataDistanceCoveredUpdateService {

  void updateDistance(Long clientId, int days);
}
