/*
 * A process-wide singleton holds the chosen TLS module and version and the hash algorithm; the
 * private constructor sets the defaults to the internal module, TLS 1.0 and SHA-256. TLS versions
 * are bit flags, so each module's supported set is a mask. setTlsConfig stores a pair only after
 * checkTlsConfig accepts it, and a rejected pair throws UnsupportedOperationException. The hash
 * setter stores any int without checking it.
 */
package com.nortevia.xas;

public class XASConfig {
    private static final String TAG = "XASConfig";

    public static final int HASH_ALGORITHM_SHA1 = 1;
    public static final int HASH_ALGORITHM_SHA256 = 2;

    public static final int TLS_MODULE_INTERNAL_0 = 0;
    /**
     * The inner classes have private constructors, so only XASConfig creates them, and it reads
     * their fields directly.
     */
    public class HashConfig {
        private int mHashAlgorithm;

        private HashConfig() {}
    }
    public class TlsConfig {
        private int mTlsModule;
        private int mTlsVersion;

        private TlsConfig() {}
    }

    /**
     * Module ids 0, 100 and 200 are distinct switch values, not flags.
     */
    public static final int TLS_MODULE_EXTERNAL_0 = 100;
    public static final int TLS_MODULE_PLATFORM_0 = 200;
    /**
     * The versions are the powers of two 1, 2 and 4, so they can be combined with | into support
     * masks.
     */
    public static final int TLS_VERSION_1_0 = 1;
    public static final int TLS_VERSION_1_1 = 2;
    public static final int TLS_VERSION_1_2 = 4;
    /**
     * The internal module's mask is 1, so it accepts only TLS 1.0.
     */
    private static final int TLS_MODULE_INTERNAL_0_SUPPORT_MASK = TLS_VERSION_1_0;
    private static final int TLS_MODULE_EXTERNAL_0_SUPPORT_MASK = TLS_VERSION_1_0 | TLS_VERSION_1_1 | TLS_VERSION_1_2;
    private static final int TLS_MODULE_PLATFORM_0_SUPPORT_MASK = TLS_VERSION_1_0 | TLS_VERSION_1_1 | TLS_VERSION_1_2;

    // Singleton
    private static XASConfig _instance = new XASConfig();
    private TlsConfig mTlsConfig = new TlsConfig();
    private HashConfig mHashConfig = new HashConfig();

    private XASConfig() {
        mTlsConfig.mTlsModule = TLS_MODULE_INTERNAL_0;
        mTlsConfig.mTlsVersion = TLS_VERSION_1_0;
        mHashConfig.mHashAlgorithm = HASH_ALGORITHM_SHA256;
    }

    public static XASConfig getInstance() {
        return _instance;
    }

    public int getHashAlgorithm() {
        return mHashConfig.mHashAlgorithm;
    }

    public int getTlsModule() {
        return mTlsConfig.mTlsModule;
    }

    public int getTlsVersion() {
        return mTlsConfig.mTlsVersion;
    }

    public void setHashAlgorithm( int aHashAlgorithm ) {
        mHashConfig.mHashAlgorithm = aHashAlgorithm;
    }

    public void setTlsConfig( int aTlsModule, int aTlsVersion ) {
        // Both fields are written only after the check passes; if it throws, neither one changes.
        if( checkTlsConfig(aTlsModule, aTlsVersion) ) {
            mTlsConfig.mTlsModule = aTlsModule;
            mTlsConfig.mTlsVersion = aTlsVersion;
        }
    }

    private boolean checkTlsConfig( int aTlsModule, int aTlsVersion ) {
        boolean lDefaultReturnValue = true;
        switch (aTlsModule) {
            case TLS_MODULE_INTERNAL_0:
                // Example: TLS_VERSION_1_2 gives 4 & 1 = 0 and throws, while TLS_VERSION_1_0 gives
                // 1 & 1 = 1 and passes. A combined value such as 5 also passes, because a single
                // overlapping bit is enough.
                if( (aTlsVersion&TLS_MODULE_INTERNAL_0_SUPPORT_MASK) == 0 ) {
                    throw new UnsupportedOperationException("Unsupported TLS version"+aTlsVersion);
                }
                break;
            case TLS_MODULE_EXTERNAL_0:
                if( (aTlsVersion&TLS_MODULE_EXTERNAL_0_SUPPORT_MASK) == 0 ) {
                    throw new UnsupportedOperationException("Unsupported TLS version" + aTlsVersion);
                }
                break;
            case TLS_MODULE_PLATFORM_0:
                if( (aTlsVersion&TLS_MODULE_PLATFORM_0_SUPPORT_MASK) == 0 ) {
                    throw new UnsupportedOperationException();
                }
                break;
            default:
                // Any other module id, such as 1, is rejected here.
                throw new UnsupportedOperationException("Unsupported TLS module:" + aTlsModule);
        }

        // The method only ever returns true, since invalid input throws instead of returning
        // false.
        return lDefaultReturnValue;
    }
}
