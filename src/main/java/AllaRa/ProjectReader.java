package AllaRa;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Reads a binary element tree. The file starts with a two-byte signature, then holds nodes
 * recursively. Each node has a name, a namespace, text, attributes and children, and every string
 * and count is prefixed by a 4-byte value.
 */
class ProjectReader {
    private byte[] lengthBuffer = new byte[4];
    /**
     * One namespace list is shared by every node read through this instance. registerName keeps
     * each prefix/URI pair only once.
     */
    private Vector names = new Vector();

    public void load(IcsReader writer, String path) throws NetException {
        // open the specified file
        InputStream stream = null;
        try {
            stream = new BufferedInputStream(new FileInputStream(new File(path)));

            // check the file signature
            checkSignature(stream);

            // reset the reader
            writer.reset();

            writer.setLoading(true);

            // read the root node
            writer.root = readNode(stream, writer, null);
        } catch (Exception e) {
            // Every failure, including a bad signature, is rethrown wrapped in a NetException. The
            // stream is closed in every case.
            throw new NetException(e);
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                }
            }
        }
    }

    private void checkSignature(InputStream stream) throws IOException {
        boolean isValid = true;
        byte[] signatureBuffer = new byte[2];
        int count = signatureBuffer.length;
        int n = stream.read(signatureBuffer, 0, count);

        // A short read of fewer than 2 bytes counts as an invalid signature, the same as wrong
        // bytes.
        boolean read = n == count;

        if (read) {
            if (!(signatureBuffer[0] == 7 && signatureBuffer[1] == 2)) {
                isValid = false;
            }
        } else {
            isValid = false;
        }

        if (!isValid) {
            throw new NetException(204, "Invalid signature found in file");
        }
    }

    /**
     * Recursion depth follows the nesting depth in the file. Field order: qualified name,
     * namespace URI, text, attributes, child count, children.
     */
    private XmlElement readNode(InputStream stream, IcsReader writer, XmlElement parent)
            throws IOException {
        // read info fields for this node
        String qualifiedName = readString(stream);
        String value = readString(stream);
        XmlNameInfo info = readInfo(writer, qualifiedName, value);

        String nodeValue = readString(stream);

        // read attributes
        Vector attributes = readEntries(stream, writer);

        // create the node
        XmlElement node = new XmlElement(parent, info, attributes, this.names, 0, 0);
        node.text.append(nodeValue);

        // read child count
        int childCount = readInt(stream);

        // read child nodes
        for (int i = 0; i < childCount; i++) {
            XmlElement child = readNode(stream, writer, node);
            node.addChild(child);
        }
        return node;
    }

    private Vector readEntries(InputStream stream, IcsReader writer) throws IOException {
// read attribute count
        int entryCount = readInt(stream);
        if (entryCount < 0) {
            throw new NetException(204, "Invalid attribute count found in file");
        }
        Vector attributes = new Vector();

// now read the attribute entries
        for (int i = 0; i < entryCount; i++) {
            XmlAttribute entry = readEntry(stream, writer);
            attributes.add(entry);
        }

        return attributes;
    }

    private XmlAttribute readEntry(InputStream stream, IcsReader writer) throws IOException {
// read fields for this entry
        String qualifiedName = readString(stream);
        String value = readString(stream);

        XmlNameInfo info = readInfo(writer, qualifiedName, value);

        String entryValue = readString(stream);
        XmlAttribute entry = new XmlAttribute(info.prefix, info.localName, info.namespaceUri, entryValue);

        return entry;
    }

    private String readString(InputStream stream) throws IOException {
// read the length of the string
        int length = readInt(stream);
        if (length < 0) {
            throw new NetException(204, "Invalid string length found in file");
        }
        String value;
        if (length == 0) {
            value = "";
        } else {
// read the string in chunks, so that only data actually present is buffered
            byte[] chunk = new byte[Math.min(length, 8192)];
            ByteArrayOutputStream out = new ByteArrayOutputStream(chunk.length);
            int remaining = length;
            // A short read loops until the declared length is filled. Reaching end of stream
            // before that is an error.
            while (remaining > 0) {
                int n = stream.read(chunk, 0, Math.min(remaining, chunk.length));
                if (n <= 0) {
                    throw new NetException(204, "Unexpected end of file");
                }
                out.write(chunk, 0, n);
                remaining -= n;
            }
            byte[] buffer = out.toByteArray();

// convert to string
            value = StringUtil.bytesToString(buffer, 0, buffer.length);
        }

        return value;
    }

    /**
     * value is the qualified name and uri its namespace. A colon at index 0 does not count as a
     * separator, so ":a" keeps the whole string as its local name.
     */
    private XmlNameInfo readInfo(IcsReader writer, String value, String uri)
            throws IOException {
// parse qualified name
        int index = value.indexOf(':');

// if none specified, use an empty string
        String prefix = "";
        String localName;

// is a prefix specified
        if (index > 0) {
// yes, parse out values
            prefix = value.substring(0, index);
            index++;
            localName = value.substring(index);
        } else {
// no, the specified name is the local name
            localName = value;
        }

// register the prefix
        registerName(prefix, uri);

// create the name info
        return writer.createNameInfo(value, prefix, localName, uri);
    }

    /**
     * A linear scan. The same prefix with a different URI is added as a separate entry.
     */
    private void registerName(String prefix, String uri) {
// check candidate against current list
        for (int i = 0; i < this.names.size(); i++) {
            XmlNamespace ni = (XmlNamespace) this.names.get(i);

// is prefix already in the list
            if (prefix.equals(ni.getPrefix()) && uri.equals(ni.getUri())) {
// yes
                return;
            }
        }

// add to the list
        XmlNamespace ni = new XmlNamespace(uri, prefix);
        this.names.add(ni);
    }

    /**
     * Reads into the shared lengthBuffer, so calls on one instance must not overlap.
     */
    private int readInt(InputStream stream) throws IOException {
// read the number
        stream.read(this.lengthBuffer, 0, 4);

// convert to int
        int len = StringUtil.readInt(this.lengthBuffer, 0, 4);

        return len;
    }
}
