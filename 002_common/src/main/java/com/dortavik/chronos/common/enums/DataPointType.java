/*
 * Lists the kinds of data point: GPS, temperature, vital and fuel.
 */
package com.dortavik.chronos.common.enums;

public enum DataPointType {

    GPS,
    TEMPERATURE,
    VITAL,
    FUEL
}
