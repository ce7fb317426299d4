/*
 * Declares two LDAP response callbacks: one for errors and one for a response's fields.
 */
package AllaRa;

public interface LdapResponseListener {
	public abstract void fireError(int errorCode, String errorMessage);

	public abstract void fireResponse(int clientHandle, String oid, String moreOids,
			int resultCode, int type, int serverControlsInputCount, String errorMessage,
			boolean secure);
}
