/*
 * Copies one private key and its certificate chain from a source key store file into a target key
 * store, then saves the target to its path. importCertificate validates its inputs, loads both
 * stores through getJavaKeyStore and returns 0 on success, 1 for missing or unusable input, and 2
 * for other failures; main turns that status into the exit code. getJavaKeyStore accepts paths or
 * URL strings, allows only JKS, JCEKS and PKCS12, and returns an empty store for a file that does
 * not exist. openKeyStore opens the stream.
 */
package com.brinonix.services.common.ssl.config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.Key;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Enumeration;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The CertificateManager copies the private key entry of one keystore into another keystore.
 *
 */

public class CertificateManager {

    /**
     * The copied entry is written under this alias, and setKeyEntry overrides any entry already
     * stored there.
     */
    private static final String BF_ALIAS = "brinonix";
    private static final Logger log = Logger.getLogger(CertificateManager.class.getName());

    public static int importCertificate(String oldkeystore, String oldkeystoretype,
                                        String oldkeystorepass, String newkeystore,
                                        String newkeystoretype, String newkeystorepass) {
        try {

            // Any null argument returns 1 before any file is read.
            if (oldkeystore == null || oldkeystoretype == null || oldkeystorepass == null ||
                newkeystore == null || newkeystoretype == null || newkeystorepass == null) {
                if (log.isLoggable(Level.FINE)) {
                    log.log(Level.FINE, "One of the input parameters is not specified.");
                }
                return 1;
            }

            //Check to see if old keystore exists or not

            File keystoreFile = new File(oldkeystore);
            if (!keystoreFile.exists()) {
                if (log.isLoggable(Level.FINE)) {
                    log.log(Level.FINE, "Input keystore does not exist.");
                }
                return 1;
            }

            //Get the old keystore
            KeyStore oldJavaKeyStore = getJavaKeyStore(oldkeystore, oldkeystoretype, oldkeystorepass);
            if (oldJavaKeyStore == null || !oldJavaKeyStore.aliases().hasMoreElements()) {
                if (log.isLoggable(Level.FINE)) {
                    log.log(Level.FINE, "Could not open keystore or keystore does not contain any certificates.");
                }
                return 1;
            }

            //Initialize
            Key privateKey = null;
            Certificate[] certChain = null;
            String keyAlias = null;

            //Get the private key and certificate chain
            Enumeration<String> aliases = oldJavaKeyStore.aliases();
            // Every alias is scanned and the last key entry wins, so with several private keys
            // only the one enumerated last is copied.
            while (aliases.hasMoreElements()) {
                final String alias = aliases.nextElement();
                if (oldJavaKeyStore.isKeyEntry(alias)) {
                    keyAlias = alias;
                }
            }
            // The key is read with the source store's password, so that password must also protect
            // the key entry.
            privateKey = oldJavaKeyStore.getKey(keyAlias, oldkeystorepass.toCharArray());
            certChain = oldJavaKeyStore.getCertificateChain(keyAlias);

            //Create a new certificate using the new keystore
            KeyStore newJavaKeyStore = getJavaKeyStore(newkeystore, newkeystoretype, newkeystorepass);
            // The entry is protected with the target store's password, which is also used to save
            // the file.
            newJavaKeyStore.setKeyEntry(BF_ALIAS, privateKey, newkeystorepass.toCharArray(), certChain);

            //Save
            FileOutputStream fos = new FileOutputStream(newkeystore);
            try {
                newJavaKeyStore.store(fos, newkeystorepass.toCharArray());
            } finally {
                fos.close();
            }

            return 0; //Success

        } catch (IllegalArgumentException iae) {
            // Unsupported types rejected by getJavaKeyStore map to status 1, while other errors
            // map to 2.
            return 1;
        } catch (Exception e) {
            e.printStackTrace();
            return 2;
        }
    }

    /**
     * Returns null without error if any argument is null. Otherwise it returns the loaded store,
     * or a new empty store when the file is absent.
     */
    public static KeyStore getJavaKeyStore(String keyStoreLocation, final String type,
                                           String password) throws Exception {

        KeyStore ks = null;
        if (keyStoreLocation != null && password != null && type != null) {
            try {
                //Cosmetic information
                if (log.isLoggable(Level.FINE)) {
                    File currentPath = new File(".");
                    String path = currentPath.getCanonicalPath();
                    log.log(Level.FINE, "Current path: " + path);
                }

                // The match ignores case: for example, "pkcs12" passes and "PKCS11" throws
                // IllegalArgumentException.
                if (!type.equalsIgnoreCase("JKS") && !type.equalsIgnoreCase("JCEKS")
                    && !type.equalsIgnoreCase("PKCS12")) {
                    throw new IllegalArgumentException("Keystore type " + type + " not supported.");
                }

                /*
                * Convert URL to file path for input stream; a location that is not a URL
                * is used as it is
                */
                try {
                    URL conversionURL = new URL(keyStoreLocation);
                    keyStoreLocation = conversionURL.getFile();

                    //Windows platforms use "file://C:/path/file" format
                    //Unix platforms use "file:///path/file".
                    String osName = System.getProperty("os.name");
                    if ((osName != null) && (osName.indexOf("Windows") != -1)) {
                        while (keyStoreLocation.startsWith("/")) {
                            keyStoreLocation = keyStoreLocation.substring(1);
                        }
                    } else {
                        while (keyStoreLocation.startsWith("//")) {
                            keyStoreLocation = keyStoreLocation.substring(1);
                        }
                    }
                } catch (MalformedURLException me) {}

                if (log.isLoggable(Level.FINE)) {
                    log.log(Level.FINE, "File path for InputStream: " + keyStoreLocation);
                }
                // Check that the file exists BEFORE trying to open it
                File kFile = new File(keyStoreLocation);
                // An absent file yields an empty store loaded from a null stream, which is how a
                // new target store starts.
                if (kFile.exists()) {
                    InputStream is = null;
                    if (log.isLoggable(Level.FINE)) {
                        log.log(Level.FINE, "Creating new keyStore");
                    }

                    ks = KeyStore.getInstance(type);

                    // Now, load the Certificate
                    is = openKeyStore(keyStoreLocation);
                    ks.load(is, password.toCharArray());

                    if (log.isLoggable(Level.FINE)) {
                        Enumeration<String> e = ks.aliases();
                        while (e.hasMoreElements()) {
                            String alias = e.nextElement();
                            log.log(Level.FINE, "Alias \"" + alias + "\":" + ks.getCertificate(alias));
                        }
                    }

                    if (is != null) {
                        is.close();
                    }
                } else {
                    //Create empty keystore
                    ks = KeyStore.getInstance(type);
                    ks.load(null, password.toCharArray());
                }

            } catch (Exception e) {
                if (log.isLoggable(Level.FINE)) {
                    log.log(Level.FINE, "Generic error loading keyStore.", e);
                }
                // Errors are logged at FINE only and rethrown unchanged.
                throw e;
            }
        }
        return ks;
    }

    public static InputStream openKeyStore(String fileName) throws IOException {
        InputStream fis = null;
        URL urlFile = null;
        File kfile = new File(fileName);
        // An existing file of zero length is rejected with an IOException that names the file.
        if (kfile.exists() && kfile.length() == 0) //If file exists but empty, throw exception
        {
            throw new IOException("Keystore file exists, but is empty: " + fileName);
        }

        if (!kfile.exists()) {
            // A name that is not an existing file is tried as a URL. If it is invalid, the
            // MalformedURLException, which is an IOException, reaches the caller.
            urlFile = new URL(fileName);
        } else {
            /*
            * Build a "file:" URL from the canonical path of the existing file
            */
            urlFile = new URL("file:" + kfile.getCanonicalPath());
        }
        // The caller must close the returned stream.
        fis = urlFile.openStream();

        return fis;
    }

    public static void main(String[] args) {
        // Any argument count other than six exits with 2, the same status used for unexpected
        // errors.
        if (args.length != 6) {
            System.exit(2);
        } else {
            int status = importCertificate(args[0], args[1], args[2], args[3], args[4], args[5]);
            System.exit(status);
        }
    }
}
