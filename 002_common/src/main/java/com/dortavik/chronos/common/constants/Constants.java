/*
 * Shared constants: map keys, a pilot prefix, a default location label, radius limits, a map key
 * and day-count limits.
 */
package com.dortavik.chronos.common.constants;

public class Constants {

  public static final String RESPONSE = "response";
  /**
   * The ID constant's value is userId, not id.
   */
  public static final String ID = "userId";

  public static final String DORTAVIK_PILOT_PREFIX = "DORTAVIK_PILOT";

  public static final String DEFAULT_LOCATION = "LOCATION_NOT_AVAILABLE";

  public static final Integer DEFAULT_RADIUS = 300;
  public static final Integer MAX_DEFAULT_RADIUS = 20000;
  public static final Integer BUFFER_RADIUS = 600;

  public static final String GOOGLE_MAP_KEY = "YOUR_GOOGLE_MAP_KEY";

  public static final Integer MIN_PAST_INTERVAL_DAYS = 180;

  public static final Integer MAX_ALLOWED_DELETE_DAYS = 2;

  public static final Integer MIN_ALLOWED_DELETE_PAST_DAYS = 10;
}
