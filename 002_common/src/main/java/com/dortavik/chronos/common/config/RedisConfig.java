/*
 * Creates two pooled Jedis connection factories as Spring beans: connectionFactory from the
 * chronos.redis host and port, and readConnectionFactory from the chronos.redis.read settings,
 * each with its own pool sizes. The component scan picks up the redis repository and service
 * packages. Both beans share the RedisConnectionFactory type, so an injection point must pick one
 * by name.
 */
package com.dortavik.chronos.common.config;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.connection.jedis.JedisConnectionFactory;

import redis.clients.jedis.JedisPoolConfig;

@ComponentScan({
  "com.dortavik.chronos.common.repository.redis",
  "com.dortavik.chronos.common.service.redis"
})
@Configuration
public class RedisConfig {

  @Value("${chronos.redis.host}")
  public String hostName;

  @Value("${chronos.redis.port}")
  public Integer port;

  @Value("${chronos.redis.minpoolsize}")
  public Integer minPoolSize;

  @Value("${chronos.redis.maxpoolsize}")
  public Integer maxPoolSize;

  @Value("${chronos.redis.read.host}")
  public String readHostName;

  @Value("${chronos.redis.read.port}")
  public Integer readPort;

  @Value("${chronos.redis.read.minpoolsize}")
  public Integer readMinPoolSize;

  @Value("${chronos.redis.read.maxpoolsize}")
  public Integer readMaxPoolSize;

  @Bean
  RedisConnectionFactory connectionFactory() {
    JedisPoolConfig poolConfig = new JedisPoolConfig();
    poolConfig.setMaxTotal(maxPoolSize);
    // The minpoolsize property becomes the cap on idle connections kept open; no minimum idle
    // count is set, so the pool may hold fewer.
    poolConfig.setMaxIdle(minPoolSize);
    JedisConnectionFactory connectionFactory = new JedisConnectionFactory(poolConfig);
    connectionFactory.setUsePool(true);
    connectionFactory.setHostName(hostName);
    connectionFactory.setPort(port);
    return connectionFactory;
  }

  @Bean RedisConnectionFactory readConnectionFactory() {
    JedisPoolConfig poolConfig = new JedisPoolConfig();
    // Same pattern as above but fed only by the read properties, so the two pools are sized
    // independently.
    poolConfig.setMaxTotal(readMaxPoolSize);
    poolConfig.setMaxIdle(readMinPoolSize);
    JedisConnectionFactory connectionFactory = new JedisConnectionFactory(poolConfig);
    connectionFactory.setUsePool(true);
    connectionFactory.setHostName(readHostName);
    connectionFactory.setPort(readPort);
    return connectionFactory;
  }
}
