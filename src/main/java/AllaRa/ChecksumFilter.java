package AllaRa;

/**
 * The [1] CRLs of a PKCS#7 SignedData, kept as they are read.
 */
class ChecksumFilter extends Asn1Decoder {

	public ChecksumFilter() {
		tag = 0xA1;
	}
}
