/*
 * Writes the node tree held by an IcsReader to a binary file: a two-byte header, then a
 * depth-first dump of each node's name, namespace, text, attributes and child count, with each
 * node's children following it. Strings are written as a length then their bytes, and integers
 * through StringUtil.intToBytes, so a reader must consume the fields in exactly this order.
 */
package AllaRa;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

class BinaryWriter {
  public void save(IcsReader reader, String filePath) throws NetException {
    OutputStream out = null;
    try {
      out = new BufferedOutputStream(new FileOutputStream(new File(filePath)));
      this.writeHeader(out);
      this.writeNode(out, reader.root);
    }
    catch (Exception e) {
      // Any failure, such as a path that cannot be opened, is wrapped in NetException; the finally
      // block still closes the stream.
      throw new NetException(e);
    }
    finally {
      if (out != null) {
        try {
          out.close();
          out = null;
        }
        catch (IOException ignore) {}
      }
    }
  }

  // writes: 07 02
  private void writeHeader(OutputStream out) throws IOException {
    byte[] b = new byte[] {0x07, 0x02};
    out.write(b, 0, b.length);
  }

  // writes: node name, namespace, text, attributes, child count
  // child nodes are handled recursively
  private void writeNode(OutputStream out, XmlNode node) throws IOException {

    this.writeString(out, node.getName());
    this.writeString(out, node.getNamespace());
    this.writeString(out, node.getText());

    // attributes
    int count = node.attributes.size();
    this.writeInt(out, count);

    for (int i = 0; i < count; i++) {
      XmlAttribute attr = (XmlAttribute)node.attributes.get(i);
      this.writeProperty(out, attr);
    }

    // child count
    this.writeInt(out, node.getChildCount());

    // do children (recursively)
    XmlNode child = node.getFirstChild();
    // Each child is written in full, with all its descendants, before its next sibling starts,
    // right after the parent's child count.
    while (child != null) {
      this.writeNode(out, child);
      child = child.getNextSibling();
    }
  }

  private void writeProperty(OutputStream out, XmlAttribute attr) throws IOException {

    String prefix = attr.getPrefix();
    if (prefix != null && prefix.length() > 0) {
      // A prefixed attribute is stored as one name field, e.g. prefix xml and name lang are
      // written as xml:lang.
      this.writeString(out, prefix + ":" + attr.getName());
    }
    else {
      this.writeString(out, attr.getName());
    }
    this.writeString(out, attr.getNamespace());
    this.writeString(out, attr.getValue());
  }

  // writes length, then string value
  private void writeString(OutputStream out, String strVal) throws IOException {
    // Null and empty strings both encode as a bare zero length, so the two cannot be told apart
    // when reading.
    if (strVal == null || strVal.length() == 0) {
      this.writeInt(out, 0);
    }
    else {
      // The length written is the character count from length(), not the length of the byte array
      // written after it.
      this.writeInt(out, strVal.length());

      byte[] b = StringUtil.toBytes(strVal);
      out.write(b, 0, b.length);
    }
  }

  // writes an int value
  private void writeInt(OutputStream out, int value) throws IOException {
    byte[] b = StringUtil.intToBytes(value);
    out.write(b, 0, b.length);
  }
}
