/*
 * Holds the outcome of a security context exchange as a map of named attributes. Typed getters and
 * setters work over fixed keys, constants give mechanism identifiers, and free-form credential
 * slots use names the caller chooses.
 */
package com.brinonix.services.common.security.context;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Result {

    public final static String DOMAIN = "sso_domain";
    public final static String USERNAME = "sso_username";
    public final static String PASSWORD = "sso_password";
    public final static String OID = "sso_oid";
    public final static String TOKEN = "sso_token";
    public final static String EXPIRATION = "sso_expire";
    public final static String KRB5_PRINCIPAL = "sso_krb5_principal";
    public final static String KRB5_CREDENTIAL = "sso_krb5_credential";
    public final static String KRB5_TICKET = "sso_krb5_ticket";

    public final static String Krb5MechOID = "oid:1.2.840.113554.1.2.2";
    public final static String SpnegoMechOID = "oid:1.3.6.1.5.5.2";
    public final static String UseridPasswordOID = "oid:2.23.130.1.1.1";
    public final static String UseridOnlyOID = "oid:2.23.130.1.2.1";
    public final static String CustomOID = "oid:1.3.18.0.2.30.3";

    /**
     * Backs every getter and setter; setting a key again replaces its value, and a null value is
     * stored as given.
     */
    Map<String, Object> resultAttrs = new HashMap<String, Object>();

    /**
     * Generic constructor
     */
    public Result(String _oid, String _domain, String _username) {
        setOID(_oid);
        setDomain(_domain);
        setUsername(_username);
    }

    /**
     * Userid and password constructor
     */
    public Result(String _oid, String _domain, String _username, String _password) {
        setOID(_oid);
        setDomain(_domain);
        setUsername(_username);
        setPassword(_password);
    }

    /**
     * Token based constructor
     */
    public Result(String _oid, String _domain, String _username, byte[] _token) {
        setOID(_oid);
        setDomain(_domain);
        setUsername(_username);
        // The token array is stored by reference, not copied.
        setOIDToken(_token);
    }

    public void setDomain(String domain) {
        resultAttrs.put(DOMAIN, domain);
    }

    public String getDomain() {
        return (String) resultAttrs.get(DOMAIN);
    }

    public void setUsername(String username) {
        resultAttrs.put(USERNAME, username);
    }

    public String getUsername() {
        return (String) resultAttrs.get(USERNAME);
    }

    public void setPassword(String password) {
        resultAttrs.put(PASSWORD, password);
    }

    public String getPassword() {
        return (String) resultAttrs.get(PASSWORD);
    }

    public void setOID(String oid) {
        resultAttrs.put(OID, oid);
    }

    public String getOID() {
        return (String) resultAttrs.get(OID);
    }

    public void setOIDToken(byte[] token) {
        resultAttrs.put(TOKEN, token);
    }

    public byte[] getOIDToken() {
        return (byte[]) resultAttrs.get(TOKEN);
    }

    /**
     * The long is boxed to a Long, which the getter unboxes.
     */
    public void setOIDExpiration(long expiration) {
        resultAttrs.put(EXPIRATION, expiration);
    }

    /**
     * Returns 0 when no expiration was ever set.
     */
    public long getOIDExpiration() {
        if (resultAttrs.get(EXPIRATION) != null)
            return (Long) resultAttrs.get(EXPIRATION);
        else
            return 0;
    }

    /**
     * Credentials share the map with the fixed keys, so passing a name such as USERNAME overwrites
     * that attribute.
     */
    public void setOIDCredential(String name, Object credential) {
        resultAttrs.put(name, credential);
    }

    public Object getOIDCredential(String name) {
        return resultAttrs.get(name);
    }

    @Override
    public String toString() {
        // Writes one key and value per line in HashMap iteration order, which is not fixed; a
        // token array prints as its default object text, not its bytes.
        StringBuffer sb = new StringBuffer();
        Iterator<String> resultIterator = resultAttrs.keySet().iterator();
        while (resultIterator.hasNext()) {
            String key = resultIterator.next();
            // Skips any key containing "password" in any case, so PASSWORD and custom credential
            // names with that word never appear.
            if (key.toLowerCase().indexOf("password") == -1) {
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
