package com.dortavik.chronos.utility.euroscan.enums;

/**
 * Only two states. No constant stands for an unknown status.
 */
public enum ReeferRunningStatus {
  ON,
  OFF
}
