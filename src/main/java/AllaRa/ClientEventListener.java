/*
 * Declares the callbacks a receiver of client events implements: connection status, errors, group
 * listings and overviews, search hits, header lines, trail text, and the start, progress and end
 * of transfers. Only signatures appear here, with no implementation or call order.
 */
package AllaRa;

/**
 * This interface declares the methods a class needs in order to receive client events
 */
public interface ClientEventListener {

public void fireConnectionStatus(String message, int code, String details);

public void fireEndTransfer(int direction);

public void fireError(int code, String message);

public void fireGroupList(String category, int lowArticle, int highArticle, boolean moderated);

public void fireGroupOverview(int articleNumber, String subject,
  String from, String dateString, String messageId, String references, int charCount,
  int lineCount, String other);

public void fireGroupSearch(int articleNumber, String subject);

public void fireHeader(String direction, String message);

public void firePITrail(int id, String text);

public void fireStartTransfer(int direction);

public void fireTransfer(int direction, long byteCount, int text_length, byte[] text, boolean eol);

}
