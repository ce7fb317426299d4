/*
 * Encodes and decodes a fixed sequence of four items (CodecStage, SerialItem, AbstractFilter,
 * ExtensionList) under tag 0x30, the DER SEQUENCE tag. The items are written and parsed in the
 * same order, so changing one side means changing the other.
 */
package AllaRa;

class DerSequence extends Asn1Decoder {

   public DerSequence() {
      tag = 0x30;
   }

   CodecStage versionItem = new CodecStage();
   SerialItem serialItem = new SerialItem();
   AbstractFilter algorithmItem = new AbstractFilter();
   ExtensionList keyItem = new ExtensionList();



   @Override
   public void writeTo(DerWriter out) throws NetException {
      // The items are first written into a separate writer so the whole content can be wrapped
      // with the tag before it is appended to out.
      DerWriter content = new DerWriter();

      versionItem.writeTo(content);
      serialItem.writeTo(content);
      algorithmItem.writeTo(content);
      keyItem.writeTo(content);

      content.wrap(tag);
      out.append(content.toByteArray());

   }


   @Override
   protected int parseValue(byte[] value, int position) {
      position = versionItem.parse(value, position);
      // Parsing stops at the first item that is not complete and returns the position reached.
      // Only after all four items finish are end-of-contents bytes skipped.
      if (!versionItem.complete) return position;
      position = serialItem.parse(value, position);
      if (!serialItem.complete) return position;
      position = algorithmItem.parse(value, position);
      if (!algorithmItem.complete) return position;
      position = keyItem.parse(value, position);
      if (!keyItem.complete) return position;
      position = skipEndOfContents(value, position);

      return position;
   }


}
