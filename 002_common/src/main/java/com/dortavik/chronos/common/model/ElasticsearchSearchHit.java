package com.dortavik.chronos.common.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ElasticsearchSearchHit<T> {

  @SerializedName("_id")
  private String id;

  @SerializedName("_source")
  private T source;

  /**
   * The sort values of the hit; for a geo-distance sort the first is the distance.
   */
  private List<Double> sort;
}
