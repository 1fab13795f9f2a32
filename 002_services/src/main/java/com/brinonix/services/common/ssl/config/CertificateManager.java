/*
 * Command-line tool and keystore helpers. main takes six arguments and copies the private key and
 * certificate chain of one key entry from a source keystore into a target keystore under a fixed
 * alias, then writes the target file and exits with a status code. getJavaKeyStore turns a path or
 * URL plus a type and password into a loaded KeyStore, or an empty one when no file exists.
 * openKeyStore supplies the input stream for that load.
 */
package com.brinonix.services.common.ssl.config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.Key;
import java.security.cert.Certificate;
import java.util.Enumeration;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CertificateManager {
	

    private static final Logger log = Logger.getLogger(CertificateManager.class.getName());

	/**
	 * Alias for the imported key entry in the target keystore; setKeyEntry replaces any entry
	 * already stored under it.
	 */
	private static final String BF_ALIAS			  			     	 = "brinonix";

	
	/**
	 * Returns the exit status: 0 after the target keystore is written, 1 for an
	 * IllegalArgumentException such as an unsupported type from getJavaKeyStore, and 2 for any
	 * other exception.
	 */
	private static int importCertificate(String oldkeystore, String oldkeystoretype, String oldkeystorepass, String newkeystore, String newkeystoretype, String newkeystorepass) {
		
		
		try {
			
			java.security.KeyStore keystore = getJavaKeyStore(oldkeystore, oldkeystoretype, oldkeystorepass);
			
			//must determine the alias: the last key entry found is used
			
			String keyAlias = null;
			
			// keyAlias ends as the last key entry in enumeration order; trusted-certificate
			// entries are skipped.
			for (Enumeration<String> aliases = keystore.aliases(); aliases.hasMoreElements();) {
				
				String nextAlias = aliases.nextElement();
				
				if (keystore.isKeyEntry(nextAlias)) {
					keyAlias = nextAlias;
				}
				
			}
			
			// The key is read with the source store password, so the key password must equal the
			// store password.
			Key privateKey = keystore.getKey(keyAlias, oldkeystorepass.toCharArray());
			Certificate[] certChain = keystore.getCertificateChain(keyAlias);
			
			//write the key to the new keystore
			
			java.security.KeyStore newKeystore = getJavaKeyStore(newkeystore, newkeystoretype, newkeystorepass);
			
			// In the target, the key is protected with the target store password.
			newKeystore.setKeyEntry(BF_ALIAS, privateKey, newkeystorepass.toCharArray(), certChain);
			
			// The target path is rewritten whole. When the file did not exist, getJavaKeyStore
			// supplied an empty keystore, so a new file is created.
			FileOutputStream fos = new FileOutputStream(newkeystore);	
			newKeystore.store(fos, newkeystorepass.toCharArray());
			
			
		} catch (IllegalArgumentException iae) {
			
			//keystore type problem
			return 1;
			
		} catch (Exception e) {
			
			//generic exception caught
			return 2;
			
		}
		
		return 0;
		
	}
	
	
    public static java.security.KeyStore getJavaKeyStore(String keyStoreLocation, String type, String password)
    throws Exception {
       
    	java.security.KeyStore ks = null;

    	// If any argument is null, nothing is loaded and null is returned.
    	if ((keyStoreLocation != null) && (password != null) && (type != null)) {
    		
    		try {
    			
    			if (log.isLoggable(Level.FINE)) {
    				
    				File currentPath = new File(".");
    				String path      = currentPath.getCanonicalPath();
    				log.log(Level.FINE, "Current path: " + path);
    				
    			}

    			
    			// Type names match case-insensitively. Any other type throws
    			// IllegalArgumentException, which the outer handler logs and rethrows.
    			if (type.equalsIgnoreCase("JKS") || type.equalsIgnoreCase("JCEKS") || type.equalsIgnoreCase("PKCS12")) {
    				
                    // Attempt to convert the URL to a file location
                    try {
                        // If the location parses as a URL, only its path part is kept. A plain
                        // path such as "/tmp/ks.jks" has no protocol, throws MalformedURLException
                        // and is used unchanged.
                        URL conversionURL = new URL(keyStoreLocation);
                        keyStoreLocation = conversionURL.getFile();
                        
                        String osName = System.getProperty("os.name");
                        
                        // On Windows all leading slashes are removed, so "/C:/ks.jks" becomes
                        // "C:/ks.jks". Elsewhere repeated leading slashes shrink to one, so
                        // "//opt/ks.jks" becomes "/opt/ks.jks".
                        if (osName != null && osName.indexOf("Windows") != -1){
                    	    while (keyStoreLocation.startsWith("/")) { 
                    		    keyStoreLocation = keyStoreLocation.substring(1);
                    	    }
                        }
                        else {
                    	    while (keyStoreLocation.startsWith("//")) { 
                    		    keyStoreLocation = keyStoreLocation.substring(1);
                    	    }
                        }
                    }
                    catch (MalformedURLException e){ 
                    	//ignore
                    }
                    if(log.isLoggable(Level.FINE)){
                   	  log.log(Level.FINE, "File path for InputStream: " + keyStoreLocation); 
                    }
    				
    				File kFile = new File( keyStoreLocation );
    				
    				// A path that is not an existing file gives an empty keystore of the requested
    				// type instead of an error.
    				if( kFile.exists() ) {
    					
    					InputStream is = null;
    					
    					if (log.isLoggable(Level.FINE)) {
    						
    						log.log(Level.FINE, "Creating new keyStore");
    						
    					}
    					
    					ks = java.security.KeyStore.getInstance(type);
    					is = openKeyStore( keyStoreLocation );
    					// The stream comes from openKeyStore, which rejects a zero-length file
    					// with an IOException.
    					ks.load(is, password.toCharArray());
    					
    					if (log.isLoggable(Level.FINE)) {
    						for (Enumeration<String> e = ks.aliases(); e.hasMoreElements();) {
    							String alias = e.nextElement();
    							log.log(Level.FINE, "Alias \"" + alias + "\":" + ks.getCertificate(alias));
    						}
    					}
    					if( is != null ) {
							is.close();
						}

    				}
    				else {
    						
    					ks = java.security.KeyStore.getInstance(type);
    					ks.load(null, password.toCharArray());
    						
    					
    				}
    				
    			} else {
    		       
    		    	//unsupported keyStoreType
    		    	
    		    	if (log.isLoggable(Level.FINE)) {
    		    		
    		    		log.log(Level.FINE, "Keystore type " + type + " not supported.");
    		    		
    		    	}
    		    	
    		    	throw new IllegalArgumentException("Keystore type " + type + " not supported.");
    		    	
    			}
    			
    		} catch (Exception e) {
    			
    			if (log.isLoggable(Level.FINE)) {
    				
    				log.log(Level.FINE, "Generic error loading keyStore.", e);
    				
    			}
    			
    			throw e;
    			
    		}
    		
    	}
    	
    	return ks;
    	
    }
	
    
    
	/**
	 * An existing file is opened through a file: URL built from its canonical path. Any other name
	 * is parsed as a URL, so a missing plain path fails with MalformedURLException.
	 */
	public static InputStream openKeyStore( String fileName )
            throws MalformedURLException, IOException {
        InputStream fis = null;
        URL urlFile = null;
        File kfile = new File( fileName );

        if( kfile.exists() ) {
        	// An existing but empty file is rejected before any stream is opened.
        	if (kfile.length() == 0) {
        		throw new IOException("Keystore file exists, but is empty: " + fileName);
        	}
        }

        if( !kfile.exists() ) {
            urlFile = new URL( fileName );
        }
        else {
            urlFile = new URL("file:" + kfile.getCanonicalPath());
        }

        fis = urlFile.openStream();

        return fis;
    }
    

	
	
	public static void main(String[] args) {
		
		// A wrong argument count exits with status 2, the same status used for general import
		// failures. System.exit does not return, so the import never runs.
		if (args.length != 6) {
			//usage error
			
			System.exit(2);
			
		} 
		
		// Argument order is source location, type and password, then target location, type and
		// password.
		int status = importCertificate(args[0], args[1], args[2], args[3], args[4], args[5]);
		
		System.exit(status);
		
	}
	
	
	
}
