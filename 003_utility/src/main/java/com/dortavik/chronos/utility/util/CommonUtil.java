package com.dortavik.chronos.utility.util;

import java.util.Map;

public class CommonUtil {

  /**
   * The value for a log field, or "" when it is null.
   */
  public static Object blankNull(Object value) {
    return null == value ? "" : value;
  }

  /**
   * A map as one log field, "key=value" pairs joined by commas; "" when it is null.
   */
  public static String mapToString(Map<?, ?> map) {
    if (null == map) {
      return "";
    }
    StringBuilder builder = new StringBuilder();
    for (Map.Entry<?, ?> entry : map.entrySet()) {
      if (builder.length() > 0) {
        builder.append(',');
      }
      builder.append(entry.getKey()).append('=').append(entry.getValue());
    }
    return builder.toString();
  }

  public static String converToUpperCase(String value) {
    return null == value ? null : value.toUpperCase();
  }
}
