/*
 * Holds a start and end Joda DateTime pair, built by Lombok's builder or setters; their order is
 * not enforced here.
 */
package com.dortavik.chronos.common.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.joda.time.DateTime;

@Builder
@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
public class TimeDurationDto {
  private DateTime startTimestamp;
  private DateTime endTimestamp;
}
