package com.brinonix.services.client.dbo;

import com.brinonix.services.client.api.APIClientConnection;
import com.brinonix.services.client.util.LegacyIdMap;
import com.brinonix.services.common.ServiceException;
import com.brinonix.services.common.api.APIConstants;
import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.APIRequest;
import com.brinonix.services.common.db.QueryFilter;
import com.brinonix.services.common.db.QueryResponse;
import com.brinonix.services.common.dbo.ManifestDBO;
import com.brinonix.services.common.dbo.ManifestPropertyDBO;
import com.brinonix.services.common.dbo.ServerDBO;
import com.brinonix.services.common.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Client-side wrapper that pairs a ServerDBO with the connection used to send it; every accessor
 * reads or writes the wrapped object, and only the API calls go to the connection.
 */
public class Server {

    public static final Class<Server> CLASS = Server.class;

    /**
     * client object
     */
    private final APIClientConnection conn;

    /**
     * server transfer object
     */
    private ServerDBO server;

    /**
     * Client API generic constructor
     * @param conn The API connection object
     */
    public Server(APIClientConnection conn){
        // The DBO argument is null here, so the two-argument constructor gives this wrapper a
        // fresh empty ServerDBO and the server field is never null.
        this(conn, null);
    }

    /**
     * Client API transfer Object Constructor
     * Used by the read and find methods to wrap a transfer object
     * @see #readServer(APIClientConnection, APIRequest)
     * @see #getList(APIClientConnection, APIRequest)
     * @param conn The API connection object
     * @param server The BrinoNix API Server Representation
     */
    private Server(APIClientConnection conn, ServerDBO server){
        if (server == null) server = new ServerDBO();
        this.conn = conn;
        this.server = server;
    }

    private Server wrap(final ServerDBO server) {
        // A null response keeps the current DBO rather than clearing it, so create() and update()
        // return this same wrapper either way.
        this.server = (server != null) ? server : this.server;
        return this;
    }

    public boolean canGet(){
        // Delegates to the publish state, so this needs getPublish() to be non-null on the wrapped
        // DBO.
        return getPublish().canGet();
    }

    public boolean canPut(){
        return getPublish().canPut();
    }

    /**
     * @param conn The API connection object
     * @return A List of all Servers
     * @throws IOException API Response IO Failed
     * @throws ServiceException Error reported by API Response
     */
    public static List<Server> findAll(final APIClientConnection conn) throws IOException, ServiceException {
        conn.request(APIConstants.COMMAND_SERVER_FIND_ALL);
        return getList(conn, conn.call());
    }

    /**
     * @param conn The API connection object
     * @param filter The filter to use on the query
     * @return List of all servers that match the filter
     * @throws IOException API Response IO Failed
     * @throws ServiceException Error reported by API Response
     */
    public static QueryResponse findFiltered(final APIClientConnection conn, final QueryFilter filter) throws IOException, ServiceException {
        conn.request(APIConstants.COMMAND_SERVER_FIND_FILTERED);
        // The filter is written as an entry of the request opened on the line above; entries
        // belong to the request opened most recently.
        conn.writeEntry("sql.filter", filter);
        return conn.call().getFilterResults("server.LIST");
    }

    /**
     * Return the server with matching id
     * @param conn The API connection object
     * @param serverId The Server ID
     * @return The server or null if didn't find a server
     * @throws IOException API Response IO Failed
     * @throws ServiceException Error reported by API Response
     */
    @Deprecated
    public static Server findById(final APIClientConnection conn, final int serverId) throws IOException, ServiceException {
        // The numeric id is only resolved through the local legacy map, so an id with no mapping
        // fails here without any network call.
        String uuid = LegacyIdMap.getInstance().getUuidByLegacyId(serverId);
        // An empty or missing uuid throws instead of returning null, even though the method is
        // documented to return null when nothing is found.
        if (TextUtils.isEmpty(uuid)) throw APIException.invalid("Server", "ID").wrap();

        return findByUuid(conn, uuid);
    }

    /**
     * Return the server with matching uuid
     * @param conn The API connection object
     * @param serverUuid The Server uuid
     * @return The server or null if didn't find a server
     * @throws IOException API Response IO Failed
     * @throws ServiceException Error reported by API Response
     */
    public static Server findByUuid(final APIClientConnection conn, final String serverUuid) throws IOException, ServiceException {
        conn.request(APIConstants.COMMAND_SERVER_FIND_ID);
        conn.writeEntry("server.id", serverUuid);
        return readServer(conn, conn.call());
    }

    /**
     * Return the server with matching name
     * @param conn The API connection object
     * @param serverName The Server Name
     * @return The server or null if didn't find a server
     * @throws IOException API Response IO Failed
     * @throws ServiceException Error reported by API Response
     */
    public static Server findByName(final APIClientConnection conn, final String serverName) throws IOException, ServiceException {
        conn.request(APIConstants.COMMAND_SERVER_FIND_NAME);
        conn.writeEntry("server.name", serverName);
        return readServer(conn, conn.call());
    }

    /**
     * Activates this server.
     * @throws IOException API Response IO Failed
     * @throws ServiceException Error reported by API Response
     */
    public void activate() throws IOException, ServiceException {
        activate(true);
    }

    /**
     * Activates or deactivates this server.
     * @param activate boolean active (true) or inactive (false)
     * @throws IOException API Response IO Failed
     * @throws ServiceException Error reported by API Response
     */
    public void activate(boolean activate) throws IOException, ServiceException {
        conn.request(APIConstants.COMMAND_SERVER_ACTIVATE);
        // The uuid is sent as read; after delete() it is null.
        conn.writeEntry("server.id", server.getUuid());
        conn.writeEntry("server.active", activate);
        conn.call();
        // The local flag is set only after call() returns, so a failed request leaves this object
        // unchanged.
        server.setActive(activate);
    }

    /**
     * Tests the server connection. Doesn't wait for the test to finish.
     * @throws IOException API Response IO Failed
     * @throws ServiceException Error reported by API Response
     */
    public void test() throws IOException, ServiceException {
        conn.request(APIConstants.COMMAND_SERVER_TEST);
        conn.writeEntry("server.id", server.getUuid());
        conn.call();
        // Marks the local copy as TESTING right away, before the server reports anything; the
        // polling version of test() relies on this.
        server.setError(ServerDBO.Error.TESTING);
    }

    /**
     * Tests the server connection. Waits for the test to finish.
     * @param timeout The maximum amount of time to wait for results
     * @return {@link ServerDBO.Error}
     * @throws IOException API Response IO Failed
     * @throws ServiceException Error reported by API Response
     */
    public ServerDBO.Error test(int timeout) throws IOException, ServiceException {
        /* Using a default polling rate of 3s */
        return test(timeout, APIConstants.DEFAULT_POLL_INTERVAL);
    }

    /**
     * Tests the server connection. Waits for the test to finish.
     * @param timeout The maximum amount of time to wait for results, in milliseconds
     * @param interval The maximum amount of time to wait between polling for results, in milliseconds
     * @return {@link ServerDBO.Error}
     * @throws IOException API Response IO Failed
     * @throws ServiceException Error reported by API Response
     */
    public ServerDBO.Error test(int timeout, int interval) throws IOException, ServiceException {

        /* Start the refresh */
        test();
        /* Job stays in TESTING or PROCESSING error until finished */
        long deadline = System.currentTimeMillis();

        // A zero or negative timeout falls back to 30000 ms, for example test(0) waits up to 30 s.
        if (timeout <= 0) {
            timeout = APIConstants.DEFAULT_POLL_TIMEOUT; /* Arbitrary default of 30 seconds */
        }

        // Intervals under 250 ms are raised to 250 ms so a tiny value cannot make the loop poll
        // the server too fast.
        if (interval < APIConstants.MINIMUM_POLL_INTERVAL) {
            interval = APIConstants.MINIMUM_POLL_INTERVAL; /* Arbitrary lower bound of 1/4s */
        }

        /* Snapshot timeout as absolute time */
        deadline += timeout;

        // The first pass uses the full timeout. Later passes measure time left against the
        // absolute deadline, so slow requests use up the budget and the loop still ends on time.
        for (long timeleft = timeout; timeleft > 0; timeleft = deadline - System.currentTimeMillis()) {
            try {
                /* Sleep for timeout or interval otherwise */
                Thread.sleep((interval < timeleft) ? interval : timeleft);

                conn.request(APIConstants.COMMAND_SERVER_FIND_ID);
                conn.writeEntry("server.id", server.getUuid());
                // Replaces the wrapped DBO with the newest state on every poll, so after this
                // method returns the getters show the last result read.
                server = readDBO(conn.call());

                // The server vanished while being tested; the caller gets null instead of an error
                // value.
                if (server == null) return null;

                // TESTING and PROCESSING are the only states that keep the loop going; any other
                // Error value is a final result.
                if (server.getError() != ServerDBO.Error.TESTING && server.getError() != ServerDBO.Error.PROCESSING) {
                    return server.getError();
                }
            }
            catch (InterruptedException ie) {
                // Clears the interrupt flag before leaving the loop; the method then throws the
                // same poll timeout as when time runs out.
                Thread.interrupted();
                break;
            }
        }
        throw APIException.pollTimeout();
    }

    /**
     * Refreshes this server's manifest. Doesn't wait for the refresh to finish.
     * @throws IOException API Response IO Failed
     * @throws ServiceException Error reported by API Response
     */
    public void refreshManifest() throws IOException, ServiceException {
        conn.request(APIConstants.COMMAND_SERVER_REFRESH_MANIFEST);
        conn.writeEntry("server.id", server.getUuid());
        conn.call();
    }

    /**
     * Refreshes this server's manifest. Waits for the refresh to finish.
     * <p>Note: If the refresh is successful, this method returns the server's Manifest.
     * @param timeout The maximum amount of time to wait for results
     * @return {@link Manifest}
     * @throws IOException API Response IO Failed
     * @throws ServiceException Error reported by API Response
     */
    public Manifest refreshManifest(int timeout) throws IOException, ServiceException {
        /* Using a default polling rate of 3s */
        return refreshManifest(timeout, APIConstants.DEFAULT_POLL_INTERVAL);
    }

    /**
     * Refreshes this server's manifest. Waits for the refresh to finish.
     * <p>Note: If the refresh is successful, this method returns the server's Manifest.
     * @param timeout The maximum amount of time to wait for results, in milliseconds
     * @param interval The maximum amount of time to wait between polling for results, in milliseconds
     * @return {@link Manifest}
     * @throws IOException API Response IO Failed
     * @throws ServiceException Error reported by API Response
     */
    public Manifest refreshManifest(int timeout, int interval) throws IOException, ServiceException {

        // This local variable hides the server field, so polling checks a freshly fetched copy and
        // leaves this wrapper's own DBO unchanged.
        Server server = null;
        /* Start the refresh */
        refreshManifest();
        long deadline = System.currentTimeMillis();

        if (timeout <= 0) {
            timeout = APIConstants.DEFAULT_POLL_TIMEOUT; /* Arbitrary default of 30 seconds */
        }

        if (interval < APIConstants.MINIMUM_POLL_INTERVAL) {
            interval = APIConstants.MINIMUM_POLL_INTERVAL; /* Arbitrary lower bound of 1/4s */
        }

        /* Snapshot timeout as absolute time */
        deadline += timeout;

        // Same deadline loop as test(int, int). With timeout 10000 and interval 3000 it sleeps
        // 3000, 3000, 3000 and then whatever time remains.
        for (long timeleft = timeout; timeleft > 0; timeleft = deadline - System.currentTimeMillis()) {
            try {
                /* Sleep for timeout or interval otherwise */
                Thread.sleep((interval < timeleft) ? interval : timeleft);

                server = Server.findByUuid(conn, getUuid());

                // No server matched this uuid on a poll, so the method returns null instead of a
                // manifest.
                if (server == null) return null;

                /* Keep polling while the manifest is still dirty */
                if (!server.isDirty()) {
                    // Once the fetched copy is no longer dirty, the manifest is requested as a
                    // separate call for this wrapper's uuid.
                    return getManifest();
                }
            }
            catch (InterruptedException ie) {
                Thread.interrupted();
                break;
            }
        }
        throw APIException.pollTimeout();
    }

    /**
     * Adds a server
     * @return The newly created server object
     * @throws IOException API Response IO Failed
     * @throws ServiceException Error reported by API Response
     */
    public Server create() throws IOException, ServiceException {
        conn.request(APIConstants.COMMAND_SERVER_ADD);
        // Sends the entire local DBO; the response is wrapped back into this object, so
        // server-assigned fields such as the uuid become visible after the call.
        writeDBO();
        return wrap(readDBO(conn.call()));
    }

    /**
     * Updates a server
     * @return The updated server object
     * @throws IOException API Response IO Failed
     * @throws ServiceException Error reported by API Response
     */
    public Server update() throws IOException, ServiceException {
        conn.request(APIConstants.COMMAND_SERVER_UPD);
        writeDBO();
        return wrap(readDBO(conn.call()));
    }

    /**
     * Deletes a server
     * @throws IOException API Response IO Failed
     * @throws ServiceException Error reported by API Response
     */
    public void delete() throws IOException, ServiceException {
        conn.request(APIConstants.COMMAND_SERVER_DEL);
        conn.writeEntry("server.id", getUuid());
        conn.call();
        // The legacy id mapping is dropped and the uuid cleared only after the delete call
        // succeeds; after that, methods that send the uuid send null.
        LegacyIdMap.getInstance().removeLegacyMapping(server.getUuid());
        server.setUuid(null);
    }

    /**
     * Gets the server manifest
     * @return The manifest
     * @throws IOException API Response IO Failed
     * @throws ServiceException Error reported by API Response
     */
    public Manifest getManifest() throws IOException, ServiceException {
        // Fails before any request if the wrapped server is not live, for example a new or deleted
        // object.
        server.checkLive();
        conn.request(APIConstants.COMMAND_MANIFEST_FIND_BY_SERVER);
        conn.writeEntry("manifest.server.uuid", getUuid());
        return readManifest(conn, conn.call());
    }

    private static ServerDBO readDBO(final APIRequest resp) throws APIException {
        Object[] data = resp.getArray("server.DBO");
        // A response with no "server.DBO" entry gives null, and callers treat that as "not found".
        return (data == null) ? null : new ServerDBO().fromArray(data);
    }

    private static ManifestDBO readManifestDBO(final APIRequest resp) throws APIException {
        Object[] data = resp.getArray("manifest.DBO");
        return (data == null) ? null : new ManifestDBO().fromArray(data);
    }

    private Manifest readManifest(final APIClientConnection conn, final APIRequest resp) throws APIException {
        ManifestDBO manifestDBO = readManifestDBO(resp);
        // Without a manifest DBO there is nothing to return, and the property list is ignored.
        if (manifestDBO == null) return null;
        Object[] list = resp.getArray("manifest.property.LIST");
        // If the property list is missing, the manifest keeps whatever properties fromArray gave
        // it; an empty list sets no properties.
        if (list != null) {
            List<ManifestPropertyDBO> props = new ArrayList<ManifestPropertyDBO>(list.length);
            for (Object prop : list) {
                // Each list element must itself be an Object[] row, or the cast throws
                // ClassCastException.
                props.add(new ManifestPropertyDBO().fromArray((Object[])prop));
            }
            manifestDBO.setProperties(props);
        }
        return new Manifest(conn, manifestDBO);
    }

    private void writeDBO() throws IOException {
        conn.writeEntry("server.DBO", server);
    }

    private static Server readServer(final APIClientConnection conn, final APIRequest resp) throws APIException {
        final ServerDBO server = readDBO(resp);
        return (server == null) ? null : new Server(conn, server);
    }

    private static List<Server> getList(final APIClientConnection conn, final APIRequest resp) throws APIException {
        final Object[] list = resp.getArray("server.LIST");
        // A missing list gives an empty, never null, result.
        if (list == null) return new ArrayList<Server>(0);
        final List<Server> servers = new ArrayList<Server>(list.length);
        for (final Object server : list) {
            servers.add(new Server(conn, new ServerDBO().fromArray((Object[])server)));
        }
        return servers;
    }


    /**
     * @return the server uuid
     */
    public String getUuid() {
        return server.getUuid();
    }

    /**
     * @return the server active flag
     */
    public boolean getActive() {
        return server.getActive();
    }

    /**
     * Gets the server auth_id (as opposed to auth_uuid)
     * @return the server auth_id
     */
    @Deprecated
    public String getAuthId() {
        // This throws the ServiceException unchecked, so a getter can report a failed lookup
        // without a checked throws clause.
        String uuid = server.getAuthUuid();
        if (uuid == null) return null;
        try {
            // Returns the auth's name, not an id, because the legacy "auth_id" stood for the name.
            ServerAuth auth = ServerAuth.findByUuid(conn, server.getAuthUuid());
            return (auth != null) ? auth.getName() : null;
        }
        catch (IOException ioe) {
            throw APIException.unexpected(ioe).wrap();
        }
        catch (ServiceException se) {
            throw se.wrap();
        }
    }

    /**
     * @return the server auth_uuid
     */
    public String getAuthUuid() {
        return server.getAuthUuid();
    }

    /**
     * Gets the server collector_id
     * @return the server collector_id
     */
    @Deprecated
    public String getCollectorId() {
        String uuid = server.getCollectorUuid();
        if (uuid == null) return null;
        try {
            Collector collector = Collector.findByUuid(conn, server.getCollectorUuid());
            // Returns the collector name, the value that setCollectorId takes.
            return (collector != null) ? collector.getCollectorName() : null;
        }
        catch (IOException ioe) {
            throw APIException.unexpected(ioe).wrap();
        }
        catch (ServiceException se) {
            throw se.wrap();
        }
    }

    /**
     * @return the server collector_uuid
     */
    public String getCollectorUuid() {
        return server.getCollectorUuid();
    }

    /**
     * @return the server current jobs
     */
    public int getCurrentJobs() {
        return server.getCurrentJobs();
    }

    /**
     * @return the server dirty flag
     */
    public boolean getDirty() {
        return server.getDirty();
    }

    /**
     * @return the server dirty state
     */
    public boolean isDirty() {
        return server.isDirty();
    }

    /**
     * Gets the legacy environment_id (as opposed to environment_uuid)
     * @return the server environment_id
     */
    @Deprecated
    public int getEnvironmentId() {
        // A uuid with no legacy mapping yields whatever LegacyIdMap returns for an unknown entry.
        return LegacyIdMap.getInstance().getLegacyIdByUuid(server.getEnvironmentUuid());
    }

    /**
     * @return the server environment_uuid
     */
    public String getEnvironmentUuid() {
        return server.getEnvironmentUuid();
    }

    /**
     * @return the server error
     */
    public ServerDBO.Error getError() {
        return server.getError();
    }

    /**
     * @return the server geo_id
     */
    public String getGeoId() {
        return server.getGeoUuid();
    }

    /**
     * @return the server hostname
     */
    public String getHost() {
        return server.getHost();
    }

    /**
     * @return the server level
     */
    public int getLevel() {
        return server.getLevel();
    }

    /**
     * @return the server max jobs
     */
    public int getMaxJobs() {
        return server.getMaxJobs();
    }

    /**
     * @return the server name
     */
    public String getName() {
        return server.getName();
    }

    /**
     * @return the server path
     */
    public String getPath() {
        return server.getPath();
    }

    /**
     * @return the publish state
     */
    public ServerDBO.Publish getPublish() {
        return server.getPublish();
    }

    /**
     * @return the server refresh time
     */
    public int getRefreshTime() {
        return server.getRefreshTime();
    }

    /**
     * Gets the server's legacy ID (as opposed to server_uuid)
     * @return the server_id
     */
    @Deprecated
    public int getServerId() {
        return LegacyIdMap.getInstance().getLegacyIdByUuid(server.getUuid());
    }

    /**
     * @return The server test text
     * @deprecated To view server test results, use the server test object (see {@link ServerTestResult})
     */
    @Deprecated
    public String getTestText() {
        // Objects that are not live have no test result, so null is returned without a request.
        if (!server.isLive()) return null;
        try {
            ServerTestResult result = ServerTestResult.findByServerUuid(conn, server.getUuid());
            return (result != null) ? result.toString() : null;
        }
        catch (IOException ioe) {
            throw APIException.unexpected(ioe).wrap();
        }
        catch (ServiceException se) {
            throw se.wrap();
        }
    }

    /**
     * @return the server upstate
     */
    public ServerDBO.Upstate getUpstate() {
        return server.getUpstate();
    }

    /**
     * @return the ssl flag
     */
    public boolean isSSLEnabled() {
        return server.isSSLEnabled();
    }

    /**
     * @return the ssl_uuid
     */
    public String getSSLUuid() {
        return server.getSSLUuid();
    }

    /**
     * @return the pwcrypt_uuid
     */
    public String getPwcryptUuid() {
        return server.getPwcryptUuid();
    }

    /**
     * @return the vrtctcfg_uuid
     */
    public String getVirtualizationConfigUuid() {
        return server.getVirtualizationConfigUuid();
    }

    /**
     * @param val the server active flag
     */
    public void setActive(final boolean val) {
        server.setActive(val);
    }

    /**
     * Sets auth_id (as opposed to auth_uuid)
     * @param auth_id the name of the server auth
     */
    @Deprecated
    public void setAuthId(final String auth_id) {
        try {
            // findById looks the auth up by name, so auth_id here is the auth name.
            ServerAuth auth = ServerAuth.findById(conn, auth_id);
            if (auth == null) throw APIException.invalid("ServerAuth", "Name").wrap();
            server.setAuthUuid(auth.getUuid());
        }
        catch (IOException ioe) {
            throw APIException.unexpected(ioe).wrap();
        }
        catch (ServiceException se) {
            throw se.wrap();
        }
    }

    /**
     * @param auth_uuid the server auth_uuid
     */
    public void setAuthUuid(final String auth_uuid) {
        server.setAuthUuid(auth_uuid);
    }

    /**
     * Sets the server legacy collector ID (as opposed to collector uuid)
     * @param collectorName the name of the collector
     */
    @Deprecated
    public void setCollectorId(final String collectorName) {
        try {
            Collector collector = Collector.findByName(conn, collectorName);
            // This APIException is thrown without wrap(), so the ServiceException catch below
            // wraps it.
            if (collector == null) throw APIException.invalid("Collector", "Name");
            setCollectorUuid(collector.getUuid());
        }
        catch (IOException ioe) {
            throw APIException.unexpected(ioe).wrap();
        }
        catch (ServiceException se) {
            throw se.wrap();
        }
    }

    /**
     * @param collectorId the server collector_uuid
     */
    public void setCollectorUuid(final String collectorId) {
        server.setCollectorUuid(collectorId);
    }

    /**
     * @param newDirtyState the server dirty flag
     */
    public void setDirty(final boolean newDirtyState) {
        server.setDirty(newDirtyState);
    }

    /**
     * Sets the server legacy environment ID (as opposed to environment uuid)
     * @param environmentId the legacy environment ID, or 0 for none
     */
    @Deprecated
    public void setEnvironmentId(final int environmentId) {
        // Zero is the sentinel for no environment and clears the uuid instead of looking it up.
        if (environmentId == 0) {
            server.setEnvironmentUuid(null);
            return;
        }

        String uuid = LegacyIdMap.getInstance().getUuidByLegacyId(environmentId);
        // An id that cannot be mapped throws, and the current environment uuid stays as it was.
        if (TextUtils.isEmpty(uuid)) throw APIException.invalid("Env", "ID").wrap();

        server.setEnvironmentUuid(uuid);
    }

    /**
     * @param environmentUuid the server environment_uuid
     */
    public void setEnvironmentUuid(final String environmentUuid) {
        server.setEnvironmentUuid(environmentUuid);
    }

    /**
     * @param error the server error
     */
    public void setError(final ServerDBO.Error error) {
        server.setError(error);
    }

    /**
     * @param newGeoId the server geo_id
     */
    public void setGeoId(final String newGeoId) {
        server.setGeoUuid(newGeoId);
    }

    /**
     * @param host the server host
     */
    public void setHost(final String host) {
        server.setHost(host);
    }

    /**
     * @param level the server level
     */
    public void setLevel(final int level) {
        server.setLevel(level);
    }

    /**
     * @param newMaximum the server maximum jobs
     */
    public void setMaxJobs(final int newMaximum) {
        server.setMaxJobs(newMaximum);
    }

    /**
     * @param name the server name
     */
    public void setName(final String name) {
        server.setName(name);
    }

    /**
     * @param path the server path
     */
    public void setPath(final String path) {
        server.setPath(path);
    }

    /**
     * @param publish the server publish
     */
    public void setPublish(final ServerDBO.Publish publish) {
        server.setPublish(publish);
    }

    /**
     * @param newRefreshDelta the server refresh time
     */
    public void setRefreshTime(final int newRefreshDelta) {
        server.setRefreshTime(newRefreshDelta);
    }

    /**
     * Does nothing.
     * @param testText the server test text
     * @deprecated To view server test results, use the server test object (see {@link ServerTestResult})
     */
    @Deprecated
    public void setTestText(final String testText) {
    }

    /**
     * @param upstate the server upstate
     */
    public void setUpstate(final ServerDBO.Upstate upstate) {
        server.setUpstate(upstate);
    }

    /**
     * @param newSSLState the server ssl flag
     */
    public void setSSLEnabled(final boolean newSSLState) {
        server.setSSLEnabled(newSSLState);
    }

    /**
     * @param newSSLUuid the server ssl_uuid
     */
    public void setSSLUuid(final String newSSLUuid) {
        server.setSSLUuid(newSSLUuid);
    }

    /**
     * @param newPwcryptUuid set the server pwcrypt_uuid
     */
    public void setPwcryptUuid(final String newPwcryptUuid) {
        server.setPwcryptUuid(newPwcryptUuid);
    }

    /**
     * @param newVirtualizationConfigUuid the server vrtctcfg_uuid
     */
    public void setVirtualizationConfigUuid(final String newVirtualizationConfigUuid) {
        server.setVirtualizationConfigUuid(newVirtualizationConfigUuid);
    }

    /**
     * @return string representation of the server
     */
    @Override
    public String toString(){
        final StringBuilder builder = new StringBuilder(getClass().getName());
        builder.append("[").append(server.toString()).append("]");
        return builder.toString();
    }

}
