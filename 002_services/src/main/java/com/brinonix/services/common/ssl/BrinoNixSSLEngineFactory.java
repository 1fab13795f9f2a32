/*
 * Wraps a JSSE SSLEngine and a SocketChannel into a BrinoNixSSLEngine for the client or server
 * side of a connection. Every public build method ends in the private createSSLEngine(secure,
 * client, bfclientconf). Both private overloads pass secure=true, so engines normally come from
 * JSSEProviderFactory, using the outbound (client) or inbound (server) SSLConfig from
 * SSLConfigManager. The other branch builds one shared SSLContext from a keystore resource named
 * by system properties, paired with BypassTrustManager. Any failure is logged at WARNING and
 * reaches the caller as an IOException.
 */
package com.brinonix.services.common.ssl;

import com.brinonix.services.common.ssl.config.SSLConfig;
import com.brinonix.services.common.ssl.config.SSLConfigManager;
import com.brinonix.services.common.ssl.provider.JSSEProviderFactory;
import com.brinonix.services.common.text.TextUtils;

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

/**
 * Factory for creating BrinoNixSSLEngine.
 */
public class BrinoNixSSLEngineFactory {
	
    private static final Logger log = Logger.getLogger(BrinoNixSSLEngineFactory.class.getName());


	/**
	 * System property names read by the getters at the end of the class; each getter falls back to
	 * the matching DEFAULT_ constant when its property is unset.
	 */
	public static final String KEYSTORE_LOCATION_SYSTEM_PROPERTY_NAME = "brinonix.keystore.location";
	public static final String KEYSTORE_TYPE_SYSTEM_PROPERTY_NAME     = "brinonix.keystore.type";
	public static final String KEYSTORE_PASSWORD_SYSTEM_PROPERTY_NAME = "brinonix.keystore.password";
	
    private static final String DEFAULT_KEYSTORE_LOCATION = "brinoNixKeyStore";
    private static final String DEFAULT_KEYSTORE_TYPE = "JKS";
    private static final String DEFAULT_KEYSTORE_PASSWORD = "brinonix";

    
    /**
     * Created eagerly, and the constructor is private, so getInstance always returns this one
     * object.
     */
    private static final BrinoNixSSLEngineFactory INSTANCE = new BrinoNixSSLEngineFactory();

    /**
     * Context for the non-secure branch of createSSLEngine. It is created on first use in that
     * branch and reused by every later call there.
     */
    private static SSLContext INSECURE = null;


    
    
    /**
     * Creates a BrinoNixSSLEngineFactory.
     */
    private BrinoNixSSLEngineFactory() {
    }
    

    /**
     * Get an instance.
     * @return An instance.
     */
    public static BrinoNixSSLEngineFactory getInstance() {
        return INSTANCE;
    }
  

    /**
     * Creates a SSL client engine.
     * @param network The NIO channel used to read/write data in the network.
     * @return An instance of BrinoNixSSLEngine.
     */
    public BrinoNixSSLEngine buildClientSSLEngine(SocketChannel network) throws IOException {
        return buildSSLEngine(network, true);
    }
    
    public BrinoNixSSLEngine buildClientSSLEngine(SocketChannel network, String host, int port) throws IOException {
        return buildSSLEngine(network, true, host, port);
    }
    
    public BrinoNixSSLEngine buildClientSSLEngine(SocketChannel network, String host, int port, String bfclientconf) throws IOException {
        return buildSSLEngine(network, true, host, port, bfclientconf);
    }
    

    /**
     * Creates a SSL server engine.
     * @param network The NIO channel used to read/write data in the network.
     * @return An instance of BrinoNixSSLEngine.
     */
    public BrinoNixSSLEngine buildServerSSLEngine(SocketChannel network) throws IOException {
        return buildSSLEngine(network, false);
    }
    

    /**
     * Creates a SSL engine.
     * @param network The NIO channel used to read/write data in the network.
     * @param client  A boolean that determines if a client or a server is being
     *                created.
     * @return An instance of BrinoNixSSLEngine.
     */
    public BrinoNixSSLEngine buildSSLEngine(SocketChannel network,
                                              boolean       client)
        throws IOException
    {
        return new BrinoNixSSLEngine(createSSLEngine(client), network, client);
    }
    
    /**
     * The client argument only reaches BrinoNixSSLEngine. The engine itself comes from
     * createSSLEngine(bfclientconf), which always builds a client-mode engine from the outbound
     * config.
     */
    public BrinoNixSSLEngine buildSSLEngine(SocketChannel network,
                                              boolean       client,
                                              String host, int port, String bfclientconf)
        throws IOException
     {
         return new BrinoNixSSLEngine(createSSLEngine(bfclientconf), network, client, host, port);
    }
    
    public BrinoNixSSLEngine buildSSLEngine(SocketChannel network,
                                              boolean       client,
                                              String host, int port)
        throws IOException
    {
        return new BrinoNixSSLEngine(createSSLEngine(client), network, client, host, port);
    }

    
    /**
     * Client path for a caller-supplied client configuration. When TextUtils.isEmpty reports
     * bfclientconf empty, the three-argument overload uses the default outbound config instead.
     */
    private static SSLEngine createSSLEngine(String bfclientconf)
        throws IOException
    {
        return createSSLEngine(true, true, bfclientconf);
    }
    
    private static SSLEngine createSSLEngine(boolean client)
        throws IOException
    {
        return createSSLEngine(true, client, null);
    }
    
    /**
     * Picks the SSLConfig by direction: client engines use the outbound config and server engines
     * the inbound one. Example: buildServerSSLEngine arrives here with (true, false, null), reads
     * getServicesLayerInboundSSLConfig and then calls the two-argument provider method.
     */
    private static SSLEngine createSSLEngine(boolean secure, boolean client, String bfclientconf)
        throws IOException
    {
    	if (secure) {
            
            try {
            	
            	SSLConfig sslConfig = null;
            	
                if (client) {
                	
                	if (!TextUtils.isEmpty(bfclientconf)) {
                                             
                		//in the context of this method,
                		//if bfclientconf is non-empty,
                		//then the additional config is needed
                        SSLConfigManager.destroyConfSingleton();
                        // The earlier manager singleton is discarded just before this call, and
                        // the outbound config is then taken from the manager returned for
                        // bfclientconf.
                        sslConfig = SSLConfigManager.getInstance(bfclientconf).getServicesLayerOutboundSSLConfig();
                        
                	} else {
                		
                		sslConfig = SSLConfigManager.getInstance().getServicesLayerOutboundSSLConfig();
                		
                	}
                    
                } else {

                    sslConfig = SSLConfigManager.getInstance().getServicesLayerInboundSSLConfig();
                    
                }

                // A missing config for the chosen direction becomes an IOException, which the
                // IOException handler below logs and rethrows unchanged.
                if (sslConfig == null) {
                	
                    throw new IOException("SSL is not configured.");
                    
                }

                
                if (log.isLoggable(Level.FINE)) {
                	
                    log.log(Level.FINE,
                                   "Using the following SSL config for client=" + client + ": " + String.valueOf(sslConfig));
                    
                }
                
                SSLEngine engine = null;

                //In the context of this method, if bfclientconf is non-empty
                //then the additional config is needed
                if (!TextUtils.isEmpty(bfclientconf)) {

                	// The provider also receives bfclientconf when it is non-empty; otherwise only
                	// direction and config decide the engine.
                	engine = JSSEProviderFactory.getInstance().getSSLEngine(client, sslConfig, bfclientconf);
                	
                } else {
                
                	engine = JSSEProviderFactory.getInstance().getSSLEngine(client, sslConfig);
                
                }

            	
                return engine;
                
                
            } catch (IOException e) {
                
                if (log.isLoggable(Level.WARNING)) {
                	
                    log.log(Level.WARNING,
                                   "Could not create a secure SSL engine due to an IOException.", e);
                    
                }
                
                // Rethrown as is, so callers keep the original message and cause.
                throw e;
                
            } catch (Exception e) {
                
                if (log.isLoggable(Level.WARNING)) {
                	
                    log.log(Level.WARNING,
                                   "Could not create a secure SSL engine due to a generic Exception.", e);
                    
                }
                
                // Any other exception, checked or runtime, becomes a new IOException that carries
                // only its message; the full exception appears only in the WARNING log.
                throw new IOException(e.getMessage());
            }
        } else {
        	
            try {
                // Built only while INSECURE is null, so the keystore is read once; later calls
                // only create new engines from the cached context.
                if (INSECURE == null) {
                    INSECURE = SSLContext.getInstance("SSL");
                    // A null SecureRandom lets JSSE use its default source, and
                    // BypassTrustManager.ARRAY accepts every peer certificate chain.
                    INSECURE.init(getKeyManagers(), BypassTrustManager.ARRAY, null);
                }
                
                return INSECURE.createSSLEngine();
                
            } catch (Exception e) {
            	
                if (log.isLoggable(Level.WARNING)) {
                    log.log(Level.WARNING,
                                   "Could not create an insecure SSL engine due to an exception: ", e);
                }
                
                throw new IOException(e.getMessage());
            }
        }
    }
    
    /**
     * Uses the platform's default key manager algorithm. The password from getKeyStorePassword
     * unlocks both the store and its keys.
     */
    private static KeyManager[] getKeyManagers() throws Exception {
        KeyManagerFactory fact = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        fact.init(getKeyStore(), getKeyStorePassword().toCharArray());
        return fact.getKeyManagers();
    }
    
    
    private static KeyStore getKeyStore() throws Exception {
        // The type comes from KeyStore.getDefaultType(); getKeyStoreType is not consulted here.
        KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
        String keyStoreLocation = getKeyStoreLocation();
        
        if (log.isLoggable(Level.FINE)) {
        	log.fine("Keystore location : '" + keyStoreLocation + "'");
        }
        
        // A name without a leading slash resolves relative to this class's package. When that
        // finds nothing, the thread's context class loader searches from the classpath root.
        InputStream keyStoreStream = BrinoNixSSLEngineFactory.class.getResourceAsStream(keyStoreLocation);
        
        if (keyStoreStream == null) {
            keyStoreStream = Thread.currentThread().getContextClassLoader().getResourceAsStream(keyStoreLocation);
        }
        
        // If neither lookup found the resource, the stream is null and KeyStore.load initializes
        // an empty keystore instead of failing.
        ks.load(keyStoreStream, getKeyStorePassword().toCharArray());
        return ks;
    }
    
    
    /**
     * Each getter reads its property at call time, but the non-secure context uses the values only
     * when it is first built.
     */
    public static String getKeyStoreLocation() {
        return System.getProperty(KEYSTORE_LOCATION_SYSTEM_PROPERTY_NAME, DEFAULT_KEYSTORE_LOCATION);
    }
    
    
    public static String getKeyStorePassword() {
        return System.getProperty(KEYSTORE_PASSWORD_SYSTEM_PROPERTY_NAME, DEFAULT_KEYSTORE_PASSWORD);
    }
    
    
    public static String getKeyStoreType() {
        return System.getProperty(KEYSTORE_TYPE_SYSTEM_PROPERTY_NAME, DEFAULT_KEYSTORE_TYPE);
    }
    
    
}
