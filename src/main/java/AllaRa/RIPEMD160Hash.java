package AllaRa;

/**
 * RIPEMD-160, computed by the bcprov digest.
 */
public class RIPEMD160Hash extends DigestBase {

	public RIPEMD160Hash() {
		super(new org.bouncycastle.crypto.digests.RIPEMD160Digest());
	}
}
