package teltetix;

import AllaRa.ListView;
import AllaRa.XmlNamespace;

import java.util.List;

/**
 * The namespaces in scope in Xmlp.
 */
public class XMLNamespaceList extends ListView<XmlNamespace> {

  public XMLNamespaceList(List list, boolean readOnly) {
    super(list, readOnly);
  }

}
