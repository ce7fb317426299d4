/*
 * Holds the three DSA domain values as ASN.1 integers, writes them as one tagged DER structure and
 * parses them back in the same order.
 */
package AllaRa;

class DsaParameters extends Asn1Decoder {
  CodecStage prime = new CodecStage();
  CodecStage subprime = new CodecStage();
  CodecStage generator = new CodecStage();

  public DsaParameters() {
    // 48 is the DER tag for a constructed SEQUENCE.
    tag = 48;
  }

  @Override
  public void writeTo(DerWriter out) throws NetException {
    DerWriter body = new DerWriter();
    prime.writeTo(body);
    subprime.writeTo(body);
    generator.writeTo(body);
    body.wrapWithTag(tag);
    out.write(body.toByteArray());
  }

  @Override
  protected int parseValue(byte[] data, int offset) {
    // Each value is parsed only after the previous one reports complete; the returned offset shows
    // how far parsing got.
    offset = prime.parse(data, offset);
    if (prime.complete) {
      offset = subprime.parse(data, offset);
      if (subprime.complete) {
        offset = generator.parse(data, offset);
        if (generator.complete)
          offset = skipEndOfContents(data, offset);
      }
    }
    return offset;
  }
}
