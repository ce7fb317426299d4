package teltetix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import AllaRa.AdapterBase;
import android.app.Application;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import javax.xml.parsers.DocumentBuilderFactory;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class XmlwTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static void writeDocument(Xmlw w) throws TelteTixException {
        w.writeXMLDeclaration("1.0", false, true);
        w.startElement("urn:a", "doc");
        w.writeAttribute("", "id", "7");
        w.startElement("urn:b", "p:item");
        w.writeAttribute("urn:b", "p:kind", "x & y");
        w.writeString("text <1>");
        w.endElement();
        w.writeCData("raw <b>");
        w.writeComment("note");
        w.writeElement("urn:a", "last", "v");
        w.close();
    }

    private static void checkDocument(byte[] xml) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        Document d = f.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
        assertEquals("1.0", d.getXmlVersion());
        assertEquals("utf-8", d.getXmlEncoding());
        Element doc = d.getDocumentElement();
        assertEquals("urn:a", doc.getNamespaceURI());
        assertEquals("doc", doc.getLocalName());
        assertEquals("7", doc.getAttribute("id"));
        List<Node> kids = new ArrayList<>();
        for (Node n = doc.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() != Node.TEXT_NODE || n.getNodeValue().trim().length() > 0) kids.add(n);
        }
        assertEquals(4, kids.size());
        Element item = (Element) kids.get(0);
        assertEquals("urn:b", item.getNamespaceURI());
        assertEquals("p:item", item.getTagName());
        assertEquals("x & y", item.getAttributeNS("urn:b", "kind"));
        assertEquals("text <1>", item.getTextContent());
        assertEquals(Node.CDATA_SECTION_NODE, kids.get(1).getNodeType());
        assertEquals("raw <b>", kids.get(1).getNodeValue());
        assertEquals(Node.COMMENT_NODE, kids.get(2).getNodeType());
        assertEquals("note", kids.get(2).getNodeValue().trim());
        Element last = (Element) kids.get(3);
        assertEquals("urn:a", last.getNamespaceURI());
        assertEquals("v", last.getTextContent());
    }

    @Test
    public void writesDocumentToMemoryAndFile() throws Exception {
        Xmlw memory = new Xmlw(RuntimeEnvironment.getApplication());
        writeDocument(memory);
        checkDocument(memory.getOutputData());
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        File file = new File(tmp.getRoot(), "out.xml");
        Xmlw toFile = new Xmlw(RuntimeEnvironment.getApplication());
        toFile.setOutputFile(file.getPath());
        writeDocument(toFile);
        assertArrayEquals(memory.getOutputData(), Files.readAllBytes(file.toPath()));
        assertEquals(0, toFile.getOutputData().length);
    }

    @Test
    public void errorClosingTheOutputReachesTheCaller() throws Exception {
        Xmlw w = new Xmlw(RuntimeEnvironment.getApplication());
        w.config("CloseStream=true");
        w.setOutputStream(new ByteArrayOutputStream() {
            @Override
            public void close() throws IOException {
                throw new IOException("disk full");
            }
        });
        w.startElement("", "doc");
        try {
            w.close();
            fail("close reported success");
        } catch (TelteTixException expected) {
        }
    }

    @Test
    public void engineErrorReachesListener() throws Exception {
        Xmlw w = new Xmlw(RuntimeEnvironment.getApplication());
        List<XmlwErrorEvent> got = new ArrayList<>();
        w.addXmlwEventListener(got::add);
        Field engine = Xmlw.class.getDeclaredField("engine");
        engine.setAccessible(true);
        ((AdapterBase) engine.get(w)).fireError(401, "No elements are currently open.");
        assertEquals(1, got.size());
        assertSame(w, got.get(0).getSource());
        assertEquals(401, got.get(0).errorCode);
        assertEquals("No elements are currently open.", got.get(0).description);
    }

    @Test
    public void withoutContextEveryMethodIsRefused() throws Exception {
        Xmlw w = new Xmlw();
        for (int i = 0; i < 2; i++) {
            try {
                w.writeComment("x");
                fail();
            } catch (RuntimeException ex) {
                assertTrue(ex.getMessage(), ex.getMessage().contains("cannot be verified"));
            }
        }
        assertEquals(0, w.getOutputData().length);
    }
}
