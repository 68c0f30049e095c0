package com.dortavik.chronos.common.enums;

/**
 * Represents type of Source expected to be Registered into the Chronos System
 * <p>
 * Add more types WISELY
 */
public enum RegisteredSourceType {

    /**
     * Only two constants. valueOf throws for any other name or casing.
     */
    VEHICLE, HUMAN
}
