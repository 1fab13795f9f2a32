/*
 * Encrypts and decrypts stored passwords, writing ciphertext as "{name:info}" followed by Base64
 * bytes so that decrypt can send it to the implementation registered under that name. Instances
 * come from getInstance; each picks a server or client PasswordManagerConfig when it is built, and
 * client configs are cached in a static map by URL, so instances for the same URL share one
 * config. encrypt first runs decrypt, so already encrypted input is re-encrypted from its
 * plaintext. When no enabled primary implementation is configured, encrypt falls back to
 * TextUtils.bf_encrypt, and decrypt hands long untagged strings to TextUtils.bf_decrypt.
 */
package com.brinonix.services.common.security;

import com.brinonix.services.common.dbo.MessageDBO;
import com.brinonix.services.common.text.TextUtils;
import com.brinonix.services.common.util.Base64;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class loads the configuration and instantiates password
 * encryption implementations specified by the configuration.
 */
public class PasswordManager {
        
    /**
     * These markers define the ciphertext layout built by buildCipherTextString and parsed by the
     * three get...FromString helpers, so changing one breaks reading of strings already stored.
     */
    private static final String CRYPTO_ALGORITHM_STARTED = "{";
    private static final String CRYPTO_ALGORITHM_STOPPED = "}";
    private static final String CRYPTO_ALGORITHM_SEPARATOR = ":";
    private static final String STRING_CONVERSION_CODE = "UTF8";
    private static final String EMPTY_STRING = "";
    
    private static final Logger log = Logger.getLogger(PasswordManager.class.getName());
    private static final String ME = PasswordManager.class.getName();
    
    /**
     * Instance handed out by the no-argument getInstance; it is separate from the per-URL
     * instances in instanceMap.
     */
    private static PasswordManager me = null;
    private static Map<URL, PasswordManager> instanceMap = new HashMap<URL, PasswordManager>();
    private PasswordManagerConfig config = null;
    /**
     * Static cache shared by all instances and keyed by URL. The default constructor on a client
     * looks up the null key, so getInstance() and getInstance(null) end up with the same config
     * object.
     */
    private static Map<URL, PasswordManagerConfig> configMap = new HashMap<URL, PasswordManagerConfig>();
    
    /**
     * False when config construction failed in a constructor, because the exception is logged and
     * config stays null.
     */
    public boolean isInitialized() {
        return config != null ? config.isInitialized() : false;
    }
    
    /**
     * This is the entry point for general use of PasswordManager.decrypt()
     * @return instance of PasswordManager
     */
    public static PasswordManager getInstance() {
        // Lazy creation is unsynchronized, so two threads racing here can each build an instance.
        if (me == null) {
            me = new PasswordManager("default");
        }
        return me;
    }
    
    /**
     * This is the entry point for use when the client configuration is
     * in a file and the PasswordManagerConfig is not yet initialized.
     * @param conf - the path of the BFClientConf
     * @return instance of PasswordManager
     */
    public static PasswordManager getInstance(URL conf) {
        // Instances are cached per URL, and a null URL is a valid HashMap key. Each instance keeps
        // its own config.
        PasswordManager instance = instanceMap.get(conf);
        if (instance == null) {
            instance = new PasswordManager(conf);
            instanceMap.put(conf, instance);
        }
        return instance;
    }

    private PasswordManager() {}
    
    /**
     * The argument is not read; it only gives this constructor a different signature from the URL
     * one. A failure while loading config is logged as a warning, so the instance is still
     * returned with config null and later calls take their fallback paths.
     */
    private PasswordManager(String instance) {
        try {
            if (isServer()) {
                config = initializeServerConfig();
            } else {
                config = initializeClientConfig(null);
            }
        } catch (Exception e) {
            MessageDBO message = new MessageDBO(MessageDBO.Severity.WARNING, "PWCryptConfigInitError");
            if (log.isLoggable(Level.WARNING))
                log.log(Level.WARNING, message.translate(), e);
        }
    }
    
    /**
     * Always loads a client config, even inside a server, because server detection only happens in
     * the default constructor.
     */
    private PasswordManager(URL conf) {
        try {
            config = initializeClientConfig(conf);
        } catch (Exception e) {
            MessageDBO message = new MessageDBO(MessageDBO.Severity.WARNING, "PWCryptConfigInitError");
            if (log.isLoggable(Level.WARNING))
                log.log(Level.WARNING, message.translate(), e);
        }
    }
    

    /**
     * Cached result of isServer. isServerSet stays false after a false answer caused by an
     * exception other than NoClassDefFoundError, so those cases are probed again on the next call.
     */
    static boolean isServer = false;
    static boolean isServerSet = false;
    /**
     * Reflectively calls the static checkInitialized method of the server Main class. A missing
     * class settles the answer as false for good, while a true answer is cached once it has been
     * seen.
     */
    public static boolean isServer() {
        if (!isServerSet) {
            try {
                Class cl = Class.forName("com.brinonix.services.server.Main");
                Method theMethod = cl.getMethod("checkInitialized", (Class[])null);
                Boolean isServerBoolean = (Boolean)theMethod.invoke((Object[])null, (Object[])null);
                isServer = isServerBoolean.booleanValue();
                if (isServer) isServerSet = true;
            } catch (NoClassDefFoundError e) {
                isServer = false;
                isServerSet = true;
            } catch (Exception e) {
                isServer = false;
            }
        }
            
        return isServer;
    }    
            
    /**
     * Returns the cached config for this URL, or builds one and caches it. If building throws,
     * nothing is put in the map and the exception reaches the caller.
     */
    public PasswordManagerConfig initializeClientConfig(URL conf) throws Exception {
        PasswordManagerConfig config = configMap.get(conf);
        if (config == null) {
            config = PasswordManagerConfig.initializeClientConfig(conf);
            configMap.put(conf,config);
        }
        return config;
    }
    
    /**
     * Delegates to the primary implementation when one is configured; otherwise it creates a new
     * BfCrypt through its no-argument constructor, with no initialize call, and uses that.
     */
    public void createKeyFile(String file_location) throws Exception {
        if (log.isLoggable(Level.FINE))
            log.log(Level.FINE, "Specified file location: " + file_location);
        if (config != null && config.getPrimaryPE() != null) {
            config.getPrimaryPE().createKeyFile(file_location);
        } else {
            // Load the default implementation for password encryption.
            String passwordEncryptClassName = "com.brinonix.services.common.security.BfCrypt";
            if (log.isLoggable(Level.FINE))
                log.log(Level.FINE, "Loading password encrypt implementation to call createKeyFile: " + passwordEncryptClassName);
            Class passwordEncryptClass = Class.forName(passwordEncryptClassName);

            IPasswordEncryption passwordEncryptImpl = (IPasswordEncryption)passwordEncryptClass.newInstance();
            passwordEncryptImpl.createKeyFile(file_location);
        }
    }

    
    /**
     * Same choice as createKeyFile: configured primary implementation if present, else a freshly
     * created BfCrypt.
     */
    public void generateKey() throws Exception {
        if (log.isLoggable(Level.FINE))
            log.log(Level.FINE, "Generating a new password encryption key.");

        if (config != null && config.getPrimaryPE() != null) {
            config.getPrimaryPE().generateKey();
        } else {
            // Load the default implementation for password encryption.
            String passwordEncryptClassName = "com.brinonix.services.common.security.BfCrypt";
            if (log.isLoggable(Level.FINE))
                log.log(Level.FINE, "Loading password encrypt implementation to call createKeyFile: " + passwordEncryptClassName);
            Class passwordEncryptClass = Class.forName(passwordEncryptClassName);

            IPasswordEncryption passwordEncryptImpl = (IPasswordEncryption)passwordEncryptClass.newInstance();
            passwordEncryptImpl.generateKey();
        }
    }

    /**
     * Unlike createKeyFile and generateKey there is no default implementation here, so this needs
     * a config with a primary implementation.
     */
    public void exportKeyFile(String file_location) throws Exception {
        if (log.isLoggable(Level.FINE))
            log.log(Level.FINE, "Specified file location: " + file_location);
        if (config != null && config.getPrimaryPE() != null) {
            config.getPrimaryPE().exportKeyFile(file_location);
        } else {
            throw new IllegalStateException("Cannot export keys until password encryption runtime is initialized.");
        }
    }

    /**
     * Loads the server-side config through a static initializeServerConfig method found by
     * reflection, so this class compiles without the server config class. A reflective failure is
     * rethrown to the constructor.
     */
    public PasswordManagerConfig initializeServerConfig() throws Exception {
        PasswordManagerConfig config = null;
        try {
            Class cl = Class.forName("com.brinonix.services.common.security.PasswordManagerServerConfig");
            Method theMethod = cl.getMethod("initializeServerConfig", (Class[])null);
            config = (PasswordManagerConfig)theMethod.invoke((Object[])null, (Object[])null);
        } catch (Exception e) {
            throw e;
        }

        return config;
    }
    
    /**
     * Empty input (as judged by TextUtils.isEmpty) is returned unchanged. Otherwise the result is
     * either a tagged string from the primary implementation or a bf_encrypt result.
     */
    public String encrypt(String plaintext_password) throws PasswordEncryptException {
        if (log.isLoggable(Level.FINE))
            log.entering(ME, "encrypt");
        
        if (TextUtils.isEmpty(plaintext_password)) {
            if (log.isLoggable(Level.FINE))
                log.exiting(ME, "Password was null, returning (some KeyStore passwords are null by design).");
            return plaintext_password;
        }

        try {
            // Decrypt first so that an already encrypted secret is not encrypted twice.
            try {
                // decrypt returns untagged short strings unchanged and turns tagged or long
                // strings into plaintext, so the value passed on is plaintext in either case.
                plaintext_password = decrypt(plaintext_password);
            } catch (PasswordDecryptException e) {
                // Ignored: this only checks whether the secret is being re-encrypted.
            }
            
            // Any of these four conditions selects the bf_encrypt output, which carries no
            // "{name:info}" tag.
            if (config == null || 
                !config.isInitialized() || 
                config.getPrimaryPE() == null ||
                !config.isPassword_encryption_enabled()) {
                if (log.isLoggable(Level.FINE))
                    log.exiting(ME, "encrypt (bf)");
                return TextUtils.bf_encrypt(plaintext_password);
            }
            // The password is converted to bytes as UTF-8, matching the charset decrypt uses to
            // rebuild the string.
            EncryptedInfo ei = config.getPrimaryPE().encrypt(plaintext_password.getBytes(STRING_CONVERSION_CODE));
            if (ei == null) {
                MessageDBO message = new MessageDBO(MessageDBO.Severity.ERROR, "PWCryptNullEncryptReturned", 
                    config.getPrimaryPE().getName());
                if (log.isLoggable(Level.SEVERE))
                    log.log(Level.SEVERE, message.translate());
                throw new PasswordEncryptException(message.translate());
            }
            // The tag uses the primary implementation's getName(), which must match its key in
            // validationPEs so that decrypt can find it again.
            String name = config.getPrimaryPE().getName();
            String info = ei.getKeyInfo();
            byte [] crypto_bytes = ei.getEncryptedBytes();
            String ciphertext_password = buildCipherTextString(name, info, crypto_bytes);
            if (log.isLoggable(Level.FINE))
                log.exiting(ME, "encrypt (" + getImplementationNameFromString(ciphertext_password) + ")");
            return ciphertext_password;
        } catch (Exception e) {
            // Both a null EncryptedInfo and any other failure end up as PasswordEncryptException;
            // existing ones are rethrown as they are and others are wrapped with this message.
            MessageDBO message = new MessageDBO(MessageDBO.Severity.ERROR, "PWCryptEncryptException", 
                    config.getPrimaryPE().getName());
            if (log.isLoggable(Level.SEVERE))
                log.log(Level.SEVERE, message.translate());
            if (e instanceof PasswordEncryptException) {
                throw (PasswordEncryptException)e;
            } else {
                throw new PasswordEncryptException(message.translate(), e);
            }                
        }
    }
        
    /**
     * Resolves the implementation from the tag name in validationPEs and gives it the tag info and
     * the Base64-decoded bytes. Failures become PasswordDecryptException, and a non-Exception
     * Throwable makes it return null.
     */
    public String decrypt(String ciphertext_password) throws PasswordDecryptException {
        if (log.isLoggable(Level.FINE))
            log.entering(ME, "decrypt (" + getImplementationNameFromString(ciphertext_password) + ")");
        if (TextUtils.isEmpty(ciphertext_password)) {
            if (log.isLoggable(Level.FINE))
                log.exiting(ME, "Password was null, returning (some KeyStore passwords are null by design).");
            return ciphertext_password;
        }
        
        // If the password starts with {name:info} naming a known implementation, it is encrypted.
        // Otherwise, the password is not encrypted and it is returned. 
        String name=null;
        try {
            // A string only counts as encrypted when its tag name is a key in validationPEs; a tag
            // with an unknown name is treated as untagged.
            if (!isPasswordEncrypted(ciphertext_password)) {
                // Untagged strings shorter than 50 characters are taken as plaintext, so "secret"
                // is returned as is, while a 60-character untagged string goes to bf_decrypt.
                if (ciphertext_password != null && ciphertext_password.length() < 50) {
                    if (log.isLoggable(Level.FINE))
                        log.exiting(ME, "decrypt (already plaintext?)");
                    return ciphertext_password;
                }
                // Password encryption is disabled, however,
                // the opaque string could be generated by BF and
                // BF encryption is still enabled.
                if (log.isLoggable(Level.FINE))
                    log.exiting(ME, "decrypt (BF)");
                return TextUtils.bf_decrypt(ciphertext_password);
            }
            // The name is trimmed when parsed here, but isValidImplementationName also trims its
            // copy, so lookup and check agree only when the name has no surrounding spaces.
            name = getImplementationNameFromString(ciphertext_password);
            IPasswordEncryption ipe = (IPasswordEncryption) config.getValidationPEs().get(name);
            if (ipe == null) {
                MessageDBO message = new MessageDBO(MessageDBO.Severity.ERROR, "PWCryptDecryptImplNameNotFound", name);
                if (log.isLoggable(Level.SEVERE))
                    log.log(Level.SEVERE, message.translate());
                throw new PasswordDecryptException(message.translate());
            }
            String info = getImplementationInfoFromString(ciphertext_password);
            // Throws when nothing follows the closing brace; isPasswordEncrypted has already
            // rejected that case, because the name parser needs at least one character after "}".
            byte [] ciphertext = getPasswordBytesFromString(ciphertext_password);
            EncryptedInfo ei = new EncryptedInfo(ciphertext, info);
            if (log.isLoggable(Level.FINE))
                log.log(Level.FINE, "Using the following EncryptedInfo to decrypt: " + ei.getKeyInfo());
            byte [] plaintext_bytes = ipe.decrypt(ei);
            // An empty byte array is treated like null, so an implementation can't yield an empty
            // plaintext.
            if (plaintext_bytes != null && plaintext_bytes.length > 0) {
                if (log.isLoggable(Level.FINE))
                    log.exiting(ME, "decrypt (" + name + ")");
                return new String(plaintext_bytes, STRING_CONVERSION_CODE);
            } else {
                MessageDBO message = new MessageDBO(MessageDBO.Severity.ERROR, "PWCryptNullDecryptReturned", name);
                if (log.isLoggable(Level.SEVERE))
                    log.log(Level.SEVERE, message.translate());
                throw new PasswordDecryptException(message.translate());
            }
        } catch (Throwable e) {
            // The exception is printed to standard error and also logged at SEVERE, so it appears
            // twice.
            e.printStackTrace();
            MessageDBO message = new MessageDBO(MessageDBO.Severity.ERROR, "PWCryptDecryptException", name);
            if (log.isLoggable(Level.SEVERE))
                log.log(Level.SEVERE, message.translate(), e);
            if (e instanceof PasswordDecryptException) {
                throw (PasswordDecryptException)e;
            } else if (e instanceof Exception) {
                throw new PasswordDecryptException(message.translate(), (Exception)e);
            } else {
                // Reached only for Errors such as a LinkageError, which are swallowed and reported
                // as a null password.
                return null;
            }
        }
    }
    
    /**
     * Produces "{name:info}" followed by the Base64 text, e.g. name "BfCrypt" and info "k1" give
     * "{BfCrypt:k1}" plus the encoded bytes. A null info is appended as the text "null".
     */
    private String buildCipherTextString(String name, String info, byte [] encrypted_bytes) throws UnsupportedEncodingException {
        StringBuffer sb = new StringBuffer();
        sb.append(CRYPTO_ALGORITHM_STARTED);
        sb.append(name);
        sb.append(CRYPTO_ALGORITHM_SEPARATOR);
        sb.append(info);
        sb.append(CRYPTO_ALGORITHM_STOPPED);
        // Base64 output is ASCII, so reading it as UTF-8 does not change it.
        sb.append(new String(Base64.base64Encode(encrypted_bytes), STRING_CONVERSION_CODE));
        return sb.toString();
    }
    
    /**
     * Needs a non-null config; without one every string is reported as unencrypted and decrypt
     * takes the plaintext or bf_decrypt path.
     */
    private boolean isPasswordEncrypted(String opaque_string) {
        String name = getImplementationNameFromString(opaque_string);
        if (log.isLoggable(Level.FINE))
            log.logp(Level.FINE, ME, "isPasswordEncrypted", "Looking up name: " + name);
        // At FINE level the whole ciphertext is written to the log.
        if (config != null && isValidImplementationName(name)) {
            if (log.isLoggable(Level.FINE)) 
                log.logp(Level.FINE, ME, "isPasswordEncrypted", "Printing encrypted password for debug: " + opaque_string);
            return true;
        }
        return false;
    }
    
    /**
     * False for null, empty, or when validationPEs is null or empty; otherwise true only if the
     * trimmed name is a key in the map.
     */
    private boolean isValidImplementationName(String name) {
        if (name != null && !name.equals(EMPTY_STRING) && config.getValidationPEs() != null && config.getValidationPEs().size() > 0) {
            name = name.trim();
            IPasswordEncryption ipe = (IPasswordEncryption) config.getValidationPEs().get(name);
            if (ipe != null) {
                if (log.isLoggable(Level.FINE))
                    log.logp(Level.FINE, ME, "isValidImplementationName", "Found validation password encryption implementation from name: " + name);
                return true;
            }
        }
        return false;
    }
    
    /**
     * Returns the text between a leading "{" and the first "}", cut at the first ":" when that
     * colon is not the first character. Returns "" when the tag is missing or when nothing follows
     * "}".
     */
    private String getImplementationNameFromString(String opaque_string) {
        String name = EMPTY_STRING;
        
        if (opaque_string != null) {
            opaque_string = opaque_string.trim();
            if (opaque_string.length() >= 2) {
                int algorithm_started = opaque_string.indexOf(CRYPTO_ALGORITHM_STARTED);
                // The tag must begin at the first character after trimming, so " x{A}B" yields ""
                // while "  {A}B" yields "A".
                if (algorithm_started == 0) {
                    algorithm_started++;
                    int algorithm_stopped = opaque_string.indexOf(CRYPTO_ALGORITHM_STOPPED,algorithm_started);
                    if (algorithm_stopped > 0) {
                        algorithm_stopped++;
                        // Needs at least one character after "}": "{A}" gives "" but "{A}Q" gives
                        // "A".
                        if (algorithm_stopped < opaque_string.length()) {
                            name = opaque_string.substring(algorithm_started, algorithm_stopped - 1).trim();
                            if (name != null) {
                                int name_index = name.indexOf(CRYPTO_ALGORITHM_SEPARATOR);
                                // A colon at position 0 is kept, so "{:x}Q" yields the name ":x"
                                // rather than "".
                                if (name_index > 0) {
                                    name = name.substring(0, name_index);
                                }
                            }
                        }
                    }
                }
            }
        }
        
        return name;
    }
    
    /**
     * Applies the same brace rules as getImplementationNameFromString but keeps the part after the
     * first colon. When the colon is missing, the first character, or the last one, the whole tag
     * content is returned.
     */
    private String getImplementationInfoFromString(String opaque_string) {
        String info = EMPTY_STRING;
        
        if (opaque_string != null) {
            opaque_string = opaque_string.trim();
            if (opaque_string.length() >= 2) {
                int algorithm_started = opaque_string.indexOf(CRYPTO_ALGORITHM_STARTED);
                if (algorithm_started == 0) {
                    algorithm_started++;
                    int algorithm_stopped = opaque_string.indexOf(CRYPTO_ALGORITHM_STOPPED,algorithm_started);
                    if (algorithm_stopped > 0) {
                        algorithm_stopped++;
                        if (algorithm_stopped < opaque_string.length()) {
                            // Example: "{A:k1}Q" gives the inner text "A:k1" and then info "k1".
                            info = opaque_string.substring(algorithm_started, algorithm_stopped - 1).trim();
                            if (info != null) {
                                int info_index = info.indexOf(CRYPTO_ALGORITHM_SEPARATOR);
                                // "{A:}Q" has its colon last, so info stays "A:"; "{A}Q" has no
                                // colon, so info is "A".
                                if (info_index > 0 && info_index + 1 < info.length()) {
                                    info = info.substring(info_index+1);
                                }
                            }
                        }
                    }
                }
            }
        }
        
        return info;
    }
    
    /**
     * Returns the decoded bytes after "}", or decodes "" when the input has no leading tag.
     */
    private byte [] getPasswordBytesFromString(String opaque_string) throws Exception {
        String encoded_password = EMPTY_STRING;
        
        if (opaque_string != null) {
            opaque_string = opaque_string.trim();
            if (opaque_string.length() >= 2) {
                int algorithm_started = opaque_string.indexOf(CRYPTO_ALGORITHM_STARTED);
                if (algorithm_started == 0) {
                    algorithm_started++;
                    int algorithm_stopped = opaque_string.indexOf(CRYPTO_ALGORITHM_STOPPED,algorithm_started);
                    if (algorithm_stopped > 0) {
                        algorithm_stopped++;
                        // algorithm_stopped now points just past "}", so equality with the length
                        // means the tag ends the string.
                        if (algorithm_stopped >= opaque_string.length()) {
                            throw new PasswordDecryptException("No password exists after the algorithm.");
                        }
                        encoded_password = opaque_string.substring(algorithm_stopped).trim();
                    }
                }
            }
        }
        
        // The Base64 text is read as UTF-8 bytes, which is what buildCipherTextString produced.
        return Base64.base64Decode(encoded_password.getBytes(STRING_CONVERSION_CODE));
    }
    
    /**
     * With one non-empty argument, writes a key file there through the default instance; otherwise
     * it only logs the usage line. Errors are printed, not thrown, so the process exits normally.
     */
    public static void main(String[] args) throws Exception {
        if (args.length == 1 && args[0].length() > 0) {
            // Create a key file at the specifed location.
            // java com.brinonix.services.common.security.PasswordManager key_file_path
            try { 
                getInstance().createKeyFile(args[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            log.info("Command syntax: java com.brinonix.services.common.security.PasswordManager key_file_path");
        }
    }
    
    
    
}
