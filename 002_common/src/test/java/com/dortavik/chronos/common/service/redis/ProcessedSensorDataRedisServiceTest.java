/*
 * Exercises the Redis cache of processed sensor points and of per-vehicle readings, with the
 * database flushed before each test. Each source has a current-data key and a separate pull entry.
 * It also keeps a history that holds its last ten points, read by count or by minute window.
 * Client-scoped reads join the cached points with registry rows written straight into MySQL
 * through jdbc(). This shows that those reads consult the MySQL registry tables alongside Redis.
 */
package com.dortavik.chronos.common.service.redis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dortavik.chronos.common.CommonContextTest;
import com.dortavik.chronos.common.enums.DataSourceType;
import com.dortavik.chronos.common.model.ProcessedSensorData;
import com.dortavik.chronos.common.model.euroscan.EuroscanSensorData;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.geo.GeoJsonPoint;
import org.springframework.data.redis.connection.RedisConnectionFactory;

/**
 * The live sensor cache in Redis.
 */
public class ProcessedSensorDataRedisServiceTest extends CommonContextTest {

  @Autowired
  private ProcessedSensorDataRedisService service;
  @Autowired
  private EuroscanSensorDataRedisService euroscanSensorDataRedisService;
  @Autowired
  private RedisConnectionFactory connectionFactory;

  @Before
  public void clean() {
    // flushDb removes every key in the connected database, so key-set assertions see only this
    // test's keys.
    connectionFactory.getConnection().flushDb();
  }

  /**
   * The id is the source, a colon, then the epoch milliseconds. Assertions compare lists of these
   * ids; location and speed are fixed.
   */
  private static ProcessedSensorData point(String sourceId, DateTime time) {
    return ProcessedSensorData.builder().id(sourceId + ":" + time.getMillis()).sourceId(sourceId)
        .timestamp(time).gpsTimestamp(time).location(new GeoJsonPoint(77.59, 12.97)).speed(20F).build();
  }

  private static List<String> ids(List<ProcessedSensorData> points) {
    return points.stream().map(ProcessedSensorData::getId).collect(Collectors.toList());
  }

  @Test
  public void currentPullAndClientDataAreKeptPerSource() {
    DateTime now = DateTime.now();
    service.setCurrentData(point("TN01", now));
    service.setCurrentData(point("TN02", now.minusMinutes(1)));
    ProcessedSensorData noGps = point("TN03", now);
    // TN03 is stored with no GPS timestamp and still counts among the three keys.
    // getDataForSourceList nevertheless returns only TN01, leaving out TN03 and the absent TN09.
    noGps.setGpsTimestamp(null);
    service.setCurrentData(noGps);
    // The pull entry is kept apart: it does not replace the TN01 current point set just before.
    service.setCurrentPullData(point("TN01", now.minusHours(1)));

    assertEquals(now.getMillis(), service.getCurrentData("TN01").getGpsTimestamp().getMillis());
    assertEquals(now.minusHours(1).getMillis(), service.getCurrentPullData("TN01").getGpsTimestamp().getMillis());
    assertNull(service.getCurrentData("TN09"));
    assertEquals(3, service.getAllCurrentData().size());
    assertEquals(new HashSet<>(Arrays.asList("sensor:TN01:currentData", "sensor:TN02:currentData",
        "sensor:TN03:currentData")), service.getCurrentDataKeySet());
    assertEquals(3, service.getValues(service.getCurrentDataKeySet()).size());
    assertEquals(new HashSet<>(Arrays.asList("TN01", "TN02", "TN03")),
        service.getAllSourceIdToProcessedDataMap().keySet());
    assertEquals(Arrays.asList("TN01:" + now.getMillis()),
        ids(service.getDataForSourceList(Arrays.asList("TN01", "TN03", "TN09"))));

    deleteRows("source_sensor_mapping", "registered_source", "registered_client");
    String client = "FLEET" + System.nanoTime();
    // Client 1 owns sources TN01 and TN02, but only TN02 gets a sensor mapping row.
    jdbc().update("INSERT INTO registered_client (id, client_name) VALUES (1, ?)", client);
    jdbc().update("INSERT INTO registered_source (id, registered_source_id, client_id, created_at,"
        + " last_updated_at, is_active) VALUES (21, 'TN01', 1, 0, 0, 1), (22, 'TN02', 1, 0, 0, 1)");
    jdbc().update("INSERT INTO source_sensor_mapping (source_id, sensor_device_id, data_source_type,"
        + " persistent_sensor_identifier, created_at, last_updated_at, is_active)"
        + " VALUES (22, 'D2', 'TRIMBLE', 'TN02', 0, 0, 1)");
    // The cached and database client lookups both find the two owned sources. TN03 belongs to no
    // client.
    assertEquals(2, service.getAllCurrentDataByClient(client).size());
    assertEquals(2, service.getAllCurrentDataByClientFromDb(client).size());
    // Filtering by data source type keeps only TN02, the mapped source. The other type gives an
    // empty list.
    assertEquals(Arrays.asList("TN02:" + now.minusMinutes(1).getMillis()),
        ids(service.getAllCurrentDataByClientAndDataSource(client, DataSourceType.TRIMBLE)));
    assertTrue(service.getAllCurrentDataByClientAndDataSource(client, DataSourceType.TATA).isEmpty());
  }

  @Test
  public void historyKeepsTheLastTenAndReadsMinuteWindows() {
    DateTime now = DateTime.now();
    // Thirteen points, from 120 minutes ago to now in 10-minute steps, written oldest first.
    for (int minutesAgo = 120; minutesAgo >= 0; minutesAgo -= 10) {
      service.updateHistoryData(point("TN04", now.minusMinutes(minutesAgo)));
    }
    // Only the last ten remain, oldest first, so the first is the point from 90 minutes ago.
    List<ProcessedSensorData> history = service.getHistoryData("TN04");
    assertEquals(10, history.size());
    assertEquals(now.minusMinutes(90).getMillis(), history.get(0).getTimestamp().getMillis());
    // The count argument caps how many history points come back.
    assertEquals(3, service.getHistoryData("TN04", 3L).size());
    // A 15-minute window back from now holds the points at 0 and 10 minutes ago, returned newest
    // first.
    assertEquals(Arrays.asList("TN04:" + now.getMillis(), "TN04:" + now.minusMinutes(10).getMillis()),
        ids(service.getLastMinutesHistoryDataFromNow("TN04", 15)));
    assertEquals(new HashSet<>(Arrays.asList("sensor:TN04:historyData")), service.getHistoryDataKeySet());

    // TN05 gets points 300, 280, 260 and 240 minutes ago, all more than an hour before now.
    for (int minutesAgo = 300; minutesAgo >= 240; minutesAgo -= 20) {
      service.updateHistoryData(point("TN05", now.minusMinutes(minutesAgo)));
    }
    assertTrue(service.getLastMinutesHistoryDataFromNow("TN05", 60).isEmpty());
    // Two of the four come back. That fits a 30-minute window measured from the newest stored
    // point (240 and 260 minutes ago), not from now.
    assertEquals(2, service.getLastMinutesAvailableHistoryData("TN05", 30).size());
    // A source with no history gives an empty list, not null.
    assertTrue(service.getLastMinutesAvailableHistoryData("TN06", 30).isEmpty());
  }

  @Test
  public void euroscanReadingsAreKeptPerVehicle() {
    // Readings are keyed by the first constructor argument. The later -20.0 reading for the same
    // vehicle replaces the -18.0 one, leaving two vehicles.
    euroscanSensorDataRedisService.setEuroscanSensorData(new EuroscanSensorData("MH12AB1234", 5001L,
        DateTime.now(), -18.0, true, false, 1, 0));
    euroscanSensorDataRedisService.setEuroscanSensorData(Arrays.asList(
        new EuroscanSensorData("MH12CD5678", 5002L, DateTime.now(), 4.0, true, true, 0, 1),
        new EuroscanSensorData("MH12AB1234", 5001L, DateTime.now(), -20.0, true, false, 1, 0)));
    assertEquals(Double.valueOf(-20.0),
        euroscanSensorDataRedisService.getEuroscanSensorData("MH12AB1234").getActualSetTemperature());
    assertEquals(2, euroscanSensorDataRedisService.getAllRecentSensorData().size());
  }
}
