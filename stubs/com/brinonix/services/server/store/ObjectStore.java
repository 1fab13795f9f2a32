/*
 * Stand-in for the services-layer server (not the real engine): its object store. It keeps the
 * data objects the clients send, in memory, decoded with the product's own DBO classes, and
 * answers the find, create, update and delete commands of every kind of object from them.
 */
package com.brinonix.services.server.store;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

import com.brinonix.services.common.ServiceException;
import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.APIRequest;
import com.brinonix.services.common.api.APIReverseMap;
import com.brinonix.services.common.api.Version;
import com.brinonix.services.common.db.ColumnRef;
import com.brinonix.services.common.db.CondBoolean;
import com.brinonix.services.common.db.CondComparison;
import com.brinonix.services.common.db.CondConjunction;
import com.brinonix.services.common.db.CondImplicit;
import com.brinonix.services.common.db.CondMatch;
import com.brinonix.services.common.db.CondMember;
import com.brinonix.services.common.db.CondTransform;
import com.brinonix.services.common.db.QueryFilter;
import com.brinonix.services.common.db.QueryResponse;
import com.brinonix.services.common.db.SqlCond;
import com.brinonix.services.common.db.SqlLimit;
import com.brinonix.services.common.db.SqlOrderBy;
import com.brinonix.services.common.dbo.*;
import com.brinonix.services.common.dbo.meta.Diffable;
import com.brinonix.services.server.Main;
import com.brinonix.services.server.dispatch.handler.CommandHandler;
import com.brinonix.services.server.dispatch.handler.ServerSession;

/**
 * One mechanism for all kinds of data objects. A command's name (COMMAND_&lt;KIND&gt;_&lt;ACTION&gt; in
 * APIConstants) names the kind and the action: ADD/CREATE, UPD/UPDATE, DEL/DELETE, AUDIT_LOG,
 * FIND_FILTERED, FIND_ALL, and any other FIND_ by the &lt;key&gt;.&lt;field&gt; entries sent. Objects travel
 * as &lt;key&gt;.DBO and &lt;key&gt;.LIST entries; a parent's children (a project's steps, a filter's
 * patterns...) travel beside it as &lt;childkey&gt;.LIST. Each create, update and delete is recorded as
 * an AuditLogDBO whose details name the changed fields (found by the object's own diff).
 * <p>
 * Other handlers of the stand-in use the Java API: {@link #of}, {@link #locked}, {@link #get},
 * {@link #held}, {@link #list}, {@link #put}, {@link #delete}, {@link #getAuditLog}, {@link #recordSession}
 * and {@link #copy}.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public final class ObjectStore implements CommandHandler {

	/** One kind of object: its command name part, its entry key, its class and its child kinds. */
	private static final class Kind {
		final String command;
		final String key;
		final Class<? extends DBObject> type;
		final String[] children;

		Kind(String command, String key, Class<? extends DBObject> type, String[] children) {
			this.command = command;
			this.key = key;
			this.type = type;
			this.children = children;
		}
	}

	private static final List<Kind> KINDS = new ArrayList<>();

	private static void kind(String command, String key, Class<? extends DBObject> type, String... children) {
		KINDS.add(new Kind(command, key, type, children));
	}

	// The kinds the client classes send (command part, entry key, class, child kinds); a null
	// command part marks a kind that only travels as another's child.
	static {
		kind("ACCESS", "level", AccessGroupDBO.class);
		kind("ADAPTOR", "interface", InterfaceDBO.class);
		kind("BOM_CATEGORY", "bomcategorydata", BOMCategoryDataDBO.class);
		kind("BOM_MANIFEST", "bommanifest", BOMManifestDBO.class);
		kind("BOM_SCANDATA", "bomscandata", BOMScanDataDBO.class);
		kind("BUILD", "build", BuildDBO.class);
		kind("BUILD_ENV", "build.env", BuildEnvironmentDBO.class, "build.env.entry");
		kind("BUILD_ENV_ENTRY", "build.env.entry", BuildEnvironmentEntryDBO.class, "build.env.entry.option");
		kind(null, "build.env.entry.option", BuildEnvironmentEntryOptionDBO.class);
		kind("CLASS", "class", BuildClassDBO.class);
		kind("COLLECTOR", "collector", CollectorDBO.class, "collector.prop");
		kind("COLLECTOR_ENTRY", "collector.prop", CollectorPropertyDBO.class);
		kind("CRON", "cron", CronDBO.class);
		kind("ENGINE", "engine", EngineDBO.class);
		kind("ENV_GROUP", "env", EnvironmentDBO.class, "env.entry");
		kind("ENV_ENTRY", "env.entry", EnvironmentEntryDBO.class, "env.entry.option");
		kind("ENV_ENTRY_OPTION", "env.entry.option", EnvironmentEntryOptionDBO.class);
		kind("EVENT", "event", EventDBO.class, "event.argument");
		kind(null, "event.argument", EventArgumentDBO.class);
		kind("EVENT_REG", "event.reg", EventRegistrationDBO.class);
		kind("FILTER_SET", "filter", FilterDBO.class, "filter.pattern");
		kind("FILTER_ENTRY", "filter.pattern", FilterPatternDBO.class);
		kind("GLOBAL_SECURITY", "globalsecurity", GlobalSecurityDBO.class);
		kind("KEYSTORE", "keystore", KeyStoreDBO.class);
		kind("LDAP", "ldap", LdapDBO.class);
		kind("LINK", "scope", ScopeDBO.class);
		kind("LOG", "log", LogDBO.class);
		kind("NOTE", "note", NoteDBO.class);
		kind("PASSWORD_ENCRYPT", "passwordEncrypt", PasswordEncryptDBO.class);
		kind("PREFERENCE", "preference", PreferenceDBO.class);
		kind("PROJ", "project", ProjectDBO.class, "step");
		kind("REGISTER", "register", DataDBO.class);
		kind("REPORT", "report", ReportDBO.class);
		kind("RESULT", "result", ResultDBO.class);
		kind("RTC_EVENT", "rtc.event", RTCEventDBO.class);
		kind("SECURITY_CONTEXT", "securitycontext", SecurityContextDBO.class);
		kind("SELECTOR", "selector", SelectorDBO.class, "selectorProperty");
		kind("SELECTOR_ENTRY", "selectorProperty", SelectorPropertyDBO.class);
		kind("SEM", "semaphore", SemaphoreDBO.class);
		kind("SERVER", "server", ServerDBO.class);
		kind("SERVERAUTH", "serverauth", ServerAuthDBO.class);
		kind("SERVERTEST", "servertest", ServerTestDBO.class);
		kind("SNAPSHOT", "snapshot", SnapshotDBO.class);
		kind("SSL", "ssl", SSLDBO.class);
		kind("SSO", "sso", SSODBO.class);
		kind("STEP", "step", StepDBO.class);
		kind("SYSCONF", "sysconfig", SysConfigDBO.class);
		kind("TAGVAR", "tagvar", TagVarDBO.class);
		kind("TEMPLATE", "template", TemplateDBO.class);
		kind("TEMPLATE_BODY", "template.body", TemplateBodyDBO.class);
		kind("TIMEZONE", "timeZone", TimeZoneDBO.class);
		kind("UICONFIG", "uiconfig", UIConfigDBO.class);
		kind("UIFILTER", "uifilter", UIFilterDBO.class);
		kind("USER", "user", UserDBO.class);
		// The longest command part is tried first, so ENV_ENTRY_OPTION_ADD is not read as ENV_ENTRY.
		KINDS.sort(Comparator.comparingInt((Kind k) -> k.command == null ? 0 : k.command.length()).reversed());
	}

	private static final String MASK = "*****";

	/** The objects of each class, by key, in the order they came. */
	private final Map<Class<?>, Map<String, DBObject>> objects = new HashMap<>();
	private final List<AuditLogDBO> audit = new ArrayList<>();
	private int nextId = 1;

	/** The store of a running stand-in server (registered last in its handler list), or null. */
	public static ObjectStore of(Main server) {
		for (CommandHandler handler : server.getHandlers()) {
			if (handler instanceof ObjectStore) {
				return (ObjectStore) handler;
			}
		}
		return null;
	}

	// ---------------------------------------------------------------------------------- Java API

	/** The object of the class with that key (uuid or id), or null. */
	public synchronized <T extends DBObject> T get(Class<T> type, String key) {
		return (T) table(type).get(key);
	}

	/** The held object of the class with that key; else the protocol's error for an unknown key. */
	public synchronized <T extends DBObject> T held(Class<T> type, String key) throws APIException {
		T dbo = (key == null) ? null : get(type, key);
		if (dbo == null) {
			throw badKey(type);
		}
		return dbo;
	}

	/** The objects of the class, in the order they were stored. */
	public synchronized <T extends DBObject> List<T> list(Class<T> type) {
		return new ArrayList<>((Collection<T>) table(type).values());
	}

	/**
	 * Stores the object: a new one (no key, or a key not held) gets its uuid or id and is recorded
	 * as created, a held one replaces the old and is recorded as updated.
	 *
	 * @param userUuid the user named in the audit entry
	 */
	public synchronized <T extends DBObject> T put(T dbo, String userUuid) {
		String key = keyOf(dbo);
		DBObject old = (key == null) ? null : table(dbo.getClass()).get(key);
		if (old == null) {
			create(dbo, userUuid);
		} else {
			replace(old, dbo, userUuid);
		}
		return dbo;
	}

	/** Removes the object of the class with that key and records it; returns it, or null. */
	public synchronized <T extends DBObject> T delete(Class<T> type, String key, String userUuid) {
		DBObject dbo = table(type).remove(key);
		if (dbo != null) {
			record(AuditLogDBO.AUDIT_TYPE_DELETE, dbo, null, userUuid);
		}
		return (T) dbo;
	}

	/** Every audit entry recorded so far, oldest first. */
	public synchronized List<AuditLogDBO> getAuditLog() {
		return new ArrayList<>(audit);
	}

	/**
	 * A copy of a held object (through its own array form, with enums and chars as the protocols
	 * carry them), to change and store again so that the audit log sees the change.
	 */
	public static <T extends DBObject> T copy(T dbo) {
		Object[] data = dbo.toArray().clone();
		for (int i = 0; i < data.length; i++) {
			data[i] = wire(data[i]);
		}
		try {
			return (T) dbo.getClass().getDeclaredConstructor().newInstance().fromArray(data);
		} catch (ReflectiveOperationException | APIException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A handler's answer, given the store (under its lock). */
	public interface Answer {
		Map<String, Object> answer(ObjectStore store) throws ServiceException;
	}

	/** The answer from the store of a running stand-in server, under the store's lock; null without a store. */
	public static Map<String, Object> locked(Main server, Answer answer) throws ServiceException {
		ObjectStore store = of(server);
		if (store == null) {
			return null;
		}
		synchronized (store) {
			return answer.answer(store);
		}
	}

	// -------------------------------------------------------------------------------- commands

	@Override
	public synchronized Map<String, Object> handle(ServerSession session, APIRequest req) throws ServiceException {
		String name = APIReverseMap.lookup(req.getCommand());
		if (name == null || !name.startsWith("COMMAND_")) {
			return null;
		}
		name = name.substring("COMMAND_".length());
		for (Kind kind : KINDS) {
			if (kind.command != null && name.startsWith(kind.command + "_")) {
				Map<String, Object> resp = answer(session, req, kind, name.substring(kind.command.length() + 1));
				if (resp != null) {
					return resp;
				}
			}
		}
		return null;
	}

	private Map<String, Object> answer(ServerSession session, APIRequest req, Kind kind, String action) throws ServiceException {
		Version version = (session.getConnection() != null) ? session.getConnection().getVersion() : null;
		switch (action) {
		case "ADD":
		case "CREATE":
		case "UPD":
		case "UPDATE": {
			Object[] data = req.getArray(kind.key + ".DBO");
			if (data == null) {
				return null;
			}
			DBObject dbo = decode(kind, data, version);
			boolean add = action.startsWith("ADD") || action.startsWith("CREATE");
			if (add) {
				List<DBObject> children = new ArrayList<>();
				for (String childKey : kind.children) {
					Object[] list = req.getArray(childKey + ".LIST");
					if (list != null) {
						List<DBObject> some = new ArrayList<>();
						for (Object item : list) {
							some.add(decode(kindOf(childKey), (Object[]) item, version));
						}
						attach(dbo, some);
						children.addAll(some);
					}
				}
				create(dbo, session.getUserUuid());
				for (DBObject child : children) {
					create(child, session.getUserUuid());
				}
			} else {
				DBObject old = held(kind.type, keyOf(dbo));
				// A user update that sends no password (the client sends one only when set) keeps the held one.
				if (dbo instanceof UserDBO && ((UserDBO) dbo).getPassword() == null) {
					((UserDBO) dbo).setPassword(((UserDBO) old).getPassword());
				}
				replace(old, dbo, session.getUserUuid());
			}
			return withChildren(kind, dbo);
		}
		case "DEL":
		case "DELETE": {
			String key = keyOf(kind, req);
			if (key == null) {
				Object[] data = req.getArray(kind.key + ".DBO");
				if (data == null) {
					return null;
				}
				key = keyOf(decode(kind, data, version));
			}
			DBObject dbo = held(kind.type, key);
			for (String childKey : kind.children) {
				for (DBObject child : childrenOf(kindOf(childKey), key)) {
					table(child.getClass()).remove(keyOf(child));
				}
			}
			delete(kind.type, key, session.getUserUuid());
			return new LinkedHashMap<>();
		}
		case "AUDIT_LOG": {
			String target = req.getString("audit.target");
			List<AuditLogDBO> found = new ArrayList<>();
			for (AuditLogDBO entry : audit) {
				if (target == null || target.equals(entry.getTargetUuid())) {
					found.add(entry);
				}
			}
			Map<String, Object> resp = new LinkedHashMap<>();
			resp.put("audit.LIST", found);
			return resp;
		}
		case "FIND_FILTERED": {
			Object[] data = req.getArray("sql.filter");
			QueryFilter filter = (data == null) ? new QueryFilter() : new QueryFilter().fromArray(data);
			Map<String, Object> resp = new LinkedHashMap<>();
			resp.put(kind.key + ".LIST", filtered(kind, filter == null ? new QueryFilter() : filter));
			return resp;
		}
		default:
			return action.startsWith("FIND_") ? find(kind, req, action) : null;
		}
	}

	/**
	 * FIND_ALL gives every object; any other FIND_ the objects whose fields equal the
	 * &lt;key&gt;.&lt;field&gt; entries sent (".id", ".uid" and ".uuid" name the key), as &lt;key&gt;.DBO (the
	 * first, with its children) and &lt;key&gt;.LIST; a key not held answers no &lt;key&gt;.DBO, as a
	 * name does. An entry naming no field of the class leaves the command to another handler.
	 */
	private Map<String, Object> find(Kind kind, APIRequest req, String action) throws ServiceException {
		Map<String, Object> criteria = new LinkedHashMap<>();
		for (Map.Entry<String, Object> entry : req.entrySet()) {
			String name = entry.getKey();
			if (name.startsWith(kind.key + ".") && !isChildEntry(kind, name)) {
				criteria.put(name.substring(kind.key.length() + 1), entry.getValue());
			}
		}
		if (criteria.isEmpty() && !action.equals("FIND_ALL")) {
			return null;
		}
		List<DBObject> found = new ArrayList<>();
		for (DBObject dbo : table(kind.type).values()) {
			boolean match = true;
			for (Map.Entry<String, Object> c : criteria.entrySet()) {
				Object value = property(dbo, c.getKey());
				if (value == NO_FIELD) {
					return null;
				}
				match &= same(value, c.getValue());
			}
			if (match) {
				found.add(dbo);
			}
		}
		Map<String, Object> resp = found.isEmpty() ? new LinkedHashMap<>() : withChildren(kind, found.get(0));
		resp.put(kind.key + ".LIST", found);
		return resp;
	}

	/** The rows of the filter's columns (or the whole objects) that match its condition. */
	private QueryResponse filtered(Kind kind, QueryFilter filter) throws APIException {
		return filtered(kind, table(kind.type).values(), filter);
	}

	/**
	 * The rows of a filter, as FIND_FILTERED answers them, over some held objects of the kind with
	 * that entry key (a collector's properties: "collector.prop").
	 */
	public synchronized QueryResponse filter(String key, Collection<? extends DBObject> among, QueryFilter filter) throws APIException {
		return filtered(kindOf(key), among, filter);
	}

	private QueryResponse filtered(Kind kind, Collection<? extends DBObject> among, QueryFilter filter) throws APIException {
		List<DBObject> found = new ArrayList<>();
		for (DBObject dbo : among) {
			if (filter.getWhere() == null || matches(kind, dbo, filter.getWhere(), false)) {
				found.add(dbo);
			}
		}
		if (filter.getOrderByList() != null) {
			Comparator<DBObject> order = null;
			for (SqlOrderBy by : filter.getOrderByList()) {
				Comparator<DBObject> next = (a, b) -> compare(column(kind, a, by.getColumnRef()), column(kind, b, by.getColumnRef()), false);
				next = by.isDescending() ? next.reversed() : next;
				order = (order == null) ? next : order.thenComparing(next);
			}
			if (order != null) {
				found.sort(order);
			}
		}
		int total = found.size();
		SqlLimit limit = filter.getLimit();
		if (limit != null) {
			int from = Math.min(Math.max(limit.getOffset(), 0), total);
			int to = (limit.getCount() > 0) ? Math.min(from + limit.getCount(), total) : total;
			found = found.subList(from, to);
		}
		List<Object[]> rows = new ArrayList<>();
		for (DBObject dbo : found) {
			if (filter.getColumnList() == null) {
				rows.add(dbo.toArray());
			} else {
				Object[] row = new Object[filter.getColumnList().size()];
				for (int i = 0; i < row.length; i++) {
					row[i] = wire(column(kind, dbo, filter.getColumnList().get(i)));
				}
				rows.add(row);
			}
		}
		return new QueryResponse(total, rows);
	}

	private boolean matches(Kind kind, DBObject dbo, SqlCond cond, boolean ci) throws APIException {
		switch (cond.getCondType()) {
		case AND:
		case OR: {
			boolean and = cond.getCondType() == SqlCond.CondType.AND;
			for (SqlCond inner : ((CondConjunction) cond).getContents()) {
				if (matches(kind, dbo, inner, ci) != and) {
					return !and;
				}
			}
			return and;
		}
		case NOT:
			return !matches(kind, dbo, ((CondTransform) cond).getInner(), ci);
		case CI:
			return matches(kind, dbo, ((CondTransform) cond).getInner(), true);
		case CN:
		case CS:
			return matches(kind, dbo, ((CondTransform) cond).getInner(), false);
		case SQL_TRUE:
		case SQL_FALSE:
			return ((CondBoolean) cond).getValue();
		case IS_NULL:
			return column(kind, dbo, ((CondImplicit) cond).getColumnRef()) == null;
		case IS_NOT_NULL:
			return column(kind, dbo, ((CondImplicit) cond).getColumnRef()) != null;
		case LIKE:
		case NOT_LIKE: {
			CondMatch m = (CondMatch) cond;
			Object value = column(kind, dbo, m.getColumnRef());
			boolean like = value != null && like(m.getPattern(), text(value), ci);
			return like == (cond.getCondType() == SqlCond.CondType.LIKE);
		}
		case IN:
		case NOT_IN: {
			CondMember m = (CondMember) cond;
			Object value = column(kind, dbo, m.getColumnRef());
			boolean in = false;
			for (Object item : m.getValue()) {
				in |= value != null && compare(value, item, ci) == 0;
			}
			return in == (cond.getCondType() == SqlCond.CondType.IN);
		}
		case EXISTS:
		case NOT_EXISTS:
			throw new APIException("SqlCondInvalid", cond.getCondType().getDisplayName());
		default: {
			CondComparison c = (CondComparison) cond;
			Object left = column(kind, dbo, c.getColumnRef());
			Object right = c.isColumn() ? column(kind, dbo, c.getColumnValue()) : c.getValue();
			if (left == null || right == null) {
				return false; // as in SQL, a comparison with NULL is never true
			}
			int diff = compare(left, right, ci);
			switch (cond.getCondType()) {
			case EQ: return diff == 0;
			case NE: return diff != 0;
			case LT: return diff < 0;
			case LE: return diff <= 0;
			case GT: return diff > 0;
			default: return diff >= 0;
			}
		}
		}
	}

	private static boolean like(String pattern, String value, boolean ci) {
		StringBuilder re = new StringBuilder();
		for (char c : pattern.toCharArray()) {
			re.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
		}
		return Pattern.compile(re.toString(), (ci ? Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE : 0) | Pattern.DOTALL)
				.matcher(value).matches();
	}

	private static int compare(Object a, Object b, boolean ci) {
		if (a == null || b == null) {
			return (a == null) ? (b == null ? 0 : -1) : 1;
		}
		if (a instanceof Boolean || b instanceof Boolean) {
			return Integer.compare(asInt(a), asInt(b));
		}
		if (a instanceof Number && b instanceof Number) {
			return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
		}
		return ci ? text(a).compareToIgnoreCase(text(b)) : text(a).compareTo(text(b));
	}

	private static int asInt(Object o) {
		if (o instanceof Boolean) {
			return ((Boolean) o) ? 1 : 0;
		}
		return (o instanceof Number) ? ((Number) o).intValue() : ("true".equalsIgnoreCase(text(o)) ? 1 : 0);
	}

	private static String text(Object o) {
		return (o instanceof Enum) ? ((Enum) o).name() : String.valueOf(o);
	}

	private static boolean same(Object held, Object sent) {
		return (held == null) ? sent == null : sent != null && compare(held, sent, false) == 0;
	}

	/** A value as the protocols carry it: enums and chars as text. */
	private static Object wire(Object value) {
		return (value instanceof Enum || value instanceof Character) ? text(value) : value;
	}

	/** The value of a column ("build.project.uuid") of an object of the kind. */
	private Object column(Kind kind, DBObject dbo, ColumnRef col) {
		String key = col.getKey();
		String field = key.startsWith(kind.key + ".") ? key.substring(kind.key.length() + 1) : key.substring(key.indexOf('.') + 1);
		Object value = property(dbo, field);
		if (value == NO_FIELD) {
			// A class that lists its columns (BuildDBO.getColumnRefList) holds each in that slot of its array.
			try {
				List<ColumnRef> cols = (List<ColumnRef>) dbo.getClass().getMethod("getColumnRefList").invoke(null);
				value = null;
				for (int slot = 0; slot < cols.size(); slot++) {
					if (cols.get(slot).getKey().equals(key)) {
						value = dbo.toArray()[slot];
					}
				}
			} catch (ReflectiveOperationException roe) {
				value = null;
			}
		}
		return value;
	}

	// ------------------------------------------------------------------------- objects and keys

	private static final Object NO_FIELD = new Object();

	/**
	 * The value of a field named as the entries and columns name it: "project.uuid" is read by
	 * getProjectUuid() (or isProjectUuid()); "id", "uid" and "uuid" are the object's key.
	 */
	private static Object property(DBObject dbo, String field) {
		if (field.equals("id") || field.equals("uid") || field.equals("uuid")) {
			return keyOf(dbo);
		}
		StringBuilder camel = new StringBuilder();
		for (String part : field.split("\\.")) {
			if (!part.isEmpty()) {
				camel.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
			}
		}
		for (String prefix : new String[] { "get", "is" }) {
			try {
				return dbo.getClass().getMethod(prefix + camel).invoke(dbo);
			} catch (NoSuchMethodException nsme) {
				// try the next form
			} catch (ReflectiveOperationException roe) {
				return NO_FIELD;
			}
		}
		return NO_FIELD;
	}

	/** An object's key: its uuid, or its id where it has no uuid; null while it has none. */
	public static String keyOf(DBObject dbo) {
		for (String getter : new String[] { "getUuid", "getGeoId", "getId" }) {
			try {
				Object key = dbo.getClass().getMethod(getter).invoke(dbo);
				return (key == null || "".equals(key) || Integer.valueOf(0).equals(key)) ? null : String.valueOf(key);
			} catch (NoSuchMethodException nsme) {
				// try the next name
			} catch (ReflectiveOperationException roe) {
				throw new IllegalStateException(roe);
			}
		}
		return null;
	}

	/** Gives a new object its key: a new uuid, or the next id where the class keys by id. */
	private void assignKey(DBObject dbo) {
		try {
			for (String setter : new String[] { "setUuid", "setGeoId", "setId" }) {
				for (Method m : dbo.getClass().getMethods()) {
					if (m.getName().equals(setter) && m.getParameterCount() == 1) {
						Class<?> p = m.getParameterTypes()[0];
						m.invoke(dbo, (p == int.class) ? (Object) nextId++
								: setter.equals("setUuid") ? UUID.randomUUID().toString() : String.valueOf(nextId++));
						return;
					}
				}
			}
		} catch (ReflectiveOperationException roe) {
			throw new IllegalStateException(roe);
		}
	}

	/** The key a command names ("server.id", "project.uuid", "step.uid"), or null. */
	private static String keyOf(Kind kind, APIRequest req) {
		for (String name : new String[] { ".uuid", ".id", ".uid" }) {
			Object key = req.get(kind.key + name);
			if (key != null) {
				return String.valueOf(key);
			}
		}
		return null;
	}

	/** The protocol's error for a key the store does not hold. */
	private static APIException badKey(Class<? extends DBObject> type) {
		try {
			return type.getDeclaredConstructor().newInstance().badUuid();
		} catch (ReflectiveOperationException roe) {
			return APIException.invalid(type.getSimpleName(), "UUID");
		}
	}

	private static Kind kindOf(String key) {
		for (Kind kind : KINDS) {
			if (kind.key.equals(key)) {
				return kind;
			}
		}
		throw new IllegalArgumentException(key);
	}

	private static boolean isChildEntry(Kind kind, String entry) {
		for (Kind other : KINDS) {
			if (other.key.length() > kind.key.length() && entry.startsWith(other.key + ".")) {
				return true;
			}
		}
		return entry.endsWith(".DBO") || entry.endsWith(".LIST");
	}

	private static DBObject decode(Kind kind, Object[] data, Version version) throws APIException {
		try {
			DBObject dbo = kind.type.getDeclaredConstructor().newInstance();
			return (version != null) ? (DBObject) dbo.fromArray(data, version) : (DBObject) dbo.fromArray(data);
		} catch (ReflectiveOperationException roe) {
			throw new IllegalStateException(roe);
		}
	}

	private Map<String, DBObject> table(Class<?> type) {
		return objects.computeIfAbsent(type, t -> new LinkedHashMap<>());
	}

	private void create(DBObject dbo, String userUuid) {
		if (keyOf(dbo) == null) {
			assignKey(dbo);
		}
		table(dbo.getClass()).put(keyOf(dbo), dbo);
		record(AuditLogDBO.AUDIT_TYPE_CREATE, null, dbo, userUuid);
	}

	private void replace(DBObject old, DBObject dbo, String userUuid) {
		table(dbo.getClass()).put(keyOf(dbo), dbo);
		record(AuditLogDBO.AUDIT_TYPE_UPDATE, old, dbo, userUuid);
	}

	/**
	 * Hands the children to the parent through its list setter (setSteps, setPatterns...), so that
	 * the parent's setUuid gives them its uuid.
	 */
	private static void attach(DBObject parent, List<DBObject> children) {
		if (children.isEmpty()) {
			return;
		}
		for (Method m : parent.getClass().getMethods()) {
			Type[] params = m.getGenericParameterTypes();
			if (m.getName().startsWith("set") && params.length == 1 && params[0] instanceof ParameterizedType) {
				ParameterizedType p = (ParameterizedType) params[0];
				if ((p.getRawType() == List.class || p.getRawType() == Collection.class) && p.getActualTypeArguments()[0] == children.get(0).getClass()) {
					try {
						m.invoke(parent, children);
					} catch (ReflectiveOperationException roe) {
						throw new IllegalStateException(roe);
					}
					return;
				}
			}
		}
	}

	/** The held objects of the child kind that name the parent's key in one of their fields. */
	private List<DBObject> childrenOf(Kind child, String parentKey) {
		List<DBObject> found = new ArrayList<>();
		for (DBObject dbo : table(child.type).values()) {
			for (Method m : dbo.getClass().getMethods()) {
				try {
					if (m.getParameterCount() == 0 && m.getReturnType() == String.class && m.getName().startsWith("get")
							&& !m.getName().equals("getUuid") && parentKey.equals(m.invoke(dbo))) {
						found.add(dbo);
						break;
					}
				} catch (ReflectiveOperationException roe) {
					// a getter that cannot be read names no parent
				}
			}
		}
		// ordered children (entries, options, properties) come in the order of their sequence
		found.sort(Comparator.comparingInt(ObjectStore::sequenceOf));
		return found;
	}

	/** An ordered child's place (its getSequence() or getSequenceNumber()), else 0. */
	private static int sequenceOf(DBObject dbo) {
		for (String getter : new String[] { "getSequence", "getSequenceNumber" }) {
			try {
				return ((Number) dbo.getClass().getMethod(getter).invoke(dbo)).intValue();
			} catch (ReflectiveOperationException | ClassCastException e) {
				// try the next name
			}
		}
		return 0;
	}

	/** &lt;key&gt;.DBO of the object, and a &lt;childkey&gt;.LIST for each of its child kinds. */
	private Map<String, Object> withChildren(Kind kind, DBObject dbo) {
		Map<String, Object> resp = new LinkedHashMap<>();
		resp.put(kind.key + ".DBO", dbo);
		for (String childKey : kind.children) {
			resp.put(childKey + ".LIST", childrenOf(kindOf(childKey), keyOf(dbo)));
		}
		return resp;
	}

	// ------------------------------------------------------------------------------- audit log

	/**
	 * Records a create (before null), update or delete (after null). The details name the object by
	 * its class's AUDIT_KEY_&lt;X&gt;_UUID and AUDIT_KEY_&lt;X&gt;_NAME (or _DESCRIPTION, _TAG...)
	 * constants, and hold each changed field found by the class's diff: "io"/"in" + field for the
	 * old and new number or flag, "so"/"sn" + field for text (or the class's AUDIT_KEY_..._OLD and
	 * _NEW constants for that field), masked for a secret field.
	 */
	private void record(String type, DBObject before, DBObject after, String userUuid) {
		DBObject dbo = (after != null) ? after : before;
		AuditLogDBO entry = new AuditLogDBO();
		entry.setUuid(UUID.randomUUID().toString());
		entry.setAuditClass(dbo.getTypeKey());
		entry.setType(type);
		entry.setTargetUuid(keyOf(dbo));
		entry.setUserUuid(userUuid);
		entry.setStamp((int) (System.currentTimeMillis() / 1000L));
		Map<String, String> keys = auditKeys(dbo.getClass());
		String uuidKey = null;
		for (String name : keys.keySet()) {
			if (name.endsWith("_UUID") && (uuidKey == null || name.length() < uuidKey.length())) {
				uuidKey = name;
			}
		}
		if (uuidKey != null) {
			String stem = uuidKey.substring(0, uuidKey.length() - "UUID".length());
			for (Map.Entry<String, String> k : keys.entrySet()) {
				if (!k.getKey().startsWith(stem) || k.getKey().indexOf('_', stem.length()) >= 0) {
					continue; // another object's key (PROJECT_CLOBBER_UUID) or a field's (NOTE_TEXT_NEW)
				}
				String part = k.getKey().substring(stem.length());
				Object value = part.equals("UUID") ? keyOf(dbo) : property(dbo, part.toLowerCase(Locale.ROOT));
				if (value != NO_FIELD && value != null) {
					entry.putDetail(k.getValue(), detail(value));
				}
			}
		}
		if (dbo instanceof Diffable) {
			try {
				DBObject blank = dbo.getClass().getDeclaredConstructor().newInstance();
				((Diffable) (before != null ? before : blank)).diff(after != null ? after : blank, new AuditDiff(entry, keys));
			} catch (ReflectiveOperationException roe) {
				// a class that cannot be made blank records no fields for a create or delete
			}
		}
		audit.add(entry);
	}

	/** Records the start (Create) or end (Delete) of a login session of the user with that login. */
	public synchronized void recordSession(String type, SessionDBO session, String login) {
		record(type, null, session, session.getUserUuid());
		audit.get(audit.size() - 1).putDetail(SessionDBO.AUDIT_SESSION_USER_UUID, session.getUserUuid());
		audit.get(audit.size() - 1).putDetail(SessionDBO.AUDIT_SESSION_USER_LOGIN, login);
	}

	private static Object detail(Object value) {
		if (value instanceof Number || value instanceof Boolean || value instanceof Enum || value instanceof String) {
			return value;
		}
		return String.valueOf(value);
	}

	/** The AUDIT_KEY_* constants of the class: constant name (less the prefix) to detail name. */
	private static Map<String, String> auditKeys(Class<?> type) {
		Map<String, String> keys = new LinkedHashMap<>();
		for (Field f : type.getFields()) {
			if (f.getName().startsWith("AUDIT_KEY_") && f.getType() == String.class && Modifier.isStatic(f.getModifiers())
					&& !f.getName().equals("AUDIT_KEY_PREFIX")) {
				try {
					keys.put(f.getName().substring("AUDIT_KEY_".length()), (String) f.get(null));
				} catch (IllegalAccessException iae) {
					// not readable: not used
				}
			}
		}
		return keys;
	}

	/** Puts each changed field of a diff into the audit entry. */
	private static final class AuditDiff implements Diffable.DiffCallback {
		private final AuditLogDBO entry;
		private final Map<String, String> keys;

		AuditDiff(AuditLogDBO entry, Map<String, String> keys) {
			this.entry = entry;
			this.keys = keys;
		}

		@Override
		public void changed(String field, Object before, Object after) {
			boolean number = (before != null ? before : after) instanceof Number || (before != null ? before : after) instanceof Boolean;
			put(field, number ? "i" : "s", detail(before), detail(after), false);
		}

		@Override
		public void changedTokenized(String field, String before, String after) {
			put(field, "s", before, after, true);
		}

		@Override
		public void changedSecure(String field) {
			put(field, "s", MASK, MASK, false);
		}

		private void put(String field, String type, Object before, Object after, boolean tokenized) {
			String oldName = type + "o" + field;
			String newName = type + "n" + field;
			// A class's own AUDIT_KEY_<X>_<FIELD>_OLD/_NEW constants name the field where it has them.
			String snake = field.replaceAll("([a-z0-9])([A-Z])", "$1_$2").toUpperCase(Locale.ROOT);
			for (Map.Entry<String, String> k : keys.entrySet()) {
				if (k.getKey().endsWith("_" + snake + "_OLD") || k.getKey().equals(snake + "_OLD")) {
					oldName = k.getValue();
				} else if (k.getKey().endsWith("_" + snake + "_NEW") || k.getKey().equals(snake + "_NEW")) {
					newName = k.getValue();
				}
			}
			if (tokenized) {
				entry.putDetail(oldName, (String) before, true);
				entry.putDetail(newName, (String) after, true);
			} else {
				entry.putDetail(oldName, before);
				entry.putDetail(newName, after);
			}
		}
	}
}
