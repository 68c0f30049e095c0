/*
 * Turns raw Trimble device readings into ProcessedSensorData records and keeps the raw readings in
 * Mongo. A batch is grouped by device id, cut into chunks, sorted by date and shifted to +05:30,
 * then each point goes one at a time through processSensorData. Each point is merged onto the
 * vehicle's cached current record from the Redis service, which gives the previous timestamp,
 * location and delta distance. The merged record goes to Mongo every time, but Redis only while
 * timestamps do not go backwards. Raw records can also be listed by vehicle and time range, or
 * deleted within set day limits.
 */
package com.dortavik.chronos.utility.service.impl;

import com.dortavik.chronos.common.constants.Constants;
import com.dortavik.chronos.common.enums.DataSourceType;
import com.dortavik.chronos.common.enums.SensorPowerStatus;
import com.dortavik.chronos.common.model.ProcessedSensorData;
import com.dortavik.chronos.common.service.mongo.ProcessedSensorDataMongoService;
import com.dortavik.chronos.common.service.redis.ProcessedSensorDataRedisService;
import com.dortavik.chronos.common.service.reversegeocode.ReverseGeoCodeServiceFactory;
import com.dortavik.chronos.utility.model.TrimbleSensorData;
import com.dortavik.chronos.utility.repository.mongo.TrimbleSensorDataMongoRepository;
import com.dortavik.chronos.utility.service.SensorDataServiceLegacy;
import com.dortavik.chronos.utility.service.TrimbleSensorDataService;
import com.dortavik.chronos.utility.util.CommonUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Days;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.mongodb.core.geo.GeoJsonPoint;
import org.springframework.stereotype.Service;

/**
 * Registered under the "trimble" qualifier so callers can pick this implementation among other
 * SensorDataServiceLegacy beans.
 */
@Service
@Qualifier("trimble")
public class TrimbleSensorDataServiceLegacyImpl extends SensorDataServiceLegacy<TrimbleSensorData> implements TrimbleSensorDataService {
    private static final Logger log = LoggerFactory.getLogger(TrimbleSensorDataServiceLegacyImpl.class);

    /**
     * A chunk is flushed only once its size exceeds this value, and whole device groups are added
     * before the check, so a chunk can hold well over 500 points.
     */
    private static Integer BATCH_SIZE = 500;

    /**
     * Default client passed to getDataClientOrDefault when no client is found for the vehicle.
     */
    private static String DORTAVIK_DATA_CLIENT = "DORTAVIK";

    @Autowired
    private TrimbleSensorDataMongoRepository trimbleSensorDataMongoRepository;

    @Autowired
    private ProcessedSensorDataRedisService processedSensorDataRedisService;

    @Autowired
    private ProcessedSensorDataMongoService processedSensorDataMongoService;

    @Autowired
    private ReverseGeoCodeServiceFactory reverseGeoCodeServiceFactory;

    @Override
    public ProcessedSensorData processSensorData(TrimbleSensorData sensorData) {

        // Stays null, or is discarded, unless the merge reaches the point where dataUpdated is
        // set.
        ProcessedSensorData processedSensorData = null;
        Boolean dataUpdated = Boolean.FALSE;

        try {
            // The raw reading is stored before any processing; a failed save is logged and
            // processing carries on.
            try {
                save(sensorData);
            } catch (Exception ext) {
                log.error("Error mongo while saving trimble raw data ", ext);
            }

            DateTime previousSavedDate = null;
            GeoJsonPoint previousSavedLocation = null;
            Double prevDistance = 0.0;

            String vehicleNumber = CommonUtil.converToUpperCase(sensorData.getDeviceSourceId());
            // Key combines the converted vehicle number with epoch millis, e.g. "AB12" at 1000 ms
            // gives "AB12:1000", so the same point always maps to the same processed id.
            String id = String.format("%s:%d", vehicleNumber, sensorData.getDate().getMillis());
            String dataClientOrDefault = getDataClientOrDefault(DORTAVIK_DATA_CLIENT, vehicleNumber);

            processedSensorData = processedSensorDataRedisService.getCurrentData(vehicleNumber);
            // A point whose timestamp equals the cached one is a repeat; nothing is written and
            // null is returned.
            if (null != processedSensorData && sensorData.getDate().equals(processedSensorData.getGpsTimestamp())) {
                log.info("Previous and current point is same {} ", id);
            } else {
                if (null == processedSensorData) {
                    // No cached record means this is the vehicle's first point, so the previous
                    // date and location stay null and the previous distance stays 0.0.
                    processedSensorData = new ProcessedSensorData();
                } else {
                    previousSavedDate = processedSensorData.getGpsTimestamp();
                    previousSavedLocation = processedSensorData.getLocation();
                    if (null != processedSensorData.getDeltaDistance()) {
                        prevDistance = processedSensorData.getDeltaDistance();
                    }
                }

                // The cached object itself is overwritten, so fields the update methods leave
                // alone keep their earlier values.
                processedSensorData.setId(id);
                processedSensorData.setSourceId(vehicleNumber);
                processedSensorData.setTimestamp(DateTime.now());

                updateGPSData(processedSensorData, sensorData);
                updateFuelData(processedSensorData, sensorData);
                updateVitalData(processedSensorData, sensorData);
                processedSensorData.setDataClient(dataClientOrDefault);

                // Needs the previous values captured above, before updateGPSData replaced location
                // and timestamp.
                updateDeltaDistance(previousSavedDate, previousSavedLocation, prevDistance, processedSensorData);
                // An older, out-of-order point is still saved to Mongo below, but it must not
                // replace the newer current state or history in Redis.
                if (null == previousSavedDate || !previousSavedDate.isAfter(processedSensorData.getGpsTimestamp())) {
                    processedSensorDataRedisService.setCurrentData(processedSensorData);
                    processedSensorDataRedisService.updateHistoryData(processedSensorData);
                }
                // Set before the Mongo save, so a failure in that save is logged but the record is
                // still returned.
                dataUpdated = Boolean.TRUE;
                processedSensorDataMongoService.save(processedSensorData);
            }
        } catch (Exception ex) {
            log.error("Error while processing data trimble {} ", ex.getMessage());
            log.error("Error trimble processSensorData", ex);
        }

        if (dataUpdated) {
            return processedSensorData;
        } else {
            return null;
        }
    }

    @Override
    public List<ProcessedSensorData> processSensorData(List<TrimbleSensorData> sensorDataList) {

        // Groups by the raw device id, before any case conversion, so all points of one device
        // land in the same chunk.
        Map<String, List<TrimbleSensorData>> sourceIdToSensorDataListMap = new HashMap<>();

        for (TrimbleSensorData sensorData : sensorDataList) {
            if (null == sourceIdToSensorDataListMap.get(sensorData.getDeviceSourceId())) {
                sourceIdToSensorDataListMap.put(sensorData.getDeviceSourceId(), new ArrayList<>());
            }
            sourceIdToSensorDataListMap.get(sensorData.getDeviceSourceId()).add(sensorData);
        }

        List<TrimbleSensorData> currentTrimbleSensorDataList = new ArrayList<>();
        List<ProcessedSensorData> processedSensorDataList = new ArrayList<>();
        // HashMap iteration order is unspecified, so the order in which devices are chunked can
        // vary between runs.
        sourceIdToSensorDataListMap.entrySet().forEach(entry -> {
            currentTrimbleSensorDataList.addAll(entry.getValue());
            if (currentTrimbleSensorDataList.size() > BATCH_SIZE) {
                processedSensorDataList.addAll(processSensorDataForSource(currentTrimbleSensorDataList));
                currentTrimbleSensorDataList.clear();
            }
        });
        // process the last, partially filled batch
        if (!currentTrimbleSensorDataList.isEmpty()) {
            processedSensorDataList.addAll(processSensorDataForSource(currentTrimbleSensorDataList));
        }

        return processedSensorDataList;
    }

    @Override
    public List<ProcessedSensorData>processSensorDataForSource(List<TrimbleSensorData> trimbleSensorDataList) {
        // Sorts the caller's list in place by date. The sort is stable, so points with equal dates
        // keep their input order.
        Collections.sort(trimbleSensorDataList, new Comparator<TrimbleSensorData>() {
            @Override
            public int compare(TrimbleSensorData data1, TrimbleSensorData data2) {
                return data1.getDate().compareTo(data2.getDate());
            }
        });

        List<ProcessedSensorData >updatedProcessedSensorDataList = new ArrayList<>();
        for (TrimbleSensorData sensorData : trimbleSensorDataList) {
            // Keeps the clock fields and swaps the zone to +05:30, which moves the instant. For
            // example, 10:00 UTC becomes 10:00+05:30, which is 19,800,000 ms earlier.
            sensorData.setDate(sensorData.getDate().
                    withZoneRetainFields(DateTimeZone.forOffsetHoursMinutes(5, 30)));
            // The raw record's id uses the unconverted device id and the shifted millis.
            sensorData.setId(String.format("%s:%d",
                    sensorData.getDeviceSourceId(), sensorData.getDate().getMillis()));
            ProcessedSensorData savedProcessedSensorData = processSensorData(sensorData);
            // Repeated points and failed merges come back as null and are left out of the result.
            if(null != savedProcessedSensorData) {
                updatedProcessedSensorDataList.add(savedProcessedSensorData);
            }
        }
        return updatedProcessedSensorDataList;
    }

    private void updateGPSData(final ProcessedSensorData processedSensorData, final TrimbleSensorData sensorData) {
        // GeoJsonPoint takes x then y, so longitude goes first.
        processedSensorData.setLocation(new GeoJsonPoint(sensorData.getLongitude(), sensorData.getLatitude()));
        String locationDes = reverseGeoCodeServiceFactory.getFailSafeReverseGeocodeLocationDescription(
                sensorData.getLatitude(),
                sensorData.getLongitude()
        );
        processedSensorData.setLocationDescription(locationDes);
        processedSensorData.setSpeed(sensorData.getSpeed());
        processedSensorData.setGpsTimestamp(sensorData.getDate());
        processedSensorData.setGpsDataSourceType(DataSourceType.TRIMBLE);
        processedSensorData.setGpsFix(sensorData.getGPSFixValue(sensorData.getGpsFix()));
        // Packet and message type are copied only when present; otherwise the values from the
        // cached record stay.
        if (null != sensorData.getType()) {
            processedSensorData.setPacketType(sensorData.getType());
        }
        if (null != sensorData.getMessageType()) {
            processedSensorData.setMessageType(sensorData.getMessageType());
        }
        processedSensorData.setXAxis(sensorData.getXaxis());
        processedSensorData.setYAxis(sensorData.getYaxis());
        processedSensorData.setZAxis(sensorData.getZaxis());
    }

    private void updateFuelData(final ProcessedSensorData processedSensorData, final TrimbleSensorData sensorData) {
        // Without an ignition value, engine status and power status keep their cached values;
        // power status is also kept when the ignition value maps to null.
        if (null != sensorData.getIgnStatus()) {
            processedSensorData.setEngineStatus(sensorData.getTrimbleEngineStatus(sensorData.getIgnStatus()));
            SensorPowerStatus trimbleSensorPowerStatus = sensorData.getTrimbleSensorPowerStatus(sensorData.getIgnStatus());
            if (null != trimbleSensorPowerStatus) {
                processedSensorData.setSensorPowerStatus(trimbleSensorPowerStatus);
            }
        }
        // Battery and fuel values are copied as they are, so nulls replace cached values.
        processedSensorData.setBatteryLevel(sensorData.getBatteryLevel());
        processedSensorData.setFuel(sensorData.getFuelValue());
        processedSensorData.setFuelTankOne(sensorData.getFuelTank1());
        processedSensorData.setFuelTankTwo(sensorData.getFuelTank2());
    }

    private void updateVitalData(final ProcessedSensorData processedSensorData, final TrimbleSensorData sensorData) {
        processedSensorData.setCoolant(sensorData.getCoolantAnalog());
        processedSensorData.setEngineOilPressure(sensorData.getEngineOilPressure());
        processedSensorData.setAirBrakePressure(sensorData.getAirBrakePressure());
        processedSensorData.setRpm(sensorData.getRpm());
    }

    @Override
    public TrimbleSensorData save(TrimbleSensorData data) {
        TrimbleSensorData trimbleSensorData = null;
        try {
            // Failures are logged and give null instead of an exception, so callers cannot tell a
            // failed save from a null result.
            trimbleSensorData = trimbleSensorDataMongoRepository.save(data);
        } catch (Exception extsd) {
            log.error("Error saving tsd mongo", extsd);
        }
        return trimbleSensorData;
    }

    @Override
    public Map<String, List<ProcessedSensorData>> getProcessedSensorData(List<String> sourceIdList, DateTime startDate, DateTime endDate) {
        return null;
    }

    @Override
    public List<TrimbleSensorData> save(final List<TrimbleSensorData> list) {
        // Unlike the single-record save, errors here reach the caller.
        return trimbleSensorDataMongoRepository.save(list);
    }

    @Override
    public List<TrimbleSensorData> getTrimbleSensorData(String vehicleNumber, DateTime startTime, DateTime endTime) {
        return trimbleSensorDataMongoRepository.findByVehicleNumberAndDateBetweenOrderByDateAsc(vehicleNumber, startTime, endTime);
    }

    @Override
    public void deleteSensorData(DateTime startDate, DateTime endDate) {
        log.info("Delete trimble data called between {} : {}", startDate, endDate);
        DateTime currentDateTime = DateTime.now();
        // Days.daysBetween counts only whole days, so a span of 2 days 23 hours counts as 2.
        // Deletion needs both a span under the maximum and an end date far enough before now;
        // otherwise the call only logs.
        if(Days.daysBetween(startDate, endDate).getDays()<Constants.MAX_ALLOWED_DELETE_DAYS
                && Days.daysBetween(endDate, currentDateTime).getDays()>Constants.MIN_ALLOWED_DELETE_PAST_DAYS) {
            trimbleSensorDataMongoRepository.deleteByDateBetween(startDate, endDate);
        }
        log.info("Delete trimble data call finised !!");
    }
}
