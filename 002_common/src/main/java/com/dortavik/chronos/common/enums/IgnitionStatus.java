/*
 * Two-state ignition status, ON or OFF, with no other values.
 */
package com.dortavik.chronos.common.enums;

public enum IgnitionStatus {
    ON,OFF
}
