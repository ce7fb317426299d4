package teltetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IpdaemonTest {

    private final BlockingQueue<String> events = new LinkedBlockingQueue<String>();
    private volatile boolean refuse = false;

    private String next() throws InterruptedException {
        String e = events.poll(10, TimeUnit.SECONDS);
        if (e == null) throw new AssertionError("no event");
        return e;
    }

    @Test
    public void servesTwoClientsLineByLineThenDisconnectsOneAndRefusesAnother() throws Exception {
        final Ipdaemon d = new Ipdaemon(RuntimeEnvironment.getApplication());
        d.addIpdaemonEventListener(new IpdaemonEventListener() {
            public void connected(IpdaemonConnectedEvent e) { events.add("connected " + e.connectionId); }
            public void connectionRequest(IpdaemonConnectionRequestEvent e) {
                e.accept = !refuse;
                events.add("request " + e.address);
            }
            public void dataIn(IpdaemonDataInEvent e) {
                events.add("data " + new String(e.text) + " " + e.EOL);
                try {
                    d.sendLine(e.connectionId, "echo " + new String(e.text));
                } catch (TelteTixException ex) {
                    events.add("send failed " + ex.getMessage());
                }
            }
            public void disconnected(IpdaemonDisconnectedEvent e) { events.add("disconnected " + e.connectionId); }
            public void error(IpdaemonErrorEvent e) { events.add("error " + e.description); }
            public void readyToSend(IpdaemonReadyToSendEvent e) { }
        });
        d.setLocalHost("127.0.0.1");
        d.setDefaultEOL("\r\n");
        d.setListening(true);
        // the first method call shows the evaluation notice on this thread, not on a connection's
        assertEquals("100000", d.config("MaxConnections"));

        Socket a = new Socket("127.0.0.1", d.getLocalPort());
        assertEquals("request 127.0.0.1", next());
        String idA = next().substring("connected ".length());
        Socket b = new Socket("127.0.0.1", d.getLocalPort());
        next();
        String idB = next().substring("connected ".length());
        assertEquals(2, d.getConnections().size());
        assertTrue(d.getConnections().keySet().contains(idA) && d.getConnections().containsKey(idB));

        OutputStream out = a.getOutputStream();
        out.write("hello\r\nwor".getBytes());
        out.flush();
        assertEquals("data hello true", next());
        out.write("ld\r\n".getBytes());
        out.flush();
        assertEquals("data world true", next());
        BufferedReader inA = new BufferedReader(new InputStreamReader(a.getInputStream()));
        assertEquals("echo hello", inA.readLine());
        assertEquals("echo world", inA.readLine());
        b.getOutputStream().write("from b\r\n".getBytes());
        assertEquals("data from b true", next());
        assertEquals("echo from b", new BufferedReader(new InputStreamReader(b.getInputStream())).readLine());

        d.disconnect(idA);
        assertEquals("disconnected " + idA, next());
        assertEquals(null, inA.readLine());
        // the listener hears of the disconnect before the connection leaves the map
        for (int i = 0; i < 200 && d.getConnections().size() != 1; i++) {
            Thread.sleep(50);
        }
        assertEquals(1, d.getConnections().size());

        refuse = true;
        Socket c = new Socket("127.0.0.1", d.getLocalPort());
        assertEquals("request 127.0.0.1", next());
        assertEquals(-1, c.getInputStream().read());
        assertEquals(1, d.getConnections().size());

        d.shutdown();
        assertEquals("disconnected " + idB, next());
        assertFalse(d.isListening());
        a.close();
        b.close();
        c.close();
    }
}
