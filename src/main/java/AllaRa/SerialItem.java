package AllaRa;

/**
 * The IssuerAndSerialNumber SEQUENCE of a PKCS#7 RecipientInfo, kept as it is read.
 */
class SerialItem extends Asn1Decoder {

	public SerialItem() {
		tag = 0x30;
	}
}
