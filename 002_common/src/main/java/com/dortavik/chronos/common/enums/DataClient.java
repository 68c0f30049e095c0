/*
 * Names the two data clients DORTAVIK and VYOM as constants.
 */
package com.dortavik.chronos.common.enums;

public enum DataClient {

    DORTAVIK,
    VYOM
}
