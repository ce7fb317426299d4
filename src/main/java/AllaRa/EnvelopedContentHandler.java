package AllaRa;

/** An ASN.1 sequence holding a PKCS#12 bag: its type identifier, its tagged value and an optional attribute set. */
class EnvelopedContentHandler extends Asn1Decoder {

    Asn1ObjectId algorithmIdentifier = new Asn1ObjectId();
    ExplicitTaggedObject contentInfo = new ExplicitTaggedObject(0xA0);
    PKCS12AttributeSet parameters = new PKCS12AttributeSet();
    private boolean flagRead = false;

    public EnvelopedContentHandler() {
	super();
	tag = 0x30;
    }

    @Override
    protected int parseValue(byte[] data, int offset) {
	offset = algorithmIdentifier.decode(data, offset);

	if (algorithmIdentifier.valid) {
	    // Shrouded key bag. Its value is decoded as a ShroudedKeyBag.
	    if (algorithmIdentifier.value.equals("1.2.840.113549.1.12.10.1.2")) {
		offset = contentInfo.decodeTagged(data, offset, new ShroudedKeyBag());
		if (algorithmIdentifier.valid) {
		    if (!this.flagRead) {
			// When no bytes follow the value, the attribute set is treated as absent and decoding
			// stops here.
			if (offset >= data.length) {
			    return offset;
			}
			readEncryptedFlag(data, offset);
		    }

		    if (parameters.isPresent()) {
			offset = parameters.decode(data, offset);
		    }

		    offset = skipEndOfContents(data, offset);
		}
	    }
	    else if (algorithmIdentifier.value.equals("1.2.840.113549.1.12.10.1.3")) {
		// Certificate bag. Its value is decoded as a CertBag.
		offset = contentInfo.decodeTagged(data, offset, new CertBag());
		if (algorithmIdentifier.valid) {
		    if (!this.flagRead) {
			if (offset >= data.length) {
			    return offset;
			}
			readEncryptedFlag(data, offset);
		    }

		    if (parameters.isPresent()) {
			offset = parameters.decode(data, offset);
		    }
 
		    offset = skipEndOfContents(data, offset);
		}
	    }
	    else {
		// An unknown bag type can't be decoded, so it ends decoding with an error.
		throw new NetException(0xE0, "Unrecognized Content-Type object identifier " + algorithmIdentifier.value);
	    }
	}

	return offset;
    }


    /**
     * Looks at the next byte without moving on. A SET tag 0x31 marks the optional attribute set as
     * present, and any other byte marks it absent. After the first call, the flag is checked only
     * once per object.
     */
    private void readEncryptedFlag(byte[] data, int offset) {
        // check whether an attribute set follows the value
        int b = readUnsignedByte(data, offset);
        if (b == 0x31) {
            // a SET tag (0x31) means the attribute set is present
            parameters.setPresent(true);
        }
        else {
            // no attribute set
            parameters.setPresent(false);
        }

       this.flagRead = true;
    }

    @Override
    public void writeTo(DerWriter os) throws NetException {
        DerWriter collector = new DerWriter();

        // write the bag type object identifier
        algorithmIdentifier.writeTo(collector);

        // write the tagged value
        contentInfo.writeTo(collector);

        // write the attribute set with a SET tag (0x31)
	if (parameters.isPresent()) {
            // Forces the SET tag so that the attribute set is written under the same tag that
            // readEncryptedFlag looks for.
            parameters.setTag(0x31);
            parameters.writeTo(collector);
	}

        // encapsulate this in a sequence
        collector.wrap(this.tag);

        // write it to the output stream
        os.write(collector.toByteArray());
    }


}
