package AllaRa;

/**
 * The library's error: a numeric code with a message. A wrapped system exception gets code 700
 * and a "System error: " message.
 */
public class NetException extends RuntimeException
{
	private int code;

	public NetException(int code, String message)
	{
		super(message);
		this.code = code;
	}

	public NetException(Throwable cause, int code, String message)
	{
		super(message, cause);
		this.code = code;
	}

	public NetException(Exception ex)
	{
		this(ex, 700, "System error: " + ex.getMessage());
	}

	public NetException(String message)
	{
		this(700, message);
	}

	public int getCode()
	{
		return code;
	}

	public int getErrorCode()
	{
		return code;
	}

	// The exception's message, or its class name when it has none.
	public static String messageOf(Exception ex)
	{
		return (ex.getMessage() != null) ? ex.getMessage() : ex.getClass().getName();
	}

	public static String describe(Exception ex)
	{
		return messageOf(ex);
	}

	// A library error keeps its code; any other is a system error (700).
	public static int codeOf(Exception ex)
	{
		return (ex instanceof NetException) ? ((NetException)ex).getCode() : 700;
	}
}
