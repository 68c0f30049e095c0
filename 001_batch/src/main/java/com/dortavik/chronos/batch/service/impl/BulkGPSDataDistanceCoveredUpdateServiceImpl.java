/*
 * Fans out a daily distance recomputation. It loads a client's registered sources and a second
 * list of sensor identifiers from the sensor mapping, cuts each list into batches, and hands each
 * batch to a private fixed pool as a runnable. Each runnable calls the per-source update for every
 * id in its batch over the same day window. Submission returns at once, and the @PreDestroy
 * shutdown waits for the queued batches when the context closes.
 */
package com.dortavik.chronos.batch.service.impl;

import com.dortavik.chronos.batch.service.BulkGPSDataDistanceCoveredUpdateService;
import com.dortavik.chronos.batch.service.GPSDataDistanceCoveredUpdateService;
import com.dortavik.chronos.common.enums.DataSourceType;
import com.dortavik.chronos.common.model.RegisteredSource;
import com.dortavik.chronos.common.service.mysql.RegisteredSourceService;
import com.dortavik.chronos.common.service.mysql.SourceSensorMappingService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.annotation.PreDestroy;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;

@Service
public class BulkGPSDataDistanceCoveredUpdateServiceImpl implements
    BulkGPSDataDistanceCoveredUpdateService {

  private static final Logger log = LoggerFactory
      .getLogger(BulkGPSDataDistanceCoveredUpdateServiceImpl.class);

  @Autowired
  private RegisteredSourceService registeredSourceService;

  @Autowired
  private SourceSensorMappingService sourceSensorMappingService;

  @Autowired
  private GPSDataDistanceCoveredUpdateService gpsDataDistanceCoveredUpdateService;

  /**
   * The size is checked with > before adding, so a batch is sent when it already holds 101 ids;
   * 250 ids give batches of 101, 101 and 48.
   */
  private static Integer BATCH_SIZE = 100;

  /**
   * Up to 50 batches run at once, and the rest wait in the pool's unbounded queue.
   */
  private ExecutorService bulkDistanceCoveredExecutorService = Executors.newFixedThreadPool(50);

  /**
   * Runs when the context closes: lets the submitted batches finish, then ends the pool's threads.
   */
  @PreDestroy
  public void shutdown() throws InterruptedException {
    bulkDistanceCoveredExecutorService.shutdown();
    bulkDistanceCoveredExecutorService.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
  }

  @Override
  public void updateDistance(Long clientId, int days) {
    log.info("Updating distance");
    List<RegisteredSource> registeredSourceList = registeredSourceService
        .getRegisteredSourceByClient(clientId);

    // Midnight of the day `days` back is computed in the default zone and then relabelled as
    // +05:30 with the same wall-clock fields; with days = 1 it is yesterday's date at 00:00+05:30.
    DateTime prevDayStartTime = DateTime.now().minusDays(days).withTimeAtStartOfDay()
        .withZoneRetainFields(DateTimeZone.forOffsetHoursMinutes(5, 30));
    // The end is the same date and offset at 23:59:59.000, so start and end share a day of month,
    // which the per-source update requires.
    DateTime prevDayEndTime = prevDayStartTime.withTime(23, 59, 59, 0);
    List<String> sourceIdList = new ArrayList<>();
    for (RegisteredSource registeredSource : registeredSourceList) {
      if (sourceIdList.size() > BATCH_SIZE) {
        log.info("updating for batch !!");
        bulkDistanceCoveredExecutorService.execute(
                new BulkDistanceUpdate(clientId, sourceIdList, prevDayStartTime, prevDayEndTime));
        // A fresh list is made instead of calling clear(), because the submitted runnable keeps a
        // reference to the old list and may still be reading it.
        sourceIdList = new ArrayList<>();
      }
      sourceIdList.add(registeredSource.getRegisteredSourceId());
    }
    // Submits the remainder; with no sources this is an empty batch whose run does nothing.
    bulkDistanceCoveredExecutorService.execute(
      new BulkDistanceUpdate(clientId, sourceIdList, prevDayStartTime, prevDayEndTime));
    // The sensor identifiers come from a lookup with a fixed client name and data source type, yet
    // their batches still carry the clientId argument.
    List<String> sourceList = sourceSensorMappingService
        .getSensorIdentifierForClientAndDataSource("DORTAVIK", DataSourceType.TATA);
    sourceIdList = new ArrayList<>();
    for (String source : sourceList) {
      if (sourceIdList.size() > BATCH_SIZE) {
        log.info("updating for batch !!");
        bulkDistanceCoveredExecutorService.execute(
                new BulkDistanceUpdate(clientId, sourceIdList, prevDayStartTime, prevDayEndTime));
        sourceIdList = new ArrayList<>();
      }
      sourceIdList.add(source);
    }
    bulkDistanceCoveredExecutorService.execute(
      new BulkDistanceUpdate(clientId, sourceIdList, prevDayStartTime, prevDayEndTime));
    log.info("updated for all !! {} ", sourceIdList.size());
  }

  @Async
  private void updateDistanceBySource(
          Long clientId, List<String> sourceIdList, DateTime startDate, DateTime endDate) {
    log.info("updating distance for batch !!");
    sourceIdList.forEach(sourceId ->
            gpsDataDistanceCoveredUpdateService.updateDistanceForSource(
                    clientId, sourceId, startDate, endDate));
    log.info("completed distance computation for batch !!");
  }

  /**
   * Inner class so that run() can reach the outer per-source service; each instance holds one
   * batch and the shared day window.
   */
  private class BulkDistanceUpdate implements Runnable {

    private List<String> sourceIdList;
    private Long clientId;
    private DateTime startDate;
    private DateTime endDate;

    public BulkDistanceUpdate(Long clientId, List<String> sourceList, DateTime startDate,
        DateTime endDate) {
      this.clientId = clientId;
      this.sourceIdList = sourceList;
      this.startDate = startDate;
      this.endDate = endDate;
    }

    @Override
    public void run() {
      // Sources in a batch are updated one after another, and because the per-source update
      // catches its own exceptions, one failing source does not stop the rest.
      sourceIdList.forEach(sourceId ->
        gpsDataDistanceCoveredUpdateService.updateDistanceForSource(
          clientId, sourceId, startDate, endDate));
    }
  }
}
