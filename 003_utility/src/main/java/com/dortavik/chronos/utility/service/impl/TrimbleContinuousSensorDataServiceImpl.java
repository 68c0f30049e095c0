/*
 * Folds continuous Trimble fuel readings into one Mongo document per vehicle per hour through
 * upserts. Readings lacking a vehicle number or date are dropped, and the rest are sorted by
 * vehicle, then time. Consecutive readings sharing a vehicle and hour accumulate into one Update,
 * which is sent when the key changes and once more after the loop. Each value is stored under its
 * second-of-hour, so repeated calls for the same hour fill or overwrite slots of the same
 * document.
 */
package com.dortavik.chronos.utility.service.impl;

import com.dortavik.chronos.common.model.ProcessedTrimbleFuelSensorData;
import com.dortavik.chronos.common.model.TrimbleSensorContinuousFuelData;
import com.dortavik.chronos.common.repository.mysql.TrimbleSensorContinuousFuelDataMySqlRepository;
import com.dortavik.chronos.utility.repository.mongo.TrimbleContinuousSensorDataMongoRepository;
import com.dortavik.chronos.utility.service.TrimbleContinuousSensorDataService;

import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.stereotype.Service;

@Service
public class TrimbleContinuousSensorDataServiceImpl implements TrimbleContinuousSensorDataService {

  private static final Logger log = LoggerFactory.getLogger(TrimbleContinuousSensorDataServiceImpl.class);

  private static Logger trimbleFuelContinuousSensorDataLogger = LoggerFactory.getLogger(
          "trimbleFuelContinuousSensorData");

  private static Integer BATCH_SIZE = 500;

  @Autowired
  private TrimbleContinuousSensorDataMongoRepository
          trimbleContinuousSensorDataMongoRepository;

  @Autowired
  private TrimbleSensorContinuousFuelDataMySqlRepository
          trimbleSensorContinuousFuelDataMySqlRepository;
  private ExecutorService trimbleContinuousSensorDataExecutorService = Executors.newFixedThreadPool(10);

  @Autowired
  private MongoTemplate mongoTemplate;

  @Override
  public void processTrimbleContinuousSensorData(
          List<TrimbleSensorContinuousFuelData> list) {

    // FILTER
    list = list.stream()
            .filter(trimbleSensorContinuousFuelData -> null != trimbleSensorContinuousFuelData
                    && null != trimbleSensorContinuousFuelData.getDate()
                    && null != trimbleSensorContinuousFuelData.getVehicleNumber())
            .collect(Collectors.toList());

    // Sort by vehicle number, then by date.
    list.sort(Comparator.comparing((TrimbleSensorContinuousFuelData data) -> data.getVehicleNumber())
            .thenComparing((data) -> data.getDate()));

    // The underscored variables hold the key of the bucket being built. Query and update stay null
    // until the first reading, so an empty list performs no upsert.
    String _vehicleNumber = null;
    DateTime _hourTruncatedTimestamp = null;
    Query query = null;
    Update update = null;
    for (TrimbleSensorContinuousFuelData data : list) {
      // roundFloorCopy truncates to the start of the hour; for example, 10:07:15 becomes 10:00:00.
      DateTime hourTruncatedTimestamp = data.getDate().hourOfDay().roundFloorCopy();
      if (!data.getVehicleNumber().equals(_vehicleNumber)
              || !hourTruncatedTimestamp.equals(_hourTruncatedTimestamp)) {
        if (null != query && null != update) {
          // Save update.
          mongoTemplate.upsert(query, update, ProcessedTrimbleFuelSensorData.class);
        }
        _vehicleNumber = data.getVehicleNumber();
        _hourTruncatedTimestamp = hourTruncatedTimestamp;
        // The id combines the vehicle number and the hour start in epoch millis, so upserts for
        // the same vehicle and hour reach the same document.
        query = new Query(Criteria.where("_id")
                .is(String.format("%s:%d", _vehicleNumber, _hourTruncatedTimestamp.getMillis())));
        update = new Update();
        // On insert, insert only once:
        update.setOnInsert("vehicleNumber", _vehicleNumber);
        update.setOnInsert("timestamp", _hourTruncatedTimestamp);
      }
      // The slot index is the offset in seconds within the hour, from 0 to 3599; 10:07:15 gives
      // 7*60+15 = 435, written to fuelValues.435 and the other value fields.
      int seconds = data.getDate().minuteOfHour().get()*60
              + data.getDate().secondOfMinute().get();
      // Each value is set only when present, so a missing field leaves any earlier value in that
      // slot. Two readings in the same second share a slot, and the later one wins.
      if (null != data.getLatitude()) {
        update.set(String.format("latitudeValues.%d", seconds),
                data.getLatitude());
      }
      if (null != data.getLongitude()) {
        update.set(String.format("longitudeValues.%d", seconds),
                data.getLongitude());
      }
      if (null != data.getFuelValue()) {
        update.set(String.format("fuelValues.%d", seconds),
                data.getFuelValue());
      }
      if (null != data.getSpeed()) {
        update.set(String.format("speedValues.%d", seconds),
                data.getSpeed());
      }
    }
    // Sends the last bucket, which the loop never flushes because no further key change follows
    // it.
    if (null != query && null != update) {
      // Save update.
      mongoTemplate.upsert(query, update, ProcessedTrimbleFuelSensorData.class);
    }
  }
}
