/*
 * Single-constant enum whose only value is Clear_alarms, at ordinal 0.
 */
package com.dortavik.chronos.utility.euroscan.enums;

public enum CarrierSpecificSettingsParameter {
  Clear_alarms
}
