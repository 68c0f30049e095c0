// Stand-in for the Euroscan XML SOAP service, which commands real reefer units and cannot be had
// here. It answers the SOAP actions that EuroscanLayer sends, in the shapes its JAXB classes read:
// Authenticate (against the configured credentials, handing out a session cookie),
// ExecuteCommand (a new transaction id per command; a command to a live device is carried out on
// the device's state, one to a dead device waits), GetCommandState, GetExecutedCommands,
// GetDeviceList and GetMostRecentState over the small device set that it holds.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class EuroscanStandIn {

  private static final String TNS = "http://www.euroscangroup.com/";
  private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
  /** EuroscanCommandType codes that change the state that GetMostRecentState reports. */
  private static final int CHANGE_SETPOINT = 8;
  private static final int CHANGE_RUN_MODE = 10;
  private static final int FRIDGE_ON_OFF = 14;

  private final String user;
  private final String password;
  private final Set<String> sessions = ConcurrentHashMap.newKeySet();
  private final Map<Long, Device> devices = new ConcurrentHashMap<>();
  private final List<Command> commands = new ArrayList<>();
  private final AtomicLong transactionIds = new AtomicLong(1000);

  private static class Device {
    long id;
    String serial;
    String name;
    boolean alive;
    LocalDateTime lastAlive = LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS);
    boolean fridgeOn = true;
    int runMode;
    int powerMode;
    double setPoint;
    boolean doorOpen;

    Device(long id, String serial, String name, boolean alive, double setPoint) {
      this.id = id;
      this.serial = serial;
      this.name = name;
      this.alive = alive;
      this.setPoint = setPoint;
    }
  }

  private static class Command {
    long transactionId;
    long deviceId;
    int type;
    String parameter;
    String value;
    String state;
    LocalDateTime executed = LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS);
    String executor;
  }

  public EuroscanStandIn(String user, String password) {
    this.user = user;
    this.password = password;
    for (Device device : new Device[] {new Device(5001, "ES-0001", "MH12AB1234", true, -18),
        new Device(5002, "ES-0002", "MH12CD5678", true, 4),
        new Device(5003, "ES-0003", "KA01EF9012", false, 2)}) {
      devices.put(device.id, device);
    }
  }

  public static void start(String host, int port, String user, String password) throws IOException {
    EuroscanStandIn standIn = new EuroscanStandIn(user, password);
    HttpServer server = HttpServer.create(new InetSocketAddress(host, port), 0);
    server.createContext("/", exchange -> {
      try {
        standIn.handle(exchange);
      } catch (Exception ex) {
        Http.answer(exchange, 500, "text/xml; charset=utf-8", envelope("<soap:Fault><faultcode>soap:Server"
            + "</faultcode><faultstring>" + escape(String.valueOf(ex)) + "</faultstring></soap:Fault>"));
      }
    });
    server.start();
  }

  private synchronized void handle(HttpExchange exchange) throws Exception {
    String action = exchange.getRequestHeaders().getFirst("SOAPAction").replace("\"", "");
    action = action.substring(action.lastIndexOf('/') + 1);
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    factory.setNamespaceAware(true);
    Document request = factory.newDocumentBuilder()
        .parse(new InputSource(new StringReader(Http.body(exchange))));
    String result;
    if ("Authenticate".equals(action)) {
      boolean valid = user.equals(text(request, "username")) && password.equals(text(request, "password"));
      if (valid) {
        String session = UUID.randomUUID().toString();
        sessions.add(session);
        exchange.getResponseHeaders().add("Set-Cookie", "ASP.NET_SessionId=" + session + "; path=/");
      }
      result = valid ? "Succesfull" : "InvalidCredentials";
    } else if (!loggedIn(exchange)) {
      result = error(1, "Not authenticated", action, null, null);
    } else if ("ExecuteCommand".equals(action)) {
      result = executeCommand(request);
    } else if ("GetDeviceList".equals(action)) {
      result = table(deviceList());
    } else if ("GetCommandState".equals(action)) {
      result = table(commandStates(request));
    } else if ("GetExecutedCommands".equals(action)) {
      result = table(executedCommands(Long.parseLong(text(request, "deviceId"))));
    } else if ("GetMostRecentState".equals(action)) {
      result = mostRecentStates(request);
    } else {
      result = error(2, "Unknown method", action, null, null);
    }
    Http.answer(exchange, 200, "text/xml; charset=utf-8", envelope("<" + action + "Response xmlns=\"" + TNS
        + "\"><" + action + "Result>" + result + "</" + action + "Result></" + action + "Response>"));
  }

  private boolean loggedIn(HttpExchange exchange) {
    List<String> cookies = exchange.getRequestHeaders().get("Cookie");
    if (null != cookies) {
      for (String header : cookies) {
        for (String cookie : header.split(";")) {
          String[] pair = cookie.trim().split("=", 2);
          if ("ASP.NET_SessionId".equals(pair[0]) && pair.length > 1 && sessions.contains(pair[1])) {
            return true;
          }
        }
      }
    }
    return false;
  }

  private String executeCommand(Document request) {
    long deviceId = Long.parseLong(text(request, "deviceId"));
    Device device = devices.get(deviceId);
    if (null == device) {
      return error(3, "Unknown device", "ExecuteCommand", "deviceId", String.valueOf(deviceId));
    }
    Command command = new Command();
    command.transactionId = transactionIds.incrementAndGet();
    command.deviceId = deviceId;
    command.type = Integer.parseInt(text(request, "commandType"));
    command.parameter = text(request, "parameter");
    command.value = text(request, "value");
    command.executor = user;
    command.state = device.alive ? "completed" : "waiting";
    if (device.alive) {
      apply(device, command);
    }
    commands.add(command);
    return "<ExecuteCommand><TransactionId>" + command.transactionId + "</TransactionId></ExecuteCommand>";
  }

  private static void apply(Device device, Command command) {
    if (CHANGE_SETPOINT == command.type) {
      device.setPoint = Integer.parseInt(command.value) / 10.0;
    } else if (CHANGE_RUN_MODE == command.type) {
      device.runMode = Integer.parseInt(command.value);
    } else if (FRIDGE_ON_OFF == command.type) {
      device.fridgeOn = "1".equals(command.value);
    }
  }

  private String deviceList() {
    StringBuilder rows = new StringBuilder();
    for (Device device : devices.values()) {
      rows.append("<DeviceList><DEVICEID>").append(device.id).append("</DEVICEID><SERIAL>")
          .append(device.serial).append("</SERIAL><NAME>").append(escape(device.name))
          .append("</NAME><DEVICETYPE>1</DEVICETYPE><FWVERSION>7</FWVERSION><ISALIVE>")
          .append(device.alive).append("</ISALIVE><LASTALIVE>").append(TIME.format(device.lastAlive))
          .append("</LASTALIVE></DeviceList>");
    }
    return rows.toString();
  }

  private String commandStates(Document request) {
    NodeList ids = request.getElementsByTagNameNS("*", "long");
    StringBuilder rows = new StringBuilder();
    for (int i = 0; i < ids.getLength(); i++) {
      long transactionId = Long.parseLong(ids.item(i).getTextContent().trim());
      for (Command command : commands) {
        if (command.transactionId == transactionId) {
          rows.append("<Command_x0020_state><TransactionId>").append(transactionId)
              .append("</TransactionId><ExecuteDateTime>").append(TIME.format(command.executed))
              .append("</ExecuteDateTime><CommandState>").append(command.state)
              .append("</CommandState><Command>").append(command.type).append("</Command></Command_x0020_state>");
        }
      }
    }
    return rows.toString();
  }

  private String executedCommands(long deviceId) {
    StringBuilder rows = new StringBuilder();
    for (Command command : commands) {
      if (command.deviceId == deviceId) {
        rows.append("<Executed_x0020_Commands><TRANSACTIONID>").append(command.transactionId)
            .append("</TRANSACTIONID><ExecuteDateTime>").append(TIME.format(command.executed))
            .append("</ExecuteDateTime><CommandState>").append(command.state).append("</CommandState><Command>")
            .append(command.type).append("</Command><PARAMETER1>").append(escape(command.parameter))
            .append("</PARAMETER1><PARAMETER2>").append(escape(command.value))
            .append("</PARAMETER2><ExcuterName>").append(escape(command.executor))
            .append("</ExcuterName><ExcuterIP>127.0.0.1</ExcuterIP></Executed_x0020_Commands>");
      }
    }
    return rows.toString();
  }

  private String mostRecentStates(Document request) {
    String scope = text(request, "scope");
    StringBuilder rows = new StringBuilder();
    for (Device device : devices.values()) {
      if ("AllDevices".equals(scope) || String.valueOf(device.id).equals(text(request, "deviceId"))) {
        rows.append("<SingleRow><DATETIME>").append(TIME.format(device.lastAlive))
            .append("</DATETIME><DEVICEID>").append(device.id).append("</DEVICEID><FRIDGEON>")
            .append(device.fridgeOn ? 1 : 0).append("</FRIDGEON><FRIDGERUNMODE>").append(device.runMode)
            .append("</FRIDGERUNMODE><FRIDGEPOWERMODE>").append(device.powerMode)
            .append("</FRIDGEPOWERMODE><FRIDGESPEEDMODE>0</FRIDGESPEEDMODE><FRIDGECONNECTIONSTATE>")
            .append(device.alive ? 1 : 0).append("</FRIDGECONNECTIONSTATE><SETPOINT1>").append(device.setPoint)
            .append("</SETPOINT1><DIGITAL8ON>").append(device.doorOpen ? 1 : 0).append("</DIGITAL8ON></SingleRow>");
      }
    }
    if (0 == rows.length()) {
      return error(3, "Unknown device", "GetMostRecentState", "deviceId", text(request, "deviceId"));
    }
    return table(rows.toString());
  }

  /** A DataSet answer: the rows inside a diffgram's DocumentElement. */
  private static String table(String rows) {
    return "<diffgr:diffgram xmlns:diffgr=\"urn:schemas-microsoft-com:xml-diffgram-v1\">"
        + "<DocumentElement xmlns=\"\">" + rows + "</DocumentElement></diffgr:diffgram>";
  }

  private static String error(int type, String description, String method, String parameter, String value) {
    return "<diffgr:diffgram xmlns:diffgr=\"urn:schemas-microsoft-com:xml-diffgram-v1\"><DocumentElement"
        + " xmlns=\"\"><Error><ErrorType>" + type + "</ErrorType><ErrorDescription>" + escape(description)
        + "</ErrorDescription>" + (null == parameter ? "" : "<ParameterName>" + parameter + "</ParameterName>")
        + "<MethodeName>" + method + "</MethodeName>"
        + (null == value ? "" : "<Value>" + escape(value) + "</Value>")
        + "</Error></DocumentElement></diffgr:diffgram>";
  }

  private static String text(Document request, String name) {
    NodeList nodes = request.getElementsByTagNameNS("*", name);
    return nodes.getLength() > 0 ? nodes.item(0).getTextContent() : null;
  }

  private static String envelope(String body) {
    return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope"
        + " xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>" + body
        + "</soap:Body></soap:Envelope>";
  }

  private static String escape(String text) {
    return null == text ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
  }
}
