package AllaRa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;
import java.security.cert.X509Certificate;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CertificateStoreTest {

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    private static File store;

    // keytool's legacy PKCS#12: certificates under 40-bit RC2, the key under triple DES.
    private static synchronized byte[] storePath() throws Exception {
        if (store == null) {
            File file = new File(tmp.getRoot(), "tls.p12");
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
                    "-J-Dkeystore.pkcs12.legacy", "-genkeypair", "-alias", "tls", "-keyalg", "RSA",
                    "-keysize", "2048", "-dname", "CN=lib3 test, O=Example", "-validity", "30",
                    "-storetype", "PKCS12", "-keystore", file.getPath(),
                    "-storepass", "secret123", "-keypass", "secret123")
                    .redirectErrorStream(true).start();
            keytool.getInputStream().readAllBytes();
            assertEquals(0, keytool.waitFor());
            store = file;
        }
        return StringUtil.toBytes(store.getPath());
    }

    @Test
    public void loadsCertificateAndKeyFromKeytoolStore() throws Exception {
        CertificateStore cert = new CertificateStore(2, storePath(), "secret123", "*");

        X509Certificate x509 = cert.getX509Certificate();
        assertEquals("CN=lib3 test,O=Example", x509.getSubjectX500Principal().getName());
        assertTrue(cert.hasPrivateKey());
        assertEquals("tls", cert.getPrivateKeyAlias());
        RSAPrivateCrtKey key = (RSAPrivateCrtKey) cert.getPrivateKey();
        assertEquals(((RSAPublicKey) x509.getPublicKey()).getModulus(), key.getModulus());
        assertEquals(1, cert.getCertificates().length);
        assertTrue(new String(cert.getCertificateData(), "ISO-8859-1").startsWith("-----BEGIN CERTIFICATE-----\r\n"));
        CertificateStore withPassword = new CertificateStore(2, storePath(), "secret123", "*", StringUtil.toBytes("pw"));
        assertArrayEquals(cert.getCertificateData(), withPassword.getCertificateData());
    }

    @Test
    public void refusesWrongPassword() throws Exception {
        try {
            new CertificateStore(2, storePath(), "wrong", "*");
            fail("store opened with a wrong password");
        } catch (NetException expected) {
        }
    }
}
