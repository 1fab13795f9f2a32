/*
 * Deprecated placeholder that can never be instantiated, because its private constructor throws
 * Error. Its static finders return an empty list or null without using the connection, and its
 * instance getters return fixed values.
 */
package com.brinonix.services.client.dbo;

import com.brinonix.services.client.api.APIClientConnection;
import com.brinonix.services.common.ServiceException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Class that represents a geo.
 * 
 * @deprecated 
 */
@Deprecated
public final class Geo {

    /**
     * Any construction attempt, reflective ones included, fails with Error, so no Geo instance can
     * exist.
     */
    @Deprecated
    private Geo() { throw new Error(); }

    /**
     * Returns a new empty list of capacity zero on every call; the connection is never used.
     */
    @Deprecated
    public static List<Geo> findAll(APIClientConnection conn) throws IOException, ServiceException { return new ArrayList<Geo>(0); }
    /**
     * Returns null for any input, like the other two finders.
     */
    @Deprecated
    public static Geo findById(APIClientConnection conn, String id) throws IOException, ServiceException { return null; }
    @Deprecated
    public static Geo findByUuid(APIClientConnection conn, String uuid) throws IOException, ServiceException { return null; }
    @Deprecated
    public static Geo findByLocation(APIClientConnection conn, String location) throws IOException, ServiceException { return null; }

    /**
     * This and every getter below return constant false or null.
     */
    @Deprecated
    public boolean getActive(){return false;}

    @Deprecated
    public String getDatabaseName(){return null;}

    @Deprecated
    public String getDatabaseType(){return null;}

    @Deprecated
    public String getFailover(){return null;}

    @Deprecated
    public String getGeoId(){return null;}

    @Deprecated
    public String getHostname(){return null;}

    @Deprecated
    public String getLocation(){return null;}

    @Deprecated
    public String getPassword(){return null;}

    @Deprecated
    public String getPort(){return null;}

    @Deprecated
    public String getUsername(){return null;}

    @Deprecated
    public String getUuid(){return null;}
}
