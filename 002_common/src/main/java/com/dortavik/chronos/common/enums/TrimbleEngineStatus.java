/*
 * Engine states as Trimble reports them: IGNON, IGNOFF and PVT.
 */
package com.dortavik.chronos.common.enums;

public enum TrimbleEngineStatus {
    IGNON, IGNOFF, PVT
}
