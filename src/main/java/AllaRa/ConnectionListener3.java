/*
 * Declares the callbacks a connection raises for errors, output bytes on two streams, connects,
 * disconnects and status text.
 */
package AllaRa;

public interface ConnectionListener3
{
    public void fireError(int i, String s);

    public void fireStdout(byte abyte0[], boolean flag);

    public void fireStderr(byte abyte0[], boolean flag);

    public void fireConnected(int i, String s);

    public void fireDisconnected(int i, String s);

    public void fireConnectionStatus(String s, int i, String s1);
}
