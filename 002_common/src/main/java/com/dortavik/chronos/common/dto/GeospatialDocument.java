package com.dortavik.chronos.common.dto;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@NoArgsConstructor
@ToString
public class GeospatialDocument {
  private Integer id;
  private String locationDescription;
  private Double latitude;
  private Double longitude;
  /**
   * Metres from the searched point, as the search sorts them.
   */
  private Double distance;
}
