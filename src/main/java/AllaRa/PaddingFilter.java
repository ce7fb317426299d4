package AllaRa;

/**
 * The [0] certificates of a PKCS#7 SignedData, kept as they are read.
 */
class PaddingFilter extends Asn1Decoder {

	public PaddingFilter() {
		tag = 0xA0;
	}
}
