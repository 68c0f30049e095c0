/*
 * Generic Redis access with separate write and read templates, each bound to its own injected
 * connection factory. Both templates use string keys and JDK-serialized values, so stored objects
 * must be Serializable and read back as the same class. Reads go through the read template; writes
 * go through the write template.
 */
package com.dortavik.chronos.common.repository.redis;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.serializer.JdkSerializationRedisSerializer;
import org.springframework.data.redis.serializer.StringRedisSerializer;

public abstract class AbstractRedisRepository<V extends Serializable, K> {

  protected RedisTemplate<K, V> redisTemplate = new RedisTemplate();
  protected RedisTemplate<K, V> redisReadTemplate = new RedisTemplate();
  @Autowired
  protected RedisConnectionFactory readConnectionFactory;
  @Autowired
  protected RedisConnectionFactory connectionFactory;

  /**
   * Must run before any accessor; afterPropertiesSet initialises each template after its
   * serializers are set.
   */
  @PostConstruct
  private void init() {
    redisTemplate.setConnectionFactory(connectionFactory);
    redisTemplate.setKeySerializer(new StringRedisSerializer());
    redisTemplate.setValueSerializer(new JdkSerializationRedisSerializer());
    redisTemplate.setHashKeySerializer(new StringRedisSerializer());
    redisTemplate.setHashValueSerializer(new JdkSerializationRedisSerializer());
    redisTemplate.afterPropertiesSet();

    redisReadTemplate.setConnectionFactory(readConnectionFactory);
    redisReadTemplate.setKeySerializer(new StringRedisSerializer());
    redisReadTemplate.setValueSerializer(new JdkSerializationRedisSerializer());
    redisReadTemplate.setHashKeySerializer(new StringRedisSerializer());
    redisReadTemplate.setHashValueSerializer(new JdkSerializationRedisSerializer());
    redisReadTemplate.afterPropertiesSet();
  }

  public V get(K key) {
    return redisReadTemplate.opsForValue().get(key);
  }

  public Set<K> getKeys(K pattern) {
    return redisReadTemplate.keys(pattern);
  }

  public List<V> getValues(Collection<K> keys) {
    return redisReadTemplate.opsForValue().multiGet(keys);
  }

  public void set(K key, V value) {
    redisTemplate.opsForValue().set(key, value);
  }

  public Map getMap(K key) {
    return redisReadTemplate.opsForHash().entries(key);
  }

  public void setMap(K key, Map<K, V> map) {
    redisTemplate.opsForHash().putAll(key, map);
  }

  public List<V> getList(K key) {
    return redisReadTemplate.opsForList().range(key, 0, -1);
  }

  /**
   * Negative indexes count from the tail. Window 3 on a 10-element list returns indexes 7 to 9,
   * the newest pushes. A larger window, or 0, returns the whole list.
   */
  public List<V> getList(K key, long window) {
    return redisReadTemplate.opsForList().range(key, -window, -1);
  }

  /**
   * Caps the list with at most one left pop per call. Example: maxSize 3 and [a,b,c]; pushing d
   * gives size 4 > 3, so a is popped, leaving [b,c,d]. A maxSize of -1 disables the cap.
   */
  public void insertList(K key, V value, Long maxSize) {
    redisTemplate.opsForList().rightPush(key, value);
    if (-1 != maxSize && maxSize < redisTemplate.opsForList().size(key)) {
      redisTemplate.opsForList().leftPop(key);
    }
  }
}
