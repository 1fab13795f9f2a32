package com.brinonix.services.common.security;

import com.brinonix.services.common.dbo.MessageDBO;
import com.brinonix.services.common.text.StringConverter;
import com.brinonix.services.common.text.TextUtils;
import com.brinonix.services.common.util.Base64;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PasswordManager {
    private static final Logger log = Logger.getLogger(PasswordManager.class.getName());
    private static final String ME = PasswordManager.class.getName();
    private static AtomicReference<PasswordManager> globalInstance = new AtomicReference<PasswordManager>();
    private static Map<String, PasswordManager> instanceMap = new HashMap<String, PasswordManager>();
    private static Map<String, PasswordManagerConfig> configMap = new HashMap<String, PasswordManagerConfig>();

    private static final String PASSWORD_MANAGER_SERVER_CONFIG_CLASS = "com.brinonix.services.common.security.PasswordManagerServerConfig";
    private static final AtomicReference<Boolean> CACHED_IS_SERVER = new AtomicReference<Boolean>();

    /**
     * This indicates if decryption runtime was initialized properly.
     *
     * @return <code>true</code> if initialization of the encryption runtime was successful.
     */
    public boolean isInitialized() {
        return (config != null && config.isInitialized());
    }

    /**
     * Clients get a fresh instance on every call; only a process that isServer() confirms shares
     * one instance.
     */
    public static PasswordManager getInstance() {
        if (! isServer())
            return new PasswordManager("default");
        PasswordManager pm = globalInstance.get();
        if (pm != null)
            return pm;
        pm = new PasswordManager("default");
        // Lock-free publish: if another thread stored an instance first, that one is returned and
        // this one is dropped, so every caller sees the same object.
        while (! globalInstance.compareAndSet(null, pm)) {
            PasswordManager winner = globalInstance.get();
            if (winner != null)
                return winner;
        }
        return pm;
    }

    public static PasswordManager getInstance(URL conf) {
        String confString = (conf != null) ? conf.toString() : null;
        // Instances are cached per configuration URL string; a null URL is a valid key and maps to
        // the default client configuration.
        synchronized (instanceMap) {
            PasswordManager instance = instanceMap.get(confString);
            if (instance == null) {
                instance = new PasswordManager(conf);
                instanceMap.put(confString, instance);
            }
            return instance;
        }
    }

    private PasswordManager() {
        config = null;
    }

    /**
     * The name argument is not read. Initialization errors are logged, not thrown, so the instance
     * still exists with a null config and every operation takes its fallback path.
     */
    private PasswordManager(String instance) {
        PasswordManagerConfig _config = null;
        try {
            if (isServer()) {
                _config = initializeServerConfig();
            }
            else {
                _config = initializeClientConfig(null);
            }
        } catch (Exception e) {
            MessageDBO message = new MessageDBO(MessageDBO.Severity.WARNING, "PWCryptConfigInitError");
            if (log.isLoggable(Level.WARNING)) {
                log.log(Level.WARNING, message.translate(), e);
            }
            _config = null;
        }
        config = _config;
    }

    /**
     * Only client configuration is loaded here, even when running inside the server.
     */
    private PasswordManager(URL conf) {
        PasswordManagerConfig _config = null;
        try {
            _config = initializeClientConfig(conf);
        } catch (Exception e) {
            MessageDBO message = new MessageDBO(MessageDBO.Severity.WARNING, "PWCryptConfigInitError");
            if (log.isLoggable(Level.WARNING)) {
                log.log(Level.WARNING, message.translate(), e);
            }
        }
        config = _config;
    }


    /**
     * Only definite answers are cached. If Main is present but not yet initialized, or reflection
     * fails for another reason, false is returned without caching so a later call can detect the
     * server.
     */
    public static boolean isServer() {
        Boolean value = CACHED_IS_SERVER.get();
        if (value != null)
            return value;

        // If server.Main does not exist, this is not running as a server
        try {
            Class<?> cl = Class.forName("com.brinonix.services.server.Main");
            Method theMethod = cl.getMethod("checkInitialized");
            if (! Boolean.TRUE.equals(theMethod.invoke(null)))
                return false;
            CACHED_IS_SERVER.set(Boolean.TRUE);            
            return true;
        }
        catch (ClassNotFoundException e) {
            CACHED_IS_SERVER.set(Boolean.FALSE);
            return false;
        }
        catch (NoClassDefFoundError e) {
            CACHED_IS_SERVER.set(Boolean.FALSE);
            return false;
        }
        catch (Exception e) {
            log.log(Level.FINEST, "Unexpected error determining server/client status", e);
            return false;
        }
    }

    /**
     * Configurations are shared per URL string, so instances created for the same URL reuse one
     * PasswordManagerConfig. A failed load is not cached and is retried on the next call.
     */
    protected PasswordManagerConfig initializeClientConfig(URL conf) throws Exception {
        String confString = (conf != null) ? conf.toString() : null;
        synchronized (configMap) {
            PasswordManagerConfig config = configMap.get(confString);
            if (config == null) {
                config = PasswordManagerConfig.initializeClientConfig(conf);
                configMap.put(confString, config);
            }
            return config;
        }
    }
   
    /**
     * With no usable primary implementation this falls back to BfCrypt instead of failing.
     */
    public void createKeyFile(String file_location) throws Exception {
        if (log.isLoggable(Level.FINE)) {
            log.log(Level.FINE, "Specified file location: " + file_location);
        }
        if (config != null && config.getPrimaryPE() != null) {
            config.getPrimaryPE().createKeyFile(file_location);
        }
        else {
            // No primary implementation available; fall back to BfCrypt.
            log.fine("Using BfCrypt to create key file");
            new BfCrypt().createKeyFile(file_location);
        }
    }

    public void generateKey() throws Exception {
        log.fine("Generating a new password encryption key.");
        if (config != null && config.getPrimaryPE() != null) {
            config.getPrimaryPE().generateKey();
        }
        else {
            // No primary implementation available; fall back to BfCrypt.
            log.fine("Using BfCrypt to generate key");
            new BfCrypt().generateKey();
        }
    }

    public void exportKeyFile(String file_location) throws Exception {
        // Export the key file to the specified location; fails if no primary implementation is available.
        if (log.isLoggable(Level.FINE)) {
            log.log(Level.FINE, "Specified file location: " + file_location);
        }
        // Unlike createKeyFile and generateKey there is no BfCrypt fallback; export requires the
        // primary implementation.
        if (config != null && config.getPrimaryPE() != null) {
            config.getPrimaryPE().exportKeyFile(file_location);
        } 
        else {
            throw new IllegalStateException("Cannot export keys until password encryption runtime is initialized.");
        }
    }

    /**
     * Loaded by name through reflection so this common code has no compile-time dependency on the
     * server module. The class needs a public no-arg constructor.
     */
    private PasswordManagerConfig initializeServerConfig() throws Exception {
        PasswordManagerConfig config = null;

        Class<?> cl = Class.forName(PASSWORD_MANAGER_SERVER_CONFIG_CLASS);
        // the method we want to call is certain to be named initializeServerConfig and take no arguments
        Method theMethod = cl.getMethod("initializeServerConfig");
        config = (PasswordManagerConfig) theMethod.invoke(cl.newInstance());

        return config;
    }


    /**
     * Envelope format: '{' name [':' info] '}' followed by Base64 data.
     */
    static final char CRYPTO_ALGORITHM_STARTED = '{';
    static final char CRYPTO_ALGORITHM_STOPPED = '}';
    static final char CRYPTO_ALGORITHM_SEPARATOR = ':';

    /**
     * Encrypt a plain text password.
     *
     * @param plaintext_password The password to encrypt as a plain text.
     * @return An opaque string containing the encrypted password to be used by decrypt().
     * @throws PasswordEncryptException If any error happens during the encryption.
     */
    public String encrypt(String plaintext_password) throws PasswordEncryptException {
        log.entering(ME, "encrypt");
        // Null and empty values are returned unchanged instead of being encrypted.
        if (TextUtils.isEmpty(plaintext_password)) {
            log.exiting(ME, "Password was null; returning (some KeyStore passwords are null by design).");
            return plaintext_password;
        }

        try {
            // If the password is already in a crypto envelope, decrypt it first so it is not encrypted twice.
            try {
                // A value already in an envelope is decrypted first so encrypt() is idempotent. A
                // value that is not, and is under 50 characters, comes back unchanged from
                // decrypt().
                plaintext_password = decrypt(plaintext_password);
            } catch (PasswordDecryptException e) {
                // Password is not yet encrypted, so simply continue.
            }

            // Fall back to BF encoding unless initialized with password encryption enabled.
            if (config == null || !config.isInitialized() || config.getPrimaryPE() == null ||
                    !config.isPassword_encryption_enabled()) {
                log.exiting(ME, "encrypt (bf)");
                return TextUtils.bf_encrypt(plaintext_password);
            }

            EncryptedInfo ei = config.getPrimaryPE().encrypt(StringConverter.get().toUtf8Bytes(plaintext_password));

            if (ei == null) {
                String msg = new MessageDBO(MessageDBO.Severity.ERROR, "PWCryptNullEncryptReturned",
                        config.getPrimaryPE().getName()).translate();
                log.severe(msg);
                throw new PasswordEncryptException(msg);
            } else {
                String name = config.getPrimaryPE().getName();
                String info = ei.getKeyInfo();
                byte[] crypto_bytes = ei.getEncryptedBytes();
                String ciphertext_password = buildCipherTextString(name, info, crypto_bytes);
                if (log.isLoggable(Level.FINER)) {
                    log.exiting(ME, "encrypt (" + name + ')');
                }
                return ciphertext_password;
            }
        } catch (Exception e) {
            // config is dereferenced here. The handler is only reached after the fallback check
            // above, which also tests config for null.
            String msg = new MessageDBO(MessageDBO.Severity.ERROR, "PWCryptEncryptException",
                    config.getPrimaryPE().getName()).translate();
            log.severe(msg);
            if (e instanceof PasswordEncryptException) {
                throw (PasswordEncryptException) e;
            } else {
                throw new PasswordEncryptException(msg, e);
            }
        }
    }


    /**
     * Decrypt a cipher text password.
     *
     * @param ciphertext_password The password to decrypt as a cipher text (encrypted using encrypt() method).
     * @return An opaque string containing the decrypted password as a plain text.
     * @throws PasswordDecryptException If any error happens during the decryption.
     */
    public String decrypt(String ciphertext_password) throws PasswordDecryptException {
        if (log.isLoggable(Level.FINER)) {
            log.entering(ME, "decrypt (" + getImplementationNameFromString(ciphertext_password) + ")");
        }
        // Null and empty values pass through unchanged, matching encrypt().
        if (TextUtils.isEmpty(ciphertext_password)) {
            log.exiting(ME, "Password was null, returning (some KeyStore passwords are null by design).");
            return ciphertext_password;
        }

        EncryptedPassword pass = EncryptedPassword.parse(ciphertext_password);
        String name = null;
        try {
            // Values without an envelope naming a configured implementation are not errors. Under
            // 50 characters they are returned as plaintext; longer ones are BF-decoded.
            if (pass == null || !isValidImplementationName(pass.getAlgorithmName())) {
                // Not in a known crypto envelope: treat short values as plaintext, others as BF encoded.
                if (ciphertext_password != null && ciphertext_password.length() < 50) {
                    log.exiting(ME, "decrypt (already plaintext?)");
                    return ciphertext_password;
                } else {
                    log.exiting(ME, "decrypt (BF)");
                    return TextUtils.bf_decrypt(ciphertext_password);
                }
            }

            name = pass.getAlgorithmName();
            // The lookup uses the untrimmed envelope name, while isValidImplementationName trims
            // it before its own lookup.
            IPasswordEncryption ipe = config.getValidationPEs().get(name);

            if (ipe == null) {
                String msg = new MessageDBO(MessageDBO.Severity.ERROR, "PWCryptDecryptImplNameNotFound", name).translate();
                log.severe(msg);
                throw new PasswordDecryptException(msg);
            }

            EncryptedInfo ei = new EncryptedInfo(pass.getData(), pass.getAlgorithmInfo());
            /* This will be dumped to the log files, so make sure to NEVER output the actual hex'ed bytes of
             * plaintext or cipher text.
             */
            if (log.isLoggable(Level.FINE)) {
                log.log(Level.FINE, "Using the following EncryptedInfo to decrypt: " + ei.getKeyInfo());
            }

            byte[] plaintext_bytes = ipe.decrypt(ei);
            // An empty result is treated as a failure, so an envelope can never decrypt to an
            // empty password.
            if (plaintext_bytes == null || plaintext_bytes.length == 0) {
                String msg = new MessageDBO(MessageDBO.Severity.ERROR, "PWCryptNullDecryptReturned", name).translate();
                log.severe(msg);
                throw new PasswordDecryptException(msg);
            } else {
                if (log.isLoggable(Level.FINE)) {
                    log.exiting(ME, "decrypt (" + name + ")");
                }
                return StringConverter.get().fromUtf8(plaintext_bytes);
            }
        } catch (Exception e) {
            String msg = new MessageDBO(MessageDBO.Severity.ERROR, "PWCryptDecryptException", name).translate();
            log.severe(msg);
            if (e instanceof PasswordDecryptException) {
                throw (PasswordDecryptException) e;
            } else {
                throw new PasswordDecryptException(msg, e);
            }
        }
    }

    /**
     * Example: name "AES", info "k1", bytes {0x41,0x42,0x43} give "{AES:k1}QUJD".
     */
    private String buildCipherTextString(String name,
            String info, byte[] encrypted_bytes) throws UnsupportedEncodingException {
         return new StringBuilder(128).append(CRYPTO_ALGORITHM_STARTED).append(name).
                append(CRYPTO_ALGORITHM_SEPARATOR).append(info).append(CRYPTO_ALGORITHM_STOPPED).append(
                StringConverter.get().fromUtf8(Base64.base64Encode(encrypted_bytes))).toString();
    }



    /**
     * True only when the trimmed name is non-empty and maps to a configured validation
     * implementation.
     */
    private boolean isValidImplementationName(String name) {
        if (config == null || name == null) {
            return false;
        }

        name = name.trim();

        if (name.length() == 0) {
            return false; // ignore this entry
        }

        Map<String, IPasswordEncryption> map = config.getValidationPEs();
        if (map == null || map.isEmpty()) {
            return false;
        }

        IPasswordEncryption ipe = map.get(name);

        if (ipe == null) {
            return false;
        }
        if (log.isLoggable(Level.FINE)) {
            log.logp(Level.FINE, ME, "isValidImplementationName",
                    "Found validation password encryption implementation from name: " + name);
        }

        return true;
    }

    /**
     * Used only for log messages; returns "" when the value has no envelope.
     */
    private String getImplementationNameFromString(String opaque_string) {
        EncryptedPassword pass = EncryptedPassword.parse(opaque_string);
        return (pass != null) ? pass.getAlgorithmName() : "";
    }
    
    /**
     * Reset the password manager
     */
    public static void reset() {
        globalInstance.set(null);
        CACHED_IS_SERVER.set(null);       
    }

    /**
     * Command-line entry point that writes a key file to the single path given.
     */
    public static void main(String[] args) throws Exception {
        if (args.length != 1 || args[0].length() == 0)
            log.info("Command syntax: java com.brinonix.services.common.security.PasswordManager key_file_path");
        else {
            try {
                PasswordManager.getInstance().createKeyFile(args[0]);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private final PasswordManagerConfig config;

    /**
     * EncryptedPassword provides useful information about the form of a crypto password.
     * Namely the name of the implementation used to encrypt/validate the password, the
     * algorithm info, and the Base64 encoded, encrypted bytes.
     */
    static class EncryptedPassword {
        private final String algorithmName;
        private final String algorithmInfo;
        private final byte[] data;

        String getAlgorithmName() {
            return algorithmName;
        }

        String getAlgorithmInfo() {
            return algorithmInfo;
        }

        byte[] getData() {
            return Base64.base64Decode(data);
        }

        private EncryptedPassword(String name, String info, String pass) {
            algorithmName = name;
            algorithmInfo = info;
            data = StringConverter.get().toUtf8Bytes(pass);
        }

        /**
         * Returns null for anything that is not an envelope; callers treat null as "not
         * encrypted".
         */
        static EncryptedPassword parse(String password) {
            if (password == null) {
                return null;
            }
            else {
                password = password.trim();
                if (password.length() < 2) {
                    return null;
                }
            }
            // A legal password must start with the opening delimiting character.
            if (password.charAt(0) != CRYPTO_ALGORITHM_STARTED) {
                return null;
            }
            // Next, we need to find the closing delimiting character, which must be at least
            // one character past the determined opening location.
            int stop = password.indexOf(CRYPTO_ALGORITHM_STOPPED, 1);
            // A '}' in the last position means the data part is empty, so the value is rejected.
            if (stop == -1 || ((stop + 1) == password.length())) {
                return null;
            }
            // Then we need to go hunting for the separator character, which must exist up until
            // the closing delimiting character. If one is not found, it is okay since we assume the
            // first version of the protocol.
            int sep = password.indexOf(CRYPTO_ALGORITHM_SEPARATOR, 1);
            // A ':' after the closing brace belongs to the data part, so this form is read as the
            // first version.
            if (sep == -1 || sep > stop) {
                // First version: {name}data
                return new EncryptedPassword(password.substring(1, stop), "", password.substring(stop+1));
            }
            else {
                // Later versions: {name:info}data
                return new EncryptedPassword(password.substring(1, sep), password.substring(sep+1, stop), password.substring(stop+1));
            }
        }
    }
}
