/*
 * Wraps a list of readings for JSON mapping, ignoring unknown properties.
 */
package com.dortavik.chronos.common.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
@ToString
public class PSDPacketDto {
  /**
   * Stays null when the JSON carries no list for this field.
   */
  private List<PSDGoDto> Packets;
}
