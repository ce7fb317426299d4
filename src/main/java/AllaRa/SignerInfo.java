package AllaRa;

/**
 * A PKCS#7 SignerInfo SEQUENCE, kept as it is read.
 */
class SignerInfo extends Asn1Decoder {

	public SignerInfo() {
		tag = 0x30;
	}
}
