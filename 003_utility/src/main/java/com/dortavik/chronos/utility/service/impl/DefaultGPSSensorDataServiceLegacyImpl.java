/*
 * Processes GPS fixes sent by mobile devices. The batch processSensorData sorts fixes by time,
 * drops those past a future cutoff or less than 50 seconds after the last accepted one, and passes
 * each remaining fix to the single-fix processSensorData. That method trace-logs the raw fix and
 * its gyro samples and loads the device's current processed record from Redis. It then rejects
 * repeats and implausibly fast jumps, refreshes speed, location, place name and time, and saves to
 * Mongo. The Redis current record links successive fixes: only fixes not older than it advance it,
 * and history is appended when the data client asks for it.
 */
package com.dortavik.chronos.utility.service.impl;

import com.dortavik.chronos.common.enums.DataSourceType;
import com.dortavik.chronos.common.model.GyroAndAccelerometer;
import com.dortavik.chronos.common.model.ProcessedSensorData;
import com.dortavik.chronos.common.model.RegisteredClient;
import com.dortavik.chronos.common.service.mongo.ProcessedSensorDataMongoService;
import com.dortavik.chronos.common.service.mysql.GPSGapDataService;
import com.dortavik.chronos.common.service.mysql.RegisteredClientService;
import com.dortavik.chronos.common.service.mysql.RegisteredSourceService;
import com.dortavik.chronos.common.service.redis.ProcessedSensorDataRedisService;
import com.dortavik.chronos.common.service.reversegeocode.ReverseGeoCodeServiceFactory;
import com.dortavik.chronos.common.util.DistanceUtil;
import com.dortavik.chronos.utility.model.DefaultGPSSensorData;
import com.dortavik.chronos.utility.repository.mongo.DefaultGPSSensorDataMongoRepository;
import com.dortavik.chronos.utility.service.DefaultGPSSensorDataService;
import com.dortavik.chronos.utility.service.SensorDataServiceLegacy;
import com.dortavik.chronos.utility.util.CommonUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.mongodb.core.geo.GeoJsonPoint;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Qualifier("defaultgps")
@Service
public class DefaultGPSSensorDataServiceLegacyImpl extends SensorDataServiceLegacy<DefaultGPSSensorData> implements DefaultGPSSensorDataService {
    private static final Logger log = LoggerFactory.getLogger(DefaultGPSSensorDataServiceLegacyImpl.class);

    private static Logger defaultGPSSensorDataLogger = LoggerFactory.getLogger("defaultGPSSensorData");

    private static Logger defaultGyroscopeSensorDataLogger = LoggerFactory.getLogger("defaultGyroscopeSensorData");

    /**
     * Upper bound for stored speed; getSpeed turns values above it, or below MIN_SPEED, into zero.
     * Speed is distance per millisecond times 3.6e6, so it is per hour in DistanceUtil's distance
     * unit.
     */
    private static Float MAX_SPEED = 200.0F;

    /**
     * Speed above which validateGpsSensorDataPoint rejects a fix, in the same per-hour unit.
     */
    private static Float MAX_SPEED_TO_VALIDATE_POINT = 200.0F;

    /**
     * Only fixes less than 15 minutes (900,000 ms) after the previous one are speed-checked.
     */
    private static Integer MAX_TIME_DIFF_TO_VALIDATE_POINT = 15 * 60 * 1000;

    private static Float MIN_SPEED = 0.0F;

    /**
     * Minimum spacing in ms (50 s) between fixes that the batch method accepts.
     */
    private static Long MIN_TIME_DIFF = 50000L;

    @Autowired private ReverseGeoCodeServiceFactory reverseGeoCodeServiceFactory;

   @Autowired private DefaultGPSSensorDataMongoRepository defaultGPSSensorDataMongoRepository;
   @Autowired private ProcessedSensorDataRedisService processedSensorDataRedisService;
   @Autowired private ProcessedSensorDataMongoService processedSensorDataMongoService;
   @Autowired private RegisteredSourceService registeredSourceService;
   @Autowired private RegisteredClientService registeredClientService;
   @Autowired private GPSGapDataService gpsGapDataService;

    /**
     * Returns the updated record. If the fix is a repeat or fails validation, it returns the
     * unchanged Redis record. If the fix lacks coordinates or processing throws, it returns null.
     */
    @Override
    public ProcessedSensorData processSensorData(DefaultGPSSensorData sensorData) {

        // Logging has its own try block, so a logging failure never stops processing.
        try {
            defaultGPSSensorDataLogger.trace("{}|{}|{}|{}|{}|{}|{}|{}|{}", sensorData.getSourceId(), sensorData.getDateTime().getMillis(),
                CommonUtil.blankNull(sensorData.getDataClient()), CommonUtil.blankNull(sensorData.getSpeed()),
                CommonUtil.blankNull(sensorData.getLatitude()), CommonUtil.blankNull(sensorData.getLongitude()), CommonUtil.blankNull(sensorData.getLocation()),
                CommonUtil.blankNull(sensorData.getPhoneNumber()), CommonUtil.mapToString(sensorData.getPayload()));

            // One gyroscope line is written per sample that has both raw accelerometer and raw
            // gyro readings; samples missing either are skipped.
            if (!CollectionUtils.isEmpty(sensorData.getSensorData())) {
                List<GyroAndAccelerometer> gyroAndAccelerometerList = sensorData.getSensorData();
                for (GyroAndAccelerometer gyroAndAccelerometer : gyroAndAccelerometerList) {
                    if (null != gyroAndAccelerometer.getRawAccelerometer() && null != gyroAndAccelerometer.getRawGyrometer()) {
                        defaultGyroscopeSensorDataLogger.trace("{}|{}|{}|{}|{}|{}|{}|{}|{}|{}|{}|{}|{}|{}",
                            sensorData.getSourceId(), sensorData.getDateTime().getMillis(),
                            CommonUtil.blankNull(sensorData.getSpeed()),  CommonUtil.blankNull(sensorData.getLatitude()), CommonUtil.blankNull(sensorData.getLongitude()),
                            CommonUtil.blankNull(gyroAndAccelerometer.getRawAccelerometer().getAccelerationX()),
                            CommonUtil.blankNull(gyroAndAccelerometer.getRawAccelerometer().getAccelerationY()),
                            CommonUtil.blankNull(gyroAndAccelerometer.getRawAccelerometer().getAccelerationZ()),
                            CommonUtil.blankNull(gyroAndAccelerometer.getRawAccelerometer().getAccuracy()),
                            CommonUtil.blankNull(gyroAndAccelerometer.getRawGyrometer().getXRotation()),
                            CommonUtil.blankNull(gyroAndAccelerometer.getRawGyrometer().getYRotation()),
                            CommonUtil.blankNull(gyroAndAccelerometer.getRawGyrometer().getZRotation()),
                            CommonUtil.blankNull(gyroAndAccelerometer.getRawGyrometer().getAccuracy()),
                            gyroAndAccelerometer.getDate().getMillis());
                    }
                }
            }
        } catch (Exception exp) {
            log.error("Exception while putting log");
            log.error("Error while putting log", exp);
        }

        ProcessedSensorData processedSensorData = null;
        try {

            DateTime previousSavedDate = null;
            // The upper-cased device source id keys both the Redis current record and the
            // processed id, so ids differing only in case share one record.
            String deviceSourceId = CommonUtil.converToUpperCase(sensorData.getDeviceSourceId());
            Boolean sourceExistence = true;
            // Processing needs both latitude and longitude; otherwise only a log line is written
            // and null is returned.
            if (sourceExistence && null != sensorData.getLatitude() && null != sensorData.getLongitude()) {
                // The processed id is the source id and the fix time in epoch ms, e.g. ABC:5000,
                // giving one record per device per instant.
                String id = String.format("%s:%d", deviceSourceId, sensorData.getDateTime().getMillis());
                processedSensorData = processedSensorDataRedisService.getCurrentData(deviceSourceId);
                // A fix with the same time as the current record, or too fast from it, is not
                // processed. The Redis record is returned as is, so the batch caller still counts
                // it.
                if (null != processedSensorData && (sensorData.getDateTime().equals(processedSensorData.getGpsTimestamp()) || !validateGpsSensorDataPoint(processedSensorData, sensorData))) {
                    log.info("Same data received from mobile device {} ", deviceSourceId);
                }
                else {
                    if (null == processedSensorData) {
                        processedSensorData = new ProcessedSensorData();
                    } else {
                        // The Redis record is reused and overwritten in place, so its old GPS time
                        // is captured first for the recency check below.
                        previousSavedDate = processedSensorData.getGpsTimestamp();
                    }
                    processedSensorData.setId(id);
                    processedSensorData.setSourceId(deviceSourceId);
                    processedSensorData.setDataClient(sensorData.getDataClient());
                    processedSensorData.setTimestamp(DateTime.now());
                    processedSensorData.setPhoneNumber(sensorData.getPhoneNumber());
                    processedSensorData.setPayload(sensorData.getPayload());
                    updateGPSData(processedSensorData, sensorData);
                    processedSensorDataMongoService.save(processedSensorData);
                    // Older fixes are still saved to Mongo but never replace the newer Redis
                    // current record.
                    if (null == previousSavedDate || !previousSavedDate.isAfter(processedSensorData.getGpsTimestamp())) {
                        processedSensorDataRedisService.setCurrentData(processedSensorData);
                        if (null != processedSensorData.getDataClient()) {
                            RegisteredClient registeredClient = registeredClientService.getRegisteredClientByName(processedSensorData.getDataClient());
                            // History points are kept only for a registered client whose history
                            // flag is set.
                            if (null != registeredClient && registeredClient.getHistoryPoint()) {
                                processedSensorDataRedisService.updateHistoryData(processedSensorData);
                            }
                        }
                    }
                }
            } else {
                log.info("Source id doesn't exist in system {} ", deviceSourceId);
            }
        } catch (Exception ex) {
            // On failure the method returns null, so the batch caller does not count the point.
            log.error("Error while processing data de {} ", ex.getMessage());
            log.error("Error default processSensorData", ex);
            processedSensorData = null;
        }
        return processedSensorData;
    }

    /**
     * Order matters: speed is computed first from the previous time and location still on the
     * record. Location (longitude as X, latitude as Y), place name, GPS time and source type
     * MOBILE_DEVICE then overwrite them.
     */
    private void updateGPSData(ProcessedSensorData processedSensorData, DefaultGPSSensorData sensorData) {

        processedSensorData.setSpeed(getSpeed(sensorData, processedSensorData));
        processedSensorData.setLocation(new GeoJsonPoint(sensorData.getLongitude(),sensorData.getLatitude()));

        // The fail-safe reverse-geocode lookup supplies the readable place name stored with the
        // point.
        String locationDes = reverseGeoCodeServiceFactory.getFailSafeReverseGeocodeLocationDescription(sensorData.getLatitude(), sensorData.getLongitude());
        processedSensorData.setLocationDescription(locationDes);

        processedSensorData.setGpsTimestamp(sensorData.getDateTime());
        processedSensorData.setGpsDataSourceType(DataSourceType.MOBILE_DEVICE);
    }

    /**
     * Speed is zero when the record has no previous GPS time, as for a new device. Otherwise
     * distance over elapsed ms times 3.6e6 gives a per-hour rate; e.g. 1 unit in 60,000 ms gives
     * 60. Results above 200, or below 0 as for a fix older than the record, become 0.
     */
    private Float getSpeed(DefaultGPSSensorData sensorData, ProcessedSensorData processedSensorData) {
        Float speed = 0.0F;
        if (null != processedSensorData && null != processedSensorData.getGpsTimestamp() && null != sensorData && null != sensorData.getDateTime()) {
            long timeDiff = sensorData.getDateTime().getMillis() - processedSensorData.getGpsTimestamp().getMillis();
            double distance = DistanceUtil.distance(processedSensorData.getLocation().getY(), processedSensorData.getLocation().getX(), sensorData.getLatitude(), sensorData.getLongitude());
            speed = (float) (distance/timeDiff)*3.6E06F;
        }
        if (speed > MAX_SPEED || speed < MIN_SPEED) {
            speed = 0.0F;
        }
        return speed;
    }

    /**
     * Returns false only for a fix less than 15 minutes after the previous one whose implied speed
     * exceeds 200; e.g. 5 units in 60,000 ms gives 300 and is rejected. Fixes further apart pass
     * unchecked, and older fixes give a negative speed and pass.
     */
    private boolean validateGpsSensorDataPoint(ProcessedSensorData previousSensorData,DefaultGPSSensorData currentSensorData) {

        if((currentSensorData.getDateTime().getMillis() - previousSensorData.getGpsTimestamp().getMillis()) < MAX_TIME_DIFF_TO_VALIDATE_POINT) {

            long timeDiff = currentSensorData.getDateTime().getMillis() - previousSensorData.getGpsTimestamp().getMillis();
            double distance = DistanceUtil.distance(previousSensorData.getLocation().getY(), previousSensorData.getLocation().getX(), currentSensorData.getLatitude(), currentSensorData.getLongitude());
            Float speed = (float) (distance/timeDiff)*3.6E06F;
            if (speed > MAX_SPEED_TO_VALIDATE_POINT)
            {
                log.info("[GPS VALIDATE] Invalid data point speed {} {}", currentSensorData.getSourceId(), speed);
                return false;
            }
        }
        return true;
    }

    /**
     * Stores the raw fix in Mongo through the repository; the list overload does the same for a
     * batch.
     */
    @Override
    public DefaultGPSSensorData save(DefaultGPSSensorData data) {
        return defaultGPSSensorDataMongoRepository.save(data);
    }

    /**
     * No lookup is done here; the result is null.
     */
    @Override
    public Map<String, List<ProcessedSensorData>> getProcessedSensorData(List<String> sourceIdList, DateTime startDate, DateTime endDate) {
        return null;
    }

    /**
     * Nothing is deleted; the call only writes a log line.
     */
    @Override
    public void deleteSensorData(DateTime startDate, DateTime endDate) {
        log.info("Data not saved in mongo doing nothing !!");
    }

    @Override
    public List<DefaultGPSSensorData> save(List<DefaultGPSSensorData> sensorDataList) {
        return defaultGPSSensorDataMongoRepository.save(sensorDataList);
    }

    /**
     * Sorts the caller's list in place by fix time, so fixes are handled oldest first and the
     * 50-second spacing is measured forward.
     */
    @Override
    public List<ProcessedSensorData> processSensorData(List<DefaultGPSSensorData> defaultGPSSensorDataList) {
        Collections.sort(defaultGPSSensorDataList, new Comparator<DefaultGPSSensorData>() {
            @Override
            public int compare(DefaultGPSSensorData data1, DefaultGPSSensorData data2) {
                return data1.getDateTime().compareTo(data2.getDateTime());
            }
        });
        List<ProcessedSensorData> processedSensorDataList = new ArrayList<>();
        DateTime lastProcessedTime = null;
        // Cutoff for future fixes: the current wall-clock fields reinterpreted in UTC+05:30, plus
        // six hours. Fixes at or after it are skipped.
        DateTime currentDate = DateTime.now().withZoneRetainFields(DateTimeZone.forOffsetHoursMinutes(5, 30)).plusHours(6);
        for (DefaultGPSSensorData defaultGPSSensorData : defaultGPSSensorDataList) {
            // The raw fix gets an id of device source id and epoch ms, like the processed id but
            // without upper-casing. Skipped fixes get one too.
            defaultGPSSensorData.setId(String.format("%s:%d", defaultGPSSensorData.getDeviceSourceId(), defaultGPSSensorData.getDateTime().getMillis()));

            // A fix is processed only if it is before the cutoff and is either the first or more
            // than 50,000 ms after the last accepted fix. Example: with the last accepted fix at
            // t, a fix at t+30 s is skipped and one at t+60 s is processed.
            if(!(currentDate.getMillis() > defaultGPSSensorData.getDateTime().getMillis() && (null == lastProcessedTime || (null != lastProcessedTime && ((defaultGPSSensorData.getDateTime().getMillis() - lastProcessedTime.getMillis()) > MIN_TIME_DIFF))))) {
                log.info("frequency is low {} {} {}", lastProcessedTime, defaultGPSSensorData.getDateTime(), defaultGPSSensorData.getSourceId());
                continue;
            }
            ProcessedSensorData processedSensorData = processSensorData(defaultGPSSensorData);
            if(null != processedSensorData) {
                processedSensorDataList.add(processedSensorData);
                // Spacing is measured from the last fix that produced a result; a fix returning
                // null does not move it.
                lastProcessedTime = defaultGPSSensorData.getDateTime();
            }
        }
        return processedSensorDataList;
    }

    /**
     * No per-source processing is done here; the result is null.
     */
    @Override
    public List<ProcessedSensorData> processSensorDataForSource(List<DefaultGPSSensorData> sensorDataList) {
        return null;
    }
}
