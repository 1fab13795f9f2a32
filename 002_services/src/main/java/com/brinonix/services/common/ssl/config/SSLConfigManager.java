package com.brinonix.services.common.ssl.config;

import com.brinonix.services.common.ServiceException;
import com.brinonix.services.common.config.BFClientConf;
import com.brinonix.services.common.dbo.GlobalSecurityDBO;
import com.brinonix.services.common.dbo.MessageDBO;
import com.brinonix.services.common.dbo.SSLDBO;
import com.brinonix.services.common.security.PasswordManager;
import com.brinonix.services.server.api.ServerContext;
import com.brinonix.services.server.manager.GlobalSecurityManager;
import com.brinonix.services.server.manager.SSLManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * SSL configuration manager.
 */
public class SSLConfigManager {

    private final static Logger log = Logger.getLogger(SSLConfigManager.class.getName());
    private Map<String, SSLConfig> sslConfigsByUuid = new HashMap<String, SSLConfig>();
    private Map<String, SSLConfig> sslConfigsByAlias = new HashMap<String, SSLConfig>();

    private static SSLConfigManager me = null;
    private static SSLConfigManager meconf = null;

    // client and server
    private SSLConfig servicesLayerJSSEInbound = null;

    // server only
    private SSLConfig ldapJSSEOutbound = null;
    private SSLConfig servicesLayerJSSEOutbound = null;
    private boolean serverSSLEnabled = false;

    /**
     * Constructor that initializes the SSLConfig instances from the DB on the server,
     * or from the client configuration otherwise.
     */
    private SSLConfigManager() {
        try {
            if (PasswordManager.isServer()) {
                initializeServerConfig();
            } else {
                initializeClientConfig();
            }
        } catch (Exception e) {
            MessageDBO message = new MessageDBO(MessageDBO.Severity.WARNING, "SSLConfigMgrInitError");
            if (log.isLoggable(Level.WARNING)) {
                log.log(Level.WARNING, message.translate(), e);
            }
        }
    }

    /**
     * Constructor for the databeans with conf file to be used in reading in client side
     * configuration settings.
     */
    private SSLConfigManager(String bfclientconf) {
        try {
            if (PasswordManager.isServer()) {
                initializeServerConfig();
            } else {
                initializeClientConfig(bfclientconf);
            }
        } catch (Exception e) {
            MessageDBO message = new MessageDBO(MessageDBO.Severity.WARNING, "SSLConfigMgrInitError");
            if (log.isLoggable(Level.WARNING)) {
                log.log(Level.WARNING, message.translate(), e);
            }
        }
    }

    /**
     * Returns a SSL Manager instance.
     * 
     * @see #getInstance(String bfclientconf)
     * @return SSLConfigManager instance
     */
    public static SSLConfigManager getInstance() {
        if (me == null) {
            me = new SSLConfigManager();
        }
        return me;
    }

    /**
     * Returns a SSL Manager instance with the given path.
     * 
     * @param bfclientconf
     *            the path for reading the configuration file
     * @see #getInstance()
     * @return SSLConfigManager instance
     */
    public static SSLConfigManager getInstance(String bfclientconf) {
        if (meconf == null) {
            meconf = new SSLConfigManager(bfclientconf);
        }
        return meconf;
    }

    /**
     * Nullifies the conf file SSLConfigManager singleton.
     */
    public static void destroyConfSingleton() {
        meconf = null;
    }

    /**
     * Initializes the client from BF client configuration.
     * 
     * @throws Exception
     *             if a failure occurs
     */
    public void initializeClientConfig() throws Exception {
        initializeClientConfig(null);
    }

    /**
     * Initializes the client from BF client configuration.
     * 
     * @param bfclientconf
     *            the path for reading the configuration file
     * @throws Exception
     *             if a failure occurs
     */
    public void initializeClientConfig(String bfclientconf) throws Exception {
        try {
            BFClientConf bfcc = null;
            bfcc = (bfclientconf == null) ? BFClientConf.get() : BFClientConf.get(bfclientconf);

            // Get the client SSL information from BF client configuration
            SSLConfig sslConfig = new SSLConfig();
            sslConfig.setUuid("client");
            sslConfig.setAlias("client");
            sslConfig.setKeyStoreId(bfcc.getSSLKeyStoreRef());
            sslConfig.setTrustStoreId(bfcc.getSSLTrustStoreRef());
            sslConfig.setClientCertAlias(bfcc.getSSLCertAlias());
            sslConfig.setProtocol(bfcc.getSSLProtocol());
            sslConfig.setCipherSuiteGroup(bfcc.getSSLCipherGroup());
            sslConfig.setEnabledCiphers(bfcc.getSSLCipherOverride());
            servicesLayerJSSEInbound = sslConfig;
            servicesLayerJSSEOutbound = sslConfig;

            // add the client SSL configuration to the maps
            sslConfigsByUuid.put("client", sslConfig);
            sslConfigsByAlias.put("client", sslConfig);
        } catch (Exception e) {
            if (log.isLoggable(Level.FINE)) {
                log.log(Level.FINE, "Could not get access to the SSL configuration due to the following error: "
                                + e.getClass().getName(), e);
            }
            throw e;
        }

    }

    /**
     * Initializes the server with SSL configurations from the database.
     * 
     * @throws Exception
     *             if a failure occurs
     */
    public void initializeServerConfig() throws Exception {
        boolean hadError = false;
        ServerContext ctx = new ServerContext();
        try {
            ctx.getAuthContext().becomeSystem();

            // get the sslDBOs set up in the config
            List<SSLDBO> sslDBOs = getAllSSLDBOs(ctx);

            if (sslDBOs == null || sslDBOs.size() == 0) {
                log.info("There are no SSL configs configured.");
                // return if there are no sslDBOs configured
                return;
            }

            // Initialize all the SSL configurations in the database.
            for (SSLDBO sslDBO : sslDBOs) {
                SSLConfig sslConfig = null;

                // Initialize the SSL configuration into a runtime config.
                try {
                    sslConfig = new SSLConfig(sslDBO);

                    // add the server SSL configuration to the maps
                    sslConfigsByUuid.put(sslConfig.getUuid(), sslConfig);
                    sslConfigsByAlias.put(sslConfig.getAlias(), sslConfig);
                } catch (Exception e) {
                    if (log.isLoggable(Level.WARNING)) {
                        MessageDBO message = new MessageDBO(MessageDBO.Severity.WARNING, "SSLConfigInitError",
                                        sslDBO.getAlias());
                        log.log(Level.WARNING, message.translate(), e);
                    }
                }
            }

            GlobalSecurityDBO gsDBO = getGlobalSecurityDBO(ctx);
            if (gsDBO != null) {
                // Assign the server SSL configs to the runtime variables.
                servicesLayerJSSEInbound = sslConfigsByUuid.get(gsDBO.getSSLInJSSEServicesId());
                servicesLayerJSSEOutbound = sslConfigsByUuid.get(gsDBO.getSSLOutJSSEServicesId());
                ldapJSSEOutbound = sslConfigsByUuid.get(gsDBO.getSSLOutJSSELdapsId());
                serverSSLEnabled = gsDBO.getSSLEnabled();

                log.log(Level.FINE, "SSL enabled: " + serverSSLEnabled);
                log.log(Level.FINE, "SSL SL inbound: " + servicesLayerJSSEInbound);
                log.log(Level.FINE, "SSL SL outbound: " + servicesLayerJSSEOutbound);
                log.log(Level.FINE, "SSL LDAPS outbound: " + ldapJSSEOutbound);
            }
        } catch (Exception e) {
            if (log.isLoggable(Level.FINE)) {
                log.log(Level.FINE, "Could not get access to the SSL configuration due to the following error: "
                                + e.getClass().getName(), e);
            }
            hadError = true;
            throw e;
        } finally {
            // commit the transaction if everything worked
            if (!hadError) {
                ctx.commit();
            } else {
                ctx.rollback();
            }
            ctx.closeDBConnections();
        }
    }

    /**
     * Gets an SSLConfig object by uuid.
     * 
     * @param uuid
     *            the SSLConfig uuid
     * @return the SSLConfig object
     */
    public SSLConfig getSSLConfigByUuid(String uuid) {
        return sslConfigsByUuid.get(uuid);
    }

    /**
     * Gets an SSLConfig object by alias.
     * 
     * @param alias
     *            the SSLConfig alias
     * @return the SSLConfig object
     */
    public SSLConfig getSSLConfigByAlias(String alias) {
        return sslConfigsByAlias.get(alias);
    }

    /**
     * Gets a map of SSLConfig objects keyed by SSLConfig alias
     * 
     * @return a map containing the configured SSLConfig objects
     */
    public Map<String, SSLConfig> getSSLConfigMap() {
        return sslConfigsByAlias;
    }

    /**
     * Gets whether or not SSL is enabled globally.
     * 
     * @return true if SSL is enabled, otherwise false is returned
     */
    public boolean isServerSSLEnabled() {
        return serverSSLEnabled;
    }

    /**
     * Gets the services layer inbound SSL config.
     * 
     * @return SSLConfig
     */
    public SSLConfig getServicesLayerInboundSSLConfig() {
        return servicesLayerJSSEInbound;
    }

    /**
     * Gets the services layer outbound SSL config.
     * 
     * @return SSLConfig
     */
    public SSLConfig getServicesLayerOutboundSSLConfig() {
        return servicesLayerJSSEOutbound;
    }

    /**
     * Gets the LDAP over SSL config.
     * 
     * @return SSLConfig
     */
    public SSLConfig getLDAPOutboundSSLConfig() {
        return ldapJSSEOutbound;
    }

    /**
     * Filters ciphers based on security level.
     * 
     * @param supportedCiphers
     *            the supported ciphers
     * @param securityLevel
     *            the security level
     * @return the modified cipher list
     */
    public static String[] adjustSupportedCiphersToSecurityLevel(String[] supportedCiphers,
                    SSLDBO.CipherGroup securityLevel) {

        if (supportedCiphers != null && supportedCiphers.length > 0) {
            List<String> newCipherList = new ArrayList<String>();
            if (securityLevel == null) {
                securityLevel = SSLDBO.CipherGroup.MEDIUM;
            }
            if (securityLevel.equals(SSLDBO.CipherGroup.LOW)) {
                // Low level: keep only anon and null ciphers, excluding KRB5
                for (int i = 0; i < supportedCiphers.length; i++) {
                    if ((supportedCiphers[i].indexOf("_anon_") != -1 || supportedCiphers[i].indexOf("_NULL_") != -1)
                                    && supportedCiphers[i].indexOf("_KRB5_") == -1) {
                        newCipherList.add(supportedCiphers[i]);
                    }
                }
                String[] lowCiphers = (String[]) newCipherList.toArray(new String[0]);
                if (log.isLoggable(Level.FINE)) {
                    log.log(Level.FINE, "LOW: adjustSupportedCiphersToSecurityLevel -> "
                                    + SSLConfigManager.convertCipherListToString(lowCiphers));
                }
                return lowCiphers;
            } else if (securityLevel.equals(SSLDBO.CipherGroup.MEDIUM)) {
                // Medium level: keep 40 bit and DES ciphers, without anon, null and KRB5 ciphers
                for (int i = 0; i < supportedCiphers.length; i++) {
                    if ((supportedCiphers[i].indexOf("40_") != -1 || supportedCiphers[i].indexOf("_DES_") != -1)
                                    && supportedCiphers[i].indexOf("_anon_") == -1
                                    && supportedCiphers[i].indexOf("_NULL_") == -1
                                    && supportedCiphers[i].indexOf("_KRB5_") == -1) {
                        newCipherList.add(supportedCiphers[i]);
                    }
                }
                String[] mediumCiphers = (String[]) newCipherList.toArray(new String[0]);
                if (log.isLoggable(Level.FINE)) {
                    log.log(Level.FINE, "MEDIUM: adjustSupportedCiphersToSecurityLevel -> "
                                    + SSLConfigManager.convertCipherListToString(mediumCiphers));
                }
                return mediumCiphers;
            } else if (securityLevel.equals(SSLDBO.CipherGroup.HIGH)) {
                // High level: keep 128 bit and triple DES ciphers,
                // without anon, null and KRB5 ciphers.
                for (int i = 0; i < supportedCiphers.length; i++) {
                    if ((supportedCiphers[i].indexOf("128_") != -1 || supportedCiphers[i].indexOf("_3DES_") != -1)
                                    && supportedCiphers[i].indexOf("_anon_") == -1
                                    && supportedCiphers[i].indexOf("_NULL_") == -1
                                    && supportedCiphers[i].indexOf("_KRB5_") == -1) {
                        newCipherList.add(supportedCiphers[i]);
                    }
                }
                String[] highCiphers = (String[]) newCipherList.toArray(new String[0]);
                if (log.isLoggable(Level.FINE)) {
                    log.log(Level.FINE, "HIGH: adjustSupportedCiphersToSecurityLevel -> "
                                    + SSLConfigManager.convertCipherListToString(highCiphers));
                }
                return highCiphers;
            } else {
                // All: Remove anon, null and KRB5 ciphers
                for (int i = 0; i < supportedCiphers.length; i++) {
                    if (supportedCiphers[i].indexOf("_anon_") == -1 && supportedCiphers[i].indexOf("_NULL_") == -1
                                    && supportedCiphers[i].indexOf("_KRB5_") == -1) {
                        newCipherList.add(supportedCiphers[i]);
                    }
                }
                String[] allCiphers = (String[]) newCipherList.toArray(new String[0]);
                if (log.isLoggable(Level.FINE)) {
                    log.log(Level.FINE, "ALL: adjustSupportedCiphersToSecurityLevel -> "
                                    + SSLConfigManager.convertCipherListToString(allCiphers));
                }
                return allCiphers;
            }
        }
        return supportedCiphers;
    }

    /**
     * Converts a String array of ciphers to a String object
     */
    public static String convertCipherListToString(String[] cipherList) {
        if (cipherList == null || cipherList.length == 0) {
            return null;
        }

        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < cipherList.length; i++) {
            sb.append(cipherList[i]);
            sb.append(" ");
        }
        return sb.toString();
    }

    /**
     * Converts a String of ciphers to a String array
     */
    public static String[] convertCipherStringToList(String cipherList) {
        if (cipherList == null) {
            return null;
        }

        List<String> cipherArrayList = new ArrayList<String>();

        StringTokenizer st = new StringTokenizer(cipherList);
        while (st.hasMoreTokens()) {
            cipherArrayList.add(st.nextToken());
        }

        return (String[]) cipherArrayList.toArray(new String[cipherArrayList.size()]);
    }

    //
    // Data access methods
    //

    /**
     * Gets all the SSL definitions from the database
     * 
     * @param serverCtx
     *            the server context
     * @return the List of SSL definitions
     * @throws ServiceException
     *             if there was a problem getting the SSL definitions
     */
    private static List<SSLDBO> getAllSSLDBOs(ServerContext serverCtx) throws ServiceException {
        return SSLManager.findAll(serverCtx);
    }

    /**
     * Gets the global security DB bean.
     * 
     * @param serverCtx
     *            the server context
     * @return the global security DB bean
     * @throws ServiceException
     *             if there was a problem getting the global security settings
     */
    private static GlobalSecurityDBO getGlobalSecurityDBO(ServerContext serverCtx) throws ServiceException {
        return GlobalSecurityManager.find(serverCtx);
    }
}
