/*
 * Outcome of a GPS match: matched, not matched or undeterminable.
 */
package com.dortavik.chronos.common.enums;

public enum GpsMatchingStatus {
    CANNOT_BE_DETERMINED,
    MATCHED,
    NOT_MATCHED
}
