// Stand-in for MongoDB (none can be installed here): mongo-java-server's memory backend with
// SCRAM-SHA-1 login for the configured user, {ok: 0} answers instead of closed sockets on errors,
// and $nearSphere over GeoJSON points, as the project's driver 3.4 calls need them.
package stubs;

import de.bwaldvogel.mongo.MongoCollection;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import de.bwaldvogel.mongo.bson.BinData;
import de.bwaldvogel.mongo.bson.Document;
import de.bwaldvogel.mongo.exception.MongoServerError;
import de.bwaldvogel.mongo.exception.MongoServerException;
import io.netty.channel.Channel;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class MongoStandIn extends MemoryBackend {

  private static final Set<String> OPEN_COMMANDS =
      Set.of("ismaster", "hello", "buildinfo", "ping", "saslstart", "saslcontinue", "getnonce");
  private static final int ITERATIONS = 10000;

  private final String user;
  private final String password;
  private final Set<Channel> loggedIn = ConcurrentHashMap.newKeySet();
  /** The client-first-bare and server-first messages of a login under way. */
  private final Map<Channel, String[]> conversations = new ConcurrentHashMap<>();

  public MongoStandIn(String user, String password) {
    this.user = user;
    this.password = password;
  }

  public static MongoStandIn start(String host, int port, String user, String password) {
    MongoStandIn backend = new MongoStandIn(user, password);
    new MongoServer(backend).bind(host, port);
    return backend;
  }

  @Override
  public Document handleCommand(Channel channel, String database, String command, Document query) {
    try {
      String name = command.toLowerCase();
      if ("saslstart".equals(name)) {
        return saslStart(channel, query);
      } else if ("saslcontinue".equals(name)) {
        return saslContinue(channel, query);
      } else if (!OPEN_COMMANDS.contains(name) && !loggedIn.contains(channel)) {
        return error(13, "Unauthorized", "command " + command + " requires authentication");
      } else if ("find".equals(name) && null != nearSphereField(query.get("filter"))) {
        return findNear(database, query);
      }
      return super.handleCommand(channel, database, command, query);
    } catch (MongoServerError ex) {
      return error(ex.getCode(), ex.getCodeName(), ex.getMessageWithoutErrorCode());
    } catch (MongoServerException ex) {
      return error(8000, "InternalError", ex.getMessageWithoutErrorCode());
    } catch (Exception ex) {
      return error(8000, "InternalError", String.valueOf(ex.getMessage()));
    }
  }

  @Override
  public void handleClose(Channel channel) {
    loggedIn.remove(channel);
    conversations.remove(channel);
    super.handleClose(channel);
  }

  private static Document error(int code, String codeName, String message) {
    Document document = new Document("ok", 0.0);
    document.put("errmsg", message);
    document.put("code", code);
    document.put("codeName", codeName);
    return document;
  }

  private Document saslStart(Channel channel, Document query) {
    String clientFirst = new String(((BinData) query.get("payload")).getData(), StandardCharsets.UTF_8);
    String clientFirstBare = clientFirst.substring(clientFirst.indexOf(",,") + 2);
    Map<String, String> fields = fields(clientFirstBare);
    // Only the SCRAM-SHA-1 mechanism and only the single configured user are accepted; a real
    // MongoDB server also offers SCRAM-SHA-256 and checks the users stored in its databases.
    if (!"SCRAM-SHA-1".equals(query.get("mechanism")) || !user.equals(fields.get("n"))) {
      return error(18, "AuthenticationFailed", "Authentication failed.");
    }
    // A fresh random salt is drawn for every login, whereas MongoDB keeps one fixed salt per
    // stored user, so the salt in the server-first message changes from one login to the next
    // here.
    byte[] salt = new byte[16];
    byte[] nonce = new byte[24];
    SecureRandom random = new SecureRandom();
    random.nextBytes(salt);
    random.nextBytes(nonce);
    String serverFirst = "r=" + fields.get("r") + Base64.getEncoder().encodeToString(nonce)
        + ",s=" + Base64.getEncoder().encodeToString(salt) + ",i=" + ITERATIONS;
    conversations.put(channel, new String[] {clientFirstBare, serverFirst});
    return saslAnswer(serverFirst, false);
  }

  private Document saslContinue(Channel channel, Document query) throws Exception {
    String[] conversation = conversations.remove(channel);
    if (null == conversation) {
      return loggedIn.contains(channel) ? saslAnswer("", true)
          : error(18, "AuthenticationFailed", "Authentication failed.");
    }
    String clientFinal = new String(((BinData) query.get("payload")).getData(), StandardCharsets.UTF_8);
    Map<String, String> fields = fields(clientFinal);
    String withoutProof = clientFinal.substring(0, clientFinal.lastIndexOf(",p="));
    String authMessage = conversation[0] + "," + conversation[1] + "," + withoutProof;
    Map<String, String> serverFields = fields(conversation[1]);
    byte[] saltedPassword = pbkdf2(hex(md5(user + ":mongo:" + password)),
        Base64.getDecoder().decode(serverFields.get("s")));
    byte[] clientKey = hmac(saltedPassword, "Client Key");
    byte[] clientSignature = hmac(sha1(clientKey), authMessage);
    byte[] proof = new byte[clientKey.length];
    for (int i = 0; i < proof.length; i++) {
      proof[i] = (byte) (clientKey[i] ^ clientSignature[i]);
    }
    if (!serverFields.get("r").equals(fields.get("r"))
        || !MessageDigest.isEqual(proof, Base64.getDecoder().decode(fields.get("p")))) {
      return error(18, "AuthenticationFailed", "Authentication failed.");
    }
    loggedIn.add(channel);
    byte[] serverSignature = hmac(hmac(saltedPassword, "Server Key"), authMessage);
    return saslAnswer("v=" + Base64.getEncoder().encodeToString(serverSignature), true);
  }

  private static Document saslAnswer(String payload, boolean done) {
    Document document = new Document("conversationId", 1);
    document.put("done", done);
    document.put("payload", new BinData(payload.getBytes(StandardCharsets.UTF_8)));
    document.put("ok", 1.0);
    return document;
  }

  private static Map<String, String> fields(String message) {
    Map<String, String> fields = new HashMap<>();
    for (String part : message.split(",")) {
      if (part.length() > 1 && part.charAt(1) == '=') {
        fields.put(part.substring(0, 1), part.substring(2));
      }
    }
    return fields;
  }

  private static byte[] md5(String text) throws Exception {
    return MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
  }

  private static byte[] sha1(byte[] data) throws Exception {
    return MessageDigest.getInstance("SHA-1").digest(data);
  }

  private static String hex(byte[] data) {
    StringBuilder builder = new StringBuilder();
    for (byte b : data) {
      builder.append(String.format("%02x", b));
    }
    return builder.toString();
  }

  private static byte[] pbkdf2(String text, byte[] salt) throws Exception {
    PBEKeySpec spec = new PBEKeySpec(text.toCharArray(), salt, ITERATIONS, 160);
    return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
  }

  private static byte[] hmac(byte[] key, String text) throws Exception {
    Mac mac = Mac.getInstance("HmacSHA1");
    mac.init(new SecretKeySpec(key, "HmacSHA1"));
    return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
  }

  private static double number(List<?> values, int index) {
    return ((Number) values.get(index)).doubleValue();
  }

  /** The field of a filter that holds a $nearSphere condition, or null. */
  private static String nearSphereField(Object filter) {
    if (filter instanceof Document) {
      for (Map.Entry<String, Object> entry : ((Document) filter).entrySet()) {
        if (entry.getValue() instanceof Document
            && ((Document) entry.getValue()).containsKey("$nearSphere")) {
          return entry.getKey();
        }
      }
    }
    return null;
  }

  /** The documents within $minDistance..$maxDistance metres of the point, nearest first. */
  private Document findNear(String database, Document query) {
    // Unlike MongoDB, no 2dsphere index is needed for $nearSphere here: the distance of each
    // document is worked out directly with Http.metres, and every match is sent in firstBatch with
    // cursor id 0, so any limit, skip, sort or batchSize in the find command is ignored.
    Document filter = new Document((Document) query.get("filter"));
    String field = nearSphereField(filter);
    Document near = (Document) ((Document) filter.remove(field)).get("$nearSphere");
    // Only the GeoJSON $geometry form is read; MongoDB also accepts a legacy coordinate pair for
    // $nearSphere, which here fails with a cast or null-pointer error that handleCommand turns
    // into an InternalError answer.
    List<?> point = (List<?>) ((Document) near.get("$geometry")).get("coordinates");
    double max = near.containsKey("$maxDistance")
        ? ((Number) near.get("$maxDistance")).doubleValue() : Double.MAX_VALUE;
    double min = near.containsKey("$minDistance")
        ? ((Number) near.get("$minDistance")).doubleValue() : 0;
    String collectionName = (String) query.get("find");
    MongoCollection<?> collection = resolveDatabase(database).resolveCollection(collectionName, false);
    List<Document> found = new ArrayList<>();
    Map<Document, Double> distances = new HashMap<>();
    if (null != collection) {
      for (Document document : collection.handleQuery(filter)) {
        Object location = document.get(field);
        if (location instanceof Document) {
          List<?> coordinates = (List<?>) ((Document) location).get("coordinates");
          double distance = Http.metres(number(point, 1), number(point, 0),
              number(coordinates, 1), number(coordinates, 0));
          if (distance >= min && distance <= max) {
            distances.put(document, distance);
            found.add(document);
          }
        }
      }
    }
    found.sort(Comparator.comparing(distances::get));
    Document cursor = new Document("id", 0L);
    cursor.put("ns", database + "." + collectionName);
    cursor.put("firstBatch", found);
    Document answer = new Document("cursor", cursor);
    answer.put("ok", 1.0);
    return answer;
  }
}
