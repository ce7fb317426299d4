/*
 * Wraps one certificate entry found in a certificate store and gives access to its data, keys and
 * names. Every constructor except the no-argument one calls load, which picks a backend by store
 * type, opens the store and asks the backend for the entry matching the subject. The getters then
 * read from that entry, or go through the backend using the entry's id. After the no-argument
 * constructor there is no backend, so the backend-based getters return null, false or an empty
 * string until setCertificate installs one. getCertificateData builds and caches PEM or raw bytes
 * on first use when none were loaded.
 */
package AllaRa;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Vector;

/*
 * Holds one certificate loaded from a certificate store and gives access to its properties.
 */
public class CertificateStore extends XmlBase {

  	/**
  	 * Single-bit masks from 0x80 down to 0x01. There are eight entries, in the same order as the
  	 * eight names in keyUsageNames.
  	 */
  	protected static final int keyUsageBits[] =  
  	  	   { 0x80, 0x40, 0x20, 0x10, 0x08, 0x04, 0x02, 0x01 };
	protected static final String keyUsageNames[] = 
  	  	  { "Digital Signatures", "Key Authentication", "Key Encryption", "Data Encryption", 
  	  		"Key Agreement", "Certificate Signing", "Key Signing", "Encryption Only" };

	private byte[] certificateData = EMPTY_BYTES;
	private byte[] storeName = StringUtil.toBytes("MY");
	private String alias = "";
	private String subjectName = "";
	private String storePath = "";
	private String filePath = "";
	private int currentIndex = -1;
	private int storeType = 0;
	/**
	 * Starts as an empty CertificateEntry from the no-argument constructor; load replaces it with
	 * whatever the backend's findEntry returns.
	 */
	private CertificateEntry entryStore = null;
	private Vector extraCertificates = null;
	private StoreBackend storeBackend = null;
	private boolean newEntry = false;
	private boolean loaded = false;

public CertificateStore() {
		super();
		newEntry = true;
		entryStore = new CertificateEntry();
	}


	public CertificateStore(int storeType, byte[] storeNameIn, String location,
			String subjectNameIn, byte[] passwordIn) {
		// Runs the no-argument constructor first, then clears newEntry because the entry now comes
		// from an existing store through load.
		this();
		newEntry = false;
		load(storeType, storeNameIn, location, subjectNameIn, passwordIn);
	}

	public CertificateStore(int storeType, byte[] storeName, String location,
			String subjectName) {
		this(storeType, storeName, location, subjectName, EMPTY_BYTES);
	}

	 public CertificateStore(byte[] fileData) {
		// The bytes are passed as store type 9 with subject "*". Unless defaultStoreOnly is set,
		// that type reaches KeyStoreBase, and because 9 is neither 6 nor 8, non-empty fileData is
		// also copied into certificateData.
		this(9, fileData, "", "*", EMPTY_BYTES);
	}

	// //////////////////////////////////////////////////////////////////////
	// Internal Implementation Methods
	// //////////////////////////////////////////////////////////////////////

	/*
	 * Picks the backend for the store type, opens the store and looks up the entry.
	 */
	private void load(int storeType, byte[] storeNameIn, String location,
			String subjectNameIn, byte[] passwordIn) {
		
		this.storeType = storeType;
		this.storeName = StringUtil.copy(storeNameIn); // set to a copy
		this.storePath = location;
		this.filePath = subjectNameIn;
		this.certificateData = EMPTY_BYTES;
		this.alias = location;

		// Order matters here. Types 11 and 12 are tested before defaultStoreOnly, so they use
		// ContainerStoreBackend even when that flag sends every other type to DefaultStoreBackend.
		// Any remaining type of 6 or more goes to KeyStoreBase, and 2 or 3 go to Pkcs12Store.
		// Anything else, such as 0, 1 or a negative value, throws error 271 before any store is
		// opened.
		if ((storeType == 11) ||
				(storeType == 12)) 
			storeBackend = new ContainerStoreBackend();
		else if (TcpConnectionBase.defaultStoreOnly || 
				(storeType == 5) || (storeType == 4))
			storeBackend = new DefaultStoreBackend();
		else
			if (storeType >= 6) {
				storeBackend = new KeyStoreBase(); 
				
				// for these store types the store name bytes also serve as the certificate data
				if ((storeNameIn.length > 0) && 
						(storeType != 6) &&
						(storeType != 8))
					certificateData = StringUtil.copy(storeNameIn);
			} else if ((storeType == 3) || 
					(storeType == 2)) 
				storeBackend = new Pkcs12Store();
			else throw new NetException(271, 
					"Store type not supported.");

		
		// The store has to be opened before findEntry, which selects the entry by subjectNameIn
		// and passwordIn.
		storeBackend.open(storeType, storeNameIn, location);
		entryStore = storeBackend.findEntry(subjectNameIn, passwordIn);
		
		subjectName = subjectNameIn;
		
		loaded = true;
	} // method

	// //////////////////////////////////////////////////////////////////////
	// Implementation Methods, public API methods
	// //////////////////////////////////////////////////////////////////////

	
	public Certificate[] getCertificates() {
		return ((storeBackend == null) ? null : 
			(storeBackend.getCertificates(entryStore.getId())));
	} // method
	
	
	// Returns the certificate data, building it from the entry's encoded data when none is loaded.
	public byte[] getCertificateData()
	{
		// A null or empty cache is rebuilt from the entry. Types 10 and 13 keep the encoded bytes
		// as they are; any other type with, say, 300 encoded bytes gets them wrapped as PEM under
		// the CERTIFICATE label. If the entry has no encoded data, the cache stays empty and is
		// rebuilt on the next call.
		if ((certificateData == null) || (certificateData.length == 0)) {
			byte[] keyData = getKeyData();
			boolean binary = ((storeType == 13) || 
					(storeType == 10));
			if (binary)
				certificateData = keyData;
			else if (keyData.length > 0)
				certificateData = StringUtil.pemEncode(keyData, "CERTIFICATE");
		} // end if we don't have data
		return certificateData;
	} // method 

	
	public byte[] getKeyData() {
		return (entryStore == null) ? EMPTY_BYTES : entryStore.getEncoded();
	}
	
	public String getLocation() {
		return (entryStore == null) ? filePath : entryStore.getLocation();
	} // method

	public String getIssuerName() {
		return (entryStore == null) ? "" : entryStore.getIssuer();
	} // method

	
	public String getPrivateKeyAlias() { 
		return (storeBackend == null) ? "" : storeBackend.getPrivateKeyAlias(entryStore.getId());
	} // method


	public boolean hasPrivateKey() { 
		return (storeBackend == null) ? false : storeBackend.hasPrivateKey(entryStore.getId());
	} // method

	
	public String getFingerprint() {
		return (entryStore == null) ? "" : entryStore.getFingerprint();
	}
	
	public String getSubjectKeyId() {
		return (entryStore == null) ? "" : entryStore.getSubjectKeyId();
	} // method
	

	public String getEncoding() {
		return entryStore.getEncoding();
	} // method

	
	public PrivateKey getPrivateKey() {
		return (storeBackend == null) ? null : storeBackend.getPrivateKey(entryStore.getId(), alias);
	} // method


	public PublicKey getPublicKey() {
		return (storeBackend == null) ? null : storeBackend.getPublicKey(filePath, certificateData);
	} // method

	
	public X509Certificate getX509Certificate() {				
		return (storeBackend == null) ? null : storeBackend.getX509Certificate();
	} // method

	
	public void setCertificate(X509Certificate certificateIn) {
		// Without a prior load a DefaultStoreBackend is created, so a certificate can be set on an
		// instance that never loaded a store. The entry is then looked up by the certificate's
		// subject DN with an empty password, which requires certificateIn to be non-null.
		if (storeBackend == null) storeBackend = new DefaultStoreBackend();
		storeBackend.setCertificate(certificateIn);
		entryStore = storeBackend.findEntry(certificateIn.getSubjectDN().getName(), EMPTY_BYTES);
		
	} // method

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public String getSubject() {
		X509Certificate certificate = getX509Certificate();
		// Falls back to the subject passed to load when the backend yields no certificate; after
		// the no-argument constructor that fallback is the empty string.
		return (certificate == null) ? subjectName : certificate.getSubjectX500Principal().getName();
	}

} // class
