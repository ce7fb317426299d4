package AllaRa;

/**
 * MD2, computed by the bcprov digest.
 */
public class MD2Hash extends DigestBase {

	public MD2Hash() {
		super(new org.bouncycastle.crypto.digests.MD2Digest());
	}
}
