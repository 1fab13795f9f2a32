package com.brinonix.services.client.dbo;

import com.brinonix.services.client.api.APIClientConnection;
import com.brinonix.services.common.ServiceException;
import com.brinonix.services.common.api.APIConstants;
import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.APIRequest;
import com.brinonix.services.common.dbo.ServerTestDBO;

import java.io.IOException;

/**
 * Server test results
 * N.B. This information is specific to a particular server, so most methods are accessed from the {@link Server} object.
 * This object wraps the {@link ServerTestDBO} record.
 * @see Server#test()
 */
public class ServerTestResult {
    
    /** Api Connection */
    protected final APIClientConnection conn;

    /** Test result */
    private ServerTestDBO test;

    /**
     * The DBO starts out null, so the getters throw NullPointerException until this object wraps a
     * fetched result.
     */
    public ServerTestResult(APIClientConnection newConn) {
        this(newConn, null);
    }

    /**
     * wrap ignores null, so with the public constructor the test field stays null.
     */
    private ServerTestResult(APIClientConnection newConn, ServerTestDBO newTest) {
        this.conn = newConn;
        wrap(newTest);
    }

    private ServerTestResult wrap(final ServerTestDBO newTest) {
        if (newTest != null) test = newTest;
        return this;
    }

    /**
     * Looks up a result by its own uuid, not by the uuid of the server tested.
     */
    public static ServerTestResult findByUuid(final APIClientConnection conn, final String uuid) throws IOException, ServiceException {
        conn.request(APIConstants.COMMAND_SERVERTEST_FIND_UUID);
        conn.writeEntry("servertest.uuid", uuid);
        return readServerTest(conn, conn.call());
    }

    /**
     * Sends the server uuid under the key "server.id", the same key Server uses.
     */
    public static ServerTestResult findByServerUuid(final APIClientConnection conn, final String serverUuid) throws IOException, ServiceException {
        conn.request(APIConstants.COMMAND_SERVERTEST_FIND_SERVER);
        conn.writeEntry("server.id", serverUuid);
        return readServerTest(conn, conn.call());
    }

    private static ServerTestResult readServerTest(APIClientConnection conn, APIRequest req) throws APIException {
        ServerTestDBO newTest = readDBO(req);
        // A response without "servertest.DBO" yields null, and Server.getTestText passes that null
        // on to its caller.
        return (newTest != null) ? new ServerTestResult(conn, newTest) : null;
    }

    private static ServerTestDBO readDBO(APIRequest resp) throws APIException {
        Object[] data = resp.getArray("servertest.DBO");
        return (data == null) ? null : new ServerTestDBO().fromArray(data);
    }

    /**
     * @return The user of the authentication that was tested
     */
    public String getAuthUser() {
        return test.getAuthUser();
    }

    /**
     * @return Duration of the test
     */
    public int getDuration() {
        return test.getDuration();
    }

    /**
     * @return The hostname of the server that was tested
     */
    public String getHostname() {
        return test.getHostname();
    }

    /**
     * @return The time the test result was last modified
     */
    public long getModified() {
        return test.getModified();
    }

    /**
     * @return Platform of the tested server
     */
    public String getPlatform() {
        return test.getPlatform();
    }

    /**
     * @return Port of the tested server
     */
    public int getPort() {
        return test.getPort();
    }

    /**
     * @return The UUID of the server being tested
     */
    public String getServerUuid() {
        return test.getServerUuid();
    }

    /**
     * @return Status of the test
     */
    public ServerTestDBO.Status getStatus() {
        return test.getStatus();
    }

    /**
     * @return Version of BrinoNix on the tested server
     */
    public String getVersion() {
        return test.getVersion();
    }

    /**
     * @return The UUID of this test result
     */
    public String getUuid() {
        return test.getUuid();
    }

    /**
     * @return Server test result in String format
     */
    @Override
    public String toString(){
        final StringBuilder builder = new StringBuilder(getClass().getName());
        // Uses test.toString(), so this throws if no result was wrapped.
        builder.append("[").append(test.toString()).append("]");
        return builder.toString();
    }
}
