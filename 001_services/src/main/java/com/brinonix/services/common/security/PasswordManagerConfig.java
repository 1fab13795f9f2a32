package com.brinonix.services.common.security;

import com.brinonix.services.common.config.BFClientConf;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class encapsulates the password encryption configuration. It provides information with
 * regards to the current password encryption mode (enabled versus disabled), and maintains
 * the implementations used for encrypting and decrypting passwords.
 */
public class PasswordManagerConfig {
    private static final Logger log = Logger.getLogger(PasswordManagerConfig.class.getName());

    /**
     * NEVER FORCE THIS FLAG TO BE CHANGED TO A NON-TRUTHFUL VALUE.
     */
    private boolean password_encryption_enabled = false;
    /**
     * Set true only after the implementation has been loaded and installed. A failed load throws
     * instead of returning a half-built config.
     */
    private boolean initialized = false;

    // The implementation instances we use to encrypt/decrypt, keyed by implementation name.
    private Map<String, IPasswordEncryption> validationPEs = new HashMap<String, IPasswordEncryption>();
    private IPasswordEncryption primaryPE = null;

    /**
     * The enabled-state of the password encryption subsystem.
     *
     * @return <code>true</code> if password encryption is enabled, <code>false</code> otherwise.
     */
    public boolean isPassword_encryption_enabled() {
        return password_encryption_enabled;
    }

    public void setPassword_encryption_enabled(boolean password_encryption_enabled) {
        this.password_encryption_enabled = password_encryption_enabled;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    public Map<String, IPasswordEncryption> getValidationPEs() {
        return validationPEs;
    }

    public void setValidationPEs(Map<String, IPasswordEncryption> validationPEs) {
        this.validationPEs = validationPEs;
    }

    public IPasswordEncryption getPrimaryPE() {
        return primaryPE;
    }

    public void setPrimaryPE(IPasswordEncryption primaryPE) {
        this.primaryPE = primaryPE;
    }
    
    /**
     * Builds a client config from BFClientConf. Any failure is logged and rethrown, so callers
     * either get a fully initialized config or an exception.
     */
    public static PasswordManagerConfig initializeClientConfig(URL conf) throws Exception {
        PasswordManagerConfig config = new PasswordManagerConfig();
        Map<String, IPasswordEncryption> validationPEs = new HashMap<String, IPasswordEncryption>();
        IPasswordEncryption primaryPE = null;
        try {
            BFClientConf bfcc = BFClientConf.get();
            config.setPassword_encryption_enabled(bfcc.getPasswordEncryptionEnabled());
            String passwordEncryptClassName = bfcc.getPasswordEncryptionImpl();
            if (log.isLoggable(Level.FINE)) {
                log.log(Level.FINE, "Loading password encrypt implementation: " + passwordEncryptClassName);
            }
            // The implementation class named in the client configuration must be on the classpath
            // and have a public no-arg constructor.
            Class<?> passwordEncryptClass = Class.forName(passwordEncryptClassName);
            IPasswordEncryption passwordEncryptImpl = (IPasswordEncryption) passwordEncryptClass.newInstance();
            passwordEncryptImpl.initialize(new Properties(), null);
            // The implementation is registered under its own getName(). That name is what
            // encrypt() writes into envelopes and what decrypt() looks up.
            validationPEs.put(passwordEncryptImpl.getName(), passwordEncryptImpl);
            primaryPE = passwordEncryptImpl;
              
            // The implementation is still installed when encryption is disabled, so values in
            // existing envelopes can still be decrypted. Only encrypt() switches to encoding.
            if (!config.isPassword_encryption_enabled()) {
                log.fine("Password encryption is not enabled, using encoding as a default.");
            }
            config.setPrimaryPE(primaryPE);
            config.setValidationPEs(validationPEs);
            config.setInitialized(true);
        } catch (Exception e) {
            log.log(Level.FINE, "Exception loading client password encryption configuration.", e);
            throw e;
        }
        
        return config;
    }
}
