package AllaRa;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public class ODataClient extends HttpConnection {
  private NtfyODataClient oDataEventListener = null;
  private String serviceRootUri = ""; //An OData Service Root URI.
  private String resourcePath = ""; //A relative URI to the edit-link.
  private String query = ""; //An Odata query string.
  private String filter = ""; //An OData filter string.
  private String orderBy = ""; //An OData orderBy string.
  private String select = ""; //An OData select string.
  private String skip = ""; //An OData skip string.
  private String top = ""; //An OData top string.
  private String skipToken = ""; //Indicates the position of the collection to return the next page of data.
  private int entitySetIndex = 0; //The index of the selected Entity Set schema.
  private int propertyIndex = 0; //The index of the selected schema Property.
  private int complexPropertyIndex = 0; //The index of the selected ComplexType Property.
  private int navigationIndex = 0; //The index of the selected schema NavigationProperty.
  private int complexTypeIndex = 0; //The index of the selected ComplexType schema.
  private AtomFeed context = new AtomFeed(); //The Atom Feed.
  private int entryIndex = 0; //The index of the selected Atom Entry.
  private Vector entries = new Vector(); //The parsed Atom entries.
  private int nameFormat = 0; //The format of the elements in the AtomEntry Author.
  private Vector entitySets = new Vector(); //The parsed schema Entity Sets.
  private Vector entityTypes = new Vector(); //The parsed schema Entity Types.
  private Vector complexTypes = new Vector(); //The parsed schema Complex Types.
  private AtomEntry3 defaultEntry = new AtomEntry3(); //The default AtomEntry object when Entries are not read.
  private int totalCount = 0; //The total number of records returned by an entity set.
  private String extraHeaders = ""; //Additional request headers of this client.
  
  private static final byte[] UTF8_BOM = new byte[] { (byte)0xef, (byte)0xbb, (byte)0xbf };
  
  private IcsReader document;
  
  /**
   * Creates a new ODataClient object.
   */
  public ODataClient(Object owner, Object soxConfig) {
    super(owner, soxConfig);
    if (owner instanceof NtfyODataClient) {
      this.oDataEventListener = (NtfyODataClient) owner;
    }
    // The reader holds the last parsed response. Path-based getters read from it, and it is reused
    // for each parse.
    document = new IcsReader(null, soxConfig); 
    Reset();
  }

  /**
   * Closes the connection.
   */
  @Override
  public void closeConnection(boolean forced) {
    if (document != null) {
      document.close();
    }
    super.closeConnection(forced);
  }

  @Override
  public void setExtraHeaders(String value) {
    // The value is stored here and merged into the base headers only for each request, after
    // ensureHeaderEnd has applied its line ending.
    extraHeaders = ensureHeaderEnd(value);
  }


  @Override
  public String getExtraHeaders() {
    return extraHeaders;
  } 

  /**
   * Indicates the position of the collection to return the next page of data.
   */
  public void setSkipToken(String value) {
    skipToken = value;
  }


  /**
   * Indicates the position of the collection to return the next page of data.
   */
  public String getSkipToken() {
    return skipToken;
  } 

  /**
   * An Atom feed URI. Only valid for feed responses.
   */
  public AtomFeed getContext() {
    return context;
  }


  /**
   * An Atom feed URI. Only valid for feed responses.
   */
  public void setContext(AtomFeed value) {
    context = value;
  } 

  /**
   * The Id defined in the selected Atom Entry.
   */
  public String getEntryId() {
    return CurrentEntry().getId();
  } 

  /**
   * The Id defined in the selected Atom Entry.
   */
  public void setEntryId(String value) {
    CurrentEntry().setId(value);
  } 

  public String getEntryAuthor() {
    return CurrentEntry().getAuthorField(nameFormat);
  }

  public void setEntryAuthor(String value) {
    CurrentEntry().setAuthorField(nameFormat, value);
  }

  /**
   * The number of AtomEntries in an AtomFeed.
   */
  public int getEntryCount() {
    return entries.size();
  } 

  /**
   * The ETag of the Atom Entry element. Only valid for doing updates on a single entry or for feeds with a single Atom entry.
   */
  public String getEtag() {
    return CurrentEntry().getEtag();
  }


  /**
   * The ETag of the Atom Entry element. Only valid for doing updates on a single entry or for feeds with a single Atom entry.
   */
  public void setEtag(String value) {
    CurrentEntry().setEtag(value);
  } 

  /**
   * The index of the currently selected AtomEntry.
   */
  public int getEntryIndex() {
    return entryIndex;
  }


  /**
   * The index of the currently selected AtomEntry.
   */
  public void setEntryIndex(int value) {
    // -1 is the only negative value accepted. It empties the entry list and gives a fresh default
    // entry instead of selecting one.
    if (value == -1) {
      entryIndex = 0;
      entries.clear();
      defaultEntry = new AtomEntry3();
    }
    else if(value < 0 || value >= getEntryCount()) {
      throw new NetException(432, "Invalid index (out of bounds).");
    }
    else {
      SelectEntry(value);
    }
  } 

  private void SelectEntry(int index) {
    entryIndex = index;
    resourcePath = CurrentEntry().getEditLink();
  }

  /**
   * Any index outside the list falls back to the default entry, so the entry getters and setters
   * never throw on an empty list. Values set then go to an entry that is not part of the list.
   */
  private AtomEntry3 CurrentEntry() {
    AtomEntry3 currentSelectedEntry;
    if (entryIndex >= 0 && entryIndex < getEntryCount()) {
      currentSelectedEntry = (AtomEntry3) entries.get(entryIndex);
    } else {
      currentSelectedEntry = defaultEntry;
    }
    return currentSelectedEntry;
  }

  /**
   * The uris of the selected entry.
   */
  public Vector getEntryLinks() {
    return CurrentEntry().getLinks();
  } 

  /**
   * The properties of the selected entry.
   */
  public Vector getEntryProperties() {
    return CurrentEntry().getProperties();
  } 

  /**
   * The value of the Atom Entry title field.
   */
  public String getEntryTitle() {
    return CurrentEntry().getTitle();
  } 

  /**
   * The value of the Atom Entry title field.
   */
  public void setEntryTitle(String value) {
    CurrentEntry().setTitle(value);
  } 

  /**
   * The Name of the Atom parsed from the selected Entry object.
   */
  public String getEntryName() {
    return CurrentEntry().getName();
  } 

  /**
   * The Name of the Atom parsed from the selected Entry object.
   */
  public void setEntryName(String value) {
    CurrentEntry().setName(value);
  } 

  /**
   * The value of the Atom Entry summary field.
   */
  public String getEntrySummary() {
    return CurrentEntry().getSummary();
  } 

  /**
   * The value of the Atom Entry content.
   */
  public String getEntryContent() {
    return CurrentEntry().getContent();
  } 

  /**
   * The value of the Atom Entry content.
   */
  public void setEntryContent(String value) {
    CurrentEntry().setContent(value);
  } 

  /**
   * Can contain any valid OData query parameter.
   */
  public String getQuery() {
    return query;
  }


  /**
   * Can contain any valid OData query parameter.
   */
  public void setQuery(String value) {
    query = value;
  } 

  /**
   * Maps to the OData \'$filter\' query parameter. Filters to apply to the resource defined by the ResourcePath.
   */
  public String getFilter() {
    return filter;
  }


  /**
   * Maps to the OData \'$filter\' query parameter. Filters to apply to the resource defined by the ResourcePath.
   */
  public void setFilter(String value) {
    filter = value;
  } 

  /**
   * Maps to the OData \'$orderby\' query parameter. Sorts the collection by property and order (asc or desc).
   */
  public String getOrderBy() {
    return orderBy;
  }


  /**
   * Maps to the OData \'$orderby\' query parameter. Sorts the collection by property and order (asc or desc).
   */
  public void setOrderBy(String value) {
    orderBy = value;
  } 

  /**
   * A comma-separated list of properties that specify which members of the collection the service returns in the response.
   */
  public String getSelect() {
    return select;
  }


  /**
   * A comma-separated list of properties that specify which members of the collection the service returns in the response.
   */
  public void setSelect(String value) {
    select = value;
  } 

  /**
   * Maps to the OData \'$skip\' query parameter. Requests the service omit part of the collection from the resource specified by ResourcePath in the response.
   */
  public String getSkip() {
    return skip;
  }


  /**
   * Maps to the OData \'$skip\' query parameter. Requests the service omit part of the collection from the resource specified by ResourcePath in the response.
   */
  public void setSkip(String value) {
    skip = value;
  }

  /**
   * Maps to the OData \'$top\' query parameter. Limits the number of records returned by the resource specified by ResourcePath in the response.
   */
  public String getTop() {
    return top;
  }


  /**
   * Maps to the OData \'$top\' query parameter. Limits the number of records returned by the resource specified by ResourcePath in the response.
   */
  public void setTop(String value) {
    top = value;
  } 

  /**
   * A relative URI to an OData collection or entity.
   */
  public String getResourcePath() {
    return resourcePath;
  }


  /**
   * A relative URI to an OData collection or entity.
   */
  public void setResourcePath(String value) {
    resourcePath = value;
  } 

  /**
   * The selected navigation property of the currently selected schema entity type.
   */
  public NavigationProperty getNavigationProperty() {
    if (navigationIndex >= 0 && navigationIndex < getNavigationCount()) {
      return (NavigationProperty) CurrentEntityType().getNavigationProperties().get(navigationIndex);
    }
    return null;
  } 

  public int getNavigationCount() {
    EntityType entityType = CurrentEntityType();
    if (entityType == null) {
      return 0;
    }
    return entityType.getNavigationProperties().size();
  } 

  /**
   * The index to the NavigationProperties property of the currently selected schema entity type.
   */
  public int getNavigationIndex() {
    return navigationIndex;
  }


  /**
   * The index to the NavigationProperties property of the currently selected schema entity type.
   */
  public void setNavigationIndex(int value) {
    if (value < 0 || value >= getNavigationCount()) {
      throw new NetException(432, "Invalid index (out of bounds).");
    }
    SelectNavigation(value);
  }

  private void SelectNavigation(int index) {
    navigationIndex = index;
  } 

  /**
   * The EntitySet of the currently selected entity.
   */
  public EntityElement getEntitySet() {
    EntityElement entitySet;
    if (entitySetIndex >= 0 && entitySetIndex < getEntitySetCount()) {
      entitySet = (EntityElement) entitySets.get(entitySetIndex);
    } else {
      entitySet = null;
    }
    return entitySet;
  } 

  /**
   * An entity set whose type name matches no loaded entity type throws 903, and so do all count
   * and property getters that depend on it.
   */
  private EntityType CurrentEntityType() {
    EntityElement entitySet = getEntitySet();
    EntityType entityType;
    if (entitySet == null) {
      entityType = null;
    } else {
      int entityTypeIndex = findIndex(entityTypes, entitySet.getEntityType(), true);
      if (entityTypeIndex < 0) {
        throw new NetException(903, "Cannot find entity type: " + entitySet.getEntityType() + ".");
      }
      entityType = (EntityType) entityTypes.get(entityTypeIndex);
    }
    return entityType;
  }

  public int getEntitySetCount() {
    return entitySets.size();
  } 

  /**
   * The index to the EntitySet property of the currently selected entity type.
   */
  public int getEntitySetIndex() {
    return entitySetIndex;
  }


  /**
   * The index to the EntitySet property of the currently selected entity type.
   */
  public void setEntitySetIndex(int value) {
    if (value < 0 || value >= getEntitySetCount()) {
      throw new NetException(432, "Invalid index (out of bounds).");
    }
    SelectEntitySet(value);
  }

  /**
   * Changing the entity set resets the property and navigation selection and fires one property
   * event per property of the new type.
   */
  private void SelectEntitySet(int index) {
    entitySetIndex = index;
    SelectProperty(0);
    EntityType entityType = CurrentEntityType();
    if (entityType != null) {
      for (int i = 0; i < entityType.getProperties().size(); i++) {
        SchemaProperty property = (SchemaProperty) CurrentEntityType().getProperties().get(i);
	notifyProperty(property.getName(), property.getType(), property.isComplex());
      }
    }
    SelectNavigation(0);
  }

  /**
   * Names of the schema \'Key\' elements in the currently selected entity type.
   */
  public String[] getKeyNames() {
    EntityType entityType = CurrentEntityType();
    if (entityType == null) {
      return null;
    }
    return entityType.getKeyNames();
  } 

  /**
   * The schema property of the currently selected entity.
   */
  public SchemaProperty getProperty() {
    SchemaProperty property; 
    if (propertyIndex >= 0 && propertyIndex < getPropertyCount()) {
      property = (SchemaProperty) CurrentEntityType().getProperties().get(propertyIndex);
    }else {
      property = null;
    }
    return property;
  } 

  public int getPropertyCount() {
    EntityType entityType = CurrentEntityType();
    if (entityType == null) {
      return 0;
    }
    return entityType.getProperties().size();
  } 

  /**
   * The index to the Properties property of the currently selected schema entity type.
   */
  public int getPropertyIndex() {
    return propertyIndex;
  }


  /**
   * The index to the Properties property of the currently selected schema entity type.
   */
  public void setPropertyIndex(int value) {
    if (value < 0 || value >= getPropertyCount()) {
      throw new NetException(432, "Invalid index (out of bounds).");
    }
    SelectProperty(value);
  }

  /**
   * An index outside the list only resets the index to 0. It does not change the complex type
   * selection. A valid index picks the complex type named by the property type, which is -1 for
   * simple types, so getComplexType then returns null.
   */
  private void SelectProperty(int index) {
    if (index < 0 || index >= getPropertyCount()) {
      propertyIndex = 0;
    } else {
      propertyIndex = index;
      complexTypeIndex = findIndex(complexTypes, getProperty().getType(), true);
      SelectComplexProperty(0);
    }
  }

  /**
   * The Complex Type property of schema complex type.
   */
  public ComplexType getComplexType() {
    ComplexType selectedComplexType;
    if (complexTypeIndex >= 0 && complexTypeIndex < complexTypes.size()) {
      selectedComplexType = (ComplexType) complexTypes.get(complexTypeIndex);
    } else {
      selectedComplexType = null;
    }
    return selectedComplexType;
  } 

  /**
   * The complex property of the currently selected complex type.
   */
  public SchemaProperty getComplexProperty() {	
    SchemaProperty property = null;
    ComplexType complexType = getComplexType();
    if (complexType != null) {
      if (complexPropertyIndex >= 0 && complexPropertyIndex < complexType.getProperties().size()) {
        property = (SchemaProperty) complexType.getProperties().get(complexPropertyIndex);
      }
    }
    return property;
  }

  public int getComplexPropertyCount() {
    ComplexType complexType = getComplexType();
    if (complexType == null) {
      return 0;
    }
    return complexType.getProperties().size();
  } 

  public int getComplexPropertyIndex() {
    return complexPropertyIndex;
  }


  public void setComplexPropertyIndex(int value) {
    if (value < 0 || value >= getComplexPropertyCount()) {
      throw new NetException(432, "Invalid index (out of bounds).");
    }
    SelectComplexProperty(value);
  }

  private void SelectComplexProperty(int index) {
    complexPropertyIndex = index;	
  }

  /**
   * An OData service root URI.
   */
  public String getServiceRootUri() {
    return serviceRootUri;
  }

  public void setServiceRootUri(String value) {
    serviceRootUri = value;
  }


  public Vector getDocumentNodes() {
    return document.getChildren();
  } 

  public Vector getDocumentAttributes() {
    return document.getAttributes();
  } 

  public String getDocumentValue() {
    return document.getNodeValue();
  } 

  public String getDocumentText() {
    return document.getTextContent();
  }


  public String getDocumentPath() {
    return document.getCurrentPath();
   }


  public String getDocumentError() {
    return (document.getError() == null) ? "" : document.getError().getMessage();
  }


  public void setDocumentPath(String value) {
    document.setPath(value);
  }


  public String getDocumentNodeName() {
    return document.getLocalName();
  }


  public String getDocumentNamespace() {
    return document.getNamespace();
  }

  public String getDocumentData() {
    return document.getText();
  }
  
  private int getNameFormat() {
    return nameFormat;
  }

  private void setNameFormat(int value) {
    // Only 0, 1 and 2 are allowed, otherwise code 905. The value picks how the entry author field
    // is read and written.
    if (value < 0 || value > 2) {
      throw new NetException(905, "NameAndEmailFormat must be between 0 and 2.");
    }
    nameFormat = value;
  }

  /**
   * Clears the schema, entries, reader and selections, and cancels any request in progress on the
   * base connection. The search fields such as filter and skipToken are kept.
   */
  private void Reset() {
    entitySets.clear();
    entityTypes.clear();
    complexTypes.clear();
    entitySetIndex = 0;
    propertyIndex = 0;
    complexPropertyIndex = 0;
    navigationIndex = 0;
    complexTypeIndex = 0;
    extraHeaders = "";
    context = new AtomFeed();
    defaultEntry = new AtomEntry3();
    entryIndex = 0;
    entries.clear();
    document.clear();
    totalCount = 0;
    super.terminate();
  }

  static boolean isEmpty(String value) {
    return value == null || value.length() <= 0;
  }

  /**
   * An empty or null side never matches, not even another empty one.
   */
  static boolean equalsIgnoreCase(String text, String value) {
    if (isEmpty(text) || isEmpty(value)) {
      return false;
    }
    return text.equalsIgnoreCase(value);
  }


  /**
   * Exactly one slash is put between the parts when the base has none at the end. An empty child
   * returns the base, and an empty base returns the child.
   */
  private String joinPath(final String basePath, String childPath) {
    if (!isEmpty(childPath)) {
      if (!isEmpty(basePath)) {
        childPath = basePath + ((basePath.endsWith("/")) ? "" : "/") + childPath;
      }
    } else {
      childPath = basePath;
    }
    return childPath;
  }

  /**
   * The first parameter starts with "?", later ones with "&". An empty part leaves the URL
   * unchanged.
   */
  private String appendQuery(String url, String queryPart) {
    String ret2;
    if (!isEmpty(queryPart)) {
      ret2 = url + ((url.indexOf("?") < 0) ? "?" : "&") + queryPart;
    } else {
      ret2 = url;
    }
    return ret2;
  }

  private void sendRequest(int action, String url, String httpContent) {
    if (isEmpty(httpContent)) {
      executeRequestBytes(action, url, emptyData);
    } else {
      executeRequestBytes(action, url, ByteUtil.toBytes(httpContent));
    }
  }

  private void executeRequestBytes(int action, String query, byte[] body) {
    NetException error = null;
    setFollowRedirects(1);
    setUrl(query);
    setPostData(body);
    // The headers kept in this class are added after any headers already on the base connection
    // for this single request. An If-Match line that deleteEntry or updateEntry put in front
    // therefore comes first.
    if (getExtraHeaders().length() > 0) {
      super.setExtraHeaders(super.getExtraHeaders() + getExtraHeaders());
    }
    try {
      performAction(action);
    } catch (NetException e) {
      error = e;
    }
    // The merged extra headers are cleared even when the request failed, so headers such as
    // If-Match apply to one request only.
    super.setExtraHeaders("");
    byte[] rawData = getTransferredData();
    String content;
    // A leading UTF-8 byte order mark is dropped before decoding, so the text handed to the XML
    // parser starts at the root element. For a 10-byte response that begins with the 3 mark bytes,
    // only the last 7 bytes are decoded.
    if(ByteBuilder.startsWith(rawData, UTF8_BOM)) {
      content = ByteUtil.toTextRange(rawData, UTF8_BOM.length, rawData.length - UTF8_BOM.length);
    }
    else {
      content = ByteUtil.toText(rawData);
    }
    // A failed request whose server still sent a body is reported with that body as code 902, so
    // the service's own error text reaches the caller. Only an empty body rethrows the original
    // transport error.
    if(error != null) {
      if(isEmpty(content)) {
        throw error;
      }
      throw new NetException(902, content);
    }
    if (!isEmpty(content)) {
      parseResponse(content);
    }
  }

  /**
   * Dispatches on the root element name, ignoring case. "edmx" loads the schema, "feed" and
   * "entry" replace the entry list, and "error" is turned into an exception. Any other root only
   * leaves the text in the reader.
   */
  private void parseResponse(String response) {
    document.clear();
    document.setStrict(false);
    document.setRelative(true);
    document.setText(response);
    document.setPath("/");
    String tag = document.getNodeName();
    if (equalsIgnoreCase(tag, "edmx")) {
      parseMetadata();
    } else if (equalsIgnoreCase(tag, "feed")) {
      entries.clear();
      skipToken = "";
      document.setPath("/feed");
      context.setFeed(document.root);
      XmlNode child = document.root.getFirstChild();
      int index = 0;
      while (child != null) {
        if (equalsIgnoreCase("entry", child.getName())) {
          // The XPath index is taken from the entry count, not from the child index, so it stays
          // 1-based among entry elements only. The third entry element gets "/feed/entry[3]" even
          // if links come before it.
          AtomEntry3 entry = new AtomEntry3(child, document.root, index, "", "/feed/entry[" + (entries.size() + 1) + "]");
          entries.add(entry);
          notifyEntry(entry);
        } else if (equalsIgnoreCase("link", child.getName()) && child.hasAttribute("rel", "next")) {
          for (int i = 0; i < child.attributes.size(); i++) {
            NameValueAttribute attribute = (NameValueAttribute) child.attributes.get(i);
            if (equalsIgnoreCase(attribute.getName(), "href")) {
              String value = attribute.getValue();
              // Only the part after "$skiptoken=" in the next-page link is kept, up to the end of
              // the href. For "...Customers?$skiptoken='ALFKI'" the token becomes "'ALFKI'".
              // fetchEntries sends it back on the next call. If no next link is present, the
              // token is left empty.
              int skipTokenIndex = value.indexOf("$skiptoken=");
              if (skipTokenIndex >= 0) {
                skipToken = value.substring(skipTokenIndex + "$skiptoken=".length(), value.length());
              }
              break;
            }
          }
        } else if (equalsIgnoreCase("count", child.getName())) {
          // A count that cannot be parsed sets the total to 0 rather than failing the whole feed.
          try {
            totalCount = StringUtil.parseInt(document.getText());
          } catch (Exception ume) {
            totalCount = 0;
          }
        }
	child = child.getNextSibling();
	index++;
      }
      // Selecting entry 0 also copies its edit link into resourcePath, so a later update or delete
      // targets that entry. With an empty feed the default entry's edit link is used.
      SelectEntry(0);
    } else if (equalsIgnoreCase(tag, "entry")) {
      entries.clear();
      document.setPath("/entry");
      AtomEntry3 entry = new AtomEntry3(document.root, document.root, 0, "", "/entry");
      // An etag element in the entry body is preferred. The ETag response header is used only when
      // the body has none.
      String ent = document.getChildValue("etag");
      if(isEmpty(ent)) {
        ent = findEtagHeader();
      }
      if (!isEmpty(ent)) {
	entry.setEtag(ent);
      }
      entries.add(entry);
      notifyEntry(entry);
      SelectEntry(0);
    } else if (equalsIgnoreCase(tag, "error")) {
      // Builds "Code: X, Message: Y" from whichever of the two elements is present and non-empty.
      // Code 902 is thrown even if both are missing, with an empty message.
      String s = "";
      if (document.hasPath("/error/code") && !isEmpty(document.getText())) {
        s = "Code: " + document.getText();
      }
      if (document.hasPath("/error/message") && !isEmpty(document.getText())) {
        if (!isEmpty(s)) {
	  s += ", ";
	}
	s += "Message: " + document.getText();
      }
      throw new NetException(902, s);
    }
  }

  private String findEtagHeader() {
    String etag = "";
    for(int i = 0; i < this.headers.size(); i++) {
      NameValuePair header = (NameValuePair)headers.elementAt(i);
      if(equalsIgnoreCase(header.getName(), "etag")) {
        etag = header.getValue();
        break;
      }
    }
    return etag;
  }

  /**
   * Reads every Schema under /Edmx/DataServices in document order, then links each navigation
   * property to its Association. All selection indexes are reset first, because the old indexes
   * refer to the lists that were just cleared.
   */
  private void parseMetadata() {
    entitySets.clear();
    entityTypes.clear();
    complexTypes.clear();
    Vector associations = new Vector();
    complexPropertyIndex = 0;
    navigationIndex = 0;
    complexTypeIndex = 0;
    propertyIndex = 0;
    entitySetIndex = 0;
    document.setPath("/Edmx/DataServices");
    // Schema and child positions are 1-based XPath indexes. Schema[1] is the first schema.
    for (int n = 1; document.hasNode("/Edmx/DataServices/Schema[" + n + "]"); n++) {
      String namespace = document.getChildValue("Namespace");
      int count = document.getChildCount();
      for (int i = 1; i <= count; i++) {
        String path = "/Edmx/DataServices/Schema[" + n + "]/[" + i + "]";
	document.setPath(path);
	if (equalsIgnoreCase(document.getNodeName(), "EntityContainer")) {
          for (int n2 = 1; document.hasNode(path + "/EntitySet[" + n2 + "]"); n2++) {
            EntityElement entitySet = new EntityElement(namespace, document);
            notifyEntity(entitySet.getName());
            entitySets.add(entitySet);
          }
	} else if (equalsIgnoreCase(document.getNodeName(), "EntityType")) {
          entityTypes.add(new EntityType(namespace, document));
	} else if (equalsIgnoreCase(document.getNodeName(), "ComplexType")) {
          complexTypes.add(new ComplexType(namespace, document));
	} else if (equalsIgnoreCase(document.getNodeName(), "Association")) {
          associations.add(new Association(namespace, document));
	}
      }
    }
    for (int i3 = 0; i3 < entityTypes.size(); i3++) {
      EntityType entityType = (EntityType) entityTypes.get(i3);
      for (int j = 0; j < entityType.getNavigationProperties().size(); j++) {
        NavigationProperty navigationProperty = (NavigationProperty) entityType.getNavigationProperties().get(j);
        // Association names are matched as "Namespace.Name" without regard to case. An unknown
        // association or role aborts loading with code 903, and the lists stay partly filled.
        int association = findIndex(associations, navigationProperty.getAssociationName(), true);
        if (association < 0) {
          throw new NetException(903, "Cannot find relationship: " + navigationProperty.getAssociationName() + ".");
        }
        Association oAssociation = (Association) associations.get(association);
        navigationProperty.setFromName(oAssociation.getFromName());
        navigationProperty.setAssociationName(oAssociation.getAssociationName());
        AssociationEnd associationEnd = oAssociation.findEnd(navigationProperty.getFromName());
        if (associationEnd == null) {
          throw new NetException(903, "Cannot find from role: " + navigationProperty.getFromName() + ".");
        }
        navigationProperty.setFromType(associationEnd.getType());
        navigationProperty.setFromMultiplicity(associationEnd.getMultiplicity());
        navigationProperty.setFromName(associationEnd.getName());
        navigationProperty.setFromSet(associationEnd.getEntitySetName());
        // A role count of 0 leaves the multiplicity unchanged, so the to role's non-zero count
        // wins over the from role's.
        if (associationEnd.getCount() != 0) {
          navigationProperty.setMultiplicity(associationEnd.getCount());
        }
        AssociationEnd associationEnd2 = oAssociation.findEnd(navigationProperty.getToName());
        if (associationEnd2 == null) {
          throw new NetException(903, "Cannot find to role: " + navigationProperty.getToName() + ".");
        }
        navigationProperty.setToType(associationEnd2.getType());
        navigationProperty.setToMultiplicity(associationEnd2.getMultiplicity());
        navigationProperty.setToName(associationEnd2.getName());
        navigationProperty.setToSet(associationEnd2.getEntitySetName());
        if (associationEnd2.getCount() != 0) {
          navigationProperty.setMultiplicity(associationEnd2.getCount());
        }
      }
    }
    // Selects the first entity set, which also announces its properties. With no entity sets this
    // throws code 432.
    setEntitySetIndex(0);
  }

  /**
   * Returns the first match ignoring case, or -1 for an empty name or no match. When
   * includeNamespace is true the name must carry the namespace, such as "NorthwindModel.Customer".
   */
  private int findIndex(Vector vec, String name, boolean includeNamespace) {
    if (!isEmpty(name)) {
      for (int i = 0; i < vec.size(); i++) {
        SchemaItem namedItem = (SchemaItem) vec.get(i);
	if (equalsIgnoreCase(name, (includeNamespace ? namedItem.getNamespace() + "." : "") + namedItem.getName())) {
	  return i;
	}
      }
    }
    return -1;
  }

  /**
   * Accepts "entry[n]/..." with a 1-based n, which must be followed by "]/". "entry/..." means the
   * first entry, and a bare name with no slash means the selected entry. Any other path, or an n
   * that is not a number or is out of range, yields null.
   */
  private AtomEntry3 findEntryByPath(String path) {
    AtomEntry3 entry = null;
    if (!isEmpty(path)) {
      String p = path.toLowerCase();
      int index = p.indexOf("entry[");
      if (index >= 0) {
        int ind2 = p.indexOf("]/");
        if (ind2 != -1) {
          String s = p.substring(index + 6, ind2);
          int index2 = 0;
          try{
            index2 = Integer.parseInt(s);
	  }catch(Exception ik){ return entry; }
          if (index2 > 0 && index2 <= getEntryCount()) {
            entry = (AtomEntry3) entries.get(index2 - 1);
	  }
	}
      } else if (p.indexOf("entry/") >= 0) {
	entry = ((getEntryCount() > 0) ? ((AtomEntry3) entries.get(0)) : defaultEntry);
      } else if (p.indexOf("/") == -1) {
	entry = CurrentEntry();
      }
    }
    return entry;
  }
  
  
  /**
   * Paths already containing "properties/" are cut to start at "content/properties/" when present.
   * A bare property name is prefixed with the properties base taken from the entry's first
   * property URL. For "Name" with a first property URL ".../content/properties/ID", the result is
   * ".../content/properties/Name". The empty result when the entry has no properties makes callers
   * throw 207.
   */
  private String resolvePath(String path, AtomEntry3 entry) {
    String resolved;
    if (!isEmpty(path)) {
      int ind = path.indexOf("properties/");
      if (ind >= 0) {
        resolved = path.substring((path.indexOf("content/properties/") >= 0) ? path.indexOf("content/properties/") : ind);
      } else {
        String baseurl = null;
	if (entry != null && entry.getProperties().size() != 0) {
	  PropertyEntry prop = (PropertyEntry) entry.getProperties().get(0);
	  baseurl = prop.getUrl();	
	}
	// The recursion ends after one step, because the rebuilt path always contains "properties/".
	resolved = (baseurl != null) ? resolvePath(baseurl.substring(0, baseurl.indexOf("properties/") + "properties/".length( ))+path, entry) : "";
      }
    } else {
      resolved = "";
    }
    return resolved;
  }
  
  /**
   * The selected entry is sent as Atom XML with action 2, the same action sendCustomRequest uses
   * for POST. The response, if any, replaces the entry list.
   */
  public void createEntry() {
    AtomEntry3 entry = CurrentEntry();
    String url = joinPath(serviceRootUri, encodeUrlPart(resourcePath, false));
    url = appendQuery(url, query);
    setContentType("application/atom+xml");
    executeRequestBytes(2, url, entry.toAtomXml(document.getNamespaces(),false));
  }


  /**
   * An empty method means GET. Method names without a fixed action keep action 1 and are sent
   * through setHttpMethod. MERGE goes out as action 5 with its own method name.
   */
  public void sendCustomRequest(String method, String url, String body) {
    int action = 1;
    if (isEmpty(method)) {
      method = "GET";
    }
    String upper = method.toUpperCase();
    if (!equalsIgnoreCase(upper, "GET")) {
      if (equalsIgnoreCase(upper, "DELETE")) {
        action = 6;
      } else if (equalsIgnoreCase(upper, "HEAD")) {
        action = 3;
      } else if (equalsIgnoreCase(upper, "POST")) {
        action = 2;
      } else if (equalsIgnoreCase(upper, "PUT")) {
	action = 5;
      } else if (equalsIgnoreCase(upper, "MERGE")) {
        setHttpMethod(upper);
        action = 5;
      } else {
        setHttpMethod(upper);
      }
    }
    sendRequest(action, url, body);
  }

  public void deleteEntry() {
    // If-Match is added only when an ETag is known and no If-Match is already present. The check
    // is a case-insensitive substring search over both header sets.
    if (!isEmpty(getEtag()) && !hasHeader("If-Match")) {
      super.setExtraHeaders("If-Match:" + getEtag()+"\r\n" + super.getExtraHeaders());
    }
    sendRequest(6, appendQuery(joinPath(this.serviceRootUri, encodeUrlPart(this.resourcePath, false)), query), "");
    // The local entry is removed only after the request returned without exception, and the
    // selection then moves to the new last entry. Deleting the only entry passes -1, which clears
    // the list and resets the default entry. resourcePath then follows the selected entry.
    if (entryIndex < entries.size()) {
      entries.removeElementAt(entryIndex);
    }
    if (entryIndex >= entries.size()) {
      setEntryIndex(entries.size() - 1);
    }
    SelectEntry(entryIndex);
  }
  
  private boolean hasHeader(String headerName) {
    String headers = (super.getExtraHeaders() + extraHeaders);
    return (isEmpty(headers)) ? false : headers.toLowerCase().indexOf(headerName.toLowerCase()) >= 0;
  }
  
  public String getPropertyValue(String path) {
    AtomEntry3 entry = findEntryByPath(path);
    String resolvedPath = resolvePath(path, entry);
    if (entry == null || isEmpty(resolvedPath)) {
      throw new NetException(207, "Invalid xPath, please check if xPath is correct.");
    }
    return entry.getValue(resolvedPath);
  }


  public void setPropertyValue(String path, String value) {
    AtomEntry3 entry = findEntryByPath(path);
    String resolvedPath = resolvePath(path, entry);
    if (entry == null || isEmpty(resolvedPath)) {
      throw new NetException(207, "Invalid xPath, please check if xPath is correct.");
    }
    entry.setValue(resolvedPath, value);
  }


  public void fetchMetadata() {
    if (isEmpty(this.serviceRootUri)) {
      throw new NetException(901, "The ServiceRootURI must be set before get schema.");
    }
    String metadataUrl = this.serviceRootUri;
    // A root that already contains "$metadata" is used unchanged.
    if (metadataUrl.indexOf("$metadata") < 0) {
      metadataUrl = joinPath(metadataUrl, "$metadata");
    }
    sendRequest(1, metadataUrl, "");
  }

  public void fetchEntries() {
    if (isEmpty(this.serviceRootUri)) {
      throw new NetException(901, "The ServiceRootURI must be set before do action.");
    }
    // Options are added in a fixed order after the raw query, each joined with "?" or "&". For the
    // root ".../svc/", path "Orders" and top "5", the URL is ".../svc/Orders?$top=5".
    String url = joinPath(this.serviceRootUri, encodeUrlPart(this.resourcePath, false));
    url = appendQuery(url, this.query);
    if (!isEmpty(this.filter)) {
      url = appendQuery(url, "$filter=" + encodeUrlPart(this.filter, true));
    }
    if (!isEmpty(this.orderBy)) {
      url = appendQuery(url, "$orderby=" + encodeUrlPart(this.orderBy, true));
    }
    if (!isEmpty(this.select)) {
      url = appendQuery(url, "$select=" + encodeUrlPart(this.select, true));
    }
    if (!isEmpty(this.skip)) {
      url = appendQuery(url, "$skip=" + encodeUrlPart(this.skip, true));
    }
    if (!isEmpty(this.top)) {
      url = appendQuery(url, "$top=" + encodeUrlPart(this.top, true));
    }
    if (!isEmpty(this.skipToken)) {
      url = appendQuery(url, "$skiptoken=" + encodeUrlPart(this.skipToken, true));
    }
    sendRequest(1, url, "");
  }

  
  public void clearState() {
    Reset();
  }
  
  /**
   * Entity sets are matched by their bare name, ignoring case.
   */
  public void setEntitySetName(String entitySetName) {
    int index = findIndex(entitySets, entitySetName, false);
    if (index < 0) {
      throw new NetException(432, "Could not find schema entity: " + entitySetName + ".");
    }
    setEntitySetIndex(index);
  }
  
  public void setPropertyName(String propertyName) {
    EntityType entityType = CurrentEntityType();
    if (entityType == null) {
      throw new NetException(432, "Could not find schema property: " + propertyName + ".");
    }
    int index = findIndex(entityType.getProperties(), propertyName, false);
    if (index < 0) {
      throw new NetException(432, "Could not find schema property: " + propertyName + ".");
    }
    setPropertyIndex(index);
  }

  /**
   * The complex type is matched by its bare name without the namespace, unlike the lookup by
   * property type. Having no properties makes setComplexPropertyIndex(0) throw 432.
   */
  public void setComplexTypeName(String complexTypeName) {
    int index = findIndex(complexTypes, complexTypeName, false);
    if (index < 0) {
      throw new NetException(432, "Could not find schema complex type: " + complexTypeName + ".");
    }
    complexTypeIndex = index;
    setComplexPropertyIndex(0);
  }
  
  
  public void updateEntry() {
    AtomEntry3 entry = CurrentEntry();
    if (!isEmpty(getEtag()) && !hasHeader("If-Match")) {
      super.setExtraHeaders("If-Match:" + getEtag()+"\r\n" + super.getExtraHeaders());
    }
    String url = joinPath(serviceRootUri, encodeUrlPart(resourcePath, false));
    url = appendQuery(url, query);
    setContentType("application/atom+xml");
    executeRequestBytes(5, url, entry.toAtomXml(document.getNamespaces(), false));
  }
  
  
  /**
   * Sends the node at path, with its attributes and all document namespaces, as the request body
   * with its text replaced by value. It uses action 5, the same action sendCustomRequest uses for
   * PUT. The local copy is updated and a returned ETag is stored only after the request succeeded.
   */
  public void updateEntryXml(String path, String value) {
    document.setPath(path);
    XmlNode currentNode = document.cursor();
    XmlWriter writer = new XmlWriter(null, owner);
    writer.setIndent(" ");
    writer.writeStartDocument("1.0", true, true);
    writer.writeStartElement(currentNode.getName(), currentNode.getNamespace());
    for (int i = 0; i < document.getNamespaces().size(); i++) {
      XmlNamespace namespace = (XmlNamespace) (document.getNamespaces().get(i));
      String prefix = "xmlns";
      if (!isEmpty(namespace.getPrefix())) {
	prefix = "xmlns:" + namespace.getPrefix();
      }
      writer.writeAttribute(prefix, "", namespace.getUri());
    }
    for(int i = 0; i < currentNode.attributes.size(); i++) {
      NameValueAttribute attr = (NameValueAttribute)(currentNode.attributes.elementAt(i));
      String prefix = attr.getPrefix();
      if(!isEmpty(prefix)) {
        prefix += ":";
      }
      writer.writeAttribute(prefix + attr.getName(), attr.getNamespace(), attr.getValue());
    }
    writer.writeText(value);
    writer.writeEndElement();
    String url = appendQuery(joinPath(serviceRootUri, encodeUrlPart(resourcePath, false)), query);
    setContentType("application/xml");
    if (!isEmpty(getEtag()) && !hasHeader("If-Match")) {
      super.setExtraHeaders("If-Match:" + getEtag() +"\r\n"+ super.getExtraHeaders());
    }
    executeRequestBytes(5, url, writer.getBytes());
    // Needs an entry that findEntryByPath can resolve, otherwise 207 is thrown even though the
    // server update has already happened.
    setPropertyValue(path, value);
    String etag = findEtagHeader();
    if (!isEmpty(etag)) {
	setEtag(etag);
    }
  }
  
  public boolean hasProperty(String path) {
    return document.contains(path);
  }


  @Override
  protected String property(NameValueParam param) throws NetException {
    if (param.nameEquals("TransferredHeaders")) {
      if (param.isNoValue()) {
        return super.getStatusHeaderBuffer();
      }
    } else if (param.nameEquals("ReadFile") && !param.isNoValue()) {
      ByteBuilder data = new ByteBuilder();
      InputStream ins = null;
      try {
        ins = new BufferedInputStream(new FileInputStream(param.getValue()));
        byte[] buff = new byte[0x4000];
	int read;        
	while((read = ins.read(buff, 0, buff.length)) > 0) {
          data.appendRange(buff, 0, read);
	}
      } catch  (IOException e) {
        throw new NetException(305, "Can't read file \"" + param.getValue() + "\".");
      } finally {
        if (ins != null) {
          try { ins.close(); } catch (IOException c) { /* ignore close */ }
        }
      }
      parseResponse(data.toString());
    } else if (param.nameEquals("NameAndEmailFormat")) {
      if (param.isNoValue()) {
        return getNameFormat() + "";
      }
      setNameFormat(param.getInt());
    } else if(param.nameEquals("Category")) {  
      if (param.isNoValue()) {
        return CurrentEntry().getCategory();
      }
      CurrentEntry().setCategory(param.getValue());
      
    }else {
      // GenerateEntryXML is read-only. Setting it, like any other unknown name, goes to the base
      // class.
      if (param.nameEquals("GenerateEntryXML") && param.isNoValue()) {
         return StringUtil.encode(CurrentEntry().toAtomXml(document.getNamespaces(), true));
      } else {
          return super.property(param);
      }
    }
    return "";
  }
  
  public void notifyEntity(String entity) {
    if (oDataEventListener != null) {
      oDataEventListener.fireEntity(entity);
    }
  }
  
  private void notifyEntry(AtomEntry3 entry) {
    notifyEntryFields(entry.getId(), entry.getName(), entry.getTitle(), entry.getEtag());
  }
  
  public void notifyEntryFields(String id, String name, String title, String etag) {
    if (oDataEventListener != null) {
      oDataEventListener.fireEntry(id, name, title, etag);
    }
  }
  
  public void notifyProperty(String name, String type, boolean isComplex) {
    if (oDataEventListener != null) {
      oDataEventListener.fireProperty(name, type, isComplex);
    }
  }

  @Override
  public void fireConnected(int statusCode, String description) {
    if (oDataEventListener != null) {
      oDataEventListener.fireConnected(statusCode, description);
    }
  }
  
  @Override
  public void fireDisconnected(int statusCode, String description) {
    // The base class is notified before the listener.
    super.fireDisconnected(statusCode, description);
    if (oDataEventListener != null) {
      oDataEventListener.fireDisconnected(statusCode, description);
    }
  }

  @Override
  public void notifyHeader(String field, String value) {
    if (oDataEventListener != null) {
      oDataEventListener.fireHeader(field, value);
    }
  }

  @Override
  public void notifySetCookie(String name, String value, String expiration, String domain, String path, boolean secure) {
    if (oDataEventListener != null) {
      oDataEventListener.fireSetCookie(name, value, expiration, domain, path, secure);
    }
  }
  
  /**
   * Only direction 1 is passed on to the listener. Other directions are dropped.
   */
  @Override
  public void onProgress(int direction) {
    if (direction == 1) {
      if (oDataEventListener != null) {
        oDataEventListener.fireStartTransfer(direction);
      }
    }
  }

  @Override
  public void onTransferData(int direction, long progress, int bytesSent, byte[] text) {
    if (direction == 1) {
      if (oDataEventListener != null) {
        oDataEventListener.fireTransfer(direction, progress, bytesSent, text);
      }
    }
  }

  @Override
  public void onEnd(int direction) {
    if (direction == 1) {
      if (oDataEventListener != null) {
        oDataEventListener.fireEndTransfer(direction);
      }
    }
  }

  @Override
  public void fireError(int errorCode, String description) {
    if (oDataEventListener != null) {
      oDataEventListener.fireError(errorCode, description);
    }
  }

  @Override
  public void notifyStatus(String statusLine, int statusCode, String description) {
    if (oDataEventListener != null) {
      oDataEventListener.fireStatus(statusLine, statusCode, description);
    }
  }
}
