package com.dortavik.chronos.common.model;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * The part of an Elasticsearch search response that is read: hits.hits.
 */
@Getter
@Setter
public class ElasticsearchSearchResult<T> {

  private Hits<T> hits;

  @Getter
  @Setter
  public static class Hits<T> {
    private List<ElasticsearchSearchHit<T>> hits;
  }
}
