package AllaRa;

/**
 * defines a standard interface for a Java security provider
 */
abstract class CryptoProvider {
    /**
     * One provider is shared process-wide. It starts as the application default and is replaced
     * only through setProvider.
     */
    private static CryptoProvider defaultProvider = new DefaultCryptoProvider();

    // static method to instantiate a created provider class
    public static Object instantiate(Class providerClass) throws Exception {
        // The class needs an accessible no-argument constructor. newInstance also passes on any
        // checked exception that constructor throws.
        return providerClass.newInstance();
    }

    // static method to set the selected provider
    public static void selectProvider(boolean useSystemProviders) {
        // useSystemProviders has no effect on the result, because createProvider always returns
        // the default provider.
        CryptoProvider provider = createProvider(useSystemProviders);
        setProvider(provider);
    }

    /**
     * Takes either a provider instance or a provider name. Any other argument, including null,
     * leaves the current provider unchanged.
     */
    public static void setProvider(Object provider) {
        // is the argument a provider instance
        if (provider instanceof CryptoProvider) {
            defaultProvider = (CryptoProvider) provider;
            return;
        }

        // is the argument a provider name
        else if (provider instanceof String) {
            String name = (String) provider;

            // if name is null or empty or meant as the default crypto provider,
            // create an application default provider instance
            if (name == null || name.length() == 0 || StringUtil.equalsIgnoreCase(name, "/n software Default Crypto Provider")) {
                defaultProvider = new DefaultCryptoProvider();
                return;
            }

            // try to create a provider instance with the given name
            try {
                // If the name cannot be resolved, the failure is wrapped as error 202 and the
                // previous provider stays in place.
                defaultProvider = new ReflectiveCryptoProvider(name);
                return;
            } catch (Exception e) {
                throw new NetException(e, 202, "Could not set default crypto provider: " + NetException.messageOf(e));
            }

        }
    }

    public static CryptoProvider getProvider() {
        return defaultProvider;
    }

    // static method to create the provider to select; always the application default provider
    public static CryptoProvider createProvider(boolean useSystemProviders) {
        return new DefaultCryptoProvider();
    }

    public abstract String getName();

    public abstract ByteConsumer createCipher(String cipherName) throws LookupException;

    public abstract DigestBase createHash(String hashAlgorithm) throws LookupException;

    public abstract KeyGenerator createSignature(String keyType) throws LookupException;
}
