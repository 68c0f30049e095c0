/*
 * Declares no methods; DefaultGPSSensorDataServiceLegacyImpl implements it as a type marker.
 */
package com.dortavik.chronos.utility.service;

public interface DefaultGPSSensorDataService
{
}
