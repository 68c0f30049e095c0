// Stand-in for Elasticsearch (none can be had here): keeps documents per index in memory and
// answers what the project sends: PUT and DELETE of a document by id, POST of a partial update
// ({"doc": ...}) by id, and POST of a search with a geo_distance filter and a _geo_distance sort,
// giving the hits within the distance, nearest first, with the distance in metres as sort value.
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ElasticsearchStandIn {

  private final Map<String, Map<String, JsonObject>> indexes = new ConcurrentHashMap<>();

  public static void start(String host, int port) throws IOException {
    ElasticsearchStandIn standIn = new ElasticsearchStandIn();
    HttpServer server = HttpServer.create(new InetSocketAddress(host, port), 0);
    server.createContext("/", exchange -> {
      try {
        standIn.handle(exchange);
      } catch (RuntimeException ex) {
        Http.answer(exchange, 400, "application/json", error(ex.toString()));
      }
    });
    server.start();
  }

  private void handle(HttpExchange exchange) throws IOException {
    String[] path = exchange.getRequestURI().getPath().replaceAll("^/+", "").split("/");
    String method = exchange.getRequestMethod();
    // Any request creates an empty index for an unknown name, so a search there answers with no
    // hits; Elasticsearch answers a search on a missing index with 404 index_not_found_exception.
    Map<String, JsonObject> index = indexes.computeIfAbsent(path[0], name -> new ConcurrentHashMap<>());
    String action = path.length > 1 ? path[1] : "";
    String id = path.length > 2 ? path[2] : null;
    if ("_search".equals(action)) {
      Http.answer(exchange, 200, "application/json", search(path[0], index,
          JsonParser.parseString(Http.body(exchange)).getAsJsonObject()).toString());
    } else if ("_doc".equals(action) && null != id && ("PUT".equals(method) || "POST".equals(method))) {
      String result = index.containsKey(id) ? "updated" : "created";
      index.put(id, JsonParser.parseString(Http.body(exchange)).getAsJsonObject());
      Http.answer(exchange, "created".equals(result) ? 201 : 200, "application/json",
          result(path[0], id, result));
    } else if ("_update".equals(action) && null != id && "POST".equals(method)) {
      JsonObject document = index.get(id);
      if (null == document) {
        Http.answer(exchange, 404, "application/json", error("document_missing_exception [" + id + "]"));
        return;
      }
      merge(document, JsonParser.parseString(Http.body(exchange)).getAsJsonObject().getAsJsonObject("doc"));
      Http.answer(exchange, 200, "application/json", result(path[0], id, "updated"));
    } else if ("_doc".equals(action) && null != id && "DELETE".equals(method)) {
      boolean found = null != index.remove(id);
      Http.answer(exchange, found ? 200 : 404, "application/json",
          result(path[0], id, found ? "deleted" : "not_found"));
    } else {
      Http.answer(exchange, 400, "application/json", error("unsupported " + method + " " + exchange.getRequestURI()));
    }
  }

  private static void merge(JsonObject target, JsonObject changes) {
    for (Map.Entry<String, JsonElement> entry : changes.entrySet()) {
      JsonElement current = target.get(entry.getKey());
      if (entry.getValue().isJsonObject() && null != current && current.isJsonObject()) {
        merge(current.getAsJsonObject(), entry.getValue().getAsJsonObject());
      } else {
        target.add(entry.getKey(), entry.getValue());
      }
    }
  }

  private static JsonObject search(String indexName, Map<String, JsonObject> index, JsonObject query) {
    // Search uses only the first geo_distance filter found anywhere in the query and ignores every
    // other clause, and a query without one fails with 400. Elasticsearch applies the whole query.
    JsonObject geoDistance = findGeoDistance(query.get("query"));
    String field = null;
    for (String key : geoDistance.keySet()) {
      if (!"distance".equals(key)) {
        field = key;
      }
    }
    JsonObject origin = geoDistance.getAsJsonObject(field);
    double lat = origin.get("lat").getAsDouble();
    double lon = origin.get("lon").getAsDouble();
    double maxMetres = metres(geoDistance.get("distance").getAsString());
    List<Object[]> matches = new ArrayList<>();
    for (Map.Entry<String, JsonObject> entry : index.entrySet()) {
      JsonElement location = entry.getValue();
      for (String part : field.split("\\.")) {
        location = null == location || !location.isJsonObject() ? null : location.getAsJsonObject().get(part);
      }
      if (null != location && location.isJsonObject()) {
        double distance = Http.metres(lat, lon, location.getAsJsonObject().get("lat").getAsDouble(),
            location.getAsJsonObject().get("lon").getAsDouble());
        if (distance <= maxMetres) {
          matches.add(new Object[] {entry.getKey(), entry.getValue(), distance});
        }
      }
    }
    // Hits are always sorted nearest first, whatever sort the request names, and a from offset is
    // ignored, so only the first page is ever returned. Elasticsearch honours both.
    matches.sort(Comparator.comparing(match -> (Double) match[2]));
    int size = query.has("size") ? query.get("size").getAsInt() : 10;
    JsonArray hits = new JsonArray();
    for (Object[] match : matches.subList(0, Math.min(size, matches.size()))) {
      JsonObject hit = new JsonObject();
      hit.addProperty("_index", indexName);
      hit.addProperty("_id", (String) match[0]);
      hit.add("_source", (JsonObject) match[1]);
      JsonArray sort = new JsonArray();
      sort.add((Double) match[2]);
      hit.add("sort", sort);
      hits.add(hit);
    }
    JsonObject total = new JsonObject();
    total.addProperty("value", matches.size());
    JsonObject hitsObject = new JsonObject();
    hitsObject.add("total", total);
    hitsObject.add("hits", hits);
    JsonObject answer = new JsonObject();
    answer.add("hits", hitsObject);
    return answer;
  }

  private static JsonObject findGeoDistance(JsonElement element) {
    if (null != element && element.isJsonObject()) {
      for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
        JsonObject found = "geo_distance".equals(entry.getKey()) ? entry.getValue().getAsJsonObject()
            : findGeoDistance(entry.getValue());
        if (null != found) {
          return found;
        }
      }
    } else if (null != element && element.isJsonArray()) {
      for (JsonElement item : element.getAsJsonArray()) {
        JsonObject found = findGeoDistance(item);
        if (null != found) {
          return found;
        }
      }
    }
    return null;
  }

  /** "500m", "2km" or a plain number of metres. */
  private static double metres(String distance) {
    String text = distance.trim().toLowerCase();
    if (text.endsWith("km")) {
      return Double.parseDouble(text.substring(0, text.length() - 2)) * 1000;
    }
    return Double.parseDouble(text.endsWith("m") ? text.substring(0, text.length() - 1) : text);
  }

  private static String result(String index, String id, String result) {
    JsonObject answer = new JsonObject();
    answer.addProperty("_index", index);
    answer.addProperty("_id", id);
    answer.addProperty("result", result);
    return answer.toString();
  }

  private static String error(String reason) {
    JsonObject error = new JsonObject();
    error.addProperty("reason", reason);
    JsonObject answer = new JsonObject();
    answer.add("error", error);
    return answer.toString();
  }
}
