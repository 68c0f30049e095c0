// Starts the stand-ins of the outside services on this machine (see the README):
// MongoDB, Elasticsearch, the Euroscan SOAP service and the vehicle-data service.
package stubs;

public class StandIns {

  public static void main(String[] args) throws Exception {
    String host = System.getProperty("standins.host", "127.0.0.1");
    String user = System.getProperty("standins.user", "chronos");
    String password = System.getProperty("standins.password", "chronos");
    MongoStandIn mongo = MongoStandIn.start(host, Integer.getInteger("mongo.port", 27017), user, password);
    ElasticsearchStandIn.start(host, Integer.getInteger("elasticsearch.port", 9200));
    EuroscanStandIn.start(host, Integer.getInteger("euroscan.port", 8085), user, password);
    VehicleDataStandIn.start(host, Integer.getInteger("vehicledata.port", 8086), mongo,
        System.getProperty("mongo.db", "chronos"));
    System.out.println("stand-ins listening on " + host);
  }
}
