package AllaRa;

/**
 * A private key of a PKCS#12 store, still encrypted, with its local key id (alias) and friendly
 * name.
 */
class KeyStoreEntry {

	String alias = "";
	String friendlyName = "";
	ShroudedKeyBag keyBag = null;
}
