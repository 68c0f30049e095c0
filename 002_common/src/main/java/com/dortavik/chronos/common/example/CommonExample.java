/*
 * Runs the library end to end in one Spring context. It saves a client, registers a source for it,
 * stores three GPS points for that source an hour back and prints the distance the Mongo service
 * reports. It then saves a described location and prints the description found for the last point.
 * The context comes from the five shipped configs and is closed by try-with-resources.
 */
package com.dortavik.chronos.common.example;

import com.dortavik.chronos.common.config.AppConfig;
import com.dortavik.chronos.common.config.CacheInitializer;
import com.dortavik.chronos.common.config.MongoConfig;
import com.dortavik.chronos.common.config.MySQLConfig;
import com.dortavik.chronos.common.config.RedisConfig;
import com.dortavik.chronos.common.enums.DataSourceMechanism;
import com.dortavik.chronos.common.enums.RegisteredSourceType;
import com.dortavik.chronos.common.model.ProcessedSensorData;
import com.dortavik.chronos.common.model.RegisteredClient;
import com.dortavik.chronos.common.service.mongo.ProcessedSensorDataMongoService;
import com.dortavik.chronos.common.service.mysql.RegisteredClientService;
import com.dortavik.chronos.common.service.mysql.RegisteredSourceService;
import com.dortavik.chronos.common.service.reversegeocode.ReverseGeoCodeServiceFactory;

import org.joda.time.DateTime;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.data.mongodb.core.geo.GeoJsonPoint;

/**
 * Example caller of the library: registers a source, stores its GPS points, measures the
 * distance they cover and describes where the last one is.
 */
public class CommonExample {

  public static void main(String[] args) {
    try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(
        AppConfig.class, MongoConfig.class, MySQLConfig.class, RedisConfig.class, CacheInitializer.class)) {
      // The millisecond suffix makes each run's client and source names new, so reruns against the
      // same databases do not collide with earlier rows.
      String client = "EXAMPLE-" + System.currentTimeMillis();
      // The id is passed as null and read back from the saved entity, which registerNewSource then
      // needs as the client id.
      RegisteredClient registeredClient = context.getBean(RegisteredClientService.class)
          .saveRegisteredClient(new RegisteredClient(null, client, false));
      RegisteredSourceService sourceService = context.getBean(RegisteredSourceService.class);
      sourceService.registerNewSource(client + "-TRUCK", registeredClient.getId(), DataSourceMechanism.PUSH,
          RegisteredSourceType.VEHICLE);
      System.out.println("sources of " + client + ": " + sourceService.getRegisteredSourceByClient(client));

      ProcessedSensorDataMongoService pointService = context.getBean(ProcessedSensorDataMongoService.class);
      DateTime start = DateTime.now().minusHours(1);
      // Each row is {latitude, longitude}; GeoJsonPoint below takes them in the opposite order.
      double[][] route = {{18.5204, 73.8567}, {18.5294, 73.8567}, {18.5384, 73.8600}};
      for (int i = 0; i < route.length; i++) {
        pointService.save(ProcessedSensorData.builder().id(client + ":" + i).sourceId(client + "-TRUCK")
            .gpsTimestamp(start.plusMinutes(2 * i)).location(new GeoJsonPoint(route[i][1], route[i][0]))
            .speed(30F).build());
      }
      // The window opens a minute before the first point and closes now, so all three points, two
      // minutes apart, fall inside it.
      System.out.println("distance covered (km, as reported): " + pointService
          .getDistanceBySourceAndDateBetween(client + "-TRUCK", start.minusMinutes(1), DateTime.now()));

      ReverseGeoCodeServiceFactory geocoder = context.getBean(ReverseGeoCodeServiceFactory.class);
      // The saved location lies just past the last route point, so a nearby described entry exists
      // when that point is looked up.
      geocoder.createRevGeoLocationData(18.5390, 73.8610, "Shivajinagar Depot");
      System.out.println("last point is at: "
          + geocoder.getFailSafeReverseGeocodeLocationDescription(route[2][0], route[2][1]));
    }
  }
}
