/*
 * Callback interface through which a network client reports connection and disconnection,
 * connection status, directory entries, response status lines and headers, redirects, cookies,
 * resource properties, errors, and the start, progress and end of transfers. Every method returns
 * void.
 */
package AllaRa;

public interface ClientEventListener2 {
  void fireConnected(int statusCode, String description);

  void fireConnectionStatus(String connectionEvent, int statusCode, String description);

  void fireDirList(String dirEntry, String fileName, String fileSize, String fileDate, String fileTime, String isDir);

  void fireDisconnected(int statusCode, String description);

  void fireEndTransfer(int direction);

  void fireError(int errorCode, String description);

  void fireHeader(String field, String value);

  void fireRedirect(String location, boolean[] accept);

  void fireResourceProperties(String resource, String properties);

  void fireSetCookie(String name, String value, String expires, String domain, String path, boolean secure);

  void fireStartTransfer(int direction);

  void fireStatus(String httpVersion, int statusCode, String description);

  void fireTransfer(int direction, long bytesTransferred, int percentDone, byte[] text);
}
