// Stand-in for the vehicle-data service: answers
// GET /api/vehicles/{vehicleNumber}/vehicleDataNew?startTime=&endTime= (epoch ms) with the points
// that it holds for that vehicle and range, as a JSON list of VehicleDataDto. The points it holds
// are the vehicle_data documents of the MongoDB stand-in's database.
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import de.bwaldvogel.mongo.MongoCollection;
import de.bwaldvogel.mongo.bson.Document;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.time.Instant;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VehicleDataStandIn {

  public static void start(String host, int port, MongoStandIn mongo, String database)
      throws IOException {
    HttpServer server = HttpServer.create(new InetSocketAddress(host, port), 0);
    server.createContext("/api/vehicles/", exchange -> {
      try {
        answer(exchange, mongo, database);
      } catch (RuntimeException ex) {
        Http.answer(exchange, 400, "application/json", "{\"error\":\"" + ex + "\"}");
      }
    });
    server.start();
  }

  private static void answer(HttpExchange exchange, MongoStandIn mongo, String database)
      throws IOException {
    String[] path = exchange.getRequestURI().getPath().split("/");
    if (path.length != 5 || !"vehicleDataNew".equals(path[4])) {
      Http.answer(exchange, 404, "application/json", "{\"error\":\"not found\"}");
      return;
    }
    Map<String, Long> parameters = new HashMap<>();
    for (String pair : exchange.getRequestURI().getQuery().split("&")) {
      String[] keyValue = pair.split("=", 2);
      parameters.put(keyValue[0], Long.valueOf(keyValue[1]));
    }
    long start = parameters.get("startTime");
    long end = parameters.get("endTime");
    JsonArray points = new JsonArray();
    MongoCollection<?> collection = mongo.resolveDatabase(database).resolveCollection("vehicle_data", false);
    if (null != collection) {
      for (Document document : collection.handleQuery(new Document("vehicleNumber", path[3]))) {
        long time = millis(document.get("timestamp"));
        if (time >= start && time <= end) {
          points.add(point(document, time));
        }
      }
    }
    Http.answer(exchange, 200, "application/json", points.toString());
  }

  private static long millis(Object time) {
    if (time instanceof Instant) {
      return ((Instant) time).toEpochMilli();
    }
    return time instanceof Date ? ((Date) time).getTime() : Long.MIN_VALUE;
  }

  private static JsonObject point(Document document, long time) {
    JsonObject point = new JsonObject();
    point.addProperty("id", String.valueOf(document.get("_id")));
    point.addProperty("vehicleNumber", (String) document.get("vehicleNumber"));
    point.addProperty("locationDescription", (String) document.get("locationDescription"));
    point.addProperty("timestamp", time);
    point.addProperty("speed", (Number) document.get("speed"));
    point.addProperty("engineStatus", (String) document.get("engineStatus"));
    point.addProperty("fuel", (Number) document.get("fuel"));
    Object location = document.get("location");
    if (location instanceof Document) {
      List<?> coordinates = (List<?>) ((Document) location).get("coordinates");
      point.addProperty("longitude", (Number) coordinates.get(0));
      point.addProperty("latitude", (Number) coordinates.get(1));
    }
    return point;
  }
}
