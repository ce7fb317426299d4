package AllaRa;

/**
 * A PKCS#12 shrouded key bag (PKCS#8 EncryptedPrivateKeyInfo): the encryption algorithm and the
 * encrypted key.
 */
class ShroudedKeyBag extends Asn1Decoder {

	FilterAdapter algorithm = new FilterAdapter();
	OctetStringDecoder encryptedData = new OctetStringDecoder();

	public ShroudedKeyBag() {
		tag = 0x30;
	}

	@Override
	protected int parseValue(byte[] data, int offset) {
		offset = algorithm.parse(data, offset);
		if (algorithm.complete) {
			offset = encryptedData.parse(data, offset);
			if (encryptedData.complete)
				offset = skipEndOfContents(data, offset);
		}
		return offset;
	}
}
