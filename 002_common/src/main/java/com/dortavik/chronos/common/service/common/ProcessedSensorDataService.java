/*
 * Declares an interface with no methods, so implementers owe no behavior.
 */
package com.dortavik.chronos.common.service.common;

public interface ProcessedSensorDataService {
}
