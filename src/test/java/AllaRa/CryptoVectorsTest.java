package AllaRa;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CryptoVectorsTest {

    private static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++)
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    private static String toHex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b)
            s.append(String.format("%02x", x & 0xFF));
        return s.toString();
    }

    private static String hash(String algorithm, String text) throws Exception {
        DigestBase d = CryptoFactory.createHashAlgorithm(algorithm);
        byte[] data = StringUtil.toBytes(text);
        d.transformFinalBlock(data, 0, data.length);
        return toHex(CryptoFactory.getDigest(d));
    }

    // ECB without padding: one block each way; keyBits is the key size set (RC2's effective bits).
    private static void cipher(String algorithm, int keyBits, String key, String plain, String expected) throws Exception {
        KeyGenerator c = CryptoFactory.createSymmetricAlgorithm(algorithm);
        CryptoFactory.setCipherParameter(c, 2);
        CryptoFactory.setCipherOption(c, 1);
        CryptoFactory.setCipherIv(c, keyBits);
        byte[] p = hex(plain);
        byte[] e = c.createPrivateKey(hex(key), null).transform(p, 0, p.length);
        assertEquals(algorithm, expected, toHex(e));
        assertEquals(algorithm, plain, toHex(c.createPublicKey(hex(key), null).transform(e, 0, e.length)));
    }

    @Test
    public void digestsGivePublishedValues() throws Exception {
        assertEquals("da853b0d3f88d99b30283a69e6ded6bb", hash("md2", "abc"));
        assertEquals("a448017aaf21d8525fc10ae87aa6729d", hash("md4", "abc"));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", hash("md5", "abc"));
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", hash("sha1", "abc"));
        assertEquals("84983e441c3bd26ebaae4aa1f95129e5e54670f1",
                hash("sha1", "abcdbcdecdefdefgefghfghighijhijkijkljklmklmnlmnomnopnopq"));
        assertEquals("23097d223405d8228642a477bda255b32aadbce4bda0b3f7e36c9da7", hash("sha224", "abc"));
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", hash("sha256", "abc"));
        assertEquals("248d6a61d20638b8e5c026930c3e6039a33ce45964ff2167f6ecedd419db06c1",
                hash("sha256", "abcdbcdecdefdefgefghfghighijhijkijkljklmklmnlmnomnopnopq"));
        assertEquals("cb00753f45a35e8bb5a03d699ac65007272c32ab0eded1631a8b605a43ff5bed"
                + "8086072ba1e7cc2358baeca134c825a7", hash("sha384", "abc"));
        assertEquals("ddaf35a193617abacc417349ae20413112e6fa4e89a97ea20a9eeee64b55d39a"
                + "2192992a274fc1a836ba3c23a3feebbd454d4423643ce80e2a9ac94fa54ca49f", hash("sha512", "abc"));
        assertEquals("8e959b75dae313da8cf4f72814fc143f8f7779c6eb9f7fa17299aeadb6889018"
                + "501d289e4900f7e4331b99dec4b5433ac7d329eeb6dd26545e96e55b874be909",
                hash("sha512", "abcdefghbcdefghicdefghijdefghijkefghijklfghijklmghijklmnhijklmno"
                        + "ijklmnopjklmnopqklmnopqrlmnopqrsmnopqrstnopqrstu"));
        assertEquals("8eb208f7e05d987a9b044a8e98c6b087f15a0bfc", hash("ripemd160", "abc"));
        assertEquals("900150983cd24fb0d6963f7d28e17f72a9993e364706816aba3e25717850c26c9cd0d89d",
                hash("md5sha1", "abc"));
    }

    @Test
    public void ciphersGivePublishedValues() throws Exception {
        cipher("aes", 128, "000102030405060708090a0b0c0d0e0f", "00112233445566778899aabbccddeeff",
                "69c4e0d86a7b0430d8cdb78070b4c55a");
        cipher("des", 64, "133457799bbcdff1", "0123456789abcdef", "85e813540f0ab405");
        cipher("3des", 192, "0123456789abcdef23456789abcdef01456789abcdef0123",
                "5468652071756663" + "6b2062726f776e20" + "666f78206a756d70",
                "a826fd8ce53b855f" + "cce21c8112256fe6" + "68d5c05dd9b6b900");
        cipher("rc2", 64, "ffffffffffffffff", "ffffffffffffffff", "278b27e42e2f0d49");
        cipher("cast5", 128, "0123456712345678234567893456789a", "0123456789abcdef", "238b4fe5847e44b2");
        cipher("blowfish", 64, "0000000000000000", "0000000000000000", "4ef997456198dd78");
        cipher("twofish", 128, "00000000000000000000000000000000", "00000000000000000000000000000000",
                "9f589f5cf6122c32b6bfec2f2ae8c35a");
        cipher("idea", 128, "00010002000300040005000600070008", "0000000100020003", "11fbed2b01986de5");

        // WordBlockCipher's triple DES over DesCipher2's schedules: one key three times is DES.
        int[] k = new int[32];
        DesCipher2.expandKey(hex("00133457799bbcdff1"), 1, k);
        byte[] block = hex("0123456789abcdef");
        WordBlockCipher.encryptBlock(block, k, k, k);
        assertEquals("85e813540f0ab405", toHex(block));
        WordBlockCipher.decryptBlock(block, k, k, k);
        assertEquals("0123456789abcdef", toHex(block));
    }
}
