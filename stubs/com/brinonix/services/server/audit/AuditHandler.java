/*
 * Stand-in for the services-layer server (not the real engine): the audit-log commands, answered
 * from the audit entries the stand-in's object store recorded.
 */
package com.brinonix.services.server.audit;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import com.brinonix.services.common.ServiceException;
import com.brinonix.services.common.api.APIConstants;
import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.APIRequest;
import com.brinonix.services.common.db.ColumnRef;
import com.brinonix.services.common.db.QueryFilter;
import com.brinonix.services.common.db.QueryResponse;
import com.brinonix.services.common.db.SqlLimit;
import com.brinonix.services.common.db.SqlOrderBy;
import com.brinonix.services.common.dbo.AuditLogDBO;
import com.brinonix.services.common.dbo.SessionDBO;
import com.brinonix.services.common.dbo.UserDBO;
import com.brinonix.services.server.Main;
import com.brinonix.services.server.dispatch.handler.CommandHandler;
import com.brinonix.services.server.dispatch.handler.ServerSession;
import com.brinonix.services.server.store.ObjectStore;

/**
 * Audit classes, their fields, one entry by uuid, and the filtered query (classes, users, the
 * QueryFilter's columns, order and limit, and the smart filter: field:value terms joined by AND).
 * The columns of an entry are the audit.* keys of AuditLogDBO.toMap(), audit.stamp.localized (the
 * stamp in the session's locale and time zone), sxUserLogin (the login of audit.user) and the
 * entry's details. A class is white-listed (listed with the 'W' flag) when its entries are
 * recorded with field details, which the smart filter can match.
 */
public class AuditHandler implements CommandHandler {
	private static final String AUDIT = AuditLogDBO.AUDIT_KEY_PREFIX;
	private static final String STAMP = AUDIT + "stamp";
	private static final String STAMP_LOCALIZED = STAMP + ".localized";
	private static final String[] BUILT_IN = { AUDIT + "uuid", AUDIT + "class", AUDIT + "type", AUDIT + "target",
			AUDIT + "user", SessionDBO.AUDIT_SESSION_USER_LOGIN, STAMP, STAMP_LOCALIZED };
	/** The rows sent when the filter has no limit (the viewer's help names it as the default). */
	private static final int DEFAULT_COUNT = 10000;

	private final Main server;

	public AuditHandler(Main server) {
		this.server = server;
	}

	@Override
	public Map<String, Object> handle(ServerSession session, APIRequest req) throws ServiceException {
		switch (req.getCommand()) {
		case APIConstants.COMMAND_AUDIT_LOG_FIND_UUID:
			return findByUuid(req);
		case APIConstants.COMMAND_AUDIT_LOG_FIND_AUDIT_CLASSES:
			return classes(req);
		case APIConstants.COMMAND_AUDIT_LOG_FIND_FIELDS:
			return fields(req);
		case APIConstants.COMMAND_AUDIT_LOG_FIND_FILTERED:
			return query(session, req);
		case APIConstants.COMMAND_USER_SESSION_LOG:
			return sessionLog(req);
		default:
			return null;
		}
	}

	private List<AuditLogDBO> entries() {
		ObjectStore store = ObjectStore.of(server);
		return (store == null) ? new ArrayList<AuditLogDBO>() : store.getAuditLog();
	}

	private Map<String, Object> findByUuid(APIRequest req) throws APIException {
		String auditClass = req.getString("audit.class");
		String uuid = req.getString("audit.uuid");
		AuditLogDBO.sanityCheckAuditClass(auditClass);
		AuditLogDBO.sanityCheckUuid(uuid);
		Map<String, Object> resp = new LinkedHashMap<>();
		for (AuditLogDBO entry : entries()) {
			if (uuid.equals(entry.getUuid()) && auditClass.equals(entry.getAuditClass())) {
				resp.put("audit.DBO", entry);
			}
		}
		return resp;
	}

	/** audit.LIST: the session entries (logins and logouts) recorded for the user sxUserUuid names. */
	private Map<String, Object> sessionLog(APIRequest req) {
		String user = req.getString(SessionDBO.AUDIT_SESSION_USER_UUID);
		List<AuditLogDBO> found = new ArrayList<>();
		for (AuditLogDBO entry : entriesOf(Collections.singleton(SessionDBO.TYPE_KEY))) {
			if (entry.hasDetail(SessionDBO.AUDIT_SESSION_USER_UUID)
					&& String.valueOf(entry.getDetail(SessionDBO.AUDIT_SESSION_USER_UUID)).equals(user)) {
				found.add(entry);
			}
		}
		Map<String, Object> resp = new LinkedHashMap<>();
		resp.put("audit.LIST", found);
		return resp;
	}

	/** audit.class: every class with entries; with the 'W' flag, audit.LIST: the white list. */
	private Map<String, Object> classes(APIRequest req) {
		Set<String> classes = new TreeSet<>();
		Set<String> white = new TreeSet<>();
		for (AuditLogDBO entry : entries()) {
			classes.add(entry.getAuditClass());
			if (!entry.getDetails().isEmpty()) {
				white.add(entry.getAuditClass());
			}
		}
		Map<String, Object> resp = new LinkedHashMap<>();
		resp.put("audit.class", new ArrayList<>(classes));
		if (req.isSet(AuditLogDBO.FLAG_WHITELIST)) {
			resp.put("audit.LIST", new ArrayList<>(white));
		}
		return resp;
	}

	/** audit.LIST: each class asked for that has entries, to the names of its columns. */
	private Map<String, Object> fields(APIRequest req) {
		Set<String> asked = strings(req.get("audit.class"));
		Map<String, Object> map = new TreeMap<>();
		for (String auditClass : asked) {
			Set<String> fields = fieldsOf(entriesOf(Collections.singleton(auditClass)));
			if (!fields.isEmpty()) {
				map.put(auditClass, new ArrayList<>(fields));
			}
		}
		Map<String, Object> resp = new LinkedHashMap<>();
		resp.put("audit.LIST", map);
		return resp;
	}

	private List<AuditLogDBO> entriesOf(Set<String> classes) {
		List<AuditLogDBO> found = new ArrayList<>();
		for (AuditLogDBO entry : entries()) {
			if (classes == null || classes.contains(entry.getAuditClass())) {
				found.add(entry);
			}
		}
		return found;
	}

	/** The built-in columns and the details of the entries; none when there are no entries. */
	private static Set<String> fieldsOf(List<AuditLogDBO> entries) {
		Set<String> fields = new LinkedHashSet<>();
		if (entries.isEmpty()) {
			return fields;
		}
		Collections.addAll(fields, BUILT_IN);
		Set<String> details = new TreeSet<>();
		for (AuditLogDBO entry : entries) {
			details.addAll(entry.getDetails().keySet());
		}
		fields.addAll(details);
		return fields;
	}

	private Map<String, Object> query(ServerSession session, APIRequest req) throws ServiceException {
		Set<String> classes = req.containsKey("audit.class") ? strings(req.get("audit.class")) : null;
		Set<String> users = req.containsKey("audit.user") ? strings(req.get("audit.user")) : null;
		Object[] data = req.getArray("sql.filter");
		QueryFilter filter = (data == null) ? null : new QueryFilter().fromArray(data);
		if (filter == null) {
			filter = new QueryFilter();
		}

		if (classes != null) {
			for (String auditClass : classes) {
				if (entriesOf(Collections.singleton(auditClass)).isEmpty()) {
					throw new APIException("BadAuditLogAuditClass");
				}
			}
		}
		List<AuditLogDBO> entries = entriesOf(classes);
		Set<String> known = fieldsOf(entriesOf(classes));
		Map<String, String> logins = logins();
		DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, session.getLocale());
		df.setTimeZone(session.getTimeZone());

		List<Map<String, Object>> rows = new ArrayList<>();
		for (AuditLogDBO entry : entries) {
			Map<String, Object> row = entry.toMap();
			row.put(SessionDBO.AUDIT_SESSION_USER_LOGIN, logins.get(entry.getUserUuid()));
			row.put(STAMP_LOCALIZED, df.format(new Date(entry.getStamp() * 1000L)));
			if (users == null || users.contains("*") || users.contains(entry.getUserUuid())
					|| users.contains(row.get(SessionDBO.AUDIT_SESSION_USER_LOGIN))) {
				rows.add(row);
			}
		}

		String smart = req.getString("sql.smart.filter");
		if (smart != null) {
			Map<String, String> terms = terms(smart);
			for (String field : terms.keySet()) {
				checkColumn(known, field);
			}
			rows.removeIf(row -> {
				for (Map.Entry<String, String> term : terms.entrySet()) {
					Object value = row.get(term.getKey());
					if (value == null || !String.valueOf(value).equals(term.getValue())) {
						return true;
					}
				}
				return false;
			});
		}

		// Newest first unless the filter orders the rows itself.
		Collections.reverse(rows);
		if (filter.getOrderByList() != null) {
			Comparator<Map<String, Object>> order = null;
			for (SqlOrderBy by : filter.getOrderByList()) {
				String col = checkColumn(known, by.getColumnRef().getKey());
				Comparator<Map<String, Object>> next = (a, b) -> compare(a.get(col), b.get(col));
				next = by.isDescending() ? next.reversed() : next;
				order = (order == null) ? next : order.thenComparing(next);
			}
			rows.sort(order);
		}

		List<String> cols = new ArrayList<>();
		if (filter.getColumnList() != null) {
			for (ColumnRef col : filter.getColumnList()) {
				cols.add(checkColumn(known, col.getKey()));
			}
		} else {
			cols.addAll(known);
		}

		int total = rows.size();
		SqlLimit limit = filter.getLimit();
		int from = (limit == null) ? 0 : Math.min(limit.getOffset(), total);
		int count = (limit == null || limit.getCount() == 0) ? DEFAULT_COUNT : limit.getCount();
		List<Object[]> page = new ArrayList<>();
		for (Map<String, Object> row : rows.subList(from, Math.min(total, from + count))) {
			Object[] values = new Object[cols.size()];
			for (int i = 0; i < values.length; i++) {
				values[i] = row.get(cols.get(i));
			}
			page.add(values);
		}

		Map<String, Object> resp = new LinkedHashMap<>();
		resp.put("sql.columns", cols);
		resp.put("audit.LIST", new QueryResponse(total, page));
		return resp;
	}

	/** The login of each user uuid the server holds. */
	private Map<String, String> logins() {
		Map<String, String> logins = new HashMap<>();
		ObjectStore store = ObjectStore.of(server);
		if (store != null) {
			for (UserDBO user : store.list(UserDBO.class)) {
				logins.put(user.getUuid(), user.getLogin());
			}
		}
		return logins;
	}

	private static String checkColumn(Set<String> known, String col) throws APIException {
		if (!known.contains(col)) {
			throw new APIException("ColumnMapUnmappedKey", col);
		}
		return col;
	}

	/** The smart filter's terms, field to value: "a:1 AND b:\"x y\"". */
	private static Map<String, String> terms(String smart) throws APIException {
		Map<String, String> terms = new LinkedHashMap<>();
		for (String term : smart.trim().split("\\s+AND\\s+")) {
			int colon = term.indexOf(':');
			if (colon <= 0) {
				throw QueryFilter.invalid();
			}
			String value = term.substring(colon + 1).trim();
			if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
				value = value.substring(1, value.length() - 1);
			}
			terms.put(term.substring(0, colon).trim(), value);
		}
		return terms;
	}

	private static int compare(Object a, Object b) {
		if (a == null || b == null) {
			return (a == null) ? (b == null ? 0 : -1) : 1;
		}
		if (a instanceof Number && b instanceof Number) {
			return Long.compare(((Number) a).longValue(), ((Number) b).longValue());
		}
		return String.valueOf(a).compareTo(String.valueOf(b));
	}

	/** The text values of an entry sent as one string or as a list. */
	private static Set<String> strings(Object value) {
		Set<String> set = new LinkedHashSet<>();
		if (value instanceof Object[]) {
			for (Object item : (Object[]) value) {
				set.add(String.valueOf(item));
			}
		} else if (value instanceof Iterable) {
			for (Object item : (Iterable<?>) value) {
				set.add(String.valueOf(item));
			}
		} else if (value != null) {
			set.add(String.valueOf(value));
		}
		return set;
	}
}
