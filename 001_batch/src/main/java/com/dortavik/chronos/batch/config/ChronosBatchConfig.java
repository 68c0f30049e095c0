/*
 * Spring configuration for the batch process: it pulls in the Mongo, Redis, MySQL and cache setup,
 * enables Mongo repositories, scans the batch and common service packages for components, and
 * supplies the executor for @Async methods.
 */
package com.dortavik.chronos.batch.config;

import com.dortavik.chronos.common.config.CacheInitializer;
import com.dortavik.chronos.common.config.MongoConfig;
import com.dortavik.chronos.common.config.MySQLConfig;
import com.dortavik.chronos.common.config.RedisConfig;

import java.util.concurrent.Executor;

import org.springframework.aop.interceptor.AsyncUncaughtExceptionHandler;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.data.mongodb.repository.config.EnableMongoRepositories;
import org.springframework.scheduling.annotation.AsyncConfigurer;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

@Configuration
@EnableAsync
@Import({MongoConfig.class, RedisConfig.class, MySQLConfig.class, CacheInitializer.class})
@EnableMongoRepositories(basePackages = "com.dortavik.chronos.utility.repository.mongo")
@ComponentScan({"com.dortavik.chronos.batch.service",
                "com.dortavik.chronos.common.service.mysql",
                "com.dortavik.chronos.common.service.elasticsearch"})
public class ChronosBatchConfig implements AsyncConfigurer {

  @Override
  public Executor getAsyncExecutor() {
    // Tasks run on the 2 core threads first and then wait in the 500-slot queue; extra threads, up
    // to 10, start only once the queue is full, and tasks beyond that are rejected.
    ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
    executor.setCorePoolSize(2);
    executor.setMaxPoolSize(10);
    executor.setQueueCapacity(500);
    executor.setThreadNamePrefix("DistanceCal-");
    executor.initialize();
    return executor;
  }

  @Override
  public AsyncUncaughtExceptionHandler getAsyncUncaughtExceptionHandler() {
    // Returning null leaves Spring's default handling for exceptions thrown from void @Async
    // methods.
    return null;
  }
}
