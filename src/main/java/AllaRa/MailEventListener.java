/*
 * Declares the events a mail component reports: connection status, the start, progress and end of
 * transfers, firePITrail lines, headers, message and message-part details, and mailbox lists and
 * access lists. As an interface with no default methods, every implementer must supply all ten.
 */
package AllaRa;

public interface MailEventListener
{

    public abstract void fireConnectionStatus(String s, int i, String s1);

    public abstract void fireStartTransfer(int i);

    public abstract void fireEndTransfer(int i);

    public abstract void fireTransfer(int i, long l, int j, String s);

    public abstract void firePITrail(int i, String s);

    public abstract void fireHeader(String s, String s1);

    public abstract void fireMessageInfo(String s, String s1, String s2, String s3, String s4, long l);

    public abstract void fireMessagePart(String s, long l, String s1, String s2, String s3, String s4, String s5, String s6,
                                         String s7);

    public abstract void fireMailboxList(String s, String s1, String s2);

    public abstract void fireMailboxACL(String s, String s1, String s2);
}
