package AllaRa;

/**
 * A certificate of a key store with the id that ties it to its private key (hostName) and its
 * friendly name (address).
 */
class AddressEntry {

	String hostName = "";
	String address = "";
	AddressInfo info = null;
}
