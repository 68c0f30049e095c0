/*
 * Declares no methods, so it serves purely as a type for tracer services.
 */
package com.dortavik.chronos.utility.service;

public interface TracerSensorDataService
{
}
