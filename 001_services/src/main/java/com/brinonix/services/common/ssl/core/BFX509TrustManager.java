/*
 * Combines several trust managers so that a peer chain is accepted only when every
 * X509TrustManager in the supplied array accepts it, checked in array order. When a check fails, a
 * translated warning is logged before the exception is passed on. The warning holds the first
 * certificate's subject, the trust store location resolved from the configuration's trust store
 * id, and the configuration alias. Accepted issuers are the union of what each wrapped manager
 * reports.
 */
package com.brinonix.services.common.ssl.core;

import com.brinonix.services.common.dbo.KeyStoreDBO;
import com.brinonix.services.common.dbo.MessageDBO;
import com.brinonix.services.common.ssl.config.AbstractKeyStoreConfig;
import com.brinonix.services.common.ssl.config.SSLConfig;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public final class BFX509TrustManager implements X509TrustManager {
	private static final Logger log = Logger
			.getLogger(BFX509TrustManager.class.getName());

	private KeyStore ts = null;
	private TrustManager[] tm = null;
	/**
	 * Read only on failure, for the trust store id and alias quoted in the warning.
	 */
	private SSLConfig config = null;

	public BFX509TrustManager(TrustManager[] tmArray,
			SSLConfig sslConfig, KeyStore trustStore) {
		tm = tmArray;
		ts = trustStore;
		config = sslConfig;
	}
	
	/**
	 * Resolved anew on every failed check rather than cached.
	 */
	private AbstractKeyStoreConfig getKeyStoreConfig() throws KeyStoreException {
		return AbstractKeyStoreConfig.getInstance();
	}

	public void checkClientTrusted(X509Certificate[] chain, String authType)
			throws CertificateException {
		try {
			if (log.isLoggable(Level.FINE)) {
				for (int j = 0; j < chain.length; j++) {
					log.log(Level.FINE, "chain[" + j + "]: "
							+ chain[j].getSubjectDN());
				}
			}

			// Entries that are null or not X509TrustManager are skipped, and the first manager to
			// throw ends the loop, so later ones are never asked.
			for (TrustManager element : tm) {
				if (element != null && element instanceof X509TrustManager) {
					if (log.isLoggable(Level.FINE))
						log.log(Level.FINE,
								"Delegating to X509TrustManager: "
										+ element.getClass().getName());
					((X509TrustManager) element).checkClientTrusted(chain,
							authType);
				}
			}
		} catch (Throwable t) {
			// Everything thrown lands here, Errors included, so the failure can be reported before
			// it is passed on.
			if (log.isLoggable(Level.FINE)) {
				log.log(Level.FINE, "Caught exception in checkClientTrusted.",
						t);
			}
	    	// Generate message to alert user in case of SSL problem.
    	    if (log.isLoggable(Level.WARNING)){
    	    	String extendedMessage = t.getMessage();
    	    	String subjectDN = chain[0].getSubjectDN().toString();
    	    	String tsFile = null;
    	    	// A failure to resolve the trust store only logs and leaves tsFile null, so the
    	    	// original handshake error is still the one thrown.
    	    	try {
    	    		KeyStoreDBO dbo = getKeyStoreConfig().getKeyStoreByUuid(config.getTrustStoreId());
    	    		if (dbo != null)
    	    			tsFile = dbo.getLocation();
				} catch (KeyStoreException kse) {
					log.warning("Error loading keystores: " + kse);
				}
    	    	MessageDBO message = new MessageDBO(
    	    			MessageDBO.Severity.WARNING, "SSLHandshakeFailed",
    	    			subjectDN, tsFile, config.getAlias(), extendedMessage);
    	    	log.log(Level.WARNING, message.translate());
    	    }
    	    
			// If Error is a runtime exception, throw it again....
			if (t instanceof RuntimeException)
				throw ((RuntimeException) t);
			else if (t instanceof CertificateException)
				throw ((CertificateException) t);
			else // good chance we don't have a nested exceptions here to
			// reference, but just in case, we'll put this one
				throw new CertificateException(t);
		}
	}

	public void checkServerTrusted(X509Certificate[] chain, String authType)
			throws CertificateException {
		if (log.isLoggable(Level.FINE)) {
			for (X509Certificate element : chain) {
				log.log(Level.FINE, "Certificate information:");
				log.log(Level.FINE, "  Subject DN: "
						+ element.getSubjectDN());
				log.log(Level.FINE, "  Issuer DN: "
						+ element.getIssuerDN());
				log.log(Level.FINE, "  Serial number: "
						+ element.getSerialNumber());
				log.log(Level.FINE, "");
			}
		}

		// Unlike the client check, only CertificateException is caught here, so a RuntimeException
		// from a wrapped manager propagates without the handshake warning.
		for (TrustManager element : tm) {
			if (element != null && element instanceof X509TrustManager) {
				try {
					if (log.isLoggable(Level.FINE))
						log.fine("Delegating to X509TrustManager: "
										+ element.getClass().getName());
					((X509TrustManager) element).checkServerTrusted(chain,
							authType);
				} catch (CertificateException e) {
					if (log.isLoggable(Level.FINE))
						log.fine("Certificate Exception occurred: "
								+ e.getMessage());
	    	    if (log.isLoggable(Level.WARNING)){
	    	    	String extendedMessage = e.getMessage();
	    	    	String subjectDN = chain[0].getSubjectDN().toString();
	    	    	String tsFile = null;
	    	    	try {
	    	    		KeyStoreDBO dbo = getKeyStoreConfig().getKeyStoreByUuid(config.getTrustStoreId());
	    	    		if (dbo != null)
	    	    			tsFile = dbo.getLocation();
					} catch (KeyStoreException kse) {
						log.warning("Error loading keystores: " + kse);
					}
	    	    	MessageDBO message = new MessageDBO(
	    	    			MessageDBO.Severity.WARNING, "SSLHandshakeFailed",
	    	    			subjectDN, tsFile, config.getAlias(), extendedMessage);
	    	    	log.warning(message.translate());
	    	    }
					// The original exception is rethrown unchanged, so callers see the wrapped
					// manager's message.
					throw e;
				}
			}
		}
		// Reached only when no wrapped manager threw.
		log.fine("Server is trusted by all X509TrustManagers.");
	}

	public X509Certificate[] getAcceptedIssuers() {
		X509Certificate[] allIssuers = null;
		List<X509Certificate> allIssuersList = new ArrayList<X509Certificate>();

		for (TrustManager element : tm) {
			if (element instanceof X509TrustManager) {
				if (log.isLoggable(Level.FINE))
					log.log(Level.FINE, "Delegating to X509TrustManager: "
								+ element.getClass().getName());
				// Duplicates are dropped by equals through List.contains, keeping first-seen
				// order; with n issuers in total this costs O(n²) comparisons.
				allIssuers = ((X509TrustManager) element).getAcceptedIssuers();
				if (allIssuers != null) {
					for (int j = 0; j < allIssuers.length; j++) {
						if (!allIssuersList.contains(allIssuers[j]))
							allIssuersList.add(allIssuers[j]);
					}
				}
			}
		}
		// An empty union returns null rather than an empty array, so callers must handle null.
		if (allIssuersList.size() > 0)
			return allIssuersList.toArray(new X509Certificate[allIssuersList.size()]);
		else
			return null;
	}
}
