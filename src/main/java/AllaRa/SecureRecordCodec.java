package AllaRa;

/**
 * The MacData SEQUENCE that may end a PFX, kept as it is read; off until one is seen.
 */
class SecureRecordCodec extends Asn1Decoder {

	public SecureRecordCodec() {
		tag = 0x30;
		setPresent(false);
	}

	public boolean isEnabled() {
		return isPresent();
	}

	public void setEnabled(boolean enabled) {
		setPresent(enabled);
	}
}
