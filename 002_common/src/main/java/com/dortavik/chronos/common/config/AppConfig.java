/*
 * Loads chronos.properties for @Value fields, scans the reverse-geocoding, Elasticsearch and MySQL
 * service packages, and defines two RestTemplate beans that differ only in timeout.
 */
package com.dortavik.chronos.common.config;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;
import org.springframework.context.support.PropertySourcesPlaceholderConfigurer;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.web.client.RestTemplate;

/**
 * Loads the shipped settings for every @Value and registers what the other configs leave out: the
 * REST templates, the MySQL services and the reverse geocoding services.
 */
@Configuration
@PropertySource("classpath:chronos.properties")
@ComponentScan({"com.dortavik.chronos.common.service.reversegeocode",
                "com.dortavik.chronos.common.service.elasticsearch",
                "com.dortavik.chronos.common.service.mysql"})
public class AppConfig {

  // Declared static because it is a BeanFactoryPostProcessor: Spring can then create it ahead of
  // this configuration, so placeholders resolve in every bean.
  @Bean
  static PropertySourcesPlaceholderConfigurer propertySourcesPlaceholderConfigurer() {
    return new PropertySourcesPlaceholderConfigurer();
  }

  // Both templates share one type, so an injection point must select one by bean name or
  // qualifier.
  @Bean
  RestTemplate restTemplateSixtySecondTimeout() {
    return restTemplate(60000);
  }

  @Bean
  RestTemplate restTemplateOneSecondTimeout() {
    return restTemplate(1000);
  }

  // The same value, in milliseconds, bounds both the connect and the wait for a response.
  private static RestTemplate restTemplate(int timeoutMillis) {
    SimpleClientHttpRequestFactory requestFactory = new SimpleClientHttpRequestFactory();
    requestFactory.setConnectTimeout(timeoutMillis);
    requestFactory.setReadTimeout(timeoutMillis);
    return new RestTemplate(requestFactory);
  }
}
