package teltetix;

import java.util.EventListener;

/**
 * Receives the events of Xmlp; a Throwable a method throws is reported to the engine.
 */
public interface XmlpEventListener extends EventListener {

  void PI(XmlpPIEvent e);
  void characters(XmlpCharactersEvent e);
  void comment(XmlpCommentEvent e);
  void endElement(XmlpEndElementEvent e);
  void endPrefixMapping(XmlpEndPrefixMappingEvent e);
  void error(XmlpErrorEvent e);
  void evalEntity(XmlpEvalEntityEvent e);
  void ignorableWhitespace(XmlpIgnorableWhitespaceEvent e);
  void meta(XmlpMetaEvent e);
  void specialSection(XmlpSpecialSectionEvent e);
  void startElement(XmlpStartElementEvent e);
  void startPrefixMapping(XmlpStartPrefixMappingEvent e);

}
