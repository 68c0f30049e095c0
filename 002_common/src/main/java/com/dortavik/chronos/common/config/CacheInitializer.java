package com.dortavik.chronos.common.config;

import org.springframework.cache.CacheManager;
import org.springframework.cache.annotation.EnableCaching;
import org.springframework.cache.concurrent.ConcurrentMapCacheManager;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Enables the cache annotations and holds the in-memory "chronosCache" they name.
 */
@Configuration
@EnableCaching
public class CacheInitializer {

  @Bean
  CacheManager cacheManager() {
    return new ConcurrentMapCacheManager("chronosCache");
  }
}
