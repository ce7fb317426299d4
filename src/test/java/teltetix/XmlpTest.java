package teltetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import AllaRa.NetException;
import AllaRa.XmlAttribute;
import android.app.Application;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class XmlpTest {

    private static final String PART1 = "<?xml version=\"1.0\"?>\n<!-- note -->\n"
            + "<r xmlns=\"urn:r\" xmlns:p=\"urn:p\"><p:a k=\"v\">he";
    private static final String PART2 = "llo &amp; bye</p:a><b/></r>";

    private static final String DOC = "<r xmlns=\"urn:r\"><p:a xmlns:p=\"urn:p\" k=\"v\" p:m=\"w\">one</p:a>"
            + "<p:a xmlns:p=\"urn:p\">two</p:a><c><d/></c></r>";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static Xmlp parser() {
        return new Xmlp(RuntimeEnvironment.getApplication());
    }

    private static List<String> record(Xmlp p) throws Exception {
        List<String> events = new ArrayList<>();
        p.addXmlpEventListener(new XmlpEventListener() {
            public void PI(XmlpPIEvent e) { events.add("PI " + e.text); }
            public void characters(XmlpCharactersEvent e) {
                events.add("text " + new String(e.text, StandardCharsets.UTF_8));
            }
            public void comment(XmlpCommentEvent e) { events.add("comment " + e.text); }
            public void endElement(XmlpEndElementEvent e) {
                events.add("end " + e.namespace + " " + e.element + " " + e.QName + " " + e.isEmpty);
            }
            public void endPrefixMapping(XmlpEndPrefixMappingEvent e) { events.add("unmap " + e.prefix); }
            public void error(XmlpErrorEvent e) { events.add("error " + e.description); }
            public void evalEntity(XmlpEvalEntityEvent e) { events.add("entity " + e.entity); }
            public void ignorableWhitespace(XmlpIgnorableWhitespaceEvent e) { events.add("space"); }
            public void meta(XmlpMetaEvent e) { events.add("meta " + e.text); }
            public void specialSection(XmlpSpecialSectionEvent e) { events.add("section " + e.text); }
            public void startElement(XmlpStartElementEvent e) {
                events.add("start " + e.namespace + " " + e.element + " " + e.QName + " " + e.isEmpty);
            }
            public void startPrefixMapping(XmlpStartPrefixMappingEvent e) {
                events.add("map " + e.prefix + " " + e.URI);
            }
        });
        return events;
    }

    @Test
    public void parsesInPiecesAndFromFileFiringEventsInOrder() throws Exception {
        Xmlp pieces = parser();
        List<String> events = record(pieces);
        pieces.input(PART1);
        pieces.input(PART2);
        assertEquals(Arrays.asList("PI xml version=\"1.0\"", "space", "comment  note ", "space",
                "map  urn:r", "map p urn:p", "start urn:r r r false", "start urn:p a p:a false",
                "text hello & bye", "end urn:p a p:a false", "start urn:r b b true", "end urn:r b b true",
                "end urn:r r r false", "unmap ", "unmap p"), events);

        File file = tmp.newFile("doc.xml");
        Files.write(file.toPath(), (PART1 + PART2).getBytes(StandardCharsets.UTF_8));
        Xmlp fromFile = parser();
        List<String> fileEvents = record(fromFile);
        fromFile.parseFile(file.getPath());
        assertEquals(events, fileEvents);
    }

    @Test
    public void walksTheTreeByXPath() throws Exception {
        Xmlp p = parser();
        p.input(DOC);
        p.setXPath("/r/a[2]");
        assertEquals("a", p.getXElement());
        assertEquals("p", p.getXPrefix());
        assertEquals("urn:p", p.getXNamespace());
        assertEquals("r", p.getXParent());
        assertEquals("two", p.getXText());
        assertEquals("/r/p:a[2]", p.getXPath());

        p.setXPath("../[1]");
        assertEquals("one", p.getXText());
        assertEquals("v", p.attr("k"));
        assertEquals("w", p.attr("p:m"));
        XMLAttributeList attributes = p.getXAttributes();
        assertEquals(2, attributes.size());
        XmlAttribute m = attributes.get(1);
        assertEquals("m", m.getName());
        assertEquals("urn:p", m.getNamespace());
        assertEquals(2, p.getNamespaces().size());
        assertEquals("p", p.getNamespaces().get(0).getPrefix());

        p.setXPath("/");
        assertEquals(3, p.getXChildren().size());
        assertTrue(p.hasXPath("c/d"));
        assertFalse(p.hasXPath("/r/a[3]"));
        p.setXPath("/r/c/d");
        assertEquals("urn:r", p.getXNamespace());
        p.setXPath("..");
        assertEquals("<c><d/></c>", p.getXSubTree());
        try {
            p.setXPath("/r/x");
            fail();
        } catch (TelteTixException expected) {
        }
    }

    @Test
    public void malformedDocumentReportsItsPosition() throws Exception {
        Xmlp p = parser();
        try {
            p.input("<r>\n  <a></b>\n</r>");
            fail();
        } catch (TelteTixException ex) {
            assertEquals(102, ((NetException) ex.getCause()).getCode());
            assertTrue(ex.getMessage(), ex.getMessage().contains("line 2, column 6"));
        }

        Xmlp unfinished = parser();
        unfinished.input("<r><a>");
        try {
            unfinished.flush();
            fail();
        } catch (TelteTixException ex) {
            assertTrue(ex.getMessage(), ex.getMessage().contains("line 1, column 7"));
        }
    }

    @Test
    public void savedTreeLoadsBackTheSame() throws Exception {
        Xmlp p = parser();
        p.input(DOC);
        String path = new File(tmp.getRoot(), "doc.dom").getPath();
        p.saveDOM(path);

        Xmlp loaded = parser();
        loaded.loadDOM(path);
        loaded.setXPath("/");
        assertEquals(DOC, loaded.getXSubTree());
        loaded.setXPath("/r/a[1]");
        assertEquals("urn:p", loaded.getXNamespace());
        assertEquals("w", loaded.attr("m"));
    }
}
