/*
 * Wraps one Atom entry as a tree of XmlElement nodes under root and reads or writes its fields
 * through short slash paths such as author/name or link@href, where the part after '@' names an
 * attribute of that element. Getters walk the tree with getValue. Setters go through setValue,
 * which builds missing elements, or through removeElement, which prunes elements left empty. Every
 * edit sets dirty, and toXml reuses cachedText until that happens. parseXml replaces the tree and,
 * when the entry sits at position in an owning document, swaps the new root into that document
 * too; type attributes map text, html, xhtml and application/xml to codes 0 to 3.
 */
package AllaRa;

import java.util.Vector;

public class AtomEntry2 extends XmlBase {
  /**
   * Fallback type code for each field, returned by the type getters when the element has no type
   * attribute. A type set before its element exists is kept here and applied when that element is
   * later written.
   */
  private int contentType = 0;
  private int rightsType = 0;
  private int summaryType = 0;
  private int titleType = 0;
  
  /**
   * Index of this entry's element among the owning document's children; -1 means it is not placed
   * in a document, so parseXml leaves the document alone.
   */
  public int position = -1; 
	protected XmlElement root = null; 
	private XmlElement document = null; 
  /**
   * True whenever the tree has changed since cachedText was produced or parsed; toXml rebuilds the
   * text only while this is set or the cache is empty.
   */
  public boolean dirty = true; 
  private String cachedText = ""; 
  /**
   * XmlNamespace items that writeEntry emits as xmlns declarations on the entry tag.
   */
  private Vector namespaces = new Vector(); 

	public AtomEntry2(XmlElement p_Root, XmlElement p_Document, int p_Position, String docText) {
	  super();
	  
	  // Without a given root an empty element named entry is created, so path lookups always start
	  // from a non-null node.
	  root = p_Root == null ? new XmlElement(p_Document, "", "entry", "", "entry", new Vector(), new Vector(), -1, -1) : p_Root;
	  
	  document = p_Document;  
	  position = p_Position; 
	  
	  // Text supplied together with a parsed tree already matches that tree, so the entry starts
	  // clean and toXml can return the text unchanged.
	  if (docText.length() > 0)
      dirty = false;
	  cachedText = docText; 
	}
	
	public AtomEntry2(String newTitle) {
    this(newTitle, "", "");
  }

  public AtomEntry2(String newTitle, String newContent) {
    this(newTitle, newContent, "");
  }

  /**
   * Runs the no-tree constructor first so root exists, then each setter adds its element; an empty
   * string for any argument adds nothing for that field.
   */
  public AtomEntry2(String newTitle, String newContent, String newHref) {
    this(null, null, -1, "");
    setTitle(newTitle);
    setContent(newContent);
    setLinkHref(newHref);
  }
	  
  public AtomEntry2() {
    this(null, null, -1, "");
  }

	public XmlElement getRoot() {
		return root;
	}

  public void setNamespaces(Vector newNamespaces) {
    namespaces = newNamespaces;
  }

	/**
	 * Linear search by attribute name only, ignoring any prefix; returns the first match or null.
	 */
	protected XmlAttribute findAttribute(Vector attrs, String attr) {
	  for (int i = 0; i < attrs.size(); i++) {
	    if (((XmlAttribute)attrs.elementAt(i)).getName().equals(attr))
	      return (XmlAttribute)attrs.elementAt(i);
	  }
	  
	  return null;
	}


	/**
	 * Expects element@attribute, e.g. content@type, with the element looked up as a direct child
	 * of root. The result is -1 when either the element or the attribute is absent; otherwise the
	 * value goes through parseTypeName, so an unrecognised name gives 0.
	 */
	public int getAttributeType(String attributePath) {
	  XmlElement node = root;
	  
	  int divider = attributePath.indexOf("@");
	  String attrName = attributePath.substring(divider + 1);
	  node = node.getChild(attributePath.substring(0, divider));
	   
	  // if the element and its attribute exist, parse the attribute as a type
	  return (node == null || findAttribute(node.attributes, attrName) == null) ? -1 : 
	    parseTypeName(findAttribute(node.attributes, attrName).getValue());
	}

	/**
	 * Each slash segment selects a child, and a segment with '@' after its first character also
	 * records an attribute name; only the last recorded one is used. For author/email the walk
	 * goes root, author, email and returns email's text; for link@href it returns the href value
	 * of the link child. Any missing element or attribute yields "".
	 */
	public String getValue(String xpath) {
	  String[] elements = StringUtil.split(xpath, "/");
	  
	  // descend to target node  
	  XmlElement node = root;
	  String attr = "";
	  for (int i = 0; i < elements.length; i++) {
	    String element = elements[i];
	    if (element.indexOf("@") > 0) {
	      attr = element.substring(element.indexOf("@") + 1);
	      element = element.substring(0, element.indexOf("@")); 
	    }
	    
	    node = node.getChild(element);
	    if (node == null) {
	      return "";
      }
	   }
	  
	  return attr.length() > 0 ? (findAttribute(node.attributes, attr) == null ? "" : 
	    findAttribute(node.attributes, attr).getValue()) : node.getText();      
	}

	public String getAuthorEmail() {
	  return getValue("author/email");
	}

	public String getAuthorName() {
	  return getValue("author/name");
	}

	public String getAuthorUri() {
	  return getValue("author/uri");
	}

  public String getCategoryLabel() {
    return getValue("category@label");
  }

  public String getCategoryScheme() {
    return getValue("category@scheme");
  }

  public String getCategoryTerm() {
    return getValue("category@term");
  }


	public String getContent() {
	  return getValue("content");
	}

	/**
	 * Prefers the type attribute on the content element; the stored contentType field answers only
	 * when that attribute is missing.
	 */
	public int getContentType() {    
    int attributeType = getAttributeType("content@type");
	  
    return attributeType == -1 ? contentType : attributeType;
	}
	  
	public String getContributorEmail() {
	  return getValue("contributor/email");
	}

	public String getContributorName() {
	  return getValue("contributor/name");
	}

	public String getContributorUri() {
	  return getValue("contributor/uri");
	}

	public String getCopyright() {
	  return getValue("copyright");
	}

	public String getCreated() {
	  return getValue("created");
	}
  
	public String getId() {
	  return getValue("id");
	}

	public String getIssued() {
	  return getValue("issued");
	}

  public String getLinkHref() {
    return getValue("link@href");
  }

  public String getLinkHreflang() {
    return getValue("link@hreflang");
  }

  public String getLinkLength() {
    return getValue("link@length");
  }

  public String getLinkRel() {
    return getValue("link@rel");
  }

  public String getLinkTitle() {
    return getValue("link@title");
  }

  public String getLinkType() {
    return getValue("link@type");
  }

  public String getModified() {
    return getValue("modified");
  }

  public String getPublished() {
   return getValue("published");
  }

	public String getRights() {
	  return getValue("rights");
	}

  public int getRightsType() {    
    int attributeType = getAttributeType("rights@type");
    
    return attributeType == -1 ? rightsType : attributeType;
  }
      
  public String getSource() {
    return getValue("source");
  }

	public String getSummary() {
	  return getValue("summary");
	}

	public int getSummaryType() {
	  
	  int attributeType = getAttributeType("summary@type");
	  
    return attributeType == -1 ? summaryType : attributeType;
	}

	public String getTitle() {
	  return getValue("title");
	}

	public int getTitleType() {	  
	  int attributeType = getAttributeType("title@type");
    
    return attributeType == -1 ? titleType : attributeType;
	}

  public String getUpdated() {
    return getValue("updated");
  }

  public void setAuthorEmail(String newAuthorEmail) {
    setValue("author/email", newAuthorEmail);
  }

  public void setAuthorName(String newAuthorName) {
    setValue("author/name", newAuthorName);
  }

  public void setAuthorUri(String newAuthorUri) {
    setValue("author/uri", newAuthorUri);
  }

  public void setCategoryLabel(String newCategoryLabel) {
    setValue("category@label", newCategoryLabel);
  }

  public void setCategoryScheme(String newCategoryScheme) {
    setValue("category@scheme", newCategoryScheme);
  }

  public void setCategoryTerm(String newCategoryTerm) {
    setValue("category@term", newCategoryTerm);
  }

  /**
   * Writes the text first so the element exists, then stamps the current type onto it; an empty
   * value removes the element and no type is written. E.g. setContentType(1) before any content
   * only stores the field, and a later setContent("x") writes type="html" from that field.
   */
  public void setContent(String newContent) {
    setValue("content", newContent);
    setTypeAttribute("content@type", getContentType(), newContent.length() == 0);
  }
    
  public void setContentType(int newContentType) {
    contentType = newContentType;
    setTypeAttribute("content@type", contentType, false);
  }

  public void setContributorEmail(String newContributorEmail) {
    setValue("contributor/email", newContributorEmail);
  }

  public void setContributorName(String newContributorName) {
    setValue("contributor/name", newContributorName);
  }

  public void setContributorUri(String newContributorUri) {
    setValue("contributor/uri", newContributorUri);
  }

  public void setCopyright(String newCopyright) {
    setValue("copyright", newCopyright);
  }

  public void setCreated(String newCreated) {
    setValue("created", newCreated);
  }

  public void setId(String newId) {
    setValue("id", newId);
  }

  public void setIssued(String newIssued) {
    setValue("issued", newIssued);
  }

  public void setLinkHref(String newLinkHref) {
    setValue("link@href", newLinkHref);
  }

  public void setLinkHreflang(String newLinkHreflang) {
    setValue("link@hreflang", newLinkHreflang);
  }

  public void setLinkLength(String newLinkLength) {
    setValue("link@length", newLinkLength);
  }

  public void setLinkRel(String newLinkRel) {
    setValue("link@rel" , newLinkRel);
  }

  public void setLinkTitle(String newLinkTitle) {
    setValue("link@title" , newLinkTitle);
  }

  public void setLinkType(String newLinkType) {
    setValue("link@type", newLinkType);
  }

  public void setModified(String newModified) {
    setValue("modified", newModified);
  }

  public void setPublished(String newPublished) {
    setValue("published", newPublished);
  }

  public void setRights(String newRights) {
    setValue("rights", newRights);
    // Same order as setContent: text first, then the type taken from the attribute or from the
    // rightsType field.
    setTypeAttribute("rights@type", getRightsType(), newRights.length() == 0);
  }

  public void setRightsType(int newRightsType) {    
    rightsType = newRightsType;
    setTypeAttribute("rights@type", rightsType, false);
  }

  public void setSource(String newSource) {
    setValue("source", newSource);
  }

  public void setSummary(String newSummary) {
    setValue("summary", newSummary);
    setTypeAttribute("summary@type", getSummaryType(), newSummary.length() == 0);
  }

  public void setSummaryType(int newSummaryType) {
    summaryType = newSummaryType;
    setTypeAttribute("summary@type", summaryType, false);
  }

  public void setTitle(String newTitle) {
    setValue("title", newTitle);
    setTypeAttribute("title@type", getTitleType(), newTitle.length() == 0);
  }

  public void setTitleType(int newTitleType) {
    titleType = newTitleType;
    setTypeAttribute("title@type", titleType, false);
  }

  public void setUpdated(String newUpdated) {
    setValue("updated", newUpdated);
  }

  /**
   * Splits element@attribute as getAttributeType does and acts only when that element is a direct
   * child of root. It then adds or overwrites the attribute with typeName(type), so a code outside
   * 0 to 3 writes an empty value. When toRemove is set, the child is removed first and there is
   * nothing left to update.
   */
  private void setTypeAttribute(String attributePath, int type, boolean toRemove) {
    XmlElement node = root;

    int divider = attributePath.indexOf("@");
    String attrName = attributePath.substring(divider + 1);
    String elementName = attributePath.substring(0, divider);

    if (toRemove)
      root.removeChildNamed(elementName);
    
    if (node.getChild(elementName) != null) {
      node = node.getChild(elementName);
      XmlAttribute xa = findAttribute(node.attributes, attrName);
      if (xa == null) {
        XmlAttribute xatr = new XmlAttribute("", attrName, "", typeName(type)); 
        node.attributes.add((Object)xatr);
      }
      else {
       xa.value = typeName(type);
      }
      dirty = true;
    }
  }
  
	public void setValue(String xpath, String value) {
	  // An empty value is treated as a deletion and handed to removeElement.
	  if (value.length() == 0) {
	    removeElement(xpath);
	    return;
	  }
	 
    String[] elements = StringUtil.split(xpath, "/");
    
    // locate node, or create if it doesn't exist
    XmlElement node = root;
    String attr = "";
    // Missing elements along the path are created in the Atom namespace, so
    // setValue("author/name", "x") on a bare entry builds author and then name under it.
    for (int i = 0; i < elements.length; i++) {
      String element = elements[i];
      if (element.indexOf("@") > 0) {
        attr = element.substring(element.indexOf("@") + 1);
        element = element.substring(0, element.indexOf("@")); 
      }
      
      if (node.getChild(element) != null) {
        node = node.getChild(element);
      }
      else {
        XmlElement tmp = new XmlElement();        
        tmp.setName("", element, "http://www.w3.org/2005/Atom/");
        
        node.addChild(tmp);
        node = node.getChild(element); // get the child just added
      }
    }

    // create or update...
    if (attr.length() > 0) {
      XmlAttribute xa = findAttribute(node.attributes, attr);
      if (xa == null) {
        XmlAttribute xatr = new XmlAttribute("", attr, "", value); 
        node.attributes.add((Object)xatr);
      }
      else {
        xa.value = value;
      }
      dirty = true;
    }
    else {
      node.setText(value);
      dirty = true;
    }
      
  }

  /**
   * Returns without marking dirty if any element on the path, or the named attribute, is missing.
   */
  private void removeElement(String xpath) {
    String[] elements = StringUtil.split(xpath, "/");
    
    // descend to target node
    XmlElement node = root;
    String attr = "";
    int i;
    for (i = 0; i < elements.length; i++) {
      String element = elements[i];
      if (element.indexOf("@") > 0) {
        attr = element.substring(element.indexOf("@") + 1);
        element = element.substring(0, element.indexOf("@")); 
      }
      
      if (node.getChild(element) == null) { 
        return; // doesn't exist
      }
      node = node.getChild(element);
    }
    
    // remove attribute if found
    if (attr.length() > 0) {
      XmlAttribute xa = findAttribute(node.attributes, attr);
      if (xa == null) {
        return;
      }
      node.attributes.remove((Object)xa);
    }
      
    // walk back up the path and remove empty nodes
    for (i = elements.length - 1; i >= 0; i--) {
      if (node.getChildCount() == 0 && (node.attributes.size() == 0 ||
        onlyTypeAttributes(node.attributes))) {
        // this node has no children and at most type attributes; remove it
        XmlElement parent = node.getParent();
        parent.removeChild(node);
        node = parent;
      }
      else { // not empty, stop 
        break;
      }
    }
    
    dirty = true;
  }

  /**
   * True when every attribute is named type, and also for an empty list, so an element holding
   * only its type attribute is still pruned.
   */
  private boolean onlyTypeAttributes(Vector v) {
    boolean allEmpty = true;
    for (int i = 0; i < v.size(); i++) {
      if (!((XmlAttribute)v.get(i)).getName().equals("type")) {
        allEmpty = false;
      }
    }
    return allEmpty;
  }
    
	public String toXml() {
	  // An entry with no child elements produces "" rather than an empty entry tag.
	  if (root == null || root.getChildCount() == 0) {
	    return "";
    }

    // return cached text if possible
    if (dirty || cachedText == null || cachedText.length() <= 0) {
      ByteBuilder xw = new ByteBuilder().setEncoding("utf-8");
  
      writeEntry(xw);
      cachedText = xw.toStringWithEncoding();
    }
    dirty = false;
    
	  return cachedText;
	}
	
	public void parseXml(String node) {
	  // Parses with the Atom namespace set on the reader; the new tree replaces root and the input
	  // text becomes the cache, so a following toXml returns it unchanged.
	  IcsReader xr = new IcsReader(this, new Object());
	  xr.setNamespace("http://www.w3.org/2005/Atom/");
    xr.parse(node, true, false);
    
    // update the owning document
    if (position > -1)
      document.setChildAt(xr.root, position);

    root = xr.root;    
    cachedText = node; // store for reuse
    dirty = false; 
	}

  public void writeEntry(ByteBuilder xw) {
    final  String ASCII_ENCODE = "utf-8";

     String indent = "";

    // A standalone entry gets an XML declaration and starts at column zero; an entry inside a
    // document is indented one tab and gets no declaration.
    if (document == null) {
      xw.appendString("<?xml version=\"1.0\" encoding=\"" +
        ASCII_ENCODE + "\"?>");
    }
    else {
      indent = "\t";
    }

    xw.appendString("\r\n" + indent + "<entry");
    for (int i = 0; i < namespaces.size(); i++) {
       XmlNamespace ns = (XmlNamespace)namespaces.get(i);
      
      xw.appendString(" xmlns");
      // A namespace whose prefix is xmlns is written as a default declaration xmlns="uri"; any
      // other prefix p is written as xmlns:p="uri".
      if (!ns.getPrefix().equals("xmlns")) { 
        xw.appendString(":");
        xw.appendString(ns.getPrefix());
      }
      xw.appendString("=\"");
      xw.appendString(ns.getUri());
      xw.appendString("\""); 
    }
    
    xw.appendString(">");

    writeChildren(root, xw, indent + "\t");

    xw.appendString("\r\n" + indent + "</entry>");
  }

  /**
   * Writes each child on a new line with one more tab per level. A node with neither children nor
   * text becomes a self-closing tag. A node with children writes them recursively, ignores its own
   * text and closes on its own line; a node with only text writes it inline through writeContent.
   */
  private void writeChildren(XmlElement parent, ByteBuilder xw, String indent) {
    final String LINE_BREAK = "\r\n";

    for (int i = 0; i < parent.getChildCount(); i++) {
       XmlElement node = parent.getChildAt(i);
 
      xw.appendString(LINE_BREAK + indent + "<" + node.getName());

      // add attributes if any
      for (int k = 0; k < node.attributes.size(); k++) {
         XmlAttribute attribute = (XmlAttribute)node.attributes.elementAt(k);
        // Attribute values are escaped including double quotes, and prefix:name is written only
        // when the prefix is non-empty.
        xw.appendString(" " + (attribute.getPrefix().length() > 0 ? 
          attribute.getPrefix() + ":" + attribute.getName() : 
          attribute.getName()) + "=\"" + escapeXml(attribute.getValue(), true) + "\"");
      }

      if (node.getChildCount() == 0 && node.getText().length() == 0) {
        xw.appendString("/>");
      }
      else {
        xw.appendString(">");
        if (node.getChildCount() > 0) {
          writeChildren(node, xw, indent + "\t"); // increase indent each level
          xw.appendString(LINE_BREAK + indent + "</" + node.getName() + ">");
        }
        else if (node.getText().length() > 0) {
          writeContent(node, xw);
          xw.appendString("</" + node.getName() + ">");
        }
      }
    }
  }

  private void writeContent(XmlElement node, ByteBuilder xw) {
    // Without a type attribute the text is escaped as plain text.
    if (findAttribute(node.attributes, "type") == null) {
      xw.appendString(escapeXml(node.getText(), false));
    }
    else {
       String content;
      // Text and html content is escaped, xhtml is written raw, and any other type writes the
      // text unchanged.
      switch (parseTypeName(findAttribute(node.attributes, "type").getValue())) {
        case 0 : // text
        case 1 : // html
          xw.appendString(escapeXml(node.getText(), false));
          break;
        case 2 : // xhtml is wrapped in a div unless it already starts with one
          content = node.getText();
          
          // Wraps unless the text contains div and no '>' comes before the first div. E.g.
          // "<p>hi</p>" has no div and is wrapped; "<div>x</div>" has div at index 1 and '>' at 4,
          // so it is written as is; "<p>div</p>" has '>' at 2 before div at 3, so it is wrapped.
          if (content.indexOf("div") < 0 || content.indexOf(">") < 
            content.indexOf("div")) {
            xw.appendString("<div xmlns=\"http://www.w3.org/1999/xhtml\">" +
              content + "</div>");  
          }
          else {
            xw.appendString(content);
          }
          
          break;
        case 3 : // application/xml
          xw.appendString(node.getText());
          break;
        default:
          xw.appendString(node.getText());
          break;
      }
    }
  }

  /**
   * Replaces <, > and & with entities in every case, and " only when attribute is true, so a"<b
   * becomes a"&lt;b as text and a&quot;&lt;b as an attribute value.
   */
  private static String escapeXml(String s, boolean attribute) {
    StringBuffer sb = new StringBuffer();    
    for (int i = 0; i < s.length(); i++) {
       char ch = s.charAt(i);
      switch (ch) {
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;");break;
        case '&': sb.append("&amp;"); break;
        case '"': 
          if (attribute)
            sb.append("&quot;"); 
          else
            sb.append(ch); 
          break;
        default: sb.append(ch); 
      }
    }
    return sb.toString();
  }

  /**
   * Inverse of parseTypeName for codes 0 to 3; any other code gives "".
   */
  private String typeName(int type) {
    switch (type) {
      case 0:
        return "text";
      case 1:
        return "html";
      case 2:
        return "xhtml";
      case 3:
        return "application/xml";
    }
    return "";
  }
    
  /**
   * Matching ignores case; text and every unrecognised name map to 0.
   */
  private int parseTypeName(String name) {
    if (name.equalsIgnoreCase("html"))
      return 1;
    else if (name.equalsIgnoreCase("xhtml"))
      return 2;  
    else if (name.equalsIgnoreCase("application/xml"))
      return 3;
    
    return 0;
  }
  
  @Override
  public Object clone() throws CloneNotSupportedException {    
    return super.clone();
  }
	
}
