package com.velteno.libterms.config;

/**
 * Constants used for the HTTP requests to the server.
 */
public final class ServerConfig {

    /**
     * Major.Minor release version
     */
    public static final String SDK_VERSION = "1.5";

    /**
     * Platform name
     */
    public static final String PLATFORM = "Android";

    /**
     * URL-encoded server endpoint
     */
    public static final String ENDPOINT = "http%3A%2F%2Fpolicy-server.example";

    /**
     * Plain server endpoint, used as a fallback for ENDPOINT
     */
    public static final String ENDPOINT_FALLBACK = "http://policy-server.example";

    /**
     * Default API version
     */
    public static final String TERMS_API_VERSION = "1.2";

    /**
     * Default API name
     */
    public static final String TERMS_API_NAME = "TermsAPI";

    /**
     * Default path to the latest terms service
     */
    public static final String TERMS_CONFIG_PATH = "getLatest";

    /** Internal identifier for the SDK release */
    public static final String SDK_BUILD_NUMBER = "102";

    /**
     * Global minimum age
     */
    public static final int GLOBAL_MINIMUM_AGE = 13;

    /**
     * Global cache time
     */
    public static final int GLOBAL_DEFAULT_WAIT_TIME_SECONDS = 600;

}
