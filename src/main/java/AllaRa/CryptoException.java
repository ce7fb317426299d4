package AllaRa;

/**
 * An error of a hash or cipher algorithm.
 */
public class CryptoException extends NetException {

	public CryptoException(String message) {
		super(message);
	}
}
