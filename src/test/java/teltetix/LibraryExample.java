package teltetix;

import android.app.Application;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import standin.snpp.SnppServer;

/**
 * The library's example, run by `mvn -B test -Dtest=LibraryExample`: an Ipdaemon echo server and
 * a client, a document written with Xmlw and read back with Xmlp, and a page sent with Snpp to
 * the SNPP stand-in. The components get the application as their Context, so they run in their
 * evaluation mode.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LibraryExample {

    @Test
    public void run() throws Exception {
        Application context = RuntimeEnvironment.getApplication();

        final Ipdaemon echo = new Ipdaemon(context);
        echo.addIpdaemonEventListener(new IpdaemonEventListener() {
            public void connected(IpdaemonConnectedEvent e) { System.out.println("echo: " + e.connectionId + " connected"); }
            public void connectionRequest(IpdaemonConnectionRequestEvent e) { }
            public void dataIn(IpdaemonDataInEvent e) {
                try {
                    echo.sendLine(e.connectionId, new String(e.text, StandardCharsets.UTF_8));
                } catch (TelteTixException ex) {
                    System.out.println("echo: " + ex.getMessage());
                }
            }
            public void disconnected(IpdaemonDisconnectedEvent e) { System.out.println("echo: " + e.connectionId + " disconnected"); }
            public void error(IpdaemonErrorEvent e) { System.out.println("echo: " + e.description); }
            public void readyToSend(IpdaemonReadyToSendEvent e) { }
        });
        echo.setLocalHost("127.0.0.1");
        echo.setDefaultEOL("\r\n");
        echo.setListening(true);
        echo.doEvents();
        try (Socket client = new Socket("127.0.0.1", echo.getLocalPort())) {
            client.getOutputStream().write("Hello, echo\r\n".getBytes(StandardCharsets.UTF_8));
            BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
            System.out.println("client: sent \"Hello, echo\", got back \"" + in.readLine() + "\"");
        }
        echo.shutdown();

        Xmlw writer = new Xmlw(context);
        writer.writeXMLDeclaration("1.0", false, true);
        writer.startElement("", "pages");
        writer.writeElement("", "page", "Server room too warm");
        writer.writeElement("", "page", "Backup done");
        writer.endElement();
        writer.close();
        String xml = new String(writer.getOutputData(), StandardCharsets.UTF_8);
        System.out.println("Xmlw wrote:\n" + xml);
        Xmlp reader = new Xmlp(context);
        reader.input(xml);
        reader.setXPath("/pages/page[2]");
        System.out.println("Xmlp read back /pages/page[2]: \"" + reader.getXText() + "\"");

        SnppServer pager = new SnppServer(0);
        Snpp snpp = new Snpp(context);
        snpp.addSnppEventListener(new SnppEventListener() {
            public void PITrail(SnppPITrailEvent e) { System.out.println("snpp " + (e.direction == 0 ? "> " : e.direction == 1 ? "< " : "  ") + e.message); }
            public void connectionStatus(SnppConnectionStatusEvent e) { }
            public void error(SnppErrorEvent e) { System.out.println("snpp: " + e.description); }
        });
        snpp.setServerName("127.0.0.1");
        snpp.setServerPort(pager.getPort());
        snpp.setPagerId("5551234");
        snpp.setMessage(reader.getXText());
        snpp.setCallerId("example");
        snpp.send();
        SnppServer.Page page = pager.getPages().get(0);
        System.out.println("SNPP stand-in holds a page for " + page.pagerId + ": \"" + page.message + "\" from " + page.callerId);
        pager.stop();
    }
}
