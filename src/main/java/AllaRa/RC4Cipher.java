/*
 * Implements the RC4 stream cipher as static helpers. keySchedule builds the 256-entry permutation
 * from a key. crypt XORs a buffer in place with the keystream, carrying the two indices in ai1
 * between calls, so later calls continue the same stream.
 */
package AllaRa;

public class RC4Cipher extends LicenseHolder
{
    public RC4Cipher()
    {
    }

    static int[] keySchedule(byte aByte[])
    {
        int ai[] = new int[256];
        for(int i = 0; i < 256; i++)
            ai[i] = i;

        int j = 0;
        for(int k = 0; k < 256; k++)
        {
            // The key repeats cyclically; an empty key throws ArithmeticException from the modulo.
            j = j + ai[k] + (aByte[k % aByte.length] & 0xff) & 0xff;
            int l = ai[k];
            ai[k] = ai[j];
            ai[j] = l;
        }

        return ai;
    }

    static void crypt(byte aByte[], int ai[], int ai1[])
    {
        int j = ai1[0];
        int k = ai1[1];
        for(int i = 0; i < aByte.length; i++)
        {
            j++;
            j &= 0xff;
            k = k + ai[j] & 0xff;
            int l = ai[j];
            ai[j] = ai[k];
            ai[k] = l;
            aByte[i] = (byte)((aByte[i] ^ ai[ai[j] + ai[k] & 0xff]) & 0xff);
        }

        ai1[0] = j;
        ai1[1] = k;
    }

    static void process(byte abyte0[], int ai[], int ai1[])
    {
        crypt(abyte0, ai, ai1);
    }
}
