package AllaRa;

/**
 * PKCS#12 SafeContents: a SEQUENCE of SafeBag (EnvelopedContentHandler).
 */
class SafeContents extends ElementSequence {

	public SafeContents() {
		tag = 0x30;
	}

	@Override
	protected Asn1Decoder newChild() {
		return new EnvelopedContentHandler();
	}
}
