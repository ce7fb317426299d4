/*
 * Encodes and decodes an ASN.1 SEQUENCE (tag 48) that holds three required components and then an
 * optional context-specific [0] component (tag 160). Encoding writes the children that are present
 * into a scratch writer, then wraps them in the sequence header. Parsing feeds the same children
 * in order. It returns early with the position reached whenever a child is not yet complete.
 * markerSeen records that the check for the optional component has been made, so its lookahead
 * byte is read once.
 */
package AllaRa;

class ChannelCodec extends Asn1Decoder
{
    PassthroughBase headerCodec;
    FilterAdapter imageCodec;
    OctetStringDecoder textInputCodec;
    AttributeValueSet skipCodec;
    private boolean markerSeen;

    public ChannelCodec()
    {
        headerCodec = new PassthroughBase();
        imageCodec = new FilterAdapter();
        textInputCodec = new OctetStringDecoder();
        skipCodec = new AttributeValueSet();
        markerSeen = false;
        tag = 48;
        // The optional component starts absent; only applyMarker switches it on.
        skipCodec.setPresent(false);
        skipCodec.tag = 160;
    }

    @Override
    public void writeTo(DerWriter writer) throws NetException
    {
        DerWriter writer2 = new DerWriter();
        headerCodec.writeTo(writer2);
        imageCodec.writeTo(writer2);
        textInputCodec.writeTo(writer2);
        if(skipCodec.isPresent())
        {
            skipCodec.setTag(160);
            skipCodec.writeTo(writer2);
        }
        writer2.wrap(tag);
        writer.write(writer2.toByteArray());
    }

    @Override
    protected int parseValue(byte inArray[], int curPos)
    {
        // Offset just past this sequence's content. If the three required parts end exactly here,
        // there is no optional part to look for.
        int valSpan = curPos + contentLength;
        curPos = headerCodec.parse(inArray, curPos);
        if(!headerCodec.complete)
            return curPos;
        curPos = imageCodec.parse(inArray, curPos);
        if(!imageCodec.complete)
            return curPos;
        curPos = textInputCodec.parse(inArray, curPos);
        if(!textInputCodec.complete)
            return curPos;
        if(curPos == valSpan)
            return skipEndOfContents(inArray, curPos);
        if(!markerSeen)
        {
            // With too few bytes to see the next tag, it returns without setting markerSeen, so
            // the check is retried on a later call.
            if(curPos >= inArray.length)
                return curPos;
            applyMarker(inArray, curPos);
        }
        if(skipCodec.isPresent())
        {
            curPos = skipCodec.parse(inArray, curPos);
            if(!skipCodec.complete)
                return curPos;
        }
        return skipEndOfContents(inArray, curPos);
    }

    private void applyMarker(byte msg[], int pos)
    {
        // Peeks one byte without advancing; 160 is the [0] tag, so a match means the optional part
        // is present.
        if(readUnsignedByte(msg, pos) == 160)
            skipCodec.setPresent(true);
        markerSeen = true;
    }
}
