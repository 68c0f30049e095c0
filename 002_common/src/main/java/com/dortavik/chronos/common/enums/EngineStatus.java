/*
 * Two-state engine status, ON or OFF, with no other values.
 */
package com.dortavik.chronos.common.enums;

public enum EngineStatus {
    ON, OFF
}
