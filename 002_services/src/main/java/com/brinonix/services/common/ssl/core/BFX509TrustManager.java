/*
 * Combines several trust managers into one X509TrustManager: a peer chain is trusted only when
 * every X509TrustManager in the array accepts it, checked in array order. When a check fails, a
 * translated SSLHandshakeFailed warning is logged and the failure is rethrown. The warning names
 * the peer's subject DN, the trust store location found through KeyStoreManager by the SSLConfig's
 * trust store id, and the config alias. The accepted issuers are the merged issuers of all the
 * delegates.
 */
package com.brinonix.services.common.ssl.core;

import com.brinonix.services.common.dbo.MessageDBO;
import com.brinonix.services.common.ssl.config.KeyStoreManager;
import com.brinonix.services.common.ssl.config.SSLConfig;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * BrinoNix implementation of X509TrustManager
 */
public final class BFX509TrustManager implements X509TrustManager {

    private final static Logger log = Logger.getLogger(BFX509TrustManager.class.getName());
    /**
     * Entries that are null or are not X509TrustManager are skipped in every method.
     */
    private TrustManager[] tm = null;
    private KeyStore ts = null;
    private SSLConfig config = null;

    /**
     * Constructor that takes in an array of TrustManagers, SSLConfig and trust store
     */
    public BFX509TrustManager(TrustManager[] tmArray, SSLConfig sslConfig, KeyStore trustStore) {
        this.tm = tmArray;
        this.ts = trustStore;
        this.config = sslConfig;
    }

    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        try {
            if (log.isLoggable(Level.FINE)) {
                for (int j = 0; j < chain.length; j++) {
                    log.log(Level.FINE, "chain[" + j + "]: " + chain[j].getSubjectDN());
                }
            }

            // Every delegate must pass. The first one that throws ends the loop, so the delegates
            // after it are not consulted.
            for (int i = 0; i < tm.length; i++) {
                if (tm[i] != null && (tm[i] instanceof X509TrustManager)) {
                    if (log.isLoggable(Level.FINE)) {
                        log.log(Level.FINE, "Delegating to X509TrustManager: " + tm[i].getClass().getName());
                    }
                    ((X509TrustManager) tm[i]).checkClientTrusted(chain, authType);
                }
            }
        } catch (Throwable t) {
            // Catching Throwable means runtime exceptions and errors from a delegate are also
            // logged with the handshake details before they leave this method.
            if (log.isLoggable(Level.FINE)) {
                log.log(Level.FINE, "Caught exception in checkClientTrusted.", new Object[] { t });
            }

            // Log the remote system's subject DN and the trust store location
            String extendedMessage = t.getMessage();
            String subjectDN = chain[0].getSubjectDN().toString();

            // If no key store matches the trust store id, the message carries a null location
            // instead of failing.
            com.brinonix.services.common.ssl.config.KeyStore ks = KeyStoreManager.getInstance().getKeyStoreByUuid(
                            config.getTrustStoreId());
            String tsFile = null;
            if (ks != null) {
                tsFile = ks.getLocation();
            }
            MessageDBO message = new MessageDBO(MessageDBO.Severity.WARNING, "SSLHandshakeFailed", subjectDN, tsFile,
                            config.getAlias(), extendedMessage);
            if (log.isLoggable(Level.WARNING)) {
                log.log(Level.WARNING, message.translate());
            }

            // Rethrow order: runtime exceptions pass through unchanged and a CertificateException
            // is rethrown as is. Anything else, such as an Error, is wrapped in a new
            // CertificateException so the method still fits its throws clause.
            if (t instanceof RuntimeException) {
                throw (RuntimeException) t;
            }

            // If it's a CertificateException, rethrow it
            if (t instanceof CertificateException) {
                throw (CertificateException) t;
            }

            // Otherwise, rethrow it wrapped in a CertificateException
            throw new CertificateException(t);
        }
    }

    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        if (log.isLoggable(Level.FINE)) {
            // At fine level, logs the subject, issuer and serial number of every certificate in
            // the chain.
            for (int j = 0; j < chain.length; j++) {
                log.log(Level.FINE, "Certificate information:");
                log.log(Level.FINE, "  Subject DN: " + chain[j].getSubjectDN());
                log.log(Level.FINE, "  Issuer DN: " + chain[j].getIssuerDN());
                log.log(Level.FINE, "  Serial number: " + chain[j].getSerialNumber());
                log.log(Level.FINE, "");
            }
        }

        // Unlike the client path, only CertificateException is caught here, so a runtime exception
        // from a delegate propagates without the SSLHandshakeFailed warning.
        for (int i = 0; i < tm.length; i++) {
            if (tm[i] != null && (tm[i] instanceof X509TrustManager)) {
                try {
                    if (log.isLoggable(Level.FINE)) {
                        log.log(Level.FINE, "Delegating to X509TrustManager: " + tm[i].getClass().getName());
                    }
                    ((X509TrustManager) tm[i]).checkServerTrusted(chain, authType);
                } catch (CertificateException e) {
                    if (log.isLoggable(Level.FINE)) {
                        log.log(Level.FINE, "Certificate Exception occurred: " + e.getMessage());
                    }

                    // Log the remote system's subject DN and the trust store location
                    String extendedMessage = e.getMessage();
                    String subjectDN = chain[0].getSubjectDN().toString();

                    com.brinonix.services.common.ssl.config.KeyStore ks = KeyStoreManager.getInstance()
                                    .getKeyStoreByUuid(config.getTrustStoreId());
                    String tsFile = null;
                    if (ks != null) {
                        tsFile = ks.getLocation();
                    }
                    MessageDBO message = new MessageDBO(MessageDBO.Severity.WARNING, "SSLHandshakeFailed", subjectDN,
                                    tsFile, config.getAlias(), extendedMessage);
                    if (log.isLoggable(Level.WARNING)) {
                        log.log(Level.WARNING, message.translate());
                    }
                    throw e; // re-throw the CertificateException
                }
            }
        }

        // Reached only when no delegate threw, which includes an array that holds no
        // X509TrustManager at all.
        if (log.isLoggable(Level.FINE)) {
            log.log(Level.FINE, "Server is trusted by all X509TrustManagers.");
        }
    }

    public X509Certificate[] getAcceptedIssuers() {
        X509Certificate[] allIssuers = null;
        ArrayList<X509Certificate> allIssuersList = new ArrayList<X509Certificate>();
        // Delegate to all X509TrustManagers
        for (int i = 0; i < tm.length; i++) {
            // instanceof is false for null entries, so no separate null check is needed.
            if (tm[i] instanceof X509TrustManager) {
                if (log.isLoggable(Level.FINE)) {
                    log.log(Level.FINE, "Delegating to X509TrustManager: " + tm[i].getClass().getName());
                }
                allIssuers = ((X509TrustManager) tm[i]).getAcceptedIssuers();
                if (allIssuers != null) {
                    for (int j = 0; j < allIssuers.length; j++) {
                        // Drops duplicates using certificate equality and keeps the order in which
                        // they were first seen; for example, delegates returning [A, B] and [B, C]
                        // give [A, B, C].
                        if (!allIssuersList.contains(allIssuers[j])) {
                            allIssuersList.add(allIssuers[j]);
                        }
                    }
                }
            }
        }

        // Returns null rather than an empty array when no delegate reports any issuer.
        if (allIssuersList.size() > 0) {
            return allIssuersList.toArray(new X509Certificate[allIssuersList.size()]);
        }

        return null;
    }

}
