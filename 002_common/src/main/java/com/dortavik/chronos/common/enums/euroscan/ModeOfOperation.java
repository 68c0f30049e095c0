/*
 * Operating mode of a refrigeration unit with a numeric code, parsed either from text or from an
 * integer id.
 */
package com.dortavik.chronos.common.enums.euroscan;

/**
 * 0:Continuous Cooling, 1:Auto Mode, 2:OFF
 */
public enum ModeOfOperation {

    CONTINUOUS_COOLING(0), AUTO_MODE(1), OFF(2), UNKNOWN(-1);

    private int code;

    ModeOfOperation(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * The substring checks run in this order, so text such as "STATE_OFF" maps to OFF. Unmatched
     * text returns null, and null input throws NullPointerException.
     */
    public static ModeOfOperation getType(String type) {

        if (type.contains("CONTINUOUS_COOLING"))
            return CONTINUOUS_COOLING;
        else if (type.contains("AUTO_MODE"))
            return AUTO_MODE;
        else if (type.contains("OFF"))
            return OFF;
        return null;
    }

    /**
     * Does not read the code field: 0 gives AUTO_MODE, 1 gives CONTINUOUS_COOLING, any other
     * number gives OFF, and null gives UNKNOWN.
     */
    public static ModeOfOperation fromInteger(Integer id) {
        if (null != id) {
            switch (id) {
                case 0: return AUTO_MODE;
                case 1: return CONTINUOUS_COOLING;
                default: return OFF;
            }
        }
        return UNKNOWN;
    }
}
