/*
 * Names whether data is fetched by pulling or received by push.
 */
package com.dortavik.chronos.common.enums;

public enum DataSourceMechanism {

    PULL,
    PUSH
}
