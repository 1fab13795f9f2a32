/*
 * Read-only client wrapper over a LogDBO holding the log lines recorded for a result. Static
 * finders fetch lines by result uuid, through a query filter, or, in the deprecated path, by a
 * legacy build id and step uuid. The deprecated path goes through LegacyIdMap and
 * Result.findByBuildUuid before reusing findByResultUuid. There is no create, update or delete
 * here, and every getter reads the held DBO.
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

	/**
	 * A null result returns null without contacting the server.
	 */
	public static List<Log> findByResult(APIClientConnection conn, Result res) throws IOException, ServiceException {
		return res != null ? findByResultUuid(conn, res.getUuid()) : null;
	}
	
	/**
	 * An empty or null uuid throws before any request is built. A reply with no "log.LIST" entry
	 * gives null, not an empty list, so callers must check for null.
	 */
	public static List<Log> findByResultUuid(APIClientConnection conn, String resultUuid) throws IOException, 
	ServiceException {
		if (TextUtils.isEmpty(resultUuid)) {
			throw APIException.invalid("Result", "UUID");
		}
		conn.request(APIConstants.COMMAND_LOG_FIND_RESULT);
		conn.writeEntry("result.uuid", resultUuid);
		APIRequest resp = conn.call();
		Object[] list = resp.getArray("log.LIST");
		if (list == null) {
			return null;
		}
		List<Log> logs = new ArrayList<Log>(list.length);
		for (Object log : list) {
			// Each list element must be an Object[] holding one log line's fields.
			logs.add(new Log(conn, new LogDBO().fromArray((Object[]) log)));
		}
		return logs;
	}

	public static QueryResponse findFiltered(APIClientConnection conn, QueryFilter filter) throws IOException, ServiceException {
		conn.request(APIConstants.COMMAND_LOG_FIND_FILTERED);
		conn.writeEntry("sql.filter", filter);
		return conn.call().getFilterResults("log.LIST");
	}

	/**
	 * Rejects a build id of zero or less, then maps it to a uuid and fails the same way if no
	 * mapping exists. It then walks the build's results and returns the logs of the first result
	 * whose step uuid equals stepUuid. For example, if the second of three results matches, its
	 * logs are fetched and the third is never checked. A null stepUuid matches nothing, and if
	 * nothing matches the method returns null.
	 */
	@Deprecated
	public static List<Log> findByResult(APIClientConnection conn, int buildId, String stepUuid) throws IOException, ServiceException {
		if (buildId <= 0) {
			throw APIException.invalid("Build", "ID");
		}
		String buildUuid = LegacyIdMap.getInstance().getUuidByLegacyId(buildId);
		if (TextUtils.isEmpty(buildUuid)) {
			throw APIException.invalid("Build", "ID");
		}
		List<Result> results = Result.findByBuildUuid(conn, buildUuid);
		if (results != null && results.size() > 0) {
			for (Result thisResult : results) {
				String thisStepUuid = thisResult.getStepUuid();
				if (thisStepUuid != null && thisStepUuid.equals(stepUuid)) {
					return findByResultUuid(conn, thisResult.getUuid());
				}
			}
		}
		return null;
	}

	/**
	 * Returns the uuid of the result that owns this line, not an id of the line itself.
	 */
	public String getUid() {
		return log.getResultUuid();
	}

	public String getType() {
		return log.getType();
	}

	/**
	 * The line's sequence number within its result.
	 */
	public int getLineId() {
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

	public int getStepPart() {
		return log.getStepPart();
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder(getClass().getName());
		builder.append("[");
		builder.append(log.toString());
		builder.append("]");
		return builder.toString();
	}
}
