/*
 * Asn1Decoder that expects tag 4, so tag checks and writing both use 4.
 */
package AllaRa;

class OctetStringDecoder extends Asn1Decoder {

  public OctetStringDecoder() {
    super();
    tag = 4;
  }

  @Override
  public void writeTo(DerWriter destination) throws NetException {
    destination.writeElement(value, tag);
  }

}
