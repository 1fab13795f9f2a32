/*
 * Holds the client connection, login, SSL, password-encryption, FIPS and keystore settings read
 * from a bfclient.conf file of key=value lines. get() finds the file through a system property, a
 * list of search directories and then the classpath, and caches one shared instance. Parser sorts
 * each line into the main map, into a keystore block or into a skipped openssl block, and init
 * turns those maps into typed fields with defaults, resolving passwords through locator classes.
 * When FIPS is on, it overrides the SSL settings. The save methods write the settings back in a
 * layout that Parser reads again.
 */
package com.brinonix.services.common.config;

import com.brinonix.services.client.ssl.config.ClientFIPSController;
import com.brinonix.services.common.dbo.SSLDBO;
import com.brinonix.services.common.dbo.ServicesLayerDBO;
import com.brinonix.services.common.security.BfCrypt;
import com.brinonix.services.common.security.IPasswordLocator;
import com.brinonix.services.common.security.PasswordClientConfUtil;
import com.brinonix.services.common.security.PasswordManager;
import com.brinonix.services.common.ssl.config.AbstractKeyStoreConfig;
import com.brinonix.services.common.ssl.config.FIPSController;
import com.brinonix.services.common.ssl.config.SSLConfigManager;
import com.brinonix.services.common.ssl.provider.AbstractJSSEProvider;
import com.brinonix.services.common.text.TextUtils;
import com.brinonix.services.common.util.FileUtils;
import com.brinonix.services.server.ssl.config.ServerFIPSController;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.security.KeyStoreException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLException;

/**
 * BFClientConf is immutable.
 *
 * BFClientConf can be cached statically; <b>be aware</b>.
 * For commands that set properties, remember to umark BFClientConf's cached as needed.
 */
public final class BFClientConf {

    /**
     * toLocation compares URL protocols with this value to decide whether a URL can be reduced to
     * a canonical file path.
     */
    private static final String FILE_PROTOCOL = "file";

    private static final Logger log = Logger.getLogger(BFClientConf.class.getName());

    public static final String BFCLIENT_SYSTEM_NOCACHE_PROPERTY = "com.brinonix.client.config.nocache";
    /**
     * A file or directory path, possibly URL-encoded, that load() tries before any directory
     * search.
     */
    public static final String BFCLIENT_SYSTEM_PROPERTY = "com.brinonix.client.config";

    /** Config file name */
    public static final String BFCLIENT_CONF = "bfclient.conf";

    private static final String PROP_SERVICES_HOSTNAME = "bf_services_hostname";

    private static final String PROP_SERVICES_TCP_PORT = "bf_services_tcp_port";

    private static final String PROP_SERVICES_SSL_PORT = "bf_services_ssl_port";

    private static final String PROP_PW_ENCRYPT_ENABLED = "bf_pw_crypt_enabled";

    private static final String PROP_PW_ENCRYPT_IMPL = "bf_java_pw_crypt_impl";

    private static final String PROP_LOGIN_REALM = "bf_login_realm";

    private static final String PROP_LOGIN_USER = "bf_login_user";

    private static final String PROP_LOGIN_PASS = "bf_login_password";

    private static final String PROP_LOGIN_PASS_LOCATOR = "bf_login_password_locator_java";

    public static final String PROP_KEYSTORE_ALIAS = "bf_keystore_alias";

    public static final String PROP_KEYSTORE_LOC = "bf_keystore_location";

    public static final String PROP_KEYSTORE_TYPE = "bf_keystore_type";

    public static final String PROP_KEYSTORE_PASS = "bf_keystore_password";

    public static final String PROP_KEYSTORE_PASS_LOCATOR = "bf_keystore_password_locator_java";

    /**
     * Keys that Parser keeps inside the current keystore block; any other key ends the block.
     */
    static final Set<String> KEYSTORE_PROPERTIES;
    static {
        Set<String> set = new HashSet<String>();
        set.add(PROP_KEYSTORE_ALIAS);
        set.add(PROP_KEYSTORE_LOC);
        set.add(PROP_KEYSTORE_TYPE);
        set.add(PROP_KEYSTORE_PASS);
        set.add(PROP_KEYSTORE_PASS_LOCATOR);
        KEYSTORE_PROPERTIES = Collections.unmodifiableSet(set);
    }

    private static final String PROP_SSL_USAGE = "bf_ssl_usage";

    private static final String PROP_SSL_CERT_ALIAS = "bf_ssl_cert_alias";

    private static final String PROP_SSL_CIPHER_GROUP = "bf_ssl_cipher_group";

    private static final String PROP_SSL_CIPHER_OVERRIDE = "bf_ssl_cipher_override";

    private static final String PROP_SSL_PROTOCOL = "bf_ssl_protocol";

    private static final String PROP_SSL_KEY_STORE_REF = "bf_ssl_keystore_ref";

    private static final String PROP_SSL_TRUST_STORE_REF = "bf_ssl_truststore_ref";

    /**
     * Keys that Parser drops while an openssl block is open; any other key, except bf_ssl_usage,
     * closes the block.
     */
    static final Set<String> SSL_PROPERTIES;
    static {
        Set<String> set = new HashSet<String>();
        set.add(PROP_SSL_USAGE);
        set.add(PROP_SSL_CERT_ALIAS);
        set.add(PROP_SSL_CIPHER_GROUP);
        set.add(PROP_SSL_CIPHER_OVERRIDE);
        set.add(PROP_SSL_PROTOCOL);
        set.add(PROP_SSL_KEY_STORE_REF);
        set.add(PROP_SSL_TRUST_STORE_REF);
        SSL_PROPERTIES = Collections.unmodifiableSet(set);
    }

    private static final String PROP_SECURITY_CONTEXT_IMPL = "bf_security_context_impl";

    private static final String PROP_FIPS_ENABLED = "bf_fips_enabled";


    private static final String DEFAULT_SERVICES_HOSTNAME = "127.0.0.1";

    private static final String DEFAULT_PW_ENCRYPT_IMPL = "com.brinonix.services.common.security.BfCrypt";

    private static final boolean DEFAULT_PW_ENCRYPT_ENABLED = false;

    private static final String DEFAULT_SSL_CERT_ALIAS = "default";

    /**
     * When FIPS is enabled, enforceFIPS replaces the plain defaults and any values from the file
     * with the FIPS cipher group and protocol.
     */
    private static final SSLDBO.CipherGroup DEFAULT_SSL_CIPHER_GROUP = SSLDBO.CipherGroup.MEDIUM;
    private static final SSLDBO.CipherGroup DEFAULT_FIPS_SSL_CIPHER_GROUP = SSLDBO.CipherGroup.HIGH;

    private static final SSLDBO.Protocol DEFAULT_SSL_PROTOCOL = SSLDBO.Protocol.SSL_TLS;
    private static final SSLDBO.Protocol DEFAULT_FIPS_SSL_PROTOCOL = SSLDBO.Protocol.TLSv1;

    private static final String DEFAULT_SSL_KEY_STORE_REF = "client";

    private static final String DEFAULT_SSL_TRUST_STORE_REF = "client";

    private static final boolean DEFAULT_FIPS_ENABLED = false;

    /**
     * When true, every get() builds a fresh instance instead of returning the cached one. It is
     * volatile because the setters write it without the class lock that get() holds.
     */
    private static volatile boolean alwaysReload = false;

    /**
     * Searched first by load(). setPluginPath drops the cached instance so that the next get()
     * searches again.
     */
    private static String pluginPath = null;

    /**
     * The shared instance returned by get(); null means the next get() loads again.
     */
    private static BFClientConf instance = null;

    // INSTANCE PROPERTIES ...

    /** The location this configuration was loaded from. */
    private String loadedFromLocation = null;

    private String servicesHostName = DEFAULT_SERVICES_HOSTNAME;

    private int servicesTCPPort = ServicesLayerDBO.DEFAULT_TCP_PORT;

    private int servicesSSLPort = ServicesLayerDBO.DEFAULT_SSL_PORT;

    private String loginRealm = null;

    /**
     * These initial values last only in the fallback instance built when no file is found. init
     * assigns map.get directly, so a loaded file without bf_login_user gives a null user.
     */
    private String loginUser = "root";

    private String loginPass = "root";
    private String loginPassLocator = null;

    /**
     * Stays null in the fallback instance, while init gives a loaded file "default" when the key
     * is missing; the two store refs below behave the same way with "client".
     */
    private String sslCertAlias = null;

    private String sslKeyStoreRef = null;

    private String sslTrustStoreRef = null;

    private SSLDBO.CipherGroup sslCipherGroup = SSLDBO.CipherGroup.MEDIUM;

    private String sslCipherOverride = null;

    private SSLDBO.Protocol sslProtocol = SSLDBO.Protocol.SSL_TLS;

    private boolean pwEncryptEnabled = false;

    private String pwEncryptImpl = BfCrypt.class.getName();

    private String secCtxImpl = null;

    private boolean fipsEnabled = false;

    /**
     * Each entry is an unmodifiable map of one keystore block. initKeystores refills the list, and
     * save writes its entries in list order.
     */
    private final List<Map<String,String>> keyStoreList = new ArrayList<Map<String,String>>();

    /**
     * Instances come only from the load methods or from get()'s fallback, so outside code cannot
     * build a partly filled config.
     */
    private BFClientConf() {}

    // Accessors ...

    public String getLoadedFromLocation() {
        return loadedFromLocation;
    }

    public String getServicesHostName() {
        return servicesHostName;
    }

    public int getServicesTCPPort() {
        return servicesTCPPort;
    }

    public int getServicesSSLPort() {
        return servicesSSLPort;
    }

    public String getLoginRealm() {
        return loginRealm;
    }

    public String getLoginUser() {
        return loginUser;
    }

    public String getLoginPass() {
        return loginPass;
    }

    public String getSSLCertAlias() {
        return sslCertAlias;
    }

    public SSLDBO.CipherGroup getSSLCipherGroup() {
        return sslCipherGroup;
    }

    public String getSSLCipherOverride() {
        return sslCipherOverride;
    }

    public SSLDBO.Protocol getSSLProtocol() {
        return sslProtocol;
    }

    public String getSSLKeyStoreRef() {
        return sslKeyStoreRef;
    }

    public String getSSLTrustStoreRef() {
        return sslTrustStoreRef;
    }

    public boolean getPasswordEncryptionEnabled() {
        return pwEncryptEnabled;
    }

    public String getPasswordEncryptionImpl() {
        return pwEncryptImpl;
    }

    public String getSecurityContextImpl() {
        return secCtxImpl;
    }

    public boolean getFIPSEnabled() {
        return fipsEnabled;
    }

    /**
     * @return <code>true</code> if <code>pwEncryptionEnabled</code> does not match the known encryption status.
     * Passwords supplied by a locator are not checked.
     */
    public boolean hasInconsistentPasswords() {
        // The login password is checked only when no locator supplies it. For example, with
        // pwEncryptEnabled true and a login password of "secret", isEncrypted gives false, which
        // does not match, so the method returns true.
        if (TextUtils.isEmpty(loginPassLocator)) {
            if (!TextUtils.isEmpty(loginPass) && (isEncrypted(loginPass) != pwEncryptEnabled)) {
                return true;
            }
        }
        // A keystore password is checked by the same rule, and keystores that name a locator are
        // skipped.
        for (Map<String,String> ks : keyStoreList) {
            if (!TextUtils.isEmpty(ks.get(PROP_KEYSTORE_PASS_LOCATOR))) {
                continue;
            }
            String pass = ks.get(PROP_KEYSTORE_PASS);
            if (!TextUtils.isEmpty(pass) && (isEncrypted(pass) != pwEncryptEnabled)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Heuristic check based on the leading brace and length; it may misjudge a password.
     */
    private static boolean isEncrypted(final String pass) {
        // The callers check for an empty string first, so charAt(0) always has a character to
        // read. A value counts as encrypted only if it starts with '{' and has at least 50
        // characters.
        return (pass.charAt(0) == '{') && (pass.length() >= 50);
    }

    /** Get a property from the map. */
    private static String getProp(final Map<String,String> map, final String key, final String def) {
        String s = map.get(key);
        // Only a missing key falls back to the default. A key present with an empty value keeps
        // the empty string.
        return (s != null) ? s : def;
    }

    /** Initialize from a properties map. */
    private void init(final Map<String,String> map, final List<Map<String,String>> keystores) {
        // Each field is set from its property or from the default. Unparsable numbers or booleans
        // fall back through the TextUtils defaults.
        servicesHostName = getProp(map, PROP_SERVICES_HOSTNAME, DEFAULT_SERVICES_HOSTNAME);
        servicesTCPPort = TextUtils.toInt(map.get(PROP_SERVICES_TCP_PORT), ServicesLayerDBO.DEFAULT_TCP_PORT);
        servicesSSLPort = TextUtils.toInt(map.get(PROP_SERVICES_SSL_PORT), ServicesLayerDBO.DEFAULT_SSL_PORT);
        pwEncryptEnabled = TextUtils.toBoolean(map.get(PROP_PW_ENCRYPT_ENABLED), DEFAULT_PW_ENCRYPT_ENABLED);
        pwEncryptImpl = getProp(map, PROP_PW_ENCRYPT_IMPL, DEFAULT_PW_ENCRYPT_IMPL);
        loginRealm = map.get(PROP_LOGIN_REALM);
        loginUser = map.get(PROP_LOGIN_USER);
        loginPassLocator = map.get(PROP_LOGIN_PASS_LOCATOR);
        // The locator class name is read before the password so that resolvePassword can prefer
        // the value the locator supplies.
        loginPass = resolvePassword(PROP_LOGIN_PASS, map.get(PROP_LOGIN_PASS), loginPassLocator);

        sslCertAlias = getProp(map, PROP_SSL_CERT_ALIAS, DEFAULT_SSL_CERT_ALIAS);
        // A missing cipher group or protocol takes the plain default here; enforceFIPS may
        // override both later.
        sslCipherGroup = resolveCipherGroup(map.get(PROP_SSL_CIPHER_GROUP));
        sslCipherOverride = map.get(PROP_SSL_CIPHER_OVERRIDE);
        sslProtocol = resolveProtocol(map.get(PROP_SSL_PROTOCOL));
        
        sslKeyStoreRef = getProp(map, PROP_SSL_KEY_STORE_REF, DEFAULT_SSL_KEY_STORE_REF);
        sslTrustStoreRef = getProp(map, PROP_SSL_TRUST_STORE_REF, DEFAULT_SSL_TRUST_STORE_REF);
        secCtxImpl = map.get(PROP_SECURITY_CONTEXT_IMPL);
        fipsEnabled = TextUtils.toBoolean(map.get(PROP_FIPS_ENABLED), DEFAULT_FIPS_ENABLED);
        
        // Keystores are filled last because initKeystorePassword may replace each block's password
        // through its own locator.
        initKeystores(keystores);
    }
    
    private SSLDBO.CipherGroup resolveCipherGroup(String value) {
        return (value != null) ? SSLDBO.CipherGroup.fromString(value) : DEFAULT_SSL_CIPHER_GROUP;
    }

    private SSLDBO.Protocol resolveProtocol(String value) {
        return (value != null) ? SSLDBO.Protocol.fromString(value) : DEFAULT_SSL_PROTOCOL;
    }
    
    /**
     * With no locator, the value from the file is used as is. Otherwise the named class is built
     * with its no-argument constructor and asked for the password by property key and config file
     * name.
     */
    private String resolvePassword(final String key, final String value, final String locator) {
        if (TextUtils.isEmpty(locator)) {
            return value;
        }
        try {
            Class<?> cls = Class.forName(locator);
            IPasswordLocator pwLoc = (IPasswordLocator) cls.newInstance();
            String pass = pwLoc.getPassword(key, BFCLIENT_CONF);
            // A null from the locator, or any exception while loading or calling it, falls back to
            // the password written in the file.
            if (pass == null) {
                return value;
            }
            return pass;
        }
        catch(Exception e) {
            log.log(Level.WARNING, "Error using password locator ["+ locator +']', e);
            return value;
        }
    }
    
    /**
     * PasswordManager.isServer() chooses which FIPS controller is initialized for this process.
     */
    private FIPSController getFIPSController() {
        if (PasswordManager.isServer()) {
            return ServerFIPSController.getInstance();
        } else {
            return ClientFIPSController.getInstance();
        }
    }
    
    /**
     * Does nothing unless fipsEnabled is set. Otherwise it forces the FIPS cipher group and
     * protocol before initializing the controller, so they apply even if FIPS initialization
     * fails.
     */
    private void enforceFIPS() throws SSLException {
        if (fipsEnabled) {
            try {
                sslCipherGroup = DEFAULT_FIPS_SSL_CIPHER_GROUP;
                sslProtocol = DEFAULT_FIPS_SSL_PROTOCOL;
 
                getFIPSController().initializeFIPS();
            }
            catch (RuntimeException re) {
                throw re;
            }
            catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        }
    }

    /**
     * Get the <code>BFClientConf</code> default instance.
     * This is the config as returned by the automatic finder.
     *
     * @return The default instance of BFClientConf, or one with default settings if no config file can be loaded.
     */
    public static synchronized BFClientConf get() {
        // Holding the class lock keeps concurrent callers from loading twice. The cache is skipped
        // whenever alwaysReload is set.
        if ((instance != null) && !alwaysReload) {
            return instance;
        }
        // The result is stored before FIPS is enforced, so a reload replaces the old instance even
        // if a later step throws.
        instance = load();
        if (instance != null) {
            if (!alwaysReload) {
               // The file-status check runs only on cached loads, not on every forced reload.
               PasswordClientConfUtil.checkClientConfFileStatus(null, null);
            }
            if (log.isLoggable(Level.FINER)) {
                log.finer("Successful load from ["+ instance.getLoadedFromLocation() +']');
            }
        }
        else {
            log.fine("Using default client settings");
            // With no file found or loadable, the instance keeps the field initializers rather
            // than the file defaults that init would apply.
            instance = new BFClientConf();
        }
        
        try {
            instance.enforceFIPS();
        }
        catch (SSLException se) {
            log.severe("Unable to enforce FIPS: " + se);
        }
        
        // The SSL caches are cleared after every reload so that SSL contexts and config objects
        // are built again from the new settings.
        AbstractJSSEProvider.clearSSLContextCache();
        SSLConfigManager.clearCachedObjects();
        
        return instance;
    }

    /**
     * Load a given location.
     *
     * @param location The file or URL location of the config file.
     * @return A BFClientConf instance from the location specified.
     * @throws BFClientConfException If the location cannot be found or loaded.
     */
    public static BFClientConf get(final String location) throws BFClientConfException {
        // UTF-8 decoding of the location runs first, and a failure is reported as a
        // BFClientConfException. The lookup below uses the location as given.
        String decoded_location = location;
        
        try {
            decoded_location = URLDecoder.decode(decoded_location, "UTF-8");
        }
        catch (UnsupportedEncodingException e) {
            throw new BFClientConfException("UnsupportedEncodingException decoding ["+ location +']', e);
        }
        
        // The three-argument overload of get reports a missing file as an exception. Unlike get(),
        // it does not touch the cached instance or enforce FIPS.
        URL url = FileUtils.find(location);
        if (url == null) {
            throw new BFClientConfException("Unable to find ["+ location +']');
        }
        return get(url);
    }

    /**
     * Load a given URL.
     *
     * @param url The URL location of the config file.
     * @return A BFClientConf instance from the location specified.
     * @throws BFClientConfException If the URL cannot be decoded or loaded.
     * @throws NullPointerException If <code>url</code> is <code>null</code>.
     */
    public static BFClientConf get(final URL url) throws BFClientConfException {
        
        URL decoded_url = null;
        String decoded_path = null;
        
        try {
            // The whole external form is decoded and parsed again, so for example
            // file:/opt/a%20b/bfclient.conf becomes file:/opt/a b/bfclient.conf before it is
            // opened.
            decoded_path = URLDecoder.decode(url.toExternalForm(), "UTF-8");
            decoded_url = new URL(decoded_path);
        }
        catch (UnsupportedEncodingException e) {
            throw new BFClientConfException("UnsupportedEncodingException decoding ["+ url.toExternalForm() +']', e);
        }
        catch (MalformedURLException e) { 
            throw new BFClientConfException("MalformedURLException getting path from URL ["+ decoded_path +']', e);
        }
        // load(URL) logs I/O failures and returns null, which is reported here as an exception.
        BFClientConf conf = load(decoded_url);
        if (conf == null) {
            throw new BFClientConfException("Unable to load ["+ decoded_url +']');
        }
        return conf;
    }
    
    /**
     * Reset the API cache so the default config file is reloaded.
     */
    public static void reset() {
        // Clears the SSL and keystore caches along with the instance so that nothing built from
        // the old settings survives. A keystore reset error is logged, and the rest of the reset
        // continues.
        AbstractJSSEProvider.clearSSLContextCache();
        try {
            AbstractKeyStoreConfig.getInstance().reset();
        }
        catch (KeyStoreException kse) {
            log.log(Level.WARNING, "Error resetting keystore configuration", kse);
        }
        SSLConfigManager.clearCachedObjects();
        instance = null;
    }

    /**
     * File URLs become a decoded canonical path, for example file:/opt/x/../bfclient.conf gives
     * /opt/bfclient.conf. Other protocols, or a decoding or I/O failure, give url.toString().
     */
    private static String toLocation(final URL url) {
        if (url == null) return null;
        if (FILE_PROTOCOL.equals(url.getProtocol())) {
            File file = null;
            try {
                String path = URLDecoder.decode(url.getPath(), "UTF-8");
                file = new File(path);
                return file.getCanonicalPath();
            }
            catch (UnsupportedEncodingException e) {
                log.log(Level.WARNING, "UnsupportedEncodingException returning loaded location.", e);
            } 
            catch (IOException e) {
                log.log(Level.WARNING, "IOException returning loaded location.", e);
            }
        }
        return url.toString();
    }

    /**
     * Clears the list before refilling it so that a repeated init does not pile up keystores.
     */
    private void initKeystores(final List<Map<String,String>> _keyStoreList) {
        // clear and re-initialize
        keyStoreList.clear();
        for (Map<String,String> keyStoreConfig : _keyStoreList) {
            // The password must be resolved before the map is wrapped, because the unmodifiable
            // view rejects put.
            initKeystorePassword(keyStoreConfig);
            keyStoreList.add(Collections.unmodifiableMap(keyStoreConfig));
        }
    }
 
    /**
     * @return An immutable list of immutable maps.
     */
    public List<Map<String,String>> getKeyStoreList() {
        // Callers get a read-only view of the live list.
        return Collections.unmodifiableList(keyStoreList);
    }

    // TODO Make private.
    public static boolean getAlwaysReload() {
        return alwaysReload;
    }

    // TODO Make private.
    public static void setAlwaysReload(final boolean _alwaysReload) {
        alwaysReload = _alwaysReload;
    }

    // TODO Make private.
    @Deprecated
    public static void setAlwaysReload() {
        alwaysReload = true;
    }

    // TODO Make private.
    @Deprecated
    public static void unsetAlwaysReload() {
        alwaysReload = false;
    }

    /**
     * Only a keystore block that names a locator changes. The locator's answer replaces
     * bf_keystore_password even if it is null, and a locator exception leaves the password from
     * the file in place.
     */
    private void initKeystorePassword(final Map<String,String> ks) {
        final String alias = ks.get(PROP_KEYSTORE_ALIAS);
        String keyStorePass = null;
        final IPasswordLocator locator = loadLocator(ks.get(PROP_KEYSTORE_PASS_LOCATOR));
        if (locator != null) {
            try {
                keyStorePass = locator.getPassword(PROP_KEYSTORE_PASS, BFCLIENT_CONF);
                ks.put(PROP_KEYSTORE_PASS, keyStorePass);
            }
            catch (Exception ex) {
                log.log(Level.WARNING, "Exception from password locator for ["+ alias +']', ex);
            }
        }
    }

    /**
     * An empty name gives null quietly. A class that cannot be loaded, built or cast is logged and
     * also gives null, so the keystore keeps its password from the file.
     */
    private static IPasswordLocator loadLocator(final String locator) {
        try {
            if (TextUtils.isEmpty(locator)) {
                return null;
            }
            return (IPasswordLocator) Class.forName(locator).newInstance();
        }
        catch (Exception e) {
            log.log(Level.WARNING, "Ignoring invalid password locator: ["+ locator +']', e);
            return null;
        }
    }

    private void setLoadedFromLocation(final String location) {
        loadedFromLocation = location;
    }

    /**
     * Accepts either the config file itself or a directory holding bfclient.conf, and gives null
     * if neither exists.
     */
    private static URL toURL(final String path) {
        File f = new File(path);
        if (!f.exists()) return null;
        if (f.isDirectory()) {
            f = new File(f, BFCLIENT_CONF);
            if (!f.exists()) return null;
        }
        try {
            return f.toURI().toURL();
        } 
        catch (MalformedURLException mue) {
            log.warning("Unable to convert file to URL: "+ f.getPath());
            return null;
        }
    }

    /**
     * Looks up the file in order: the system property, then the search directories, then a
     * classpath resource; the first hit is the one loaded. It returns null when nothing is found.
     */
    private static BFClientConf load() {
        URL url = null;
        String path = System.getProperty(BFCLIENT_SYSTEM_PROPERTY);
        String encoded_path = path;
        if (!TextUtils.isEmpty(path)) {
            try {
                path = URLDecoder.decode(path, "UTF-8");
            }
            catch (UnsupportedEncodingException e) {
                log.warning("Error decoding "+ BFCLIENT_SYSTEM_PROPERTY +" = "+ encoded_path);
            }
            // If the property names nothing usable, the search continues below. If it names a file
            // that fails to load, null is returned without searching.
            url = toURL(path);
            if (url != null) {
                return load(url);
            }
        }
        // The plugin path, when set, comes first. The null entry and the three parent paths follow
        // in that order.
        List<String> search = new ArrayList<String>();
        if (pluginPath != null) {
            search.add(pluginPath);
        }
        search.add(null);
        search.add("..");
        search.add("../..");
        search.add("../../..");
        url = FileUtils.find(BFCLIENT_CONF, search);
        if (url != null) {
            return load(url);
        }
        // The leading slash looks up the resource from the classpath root.
        url = FileUtils.findResource("/"+ BFCLIENT_CONF);
        if (url != null) {
            return load(url);
        }
        return null;
    }

    /**
     * The stream is closed by load(InputStream, String). I/O failures are logged and give null,
     * which get() replaces with the fallback instance.
     */
    private static BFClientConf load(final URL url) {
        try {
            InputStream is = url.openStream();
            BFClientConf conf = load(is, BFClientConf.toLocation(url));
            conf.setLoadedFromLocation(BFClientConf.toLocation(url));
            return conf;
        }
        catch (IOException ioe) {
            log.log(Level.WARNING, "Unable to load ["+ url +']', ioe);
            return null;
        }
    }

    /** Attempts to write data to the output stream. */
    public void save(final OutputStream os) throws IOException {
        // Encodes as UTF-8. Closing the writer in finally also closes the caller's stream, even
        // when saving fails.
        OutputStreamWriter osw = new OutputStreamWriter(os, "UTF-8");
        try {
            save(osw);
        }
        finally {
            osw.close();
        }
    }

    /** Attempts to write data to the output stream writer. */
    public void save(final OutputStreamWriter osw) throws IOException {
        // Closing the PrintWriter also closes the writer passed in.
        PrintWriter pw = new PrintWriter(osw);
        try {
            save(pw);
        }
        finally {
            pw.close();
        }
    }

    /** Attempts to write to the print writer. */
    public void save(final PrintWriter pw) throws IOException {
        // Null or empty strings and non-positive ports are left out, so reading the output back
        // applies the defaults again. Booleans are always written.
        saveEntry(pw, PROP_SERVICES_HOSTNAME, servicesHostName);
        saveEntry(pw, PROP_SERVICES_TCP_PORT, servicesTCPPort);
        saveEntry(pw, PROP_SERVICES_SSL_PORT, servicesSSLPort);
        saveEntry(pw, PROP_LOGIN_REALM, loginRealm);
        saveEntry(pw, PROP_LOGIN_USER, loginUser);
        // When a locator is set, only its class name is written, so a password it supplied is not
        // saved to the file.
        savePassword(pw, PROP_LOGIN_PASS, loginPass, PROP_LOGIN_PASS_LOCATOR, loginPassLocator);
        saveEntry(pw, PROP_SSL_CERT_ALIAS, sslCertAlias);
        saveEntry(pw, PROP_SSL_KEY_STORE_REF, sslKeyStoreRef);
        saveEntry(pw, PROP_SSL_TRUST_STORE_REF, sslTrustStoreRef);
        saveEntry(pw, PROP_SSL_CIPHER_GROUP, sslCipherGroup.name());
        saveEntry(pw, PROP_SSL_CIPHER_OVERRIDE, sslCipherOverride);
        saveEntry(pw, PROP_SSL_PROTOCOL, sslProtocol.name());
        saveEntry(pw, PROP_PW_ENCRYPT_ENABLED, pwEncryptEnabled);
        saveEntry(pw, PROP_PW_ENCRYPT_IMPL, pwEncryptImpl);
        saveEntry(pw, PROP_SECURITY_CONTEXT_IMPL, secCtxImpl);
        saveEntry(pw, PROP_FIPS_ENABLED, fipsEnabled);
        // Each keystore block starts with a blank line and then its alias. Parser starts a new
        // block only at an alias line, so writing the alias first keeps the block's other fields
        // out of the main map.
        for (Map<String,String> ks : keyStoreList) {
            pw.println();
            saveEntry(pw, PROP_KEYSTORE_ALIAS, ks.get(PROP_KEYSTORE_ALIAS));
            saveEntry(pw, PROP_KEYSTORE_LOC, ks.get(PROP_KEYSTORE_LOC));
            saveEntry(pw, PROP_KEYSTORE_TYPE, ks.get(PROP_KEYSTORE_TYPE));
            savePassword(pw, PROP_KEYSTORE_PASS, ks.get(PROP_KEYSTORE_PASS), PROP_KEYSTORE_PASS_LOCATOR, ks.get(PROP_KEYSTORE_PASS_LOCATOR));
        }
        pw.println();
        pw.flush();
        // PrintWriter hides write errors, so they are checked after the flush and turned into an
        // IOException.
        if (pw.checkError()) {
            throw new IOException("pw.checkError() == true");
        }
    }

    /**
     * Writes one key=value line, or nothing for a null or empty value.
     */
    private void saveEntry(final PrintWriter pw, final String key, final String value) {
        if (TextUtils.isEmpty(value)) {
            return;
        }
        pw.print(key);
        pw.print('=');
        pw.println(value);
    }

    private void saveEntry(final PrintWriter pw, final String key, final boolean value) {
        saveEntry(pw, key, String.valueOf(value));
    }

    /**
     * Zero or negative ports are left out, and the reader then falls back to the default port.
     */
    private void saveEntry(final PrintWriter pw, final String key, final int value) {
        if (value <= 0) {
            return;
        }
        saveEntry(pw, key, String.valueOf(value));
    }
    
    /**
     * Writes the locator line instead of the password when a locator is set; otherwise it writes
     * the password as held.
     */
    private void savePassword(final PrintWriter pw, final String passKey, final String passValue, final String locKey, final String locValue) {
        if (!TextUtils.isEmpty(locValue)) {
            saveEntry(pw, locKey, locValue);
        }
        else {
            saveEntry(pw, passKey, passValue);
        }
    }
    
    /**
     * Load configuration information from a stream of <code>key=value</code> lines.
     */
    public static BFClientConf load(final InputStream is, final String location) throws IOException {
        // A null stream fails at once instead of inside the reader. Both readers are closed here
        // whether or not parsing succeeds.
        if (is == null) {
            throw new NullPointerException("is");
        }
        final InputStreamReader isr = new InputStreamReader(is);
        try {
            final BufferedReader br = new BufferedReader(isr);
            try {
                return load(br, location);
            }
            finally {
                br.close();
            }
        }
        finally {
            try {
                isr.close();
            }
            catch (IOException ioe) {
                log.log(Level.FINEST, "Error closing file", ioe);
            }
        }
    }

    /**
     * Splits config lines into the main map and a list of keystore maps, keeping state between
     * lines. Lines must be passed in file order.
     */
    static class Parser {

        private static final String SSL_USAGE_OPENSSL = "openssl";

        private final Map<String,String> map = new HashMap<String,String>();

        private final List<Map<String,String>> keystores= new ArrayList<Map<String,String>>();

        /**
         * The keystore block that is still open. An alias line starts it, and any key outside
         * KEYSTORE_PROPERTIES closes it.
         */
        private Map<String,String> keystore = null;

        /**
         * Set by bf_ssl_usage=openssl; while it is set, SSL keys are dropped until some other key
         * appears.
         */
        private boolean ignoringOpenSSL = false;

        Map<String,String> getMap() {
            return map;
        }

        List<Map<String,String>> getKeystores() {
            return keystores;
        }

        void parse(final String line) {
            // Only a '#' in the first column marks a comment; an indented '#' line is parsed like
            // any other line.
            if ((line.trim().length() == 0) || (line.charAt(0) == '#')) {
                return;
            }
            // Lines without '=' are ignored. The key and value are not trimmed, so in "a = b" the
            // key is "a " with the trailing space, which matches no property.
            final int pos = line.indexOf('=');
            if (pos < 0) {
                return;
            }
            final String key = line.substring(0, pos);
            final String value = line.substring(pos + 1);

            // Order matters: the openssl check runs first, so SSL keys in an openssl block never
            // reach a keystore or the main map.
            if (parseOpenSSL(key, value)) {
                return;
            }
            if (parseKeyStore(key, value)) {
                return;
            }
            // A later duplicate key replaces the earlier one, and a keystore key found outside a
            // block lands here too.
            map.put(key, value);
        }

        private boolean parseOpenSSL(final String key, final String value) {
            // Example: after bf_ssl_usage=openssl, a bf_ssl_protocol line is dropped, and a
            // following bf_login_user line clears the flag and is kept. A bf_ssl_usage value other
            // than openssl returns false, so the line itself is stored.
            if (PROP_SSL_USAGE.equals(key)) {
                ignoringOpenSSL = SSL_USAGE_OPENSSL.equalsIgnoreCase(value);
            }
            else if (!SSL_PROPERTIES.contains(key)) {
                ignoringOpenSSL = false;
            }
            return ignoringOpenSSL;
        }

        private boolean parseKeyStore(final String key, final String value) {
            // Every alias line opens a new block, even one with the same alias as an earlier
            // block, so duplicates give separate entries.
            if (PROP_KEYSTORE_ALIAS.equals(key)) {
                keystore = new HashMap<String,String>();
                keystore.put(key, value);
                keystores.add(keystore);
                return true;
            }
            // Example: alias=a, location=x, hostname=h gives a keystore {alias, location}; the
            // hostname line closes the block and goes to the main map.
            if (keystore != null) {
                if (KEYSTORE_PROPERTIES.contains(key)) {
                    keystore.put(key, value);
                    return true;
                }
                keystore = null;
            }
            return false;
        }
    }

    /**
     * Load configuration information from a reader of <code>key=value</code> lines.
     * @param location the location recorded as the source of the configuration
     */
    private static BFClientConf load(final BufferedReader br, final String location) throws IOException {
        // Reads every line before building the config, because keystore and openssl blocks depend
        // on the lines before them.
        Parser parser = new Parser();
        while (true) {
            final String line = br.readLine();
            if (line == null) {
                break;
            }
            parser.parse(line);
        }
        final BFClientConf conf = new BFClientConf();
        // The location is recorded only for reporting; it has no effect on parsing.
        conf.init(parser.getMap(), parser.getKeystores());
        conf.setLoadedFromLocation(location);
        return conf;
    }

    @Override
    public String toString() {
        // Builds one bracketed line of the settings and the load location, followed by one
        // keystore: entry per keystore map in list order.
        StringBuilder sb = new StringBuilder(256)
        .append(getClass().getSimpleName())
        .append("[servicesHostName=").append(getServicesHostName())
        .append(",servicesTCPPort=").append(getServicesTCPPort())
        .append(",servicesSSLPort=").append(getServicesSSLPort())
        .append(",loginRealm=").append(getLoginRealm())
        .append(",loginUser=").append(getLoginUser())
        .append(",sslCertAlias=").append(getSSLCertAlias())
        .append(",sslCipherGroup=").append(getSSLCipherGroup())
        .append(",sslCipherOverride=").append(getSSLCipherOverride())
        .append(",sslProtocol=").append(getSSLProtocol())
        .append(",sslKeyStoreRef=").append(getSSLKeyStoreRef())
        .append(",sslTrustStoreRef=").append(getSSLTrustStoreRef())
        .append(",pwEncryptEnabled=").append(getPasswordEncryptionEnabled())
        .append(",pwEncryptImpl=").append(getPasswordEncryptionImpl())
        .append(",secCtxImpl=").append(getSecurityContextImpl())
        .append(",fipsEnabled=").append(getFIPSEnabled())
        .append(",loadedFromLocation=").append(loadedFromLocation);
        for (Map<String,String> ks : keyStoreList) {
            sb.append(",keystore:").append(ks.toString());
        }
        return sb.append(']').toString();
    }

    /**
     * This just sets <code>instance = null</code> and then calls {@link BFClientConf#get()}.
     *
     * @return The known instance of <code>BFClientConfig</code>
     * @see #get()
     */
    public static synchronized BFClientConf loadBFClientConf() {
        // Clearing the cache forces a reload even when alwaysReload is off.
        instance = null;
        return get();
    }

    /**
     * Replaces the cached instance and turns off always-reload.
     */
    public static synchronized void setInstance(BFClientConf conf) {
        // get() returns this object until a reset. A conf supplied here goes through no FIPS
        // enforcement and no cache clearing.
        instance = conf;
        alwaysReload = false;
    }

    @Deprecated
    public static String getPluginpath() {
        return getPluginPath();
    }

    @Deprecated
    public static void setPluginpath(String path) {
        setPluginPath(path);
    }

    public static synchronized String getPluginPath() {
        return pluginPath;
    }

    public static synchronized void setPluginPath(String path) {
        // Setting a new path drops the cached instance so that the next get() searches from the
        // new path.
        pluginPath = path;
        instance = null; // reset the API cache
    }

}
