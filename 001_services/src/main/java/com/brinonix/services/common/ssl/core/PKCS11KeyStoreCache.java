/*
 * Keeps one PKCS11KeyStore per token library, matched case-insensitively, so repeated inserts for
 * a library add key-store or trust-store roles to one shared object. Access to the list goes
 * through this object's monitor: insert is synchronized and calls getOrCreate, which relies on
 * that lock and reuses the reentrant get.
 */
package com.brinonix.services.common.ssl.core;

import com.brinonix.services.common.annotation.LockNeeded;
import com.brinonix.services.common.annotation.LockUsed;
import com.brinonix.services.common.annotation.ThreadSafe;

import java.security.KeyStoreException;
import java.util.ArrayList;
import java.util.List;

@ThreadSafe
public final class PKCS11KeyStoreCache
{   
    /**
     * Scanned linearly in insertion order; entries are never removed.
     */
    @LockNeeded("this") private final List<PKCS11KeyStore> keyStoreList= new ArrayList<PKCS11KeyStore>();
    
    @LockUsed("this") 
    public PKCS11KeyStore insert( String tokenType, String tokenlib, String tokenPwd, boolean asKeyStore, boolean pureAcceleration) throws KeyStoreException
    {
    	// Fills in a fixed default context provider; the lock is taken by the overload it calls.
    	return insert( tokenType, tokenlib, tokenPwd, asKeyStore, "IBMJSSE2", pureAcceleration);
    }
    
    @LockUsed("this") 
    public synchronized PKCS11KeyStore insert( String tokenType, String tokenLib, String tokenPwd, boolean asKeyStore, String contextProvider, boolean pureAcceleration) throws KeyStoreException
    {
        PKCS11KeyStore pkcs11ks= getOrCreate( tokenLib);
        if( asKeyStore)
        {
        	pkcs11ks.addAsKeyStore( tokenType, tokenLib, tokenPwd, contextProvider, pureAcceleration);
        }
        else 
        {
        	pkcs11ks.addAsTrustStore( tokenType, tokenLib, tokenPwd, contextProvider, pureAcceleration);
        }

        return pkcs11ks;
    }
    
    @LockNeeded("this") 
	private PKCS11KeyStore getOrCreate( String tokenLib) throws KeyStoreException {

		PKCS11KeyStore pkcs11ks= get( tokenLib);
        // Lookup and add run under one lock, so two inserts for the same library end up sharing a
        // single entry.
        if( pkcs11ks==null)
        {
            pkcs11ks= new PKCS11KeyStore( tokenLib);
            keyStoreList.add( pkcs11ks);
        }

		return pkcs11ks;
	}
    
    @LockUsed("this") 
    public synchronized PKCS11KeyStore get( String tokenLib)
    {
        for( PKCS11KeyStore ks : keyStoreList)
        {
            // libs must be the same to be the same keystore, use it
            if( tokenLib.equalsIgnoreCase( ks.getLibNameKey()))
            {
                return ks;
            }
    
            // or if the token lib match one of the trust or key libs, use it
            if( ks.getLibNameKey()!=null &&ks.getLibNameKey().compareToIgnoreCase( tokenLib)==0)
            {
                return ks;
            }
            // A match on the trust library also returns this entry, so a key store for it reuses
            // the same object.
            if( ks.getLibNameTrust()!=null &&ks.getLibNameTrust().compareToIgnoreCase( tokenLib)==0)
            {
                return ks;
            }
        }
        
        return null;
    }
}
