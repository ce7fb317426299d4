/*
 * Decodes and encodes an ASN.1 OBJECT IDENTIFIER (tag 6). When decoding completes, the content
 * bytes in value are parsed as base-128 subidentifiers and joined into a dotted string stored in
 * id. writeTo passes that string and the tag to DerWriter.writeObjectId.
 */
package AllaRa;

class ObjectIdentifier extends Asn1Decoder {
    String id;

    public ObjectIdentifier() {
        super();
        this.tag = 6;
    }

    @Override
    public void writeTo(DerWriter writer) throws NetException {

        writer.writeObjectId(this.id, this.tag);
    }

    @Override
    protected void onComplete() {
        int[] ids = this.readSubIds();
        this.id = toDottedString(ids);
    }

    private int[] readSubIds() throws NetException {
        final int MaxObjSubIds = 255;
        final int[] subIDBuf = new int[MaxObjSubIds];
        int subidCount = 1;   // first two subids share one encoded value

        if (this.contentLength == 0) {
            throw new NetException(446, "Error decoding.");
        }

        int encodedLen = this.contentLength;
        int cursor = 0;
        // Each subidentifier takes 7 bits per byte, most significant first, until a byte with its
        // high bit clear ends it; e.g. bytes 0x86 0x48 give (6<<7)+0x48 = 840.
        while (encodedLen > 0) {
            int subid = 0;
            do {
                int valRead = this.value[cursor++] & 0x00FF;
                // Rejecting any value with one of its top 7 bits set keeps the next 7-bit shift
                // from overflowing the 32-bit int.
                if ((subid & 0xfe000000) != 0) {// Check for carry in top 7 bits
                    throw new NetException(446, "Error decoding: subidentifier too loong.");
                }
                subid = (subid << 7) + (valRead & 0x007F);
                encodedLen--;
                if ((valRead & 0x0080) == 0) {//high bit marks a continued byte
                    // At most 254 encoded values fit, because slot 0 is kept free for splitting
                    // the first value.
                    if (subidCount == MaxObjSubIds) {
                        throw new NetException(446, "Error decoding: MaxObjID value (" + MaxObjSubIds + ") has been reached.");
                    }
                    subIDBuf[subidCount++] = subid;
                    break;
                }
            } while (true);
        }
        int[] intID = new int[subidCount];
        System.arraycopy(subIDBuf, 0, intID, 0, subidCount);

        // The first encoded value packs two arcs as 40*a+b: 42 becomes 1 and 2, so content bytes
        // 2A 03 decode to "1.2.3".
        int iValTemp = intID[1];
        intID[0] = iValTemp / 40;
        intID[1] = iValTemp % 40;
        return intID;
    }

    private static String toDottedString(int[] ints) {
        StringBuffer buff = new StringBuffer();
        int length = ints.length;
        int i;
        for (i = 0; i < length; i++) {
// print each value as unsigned
            buff.append(0x00FFFFFFFFL & (long) ints[i]);
            if (i < length - 1) {
                buff.append('.');
            }
        }
        return buff.toString();
    }
}
