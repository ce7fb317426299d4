// Stand-in for the vendor's licence server (lic.aspx) of TelteTixV9LicenseInstaller: loopback only, refuses every request.
package standin.licence;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * Answers each request the way the installer reads a refusal: the first line is the page for a
 * manual activation, the rest the reason. It never sends licence data.
 */
public class LicenceServer {
  public static final String PATH = "/download/lic.aspx";

  private final HttpServer server;

  public LicenceServer(int port) throws IOException {
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext(PATH, this::refuse);
    server.start();
  }

  /** The value for the installer's teltetix.license.url property. */
  public String getUrl() {
    return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
  }

  public void stop() {
    server.stop(0);
  }

  private void refuse(HttpExchange exchange) throws IOException {
    String query = exchange.getRequestURI().getRawQuery();
    String product = "";
    for (String pair : (query == null ? "" : query).split("&")) {
      if (pair.startsWith("prod=")) product = pair.substring(5);
    }
    String body = getUrl() + "?" + query + "\r\n"
        + "No license is issued for product " + product + ": this license server refuses every request.";
    byte[] bytes = body.getBytes("UTF-8");
    exchange.sendResponseHeaders(200, bytes.length);
    OutputStream out = exchange.getResponseBody();
    out.write(bytes);
    out.close();
  }

  public static void main(String[] args) throws IOException {
    LicenceServer s = new LicenceServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
    System.out.println("-Dteltetix.license.url=" + s.getUrl());
  }
}
