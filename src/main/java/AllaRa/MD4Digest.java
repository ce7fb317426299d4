package AllaRa;

/**
 * MD4, computed by the bcprov digest.
 */
public class MD4Digest extends DigestBase {

	public MD4Digest() {
		super(new org.bouncycastle.crypto.digests.MD4Digest());
	}
}
