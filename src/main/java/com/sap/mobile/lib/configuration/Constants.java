/*
 * Collects preference defaults and limits for connectivity, the store, proxy, logging, tracing
 * headers and persistence, plus two handler class names. As interface fields they are implicitly
 * public static final. The primitive and string values are compile-time constants copied into the
 * classes that read them, so changing one means rebuilding those classes.
 */
package com.sap.mobile.lib.configuration;

public interface Constants {

    public static final String SHARED_PREFERENCES = "SHARED_PREFERENCES";
    
    /**
     * Handler classes are named only by string and nothing here loads them, so a wrong name shows
     * up only where it is resolved.
     */
    public static final String IMO_HANDLER_CLASS = "com.sybase.mobile.lib.client.IMOConnectionHandler";
    public static final String HTTP_HANDLER_CLASS = "com.sap.mobile.lib.request.SocketConnectionHandler";
    
    // Default values for connectivity and store configuration
    public static final String DEFAULT_HANDLER_CLASS_NAME = HTTP_HANDLER_CLASS;
	public static final int DEFAULT_HTTP_PORT = 1080;
	public static final int DEFAULT_HTTPS_PORT = 443;
	public static final int DEFAULT_CONNECTION_TIMEOUT = 20000;
	public static final int DEFAULT_SOCKET_CONNECTION_TIMEOUT = 20000;
    public static final int DEFAULT_STORE_CAPACITY = 250;
    public static final int MAXIMUM_STORE_CAPACITY = 1000;
    public static final int DEFAULT_SEARCH_LIMIT = 25;

    //Default proxy host and proxy port
	public static final String DEFAULT_PROXY_HOST = "";
	public static final int DEFAULT_PROXY_PORT = 0;

	//Default Logging
	public static final int DEFAULT_LOG_LEVEL = 6;

	//Business Transaction and SAP Passport Default
    public static final boolean DEFAULT_BUSINESSTRANSACTION_ENABLED = false;
    public static final boolean DEFAULT_SAPPASSPORT_ENABLED = false;
    public static final String DEFAULT_SAP_APPLICATIONID_HEADER_VALUE = "APP.1.0.0.0";

    //Default persistence settings
    public static final String DEFAULT_CIPHER_TRANSFORMATION = "AES";
    /**
     * Sizes are multiples of 1024: the default is 16384, the minimum 1024 and the maximum 131072,
     * so the default lies inside the range.
     */
    public static final int DEFAULT_PERSISTENCE_BYTE_BUFFER_SIZE = 16 * 1024;
    public static final int MIN_PERSISTENCE_BYTE_BUFFER_SIZE = 1 * 1024;
    public static final int MAX_PERSISTENCE_BYTE_BUFFER_SIZE = 128 * 1024;
    public static final boolean DEFAULT_PERSISTENCE_BOOLEAN_SECUREMODE = true;
}
