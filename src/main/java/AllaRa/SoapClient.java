/*
 * Turns an HTTP connection into a SOAP client. Request data (method name, method namespace,
 * SOAPAction, header XML, extra namespaces and parameters) is built into an XML envelope by
 * buildEnvelope and stored as post data. The inherited transfer sends it, and parseResponse reads
 * the reply through one IcsReader. That reader's current XPath is shared state, also moved by the
 * node accessors and the fault getters. Every public action goes through runOperation, which lets
 * only one operation run at a time and resets the busy state afterwards. Transfer callbacks from
 * the base class are forwarded to an optional SoapEventTarget listener.
 */
package AllaRa;

import java.util.Vector;

/**
 * Client side of a SOAP call: builds the request envelope from the method name, method namespace and
 * parameters, sends it over HTTP and parses the response into parameters or fault details.
 */
public class SoapClient extends HttpConnection {

   /**
    * Code of the operation now running, 0 when idle; runOperation reads and writes it only while
    * holding operationLock.
    */
   private int operationState = 0;

   /**
    * Selects value handling. With 0, buildEnvelope escapes parameter values and getValue escapes
    * inner text. With 1, getValue returns raw inner text. With 2, the default, getValue rebuilds
    * the current element.
    */
   private int paramEncoding = 2;

   private String encodingNamespace = "http://schemas.xmlsoap.org/soap/encoding/";
   private String headerXml = "";
   private String methodName = "";
   private String methodNamespace = "";
   private String soapAction = "";

   /**
    * The last envelope built by buildEnvelope; it survives sendPacket clearing the post data and
    * is what the RequestPacket property returns.
    */
   private String requestXml = "";

   /**
    * Selects the SOAP version via getSoapVersion: 1 gives SOAP 1.2 namespace and content
    * type, any other value SOAP 1.1.
    */
   private int soapVersion = 0;
   // Parameter names, values and attributes.
   private Vector parameters = new Vector();

   /**
    * Prefix for the method element and its namespace declaration; when empty, the element is
    * written unprefixed with a default xmlns.
    */
   private String methodNsPrefix = "m";
   /**
    * Local name of the encodingStyle attribute, written on the Envelope under the envelope prefix.
    */
   private String encodingStylePrefix = "encodingStyle";
   /**
    * Raw attribute text appended to the method start tag; a separating space is added when it does
    * not already start with one.
    */
   private String methodAttributes = "";

   /**
    * Created once in the constructor. It holds both the namespaces declared for the request and
    * the parsed response tree.
    */
   private IcsReader xmlParser = null;

   /**
    * Stays null unless the listener given to the constructor implements SoapEventTarget; every
    * forwarding callback checks it first.
    */
   private SoapEventTarget eventTarget = null;

   /**
    * Creates a new SOAPClient component.
    */
   public SoapClient(Object listener, Object resp) {
      super(listener, resp);
      if (listener instanceof SoapEventTarget) eventTarget = (SoapEventTarget) listener;
      // A limit of 0 is passed to the base class before the parser is set up.
      setTransferredDataLimit(0L);
      xmlParser = new IcsReader(null, resp);
      try {
         xmlParser.setBuildDom(true);
         // With namespaces ignored, the fixed paths such as /Envelope/Body match the response
         // whatever prefixes the server uses. setParamCount(0) then empties the parameter list.
         xmlParser.setIgnoreNamespaces(true);
         setParamCount(0);
      } catch (NetException e) {
      }

      setAuthenticateAfterHeader(false);
   }

   @Override
   public void closeConnection(boolean forceDisconnect) {
      // The parser is released before the base class closes the connection.
      if (xmlParser != null) xmlParser.release();
      super.closeConnection(forceDisconnect);
   }


   /**
    * The last built request XML.
    */
   public String getRequestXml() {
      return requestXml;
   }

   @Override
   protected String property(NameValueParam param) throws NetException {
      // These four names are answered by the parser. For the names handled below, a read returns
      // the current value and a write stores the raw value and returns an empty string.
      if (param.nameEquals("IgnoreBadAttributePrefixes") || param.nameEquals("IgnoreBadElementPrefixes") || param.nameEquals("CacheContent") || param.nameEquals("PreserveWhitespace")) {
         return xmlParser.property(param);
      } else if (param.nameEquals("MethodNamespacePrefix")) {
         if (param.isNoValue()) return methodNsPrefix;
         methodNsPrefix = param.getRawValue();
      } else if (param.nameEquals("EncodingStyleNamespacePrefix")) {
         if (param.isNoValue()) return encodingStylePrefix;
         encodingStylePrefix = param.getRawValue();
      } else if (param.nameEquals("XSubTree") && param.isNoValue()) {
         return getSubTree();
      } else if (param.nameEquals("RequestPacket") && param.isNoValue()) {
         return getRequestXml();
      } else if (param.nameEquals("MethodAttributes")) {
         if (param.isNoValue()) return methodAttributes;
         methodAttributes = param.getRawValue();
      } else {
         return super.property(param);
      }

      return "";
   }

   // methods
   /**
    * Builds the request envelope without sending it.
    */
   public void buildPacket() throws NetException {
      performAction(3);
   }

   /**
    * Parses the received response.
    */
   public void parsePacket() throws NetException {
      performAction(5);
   }

   /**
    * Terminates inflight operation.
    */
   @Override
   public void close() throws NetException {
      performAction(0);
   }

   /**
    * Resets the request data, the parsed response and the parameters.
    */
   public void resetClient() throws NetException {
      performAction(2);
   }

   /**
    * Sends the current request data, then clears it.
    */
   public void sendPacket() throws NetException {
      performAction(4);
   }

   /**
    * Builds the envelope, sends it and parses the response.
    */
   public void sendRequest() throws NetException {
      performAction(1);
   }

   /**
    * Linear search by exact, case-sensitive name. When names repeat the first match wins, and no
    * match throws error 174.
    */
   public String getParameterValue(String paramName) throws NetException {
      SoapParam param;
      int counter;

      for (counter = 0; counter < parameters.size(); counter++) {
         param = (SoapParam) parameters.elementAt(counter);
         if (param.getName().equals(paramName)) return param.getValue();
      }

      throw new NetException(174, "The requested parameter was not found.");
   }

   /**
    * Adds a namespace declaration to the request envelope.
    */
   public void addNamespace(String prefix, String namespaceUri) throws NetException {
      // The namespace goes into the parser's list. buildEnvelope writes that list as xmlns
      // declarations, and getEnvelopePrefix scans it to choose the envelope prefix.
      XmlNamespace ns = new XmlNamespace(namespaceUri, prefix);
      xmlParser.getNamespaces().add(ns);
   }

   /**
    * Adds a parameter to the Parameter collections.
    */
   public void addParameter(String name, String value) throws NetException {
      SoapParam parameter;
      parameter = new SoapParam(name, value);
      // Appended after existing entries with no duplicate check; buildEnvelope writes parameters
      // in this order.
      parameters.add(parameter);
   }

   // properties
   /**
    * The SOAPAction value.
    */
   public String getSoapAction() {
      return soapAction;
   }

   /**
    * Sets the SOAPAction value.
    */
   public void setSoapAction(String soapAction) throws NetException {
      // A null value is stored as empty text. A later setMethodName or setMethodNamespace call
      // with either part non-empty overwrites this value.
      this.soapAction = soapAction == null ? "" : soapAction;
   }

   /**
    * The method name.
    */
   public String getMethodName() {
      return methodName;
   }

   /**
    * Sets the method name and updates the SOAPAction to namespace#name.
    */
   public void setMethodName(String methodName) throws NetException {
      this.methodName = methodName == null ? "" : methodName;

      // Example: namespace "urn:calc" with name "Add" gives "urn:calc#Add". When both are empty
      // the current SOAPAction is left as it was.
      if (methodNamespace.length() > 0 || this.methodName.length() > 0) {
         soapAction = methodNamespace + "#" + this.methodName;
      }
   }

   /**
    * The method namespace.
    */
   public String getMethodNamespace() {
      return methodNamespace;
   }

   /**
    * Sets the method namespace and updates the SOAPAction to namespace#name.
    */
   public void setMethodNamespace(String methodNamespace) throws NetException {
      this.methodNamespace = methodNamespace == null ? "" : methodNamespace;

      // Same rule as setMethodName, so the two setters can be called in either order.
      if (this.methodNamespace.length() > 0 || methodName.length() > 0) {
         soapAction = this.methodNamespace + "#" + methodName;
      }
   }

   /**
    * SOAP version selector: 1 for SOAP 1.2, otherwise SOAP 1.1.
    */
   public int getSoapVersion() {
      return soapVersion;
   }

   /**
    * A subtree of the SOAP request, response, or fault.
    */
   public String getSubTree() {
      return xmlParser.getSubTree();
   }

   /**
    * Namespaces declared on the request envelope.
    */
   public Vector getNamespaces() {
      return xmlParser.getNamespaces();
   }

   /**
    * The request or response parameters.
    */
   public Vector getParameters() {
      return parameters;
   }

   private void setParamCount(int paramCount) throws NetException {
      if (paramCount < 0) throw new NetException(202, "SOAPParamCount must be greater than or equal to 0.");

      // Vector.setSize pads with nulls or truncates, so 0 empties the list. buildEnvelope skips
      // null slots and getReturnValue turns one into empty text.
      parameters.setSize(paramCount);
   }

   /**
    * Returns a single XML node's value.
    */
   public String getNodeValue(String xPath) {
      return xmlParser.getNodeValue(xPath);
   }

   /**
    * Tests if a node exists using an XPath expression.
    */
   public boolean hasNode(String xPath) {
      return xmlParser.hasNode(xPath);
   }

   /**
    * The value of the first parameter, or empty when there is none.
    */
   public String getReturnValue() {
      String retval;
      SoapParam p;

      // After parseResponse, the first parameter is the first child of the method response
      // element.
      if (parameters.size() == 0) return "";

      p = (SoapParam) parameters.elementAt(0);

      if (p != null) {
         retval = p.getValue();
      } else {
         retval = "";
      }

      return retval;
   }

   /**
    * The encodingStyle namespace written on the envelope.
    */
   public String getEncodingNamespace() {
      return encodingNamespace;
   }

   /**
    * The encodingStyle namespace written on the envelope.
    */
   public void setEncodingNamespace(String encodingNamespace) throws NetException {
      this.encodingNamespace = encodingNamespace == null ? "" : encodingNamespace;
   }

   /**
    * SOAP header XML to be inserted into the &lt;Header&gt;&lt;/Header&gt; tags.
    */
   public String getHeaderXml() {
      return headerXml;
   }

   /**
    * SOAP header XML to be inserted into the &lt;Header&gt;&lt;/Header&gt; tags.
    */
   public void setHeaderXml(String headerXml) throws NetException {
      this.headerXml = headerXml == null ? "" : headerXml;
   }

   /**
    * The received data as text, or the request data when nothing was received.
    */
   public String getSoapPacket() {
      byte[] resp;
      resp = getTransferredData();
      // Falls back to the post data, so before anything is received this returns the request, for
      // example the envelope from buildPacket.
      if (resp.length == 0) {
         resp = getPostData();
      }
      return TextBytes.toText(resp);
   }

   public void setSoapPacket(String value) throws NetException {
      // A null value clears the post data with emptyData.
      setPostData(value != null ? TextBytes.toBytes(value) : emptyData);
   }

   /**
    * The type of encoding used for values in the request packet.
    */
   public int getParamEncoding() {
      return paramEncoding;
   }

   public void setParamEncoding(int value) throws NetException {
      paramEncoding = value;
   }

   /**
    * Returns all the attributes of the current XML node.
    */
   public Vector getAttributes() {
      return xmlParser.getAttributes();
   }

   /**
    * Number of XML children nodes of the current node.
    */
   public int getNodeCount() {
      // Counts the children of whatever node the last setXPath selected; parseResponse and the
      // fault getters move that node too.
      return xmlParser.getChildren().size();
   }

   public String getElementName() {
      return xmlParser.getElementName();
   }

   public String getNodeText() {
      return xmlParser.getNodeText();
   }

   public String getAttributeText() {
      return xmlParser.getAttributeText();
   }

   public String getXmlPrefix() {
      return xmlParser.getPrefix();
   }

   public void setXPath(String xPath) throws NetException {
      xmlParser.setXPath(xPath);
   }

   public String getXmlNamespace() {
      return xmlParser.getNamespaceUri();
   }

   public String getValue() {
      String retNode = "";

      // Encodings outside 0 to 2 give an empty string.
      switch (paramEncoding) {
      case 0:
         retNode = escapeXml(xmlParser.getInnerText(), false);
         break;
      case 1:
         retNode = xmlParser.getInnerText();
         break;
      case 2:
         retNode = buildElement();
      }
      return retNode;
   }

   public String buildElement() {
      // Example: current element "total" with inner text "5" gives "<total>5</total>", and with
      // empty text "<total/>"; attributes are not copied.
      if (xmlParser.getInnerText().length() > 0) return "<" + xmlParser.getElementName() + ">" + xmlParser.getInnerText() + "</" + xmlParser.getElementName() + ">";
      return "<" + xmlParser.getElementName() + "/>";
   }

   /**
    * Envelope namespace.
    */
   public String getEnvelopeNamespace() {
      String retNS = "";
      switch (getSoapVersion()) {
      case 0:
         retNS = "http://schemas.xmlsoap.org/soap/envelope/";
         break;
      case 1:
         retNS = "http://www.w3.org/2003/05/soap-envelope";
         break;
      default:
         retNS = "http://schemas.xmlsoap.org/soap/envelope/";
      }
      return retNS;
   }

   /**
    * Content type of the request for the selected SOAP version.
    */
   public String getContentType() {
      String retString = "";
      switch (getSoapVersion()) {
      case 0:
         retString = "text/xml;charset=UTF-8";
         break;
      case 1:
         // For SOAP 1.2 the SOAPAction travels as the action parameter of the content type, e.g.
         // application/soap+xml; action="urn:calc#Add";charset=UTF-8. For 1.1 it goes into a
         // separate header in addExtraHeaders.
         retString = "application/soap+xml; action=\"" + soapAction + "\";charset=UTF-8";
         break;
      default:
         retString = "text/xml;charset=UTF-8";
      }
      return retString;
   }


   @Override
   public void performAction(int operation) throws NetException {
      // Codes used by the public methods: 0 close, 1 sendRequest, 2 resetClient, 3 buildPacket, 4
      // sendPacket, 5 parsePacket.
      runOperation(operation);
   }

   /**
    * Escapes &lt;, &gt; and &amp;; double quotes only when qms is true, for attribute text.
    * Example: a&lt;"b" with qms false becomes a&amp;lt;"b".
    */
   private static String escapeXml(String st, boolean qms) {
      StringBuffer stringBuffer = new StringBuffer();
      char[] chars = st.toCharArray();
      for (int i = 0; i < chars.length; i++) {
         char c = chars[i];
         switch (c) {
         case '<':
            stringBuffer.append("&lt;");
            break;
         case '>':
            stringBuffer.append("&gt;");
            break;
         case '&':
            stringBuffer.append("&amp;");
            break;
         case '"':
            if (qms) stringBuffer.append("&quot;");
            else stringBuffer.append(c);
            break;
         case ' ':
         case '\t':
         case '\r':
         case '\n':
            stringBuffer.append(c);
            break;
         default:
            stringBuffer.append(c);
         }
      }
      return stringBuffer.toString();
   }

   // Operation 0 terminates; the others run one step of the request/response cycle.
   private void runOperation(int operation) throws NetException {


      // Code 0 skips the busy check, so it is accepted even while another operation holds
      // operationState.
      if (operation == 0) {
         terminate();
         return;
      }
      synchronized (operationLock) {
         // The check and the set happen under one lock, so two concurrent calls cannot both start;
         // the second gets error 168.
         if (operationState != 0) throw new NetException(168, "Busy performing current operation.");
         beginOperation();
         operationState = operation;

      }

      try {

         switch (operation) {
         case 1:
            // The order matters: the envelope must be in the post data before the transfer, and
            // the response can only be parsed after it arrives.
            buildEnvelope();
            super.performAction(2);
            parseResponse();
            break;
         case 2:
            // Clears post data, the parsed tree and the parameters before the inherited action 4.
            setPostData(emptyData);
            xmlParser.reset();
            setParamCount(0);
            super.performAction(4);
            break;
         case 3:
            buildEnvelope();
            break;
         case 4:
            super.performAction(2);
            // The post data is cleared once sent; requestXml still holds the last built envelope.
            setPostData(emptyData);
            break;
         case 5:
            parseResponse();
            break;
         default:
            break;
         }
      } catch (NetException k1) {

         // On failure the post data is cleared. If the response content type mentions xml, the
         // reply is still parsed so parameters and fault getters reflect it. An exception from
         // that parse, such as fault error 173, leaves this block before handleException runs.
         setPostData(emptyData);

         if (getResponseContentType().indexOf("xml") > -1) {
            parseResponse();
         }
         handleException(k1);
      } finally {
         // The state returns to idle whatever happened, otherwise every later call would fail as
         // busy. A recorded error with code 201 also closes the connection quietly before
         // throwLastError runs.
         synchronized (operationLock) {
            operationState = 0;
            if (lastError != null) {
               if (lastError.getCode() == 201) closeQuietly();
               throwLastError();
            }
         }
      }
   }

   @Override
   protected void addExtraHeaders(StringBuffer sb) {
      // Only version 0 adds the header, e.g. "SOAPAction: urn:calc#Add"; version 1 carries the
      // action in the content type instead.
      if (getSoapVersion() == 0) sb.append("SOAPAction: " + soapAction + "\r\n");
   }

   // independent private methods
   private String getEnvelopePrefix() {
      String envelopeNamespace = getEnvelopeNamespace();
      String envelopePrefix;
      int counter;
      XmlNamespace namespace;

      for (counter = 0; counter < getNamespaces().size(); counter++) {
         namespace = (XmlNamespace) getNamespaces().get(counter);
         if (envelopeNamespace.equalsIgnoreCase(namespace.getUri())) {
            envelopePrefix = namespace.getPrefix();
            return envelopePrefix;
         }
      }
      envelopePrefix = "SOAP-ENV";
      return envelopePrefix;
   }

   protected void buildEnvelope() throws NetException {
      SoapParam param;
      // temporary vars for param name, value, and type
      String paramNameVal;
      String paramValueVal;
      String paramInfoVal;
      // for loop counter
      int counter;
      XmlNamespace namespace;
      String envelopePrefix;
      String envelopeNamespace;
      StringBuffer buffer;

      // Make sure that the required properties have been set.
      if (methodName.length() == 0) throw new NetException(171, "No method name. Please specify a valid MethodName.");
      // Both the method name and the namespace are required (errors 171 and 172), so the method
      // element below always gets an xmlns declaration.
      if (methodNamespace.length() == 0) throw new NetException(172, "No method URI. Please specify a valid MethodURI.");

      // The content type is reset from the SOAP version on every build.
      setContentType(getContentType());
      envelopePrefix = getEnvelopePrefix();

      envelopeNamespace = getEnvelopeNamespace();

      buffer = new StringBuffer();

      buffer.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
      buffer.append("<" + envelopePrefix + ":Envelope xmlns:" + envelopePrefix + "=\"" + envelopeNamespace + "\"");
      // The encodingStyle attribute is written only when encodingNamespace is non-empty, so
      // setting it to empty omits the attribute.
      if (encodingNamespace.length() > 0) buffer.append(" " + envelopePrefix + ":" + encodingStylePrefix + "=\"" + encodingNamespace + "\"");

      for (counter = 0; counter < xmlParser.getNamespaceCount(); counter++) {
         namespace = xmlParser.getNamespace(counter);
         // The envelope namespace is skipped because it is already declared with the envelope
         // prefix above.
         if (!namespace.matchesUri(envelopeNamespace)) buffer.append(" xmlns:" + namespace.getPrefix() + "=\"" + namespace.getUri() + "\"");
      }
      // After the Envelope start tag closes, the header XML is inserted as given when non-empty,
      // followed by Body and the method start tag.
      buffer.append(">");

      // attach SOAP header XML
      if (headerXml.length() > 0) buffer.append("<" + envelopePrefix + ":Header>" + headerXml + "</" + envelopePrefix + ":Header>");

      buffer.append("<" + envelopePrefix + ":Body><");

      if (methodNsPrefix.length() > 0) buffer.append(methodNsPrefix + ":");

      buffer.append(methodName);

      if (methodNamespace.length() > 0) {
         buffer.append(" xmlns");
         if (methodNsPrefix.length() > 0) buffer.append(":" + methodNsPrefix);
         buffer.append("=\"" + methodNamespace + "\"");
      }

      if (methodAttributes != null && methodAttributes.length() > 0) {
         if (!methodAttributes.startsWith(" ")) buffer.append(" ");
         buffer.append(methodAttributes);
      }

      buffer.append(">");

      // loop through each parameter, adding it to the buffer
      for (counter = 0; counter < parameters.size(); counter++) {
         // get the parameter for this iteration
         param = (SoapParam) parameters.elementAt(counter);

         // Null slots come from setParamCount padding and produce no element.
         if (param == null) continue;

         // pull out name and type, and use empty string if null
         paramNameVal = param.getName();
         if (paramNameVal == null) paramNameVal = "";

         // Only encoding 0 escapes values, e.g. "a<b" becomes "a&lt;b". Other encodings write the
         // value as given, so it must already be valid XML content.
         paramValueVal = param.getValue();
         if (paramValueVal == null) {
            paramValueVal = "";
         } else {
            if (paramEncoding == 0) paramValueVal = escapeXml(paramValueVal, false);
         }

         // Info is raw attribute text written inside the start tag after a space. Example: name
         // "x", info xsi:type="xsd:int", value "5" writes <x xsi:type="xsd:int">5</x>. With
         // encoding 1 the info text is escaped first.
         paramInfoVal = param.getInfo();

         if (paramInfoVal == null) {
            paramInfoVal = "";
         } else if (paramInfoVal.length() > 0) {
            if (paramEncoding == 1) paramInfoVal = escapeXml(paramInfoVal, false);
            paramInfoVal = " " + paramInfoVal;
         }

         // add the parameter element to the buffer
         buffer.append("<" + paramNameVal + paramInfoVal + ">" + paramValueVal);
         buffer.append("</" + paramNameVal + ">");
      }

      if (methodNsPrefix.length() > 0) {
         buffer.append("</" + methodNsPrefix + ":");
      } else {
         buffer.append("</");
      }

      buffer.append(methodName + ">");

      buffer.append("</" + envelopePrefix + ":Body>");
      buffer.append("</" + envelopePrefix + ":Envelope>");

      // The same text is kept for getRequestXml and stored as post data for the transfer.
      requestXml = buffer.toString();

      // Also set the raw XML packet
      setPostData(TextBytes.toBytes(requestXml));
   }

   protected void loadResponse() throws NetException {
      // Parses whatever getSoapPacket returns, which is the request itself when nothing has been
      // received.
      xmlParser.parse(getSoapPacket(), false);
   }

   protected void parseResponse() throws NetException {
      int nodeCount;
      SoapParam parameter;
      int counter;
      StringBuffer buffer;

      loadResponse();


      // check for SOAP fault
      if (xmlParser.exists("/Envelope/Body/Fault")) {
         // On a fault the XPath is left on the Fault node and error 173 is thrown before
         // setParamCount(0), so the parameter list keeps its earlier contents.
         xmlParser.setXPath("/Envelope/Body/Fault");
         throw new NetException(173, "SOAP Fault. See the FaultCode or FaultString property for details.");
      }
      setParamCount(0);

      // set path to node 1 within Body
      xmlParser.setXPath("/Envelope/Body/[1]");

      // Path index [1] is 1-based and selects the first child of Body, the method response
      // element; its children become the parameters.
      nodeCount = xmlParser.getChildren().size();


      // Example: <AddResponse><sum>5</sum><note a="1" b="2">ok</note></AddResponse> yields ("sum",
      // "5", "") and ("note", "ok", a="1" b="2").
      for (counter = 1; counter <= nodeCount; counter++) {
         // descend to next sibling node
         xmlParser.setXPath("/Envelope/Body/[1]/[" + counter + "]");

         buffer = new StringBuffer();
         boolean first = true;


         // Attributes are joined as name="value" pairs with single spaces between them and no
         // leading space; buildEnvelope later adds the space when writing them back.
         for (int x = 0; x < xmlParser.attributes.size(); x++) {
            XmlAttribute a = (XmlAttribute) xmlParser.attributes.elementAt(x);
            if (!first) buffer.append(' ');
            buffer.append(a.getName()).append("=\"").append(a.getValue()).append("\"");
            first = false;
         }
         parameter = new SoapParam(xmlParser.getElementName(), xmlParser.getInnerText(), buffer.toString());

         parameters.add(parameter);
      }


   }

   /**
    * Each fault getter moves the parser's XPath to the node it reads, so later getNodeText or
    * getAttributes calls see that node. When the node is missing it returns empty text.
    */
   public String getFaultCode() {
      String returnStr = "";
      switch (getSoapVersion()) {
      case 0:
         if (xmlParser.exists("/Envelope/Body/Fault/faultcode")) {
            xmlParser.setXPath("/Envelope/Body/Fault/faultcode");
            returnStr = xmlParser.getInnerText();
         }
         break;
      case 1:
         if (xmlParser.exists("/Envelope/Body/Fault/Code/Value")) {
            xmlParser.setXPath("/Envelope/Body/Fault/Code/Value");
            returnStr = xmlParser.getInnerText();
            // The subcode path is relative to Code/Value, so a result looks like "env:Sender
            // m:BadInput", with the two values joined by a space.
            if (xmlParser.exists("../Subcode/Value")) {
               xmlParser.setXPath("../Subcode/Value");
               returnStr += " " + xmlParser.getInnerText();
            }
         }
         break;
      default:
         if (xmlParser.exists("/Envelope/Body/Fault/faultcode")) {
            xmlParser.setXPath("/Envelope/Body/Fault/faultcode");
            returnStr = xmlParser.getInnerText();
         }
      }
      return returnStr;
   }

   public String getFaultString() {
      String returnStr = "";
      switch (getSoapVersion()) {
      case 0:
         if (xmlParser.exists("/Envelope/Body/Fault/faultstring")) {
            xmlParser.setXPath("/Envelope/Body/Fault/faultstring");
            returnStr = xmlParser.getInnerText();
         }
         break;
      case 1:
         if (xmlParser.exists("/Envelope/Body/Fault/Reason/Text")) {

            xmlParser.setXPath("/Envelope/Body/Fault/Reason/Text");
            returnStr = xmlParser.getInnerText();
         }
         break;
      default:
         if (xmlParser.exists("/Envelope/Body/Fault/faultstring")) {
            xmlParser.setXPath("/Envelope/Body/Fault/faultstring");
            returnStr = xmlParser.getInnerText();
         }
      }
      return returnStr;
   }

   /**
    * SOAP 1.2 keeps the actor in Role; other versions use faultactor.
    */
   public String getFaultActor() {
      String returnStr = "";
      switch (getSoapVersion()) {
      case 0:
         if (xmlParser.exists("/Envelope/Body/Fault/faultactor")) {
            xmlParser.setXPath("/Envelope/Body/Fault/faultactor");
            returnStr = xmlParser.getInnerText();
         }
         break;
      case 1:
         if (xmlParser.exists("/Envelope/Body/Fault/Role")) {
            xmlParser.setXPath("/Envelope/Body/Fault/Role");
            returnStr = xmlParser.getInnerText();
         }
         break;
      default:
         if (xmlParser.exists("/Envelope/Body/Fault/faultactor")) {
            xmlParser.setXPath("/Envelope/Body/Fault/faultactor");
            returnStr = xmlParser.getInnerText();
         }
      }
      return returnStr;
   }

   @Override
   public void fireConnected(int statusCode, String description) {
      // The listener callbacks below fire only when an event target exists.
      if (eventTarget != null) eventTarget.fireConnected(statusCode, description);
   }

   @Override
   public void fireConnectionStatus(String connectionEvent, int statusCode, String description, String connectionType) {
      // The connectionType argument is not passed on.
      if (eventTarget != null) eventTarget.fireConnectionStatus(connectionEvent, statusCode, description);
   }

   @Override
   public void notifyRedirect(String location, boolean[] cancel) {
      if (eventTarget != null) eventTarget.fireRedirect(location, cancel);
   }

   @Override
   public void fireDisconnected(int statusCode, String description) {
      // The base class handles the disconnect first, then the listener is told.
      super.fireDisconnected(statusCode, description);
      if (eventTarget != null) eventTarget.fireDisconnected(statusCode, description);
   }

   @Override
   public void notifyHeader(String fieldName, String fieldValue) {
      if (eventTarget != null) eventTarget.fireHeader(fieldName, fieldValue);
   }

   @Override
   public void notifySetCookie(String name, String value, String expires, String domain, String path, boolean secure) {
      if (eventTarget != null) eventTarget.fireSetCookie(name, value, expires, domain, path, secure);
   }

   @Override
   public void onProgress(int transferDirection) {

      // Only direction 1 reaches the listener, as with onBlock and onEnd.
      if (transferDirection == 1 && eventTarget != null) eventTarget.fireStartTransfer(transferDirection);
   }

   @Override
   public void onBlock(int direction, long count, byte[] buffer) {
      // Only direction 1 is reported, with the percentage done instead of the buffer argument.
      if (direction == 1 && eventTarget != null) eventTarget.fireTransfer(direction, count, blocks[direction].getPercent(count));
   }

   @Override
   public void onEnd(int transferDirection) {
      if (transferDirection == 1 && eventTarget != null) eventTarget.fireEndTransfer(transferDirection);
   }

   @Override
   public void fireError(int errorCode, String description) {
      if (eventTarget != null) eventTarget.fireError(errorCode, description);
   }
}
