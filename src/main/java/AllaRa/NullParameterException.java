package AllaRa;

/**
 * A required parameter was null.
 */
public class NullParameterException extends NetException {

	public NullParameterException(String parameterName) {
		super("Parameter must not be null: " + parameterName);
	}
}
