package AllaRa;

/**
 * A PKCS#7 (P7B) bundle of certificates, from a file or from memory; KeyStoreBase reads it.
 */
class ContainerStoreBackend extends KeyStoreBase {
}
