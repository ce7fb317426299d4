/*
 * Reads RSA key material from DER bytes. It opens the outer SEQUENCE and steps past an optional
 * leading structure and a BIT STRING wrapper. Two INTEGERs become the modulus and the public
 * exponent, and the password then goes to buildKeys.
 */
package AllaRa;

import java.math.BigInteger;

class RsaPrivateKey extends RsaKey
{
    public RsaPrivateKey(byte key[], String password)
    {
        DerWriter reader = new DerWriter(key);
        try
        {
            reader.readSequence();
            key = reader.readContents();
        }
        catch(Exception x)
        {
            // Any failure while opening the outer structure is reported as error 280.
            throw new NetException(280, "Error decoding key: password was incorrect.");
        }
        // When the first element's tag carries 0x10, the SEQUENCE tag number, the next element of
        // the outer sequence is read in its place.
        if((reader.lastTag() & 0x10) == 16)
        {
            DerWriter reader2 = new DerWriter(key);
            reader2.readHeader();
            reader2.skipContents();
            key = reader.readContents();
        }
        // A BIT STRING (tag 3) starts with a byte that counts its unused bits. The bytes after it
        // hold a nested SEQUENCE, whose contents are read next.
        if((reader.lastTag() & 3) == 3)
        {
            byte unusedCount = key[0];
            reader = new DerWriter(StringUtil.copyRange(key, 1, key.length - 1));
            reader.readSequence();
            key = reader.readContents();
        }
        // An INTEGER (tag 2) here is taken as the modulus and the element after it as the public
        // exponent. Signum 1 makes both unsigned.
        if((reader.lastTag() & 2) == 2)
            try
            {
                modulus = new BigInteger(1, key);
                publicExponent = new BigInteger(1, reader.readContents());
            }
            catch(Exception x)
            {
                throw new NetException(280, "Error decoding key: password was incorrect.");
            }
        else
            throw new NetException(280, "Unknown ASN.1 format for RSA key.");
        buildKeys(password);
    }
}
