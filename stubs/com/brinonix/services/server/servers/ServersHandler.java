/*
 * Stand-in for the services-layer server (not the real engine): the commands of servers, server
 * tests, manifests, selectors, collectors, engines, semaphores, environments and build
 * environments that the generic object store cannot answer. It contacts no other machine: a test
 * or a manifest refresh is worked out from what the stand-in holds (the server's host and auth,
 * its collector's properties).
 */
package com.brinonix.services.server.servers;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.brinonix.services.common.ServiceException;
import com.brinonix.services.common.api.APIConstants;
import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.APIRequest;
import com.brinonix.services.common.api.Version;
import com.brinonix.services.common.db.QueryFilter;
import com.brinonix.services.common.dbo.BuildEnvironmentDBO;
import com.brinonix.services.common.dbo.BuildEnvironmentEntryDBO;
import com.brinonix.services.common.dbo.BuildEnvironmentEntryOptionDBO;
import com.brinonix.services.common.dbo.CollectorDBO;
import com.brinonix.services.common.dbo.CollectorPropertyDBO;
import com.brinonix.services.common.dbo.DBObject;
import com.brinonix.services.common.dbo.EngineDBO;
import com.brinonix.services.common.dbo.EnvironmentDBO;
import com.brinonix.services.common.dbo.EnvironmentEntryDBO;
import com.brinonix.services.common.dbo.EnvironmentEntryOptionDBO;
import com.brinonix.services.common.dbo.ManifestDBO;
import com.brinonix.services.common.dbo.ManifestPropertyDBO;
import com.brinonix.services.common.dbo.SelectorDBO;
import com.brinonix.services.common.dbo.SelectorPropertyDBO;
import com.brinonix.services.common.dbo.SemaphoreDBO;
import com.brinonix.services.common.dbo.ServerAuthDBO;
import com.brinonix.services.common.dbo.ServerDBO;
import com.brinonix.services.common.dbo.ServerTestDBO;
import com.brinonix.services.common.text.TextUtils;
import com.brinonix.services.server.Main;
import com.brinonix.services.server.dispatch.handler.CommandHandler;
import com.brinonix.services.server.dispatch.handler.ServerSession;
import com.brinonix.services.server.store.ObjectStore;

/**
 * Answers, from the objects held by the stand-in's {@link ObjectStore}, the commands that are more
 * than a find, create, update or delete: activating and testing a server, its manifest, moving
 * and copying the ordered children (collector properties,
 * environment entries and their options), copying environments and selectors into snapshots, the
 * stand-in's own engine, semaphores, and a build's environment. Registered before the object store.
 */
public final class ServersHandler implements CommandHandler {

	private final Main server;
	/** The manifest of each server, by server uuid (a manifest has no key of its own). */
	private final Map<String, ManifestDBO> manifests = new HashMap<String, ManifestDBO>();
	/** The text of each server test, by test uuid. */
	private final Map<String, String> details = new HashMap<String, String>();

	public ServersHandler(Main server) {
		this.server = server;
	}

	@Override
	public synchronized Map<String, Object> handle(ServerSession session, APIRequest req) throws ServiceException {
		ObjectStore store = ObjectStore.of(server);
		if (store == null) {
			return null;
		}
		String user = session.getUserUuid();
		switch (req.getCommand()) {
		case APIConstants.COMMAND_SERVER_ACTIVATE:
			return activate(store, req, user);
		case APIConstants.COMMAND_SERVER_TEST:
			return test(store, req, user);
		case APIConstants.COMMAND_SERVER_REFRESH_MANIFEST:
			refreshManifest(store, store.held(ServerDBO.class, serverUuid(req)), user);
			return new LinkedHashMap<String, Object>();
		case APIConstants.COMMAND_MANIFEST_FIND_BY_SERVER:
			return findManifest(store, req);
		case APIConstants.COMMAND_SERVERTEST_FIND_SERVER:
			return findTest(store, req);
		case APIConstants.COMMAND_SERVERTEST_GET_DETAIL:
			return getDetail(store, req);
		case APIConstants.COMMAND_COLLECTOR_ENTRY_ADD:
			return addCollectorProperty(store, req, user);
		case APIConstants.COMMAND_COLLECTOR_ENTRY_DEL:
			return removeCollectorProperty(store, req, user);
		case APIConstants.COMMAND_COLLECTOR_MOVE_PROPERTY:
			return moveCollectorProperty(store, req, user);
		case APIConstants.COMMAND_COLLECTOR_COPY_PROPERTY:
			return copyCollectorProperty(store, req, user);
		case APIConstants.COMMAND_COLLECTOR_FIND_PROPS:
			return findCollectorProperties(store, req);
		case APIConstants.COMMAND_ENGINE_FIND_ALL:
			return answer("engine.LIST", Collections.singletonList(engine(store, user)));
		case APIConstants.COMMAND_ENGINE_FIND_ID:
			return findEngine(store, req, user);
		case APIConstants.COMMAND_ENGINE_PAUSE:
			return pause(store, req, user);
		case APIConstants.COMMAND_SEM_GET:
			return acquire(store, req, user);
		case APIConstants.COMMAND_SEM_PUT:
			return release(store, req, user);
		case APIConstants.COMMAND_ENV_ENTRY_ADD:
			return addEntry(store, req, user);
		case APIConstants.COMMAND_ENV_ENTRY_DEL:
			return removeEntry(store, req, user);
		case APIConstants.COMMAND_ENV_MOVE_ENTRY:
			return moveEntry(store, req, user);
		case APIConstants.COMMAND_ENV_COPY_ENTRY:
			return copyEntry(store, req, user);
		case APIConstants.COMMAND_ENV_ENTRY_OPTION_ADD:
			return addOption(store, req, user);
		case APIConstants.COMMAND_ENV_ENTRY_OPTION_DEL:
			return removeOption(store, req, user);
		case APIConstants.COMMAND_ENV_ENTRY_MOVE_OPTION:
			return moveOption(store, req, user);
		case APIConstants.COMMAND_ENV_ENTRY_COPY_OPTION:
			return copyOption(store, req, user);
		case APIConstants.COMMAND_ENV_GROUP_FIND_NAME_AND_SNAPSHOT: {
			EnvironmentDBO env = byName(store.list(EnvironmentDBO.class), req.getString("env.name"), req.getString("snapshot.uuid"));
			return (env != null) ? envAnswer(store, env) : new LinkedHashMap<String, Object>();
		}
		case APIConstants.COMMAND_ENV_GROUP_FIND_BY_SET:
			return answer("env.LIST", inSet(store.list(EnvironmentDBO.class), req.getString("env.set.uuid")));
		case APIConstants.COMMAND_SELECTOR_FIND_NAME_AND_SNAPSHOT: {
			SelectorDBO selector = byName(store.list(SelectorDBO.class), req.getString("selector.name"), req.getString("snapshot.uuid"));
			return (selector != null) ? selectorAnswer(store, selector) : new LinkedHashMap<String, Object>();
		}
		case APIConstants.COMMAND_SELECTOR_FIND_SET:
			return answer("selector.LIST", inSet(store.list(SelectorDBO.class), req.getString("selector.snapshot.set")));
		case APIConstants.COMMAND_ENV_GROUP_CREATE_SNAPSHOT:
			return envAnswer(store, snapshot(store, store.held(EnvironmentDBO.class, req.getString("env.uuid")),
					req.getString("snapshot.uuid"), req.getBoolean("snapshot.env.follow.includes", false), user, new HashMap<String, String>()));
		case APIConstants.COMMAND_ENV_GROUP_MAKE_DEFAULT_SNAPSHOT:
		case APIConstants.COMMAND_ENV_GROUP_MOVE_TO_SNAPSHOT:
		case APIConstants.COMMAND_ENV_GROUP_MOVE_TO_SET:
			return envAnswer(store, moveEnvironment(store, req, user));
		case APIConstants.COMMAND_SELECTOR_CREATE_SNAPSHOT:
			return selectorAnswer(store, snapshot(store, store.held(SelectorDBO.class, req.getString("selector.uuid")),
					req.getString("snapshot.uuid"), req.getBoolean("snapshot.sel.follow.includes", false),
					req.getBoolean("selector.snapshot.default", false), user, new HashMap<String, String>()));
		case APIConstants.COMMAND_SELECTOR_MAKE_DEFAULT_SNAPSHOT:
		case APIConstants.COMMAND_SELECTOR_MOVE_TO_SNAPSHOT:
		case APIConstants.COMMAND_SELECTOR_MOVE_TO_SET:
			return selectorAnswer(store, moveSelector(store, req, user));
		case APIConstants.COMMAND_BUILD_UPD_ENV:
			return updateBuildEnvEntryValue(store, req, user);
		default:
			return null;
		}
	}

	// ------------------------------------------------------------------------------ servers

	private static String serverUuid(APIRequest req) {
		String uuid = req.getString("server.id");
		return (uuid != null) ? uuid : req.getString("manifest.server.uuid");
	}

	private Map<String, Object> activate(ObjectStore store, APIRequest req, String user) throws APIException {
		ServerDBO dbo = ObjectStore.copy(store.held(ServerDBO.class, req.getString("server.id")));
		dbo.setActive(req.getBoolean("server.active", true));
		store.put(dbo, user);
		return new LinkedHashMap<String, Object>();
	}

	/**
	 * Tests a server from what is held: a server without a host cannot be reached, one whose auth
	 * is not held cannot log in; otherwise the test passes and the manifest is refreshed. The
	 * result replaces the server's previous test.
	 */
	private Map<String, Object> test(ObjectStore store, APIRequest req, String user) throws APIException {
		long start = System.currentTimeMillis();
		ServerDBO dbo = ObjectStore.copy(store.held(ServerDBO.class, req.getString("server.id")));
		ServerTestDBO test = latestTest(store, dbo.getUuid());
		test = (test != null) ? ObjectStore.copy(test) : new ServerTestDBO();
		test.setServerUuid(dbo.getUuid());
		test.setHostname(dbo.getHost());
		StringBuilder detail = new StringBuilder();
		detail.append("Server ").append(dbo.getName()).append(": host '").append(dbo.getHost()).append("'\n");
		ServerAuthDBO auth = TextUtils.isEmpty(dbo.getAuthUuid()) ? null : store.get(ServerAuthDBO.class, dbo.getAuthUuid());
		test.setAuthUser(auth != null ? auth.getUsername() : "");
		if (TextUtils.isEmpty(dbo.getHost())) {
			test.setStatus(ServerTestDBO.Status.FAILURE_CONNECTION);
			detail.append("No host to connect to\n");
		} else if (!TextUtils.isEmpty(dbo.getAuthUuid()) && auth == null) {
			test.setStatus(ServerTestDBO.Status.FAILURE_AUTHENTICATION);
			detail.append("Server auth ").append(dbo.getAuthUuid()).append(" is not defined\n");
		} else {
			detail.append("Authentication: ").append(auth != null ? auth.getUsername() : "(none)").append('\n');
			ManifestDBO manifest = refreshManifest(store, dbo, user);
			test.setPlatform(TextUtils.toString(manifest.getPropertyValue(CollectorPropertyDBO.BuiltIn.OS_SYSNAME.name()), ""));
			test.setVersion(Version.CURRENT.name());
			test.setStatus(ServerTestDBO.Status.PASS);
			detail.append("Manifest: ").append(manifest.getProperties().size()).append(" properties\n");
		}
		detail.append("Result: ").append(test.getStatus()).append('\n');
		dbo.setError(test.getStatus().isFailure() ? ServerDBO.Error.YES : ServerDBO.Error.NO);
		dbo.setDirty(false);
		store.put(dbo, user);
		test.setDuration((int) (System.currentTimeMillis() - start));
		test.setModified(System.currentTimeMillis() / 1000L);
		store.put(test, user);
		details.put(test.getUuid(), detail.toString());
		return new LinkedHashMap<String, Object>();
	}

	private static ServerTestDBO latestTest(ObjectStore store, String serverUuid) {
		ServerTestDBO latest = null;
		for (ServerTestDBO test : store.list(ServerTestDBO.class)) {
			if (serverUuid != null && serverUuid.equals(test.getServerUuid())) {
				latest = test;
			}
		}
		return latest;
	}

	private Map<String, Object> findTest(ObjectStore store, APIRequest req) throws APIException {
		ServerDBO dbo = store.held(ServerDBO.class, req.getString("server.id"));
		ServerTestDBO test = latestTest(store, dbo.getUuid());
		return (test != null) ? answer("servertest.DBO", test) : new LinkedHashMap<String, Object>();
	}

	private Map<String, Object> getDetail(ObjectStore store, APIRequest req) throws APIException {
		ServerTestDBO test = store.held(ServerTestDBO.class, req.getString("servertest.uuid"));
		return answer("servertest.detail", TextUtils.toString(details.get(test.getUuid()), ""));
	}

	/**
	 * The manifest a server's collector gives: each property of the collector (and of the
	 * collectors it includes) with the value the collector holds for it; the user-set ones are
	 * the USER category, the others AUTO.
	 */
	private ManifestDBO refreshManifest(ObjectStore store, ServerDBO dbo, String user) {
		ManifestDBO manifest = new ManifestDBO();
		manifest.setServerUuid(dbo.getUuid());
		if (!TextUtils.isEmpty(dbo.getCollectorUuid())) {
			collect(store, manifest, dbo.getCollectorUuid(), new ArrayList<String>());
		}
		manifests.put(dbo.getUuid(), manifest);
		if (dbo.isDirty()) {
			ServerDBO clean = ObjectStore.copy(dbo);
			clean.setDirty(false);
			store.put(clean, user);
		}
		return manifest;
	}

	private static void collect(ObjectStore store, ManifestDBO manifest, String collectorUuid, List<String> seen) {
		if (seen.contains(collectorUuid)) {
			return;
		}
		seen.add(collectorUuid);
		for (CollectorPropertyDBO prop : collectorProperties(store, collectorUuid)) {
			if (prop.getType() == CollectorPropertyDBO.Type.INCLUDE) {
				collect(store, manifest, prop.getIncludedUuid(), seen);
				continue;
			}
			ManifestPropertyDBO.Category category = (prop.getType() == CollectorPropertyDBO.Type.USER_SET)
					? ManifestPropertyDBO.Category.USER : ManifestPropertyDBO.Category.AUTO;
			manifest.addProperty(new ManifestPropertyDBO(manifest.getServerUuid(), prop.getPropertyName(), prop.getPropertyValue(), category));
		}
	}

	private Map<String, Object> findManifest(ObjectStore store, APIRequest req) throws APIException {
		ServerDBO dbo = store.held(ServerDBO.class, serverUuid(req));
		ManifestDBO manifest = manifests.get(dbo.getUuid());
		if (manifest == null) {
			return new LinkedHashMap<String, Object>();
		}
		Map<String, Object> resp = answer("manifest.DBO", manifest);
		resp.put("manifest.property.LIST", new ArrayList<ManifestPropertyDBO>(manifest.getProperties()));
		return resp;
	}

	// --------------------------------------------------------------------------- collectors

	/** The held properties of a collector, in their order. */
	private static List<CollectorPropertyDBO> collectorProperties(ObjectStore store, String collectorUuid) {
		List<CollectorPropertyDBO> props = new ArrayList<CollectorPropertyDBO>();
		for (CollectorPropertyDBO prop : store.list(CollectorPropertyDBO.class)) {
			if (collectorUuid != null && collectorUuid.equals(prop.getParentCollectorUuid())) {
				props.add(ObjectStore.copy(prop));
			}
		}
		props.sort(Comparator.comparingInt(CollectorPropertyDBO::getSequenceNumber));
		return props;
	}

	/** A copy of the held collector holding copies of its properties, to be reordered. */
	private static CollectorDBO collectorWithProperties(ObjectStore store, String collectorUuid) throws APIException {
		CollectorDBO collector = ObjectStore.copy(store.held(CollectorDBO.class, collectorUuid));
		collector.setProperties(collectorProperties(store, collectorUuid));
		return collector;
	}

	/** Stores the properties whose place changed. */
	private static void putMoved(ObjectStore store, CollectorDBO collector, String user) {
		for (CollectorPropertyDBO prop : collector.getCollectorProperties()) {
			CollectorPropertyDBO old = store.get(CollectorPropertyDBO.class, prop.getUuid());
			if (old == null || old.getSequenceNumber() != prop.getSequenceNumber()) {
				store.put(prop, user);
			}
		}
	}

	private Map<String, Object> addCollectorProperty(ObjectStore store, APIRequest req, String user) throws APIException {
		Object[] data = req.getArray("collector.prop.DBO");
		if (data == null) {
			return null;
		}
		CollectorPropertyDBO prop = new CollectorPropertyDBO().fromArray(data);
		CollectorDBO collector = collectorWithProperties(store, prop.getParentCollectorUuid());
		collector.addCollectorProperty(prop, Math.max(prop.getSequenceNumber() - 1, 0));
		putMoved(store, collector, user);
		return answer("collector.prop.DBO", prop);
	}

	private Map<String, Object> removeCollectorProperty(ObjectStore store, APIRequest req, String user) throws APIException {
		CollectorPropertyDBO prop = store.held(CollectorPropertyDBO.class, req.getString("collector.property.uuid"));
		CollectorDBO collector = collectorWithProperties(store, prop.getParentCollectorUuid());
		store.delete(CollectorPropertyDBO.class, prop.getUuid(), user);
		collector.removeCollectorProperty(prop.getSequenceNumber() - 1);
		putMoved(store, collector, user);
		return new LinkedHashMap<String, Object>();
	}

	private Map<String, Object> moveCollectorProperty(ObjectStore store, APIRequest req, String user) throws APIException {
		CollectorDBO collector = collectorWithProperties(store, req.getString("collector.uuid"));
		collector.moveCollectorProperty(req.getInt("collector.from.index", -1), req.getInt("collector.to.index", -1));
		putMoved(store, collector, user);
		return new LinkedHashMap<String, Object>();
	}

	private Map<String, Object> copyCollectorProperty(ObjectStore store, APIRequest req, String user) throws APIException {
		CollectorDBO collector = collectorWithProperties(store, req.getString("collector.uuid"));
		int from = req.getInt("collector.from.index", -1);
		CollectorPropertyDBO source = store.held(CollectorPropertyDBO.class, req.getString("collector.property.uuid"));
		if (from < 0 || from >= collector.getSize() || !source.getUuid().equals(collector.getCollectorProperty(from).getUuid())) {
			throw APIException.badIndex(from);
		}
		CollectorPropertyDBO prop = collector.copyCollectorProperty(from, req.getInt("collector.to.index", -1));
		putMoved(store, collector, user);
		return answer("collector.property.uuid", prop.getUuid());
	}

	/** The properties of a collector that match the filter sent. */
	private Map<String, Object> findCollectorProperties(ObjectStore store, APIRequest req) throws APIException {
		CollectorDBO collector = store.held(CollectorDBO.class, req.getString("collector.uuid"));
		Object[] data = req.getArray("sql.filter");
		QueryFilter filter = (data == null) ? new QueryFilter() : new QueryFilter().fromArray(data);
		return answer("collector.prop.LIST", store.filter("collector.prop", collectorProperties(store, collector.getUuid()), filter));
	}

	// ------------------------------------------------------------------------------ engines

	/** The stand-in's own engine: this process, on this machine. */
	private static EngineDBO engine(ObjectStore store, String user) {
		List<EngineDBO> engines = store.list(EngineDBO.class);
		if (!engines.isEmpty()) {
			return engines.get(0);
		}
		EngineDBO engine = new EngineDBO();
		engine.setActive(true);
		engine.setHostname(TextUtils.toString(System.getenv("HOSTNAME"), "localhost"));
		engine.setVersion(Version.CURRENT.name());
		engine.setBaseDir(new File(System.getProperty("user.dir")).getAbsolutePath());
		engine.setTempDir(System.getProperty("java.io.tmpdir"));
		engine.setProcessUser(System.getProperty("user.name"));
		engine.setProcessId((int) ProcessHandle.current().pid());
		engine.setTick((int) (ManagementFactory.getRuntimeMXBean().getUptime() / 1000L));
		return store.put(engine, user);
	}

	/** The engine with that uuid; no engine for a uuid that is not held. */
	private Map<String, Object> findEngine(ObjectStore store, APIRequest req, String user) {
		engine(store, user);
		EngineDBO engine = store.get(EngineDBO.class, req.getString("engine.engineid"));
		return (engine != null) ? answer("engine.DBO", engine) : new LinkedHashMap<String, Object>();
	}

	/** Pauses the engine, or resumes it with the "R" flag. */
	private Map<String, Object> pause(ObjectStore store, APIRequest req, String user) {
		EngineDBO engine = ObjectStore.copy(engine(store, user));
		engine.setActive(req.isSet('R'));
		store.put(engine, user);
		return new LinkedHashMap<String, Object>();
	}

	// --------------------------------------------------------------------------- semaphores

	/** Takes the semaphore for the sender's build and user unless it is already taken. */
	private Map<String, Object> acquire(ObjectStore store, APIRequest req, String user) throws APIException {
		Object[] data = req.getArray("semaphore.DBO");
		SemaphoreDBO sent = (data != null) ? new SemaphoreDBO().fromArray(data) : new SemaphoreDBO();
		SemaphoreDBO sema = ObjectStore.copy(store.held(SemaphoreDBO.class, sent.getUuid()));
		boolean acquired = !sema.getActive();
		if (acquired) {
			sema.setActive(true);
			sema.setBuildUuid(sent.getBuildUuid());
			sema.setUserUuid(!TextUtils.isEmpty(sent.getUserUuid()) ? sent.getUserUuid() : user);
			sema.setRequestor(sent.getRequestor());
			sema.setTimestamp((int) (System.currentTimeMillis() / 1000L));
			store.put(sema, user);
		}
		return answer("semaphore.active", String.valueOf(acquired));
	}

	private Map<String, Object> release(ObjectStore store, APIRequest req, String user) throws APIException {
		SemaphoreDBO sema = ObjectStore.copy(store.held(SemaphoreDBO.class, req.getString("semaphore.uuid")));
		sema.setActive(false);
		sema.setBuildUuid(null);
		sema.setUserUuid(null);
		sema.setTimestamp((int) (System.currentTimeMillis() / 1000L));
		store.put(sema, user);
		return new LinkedHashMap<String, Object>();
	}

	// ------------------------------------------------------------------------- environments

	/** The held entries of an environment, in their order. */
	private static List<EnvironmentEntryDBO> entries(ObjectStore store, String envUuid) {
		List<EnvironmentEntryDBO> entries = new ArrayList<EnvironmentEntryDBO>();
		for (EnvironmentEntryDBO entry : store.list(EnvironmentEntryDBO.class)) {
			if (envUuid != null && envUuid.equals(entry.getEnvironmentUuid())) {
				entries.add(ObjectStore.copy(entry));
			}
		}
		entries.sort(Comparator.comparingInt(EnvironmentEntryDBO::getSequence));
		return entries;
	}

	/** The held options of an entry, in their order. */
	private static List<EnvironmentEntryOptionDBO> options(ObjectStore store, String entryUuid) {
		List<EnvironmentEntryOptionDBO> options = new ArrayList<EnvironmentEntryOptionDBO>();
		for (EnvironmentEntryOptionDBO option : store.list(EnvironmentEntryOptionDBO.class)) {
			if (entryUuid != null && entryUuid.equals(option.getEnvEntryUuid())) {
				options.add(ObjectStore.copy(option));
			}
		}
		options.sort(Comparator.comparingInt(EnvironmentEntryOptionDBO::getSequence));
		return options;
	}

	/** A copy of the held environment holding copies of its entries, to be reordered. */
	private static EnvironmentDBO environmentWithEntries(ObjectStore store, String envUuid) throws APIException {
		EnvironmentDBO env = ObjectStore.copy(store.held(EnvironmentDBO.class, envUuid));
		env.setEntries(entries(store, envUuid));
		return env;
	}

	private static EnvironmentEntryDBO entryWithOptions(ObjectStore store, String entryUuid) throws APIException {
		EnvironmentEntryDBO entry = ObjectStore.copy(store.held(EnvironmentEntryDBO.class, entryUuid));
		entry.setOptions(options(store, entryUuid));
		return entry;
	}

	/** Stores the entries whose place changed. */
	private static void putMoved(ObjectStore store, EnvironmentDBO env, String user) {
		for (EnvironmentEntryDBO entry : env.getEntries()) {
			EnvironmentEntryDBO old = store.get(EnvironmentEntryDBO.class, entry.getUuid());
			if (old == null || old.getSequence() != entry.getSequence()) {
				store.put(entry, user);
			}
		}
	}

	/** Stores the options whose place changed. */
	private static void putMoved(ObjectStore store, EnvironmentEntryDBO entry, String user) {
		for (EnvironmentEntryOptionDBO option : entry.getOptions()) {
			EnvironmentEntryOptionDBO old = store.get(EnvironmentEntryOptionDBO.class, option.getUuid());
			if (old == null || old.getSequence() != option.getSequence()) {
				store.put(option, user);
			}
		}
	}

	/** Stores a new entry with its options at the place its sequence names. */
	private static void createEntry(ObjectStore store, EnvironmentDBO env, EnvironmentEntryDBO entry, int index, String user)
			throws APIException {
		List<EnvironmentEntryOptionDBO> options = new ArrayList<EnvironmentEntryOptionDBO>(entry.getOptions());
		entry.setUuid(null);
		entry.setOptions(null);
		env.addEntry(entry, Math.min(Math.max(index, 0), env.getEntries().size()));
		putMoved(store, env, user);
		for (EnvironmentEntryOptionDBO option : options) {
			option.setUuid(null);
			entry.addOption(option);
			store.put(option, user);
		}
	}

	private Map<String, Object> addEntry(ObjectStore store, APIRequest req, String user) throws APIException {
		Object[] data = req.getArray("env.entry.DBO");
		if (data == null) {
			return null;
		}
		EnvironmentEntryDBO entry = new EnvironmentEntryDBO().fromArray(data);
		List<EnvironmentEntryOptionDBO> options = new ArrayList<EnvironmentEntryOptionDBO>();
		Object[] list = req.getArray("env.entry.option.LIST");
		if (list != null) {
			for (Object item : list) {
				options.add(new EnvironmentEntryOptionDBO().fromArray((Object[]) item));
			}
		}
		entry.setOptions(options);
		EnvironmentDBO env = environmentWithEntries(store, entry.getEnvironmentUuid());
		createEntry(store, env, entry, entry.getSequence() - 1, user);
		return entryAnswer(store, entry);
	}

	private static Map<String, Object> entryAnswer(ObjectStore store, EnvironmentEntryDBO entry) {
		Map<String, Object> resp = answer("env.entry.DBO", entry);
		resp.put("env.entry.option.LIST", options(store, entry.getUuid()));
		return resp;
	}

	private Map<String, Object> removeEntry(ObjectStore store, APIRequest req, String user) throws APIException {
		EnvironmentEntryDBO entry = store.held(EnvironmentEntryDBO.class, req.getString("env.entry.uuid"));
		EnvironmentDBO env = environmentWithEntries(store, entry.getEnvironmentUuid());
		for (EnvironmentEntryOptionDBO option : options(store, entry.getUuid())) {
			store.delete(EnvironmentEntryOptionDBO.class, option.getUuid(), user);
		}
		store.delete(EnvironmentEntryDBO.class, entry.getUuid(), user);
		env.removeEntry(entry.getSequence() - 1);
		putMoved(store, env, user);
		return new LinkedHashMap<String, Object>();
	}

	private Map<String, Object> moveEntry(ObjectStore store, APIRequest req, String user) throws APIException {
		EnvironmentDBO env = environmentWithEntries(store, req.getString("env.uuid"));
		env.moveEntry(req.getInt("env.from.index", -1), req.getInt("env.to.index", -1));
		putMoved(store, env, user);
		return new LinkedHashMap<String, Object>();
	}

	private Map<String, Object> copyEntry(ObjectStore store, APIRequest req, String user) throws APIException {
		EnvironmentDBO env = environmentWithEntries(store, req.getString("env.uuid"));
		EnvironmentEntryDBO source = entryWithOptions(store, req.getString("env.entry.uuid"));
		int to = req.getInt("env.to.index", -1);
		if (to < 0 || to > env.getEntries().size()) {
			throw APIException.badIndex(to);
		}
		EnvironmentEntryDBO entry = source.clone();
		createEntry(store, env, entry, to, user);
		return answer("env.entry.uuid", entry.getUuid());
	}

	private Map<String, Object> addOption(ObjectStore store, APIRequest req, String user) throws APIException {
		Object[] data = req.getArray("env.entry.option.DBO");
		if (data == null) {
			return null;
		}
		EnvironmentEntryOptionDBO option = new EnvironmentEntryOptionDBO().fromArray(data);
		EnvironmentEntryDBO entry = entryWithOptions(store, option.getEnvEntryUuid());
		option.setUuid(null);
		entry.addOption(option, Math.min(Math.max(option.getSequence() - 1, 0), entry.getOptions().size()));
		putMoved(store, entry, user);
		return answer("env.entry.option.DBO", option);
	}

	private Map<String, Object> removeOption(ObjectStore store, APIRequest req, String user) throws APIException {
		EnvironmentEntryOptionDBO option = store.held(EnvironmentEntryOptionDBO.class, req.getString("env.entry.option.uuid"));
		EnvironmentEntryDBO entry = entryWithOptions(store, option.getEnvEntryUuid());
		store.delete(EnvironmentEntryOptionDBO.class, option.getUuid(), user);
		entry.removeOption(option.getUuid());
		putMoved(store, entry, user);
		return new LinkedHashMap<String, Object>();
	}

	private Map<String, Object> moveOption(ObjectStore store, APIRequest req, String user) throws APIException {
		EnvironmentEntryDBO entry = entryWithOptions(store, req.getString("env.entry.uuid"));
		entry.moveOption(req.getInt("env.entry.option.from.index", -1), req.getInt("env.entry.option.to.index", -1));
		putMoved(store, entry, user);
		return new LinkedHashMap<String, Object>();
	}

	private Map<String, Object> copyOption(ObjectStore store, APIRequest req, String user) throws APIException {
		EnvironmentEntryDBO entry = entryWithOptions(store, req.getString("env.entry.uuid"));
		EnvironmentEntryOptionDBO source = entry.getOption(req.getString("env.entry.option.uuid"));
		if (source == null) {
			throw new EnvironmentEntryOptionDBO().badUuid();
		}
		int to = req.getInt("env.entry.option.to.index", -1);
		if (to < 0 || to > entry.getOptions().size()) {
			throw APIException.badIndex(to);
		}
		EnvironmentEntryOptionDBO option = source.clone();
		option.setUuid(null);
		entry.addOption(option, to);
		putMoved(store, entry, user);
		return answer("env.entry.option.uuid", option.getUuid());
	}

	// ---------------------------------------------------------------------------- snapshots

	/** The name, snapshot, snapshot set and default flag of an environment or a selector. */
	private static String[] snapshotOf(DBObject dbo) {
		if (dbo instanceof EnvironmentDBO) {
			EnvironmentDBO env = (EnvironmentDBO) dbo;
			return new String[] { env.getName(), env.getSnapshotUuid(), env.getSnapshotSetUuid(), String.valueOf(env.isDefaultSnapshot()) };
		}
		SelectorDBO sel = (SelectorDBO) dbo;
		return new String[] { sel.getName(), sel.getSnapshotUuid(), sel.getSnapshotSetUuid(), String.valueOf(sel.isDefaultSnapshot()) };
	}

	/**
	 * The environment or selector of that name in that snapshot; without a snapshot, the default
	 * snapshot's (else the first) of that name.
	 */
	private static <T extends DBObject> T byName(List<T> held, String name, String snapshotUuid) {
		T found = null;
		for (T dbo : held) {
			String[] snap = snapshotOf(dbo);
			if (name == null || !name.equals(snap[0])) {
				continue;
			}
			if (snapshotUuid != null) {
				if (snapshotUuid.equals(snap[1])) {
					return dbo;
				}
			} else if (found == null || (Boolean.parseBoolean(snap[3]) && !Boolean.parseBoolean(snapshotOf(found)[3]))) {
				found = dbo;
			}
		}
		return found;
	}

	/** The environments or selectors of a snapshot set. */
	private static <T extends DBObject> List<T> inSet(List<T> held, String setUuid) {
		List<T> found = new ArrayList<T>();
		for (T dbo : held) {
			if (setUuid != null && setUuid.equals(snapshotOf(dbo)[2])) {
				found.add(dbo);
			}
		}
		return found;
	}

	private static Map<String, Object> envAnswer(ObjectStore store, EnvironmentDBO env) {
		Map<String, Object> resp = answer("env.DBO", env);
		resp.put("env.entry.LIST", entries(store, env.getUuid()));
		return resp;
	}

	/**
	 * Copies an environment, with its entries and their options, into a snapshot; with "follow
	 * includes" the environments its entries include are copied too, and the copies include the
	 * copies. Each environment is copied once (copied: source uuid to copy uuid).
	 */
	private static EnvironmentDBO snapshot(ObjectStore store, EnvironmentDBO source, String snapshotUuid, boolean follow, String user,
			Map<String, String> copied) throws APIException {
		if (TextUtils.isEmpty(snapshotUuid)) {
			throw APIException.invalid("Snapshot", "UUID");
		}
		EnvironmentDBO env = ObjectStore.copy(source);
		env.setUuid(null);
		env.setParentUuid(source.getSnapshotUuid());
		env.setSnapshotUuid(snapshotUuid);
		env.setDefaultSnapshot(false);
		store.put(env, user);
		copied.put(source.getUuid(), env.getUuid());
		for (EnvironmentEntryDBO entry : entries(store, source.getUuid())) {
			EnvironmentEntryDBO clone = entryWithOptions(store, entry.getUuid()).clone();
			String included = clone.getIncludedUuid();
			if (follow && !TextUtils.isEmpty(included) && store.get(EnvironmentDBO.class, included) != null) {
				clone.setIncludedUuid(copied.containsKey(included) ? copied.get(included)
						: snapshot(store, store.get(EnvironmentDBO.class, included), snapshotUuid, true, user, copied).getUuid());
			}
			createEntry(store, env, clone, env.getEntries().size(), user);
		}
		return env;
	}

	/** Makes an environment its set's default, or moves it to another snapshot or set. */
	private static EnvironmentDBO moveEnvironment(ObjectStore store, APIRequest req, String user) throws APIException {
		EnvironmentDBO env = ObjectStore.copy(store.held(EnvironmentDBO.class, req.getString("env.uuid")));
		if (req.getCommand() == APIConstants.COMMAND_ENV_GROUP_MAKE_DEFAULT_SNAPSHOT) {
			for (EnvironmentDBO other : store.list(EnvironmentDBO.class)) {
				if (other.isDefaultSnapshot() && !other.getUuid().equals(env.getUuid()) && env.getSnapshotSetUuid() != null
						&& env.getSnapshotSetUuid().equals(other.getSnapshotSetUuid())) {
					EnvironmentDBO old = ObjectStore.copy(other);
					old.setDefaultSnapshot(false);
					store.put(old, user);
				}
			}
			env.setDefaultSnapshot(true);
		} else if (req.getCommand() == APIConstants.COMMAND_ENV_GROUP_MOVE_TO_SNAPSHOT) {
			if (TextUtils.isEmpty(req.getString("snapshot.uuid"))) {
				throw APIException.invalid("Snapshot", "UUID");
			}
			env.setSnapshotUuid(req.getString("snapshot.uuid"));
		} else {
			env.setSnapshotSetUuid(req.getString("env.set.uuid"));
		}
		store.put(env, user);
		return env;
	}

	private static Map<String, Object> selectorAnswer(ObjectStore store, SelectorDBO selector) {
		Map<String, Object> resp = answer("selector.DBO", selector);
		resp.put("selectorProperty.LIST", propertiesOf(store, selector.getUuid()));
		return resp;
	}

	/** The held properties of a selector (not those of the selectors it includes). */
	private static List<SelectorPropertyDBO> propertiesOf(ObjectStore store, String selectorUuid) {
		List<SelectorPropertyDBO> props = new ArrayList<SelectorPropertyDBO>();
		for (SelectorPropertyDBO prop : store.list(SelectorPropertyDBO.class)) {
			if (selectorUuid.equals(prop.getSelectorUuid())) {
				props.add(prop);
			}
		}
		return props;
	}

	/** Copies a selector with its properties into a snapshot, as {@link #snapshot} an environment. */
	private static SelectorDBO snapshot(ObjectStore store, SelectorDBO source, String snapshotUuid, boolean follow, boolean makeDefault,
			String user, Map<String, String> copied) throws APIException {
		if (TextUtils.isEmpty(snapshotUuid)) {
			throw APIException.invalid("Snapshot", "UUID");
		}
		SelectorDBO selector = ObjectStore.copy(source);
		selector.setUuid(null);
		selector.setParentUuid(source.getSnapshotUuid());
		selector.setSnapshotUuid(snapshotUuid);
		selector.setDefaultSnapshot(makeDefault);
		store.put(selector, user);
		copied.put(source.getUuid(), selector.getUuid());
		for (SelectorPropertyDBO prop : propertiesOf(store, source.getUuid())) {
			SelectorPropertyDBO clone = prop.clone();
			clone.setSelectorUuid(selector.getUuid());
			String included = clone.getIncludedSelectorUuid();
			if (follow && !TextUtils.isEmpty(included) && store.get(SelectorDBO.class, included) != null) {
				clone.setIncludedSelectorUuid(copied.containsKey(included) ? copied.get(included)
						: snapshot(store, store.get(SelectorDBO.class, included), snapshotUuid, true, false, user, copied).getUuid());
			}
			store.put(clone, user);
		}
		return selector;
	}

	/** Makes a selector its set's default, or moves it to another snapshot or set. */
	private static SelectorDBO moveSelector(ObjectStore store, APIRequest req, String user) throws APIException {
		SelectorDBO selector = ObjectStore.copy(store.held(SelectorDBO.class, req.getString("selector.uuid")));
		if (req.getCommand() == APIConstants.COMMAND_SELECTOR_MAKE_DEFAULT_SNAPSHOT) {
			for (SelectorDBO other : store.list(SelectorDBO.class)) {
				if (other.isDefaultSnapshot() && !other.getUuid().equals(selector.getUuid()) && selector.getSnapshotSetUuid() != null
						&& selector.getSnapshotSetUuid().equals(other.getSnapshotSetUuid())) {
					SelectorDBO old = ObjectStore.copy(other);
					old.setDefaultSnapshot(false);
					store.put(old, user);
				}
			}
			selector.setDefaultSnapshot(true);
		} else if (req.getCommand() == APIConstants.COMMAND_SELECTOR_MOVE_TO_SNAPSHOT) {
			if (TextUtils.isEmpty(req.getString("snapshot.uuid"))) {
				throw APIException.invalid("Snapshot", "UUID");
			}
			selector.setSnapshotUuid(req.getString("snapshot.uuid"));
		} else {
			selector.setSnapshotSetUuid(req.getString("selector.snapshot.set"));
		}
		store.put(selector, user);
		return selector;
	}

	// ------------------------------------------------------------------- build environments

	/**
	 * Makes and stores a build's own copy of an environment (and of the environments its entries
	 * include), as the server does when it creates a build; returns it, with its entries.
	 */
	public static BuildEnvironmentDBO newBuildEnvironment(ObjectStore store, String envUuid, String user) throws APIException {
		return newBuildEnvironment(store, envUuid, null, user, new ArrayList<String>());
	}

	private static BuildEnvironmentDBO newBuildEnvironment(ObjectStore store, String envUuid, String rootUuid, String user, List<String> seen)
			throws APIException {
		EnvironmentDBO env = store.held(EnvironmentDBO.class, envUuid);
		seen.add(envUuid);
		BuildEnvironmentDBO buildEnv = new BuildEnvironmentDBO();
		buildEnv.setName(env.getName());
		buildEnv.setLevel(env.getLevel());
		buildEnv.setOriginalEnvironmentUuid(env.getUuid());
		store.put(buildEnv, user);
		buildEnv.setRootBuildEnvironmentUuid(rootUuid != null ? rootUuid : buildEnv.getUuid());
		store.put(buildEnv, user);
		for (EnvironmentEntryDBO entry : entries(store, envUuid)) {
			BuildEnvironmentEntryDBO copy = new BuildEnvironmentEntryDBO();
			copy.setParameterName(entry.getParameterName());
			copy.setParameterValue(entry.getParameterValue());
			copy.setAction(entry.getAction());
			copy.setMode(entry.getMode());
			copy.setVariableType(entry.getVariableType());
			copy.setOrigin(BuildEnvironmentEntryDBO.Origin.USER_DEFINED);
			copy.setOriginalEnvironmentEntryUuid(entry.getUuid());
			if (!TextUtils.isEmpty(entry.getIncludedUuid()) && !seen.contains(entry.getIncludedUuid())) {
				copy.setIncludedUuid(newBuildEnvironment(store, entry.getIncludedUuid(), buildEnv.getRootBuildEnvironmentUuid(), user, seen).getUuid());
			}
			buildEnv.addEntry(copy);
			store.put(copy, user);
			List<BuildEnvironmentEntryOptionDBO> copies = new ArrayList<BuildEnvironmentEntryOptionDBO>();
			for (EnvironmentEntryOptionDBO option : options(store, entry.getUuid())) {
				BuildEnvironmentEntryOptionDBO o = new BuildEnvironmentEntryOptionDBO();
				o.setName(option.getName());
				o.setValue(option.getValue());
				o.setSequence(copies.size() + 1);
				o.setBuildEnvEntryUuid(copy.getUuid());
				store.put(o, user);
				copies.add(o);
				if (option.getUuid().equals(entry.getDefaultOptionUuid())) {
					copy.setDefaultOptionUuid(o.getUuid());
					store.put(copy, user);
				}
			}
			copy.setOptions(copies);
		}
		return buildEnv;
	}

	/**
	 * Sets the value of a build's environment entry, and with "update.orig" that of the entry of
	 * the environment it was copied from.
	 */
	private Map<String, Object> updateBuildEnvEntryValue(ObjectStore store, APIRequest req, String user) throws APIException {
		BuildEnvironmentEntryDBO entry = ObjectStore.copy(store.held(BuildEnvironmentEntryDBO.class, req.getString("build.env.entry.uuid")));
		entry.setParameterValue(req.getString("build.env.entry.value"));
		store.put(entry, user);
		if (req.getBoolean("build.env.entry.update.orig", false) && !TextUtils.isEmpty(entry.getOriginalEnvironmentEntryUuid())) {
			EnvironmentEntryDBO orig = store.get(EnvironmentEntryDBO.class, entry.getOriginalEnvironmentEntryUuid());
			if (orig != null) {
				orig = ObjectStore.copy(orig);
				orig.setParameterValue(entry.getParameterValue());
				store.put(orig, user);
			}
		}
		return new LinkedHashMap<String, Object>();
	}

	// ------------------------------------------------------------------------------ helpers

	private static Map<String, Object> answer(String key, Object value) {
		Map<String, Object> resp = new LinkedHashMap<String, Object>();
		resp.put(key, value);
		return resp;
	}
}
