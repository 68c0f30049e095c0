/*
 * Lists the supported data source types, from tracking vendors to mobile devices.
 */
package com.dortavik.chronos.common.enums;

public enum DataSourceType {
    TRIMBLE, TATA, TRACER, MOBILE_DEVICE, INTELLICAR
}
