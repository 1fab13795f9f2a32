/*
 * Holds login attributes for a security context in one string-keyed map. The constructors fill the
 * mechanism OID, domain and username, plus either a password or a token. Typed setters and getters
 * use fixed keys, while setOIDCredential stores values under any caller-chosen key.
 * ISecurityContext implementations take and return this object, and toString prints every entry
 * except those whose key contains "password".
 */
package com.brinonix.services.common.security.context;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SecurityContextLoginData 
{
  //keys of the attributes stored in this loginData
  public static final String DOMAIN			= "sso_domain";
  public static final String USERNAME		= "sso_username";
  public static final String PASSWORD		= "sso_password";
  public static final String OID			= "sso_oid";
  public static final String TOKEN			= "sso_token";
  public static final String EXPIRATION		= "sso_expire";
  public static final String KRB5_PRINCIPAL	= "sso_krb5_principal";
  public static final String KRB5_CREDENTIAL= "sso_krb5_credential";
  public static final String KRB5_TICKET	= "sso_krb5_ticket";

  
  /* Security Context mechanisms will use there own unique Object Identifier
   * by which server can recognize & redirect to various security classes
   */ 
  public static final String Krb5MechOID	= "oid:1.2.840.113554.1.2.2";	
  public static final String SpnegoMechOID	= "oid:1.3.6.1.5.5.2";

  public static final String UseridPasswordOID	= "oid:2.23.130.1.1.1";
  public static final String UseridOnlyOID		= "oid:2.23.130.1.2.1";	

  public static final String CustomOID	= "oid:1.3.18.0.2.30.3";	
    
  /** map used to store the login attributes **/
   
   Map<String,Object> resultAttrs = new HashMap<String,Object>();
   
   /**
    * Each constructor stores OID, domain and username in the shared map. HashMap accepts null
    * values, so a null argument stores a null entry, and the matching getter returns null for it,
    * as it does for a key that was never set.
    */
   public SecurityContextLoginData(String _oid, String _domain, String _username)
   {
	   setOID(_oid);
	   setDomain(_domain);
	   setUsername(_username);
   }

   public SecurityContextLoginData(String _oid, String _domain, String _username, String _password)
   {
	   setOID(_oid);
	   setDomain(_domain);
	   setUsername(_username);
	   setPassword(_password);
   }
   
   public SecurityContextLoginData(String _oid, String _domain, String _username, byte[] _token)
   {
	   setOID(_oid);
	   setDomain(_domain);
	   setUsername(_username);
	   setOIDToken(_token);
   }
   
   public void setDomain(String domain)
   {
	   this.resultAttrs.put(DOMAIN,domain);
   }
   
   public String getDomain()
   {
	   return (String)this.resultAttrs.get(DOMAIN);
   }
   
   public void setUsername(String username)
   {
	   this.resultAttrs.put(USERNAME,username);
   }
   
   public String getUsername()
   {
	   return (String)this.resultAttrs.get(USERNAME);
   }  
   
   public void setPassword(String password)
   {
	   this.resultAttrs.put(PASSWORD,password);
   }
   
   public String getPassword()
   {
	   return (String)this.resultAttrs.get(PASSWORD);
   }   
   
   public void setOID(String oid)
   {
	   this.resultAttrs.put(OID,oid);
   }
   
   public String getOID()
   {
	   return (String)this.resultAttrs.get(OID);
   }
   
   public void setOIDToken(byte[] token)
   {
	   this.resultAttrs.put(TOKEN,token);
   }
   
   public byte[] getOIDToken()
   {
	   return (byte[])this.resultAttrs.get(TOKEN);
   }

   /**
    * The long is autoboxed to a Long, which getOIDExpiration unboxes.
    */
   public void setOIDExpiration(long expiration)
   {
	   this.resultAttrs.put(EXPIRATION,expiration);
   }
   
   /**
    * Returns 0 when no expiration was set, so a missing value reads the same as an explicit zero.
    */
   public long getOIDExpiration()
   {
	   if( this.resultAttrs.get(EXPIRATION) != null )
		   return ((Long) this.resultAttrs.get(EXPIRATION)).longValue();
	   else
		   return 0;
   }
   
   /**
    * Shares the map with the typed attributes. A name equal to one of the key constants, such as
    * USERNAME, therefore replaces that attribute, and the typed getter then casts whatever object
    * was stored.
    */
   public void setOIDCredential(String name, Object credential)
   {
	   this.resultAttrs.put(name,credential);
   }   
   
   public Object getOIDCredential(String name)
   {
	   return this.resultAttrs.get(name);
   }
   
   @Override
   public String toString()
   {
       StringBuffer sb = new StringBuffer();
       Iterator<String> resultIterator = resultAttrs.keySet().iterator();
       while(resultIterator.hasNext())
       {
    	   String key = resultIterator.next();
    	   // The match ignores case and looks anywhere in the key, so the PASSWORD entry and any
    	   // credential name containing "password" are skipped. The token array prints through its
    	   // default Object string, not its bytes.
    	   if( key.toLowerCase().indexOf("password") == -1)//do not print password! otherwise, the password will show up in the log.
       {
    		   sb.append("key=");
    		   sb.append(key);
    		   sb.append(", value=");
    		   sb.append(resultAttrs.get(key));
    		   sb.append("\n");
       }
       }
       return sb.toString();
   }
}
