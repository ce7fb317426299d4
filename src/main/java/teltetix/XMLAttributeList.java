package teltetix;

import AllaRa.ListView;
import AllaRa.XmlAttribute;

import java.util.List;

/**
 * The attributes of the element at Xmlp's XPath.
 */
public class XMLAttributeList extends ListView<XmlAttribute> {

  public XMLAttributeList(List list, boolean readOnly) {
    super(list, readOnly);
  }

}
