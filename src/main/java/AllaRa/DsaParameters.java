package AllaRa;

class DsaParameters extends Asn1Decoder {
  Asn1Field prime = new Asn1Field();
  Asn1Field subprime = new Asn1Field();
  Asn1Field generator = new Asn1Field();

  /**
   * Tag 48 is a constructed SEQUENCE.
   */
  public DsaParameters() {
    tag = 48;
  }

  @Override
  public void writeTo(OutputBuffer out) throws NetException {
    OutputBuffer body = new OutputBuffer();
    prime.writeTo(body);
    subprime.writeTo(body);
    generator.writeTo(body);
    body.wrapWithTag(tag);
    out.write(body.toByteArray());
  }

  @Override
  protected int parseValue(byte[] data, int offset) {
    offset = prime.parse(data, offset);
    if (prime.decoded) {
      offset = subprime.parse(data, offset);
      if (subprime.decoded) {
        offset = generator.parse(data, offset);
        if (generator.decoded)
          offset = skipEndOfContents(data, offset);
      }
    }
    return offset;
  }
}
