// Stand-in for an SNPP paging server (RFC 1861, level 1 and CALL): loopback only, keeps the pages it accepted.
package standin.snpp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * Answers PAGE, MESS, CALL, SEND, RESE, HELP and QUIT. A pager id is accepted when it is all
 * digits; SEND delivers the composed page into the list getPages() returns and starts a new one.
 */
public class SnppServer {

  /** A page the server accepted. */
  public static class Page {
    public final String pagerId;
    public final String message;
    public final String callerId;

    Page(String pagerId, String message, String callerId) {
      this.pagerId = pagerId;
      this.message = message;
      this.callerId = callerId;
    }
  }

  private final ServerSocket server;
  private final List<Page> pages = new ArrayList<Page>();

  public SnppServer(int port) throws IOException {
    server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    Thread t = new Thread(this::acceptLoop, "snpp stand-in");
    t.setDaemon(true);
    t.start();
  }

  public int getPort() {
    return server.getLocalPort();
  }

  public List<Page> getPages() {
    synchronized (pages) {
      return new ArrayList<Page>(pages);
    }
  }

  public void stop() throws IOException {
    server.close();
  }

  private void acceptLoop() {
    while (!server.isClosed()) {
      try {
        Socket s = server.accept();
        Thread t = new Thread(() -> session(s), "snpp session");
        t.setDaemon(true);
        t.start();
      } catch (IOException ex) {
        return;
      }
    }
  }

  private void session(Socket s) {
    try (Socket socket = s) {
      BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "ISO-8859-1"));
      OutputStream out = socket.getOutputStream();
      reply(out, "220 SNPP stand-in ready");
      String pagerId = null, message = null, callerId = null;
      for (String line; (line = in.readLine()) != null; ) {
        String verb = (line.length() < 4 ? line : line.substring(0, 4)).toUpperCase();
        String arg = line.length() > 5 ? line.substring(5).trim() : "";
        if (verb.equals("PAGE")) {
          if (arg.matches("[0-9]+")) {
            pagerId = arg;
            reply(out, "250 Pager ID Accepted");
          } else {
            reply(out, "550 Error, Invalid Pager ID");
          }
        } else if (verb.equals("MESS")) {
          if (arg.length() == 0) {
            reply(out, "550 Error, Empty Message");
          } else {
            message = arg;
            reply(out, "250 Message OK");
          }
        } else if (verb.equals("CALL")) {
          callerId = arg;
          reply(out, "250 Caller ID Accepted");
        } else if (verb.equals("SEND")) {
          if (pagerId == null || message == null) {
            reply(out, "503 Error, Pager ID or Message Incomplete");
          } else {
            synchronized (pages) {
              pages.add(new Page(pagerId, message, callerId));
            }
            pagerId = message = callerId = null;
            reply(out, "250 Message Sent Successfully");
          }
        } else if (verb.equals("RESE")) {
          pagerId = message = callerId = null;
          reply(out, "250 RESET OK");
        } else if (verb.equals("HELP")) {
          reply(out, "214 PAGE <pager id>, MESS <message>, CALL <caller id>, SEND, RESE, QUIT");
          reply(out, "250 End of Help Information");
        } else if (verb.equals("QUIT")) {
          reply(out, "221 OK, Good Bye");
          return;
        } else {
          reply(out, "500 Command Not Implemented");
        }
      }
    } catch (IOException ex) {
      // the client went away
    }
  }

  private static void reply(OutputStream out, String line) throws IOException {
    out.write((line + "\r\n").getBytes("ISO-8859-1"));
    out.flush();
  }

  public static void main(String[] args) throws IOException, InterruptedException {
    SnppServer s = new SnppServer(args.length > 0 ? Integer.parseInt(args[0]) : 444);
    System.out.println("SNPP stand-in on 127.0.0.1:" + s.getPort());
    Thread.currentThread().join();
  }
}
