/*
 * Two-state sensor power status, ON or OFF, with no other values.
 */
package com.dortavik.chronos.common.enums;

public enum SensorPowerStatus {
    ON,OFF
}
