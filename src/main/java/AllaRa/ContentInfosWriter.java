package AllaRa;

/**
 * The AuthenticatedSafe of a PFX: a SEQUENCE of ContentInfo (SuffixFilter).
 */
class ContentInfosWriter extends ElementSequence {

	public ContentInfosWriter() {
		tag = 0x30;
	}

	@Override
	protected Asn1Decoder newChild() {
		return new SuffixFilter();
	}
}
