/*
 * Wraps a GlobalSecurityDBO that holds server security settings and moves it to and from the
 * server over an APIClientConnection. findGlobalSecurity sends a find command and builds an
 * instance from the "globalsecurity.DBO" array in the response. update writes the current DBO
 * under that same key and then wraps the DBO the server sends back. Getters and setters only read
 * or change the local DBO, so setter changes reach the server only when update is called. Each
 * exchange follows the same order: request names the command, writeEntry adds data, and call
 * returns the response that readDBO parses.
 */
package com.brinonix.services.client.dbo;

import com.brinonix.services.client.api.APIClientConnection;
import com.brinonix.services.common.ServiceException;
import com.brinonix.services.common.api.APIConstants;
import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.APIRequest;
import com.brinonix.services.common.dbo.GlobalSecurityDBO;

import java.io.IOException;

/**
 * Provides the encapsulation of server security settings.
 *
 */

public class GlobalSecurity
{
    public static final Class<GlobalSecurity> CLASS = GlobalSecurity.class;

    /** The pointer to the class dbo of this object. */
    private GlobalSecurityDBO globalSecurity;

    /**
     * Fixed at construction and used for every request this instance makes; readGlobalSecurity
     * hands the caller's connection to the new instance so that a later update goes over it.
     */
    private final APIClientConnection conn;

    /**
     * Create a new GlobalSecurity object using a specified connection context object.
     *
     */

    public GlobalSecurity(APIClientConnection conn)
    {
        // Passing null makes the private constructor create an empty GlobalSecurityDBO, so getters
        // and setters work on a fresh object before any server read.
        this(conn, null);
    }

    /**
     * Create a new GlobalSecurity object using a specified connection context object
     * and an optional GlobalSecurity DBO object.
     *
     * @param conn
     * @param newGlobalSecurity
     */

    private GlobalSecurity(APIClientConnection conn, GlobalSecurityDBO newGlobalSecurity)
    {
        this.conn = conn;
        // A null DBO is swapped for an empty one, so globalSecurity is never null after
        // construction; wrap keeps that rule by ignoring null.
        this.globalSecurity = newGlobalSecurity != null ? newGlobalSecurity : new GlobalSecurityDBO();
    }

    /**
     * Wrap this GlobalSecurity wrapper around a GlobalSecurityDBO.
     *
     * @param newGlobalSecurity The new GlobalSecurityDBO to wrap
     * @return Self
     */

    private GlobalSecurity wrap(GlobalSecurityDBO newGlobalSecurity)
    {
        // When the update response lacks the "globalsecurity.DBO" array, readDBO gives null and
        // this check keeps the local settings instead of dropping them.
        if (newGlobalSecurity != null)
            this.globalSecurity = newGlobalSecurity;
        return this;
    }

    /**
     * Find the GlobalSecurity settings of the server.
     *
     * @return A GlobalSecurity instance to hold the returned data
     * @throws APIException
     */

    public static GlobalSecurity findGlobalSecurity(APIClientConnection conn)
    throws IOException, ServiceException
    {
        // The find request carries no entries; the command alone selects the settings to return.
        conn.request(APIConstants.COMMAND_GLOBAL_SECURITY_FIND);
        // Yields null, not an empty object, when the response has no DBO array.
        return readGlobalSecurity(conn, conn.call());
    }

    /**
     * Update the GlobalSecurity object.
     *
     * @return Self, reflecting the server-side settings
     * @throws IOException
     * @throws ServiceException
     */

    public GlobalSecurity update()
    throws IOException, ServiceException
    {
        // request must come before writeDBO so the entry is attached to this command, and call
        // sends both together.
        conn.request(APIConstants.COMMAND_GLOBAL_SECURITY_UPD);
        writeDBO();
        // Returns this same instance, now holding the server's copy if one came back, so existing
        // references see the returned values.
        return wrap(readDBO(conn.call()));
    }

    /**
     * Resolve GlobalSecurity from a supplied API response.
     *
     * @param conn connection
     * @param req response
     * @return Instance of GlobalSecurity with only GlobalSecurity properties set
     * @throws APIException
     */

    private static GlobalSecurity readGlobalSecurity(APIClientConnection conn, APIRequest req)
    throws APIException
    {
        GlobalSecurityDBO globalSecurity = readDBO(req);
        // new GlobalSecurity(conn) first builds an empty DBO, which wrap then replaces with the
        // one read, since globalSecurity is non-null here.
        return globalSecurity != null ? new GlobalSecurity(conn).wrap(globalSecurity) : null;
    }

    /**
     * Write the current GlobalSecurityDBO object into a new request.
     *
     * @throws IOException
     */

    private void writeDBO()
    throws IOException
    {
        // Uses the same key that readDBO parses, so what update sends and what the server returns
        // share one name.
        conn.writeEntry("globalsecurity.DBO", globalSecurity);
    }

    /**
     * Resolve a GlobalSecurityDBO object from an API Response.
     */

    private static GlobalSecurityDBO readDBO(APIRequest resp)
    throws APIException
    {
        Object[] data = resp.getArray("globalsecurity.DBO");
        // fromArray fills a fresh DBO from the raw response array; a missing array gives null and
        // no DBO is built.
        return data == null ? null : new GlobalSecurityDBO().fromArray(data);
    }

    /*------------------------------------------------------------------------*\
     * Public GlobalSecurity data methods
    \*------------------------------------------------------------------------*/

    public boolean getSSLEnabled()
    {
        return globalSecurity.getSSLEnabled();
    }

    public String getSSLInboundConfigId()
    {
        return globalSecurity.getSSLInboundConfigId();
    }

    public String getSSLOutboundConfigId()
    {
        return globalSecurity.getSSLOutboundConfigId();
    }

    public String getSSLInHttpId()
    {
        return globalSecurity.getSSLInHttpId();
    }

    public String getSSLInAppServerId()
    {
        return globalSecurity.getSSLInAppServerId();
    }

    public String getSSLInJSSEServicesId()
    {
        return globalSecurity.getSSLInJSSEServicesId();
    }

    public String getSSLOutJSSEServicesId()
    {
        return globalSecurity.getSSLOutJSSEServicesId();
    }

    public String getSSLOutJSSELdapsId()
    {
        return globalSecurity.getSSLOutJSSELdapsId();
    }

    public String getSSLOutOpenSSLServicesId()
    {
        return globalSecurity.getSSLOutOpenSSLServicesId();
    }

    public String getSSLOutOpenSSLEngineId()
    {
        return globalSecurity.getSSLOutOpenSSLEngineId();
    }

    public boolean getFIPSEnabled()
    {
        return globalSecurity.getFIPSEnabled();
    }

    public boolean getPasswordEncryptionEnabled()
    {
        return globalSecurity.getPasswordEncryptionEnabled();
    }

    public String getPasswordEncryptionConfigId()
    {
        return globalSecurity.getPasswordEncryptionConfigId();
    }

    public String getBootStrapPassword()
    {
        return globalSecurity.getBootStrapPassword();
    }

    public int getLevel()
    {
        return globalSecurity.getLevel();
    }

    /**
     * Only a getter exists for this value here, so it reflects whatever the last DBO read from the
     * server or created locally holds.
     */
    public long getModified()
    {
        return globalSecurity.getModified();
    }

    /**
     * Like every setter below, this only changes the wrapped local DBO; nothing is sent until
     * update runs and its response is wrapped.
     */
    public void setSSLEnabled( boolean sslEnabled )
    {
        globalSecurity.setSSLEnabled(sslEnabled);
    }

    public void setSSLInboundConfigId(String sslInboundConfigId)
    {
        globalSecurity.setSSLInboundConfigId(sslInboundConfigId);
    }

    public void setSSLOutboundConfigId(String sslOutboundConfigId)
    {
        globalSecurity.setSSLOutboundConfigId(sslOutboundConfigId);
    }

    public void setSSLInHttpId(String sslInHttpId)
    {
        globalSecurity.setSSLInHttpId(sslInHttpId);
    }

    public void setSSLInAppServerId(String sslInAppServerId)
    {
        globalSecurity.setSSLInAppServerId(sslInAppServerId);
    }

    public void setSSLInJSSEServicesId(String sslInJSSEServicesId)
    {
        globalSecurity.setSSLInJSSEServicesId(sslInJSSEServicesId);
    }

    public void setSSLOutJSSEServicesId(String sslOutJSSEServicesId)
    {
        globalSecurity.setSSLOutJSSEServicesId(sslOutJSSEServicesId);
    }

    public void setSSLOutJSSELdapsId(String sslOutJSSELdapsId)
    {
        globalSecurity.setSSLOutJSSELdapsId(sslOutJSSELdapsId);
    }

    public void setSSLOutOpenSSLServicesId(String sslOutOpenSSLServicesId)
    {
        globalSecurity.setSSLOutOpenSSLServicesId(sslOutOpenSSLServicesId);
    }

    public void setSSLOutOpenSSLEngineId(String sslOutOpenSSLEngineId)
    {
        globalSecurity.setSSLOutOpenSSLEngineId(sslOutOpenSSLEngineId);
    }

    public void setFIPSEnabled(boolean fipsEnabled)
    {
        globalSecurity.setFIPSEnabled(fipsEnabled);
    }

    public void setPasswordEncryptionEnabled(boolean passwordEncryptionEnabled)
    {
        globalSecurity.setPasswordEncryptionEnabled(passwordEncryptionEnabled);
    }

    public void setPasswordEncryptionConfigId(String passwordEncryptionConfigId)
    {
        globalSecurity.setPasswordEncryptionConfigId(passwordEncryptionConfigId);
    }

    public void setBootStrapPassword( String password )
    {
        globalSecurity.setBootStrapPassword(password);
    }

    /**
     * Stored in the local DBO alongside the other settings and sent with them in the next update.
     */
    public void setLevel(int _level)
    {
        globalSecurity.setLevel(_level);
    }

    /*------------------------------------------------------------------------*\
     * Utility methods
    \*------------------------------------------------------------------------*/

    @Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder(getClass().getName());
        // Produces the class name followed by the DBO's own string form in brackets, so the output
        // format depends on GlobalSecurityDBO.toString.
        builder.append("[").append(globalSecurity.toString()).append("]");
        return builder.toString();
    }
}
