/*
 * Builds a Spring context from the shared and batch configurations, takes the bulk distance
 * service from it, runs one update and then closes the context.
 */
package com.dortavik.chronos.batch.app;

import com.dortavik.chronos.batch.config.ChronosBatchConfig;
import com.dortavik.chronos.batch.service.BulkGPSDataDistanceCoveredUpdateService;
import com.dortavik.chronos.common.config.AppConfig;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;

public class ChronosBatchApp {

  public static void main(String args[]) {
    AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(
        AppConfig.class, ChronosBatchConfig.class);
    BulkGPSDataDistanceCoveredUpdateService bulkGPSDataDistanceCoveredUpdateService = context
        .getBean(BulkGPSDataDistanceCoveredUpdateService.class);
    // Client id 1, one day back; the call only queues batches on the service's own pool and
    // returns before they finish.
    bulkGPSDataDistanceCoveredUpdateService.updateDistance(1L, 1);
    // Closing waits for the batches, then ends the pool, so the process exits.
    context.close();
  }
}
