/*
 * Wraps one server record in a client-side object that reads and writes it through a shared API
 * connection. Static finders send a query command, then turn the response arrays into new Server
 * objects. Instance methods send commands about the held record, and create and update swap in the
 * copy the server sends back. Every call follows the order request, then writeEntry for each
 * parameter, then call. The test methods can also poll for the test result until it completes or
 * the time runs out.
 */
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
import com.brinonix.services.common.dbo.ServerTestDBO;
import com.brinonix.services.common.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class Server {
    public final static Class<Server> CLASS = Server.class;
    /**
     * The connection is shared by every instance call and by the finders, so it carries one
     * request at a time in the request, writeEntry, call order.
     */
    private final APIClientConnection conn;
    /**
     * Never null: the constructor puts in an empty DBO and wrap ignores null, so the delegating
     * getters and setters can use it without checks.
     */
    private ServerDBO server;

    public Server(APIClientConnection newConn) {
        this(newConn, null);
    }

    /**
     * A null DBO becomes a fresh ServerDBO, so new Server(conn) starts with a blank record that
     * create can send.
     */
    private Server(APIClientConnection newConn, ServerDBO newServer) {
        if (newServer == null) {
            newServer = new ServerDBO();
        }
        conn = newConn;
        server = newServer;
    }

    /**
     * A null reply keeps the current record and still returns this, so create and update return
     * the same object whether or not the response holds a DBO.
     */
    private Server wrap(ServerDBO newServer) {
        server = newServer != null ? newServer : server;
        return this;
    }

    public boolean canGet() {
        return getPublish().canGet();
    }

    public boolean canPut() {
        return getPublish().canPut();
    }

    /**
     * Passes a fixed numeric code with the held DBO; the log entries come from AuditLog and are
     * not cached here.
     */
    public List<AuditLog> getAuditLog() throws IOException, ServiceException {
        return AuditLog.get(conn, 4608, server);
    }

    /**
     * A response with no server list gives an empty list rather than null, as getList shows.
     */
    public static List<Server> findAll(APIClientConnection newConn) throws IOException, ServiceException {
        newConn.request(APIConstants.COMMAND_SERVER_FIND_ALL);
        return getList(newConn, newConn.call());
    }

    /**
     * Returns the server's filtered result under the list key as is, without wrapping each row in
     * a Server.
     */
    public static QueryResponse findFiltered(APIClientConnection newConn, QueryFilter newFilter) throws IOException,
            ServiceException {
        newConn.request(APIConstants.COMMAND_SERVER_FIND_FILTERED);
        newConn.writeEntry("sql.filter", newFilter);
        APIRequest resp = newConn.call();
        return resp.getFilterResults("server.LIST");
    }

    /**
     * @deprecated Use {@link #findByUuid}.
     */
    @Deprecated
    public static Server findById(APIClientConnection newConn, int newServerId) throws IOException, ServiceException {
        // The legacy integer ID must map to a UUID in the process-wide map; a null or empty
        // mapping is thrown as an invalid-ID error in unchecked form, before any request is sent.
        String uuid = LegacyIdMap.getInstance().getUuidByLegacyId(newServerId);
        if (TextUtils.isEmpty(uuid)) {
            throw APIException.invalid("Server", "ID").wrap();
        }

        return findByUuid(newConn, uuid);
    }

    public static Server findByUuid(APIClientConnection newConn, String newServerUuid) throws IOException,
            ServiceException {
        // Returns null when the response has no server DBO, so callers must check for null rather
        // than expect an exception.
        newConn.request(APIConstants.COMMAND_SERVER_FIND_ID);
        newConn.writeEntry("server.id", newServerUuid);
        APIRequest resp = newConn.call();
        return readServer(newConn, resp);
    }

    public static Server findByName(APIClientConnection newConn, String newServerName) throws IOException,
            ServiceException {
        // Sends the name as given; like findByUuid, it returns null when no DBO comes back.
        newConn.request(APIConstants.COMMAND_SERVER_FIND_NAME);
        newConn.writeEntry("server.name", newServerName);
        APIRequest resp = newConn.call();
        return readServer(newConn, resp);
    }

    public void activate() throws IOException, ServiceException {
        activate(true);
    }

    /**
     * The local active flag changes only after call returns, so if the request throws, the local
     * record keeps its old value.
     */
    public void activate(boolean newActivation) throws IOException, ServiceException {
        conn.request(APIConstants.COMMAND_SERVER_ACTIVATE);
        conn.writeEntry("server.id", server.getUuid());
        conn.writeEntry("server.active", newActivation);
        conn.call();
        server.setActive(newActivation);
    }

    /**
     * Starts a test without waiting, and marks the local record TESTING so getError reflects the
     * pending test without another request.
     */
    public void test() throws IOException, ServiceException {
        conn.request(APIConstants.COMMAND_SERVER_TEST);
        conn.writeEntry("server.id", server.getUuid());
        conn.call();
        server.setError(ServerDBO.Error.TESTING);
    }

    public ServerDBO.Error test(int newTimeoutMs) throws IOException, ServiceException {
        return test(newTimeoutMs, APIConstants.DEFAULT_POLL_INTERVAL);
    }

    /**
     * Starts the test and then polls the latest test result for this server until its status
     * completes or the deadline passes.
     */
    public ServerDBO.Error test(int newTimeoutMs, int newInterval) throws IOException, ServiceException {
        test();
        // A zero or negative timeout falls back to the default poll timeout.
        if (newTimeoutMs <= 0) {
            newTimeoutMs = APIConstants.DEFAULT_POLL_TIMEOUT;
        }
        // The interval is raised to the minimum, so a caller cannot make the loop poll faster than
        // that.
        if (newInterval < APIConstants.MINIMUM_POLL_INTERVAL) {
            newInterval = APIConstants.MINIMUM_POLL_INTERVAL;
        }
        long deadline = System.currentTimeMillis() + newTimeoutMs;
        // timeleft is measured again after each pass. For example, a 5000 ms timeout with a 2000
        // ms interval sleeps about 2000, 2000 and then 1000 ms before timeleft reaches zero.
        for (long timeleft = newTimeoutMs; timeleft > 0; timeleft = deadline - System.currentTimeMillis()) {
            try {
                // Sleeps whichever is shorter, the interval or the time left, so the last wait
                // does not overrun the deadline.
                Thread.sleep(newInterval < timeleft ? newInterval : timeleft);
                ServerTestResult result = ServerTestResult.findByServerUuid(conn, server.getUuid());
                // When the server has no test result, this returns null at once instead of waiting
                // for the timeout.
                if (result == null) {
                    return null;
                }

                ServerTestDBO.Status status = result.getStatus();
                // An unfinished status skips to the next pass; the loop condition then checks the
                // deadline.
                if (!status.isCompleted()) {
                    continue;
                }

                // A completed test sets the local error to YES on failure and NO otherwise, and
                // returns that value.
                ServerDBO.Error err = status.isFailure() ? ServerDBO.Error.YES : ServerDBO.Error.NO;
                server.setError(err);
                return err;
            } catch (InterruptedException ie) {
                // An interrupt clears the thread's interrupt flag and leaves the loop, so it ends
                // in the same poll-timeout exception as running out of time.
                Thread.interrupted();
                break;
            }
        }
        // Reached only when the deadline passes or the thread is interrupted; a completed test or
        // a missing result returns earlier.
        throw APIException.pollTimeout();
    }

    public void refreshManifest() throws IOException, ServiceException {
        conn.request(APIConstants.COMMAND_SERVER_REFRESH_MANIFEST);
        conn.writeEntry("server.id", server.getUuid());
        conn.call();
    }

    public Manifest refreshManifest(int newTimeoutMs) throws IOException, ServiceException {
        return refreshManifest(newTimeoutMs, APIConstants.DEFAULT_POLL_INTERVAL);
    }

    /**
     * Runs the polling test with the same timeout and interval and then reads the manifest; if the
     * test times out, the exception comes up and no manifest is fetched.
     */
    public Manifest refreshManifest(int newTimeoutMs, int newInterval) throws IOException, ServiceException {
        test(newTimeoutMs, newInterval);
        return getManifest();
    }

    /**
     * Sends the whole local DBO and replaces it with the copy in the response, such as one with a
     * UUID assigned by the server.
     */
    public Server create() throws IOException, ServiceException {
        conn.request(APIConstants.COMMAND_SERVER_ADD);
        writeDBO();
        APIRequest resp = conn.call();
        ServerDBO newDbo = readDBO(resp);
        return wrap(newDbo);
    }

    /**
     * Same exchange as create with the update command; the local record is replaced only when the
     * response has a DBO.
     */
    public Server update() throws IOException, ServiceException {
        conn.request(APIConstants.COMMAND_SERVER_UPD);
        writeDBO();
        APIRequest resp = conn.call();
        ServerDBO newDbo = readDBO(resp);
        return wrap(newDbo);
    }

    public void delete() throws IOException, ServiceException {
        conn.request(APIConstants.COMMAND_SERVER_DEL);
        // Sends the UUID through getUuid, which reads the same field as server.getUuid.
        conn.writeEntry("server.id", getUuid());
        conn.call();
        // The legacy mapping is removed only after the delete call succeeds, and the UUID is
        // cleared afterwards, so this object no longer names a stored server.
        LegacyIdMap.getInstance().removeLegacyMapping(server.getUuid());
        server.setUuid(null);
    }

    public Manifest getManifest() throws IOException, ServiceException {
        // checkLive runs before anything is sent, so any objection it raises stops the call before
        // a request is begun.
        server.checkLive();
        conn.request(APIConstants.COMMAND_MANIFEST_FIND_BY_SERVER);
        conn.writeEntry("manifest.server.uuid", getUuid());
        APIRequest resp = conn.call();
        return readManifest(conn, resp);
    }

    /**
     * Returns null when the response has no server DBO array; every reader in this class relies on
     * that null.
     */
    private static ServerDBO readDBO(APIRequest resp) throws APIException {
        Object[] serverDBOArray = resp.getArray("server.DBO");
        return serverDBOArray == null ? null : new ServerDBO().fromArray(serverDBOArray);
    }

    private static ManifestDBO readManifestDBO(APIRequest resp) throws APIException {
        Object[] manifestDBOArray = resp.getArray("manifest.DBO");
        return manifestDBOArray == null ? null : new ManifestDBO().fromArray(manifestDBOArray);
    }

    /**
     * Builds a Manifest from the manifest DBO and attaches its property list when present; with no
     * manifest DBO in the response it returns null.
     */
    private Manifest readManifest(APIClientConnection newConn, APIRequest resp) throws APIException {
        ManifestDBO manifestDBO = readManifestDBO(resp);
        if (manifestDBO == null) {
            return null;
        }

        Object[] manifestPropertyListArray = resp.getArray("manifest.property.LIST");
        // With no property list, the DBO keeps whatever properties fromArray gave it; an empty
        // array gives an empty list.
        if (manifestPropertyListArray != null) {
            List<ManifestPropertyDBO> manifestPropertyList = new ArrayList<ManifestPropertyDBO>(
                    manifestPropertyListArray.length);
            for (Object manifestPropertyObject : manifestPropertyListArray) {
                // Each list element must itself be an Object[] holding one property row; any other
                // type fails the cast.
                manifestPropertyList.add(new ManifestPropertyDBO().fromArray((Object[]) manifestPropertyObject));
            }
            manifestDBO.setProperties(manifestPropertyList);
        }
        return new Manifest(newConn, manifestDBO);
    }

    private void writeDBO() throws IOException {
        conn.writeEntry("server.DBO", server);
    }

    private static Server readServer(APIClientConnection newConn, APIRequest resp) throws APIException {
        ServerDBO dbo = readDBO(resp);
        return dbo == null ? null : new Server(newConn, dbo);
    }

    /**
     * Each list element is cast to Object[] and turned into its own Server that shares the given
     * connection.
     */
    private static List<Server> getList(APIClientConnection newConn, APIRequest resp) throws APIException {
        Object[] serverListArray = resp.getArray("server.LIST");
        if (serverListArray == null) {
            return new ArrayList<Server>(0);
        }

        List<Server> serverList = new ArrayList<Server>(serverListArray.length);
        for (Object serverObj : serverListArray) {
            ServerDBO serverDbo = new ServerDBO().fromArray((Object[]) serverObj);
            serverList.add(new Server(newConn, serverDbo));
        }
        return serverList;
    }

    public String getUuid() {
        return server.getUuid();
    }

    public boolean getActive() {
        return server.getActive();
    }

    /**
     * @deprecated Use {@link #getAuthUuid}.
     */
    @Deprecated
    public String getAuthId() {
        // Returns the name of the linked auth record, not its UUID, and costs one lookup request
        // per call; null if no UUID is set or no record is found.
        String uuid = server.getAuthUuid();
        if (uuid == null) {
            return null;
        }

        try {
            ServerAuth auth = ServerAuth.findByUuid(conn, server.getAuthUuid());
            return auth != null ? auth.getName() : null;
        } catch (IOException ioe) {
            // The getter declares no checked exceptions, so I/O and service errors are rethrown in
            // the unchecked form that wrap gives.
            throw APIException.unexpected(ioe).wrap();
        } catch (ServiceException se) {
            throw se.wrap();
        }
    }

    public String getAuthUuid() {
        return server.getAuthUuid();
    }

    public int getCurrentJobs() {
        return server.getCurrentJobs();
    }

    /**
     * @deprecated Use {@link #getCollectorUuid}.
     */
    @Deprecated
    public String getCollectorId() {
        // Like getAuthId, it looks up the collector by UUID on each call and returns its name, or
        // null.
        String uuid = server.getCollectorUuid();
        if (uuid == null) {
            return null;
        }

        try {
            Collector collector = Collector.findByUuid(conn, server.getCollectorUuid());
            return collector != null ? collector.getCollectorName() : null;
        } catch (IOException ioe) {
            throw APIException.unexpected(ioe).wrap();
        } catch (ServiceException se) {
            throw se.wrap();
        }
    }

    public String getCollectorUuid() {
        return server.getCollectorUuid();
    }

    public boolean getDirty() {
        return server.getDirty();
    }

    public boolean isDirty() {
        return server.isDirty();
    }

    /**
     * @deprecated Use {@link #getEnvironmentUuid}.
     */
    @Deprecated
    public int getEnvironmentId() {
        // Maps the environment UUID back to its legacy integer through the shared map; nothing is
        // sent to the server.
        return LegacyIdMap.getInstance().getLegacyIdByUuid(server.getEnvironmentUuid());
    }

    public String getEnvironmentUuid() {
        return server.getEnvironmentUuid();
    }

    public ServerDBO.Error getError() {
        return server.getError();
    }

    /**
     * @deprecated Always returns null.
     */
    @Deprecated
    public String getGeoId() {
        return null;
    }

    public String getHost() {
        return server.getHost();
    }

    public int getLevel() {
        return server.getLevel();
    }

    public int getMaxJobs() {
        return server.getMaxJobs();
    }

    public String getName() {
        return server.getName();
    }

    public String getPath() {
        return server.getPath();
    }

    public ServerDBO.Publish getPublish() {
        return server.getPublish();
    }

    public int getRefreshTime() {
        return server.getRefreshTime();
    }

    public String getServerProviderAlias() {
        return server.getServerProviderAlias();
    }

    /**
     * @deprecated Use {@link #getUuid}.
     */
    @Deprecated
    public int getServerId() {
        return LegacyIdMap.getInstance().getLegacyIdByUuid(server.getUuid());
    }

    @Deprecated
    public String getTestText() {
        // An object that is not live returns null without a request; otherwise it gives the text
        // form of the latest test result.
        if (!server.isLive()) {
            return null;
        }

        try {
            ServerTestResult result = ServerTestResult.findByServerUuid(conn, server.getUuid());
            return result != null ? result.toString() : null;
        } catch (IOException ioe) {
            throw APIException.unexpected(ioe).wrap();
        } catch (ServiceException se) {
            throw se.wrap();
        }
    }

    public ServerDBO.Upstate getUpstate() {
        return server.getUpstate();
    }

    public boolean isSSLEnabled() {
        return server.isSSLEnabled();
    }

    public String getSSLUuid() {
        return server.getSSLUuid();
    }

    public String getPwcryptUuid() {
        return server.getPwcryptUuid();
    }

    public String getVirtualizationConfigUuid() {
        return server.getVirtualizationConfigUuid();
    }

    public void setActive(boolean active) {
        server.setActive(active);
    }

    /**
     * @deprecated Use {@link #setAuthUuid}.
     */
    @Deprecated
    public void setAuthId(String newAuthId) {
        try {
            // Looks up the auth record by name and stores its UUID; an unknown name is thrown as
            // an invalid-name error and leaves the current UUID in place.
            ServerAuth auth = ServerAuth.findById(conn, newAuthId);
            if (auth == null) {
                throw APIException.invalid("ServerAuth", "Name").wrap();
            } else {
                server.setAuthUuid(auth.getUuid());
            }
        } catch (IOException ioe) {
            throw APIException.unexpected(ioe).wrap();
        } catch (ServiceException se) {
            throw se.wrap();
        }
    }

    public void setAuthUuid(String newAuthUuid) {
        server.setAuthUuid(newAuthUuid);
    }

    /**
     * @deprecated Use {@link #setCollectorUuid}.
     */
    @Deprecated
    public void setCollectorId(String newCollectorName) {
        try {
            // Resolves the collector by name and stores its UUID through setCollectorUuid.
            Collector collector = Collector.findByName(conn, newCollectorName);
            if (collector == null) {
                throw APIException.invalid("Collector", "Name");
            } else {
                setCollectorUuid(collector.getUuid());
            }
        } catch (IOException ioe) {
            throw APIException.unexpected(ioe).wrap();
        } catch (ServiceException se) {
            throw se.wrap();
        }
    }

    public void setCollectorUuid(String newCollectorUuid) {
        server.setCollectorUuid(newCollectorUuid);
    }

    public void setDirty(boolean newDirtyState) {
        server.setDirty(newDirtyState);
    }

    /**
     * @deprecated Use {@link #setEnvironmentUuid}.
     */
    @Deprecated
    public void setEnvironmentId(int newEnvironmentId) {
        // Zero clears the environment. Any other ID must map to a non-empty UUID, or an invalid-ID
        // error is thrown and the current value stays.
        if (newEnvironmentId == 0) {
            server.setEnvironmentUuid(null);
            return;
        }

        // Map the legacy ID to its UUID
        String uuid = LegacyIdMap.getInstance().getUuidByLegacyId(newEnvironmentId);
        if (TextUtils.isEmpty(uuid)) {
            throw APIException.invalid("Env", "ID").wrap();
        }

        server.setEnvironmentUuid(uuid);
    }

    public void setEnvironmentUuid(String newEnvUuid) {
        server.setEnvironmentUuid(newEnvUuid);
    }

    public void setError(ServerDBO.Error status) {
        server.setError(status);
    }

    /**
     * @deprecated No-op.
     */
    @Deprecated
    public void setGeoId(String newGeoId) {
        // no-op
    }

    public void setHost(String hostname) {
        server.setHost(hostname);
    }

    public void setLevel(int newLevel) {
        server.setLevel(newLevel);
    }

    public void setMaxJobs(int newMaximum) {
        server.setMaxJobs(newMaximum);
    }

    public void setName(String newName) {
        server.setName(newName);
    }

    public void setPath(String newPath) {
        server.setPath(newPath);
    }

    public void setPublish(ServerDBO.Publish value) {
        server.setPublish(value);
    }

    private void setRefreshTime(int newRefreshDelta) {
        server.setRefreshTime(newRefreshDelta);
    }

    public void setServerProviderAlias(String newAlias) {
        server.setServerProviderAlias(newAlias);
    }

    /**
     * @deprecated No-op.
     */
    @Deprecated
    public void setTestText(String testText) {
        // no-op
    }

    public void setUpstate(ServerDBO.Upstate value) {
        server.setUpstate(value);
    }

    public void setSSLEnabled(boolean newSSLState) {
        server.setSSLEnabled(newSSLState);
    }

    public void setSSLUuid(String newSSLConfigUuid) {
        server.setSSLUuid(newSSLConfigUuid);
    }

    public void setPwcryptUuid(String newPwcryptUuid) {
        server.setPwcryptUuid(newPwcryptUuid);
    }

    public void setVirtualizationConfigUuid(String newVirtualizationConfigUuid) {
        server.setVirtualizationConfigUuid(newVirtualizationConfigUuid);
    }

    @Override
    public String toString() {
        // Prints the class name with the DBO's own text in brackets, for example Server[...].
        StringBuilder sb = new StringBuilder(getClass().getName());
        sb.append("[").append(server.toString()).append("]");
        return sb.toString();
    }
}
