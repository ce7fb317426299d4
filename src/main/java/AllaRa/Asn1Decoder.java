package AllaRa;

/**
 * ASN1 decoder class.
 */
class Asn1Decoder {

  int tag = 5;
  byte[] value = new byte[0];
  boolean checkTagMatch = true;
  boolean present = true;
  int headerLength = 0;
  int currentTag = 0;
  int contentLength = 0;
  boolean indefinite = false;
  boolean headerParsed = false;
  boolean complete = false;

  public void setTag(int tag) {
    this.tag = tag;
  }

  public void setCheckTagMatch(boolean checkTagMatch) {
    this.checkTagMatch = checkTagMatch;
  }

  public void setPresent(boolean present) {
    this.present = present;
  }

  public boolean isPresent() {
    return present;
  }

  public void writeTo(DerWriter destination) throws NetException {
    destination.writeElement(value, tag);
  }

  public void decode(byte[] remote) throws NetException {
    parse(remote, 0);
    if (!complete) {
      throw new NetException(447, "No more data.");
    }
  }

  public int decode(byte[] remote, int offset) throws NetException {
    return parse(remote, offset);
  }

  /**
   * Can be called again with more data: it resumes after the header, and the returned offset shows
   * how far it got.
   */
  public int parse(byte[] remote, int offset) throws NetException {
    if (complete) return offset; // Nothing to do

    if (!headerParsed) {
      offset = parseHeader(remote, offset);
      if (!headerParsed) return offset;
      // A definite length of 0 completes at once without checking the tag.
      if (indefinite || (contentLength != 0)) {
        if (checkTagMatch) checkTag();
      } else {
        complete = true;
        return offset;
      }
    }

    offset = parseValue(remote, offset);
    if (complete) onComplete();
    return offset;
  }

  protected int parseValue(byte[] remote, int offset) {

    if (indefinite) {
      // indefinite-length values are not supported
      throw new NetException(702, "Not implemented.");
    }

    // Until all contentLength bytes are present, this returns the offset unchanged and complete
    // stays false.
    if (headerParsed && (contentLength + offset) <= remote.length) {
      value = StringUtil.copyRange(remote, offset, contentLength);
      offset += contentLength;
      complete = true;
      offset = skipEndOfContents(remote, offset);
    }

    return offset;
  }

  protected void onComplete() {
    // do nothing.
  }

  /**
   * returns: the offset parsed until now; if the length octets are not all
   * available yet, the offset of the header start.
   */

  public int parseHeader(byte[] remote, int offset) {
    // Returns the same offset while fewer than 2 bytes are there, so headerParsed stays false and
    // the caller can try again.
    if (remote.length - offset < 2) return offset; // not enough octets for the tag and length fields.
    currentTag = readUnsignedByte(remote, offset++);
    if ((currentTag & 0x1F) == 0x1F) {
      // multi-octet tag numbers are not supported
      throw new NetException(305, "Unsupported version.");
    }
    int t = readUnsignedByte(remote, offset++);

    // Ignoring the constructed bit 0x20, a 0 tag with a 0 length is the end-of-contents marker.
    complete = ((currentTag & ~0x20) == 0) && ((t & ~0x20) == 0);
    if (complete) {
      return offset; // end of contents tag
    }

    if ((t & 0x80) > 0) { /* Multi Octet length */
      byte octets = (byte) (t & 0x7F);
      indefinite = (octets == 0);
      if (indefinite) { /* Indefinite length */
        headerParsed = true;
        return offset;
      }
      // Up to four length bytes fit in an int, but four bytes with the top bit set give a negative
      // length.
      if (octets > 4) {
        // length fields over four octets are not supported
        throw new NetException(446, "Error decoding.");
      }
      contentLength = 0; /* reget the actual length */
      // Steps back over the tag and the first length byte, so a retry reads the whole header
      // again.
      if (offset + octets > remote.length) return offset - 2; // not enough data

      int bytesConsumed = 2;
      for (int i = 0; i < octets; i++, bytesConsumed++, offset++) {
        contentLength <<= 8;
        contentLength |= readUnsignedByte(remote, offset);
      }

      headerParsed = true;
      headerLength = bytesConsumed;
    } else { /* contentLength octet itself */
      contentLength = t;
      headerParsed = true;
      headerLength = 2;
    }

    return offset;
  }

  protected int readUnsignedByte(byte[] remote, int index) {
    return remote[index] & 0xFF;
  }

  public byte[] getBytes() {
    return readValue().data;
  }

  public ByteChunk readValue() throws NetException {
    DerWriter dw = new DerWriter();
    writeTo(dw);

    return dw.toByteChunk();
  }

  protected void checkTag() throws NetException {
    // The constructed bit (0x20) is masked, so the primitive and constructed forms of the same tag
    // match.
    if ((currentTag & ~0x20) != (tag & ~0x20)) {
      throw new NetException(222, "ASN type mismatch. Expected: " + tag + " Found: " + currentTag);
    }
  }

  /**
   * Makes the tag found in the data the expected tag.
   */

  public void adoptTag() {
    tag = currentTag;
  }

  public int skipEndOfContents(byte[] remote, int offset) {
    if (!indefinite) {
      complete = true;
      return offset;
    }

    if (offset + 1 >= remote.length) return offset; // not enough data 
    if (readUnsignedByte(remote, offset++) != 0 || readUnsignedByte(remote, offset++) != 0) {
      // not an end of contents tag 
      throw new NetException(446, "Error decoding.");
    }
    complete = true;
    return offset;
  }

  // Writes the fields that are complete as the contents under this element's tag.
  protected void writeFields(DerWriter destination, Asn1Decoder... fields) throws NetException {
    DerWriter contents = new DerWriter();
    for (Asn1Decoder field : fields)
      if (field.complete)
        field.writeTo(contents);
    contents.wrap(tag);
    destination.write(contents.toByteArray());
  }

}
