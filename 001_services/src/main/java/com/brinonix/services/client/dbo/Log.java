/*
 * Wraps a LogDBO from the server in a read-only client object, and adds static finders that each
 * open a command on an APIClientConnection, write their request entries, call, and decode the
 * reply's "log.LIST" array into Log objects or a QueryResponse. The instance getters only read the
 * wrapped LogDBO and never contact the server. The deprecated finder turns a legacy build id into
 * a UUID through LegacyIdMap, scans that build's results for one step, then reuses
 * findByResultUuid.
 */
package com.brinonix.services.client.dbo;

import com.brinonix.services.client.api.APIClientConnection;
import com.brinonix.services.client.util.LegacyIdMap;
import com.brinonix.services.common.ServiceException;
import com.brinonix.services.common.api.APIConstants;
import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.db.QueryFilter;
import com.brinonix.services.common.db.QueryResponse;
import com.brinonix.services.common.dbo.FilterPatternDBO;
import com.brinonix.services.common.dbo.LogDBO;
import com.brinonix.services.common.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Log {

    public static final Class<Log> CLASS = Log.class;

    private final APIClientConnection conn;
    private LogDBO log;

    public Log(APIClientConnection conn) {
        this(conn, null);
    }

    /**
     * A null LogDBO is swapped for an empty one, so every getter can dereference the field; the
     * public constructor always takes this path.
     */
    private Log(APIClientConnection conn, LogDBO log) {
        if (log == null) {
            log = new LogDBO();
        }
        this.conn = conn;
        this.log = log;
    }

    public APIClientConnection getConnection() {
        return conn;
    }

    public static List<Log> findByResult(APIClientConnection conn,
                                         Result result)
        throws IOException, ServiceException {
        // A null Result gives null without a server call, while a Result with an empty UUID
        // reaches findByResultUuid and throws there.
        return ((result != null) ? findByResultUuid(conn, result.getUuid()) : null);
    }

    public static List<Log> findByResultUuid(APIClientConnection conn,
                                             String resultUuid)
        throws IOException, ServiceException {
        // The UUID is checked before conn.request, so no half-written request is left on the
        // connection when it fails.
        if (TextUtils.isEmpty(resultUuid)) {
            throw APIException.invalid("Result", "UUID");
        }
        conn.request(APIConstants.COMMAND_LOG_FIND_RESULT);
        conn.writeEntry("result.uuid", resultUuid);
        Object list[] = conn.call().getArray("log.LIST");

        // A reply without a list yields null rather than an empty list, so callers must check for
        // null.
        if (list == null) {
            return null;
        }
        else {
            List<Log> logs = new ArrayList<Log>(list.length);
            for (Object log : list) {
                // Each element of the reply array is itself an Object[] row, decoded into a fresh
                // LogDBO.
                logs.add(new Log(conn, new LogDBO().fromArray((Object[])log)));
            }
            return logs;
        }
    }

    public static QueryResponse findFiltered(APIClientConnection conn,
                                             QueryFilter filter)
        throws IOException, ServiceException {
        conn.request(APIConstants.COMMAND_LOG_FIND_FILTERED);
        conn.writeEntry("sql.filter", filter);
        return conn.call().getFilterResults("log.LIST");
    }

    /**
     * Requests streamed log results matching the filter from the server.
     *
     * @param conn APIClientConnection which handles requests
     * @param filter QueryFilter object
     *
     * @return QueryResponse holding the returned logs
     *
     * @throws IOException generally a socket error or an error that
     * occurred when the server was processing the request
     * @throws ServiceException passed through from the API
     */
    public static QueryResponse findFilteredStreaming(APIClientConnection conn,
                                                      QueryFilter filter)
        throws IOException, ServiceException {
        // The command differs from findFiltered, but the reply is read from the same "log.LIST"
        // key in the same way.
        conn.request(APIConstants.COMMAND_LOG_STREAM_FILTERED);
        conn.writeEntry("sql.filter", filter);
        return conn.call().getFilterResults("log.LIST");
    }

    @Deprecated
    public static List<Log> findByResult(APIClientConnection conn,
                                         int buildId,
                                         String stepUuid)
        throws IOException, ServiceException {
        // Ids of zero or below fail at once; an id that LegacyIdMap cannot map gives an empty UUID
        // and the same error.
        if (buildId <= 0) {
            throw APIException.invalid("Build", "ID");
        }
        final String buildUuid = LegacyIdMap.getInstance().getUuidByLegacyId(buildId);
        if (TextUtils.isEmpty(buildUuid)) {
            throw APIException.invalid("Build", "ID");
        }
        List<Result> results = Result.findByBuildUuid(conn, buildUuid);
        if (results != null && results.size() > 0) {
            // Only the first result whose step UUID equals stepUuid is used; a null stepUuid never
            // matches, so the method then returns null, as it does when the build has no results.
            for (Result result : results) {
                String thisStepUuid = result.getStepUuid();
                if (thisStepUuid != null && thisStepUuid.equals(stepUuid)) {
                    return findByResultUuid(conn, result.getUuid());
                }
            }
        }
        return null;
    }

    public String getUuid() {
        return log.getUuid();
    }

    public String getResultUuid() {
        return log.getResultUuid();
    }

    @Deprecated
    public String getUid() {
        // Returns the result UUID, the same value as getResultUuid.
        return log.getResultUuid();
    }

    public String getType() {
        return log.getType();
    }

    public int getLineId() {
        // The line number comes from the DBO's line sequence.
        return log.getLineSequence();
    }

    public int getStamp() {
        return log.getStamp();
    }

    public String getMessageText() {
        return log.getMessageText();
    }

    public FilterPatternDBO.Action getFilterAction() {
        return log.getFilterAction();
    }

    /**
     * Get the part of the step that this message is from.
     *
     * @return index into step's run portion
     */
    public int getStepPart() {
        return log.getStepPart();
    }

    /**
     * Returns the String representation of this client object
     *
     * @return String description for this client object
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(this.getClass().getName());
        builder.append("[").append(log.toString()).append("]");
        return builder.toString();
    }

}
