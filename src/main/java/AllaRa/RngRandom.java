package AllaRa;

import java.security.SecureRandom;

/**
 * Fills each block it is given with random bytes.
 */
class RngRandom extends ByteConsumer {

	private SecureRandom random = new SecureRandom();

	@Override
	public void consume(byte[] data) {
		random.nextBytes(data);
	}
}
