/*
 * Holds the password-encryption settings PasswordManager reads: an enabled flag, an initialized
 * flag, a primary implementation used to encrypt, and a name-keyed map of implementations accepted
 * when decrypting. initializeClientConfig builds one from BFClientConf. It loads the configured
 * class by reflection, initializes it with empty Properties, and registers it as both the primary
 * and the only validation entry. The config is marked initialized only when every step succeeds.
 */
package com.brinonix.services.common.security;

import com.brinonix.services.common.config.BFClientConf;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PasswordManagerConfig {
    private static final Logger log = Logger.getLogger(PasswordManagerConfig.class.getName());
    /**
     * Both flags start false, so a config made with the constructor alone sends
     * PasswordManager.encrypt to its bf_encrypt fallback.
     */
    private boolean password_encryption_enabled = false;
    private boolean initialized = false;
    /**
     * Keys must equal the names written into ciphertext tags; PasswordManager.decrypt uses this
     * map both to detect tagged strings and to pick the implementation.
     */
    private Map <String, IPasswordEncryption> validationPEs = new HashMap <String, IPasswordEncryption> ();
    private IPasswordEncryption primaryPE = null;
    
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



    public void setValidationPEs(
            Map<String, IPasswordEncryption> validationPEs) {
        this.validationPEs = validationPEs;
    }


    
    public IPasswordEncryption getPrimaryPE() {
        return primaryPE;
    }



    public void setPrimaryPE(IPasswordEncryption primaryPE) {
        this.primaryPE = primaryPE;
    }

    public static PasswordManagerConfig initializeClientConfig(URL conf) throws Exception {
        PasswordManagerConfig config = new PasswordManagerConfig();
        Map <String, IPasswordEncryption> validationPEs = new HashMap <String, IPasswordEncryption> ();
        IPasswordEncryption primaryPE = null;
        
        try {
            BFClientConf bfcc = BFClientConf.get();
            config.setPassword_encryption_enabled(bfcc.getPasswordEncryptionEnabled());

            String passwordEncryptClassName = bfcc.getPasswordEncryptionImpl();
            
            if (log.isLoggable(Level.FINE))
                log.log(Level.FINE, "Loading password encrypt implementation: " + passwordEncryptClassName);
            // The class name comes from BFClientConf. The class needs a public no-argument
            // constructor and must implement IPasswordEncryption, or the exception propagates.
            Class passwordEncryptClass = Class.forName(passwordEncryptClassName);
            
            IPasswordEncryption passwordEncryptImpl = (IPasswordEncryption)passwordEncryptClass.newInstance();
            passwordEncryptImpl.initialize(new Properties(), null);
            // The map key is the implementation's own getName(), which is the same name encrypt
            // writes into the tag.
            validationPEs.put(passwordEncryptImpl.getName(), passwordEncryptImpl);
            primaryPE = passwordEncryptImpl;

            // The implementation is loaded even when encryption is disabled, so decrypt can still
            // read tagged strings while encrypt falls back.
            if (!config.isPassword_encryption_enabled()) {
                if (log.isLoggable(Level.FINE))
                    log.log(Level.FINE, "Password encryption is not enabled, using encoding as a default.");
            }

            // These setters run only after loading succeeded; on failure the half-built config is
            // dropped and the exception is rethrown to the caller.
            config.setPrimaryPE(primaryPE);
            config.setValidationPEs(validationPEs);
            config.setInitialized(true);
        } catch (Exception e) {
            if (log.isLoggable(Level.FINE))
                log.log(Level.FINE, "Exception loading client password encryption configuration.", new Object[] {e});
            throw e;
        }        
        
        return config;
    }

    
}
