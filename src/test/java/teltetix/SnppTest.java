package teltetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import AllaRa.NetException;
import android.app.Application;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import standin.snpp.SnppServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SnppTest {

    private SnppServer server;
    private final List<String> trail = new ArrayList<String>();
    private Snpp snpp;

    @Before
    public void setUp() throws Exception {
        server = new SnppServer(0);
        snpp = new Snpp(RuntimeEnvironment.getApplication());
        snpp.addSnppEventListener(new SnppEventListener() {
            public void PITrail(SnppPITrailEvent e) { trail.add(e.direction + " " + e.message); }
            public void connectionStatus(SnppConnectionStatusEvent e) { }
            public void error(SnppErrorEvent e) { }
        });
        snpp.setServerName("127.0.0.1");
        snpp.setServerPort(server.getPort());
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    @Test
    public void sendsAPageAndTracesTheDialogue() throws Exception {
        snpp.config("UseIPv6=true");
        assertEquals("true", snpp.config("UseIPv6"));
        snpp.setPagerId("5551234");
        snpp.setMessage("Server room too warm");
        snpp.setCallerId("monitor");
        snpp.send();

        assertEquals(1, server.getPages().size());
        SnppServer.Page page = server.getPages().get(0);
        assertEquals("5551234", page.pagerId);
        assertEquals("Server room too warm", page.message);
        assertEquals("monitor", page.callerId);
        assertEquals("221 OK, Good Bye", snpp.getLastReply());
        assertFalse(snpp.isConnected());
        assertTrue(trail.contains("1 220 SNPP stand-in ready"));
        int page0 = trail.indexOf("0 PAGE 5551234");
        assertEquals("1 250 Pager ID Accepted", trail.get(page0 + 1));
        assertEquals("0 MESS Server room too warm", trail.get(page0 + 2));
        assertEquals("0 CALL monitor", trail.get(page0 + 4));
        assertEquals("0 SEND", trail.get(page0 + 6));
        assertEquals("1 250 Message Sent Successfully", trail.get(page0 + 7));
        assertEquals("0 QUIT", trail.get(page0 + 8));
    }

    @Test
    public void sendsTwoPagesInARow() throws Exception {
        snpp.setPagerId("5551234");
        snpp.setMessage("first");
        snpp.send();
        snpp.setPagerId("5556789");
        snpp.setMessage("second");
        snpp.send();

        assertEquals(2, server.getPages().size());
        assertEquals("5551234", server.getPages().get(0).pagerId);
        assertEquals("second", server.getPages().get(1).message);
    }

    @Test
    public void reportsTheRefusalOfABadPagerIdAndStaysUsable() throws Exception {
        snpp.connect();
        snpp.setPagerId("not-a-pager");
        snpp.setMessage("hello");
        try {
            snpp.send();
            fail();
        } catch (TelteTixException ex) {
            assertEquals(550, ((NetException) ex.getCause()).getCode());
            assertTrue(ex.getMessage().contains("550 Error, Invalid Pager ID"));
        }
        assertTrue(snpp.isConnected());
        snpp.reset();
        snpp.setPagerId("42");
        snpp.send();
        snpp.disconnect();
        assertEquals(1, server.getPages().size());
        assertEquals("42", server.getPages().get(0).pagerId);
    }

    @Test
    public void aRefusedConnectionAndASilentServerEndTheCallWithAnError() throws Exception {
        ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        int closedPort = server.getPort();
        server.stop();
        snpp.setServerPort(closedPort);
        snpp.setPagerId("1");
        try {
            snpp.send();
            fail();
        } catch (TelteTixException ex) {
            assertFalse(snpp.isConnected());
        }

        snpp.setServerPort(silent.getLocalPort());
        snpp.setTimeout(1);
        try {
            snpp.send();
            fail();
        } catch (TelteTixException ex) {
            assertEquals(201, ((NetException) ex.getCause()).getCode());
        }
        assertTrue(snpp.isIdle());
        silent.close();
    }
}
