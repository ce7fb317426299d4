package AllaRa;

/**
 * MD5, computed by the bcprov digest.
 */
public class MD5Digest extends DigestBase {

	public MD5Digest() {
		super(new org.bouncycastle.crypto.digests.MD5Digest());
	}
}
