package AllaRa;

/**
 * An error of a hash algorithm.
 */
public class HashException extends CryptoException {

	public HashException(String message) {
		super(message);
	}
}
