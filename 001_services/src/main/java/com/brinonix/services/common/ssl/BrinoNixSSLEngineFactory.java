/*
 * Builds BrinoNixSSLEngine wrappers through one shared instance. The build methods create a javax
 * SSLEngine with createSSLEngine and hand it, with the socket channel and client flag, to the
 * wrapper, which sets the engine's mode. When a services-layer SSL configuration exists (outbound
 * for clients, inbound for servers), createSSLEngine uses it through JSSEProviderFactory.
 * Otherwise it falls back to one cached SSLContext, keyed from a keystore located by system
 * properties and set up with BypassTrustManager.ARRAY.
 */
package com.brinonix.services.common.ssl;

import com.brinonix.services.common.ssl.config.SSLConfig;
import com.brinonix.services.common.ssl.config.SSLConfigManager;
import com.brinonix.services.common.ssl.provider.JSSEProviderFactory;

import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.SocketChannel;
import java.security.KeyStore;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;

public class BrinoNixSSLEngineFactory {
    
    private static final Logger log;
    
    static {
        log = Logger.getLogger(BrinoNixSSLEngineFactory.class.getName());
    }

    /** System property that defines the keystore location */
    public static final String KEYSTORE_LOCATION_SYSTEM_PROPERTY_NAME = "brinonix.keystore.location";
    /** System property that defines the keystore type */
    public static final String KEYSTORE_TYPE_SYSTEM_PROPERTY_NAME = "brinonix.keystore.type";
    /** System property that defines the keystore password */
    public static final String KEYSTORE_PASSWORD_SYSTEM_PROPERTY_NAME = "brinonix.keystore.password";

    /** Defines the default keystore filename that should be used if one is not set via system properties */
    private static final String DEFAULT_KEYSTORE_LOCATION = "brinoNixKeyStore";

    /** Defines the default keystore type (JKS, PKCS12) that should be used if one is not set via system properties */
    private static final String DEFAULT_KEYSTORE_TYPE = "JKS";

    /** Defines the default password for the (default) keystore  */
    private static final String DEFAULT_KEYSTORE_PASSWORD = "brinonix"; 
    
    /**
     * Created once in the static initializer, and the private constructor leaves it the only
     * instance.
     */
    private static final BrinoNixSSLEngineFactory INSTANCE;
    
    static {    
        INSTANCE = new BrinoNixSSLEngineFactory();
    }
    
    private BrinoNixSSLEngineFactory() {
    }    
    
    public static BrinoNixSSLEngineFactory getInstance() {
        return INSTANCE;
    }
    
    public BrinoNixSSLEngine buildClientSSLEngine( SocketChannel network ) throws IOException {
        return buildSSLEngine(network, true);
    }
    
    public BrinoNixSSLEngine buildClientSSLEngine( SocketChannel network, String host, int port ) throws IOException {
        return buildSSLEngine(network, true, host, port);
    }    
    
    public BrinoNixSSLEngine buildServerSSLEngine( SocketChannel network ) throws IOException {
        return buildSSLEngine(network, false);
    }
    
    /**
     * The client flag selects both the SSL configuration used by createSSLEngine and the mode the
     * wrapper sets on the engine.
     */
    public BrinoNixSSLEngine buildSSLEngine( SocketChannel network, boolean client ) throws IOException {
        return new BrinoNixSSLEngine( createSSLEngine(client), network, client );
    }
    
    public BrinoNixSSLEngine buildSSLEngine( SocketChannel network, boolean client, String host, int port ) throws IOException {
        return new BrinoNixSSLEngine( createSSLEngine(client), network, client, host, port);
    }
    
    /**
     * Built by the first call that takes the fallback path, then shared by every later fallback
     * engine, client and server alike.
     */
    private static SSLContext INSECURE;
    public static SSLEngine createSSLEngine(boolean client) throws IOException
    {
    	// Always asks for a configured engine, so the fallback is used only when no configuration
    	// exists.
    	return createSSLEngine(true, client);
    }
    public static SSLEngine createSSLEngine(boolean secure, boolean client) throws IOException {
    	// If no SSL config is available (or secure is false), we still create an SSLEngine,
    	// but from a context that uses the BypassTrustManager.
    	//
        SSLConfig sslConfig = null;
        if( client )
            sslConfig = SSLConfigManager.getInstance().getServicesLayerOutboundSSLConfig();
        else
            sslConfig = SSLConfigManager.getInstance().getServicesLayerInboundSSLConfig();
        // Example: secure false with a configuration present still takes the fallback branch, as
        // does secure true with no configuration.
        if( secure && sslConfig != null )
        {
        	try
        	{
        		if( log.isLoggable(Level.FINE) ) 
                    log.log(Level.FINE, "Using the following SSL config for client="+ client +": "
                            + sslConfig);
                return JSSEProviderFactory.getInstance().getSSLEngine(client, sslConfig);
        	}
        	catch( IOException ioe )
        	{
        		if( log.isLoggable(Level.WARNING) ) 
                    log.log(Level.WARNING, "Could not create a secure SSL engine due to an IOException.", ioe );
        		// An IOException is rethrown unchanged; any other exception becomes an IOException
        		// carrying only its message.
        		throw ioe;
        	}
        	catch( Exception e )
        	{
        		if( log.isLoggable(Level.WARNING) ) 
                    log.log(Level.WARNING, "Could not create a secure SSL engine due to a generic Exception.", e );
        		throw new IOException( e.getMessage() );
        	}
        }
        else
        {
            try 
            {		
            	if( INSECURE == null )
            	{
            		INSECURE = SSLContext.getInstance("SSL");
            		// Use the Build Forge key store for the key managers.
            		//
            		INSECURE.init(getKeyManagers(), BypassTrustManager.ARRAY, null);
            	}
            	if( log.isLoggable(Level.FINE) ) 
                    log.log(Level.FINE, "Using the ByPass TrustManager SSL config for client.");
            	// The engine is created with no peer host or port, and its client or server mode
            	// is set afterwards by BrinoNixSSLEngine.
            	return INSECURE.createSSLEngine();
            } 
            catch ( Exception e )  {
            	if( log.isLoggable(Level.WARNING) ) 
                    log.log(Level.WARNING, "Could not create an insecure SSL engine due to an exception: ", e );
                throw new IOException(e.getMessage());
            }
        }
    }
    
    /**
     * Uses the default algorithm and unlocks the keys with the same password as the keystore.
     */
    private static KeyManager[] getKeyManagers() throws Exception  {
        KeyManagerFactory fact = KeyManagerFactory.getInstance( KeyManagerFactory.getDefaultAlgorithm() );
        fact.init( getKeyStore(), getKeyStorePassword().toCharArray() );
        return fact.getKeyManagers();
    }
    
    /**
     * Loads a keystore of KeyStore.getDefaultType() from this class's resources, where a location
     * without a leading slash resolves against this class's package. If that fails, it tries the
     * context class loader, which resolves from its root. If neither finds it, load receives a
     * null stream, which yields an empty keystore.
     */
    private static KeyStore getKeyStore() throws Exception  {
        KeyStore ks = KeyStore.getInstance( KeyStore.getDefaultType() );
        String keyStoreLocation = getKeyStoreLocation();
        if( log.isLoggable(Level.FINE) ) 
            log.fine("Keystore location : '" + keyStoreLocation + "'");

        // First, try to load using normal classloading
        InputStream keyStoreStream = BrinoNixSSLEngineFactory.class.getResourceAsStream( keyStoreLocation );
        
        if( keyStoreStream == null )
            // Next, try to load using context classloading
            keyStoreStream = Thread.currentThread().getContextClassLoader().getResourceAsStream( keyStoreLocation );
        
        ks.load( keyStoreStream, getKeyStorePassword().toCharArray() );
        return ks;
    }
    
    /**
     * Each getter returns the system property if set, else the built-in default, and reads it on
     * every call. The fallback context is built only once, so later changes to the location or
     * password do not affect it.
     */
    public static String getKeyStoreLocation() {
        return System.getProperty( KEYSTORE_LOCATION_SYSTEM_PROPERTY_NAME, DEFAULT_KEYSTORE_LOCATION );
    }

    public static String getKeyStorePassword() {
        return System.getProperty( KEYSTORE_PASSWORD_SYSTEM_PROPERTY_NAME, DEFAULT_KEYSTORE_PASSWORD );
    }

    public static String getKeyStoreType() {
        return System.getProperty( KEYSTORE_TYPE_SYSTEM_PROPERTY_NAME, DEFAULT_KEYSTORE_TYPE );
    }
}
