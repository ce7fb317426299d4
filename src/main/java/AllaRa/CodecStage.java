package AllaRa;

import java.math.BigInteger;

/**
 * An INTEGER (tag 2); number holds its value once parsed.
 */
class CodecStage extends Asn1Decoder {

	int number = 0;

	public CodecStage() {
		tag = 2;
	}

	@Override
	protected void onComplete() {
		number = new BigInteger(value).intValue();
	}
}
