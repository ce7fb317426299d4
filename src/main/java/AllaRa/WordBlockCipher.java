/*
 * Transforms one 8-byte block in place with three key schedules, packing the bytes into two 32-bit
 * words, running DesCipher2 steps over them and unpacking the result into the same array. The
 * static methods share no state; the block must hold at least 8 bytes.
 */
package AllaRa;

public class WordBlockCipher extends AesCipher {
    // Encrypt-decrypt-encrypt over one 8-byte block, using three key schedules.
    static void encryptBlock(byte[] block, int[] subkeys1, int[] subkeys2, int[] subkeys3) {
        int[] words = new int[2];
        for (int i = 0, b = 0; i < 2; i++) {
            // Packs bytes little-endian, so bytes 01 02 03 04 become 0x04030201; each mask drops
            // the sign bits that widening a negative byte would spread.
            words[i] = (block[b++] & 0xFF) | (block[b++] << 8 & 0xFF00) | (block[b++] << 16 & 0xFF0000) | (block[b++] << 24 & 0xFF000000);
        }

        DesCipher2.encrypt(words, subkeys1);
        DesCipher2.decrypt(words, subkeys2);
        DesCipher2.encrypt(words, subkeys3);
        for (int i = 0, b = 0; i < 2; i++) {
            // Unpacks in the same little-endian order, so packing and unpacking alone leave a
            // block unchanged.
            block[b++] = (byte) words[i];
            block[b++] = (byte) (words[i] >>> 8);
            block[b++] = (byte) (words[i] >>> 16);
            block[b++] = (byte) (words[i] >>> 24);
        }
    }

    // Inverse of encryptBlock: the schedules are applied in reverse order.
    static void decryptBlock(byte[] block, int[] subkeys1, int[] subkeys2, int[] subkeys3) {
        int[] words = new int[2];
        for (int i = 0, b = 0; i < 2; i++) {
            words[i] = (block[b++] & 0xFF) | (block[b++] << 8 & 0xFF00) | (block[b++] << 16 & 0xFF0000) | (block[b++] << 24 & 0xFF000000);
        }

        DesCipher2.decrypt(words, subkeys3);
        DesCipher2.encrypt(words, subkeys2);
        DesCipher2.decrypt(words, subkeys1);
        for (int i = 0, b = 0; i < 2; i++) {
            block[b++] = (byte) words[i];
            block[b++] = (byte) (words[i] >>> 8);
            block[b++] = (byte) (words[i] >>> 16);
            block[b++] = (byte) (words[i] >>> 24);
        }
    }
}
