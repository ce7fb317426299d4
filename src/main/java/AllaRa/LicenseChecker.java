package AllaRa;

/**
 * The library's licence check. No key can be verified here (the key format is not part of the
 * library), so every check refuses: components run only in their evaluation mode.
 */
public class LicenseChecker
{
	private static final int NOT_VERIFIED = 1;

	public LicenseChecker()
	{
	}

	/**
	 * A stable id of this machine and user; it is not a key.
	 */
	public static String LIC_GETNODEID()
	{
		String node = System.getProperty("user.name") + "@" + System.getProperty("os.name")
				+ "/" + System.getProperty("os.arch");
		return Integer.toHexString(node.hashCode()).toUpperCase();
	}

	public static void checkRuntimeKey(int productCode, Class component, String runtimeLicense)
	{
		throw new RuntimeException("The runtime license of " + component.getName()
				+ " cannot be verified: license keys cannot be checked in this build.");
	}

	// No machine key is found; the caller treats null as none.
	public static String checkMachineKey(int productCode, Class component, int[] status)
	{
		status[0] = NOT_VERIFIED;
		return null;
	}

	public static void checkMachineKey(int productCode, Class component, int[] status,
			String[] key, boolean quiet)
	{
		status[0] = NOT_VERIFIED;
		throw new RuntimeException("The installed license cannot be verified: license keys cannot be checked in this build.");
	}

	public int LIC_VERSIG(byte[] keyData, byte[] extra, byte[] runKey, byte[] seed)
	{
		return NOT_VERIFIED;
	}

	// Left as given: nothing can verify a key, so the bytes are not transformed.
	public void scrambleKey(byte[] key, byte first, byte second)
	{
	}

	public void fillKeyTertiary(byte[] key, int offset)
	{
	}
}
