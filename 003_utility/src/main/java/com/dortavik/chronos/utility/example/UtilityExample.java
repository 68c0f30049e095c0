/*
 * Runs the library end to end from a main method. It builds a Spring context from the shared
 * configs and sends three generated IntelliCar readings of a new vehicle through the legacy
 * ingestion service. It then reads that vehicle's live point back from Redis, lists the Euroscan
 * reefer units and sends a set point to the first one. Every service comes from the context, so
 * the stores and services that the configs point to must be reachable.
 */
package com.dortavik.chronos.utility.example;

import com.dortavik.chronos.common.config.AppConfig;
import com.dortavik.chronos.common.config.CacheInitializer;
import com.dortavik.chronos.common.config.MongoConfig;
import com.dortavik.chronos.common.config.MySQLConfig;
import com.dortavik.chronos.common.config.RedisConfig;
import com.dortavik.chronos.common.model.ProcessedSensorData;
import com.dortavik.chronos.common.service.redis.ProcessedSensorDataRedisService;
import com.dortavik.chronos.utility.config.ExtendedMongoConfig;
import com.dortavik.chronos.utility.euroscan.dto.response.GetDeviceListResponse;
import com.dortavik.chronos.utility.euroscan.service.EuroscanSoapService;
import com.dortavik.chronos.utility.model.IntelliCarSensorData;
import com.dortavik.chronos.utility.service.impl.IntelliCarSensorDataServiceLegacyImpl;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * Example caller of the library: feeds a vehicle's IntelliCar readings through ingestion, reads
 * its live point back from Redis, and lists and commands the Euroscan reefer units.
 */
public class UtilityExample {

  public static void main(String[] args) {
    // Try-with-resources closes the context and its beans when main ends or throws.
    try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(
        AppConfig.class, MongoConfig.class, MySQLConfig.class, RedisConfig.class, CacheInitializer.class,
        ExtendedMongoConfig.class)) {
      // The millisecond suffix gives each run its own vehicle number, so readings from earlier
      // runs do not mix in.
      String vehicle = "EX" + System.currentTimeMillis();
      // Readings start at 01:00 today and fall one minute apart: 01:00, 01:01 and 01:02.
      DateTime start = DateTime.now().withTimeAtStartOfDay().plusHours(1);
      List<IntelliCarSensorData> readings = new ArrayList<>();
      for (int i = 0; i < 3; i++) {
        IntelliCarSensorData reading = new IntelliCarSensorData();
        reading.setVehicleNumber(vehicle);
        reading.setTimestamp(start.plusMinutes(i).getMillis());
        // Latitude rises by 0.005 degrees, about 556 m, per reading (12.9716, 12.9766, 12.9816),
        // so the vehicle covers ground.
        reading.setLatitude(12.9716 + 0.005 * i);
        reading.setLongitude(77.5946);
        reading.setSpeed(40F);
        reading.setIgnStatus("on");
        readings.add(reading);
      }
      context.getBean(IntelliCarSensorDataServiceLegacyImpl.class).processSensorData(readings);
      // The live point is looked up under the same vehicle number that was set on each reading.
      ProcessedSensorData current = context.getBean(ProcessedSensorDataRedisService.class).getCurrentData(vehicle);
      System.out.println("live point of " + vehicle + ": " + current.getGpsTimestamp() + ", engine "
          + current.getEngineStatus() + ", metres since the first reading " + current.getDeltaDistance());

      EuroscanSoapService euroscan = context.getBean(EuroscanSoapService.class);
      GetDeviceListResponse devices = euroscan.getDeviceList();
      for (GetDeviceListResponse.DeviceList device : devices.getDeviceList()) {
        System.out.println("reefer unit " + device.getDEVICEID() + " on " + device.getNAME()
            + (device.getISALIVE() ? " is alive" : " is silent"));
      }
      // The first listed unit is the one commanded, so the list must hold at least one device.
      long deviceId = devices.getDeviceList().get(0).getDEVICEID();
      System.out.println("set point -20 sent to " + deviceId + " as transaction "
          + euroscan.changeSetPoint(deviceId, 1, -20).getTransactionId() + "; its set point now reads "
          + euroscan.getMostRecentState(deviceId, 1).getSETPOINT1());
    }
  }
}
