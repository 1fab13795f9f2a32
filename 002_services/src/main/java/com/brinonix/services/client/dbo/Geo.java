package com.brinonix.services.client.dbo;

import com.brinonix.services.client.api.APIClientConnection;
import com.brinonix.services.common.ServiceException;
import com.brinonix.services.common.api.APIConstants;
import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.APIRequest;
import com.brinonix.services.common.dbo.GeoDBO;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** ***********************************************************************
 * Provides an encapsulation of a Geo node. The node's properties can be
 * fetched from the server and read.
 *
*********************************************************************** **/

public class Geo
{
    /**
     * Exposes the class object so callers can name this wrapper type without a literal.
     */
    public static final Class<Geo> CLASS = Geo.class;

    private final APIClientConnection conn;

    private GeoDBO geoDBO;

    /**
     * A null DBO is replaced with an empty one, so the getters never meet a null node. Instances
     * come only from the static finders.
     */
    private Geo(APIClientConnection conn, GeoDBO newGeoDBO)
    {
        if (newGeoDBO == null)
            newGeoDBO = new GeoDBO();
        this.conn = conn;
        geoDBO = newGeoDBO;
    }

    /**
     * Find all Geo nodes on the server
     *
     * @return List of found Geo
     * @throws APIException
     **/

    public static List<Geo> findAll(APIClientConnection conn)
    throws IOException, ServiceException
    {
        // Returns an empty list, not null, when the reply has no node list.
        conn.request(APIConstants.COMMAND_GEO_FIND_ALL);
        return getList(conn, conn.call());
    }

    /**
     * Find a single node via its UUID
     * @param geoUuid
     * @return Geo instance
     * @throws IOException
     * @throws ServiceException
     */

    @Deprecated
    public static Geo findById(APIClientConnection conn, String geoUuid)
    throws IOException, ServiceException
    {
        // The id is already a uuid, so this only passes it on to findByUuid.
        return findByUuid(conn, geoUuid);
    }

    /**
     * Find a single node via its node UUID
     * @param geoUuid
     * @return Geo instance
     * @throws IOException
     * @throws ServiceException
     */

    public static Geo findByUuid(APIClientConnection conn, String geoUuid)
    throws IOException, ServiceException
    {
        // Returns null when the server reply holds no node data.
        conn.request(APIConstants.COMMAND_GEO_FIND_UUID);
        conn.writeEntry("geo.uuid", geoUuid);
        return readGeo(conn, conn.call());
    }

    /**
     * Find the Geo node via its location
     *
     * @param location
     * @return Geo instance
     * @throws APIException
     */

    public static Geo findByLocation(APIClientConnection conn, String location)
    throws IOException, ServiceException
    {
        // Looks up by location string instead of uuid, and returns null when nothing comes back.
        conn.request(APIConstants.COMMAND_GEO_FIND_LOCATION);
        conn.writeEntry("geo.location", location);
        return readGeo(conn, conn.call());
    }

    /**
     * Create an instance of a Geo from the data in a response
     * @param resp Response object to extract data from
     * @return The Geo object or null if the response didn't contain geo data
     * @throws APIException
     */

    private static Geo readGeo(APIClientConnection conn, APIRequest resp)
    throws APIException
    {
        GeoDBO temp = readDBO(resp);
        return temp != null ? new Geo(conn, temp) : null;
    }

    /**
     * Read a geodbo object from a provided API Request object
     * @param resp Object containing a response
     * @return New geodbo
     * @throws APIException
     */

    private static GeoDBO readDBO(APIRequest resp)
    throws APIException
    {
        Object[] data = resp.getArray("geo.DBO");
        return data == null ? null : new GeoDBO().fromArray(data);
    }

    /**
     * Read a list of node objects from an api response.
     *
     * @param conn
     * @param resp Response object to fetch data from
     * @return List of Geo holding the values from the response
     * @throws APIException
     */

    private static List<Geo> getList(APIClientConnection conn, APIRequest resp)
    throws APIException
    {
        // Each list entry must be an Object array; any other type throws a ClassCastException.
        Object[] list = resp.getArray("geo.LIST");
        if (list == null)
            return new ArrayList<Geo>();
        List<Geo> temps = new ArrayList<Geo>(list.length);
        for (Object temp : list)
            temps.add(new Geo(conn, new GeoDBO().fromArray((Object[])temp)));
        return temps;
    }

    /*------------------------------------------------------------------------*\
     * Node data retrieval methods
    \*------------------------------------------------------------------------*/

    public boolean getActive()
    {
        return geoDBO.getActive();
    }

    public String getDatabaseName()
    {
        return geoDBO.getDatabaseName();
    }

    public String getDatabaseType()
    {
        return geoDBO.getDatabaseType();
    }

    public String getFailover()
    {
        return geoDBO.getFailover();
    }

    @Deprecated
    public String getGeoId()
    {
        // Returns the uuid, the same value as getUuid.
        return geoDBO.getUuid();
    }

    public String getHostname()
    {
        return geoDBO.getHostname();
    }

    public String getLocation()
    {
        return geoDBO.getLocation();
    }

    /**
     * Gives back the password as held in the DBO, with no change.
     */
    public String getPassword()
    {
        return geoDBO.getPassword();
    }

    public String getPort()
    {
        return geoDBO.getPort();
    }

    public String getUsername()
    {
        return geoDBO.getUsername();
    }

    public String getUuid()
    {
        return geoDBO.getUuid();
    }

    /*------------------------------------------------------------------------*\
     * Utility method(s).
    \*------------------------------------------------------------------------*/

    @Override
    public String toString()
    {
        // The output includes the DBO's toString, which may hold connection details.
        StringBuilder builder = new StringBuilder(getClass().getName());
        builder.append("[").append(geoDBO.toString()).append("]");
        return builder.toString();
    }
}
