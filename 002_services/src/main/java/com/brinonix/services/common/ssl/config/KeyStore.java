/*
 * Describes one configured keystore (uuid, alias, location, type, password) and lazily loads the
 * matching java.security.KeyStore, keeping it in ks until a reload is asked for. getJavaKeyStore
 * picks a loading route by type: JKS, JCEKS and PKCS12 resolve the location from a URL or a plain
 * path; CMSKS goes through CMSKeyStoreUtility with a password or a stash file; PKCS11 goes through
 * a cache shared by all instances; SAFKEYRING is probed and then read through openKeyStore.
 * openKeyStore turns a name into an input stream, preferring an existing local file. toString
 * prints the fields with the password hidden behind asterisks.
 */
package com.brinonix.services.common.ssl.config;

import com.brinonix.services.common.dbo.KeyStoreDBO;
import com.brinonix.services.common.dbo.MessageDBO;
import com.brinonix.services.common.ssl.core.CMSKeyStoreUtility;
import com.brinonix.services.common.ssl.core.PKCS11KeyStore;
import com.brinonix.services.common.ssl.core.PKCS11KeyStoreCache;
import com.brinonix.services.common.ssl.provider.JSSEProviderFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.logging.Level;
import java.util.logging.Logger;

public class KeyStore {

	private final static Logger log = Logger.getLogger(KeyStore.class.getName());
	/**
	 * Static, so every KeyStore instance registers its PKCS11 stores in the same cache.
	 */
	private static final PKCS11KeyStoreCache pkcsStoreCache = new PKCS11KeyStoreCache();
	
	private String uuid = null;
	private String alias = null;
	private String location = null;
	private String type = null;
	private String password = null;

	/**
	 * Cached result of getJavaKeyStore; stays null until the first load succeeds for a known type.
	 */
	private java.security.KeyStore ks = null;
	
	public KeyStore() {}
	
	public KeyStore(String path, String type, String pass) {
		setUuid("client");  //Used by client if no keystores specified
		setAlias("client");  //Used by client if no keystores specified
		setLocation(path);
		setType(type);
		setPassword(pass);
	}

	/**
	 * Copies every field from the database object; the Java keystore itself is not loaded here.
	 */
	public KeyStore(KeyStoreDBO keyStoreDBO) {
		setUuid(keyStoreDBO.getUuid());
		setAlias(keyStoreDBO.getAlias());
		setLocation(keyStoreDBO.getLocation());
		setType(keyStoreDBO.getType());
		setPassword(keyStoreDBO.getPassword());
	}
	
	public String getUuid() {
		return uuid;
	}
	public String getAlias() {
		return alias;
	}
	public String getLocation() {
		return location;
	}
	public String getType() {
		return type;
	}
	public String getPassword() {
		return password;
	}

	public void setUuid(String _uuid) {
		this.uuid = _uuid;
	}
	public void setAlias(String _alias) {
		this.alias = _alias;
	}
	public void setLocation(String _location) {
		this.location = _location;
	}
	public void setType(String _type) {
		this.type = _type;
	}
	public void setPassword(String _password) {
		this.password = _password;
	}
	
	
    /*
     * Loads (or, when reinitialize is set, reloads) the underlying Java keystore according to its type.
     * File based stores (JKS, JCEKS, PKCS12) that do not exist yet are created empty.
     */
	public java.security.KeyStore getJavaKeyStore(boolean reinitialize) throws Exception {

		String keyStoreLocation = null;
	
		// The cached instance is reused unless none exists yet or the caller passes reinitialize,
		// which forces the whole load to run again.
		if (this.ks == null || reinitialize == true) {  //if not init'ed build new keystore instance
    		try {
	    		if (log.isLoggable(Level.FINE)){
		    	    File currentPath = new File("."); //find current path
		    	    String path = currentPath.getCanonicalPath();
		    		log.log(Level.FINE, "Current path: " + path);
	    		}
	
	    		// Type names match without regard to case, so "jks" and "JKS" take the same route;
	    		// type must be set before this call.
	    		if (this.type.equalsIgnoreCase("JKS") || 
	    		    this.type.equalsIgnoreCase("JCEKS") ||
	    		    this.type.equalsIgnoreCase("PKCS12")) {
	    			try {
	    				URL conversionURL = new URL(this.location);
	    				keyStoreLocation = conversionURL.getFile();
	    				
	    				String osName = System.getProperty("os.name");
	    				if (osName != null && osName.indexOf("Windows") != -1) {
	    					while (keyStoreLocation.startsWith("/")){
	    						keyStoreLocation = keyStoreLocation.substring(1);
	    					}
	    				} else {
		    				while (keyStoreLocation.startsWith("//")){
		    					keyStoreLocation = keyStoreLocation.substring(1);
		    				}
	    				}
	    			} catch (MalformedURLException e) {
	    				// A plain path such as "/srv/keys/a.jks" has no protocol, so the URL
	    				// constructor throws and the location is used as it stands.
	    				keyStoreLocation = this.location;
	    			}
    				
		    		if (log.isLoggable(Level.FINE)){
		    			log.log(Level.FINE, "File path for InputStream: "
		    						+ keyStoreLocation);
		    		}
		    		
	    			File kFile = new File(keyStoreLocation);
	    			// Only an existing file is read; otherwise an empty store is built in memory
	    			// and nothing is written to disk here.
	    			if (kFile.exists()) {
	    				InputStream is = null;
		    			if (log.isLoggable(Level.FINE)){
		    				log.log(Level.FINE, "Creating new keyStore");
		    			}
		    				this.ks = JSSEProviderFactory.getInstance().getKeyStoreInstance(this.type, null);
		    				//retrieve input stream util
		    				is = KeyStore.openKeyStore(keyStoreLocation);
		    				// Load the keystore
		    				ks.load(is, this.password.toCharArray());
		    				
		    				if (log.isLoggable(Level.FINE)) {
		    					Enumeration<String> e = ks.aliases();
		    						while (e.hasMoreElements()) {
		    							final String alias = e.nextElement();
		    							final java.security.cert.Certificate cert = ks.getCertificate(alias);
		    							log.log(Level.FINE, "Alias \"" + alias + "\":" + cert);
		    						}
		    				}	    					    			

		    				if (is != null){
		    					is.close();
		    				}

	    			} else {
	    				// No keystore file yet: start with an empty keystore
	    				this.ks = JSSEProviderFactory.getInstance().getKeyStoreInstance(this.type, null);
	    				ks.load(null, this.password.toCharArray());
	    			}
	    		} else if (this.type.equalsIgnoreCase("CMSKS")) {
	    			// Unlike the file-based types, the CMSKS location is used directly as a path,
	    			// with no URL conversion.
	    			File kFile = new File(this.location);
	    			if (kFile.exists()) {
		    			// With no password, the stash file is found by swapping the extension, for
		    			// example "/keys/server.kdb" becomes "/keys/server.sth".
		    			if (this.password == null || this.password.length() == 0) {
				    		// no password given, use the stash file next to the keystore
    						int fileExtension = this.location.lastIndexOf(".");
    						String stash_location = this.location.substring(0, fileExtension);
    						stash_location = stash_location + ".sth";
    						File stashFile = new File(stash_location);
    						if (log.isLoggable(Level.FINE)) {
    							log.log(Level.FINE, "File path for stash file: " + stash_location);
    						}
		    				this.ks = CMSKeyStoreUtility.loadCMSKeyStore(kFile, stashFile, null, JSSEProviderFactory.getInstance().getContextProvider());
		    			} else {
		    				this.ks = CMSKeyStoreUtility.loadCMSKeyStore(kFile, null, this.password, JSSEProviderFactory.getInstance().getContextProvider());
		    			}
    				} else {
	    				// When the file does not exist, the utility is called with no key file and
	    				// no stash file, only the password.
	    				this.ks = CMSKeyStoreUtility.loadCMSKeyStore(null, null, this.password, JSSEProviderFactory.getInstance().getContextProvider());
    				}
	    		} else if (this.type.equalsIgnoreCase("PKCS11")) {
	    			// A null result leaves ks as it was, so a first load that gets nothing from
	    			// the cache returns null.
	    			PKCS11KeyStore pKS = pkcsStoreCache.insert(this.type, this.location, this.password, true, JSSEProviderFactory.getInstance().getContextProvider(), false);
		    		if (pKS != null) {
		    			this.ks = pKS.getKeyStore();
		    		}

	    		} else if (this.type.equalsIgnoreCase("SAFKEYRING")) {
					// Determine if the key ring exists.  If not, create a new one.
					boolean exists = true;
					InputStream is = null;
					// The stream is opened only to test that the key ring can be reached and is
					// closed at once; any exception marks it as missing.
					try {
						is = KeyStore.openKeyStore(this.location);
						if (is != null) {
							is.close();
						}
					} catch (Exception e) {
						if (is != null) {
							is.close();
						}
						exists = false;
					}
	    			if (log.isLoggable(Level.FINE)){
	    				log.log(Level.FINE, "Creating new keyStore");
	    			}
					this.ks = JSSEProviderFactory.getInstance().getKeyStoreInstance(this.type, null);

					// A missing key ring is returned as a new, empty store loaded with the
					// password.
					if (!exists) {
						ks.load(null, this.password.toCharArray());
						return this.ks;
					}

					// Use a new connection to load and open the key ring.
					is = null;
					is = KeyStore.openKeyStore(this.location);
					// Load the keystore
					ks.load(is, this.password.toCharArray());
					if (log.isLoggable(Level.FINE)) {
						Enumeration<String> e = ks.aliases();
						while (e.hasMoreElements()) {
							log.log(Level.FINE, "alias: " + e.nextElement());

						}
					}

				    if (is != null){
				    	is.close();
				    }
	    		} else {
	    			// An unknown type is only logged; ks is left unchanged and returned, which is
	    			// null if nothing was loaded before.
	    			MessageDBO message = new MessageDBO(MessageDBO.Severity.WARNING, "SSLKeystoreTypeUnknown", this.type);
	    			if (log.isLoggable(Level.WARNING)) {
	    				log.log(Level.WARNING, message.translate());
	    			}
	    		}
	    	} catch (Exception e) {
    			// Every failure is logged with the location and rethrown to the caller.
    			MessageDBO message = new MessageDBO(MessageDBO.Severity.WARNING, "SSLKeystoreLoadError", this.location);
    			if (log.isLoggable(Level.WARNING)) {
    				log.log(Level.WARNING, message.translate(), e);
    			}
    			throw e;
	    	}
		}
		return this.ks;
	}
    /** 
     *  Open a URL InputStream for a Keystore. An existing file is opened through its canonical path,
     *  otherwise the name is treated as a URL. An existing but empty file is rejected.
    */
    public static java.io.InputStream openKeyStore( String fileName )
        throws java.net.MalformedURLException, java.io.IOException {

        java.io.InputStream fis = null;
        java.net.URL urlFile = null;
        java.io.File kfile = new File(fileName);
        // An existing zero-length file is rejected with an IOException before any stream is
        // opened.
        if (kfile.exists() && kfile.length() == 0) {
        	throw new IOException("Keystore file exists, but is empty: "+fileName);        
        }
        if (!kfile.exists()) { 
        	// A name that is not an existing file must be a full URL, or a MalformedURLException
        	// is thrown.
        	urlFile = new java.net.URL( fileName );
        }
        else	
        	urlFile = new java.net.URL("file:"+kfile.getCanonicalPath());
        // The caller owns the returned stream and must close it, as getJavaKeyStore does after
        // loading.
        fis = urlFile.openStream();
        return fis;
    }
    
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder("KeyStore[");
		builder.append("uuid=" + getUuid() + ", ");
		builder.append("alias=" + getAlias() + ", ");
		builder.append("location=" + getLocation() + ", ");
		builder.append("type=" + getType() + ", ");
		builder.append("password=" + mask(getPassword()) + ", ");
		
		return builder.toString();
	}

	/**
	 * Returns "***" plus one star per character, so "abc" gives "******" and a null password gives
	 * "***", hiding both the value and the fact that it is empty.
	 */
	private String mask(String _password) {
		String maskedPassword = "***";
		if (this.password != null){
			int length = _password.length();
			for (int i = 0; i < length; i++){
				maskedPassword = maskedPassword + "*";
			}
		}
		return maskedPassword;
	}
}
