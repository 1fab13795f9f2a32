/*
 * Reads and writes CMS-type key stores by loading the parameter factory class by name and invoking
 * its factory methods reflectively, then handing the resulting LoadStoreParameter to
 * KeyStore.store or KeyStore.load. Loading picks its protection through createProtectionParameter
 * and gets the empty key store from the JSSE provider named by the caller. Failures inside either
 * try block reach the caller as KeyStoreException, after being logged at FINE.
 */
package com.brinonix.services.common.ssl.core;

import com.brinonix.services.common.ssl.provider.JSSEProvider;
import com.brinonix.services.common.ssl.provider.JSSEProviderFactory;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CMSKeyStoreUtility {

    private static final Logger log = Logger.getLogger(CMSKeyStoreUtility.class.getName());

	private static final String CMS_LOAD_STORE_PARAMETER_FACTORY = "com.ibm.security.cmskeystore.CMSLoadStoreParameterFactory";
	private static final String STASHED_PASSWORD_PROTECTION = "com.ibm.security.cmskeystore.StashedPasswordProtection";
	
	private static final String NEW_CMS_LOAD_PARAMETER_METHOD = "newCMSLoadParameter";
	private static final String NEW_CMS_STORE_PARAMETER_METHOD = "newCMSStoreParameter";

	private CMSKeyStoreUtility() {}

	public static void storeCMSKeyStore(KeyStore ks, String location, String password, String type, String stash) throws KeyStoreException {
		
		// Only the exact type CMSKS is accepted; null or any other type throws
		// IllegalArgumentException before the try, so it is not wrapped.
		if( ! "CMSKS".equals(type)) {
        	throw new IllegalArgumentException("type=" + type);
        }

        try
        {	
        	Class<?> cls = Class.forName(CMS_LOAD_STORE_PARAMETER_FACTORY);        	
        	Method m = cls.getMethod(NEW_CMS_STORE_PARAMETER_METHOD, File.class, KeyStore.ProtectionParameter.class, Boolean.class); 

        	// The stash flag is true only for the exact string "true"; null or "TRUE" give false.
        	KeyStore.LoadStoreParameter loadParm =	 (KeyStore.LoadStoreParameter) m.invoke(cls.newInstance(),
	        												 new File(location),
	        												 new KeyStore.PasswordProtection(password.toCharArray()), 
	        												 "true".equals(stash)); 
	        ks.store(loadParm);
        }
        catch( KeyStoreException ke) {
            // Only a KeyStoreException thrown directly by ks.store passes through unchanged; one
            // raised inside the reflective call arrives as InvocationTargetException and is
            // wrapped below.
            log.log(Level.FINE, "Error storing to CMS keystore", ke);
        	throw ke; 
        }
        catch( Exception ex) {
            log.log(Level.FINE, "Error storing to CMS keystore", ex);
        	throw new KeyStoreException( ex);
        }
	}

	public static KeyStore loadCMSKeyStore(File keyStoreFile, File stashFile, String password, String provider) throws KeyStoreException {
		  
		try
	    {
			Class<?> cls = Class.forName(CMS_LOAD_STORE_PARAMETER_FACTORY);        	
        	Method theMethod1 = cls.getMethod(NEW_CMS_LOAD_PARAMETER_METHOD, File.class, KeyStore.ProtectionParameter.class); 

    		KeyStore.ProtectionParameter protection = createProtectionParameter(stashFile, password);	 
	        // A null target means the load factory method must be static.
	        KeyStore.LoadStoreParameter loadParm= (KeyStore.LoadStoreParameter) theMethod1.invoke(null, keyStoreFile, protection); 
	        
	        // A null parameter from the factory gives a null key store rather than an exception,
	        // so callers must check the result.
	        if( loadParm==null) {
	        	return null; 
	        }
	        	
            JSSEProvider jsseProvider = JSSEProviderFactory.getInstance( provider);                
	        KeyStore ks = jsseProvider.getKeyStoreInstance("CMSKS", null);
	        ks.load( loadParm);
	        return ks;
	    }
        catch( KeyStoreException ke) {
            log.log(Level.FINE, "Error loading from CMS keystore", ke);
        	throw ke; 
        }		
        catch( Exception ex) {
            log.log(Level.FINE, "Error loading from CMS keystore", ex);
        	throw new KeyStoreException( ex);
        }		
	}

    private static KeyStore.ProtectionParameter createProtectionParameter(File stashFile, String password) throws Exception {
    	
		KeyStore.ProtectionParameter protection;
    	
		// A stash file wins and the password is ignored; with neither, password.toCharArray throws
		// NullPointerException, which loadCMSKeyStore wraps as KeyStoreException.
		if( stashFile != null) {        		
        	Class<?> stashClass = Class.forName(STASHED_PASSWORD_PROTECTION);
    		Constructor<?> stashContructor = stashClass.getConstructor(File.class);
    		protection = (KeyStore.ProtectionParameter) stashContructor.newInstance(stashFile);
    	}
		else {
			protection= new KeyStore.PasswordProtection(password.toCharArray());		
		}
		
		return protection;
	}


}
