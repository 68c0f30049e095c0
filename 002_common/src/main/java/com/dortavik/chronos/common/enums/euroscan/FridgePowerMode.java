/*
 * Maps an integer power-source id to a mode: 0 gives ENGINE, 1 gives ELECTRIC, and null or any
 * other value gives UNKNOWN.
 */
package com.dortavik.chronos.common.enums.euroscan;

public enum FridgePowerMode {
    ENGINE, ELECTRIC, UNKNOWN;

    public static FridgePowerMode fromInteger(Integer id) {
        if (null != id) {
            switch (id) {
                case 0: return ENGINE;
                case 1: return ELECTRIC;
            }
        }
        return UNKNOWN;
    }
}
