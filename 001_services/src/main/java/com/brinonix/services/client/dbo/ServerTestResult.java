package com.brinonix.services.client.dbo;

import com.brinonix.services.client.api.APIClientConnection;
import com.brinonix.services.common.ServiceException;
import com.brinonix.services.common.api.APIConstants;
import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.APIRequest;
import com.brinonix.services.common.dbo.ServerTestDBO;

import java.io.IOException;

/**
 * Wraps one ServerTestDBO. Instances from the public constructor hold no DBO, so the accessors
 * need an instance from findByUuid or findByServerUuid.
 */
public final class ServerTestResult {
    protected final APIClientConnection conn;
    private ServerTestDBO test;
    private String detail = null;

    public ServerTestResult(APIClientConnection newConn) {
        this(newConn, null);
    }

    private ServerTestResult(APIClientConnection newConn, ServerTestDBO newTest) {
        conn = newConn;
        wrap(newTest);
    }

    /**
     * Unlike Server and ServerAuth, a null DBO is not replaced by an empty one; the field keeps
     * its previous value.
     */
    private ServerTestResult wrap(ServerTestDBO newTest) {
        if (newTest != null) {
            test = newTest;
        }
        return this;
    }

    public static ServerTestResult findByUuid(APIClientConnection newConn, String newUuid) throws IOException,
            ServiceException {
        newConn.request(APIConstants.COMMAND_SERVERTEST_FIND_UUID);
        newConn.writeEntry("servertest.uuid", newUuid);
        return readServerTest(newConn, newConn.call());
    }

    /**
     * Returns null when the server has no test record. Server.test stops polling on that null.
     */
    public static ServerTestResult findByServerUuid(APIClientConnection newConn, String newServerUuid)
            throws IOException, ServiceException {
        newConn.request(APIConstants.COMMAND_SERVERTEST_FIND_SERVER);
        newConn.writeEntry("server.id", newServerUuid);
        return readServerTest(newConn, newConn.call());
    }

    private static ServerTestResult readServerTest(APIClientConnection newConn, APIRequest req) throws APIException {
        ServerTestDBO newTest = readDBO(req);
        return newTest != null ? new ServerTestResult(newConn, newTest) : null;
    }

    private static ServerTestDBO readDBO(APIRequest resp) throws APIException {
        Object[] serverTestDBOArray = resp.getArray("servertest.DBO");
        return serverTestDBOArray == null ? null : new ServerTestDBO().fromArray(serverTestDBOArray);
    }

    /**
     * Gets the text of the test result, which may be very long. The text is fetched once and cached;
     * on failure the exception text is returned instead.
     */
    public String getDetail() {
        // The "" default means a missing detail field is cached as well. Any exception, runtime
        // ones included, is caught, and its text is cached the same way. detail never returns to
        // null, so there is no retry.
        if (detail == null) {
            try {
                conn.request(APIConstants.COMMAND_SERVERTEST_GET_DETAIL);
                conn.writeEntry("servertest.uuid", getUuid());
                detail = conn.call().getString("servertest.detail", "");
            } catch (Exception ex) {
                detail = ex.toString();
            }
        }
        return detail;
    }

    /**
     * Returns the username for test.
     */
    public String getAuthUser() {
        return test.getAuthUser();
    }

    /**
     * Returns the duration of the test.
     */
    public int getDuration() {
        return test.getDuration();
    }

    /**
     * Returns the server hostname/IP.
     */
    public String getHostname() {
        return test.getHostname();
    }

    /**
     * Returns the timestamp of when the test result was last modified.
     */
    public long getModified() {
        return test.getModified();
    }

    /**
     * Returns the server platform string.
     */
    public String getPlatform() {
        return test.getPlatform();
    }

    /**
     * Returns the port tested.
     */
    public int getPort() {
        return test.getPort();
    }

    /**
     * Returns the UUID of server to be tested.
     */
    public String getServerUuid() {
        return test.getServerUuid();
    }

    /**
     * Returns the status of test.
     */
    public ServerTestDBO.Status getStatus() {
        return test.getStatus();
    }

    /**
     * Returns the server version.
     */
    public String getVersion() {
        return test.getVersion();
    }

    /**
     * Returns the UUID for this test object.
     */
    public String getUuid() {
        return test.getUuid();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(getClass().getName());
        sb.append("[").append(test.toString()).append("]");
        return sb.toString();
    }
}
