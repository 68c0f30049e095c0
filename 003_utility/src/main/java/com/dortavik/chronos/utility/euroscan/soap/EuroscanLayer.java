/*
 * Turns each public method into one SOAP operation: it authenticates, sends the operation's body
 * and hands back a typed response. Both requests go through one HTTP client, whose cookie store
 * carries any session the login sets. send wraps the body in an envelope, parses the reply with a
 * namespace-aware DOM, and reads it with JAXB. An error row is copied into a new instance of the
 * expected class; otherwise the element named by that class's @XmlRootElement is read. element
 * builds request bodies as strings, escaping &, < and >.
 */
package com.dortavik.chronos.utility.euroscan.soap;

import com.dortavik.chronos.common.enums.euroscan.EuroscanCommandType;
import com.dortavik.chronos.utility.euroscan.dto.response.AuthenticateResponse;
import com.dortavik.chronos.utility.euroscan.dto.response.CommandStateResponse;
import com.dortavik.chronos.utility.euroscan.dto.response.ErrorResponse;
import com.dortavik.chronos.utility.euroscan.dto.response.ExecuteCommandResponse;
import com.dortavik.chronos.utility.euroscan.dto.response.GetDeviceListResponse;
import com.dortavik.chronos.utility.euroscan.dto.response.GetExecutedCommandsResponse;
import com.dortavik.chronos.utility.euroscan.dto.response.GetMostRecentStateAll;
import com.dortavik.chronos.utility.euroscan.dto.response.GetMostRecentStateResponse;
import com.dortavik.chronos.utility.euroscan.enums.EuroscanEnums;
import com.dortavik.chronos.utility.euroscan.enums.EuroscanRequest;
import com.dortavik.chronos.utility.euroscan.utils.EuroscanConstants;

import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.List;
import java.util.Properties;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.util.StreamReaderDelegate;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * SOAP 1.1 client of the Euroscan XML service. It reads its address and credentials from
 * euroscan.properties, logs in before every call, and reads each answer with JAXB into the
 * response class that the call returns. An answer with neither an error row nor the expected
 * element (a SOAP fault, say) throws.
 */
public class EuroscanLayer {

  private static final Logger log = LoggerFactory.getLogger(EuroscanLayer.class);

  /**
   * Set once in the constructor. A missing property leaves the field null.
   */
  private final String url;
  private final String username;
  private final String password;
  /**
   * Keeps the session cookie that a successful login hands out.
   */
  private final CloseableHttpClient client =
      HttpClients.custom().setDefaultCookieStore(new BasicCookieStore()).build();

  public EuroscanLayer() {
    Properties properties = new Properties();
    // getResourceAsStream yields null when the file is absent, and load then throws. The catch
    // turns either failure into IllegalStateException.
    try (InputStream stream = EuroscanLayer.class.getResourceAsStream("/euroscan.properties")) {
      properties.load(stream);
    } catch (Exception ex) {
      throw new IllegalStateException("euroscan.properties cannot be read", ex);
    }
    url = properties.getProperty("euroscan.url");
    username = properties.getProperty("euroscan.username");
    password = properties.getProperty("euroscan.password");
  }

  /**
   * Sends deviceId, the command type's code, parameter and value in that order. A null parameter
   * or value becomes an empty element.
   */
  public ExecuteCommandResponse executeCommand(long deviceId, EuroscanCommandType commandType,
      String parameter, String value) throws Exception {
    return call(EuroscanRequest.ExecuteCommand, element("deviceId", deviceId)
        + element("commandType", commandType.getCode()) + element("parameter", parameter)
        + element("value", value), ExecuteCommandResponse.class);
  }

  public GetDeviceListResponse getDeviceList() throws Exception {
    return call(EuroscanRequest.GetDeviceList, "", GetDeviceListResponse.class);
  }

  /**
   * Each id becomes a <long> element inside <transactionIds>. An empty list sends an empty
   * wrapper.
   */
  public CommandStateResponse getCommandState(List<Long> transactionIds) throws Exception {
    StringBuilder ids = new StringBuilder();
    for (Long transactionId : transactionIds) {
      ids.append(element("long", transactionId));
    }
    return call(EuroscanRequest.GetCommandState, "<transactionIds>" + ids + "</transactionIds>",
        CommandStateResponse.class);
  }

  public GetExecutedCommandsResponse getExecutedCommands(long deviceId) throws Exception {
    return call(EuroscanRequest.GetExecutedCommands, element("deviceId", deviceId),
        GetExecutedCommandsResponse.class);
  }

  public GetMostRecentStateResponse getMostRecentState(String profileId, String deviceId,
      String scope) throws Exception {
    return call(EuroscanRequest.GetMostRecentState, mostRecentStateBody(profileId, deviceId, scope),
        GetMostRecentStateResponse.class);
  }

  /**
   * Sends the same request as getMostRecentState and differs only in the target class, so a
   * different root element is sought in the reply.
   */
  public GetMostRecentStateAll getMostRecentStateAll(String profileId, String deviceId,
      String scope) throws Exception {
    return call(EuroscanRequest.GetMostRecentState, mostRecentStateBody(profileId, deviceId, scope),
        GetMostRecentStateAll.class);
  }

  private static String mostRecentStateBody(String profileId, String deviceId, String scope) {
    return element("profileId", profileId) + element("deviceId", deviceId)
        + element("scope", scope);
  }

  /**
   * Throws with EuroscanConstants.INVALID_CREDENTIALS when the service refuses the login.
   */
  private void authenticate() throws Exception {
    // Uses send rather than call, so logging in does not trigger another login.
    AuthenticateResponse response = send(EuroscanRequest.Authenticate,
        element("username", username) + element("password", password), AuthenticateResponse.class);
    // A missing result stays null and is treated as a refusal.
    EuroscanEnums.AuthenticationResult result = null == response.getAuthenticateResult() ? null
        : EuroscanEnums.AuthenticationResult.fromString(response.getAuthenticateResult());
    if (EuroscanEnums.AuthenticationResult.Succesfull != result) {
      log.error("Euroscan login refused {} {}", result, response.getErrorDescription());
      throw new IllegalStateException(EuroscanConstants.INVALID_CREDENTIALS);
    }
  }

  /**
   * Logs in before every request, so each call costs two round trips on the shared client.
   */
  private <T extends ErrorResponse> T call(EuroscanRequest request, String body, Class<T> type)
      throws Exception {
    authenticate();
    return send(request, body, type);
  }

  private <T extends ErrorResponse> T send(EuroscanRequest request, String body, Class<T> type)
      throws Exception {
    // The SOAPAction header is quoted. The body is wrapped in an element named after the request
    // constant, in namespace TNS.
    HttpPost post = new HttpPost(url);
    post.setHeader("SOAPAction", "\"" + request.getRequestUrl() + "\"");
    post.setEntity(new StringEntity("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
        + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
        + "<" + request.name() + " xmlns=\"" + EuroscanRequest.TNS + "\">" + body
        + "</" + request.name() + "></soap:Body></soap:Envelope>",
        ContentType.create("text/xml", "UTF-8")));
    String answer;
    // The reply is read fully into a string, then the response is closed, freeing the connection
    // for the next request.
    try (CloseableHttpResponse response = client.execute(post)) {
      answer = EntityUtils.toString(response.getEntity(), "UTF-8");
    }
    // Namespace awareness lets getElementsByTagNameNS with "*" match elements whatever their
    // prefix.
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    factory.setNamespaceAware(true);
    Document document =
        factory.newDocumentBuilder().parse(new InputSource(new StringReader(answer)));
    // An error row takes precedence over any payload. Its parent is read as ErrorResponse and
    // attached to a new T, so callers get an object carrying the error fields rather than an
    // exception.
    NodeList errors = document.getElementsByTagNameNS("*", EuroscanRequest.ERROR_TAG);
    T result;
    if (errors.getLength() > 0) {
      // Requires T to have an accessible no-argument constructor.
      result = type.newInstance();
      result.setErrorResponse(unmarshal((Element) errors.item(0).getParentNode(),
          ErrorResponse.class));
      log.error("Euroscan {} answered error {} {}", request, result.getErrorType(),
          result.getErrorDescription());
    } else {
      NodeList payload =
          document.getElementsByTagNameNS("*", type.getAnnotation(XmlRootElement.class).name());
      if (payload.getLength() == 0) {
        // With no error row and no payload, the first faultstring text, or else the whole reply,
        // goes into the exception message.
        NodeList fault = document.getElementsByTagNameNS("*", "faultstring");
        throw new IllegalStateException("Euroscan " + request + " failed: "
            + (fault.getLength() > 0 ? fault.item(0).getTextContent() : answer));
      }
      // Only the first element with the root name is read.
      result = unmarshal((Element) payload.item(0), type);
    }
    return result;
  }

  /**
   * Reads the element into the class with its namespaces left out, as the classes name their
   * elements without one.
   */
  private static <T> T unmarshal(Element element, Class<T> type) throws Exception {
    // The element is serialized and parsed again as a stream so the delegate below can report its
    // namespaces as empty.
    StringWriter xml = new StringWriter();
    TransformerFactory.newInstance().newTransformer()
        .transform(new DOMSource(element), new StreamResult(xml));
    // Returning "" for every namespace URI lets JAXB match elements that the classes declare
    // without a namespace.
    XMLStreamReader reader = new StreamReaderDelegate(
        XMLInputFactory.newInstance().createXMLStreamReader(new StringReader(xml.toString()))) {
      @Override
      public String getNamespaceURI() {
        return "";
      }
    };
    // Unmarshalling with a declared type returns a JAXBElement whatever the element's name;
    // getValue extracts the object.
    return JAXBContext.newInstance(type).createUnmarshaller().unmarshal(reader, type).getValue();
  }

  private static String element(String name, Object value) {
    // null becomes an empty element. Only &, < and > are replaced, with & replaced first so the
    // later entities are not escaped twice.
    String text = null == value ? "" : value.toString().replace("&", "&amp;")
        .replace("<", "&lt;").replace(">", "&gt;");
    return "<" + name + ">" + text + "</" + name + ">";
  }
}
