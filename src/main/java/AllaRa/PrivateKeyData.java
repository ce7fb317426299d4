/*
 * Builds a key from a buffer holding four byte strings, read in the order p, q, g, x, each taken
 * as a non-negative BigInteger (signum 1). It then records the given algorithm name.
 */
package AllaRa;

import java.math.BigInteger;

class PrivateKeyData extends KeyBase {
    public PrivateKeyData(DataBuffer buffer, String keyAlgorithm) {
        try {
            this.p = new BigInteger(1, buffer.readBytes());
            this.q = new BigInteger(1, buffer.readBytes());
            this.g = new BigInteger(1, buffer.readBytes());
            this.x = new BigInteger(1, buffer.readBytes());
        } catch (Exception e) {
            throw new NetException(280, "Error decoding key: password was incorrect.");
        }
        this.setAlgorithm(keyAlgorithm);
    }
}
