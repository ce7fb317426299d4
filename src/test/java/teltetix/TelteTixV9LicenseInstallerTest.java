package teltetix;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import org.junit.Test;
import standin.licence.LicenceServer;

/**
 * Plain JUnit: the installer as a command line, against the refusing licence-server stand-in.
 */
public class TelteTixV9LicenseInstallerTest {

    @Test
    public void refusedTrialEndsWithRefusalAndWritesNoLicense() throws Exception {
        // Next to the compiled classes (target/classes), not a real installation.
        File lic = new File(new TelteTixV9LicenseInstaller().getLicenseFile());
        assertTrue(lic.getPath(), lic.getParentFile().getPath().endsWith("target" + File.separator + "classes"));
        lic.delete();
        LicenceServer server = new LicenceServer(0);
        InputStream in = System.in;
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setProperty("teltetix.license.url", server.getUrl());
        System.setIn(new ByteArrayInputStream("Tester\ntester@example.invalid\nTRIAL\n\n".getBytes("UTF-8")));
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            TelteTixV9LicenseInstaller.main(new String[0]);
        } finally {
            System.setIn(in);
            System.setOut(out);
            System.clearProperty("teltetix.license.url");
            server.stop();
        }
        String text = printed.toString("UTF-8");
        assertTrue(text, text.contains("Error downloading license: No license is issued for product IPG9V"));
        assertTrue(text, text.trim().endsWith("Press any key to exit..."));
        assertFalse(text, text.contains("succeeded"));
        try {
            assertFalse(lic.exists() && new String(Files.readAllBytes(lic.toPath()), "UTF-8").contains("REGEDIT4"));
        } finally {
            lic.delete();
        }
    }
}
