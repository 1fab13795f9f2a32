package com.brinonix.services.client.dbo;

import com.brinonix.services.client.api.APIClientConnection;
import com.brinonix.services.client.util.LegacyIdMap;
import com.brinonix.services.common.ServiceException;
import com.brinonix.services.common.api.APIConstants;
import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.APIRequest;
import com.brinonix.services.common.dbo.SemaphoreDBO;
import com.brinonix.services.common.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Client-side wrapper around a SemaphoreDBO. Each server call opens a request with conn.request,
 * writes its entries, and then calls.
 */
public class Semaphore {
  public static final Class<Semaphore> CLASS = Semaphore.class;
    private SemaphoreDBO semaphore;
    private final APIClientConnection conn;

    /**
     * Constructs a new Semaphore.
     * Object is initially unsaved.
     * <p>
     * @param conn the connection to use
     */
    public Semaphore(APIClientConnection conn) {
        this(conn, null);
    }

    private Semaphore(APIClientConnection conn, SemaphoreDBO semaphore) {
        // A null DBO is replaced by an empty one, so the getters and setters never dereference
        // null.
        if (semaphore == null)
            semaphore = new SemaphoreDBO();
        this.conn = conn;
        this.semaphore = semaphore;
    }

    private Semaphore wrap(SemaphoreDBO semaphore) {
        // The DBO is replaced only when the reply carried one. On null the current fields are kept
        // and this is still returned.
        if (semaphore != null) {
            this.semaphore = semaphore;
        }
        return this;
    }

    /**
     * Returns all the semaphores in the PFM.
     * <p>
     * @param conn the connection to use
     * @return a new List of Semaphores
     * @throws IOException if the transmission fails
     * @throws ServiceException if there is an API error
     * @see #findById(APIClientConnection, String)
     */
    public static List<Semaphore> findAll(APIClientConnection conn) throws IOException,  ServiceException {
        conn.request(APIConstants.COMMAND_SEM_FIND_ALL);
        // The list comes from getList, which returns an empty list rather than null when nothing
        // matches.
        return getList(conn, conn.call());
    }

    /**
     * Finds the current semaphore with the specified name.
     * Returns <b>null</b> if there is no such entry in the database.
     * <p>
     * @param conn the connection to use
     * @param semaphoreName the name of the semaphore
     * @return the new Semaphore
     * @throws IOException if the transmission fails
     * @throws ServiceException if there is an API error
     */    
    public static Semaphore findByName(APIClientConnection conn, String semaphoreName) throws IOException,  ServiceException {
        conn.request(APIConstants.COMMAND_SEM_FIND_NAME);
        conn.writeEntry("semaphore.name", semaphoreName);
        return readSemaphore(conn, conn.call());
    }
    /**
     * Finds the current semaphore with the specified UUID.
     * Returns <b>null</b> if there is no such entry in the database.
     * <p>
     * @param conn the connection to use
     * @param semaphoreUuid the UUID of the semaphore
     * @return the new Semaphore
     * @throws IOException if the transmission fails
     * @throws ServiceException if there is an API error
     */    
    public static Semaphore findByUuid(APIClientConnection conn, String semaphoreUuid) throws IOException,  ServiceException {
        conn.request(APIConstants.COMMAND_SEM_FIND_UUID);
        conn.writeEntry("semaphore.uuid", semaphoreUuid);
        return readSemaphore(conn, conn.call());
    }

    /**
     * Creates a new Semaphore (posts this object to the PFM).
     * <p>
     * @return this object (with any 'readonly' fields updated)
     * @throws IOException if the transmission fails
     * @throws ServiceException if there is an API error
     */
    public Semaphore create() throws IOException,  ServiceException {
      conn.request(APIConstants.COMMAND_SEM_ADD);
      // The whole DBO is sent, and the reply's copy replaces it, so fields such as the UUID set by
      // the server become visible here.
      writeDBO();
      return wrap(readDBO(conn.call()));
    }

    /**
     * Deletes the current Semaphore.
     * <p>
     * @throws IOException if the transmission fails
     * @throws ServiceException if there is an API error
     */
    public void delete() throws IOException,  ServiceException {
        // An unsaved semaphore fails here, before any request is opened.
        semaphore.checkLive();
        conn.request(APIConstants.COMMAND_SEM_DEL);
        conn.writeEntry("semaphore.uuid", semaphore.getUuid());
        // The local object is not changed after the delete.
        conn.call();
    }

    /**
     * Sets the current semaphore active flag to <b>true</b>.
     * <p>
     * @return the semaphore active state as <b>true</b> or <b>false</b>
     * @throws IOException if the transmission fails
     * @throws ServiceException if there is an API error
     */
    public boolean acquire() throws IOException,  ServiceException {
        // This must be saved before anything is sent.
        semaphore.checkLive();
        conn.request(APIConstants.COMMAND_SEM_GET);
        // The whole DBO goes out, not just the UUID as in release.
        conn.writeEntry("semaphore.DBO", semaphore);
        APIRequest resp = conn.call();
        // The result is read as a string entry. A missing "semaphore.active" entry gives false.
        // The local active flag is not updated from the reply.
        String active = resp.getString("semaphore.active", null);
        return (TextUtils.toBoolean(active, false));
    }

    /**
     * Sets the current semaphore active flag to <b>false</b>.
     * <p>
     * @throws IOException if the transmission fails
     * @throws ServiceException if there is an API error
     */
    public void release() throws IOException,  ServiceException {
        semaphore.checkLive();
        conn.request(APIConstants.COMMAND_SEM_PUT);
        conn.writeEntry("semaphore.uuid", semaphore.getUuid());
        // Only the UUID is sent, and the local active flag is left as it was.
        conn.call();
    }

    private static List<Semaphore> getList(APIClientConnection conn, APIRequest req) throws APIException {
        Object[] list = req.getArray("semaphore.LIST");
        // An empty list, never null, when the reply has no "semaphore.LIST" entry.
        if (list == null)
            return new ArrayList<Semaphore>();
        List<Semaphore> semas = new ArrayList<Semaphore>(list.length);
        for(Object sema : list)
            semas.add( new Semaphore(conn, new SemaphoreDBO().fromArray((Object[])sema)) );
        return( semas );
    }

    private static Semaphore readSemaphore(APIClientConnection conn, APIRequest req) throws APIException {
        SemaphoreDBO sema = readDBO(req);
        // Returns null when the reply holds no "semaphore.DBO" entry, matching the find methods'
        // Javadoc.
        return( sema == null ? null : new Semaphore(conn, sema) );
    }

    private static SemaphoreDBO readDBO(APIRequest resp) throws APIException {
        Object[] data = resp.getArray("semaphore.DBO");
        return( data == null ? null : new SemaphoreDBO().fromArray(data) );
    }

    private void writeDBO() throws IOException {
        conn.writeEntry("semaphore.DBO", semaphore);
    }

    /**
     * Returns the UUID of this semaphore.
     * <p>
     * This field is read-only
     *
     * @return the UUID of this semaphore
     */
    public String getUuid() {
        return( semaphore.getUuid() );
    }

    /**
     * Returns the active state of this semaphore.
     * If this field is <b>true</b>, this semaphore is active.<p>
     * @return the active state of this semaphore
     */
    public boolean getActive() {
        return( semaphore.getActive() );
    }

    /**
     * Returns the UUID of the build that acquired this semaphore.
     * @return the UUID of the build that acquired this semaphore
     */
    public String getBuildUuid() {
        return( semaphore.getBuildUuid() );
    }

    /**
     * Returns the name of this semaphore.
     * <p>
     * This field identifies the semaphore for users
     *
     * @return the name of this semaphore
     */
    public String getName() {
        return( semaphore.getName() );
    }

    /**
     * Returns the name of the entity that requested this semaphore.
     * <p>
     * @return the name of the entity that requested this semaphore
     */
    public String getRequestor() {
        return( semaphore.getRequestor() );
    }

    /**
     * Returns the number of seconds since the epoch of the semaphore state change
     * <p>
     * @return the semaphore change timestamp
     */
    public int getTimestamp() {
        return( semaphore.getTimestamp() );
    }

    /**
     * Returns the UUID of the user that acquired this semaphore.
     * @return the UUID of the user that acquired this semaphore
     */
    public String getUserUuid() {
        return( semaphore.getUserUuid() );
    }

    /**
     * Sets the active state of this semaphore.
     * @param active the active state of this semaphore
     */
    public void setActive(boolean active) {
        semaphore.setActive(active);
    }

    /**
     * Sets the UUID of the build that acquired this semaphore
     * @param buildUuid the new UUID of the build that acquired this semaphore
     */
    public void setBuildUuid(String buildUuid) {
        semaphore.setBuildUuid(buildUuid);
    }

    /**
     * Sets the name of this semaphore.
     * @param name the new name of this semaphore
     */
    public void setName(String name) {
        semaphore.setName(name);
    }

    /**
     * Sets the name of the entity that requested this semaphore.
     * @param requestor the name of the entity that requested this semaphore
     */
    public void setRequestor(String requestor) {
        semaphore.setRequestor(requestor);
    }

    /**
     * Sets the number of seconds since the epoch of the semaphore state change.
     * @param timestamp
     */
    public void setTimestamp(int timestamp) {
        semaphore.setTimestamp(timestamp);
    }

    /**
     * Sets the UUID of the user that acquired this semaphore
     * @param newUserUuid the new UUID of the user that acquired this semaphore
     */
    public void setUserUuid(String newUserUuid) {
        semaphore.setUserUuid(newUserUuid);
    }

    /**
     * create a string representation of this object.
     * Use for debugging.
     * @return string of this object.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(this.getClass().getName());
        builder.append("[").append(semaphore.toString()).append("]");
        return( builder.toString() );
    }

    // legacy API compatibility ***********************************************

    /** @deprecated */
    @Deprecated
    public static Semaphore findById(APIClientConnection conn, String semaphoreName) throws IOException,  ServiceException {
        return findByName(conn, semaphoreName);
    }

    /** @deprecated */
    @Deprecated
    public int getBuildId() {
        // The stored build UUID is translated through the shared LegacyIdMap instance. No server
        // call is made.
        return (LegacyIdMap.getInstance().getLegacyIdByUuid(semaphore.getBuildUuid()));
    }

    /** @deprecated */
    @Deprecated
    public String getUserId() {
        // Returns the user UUID as is, without any legacy ID mapping.
        return( getUserUuid() );
    }

    /** @deprecated */
    @Deprecated
    public void setBuildId(int buildId) {
        String uuid = LegacyIdMap.getInstance().getUuidByLegacyId(buildId);
        // An ID with no mapping throws the wrapped, unchecked form of the exception, since this
        // setter declares no checked exceptions. In that case the current build UUID is left
        // unchanged.
        if (TextUtils.isEmpty(uuid))
            throw APIException.invalid("Build", "ID").wrap();
        semaphore.setBuildUuid(uuid);
    }

    /** @deprecated */
    @Deprecated
    public void setUserId(String uid) {
        setUserUuid(uid);
    }
    
} // Semaphore
