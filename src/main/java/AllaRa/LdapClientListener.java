/*
 * Declares the callbacks an LDAP client reports events through: connecting, connection status,
 * disconnecting, errors, operation results, extended responses, and search output. Search output
 * arrives as entries, references and pages, followed by a completion event. Every callback except
 * fireError carries the client handle, which ties the event to a connection.
 */
package AllaRa;

public interface LdapClientListener {
	public abstract void fireConnected(int clientHandle, String statusMessage);

	public abstract void fireConnectionStatus(String connectionId, int clientHandle,
			String statusMessage);

	public abstract void fireDisconnected(int clientHandle, String statusMessage);

	public abstract void fireError(int errorCode, String errorMessage);

	public abstract void fireExtendedResponse(int clientHandle, String oid, int resultCode,
			String diagnostics, String matchedDN, byte[] tag);

	public abstract void fireResult(int clientHandle, String diagnostics, int resultCode,
			String matchedDN);

	public abstract void fireSearchComplete(int clientHandle, String diagnostics, int resultCode,
			String matchedDN);

	/**
	 * abort is an array so that the implementation can write a value into it for the caller to
	 * read back.
	 */
	public abstract void fireSearchPage(int clientHandle, String searchId, int state,
			String searchExpression, boolean[] abort);

	public abstract void fireSearchResult(int clientHandle, String distinguishedName);

	public abstract void fireSearchResultReference(int clientHandle,
			String searchResultReference);
}
