/*
 * Declares no constants; the lone semicolon closes an empty list.
 */
package com.dortavik.chronos.common.enums;

public enum SpeedCategory {
    ;
}
