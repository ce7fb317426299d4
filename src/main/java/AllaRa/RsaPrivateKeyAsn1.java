package AllaRa;

/**
 * A PKCS#1 RSAPrivateKey: the version and the eight INTEGERs of the key. The other prime
 * infos of a multi-prime key are not read.
 */
class RsaPrivateKeyAsn1 extends Asn1Decoder {

	CodecStage version = new CodecStage();
	CodecStage modulus = new CodecStage();
	CodecStage publicExponent = new CodecStage();
	CodecStage privateExponent = new CodecStage();
	CodecStage prime1 = new CodecStage();
	CodecStage prime2 = new CodecStage();
	CodecStage exponent1 = new CodecStage();
	CodecStage exponent2 = new CodecStage();
	CodecStage coefficient = new CodecStage();

	public RsaPrivateKeyAsn1() {
		tag = 0x30;
	}

	@Override
	protected int parseValue(byte[] data, int offset) {
		CodecStage[] fields = { version, modulus, publicExponent, privateExponent, prime1, prime2,
				exponent1, exponent2, coefficient };
		for (int i = 0; i < fields.length; i++) {
			offset = fields[i].parse(data, offset);
			if (!fields[i].complete)
				return offset;
		}
		return skipEndOfContents(data, offset);
	}
}
