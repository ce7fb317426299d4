package teltetix;

import AllaRa.ListView;
import AllaRa.XmlElement;

import java.util.List;

/**
 * The children of the element at Xmlp's XPath.
 */
public class XMLElementList extends ListView<XmlElement> {

  public XMLElementList(List list, boolean readOnly) {
    super(list, readOnly);
  }

}
