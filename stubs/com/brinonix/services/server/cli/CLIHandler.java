/*
 * Stand-in for the services-layer server (not the real engine): export and import of the objects
 * that the stand-in's object store holds, and the import's worker (its status and its log).
 */
package com.brinonix.services.server.cli;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.brinonix.services.common.ServiceException;
import com.brinonix.services.common.api.APIConstants;
import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.APIRequest;
import com.brinonix.services.common.dbo.*;
import com.brinonix.services.common.text.Localizer;
import com.brinonix.services.common.text.TextUtils;
import com.brinonix.services.server.Main;
import com.brinonix.services.server.dispatch.handler.CommandHandler;
import com.brinonix.services.server.dispatch.handler.ServerSession;
import com.brinonix.services.server.session.SessionCommands;
import com.brinonix.services.server.store.ObjectStore;
import com.brinonix.services.server.users.UsersHandler;

/**
 * Export writes the objects its options choose, each kind followed by the children of those
 * objects, into a file of the stand-in's own plain format, kept for the client to fetch
 * ({@code export.fileid}). Import reads such a file, sent first, on a worker ({@code cli.workerid})
 * whose status and log the client asks for; it takes the kinds whose import flag is set (all when
 * none is). The format: one object a line, the simple name of its
 * class and then the values of its own array form (toArray, read back with fromArray), tab
 * separated, each escaped as in a Java string literal, a null as \N; a line starting with # is a
 * comment. A child names its parent's key in its second value.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public final class CLIHandler implements CommandHandler {

	/**
	 * One kind: its export type, its flag (after "export." or "import."), its class, its name's
	 * slot in the array form (-1: none), and its own class followed by its children's classes.
	 */
	private static final class Kind {
		final String type;
		final String flag;
		final Class<? extends DBObject> dbo;
		final int nameSlot;
		final List<Class> classes = new ArrayList<>();

		Kind(String type, String flag, Class<? extends DBObject> dbo, int nameSlot, Class... children) {
			this.type = type;
			this.flag = flag;
			this.dbo = dbo;
			this.nameSlot = nameSlot;
			classes.add(dbo);
			classes.addAll(Arrays.asList(children));
		}
	}

	private static final List<Kind> KINDS = List.of(
			new Kind(APIConstants.KEY_EXPORT_TYPE_ACCESSGROUP, "accessgroups", AccessGroupDBO.class, 1),
			new Kind(APIConstants.KEY_EXPORT_TYPE_CLASSES, "classes", BuildClassDBO.class, 1),
			new Kind(APIConstants.KEY_EXPORT_TYPE_COLLECTOR, "collectors", CollectorDBO.class, 1, CollectorPropertyDBO.class),
			new Kind(APIConstants.KEY_EXPORT_TYPE_ENVIRONMENT, "environments", EnvironmentDBO.class, 2, EnvironmentEntryDBO.class, EnvironmentEntryOptionDBO.class),
			new Kind(APIConstants.KEY_EXPORT_TYPE_FILTER, "filters", FilterDBO.class, 1, FilterPatternDBO.class),
			new Kind(APIConstants.KEY_EXPORT_TYPE_LDAP, "ldap", LdapDBO.class, -1),
			new Kind(APIConstants.KEY_EXPORT_TYPE_SELECTOR, "selectors", SelectorDBO.class, 1, SelectorPropertyDBO.class),
			new Kind(APIConstants.KEY_EXPORT_TYPE_SERVER, "servers", ServerDBO.class, 1),
			new Kind(APIConstants.KEY_EXPORT_TYPE_NOTIFICATION_TEMPLATE, "templates", TemplateDBO.class, -1, TemplateBodyDBO.class),
			new Kind(APIConstants.KEY_EXPORT_TYPE_USER, "users", UserDBO.class, 2),
			new Kind(APIConstants.KEY_EXPORT_TYPE_PROJECT, "projects", ProjectDBO.class, 2, StepDBO.class));

	/** An import: its status and its log, as it runs. */
	private static final class Worker {
		volatile String status = APIConstants.KEY_CLI_STATUS_WORKING;
		final StringBuffer log = new StringBuffer();
	}

	private final Main server;
	private final Map<String, Worker> workers = new ConcurrentHashMap<>();

	public CLIHandler(Main server) {
		this.server = server;
	}

	@Override
	public Map<String, Object> handle(ServerSession session, APIRequest req) throws ServiceException {
		switch (req.getCommand()) {
		case APIConstants.COMMAND_EXPORT:
			return ObjectStore.locked(server, store -> export(store, req));
		case APIConstants.COMMAND_IMPORT:
			return startImport(session, req);
		case APIConstants.COMMAND_CLI_STATUS:
			return Map.of(APIConstants.KEY_CLI_WORKER_STATUS, worker(req).status);
		case APIConstants.COMMAND_CLI_LOG_FETCH: {
			byte[] log = worker(req).log.toString().getBytes(StandardCharsets.UTF_8);
			int offset = (int) Math.max(0, Math.min(req.getLong(APIConstants.KEY_CLI_LOG_OFFSET, 0), log.length));
			session.sendAfterResponse(Arrays.copyOfRange(log, offset, log.length));
			return Map.of(APIConstants.KEY_CLI_LOG_SIZE, log.length - offset);
		}
		default:
			return null;
		}
	}

	private Map<String, Object> export(ObjectStore store, APIRequest req) throws ServiceException {
		String type = req.getString(APIConstants.KEY_EXPORT_TYPE);
		StringBuilder file = new StringBuilder("# stand-in export: class, then its array form\n");
		Set<String> keys = new HashSet<>();
		boolean known = (type == null);
		for (Kind kind : KINDS) {
			if (kind.type.equals(type)) {
				known = true;
				write(file, keys, store.held(kind.dbo, req.getString(APIConstants.KEY_EXPORT_IDENTIFIER)));
			} else if (type == null && TextUtils.toBoolean(req.getString("export." + kind.flag), false)) {
				for (DBObject dbo : store.list(kind.dbo)) {
					write(file, keys, dbo);
				}
			}
			for (Class child : kind.classes.subList(1, kind.classes.size())) {
				for (DBObject dbo : (List<DBObject>) store.list(child)) {
					if (keys.contains(String.valueOf(dbo.toArray()[1]))) {
						write(file, keys, dbo);
					}
				}
			}
		}
		if (!known) {
			throw APIException.invalid("Export", "Type");
		}
		return Map.of(APIConstants.KEY_EXPORT_FILE_UUID,
				SessionCommands.of(server).keepFile("export.txt", file.toString().getBytes(StandardCharsets.UTF_8)));
	}

	private static void write(StringBuilder file, Set<String> keys, DBObject dbo) {
		keys.add(ObjectStore.keyOf(dbo));
		file.append(dbo.getClass().getSimpleName());
		for (Object value : dbo.toArray()) {
			String text = (value instanceof Enum) ? ((Enum) value).name() : String.valueOf(value);
			file.append('\t').append((value == null) ? "\\N"
					: text.replace("\\", "\\\\").replace("\t", "\\t").replace("\n", "\\n").replace("\r", "\\r"));
		}
		file.append('\n');
	}

	private Map<String, Object> startImport(ServerSession session, APIRequest req) throws ServiceException {
		ObjectStore store = ObjectStore.of(server);
		if (store == null) {
			return null;
		}
		String uuid = req.getString(APIConstants.KEY_IMPORT_FILE_UUID);
		byte[] file = SessionCommands.of(server).getFile(uuid);
		if (file == null) {
			throw APIException.noRows("File", uuid);
		}
		String storeType = req.getString(APIConstants.KEY_IMPORT_STORE_TYPE);
		boolean replace = APIConstants.KEY_IMPORT_STORE_REPLACE.equals(storeType);
		if (!replace && !APIConstants.KEY_IMPORT_STORE_RENAME.equals(storeType)) {
			throw APIException.invalid("Import", "StoreType");
		}
		List<Kind> chosen = new ArrayList<>();
		for (Kind kind : KINDS) {
			if (TextUtils.toBoolean(req.getString("import." + kind.flag), false)) {
				chosen.add(kind);
			}
		}
		String id = UUID.randomUUID().toString();
		Worker worker = new Worker();
		workers.put(id, worker);
		String user = session.getUserUuid();
		Thread thread = new Thread(() -> importAll(worker, store, new String(file, StandardCharsets.UTF_8),
				chosen.isEmpty() ? KINDS : chosen, replace, user), "stand-in-import-" + id);
		thread.setDaemon(true);
		thread.start();
		return Map.of(APIConstants.KEY_CLI_WORKER_ID, id);
	}

	/** Stores each object of the chosen kinds; a held key is replaced, or (N) given a new key and name. */
	private static void importAll(Worker worker, ObjectStore store, String file, List<Kind> kinds, boolean replace, String user) {
		Map<String, String> renamed = new HashMap<>();
		int line = 0;
		int stored = 0;
		try {
			synchronized (store) {
				for (String text : file.split("\n")) {
					line++;
					if (!text.isEmpty() && !text.startsWith("#")) {
						stored += importLine(worker, store, text.split("\t", -1), kinds, renamed, replace, user);
					}
				}
			}
			worker.log.append("Imported ").append(stored).append(" objects\n");
			worker.status = APIConstants.KEY_CLI_STATUS_COMPLETE;
		} catch (APIException | ReflectiveOperationException | RuntimeException e) {
			// A message is rendered here as its key and arguments: its own rendering would ask the
			// localizer that a client in this JVM sets, on that client's connection.
			worker.log.append("Line ").append(line).append(": ")
					.append((e instanceof APIException) ? Localizer.Generic.getInstance().render(((APIException) e).getMessageObject()) : e)
					.append('\n');
			worker.status = APIConstants.KEY_CLI_STATUS_FAILED;
		}
	}

	/** Stores the object of one line when its kind is chosen; the count stored. */
	private static int importLine(Worker worker, ObjectStore store, String[] fields, List<Kind> kinds, Map<String, String> renamed,
			boolean replace, String user) throws APIException, ReflectiveOperationException {
		Kind kind = null;
		Class<? extends DBObject> type = null;
		for (Kind k : KINDS) {
			for (Class c : k.classes) {
				if (c.getSimpleName().equals(fields[0])) {
					kind = k;
					type = c;
				}
			}
		}
		if (kind == null) {
			throw new IllegalArgumentException("not a class of an export: " + fields[0]);
		}
		if (!kinds.contains(kind)) {
			return 0;
		}
		Object[] data = new Object[fields.length - 1];
		for (int i = 1; i < fields.length; i++) {
			data[i - 1] = fields[i].equals("\\N") ? null : fields[i].translateEscapes();
		}
		boolean child = (type != kind.dbo);
		if (child) {
			data[1] = renamed.getOrDefault(data[1], (String) data[1]);
		}
		String key = String.valueOf(data[0]);
		boolean clash = store.get(type, key) != null;
		if (clash && !replace) {
			data[0] = (type == AccessGroupDBO.class) ? UsersHandler.nextLevel(store) : null;
			if (!child && kind.nameSlot >= 0) {
				data[kind.nameSlot] = newName(store, type, kind.nameSlot, data[kind.nameSlot]);
			}
		}
		DBObject dbo = type.getDeclaredConstructor().newInstance().fromArray(data);
		if (dbo instanceof AccessGroupDBO) {
			((AccessGroupDBO) dbo).setUuid(String.valueOf(data[0])); // kept under its level
		}
		store.put(dbo, user);
		String now = ObjectStore.keyOf(dbo);
		if (!now.equals(key)) {
			renamed.put(key, now);
		}
		worker.log.append(fields[0]).append(' ').append(key)
				.append(!clash ? " added" : replace ? " replaced" : " added as " + now).append('\n');
		return 1;
	}

	/** The name with the first suffix " (2)", " (3)"... that no held object of the class has. */
	private static String newName(ObjectStore store, Class<? extends DBObject> type, int slot, Object name) {
		Set<Object> held = new HashSet<>();
		for (DBObject dbo : store.list(type)) {
			held.add(dbo.toArray()[slot]);
		}
		String renamed = String.valueOf(name);
		for (int n = 2; held.contains(renamed); n++) {
			renamed = name + " (" + n + ")";
		}
		return renamed;
	}

	private Worker worker(APIRequest req) throws APIException {
		String id = req.getString(APIConstants.KEY_CLI_WORKER_ID);
		Worker worker = (id == null) ? null : workers.get(id);
		if (worker == null) {
			throw APIException.noRows("Worker", id);
		}
		return worker;
	}
}
