/*
 * Exercises server-side records through the client classes over one binary-protocol connection.
 * The records covered are server credentials; servers with their activation state and audit log;
 * server tests and the manifests built from a collector's properties; collector property ordering;
 * selectors with clones and snapshots; engines; and semaphores. Small helpers create a credential,
 * a server or a collector with properties in one call and return the created wrapper. Each test
 * chains create, the static finders, update and delete, and checks that a change made through one
 * wrapper appears when the record is fetched again. Everything stored through the connection is
 * shared by all tests of the class.
 */
package com.brinonix.services.client.dbo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.brinonix.services.ClientTestSupport;
import com.brinonix.services.client.api.APIClientConnection;
import com.brinonix.services.common.ServiceException;
import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.Protocol;
import com.brinonix.services.common.db.ColumnRef;
import com.brinonix.services.common.db.QueryFilter;
import com.brinonix.services.common.db.QueryResponse;
import com.brinonix.services.common.db.SqlCond;
import com.brinonix.services.common.dbo.CollectorPropertyDBO;
import com.brinonix.services.common.dbo.ManifestPropertyDBO;
import com.brinonix.services.common.dbo.SelectorPropertyDBO;
import com.brinonix.services.common.dbo.ServerTestDBO;
import com.brinonix.services.common.dbo.ServerDBO.Error;
import com.brinonix.services.common.security.PasswordManager;

/** Servers and their credentials, server tests and manifests, selectors, collectors, engines and semaphores. */
class ServersTest {
	static ClientTestSupport support;
	static APIClientConnection conn;

	@BeforeAll
	static void start() throws IOException, ServiceException {
		support = ClientTestSupport.start();
		conn = support.login(Protocol.BINARY);
	}

	@AfterAll
	static void stop() {
		support.close();
	}

	/**
	 * Creates a saved credential whose password is "pw-" followed by the user name, so tests can
	 * predict it; create returns the wrapper with its uuid set.
	 */
	private static ServerAuth auth(String name, String user) throws IOException, ServiceException {
		ServerAuth auth = new ServerAuth(conn);
		auth.setName(name);
		auth.setUsername(user);
		auth.setPassword("pw-" + user);
		return auth.create();
	}

	/**
	 * Creates a saved server with a fixed path; the auth and collector uuids may be null for a
	 * server that has neither.
	 */
	private static Server server(String name, String host, String authUuid, String collectorUuid) throws IOException, ServiceException {
		Server server = new Server(conn);
		server.setName(name);
		server.setHost(host);
		server.setPath("/opt/agent");
		server.setAuthUuid(authUuid);
		server.setCollectorUuid(collectorUuid);
		return server.create();
	}

	/**
	 * Builds a property bound to the given collector wrapper without saving it; the caller adds it
	 * to the collector.
	 */
	private static CollectorProperty property(Collector parent, String name, String value, CollectorPropertyDBO.Type type) {
		CollectorProperty prop = new CollectorProperty(conn, parent);
		prop.setPropertyName(name);
		prop.setPropertyValue(value);
		prop.setType(type);
		return prop;
	}

	/**
	 * nameValues is read in pairs, name then value, and each pair becomes a user-set property;
	 * with an odd count, nameValues[i + 1] throws ArrayIndexOutOfBoundsException on the last name.
	 */
	private static Collector collector(String name, String... nameValues) throws IOException, ServiceException {
		Collector collector = new Collector(conn);
		collector.setCollectorName(name);
		for (int i = 0; i < nameValues.length; i += 2) {
			collector.addCollectorProperty(property(collector, nameValues[i], nameValues[i + 1], CollectorPropertyDBO.Type.USER_SET));
		}
		return collector.create();
	}

	/**
	 * Renders each property as name#sequence, for example a#1, so a single list compare checks
	 * both the order and the sequence numbers.
	 */
	private static List<String> names(List<CollectorProperty> props) {
		List<String> names = new ArrayList<String>();
		for (CollectorProperty prop : props) {
			names.add(prop.getPropertyName() + "#" + prop.getSequenceNumber());
		}
		return names;
	}

	@Test
	void serversAndCredentialsJob() throws Exception {
		ServerAuth auth = auth("deploy", "builder");
		assertNotNull(auth.getUuid());
		assertEquals("pw-builder", auth.getPassword());
		assertEquals("builder", ServerAuth.findByName(conn, "deploy").getUsername());
		auth.setUsername("builder2");
		auth.update();
		assertEquals("builder2", ServerAuth.findByUuid(conn, auth.getUuid()).getUsername());

		Server server = server("alpha", "alpha.example", auth.getUuid(), null);
		server("beta", "beta.example", null, null);
		assertNotNull(server.getUuid());
		assertEquals("alpha.example", Server.findByUuid(conn, server.getUuid()).getHost());
		assertEquals(server.getUuid(), Server.findByName(conn, "alpha").getUuid());
		// getAuthId gives the credential's name, "deploy", not its uuid.
		assertEquals("deploy", Server.findByUuid(conn, server.getUuid()).getAuthId());
		assertTrue(Server.findAll(conn).size() >= 2);

		QueryFilter filter = new QueryFilter();
		// The filter matches only the second server's host, so the total row count is one.
		filter.setWhere(SqlCond.eq(new ColumnRef("server.host"), "beta.example"));
		QueryResponse found = Server.findFiltered(conn, filter);
		assertEquals(1, found.getTotalRows());

		server.setMaxJobs(7);
		server.update();
		assertEquals(7, Server.findByName(conn, "alpha").getMaxJobs());
		// activate(false) deactivates both the local wrapper and the stored row; activate() with
		// no argument turns the server back on.
		server.activate(false);
		assertFalse(server.getActive());
		assertFalse(Server.findByUuid(conn, server.getUuid()).getActive());
		server.activate();
		assertTrue(Server.findByUuid(conn, server.getUuid()).getActive());

		// the update and the activations are in the server's audit log
		assertTrue(server.getAuditLog().size() >= 4, String.valueOf(server.getAuditLog()));
		assertFalse(auth.getAuditLog().isEmpty());

		String uuid = server.getUuid();
		server.delete();
		// delete clears the wrapper's uuid, which is why the uuid is kept beforehand for the
		// lookup afterwards.
		assertNull(server.getUuid());
		assertNull(Server.findByUuid(conn, uuid));
		auth.delete();
		assertNull(auth.getUuid());
		assertNull(ServerAuth.findByUuid(conn, uuid));
	}

	@Test
	void aClearTextPasswordIsStoredEncrypted() throws Exception {
		ServerAuth auth = new ServerAuth(conn);
		auth.setName("clear");
		auth.setUsername("u");
		auth.setPasswordAsClearText("s3cret");
		String stored = ServerAuth.findByUuid(conn, auth.create().getUuid()).getPassword();
		assertNotEquals("s3cret", stored);
		// The stored value decrypts with the process-wide PasswordManager, so
		// setPasswordAsClearText stores the password in encrypted form.
		assertEquals("s3cret", PasswordManager.getInstance().decrypt(stored));
	}

	@Test
	void serverAndAuthChecks() throws Exception {
		// checks made before anything is sent
		ServerAuth fresh = new ServerAuth(conn);
		// A wrapper that was never created has no uuid, so update and delete are refused.
		assertThrows(APIException.class, fresh::update);
		assertThrows(APIException.class, fresh::delete);
		assertThrows(APIException.class, () -> ServerAuth.deleteByUuid(conn, ""));
		// Deleting by an empty uuid, or by an id that matches no credential, is refused too.
		assertThrows(APIException.class, () -> ServerAuth.deleteById(conn, "no-such-auth"));
		ServerAuth live = auth("live", "u");
		// Creating an already-created wrapper a second time is refused.
		assertThrows(APIException.class, live::create);
		assertThrows(APIException.class, () -> new Server(conn).getManifest());
		// An unknown numeric id is expected to raise a RuntimeException rather than return null.
		assertThrows(RuntimeException.class, () -> Server.findById(conn, 987654));
		// an unknown server is the server's error
		Server ghost = server("ghost", "ghost.example", null, null);
		// The record is deleted through a separately fetched wrapper, so ghost still holds its
		// uuid and the calls below reach the server, which rejects them.
		Server.findByUuid(conn, ghost.getUuid()).delete();
		assertThrows(APIException.class, () -> ghost.activate(true));
		assertThrows(APIException.class, ghost::test);
	}

	@Test
	void testServerAndManifestJob() throws Exception {
		Collector collector = new Collector(conn);
		collector.setCollectorName("linux-box");
		collector.addCollectorProperty(property(collector, "OS_SYSNAME", "Linux", CollectorPropertyDBO.Type.BUILT_IN));
		collector.addCollectorProperty(property(collector, "team", "ci", CollectorPropertyDBO.Type.USER_SET));
		collector.create();
		ServerAuth auth = auth("agent", "agentuser");
		Server server = server("gamma", "gamma.example", auth.getUuid(), collector.getUuid());

		// The test passes, and its outcome is both returned and kept on the wrapper.
		assertEquals(Error.NO, server.test(10000, 250));
		assertEquals(Error.NO, server.getError());
		ServerTestResult result = ServerTestResult.findByServerUuid(conn, server.getUuid());
		assertEquals(ServerTestDBO.Status.PASS, result.getStatus());
		assertEquals("gamma.example", result.getHostname());
		assertEquals("agentuser", result.getAuthUser());
		// The platform comes from the collector's built-in OS_SYSNAME property.
		assertEquals("Linux", result.getPlatform());
		assertEquals(result.getUuid(), ServerTestResult.findByUuid(conn, result.getUuid()).getUuid());
		assertTrue(result.getDetail().contains("PASS"), result.getDetail());

		// a new property of the collector shows after a refresh
		Collector held = Collector.findByUuid(conn, collector.getUuid());
		// The manifest below holds three properties: the two created with the collector and this
		// one. So adding a property to a fetched collector stores it without a further update
		// call.
		held.addCollectorProperty(property(held, "NUM_CPU", "8", CollectorPropertyDBO.Type.BUILT_IN));
		Manifest manifest = server.refreshManifest(10000, 250);
		assertEquals(server.getUuid(), manifest.getServerUuid());
		assertEquals(3, manifest.getProperties().size());
		assertEquals("8", manifest.getPropertyValue("NUM_CPU"));
		// User-set collector properties show in the manifest as USER and built-in ones as AUTO.
		assertEquals(ManifestPropertyDBO.Category.USER, manifest.getProperty("team").getPropertyCategory());
		assertEquals(ManifestPropertyDBO.Category.AUTO, manifest.getProperty("OS_SYSNAME").getPropertyCategory());
		assertEquals("gamma", manifest.getProperty("team").getServerName());

		// without a host, or with an auth that is not held, the test fails
		Server nohost = server("nohost", "", null, null);
		// An empty host fails the test with FAILURE_CONNECTION.
		assertEquals(Error.YES, nohost.test(10000, 250));
		assertEquals(ServerTestDBO.Status.FAILURE_CONNECTION, ServerTestResult.findByServerUuid(conn, nohost.getUuid()).getStatus());
		Server badauth = server("badauth", "x.example", auth.getUuid(), null);
		// The credential is deleted after the server refers to it, so the next test fails with
		// FAILURE_AUTHENTICATION.
		auth.delete();
		assertEquals(Error.YES, badauth.test(10000, 250));
		assertEquals(ServerTestDBO.Status.FAILURE_AUTHENTICATION,
				ServerTestResult.findByServerUuid(conn, badauth.getUuid()).getStatus());
		// an untested server has neither a test result nor a manifest
		Server untested = server("untested", "u.example", null, null);
		// Before any test call, there is no result and no manifest: both finders return null.
		assertNull(ServerTestResult.findByServerUuid(conn, untested.getUuid()));
		assertNull(untested.getManifest());
	}

	@Test
	void collectorsJob() throws Exception {
		Collector collector = collector("props", "a", "1", "b", "2", "c", "3");
		// Properties are numbered from 1 in the order they were added.
		assertEquals(List.of("a#1", "b#2", "c#3"), names(Collector.findByName(conn, "props").getProperties()));

		// Trace on a,b,c: moving index 0 to 2 gives b,c,a; copying index 0 to 1 gives b,b,c,a;
		// removing c leaves b,b,a, renumbered as b#1, b#2, a#3.
		collector.moveCollectorProperty(0, 2);
		CollectorProperty copy = collector.copyCollectorProperty(0, 1);
		assertNotNull(copy.getUuid());
		collector.removeProperty("c");
		// getProperty by name returns the held wrapper, so the value set here is the one update
		// saves.
		collector.getProperty("a").setPropertyValue("10");
		collector.getProperty("a").update();
		List<String> local = names(collector.getProperties());
		assertEquals(List.of("b#1", "b#2", "a#3"), local);
		Collector held = Collector.findByUuid(conn, collector.getUuid());
		// The fetched collector matches the local list, so each move, copy and removal was stored
		// as it was made.
		assertEquals(local, names(held.getProperties()));
		assertEquals("10", held.getProperty("a").getPropertyValue());

		QueryFilter byName = new QueryFilter();
		byName.setWhere(SqlCond.eq(new ColumnRef("collector.property.name"), "b"));
		QueryResponse rows = CollectorProperty.findFiltered(conn, collector.getUuid(), byName);
		// After the copy, two properties are named b.
		assertEquals(2, rows.getTotalRows());
		// Rows come back as arrays; fromArray rebuilds a DBO from the second row.
		assertEquals("b", new CollectorPropertyDBO().fromArray(rows.getRowData().get(1)).getPropertyName());
		collector.setCollectorName("props-renamed");
		collector.update();
		assertEquals(collector.getUuid(), Collector.findByName(conn, "props-renamed").getUuid());
		// Renaming the collector leaves its three properties in place.
		assertEquals(3, collector.getProperties().size());

		// a copy is a new collector with copies of the properties
		Collector clone = collector.clone();
		clone.setCollectorName("props-copy");
		clone.create();
		// The clone gets its own uuid on create.
		assertFalse(clone.getUuid().equals(collector.getUuid()));
		assertEquals(local, names(Collector.findByName(conn, "props-copy").getProperties()));

		collector.delete();
		assertNull(Collector.findByUuid(conn, collector.getUuid()));
		// The original is deleted, so only the copy still has a name starting with props.
		assertEquals(1, Collector.findAll(conn).stream().filter(c -> c.getCollectorName().startsWith("props")).count());
	}

	@Test
	void collectorChecks() throws Exception {
		Collector collector = collector("checks", "x", "1");
		// With one property, only index 0 is valid: a source of 1, a target of -1, a source of -1
		// and an index of 5 are all refused.
		assertThrows(APIException.class, () -> collector.moveCollectorProperty(1, 0));
		assertThrows(APIException.class, () -> collector.moveCollectorProperty(0, -1));
		assertThrows(APIException.class, () -> collector.copyCollectorProperty(-1, 0));
		assertThrows(APIException.class, () -> collector.removeCollectorProperty(5));
		assertThrows(APIException.class, () -> collector.getProperty(1));
		// Removing by an unknown name returns null rather than throwing.
		assertNull(collector.removeProperty("nope"));
		// a property of another collector wrapper is not removed
		assertNull(collector.removeCollectorProperty(new CollectorProperty(conn, new Collector(conn))));
		// A collector that was never created cannot be deleted.
		assertThrows(APIException.class, () -> new Collector(conn).delete());
		// the deprecated flag maps onto the type
		CollectorProperty prop = new CollectorProperty(conn, collector);
		// setUserDefined(false) sets the type to BUILT_IN, and getUserDefined reads the flag back
		// from the type.
		prop.setUserDefined(false);
		assertEquals(CollectorPropertyDBO.Type.BUILT_IN, prop.getType());
		assertFalse(prop.getUserDefined());
	}

	@Test
	void selectorsJob() throws Exception {
		Selector sel = new Selector(conn);
		sel.setName("linux");
		SelectorProperty os = new SelectorProperty(conn, sel);
		os.setPropertyName("OS_SYSNAME");
		os.setOperator(SelectorPropertyDBO.Operator.EQ);
		os.setPropertyValue("Linux");
		// Properties added before create are saved together with the selector.
		sel.addProperty(os);
		sel.create();
		assertNotNull(sel.getUuid());
		SelectorProperty cpu = new SelectorProperty(conn, sel);
		cpu.setPropertyName("NUM_CPU");
		cpu.setOperator(SelectorPropertyDBO.Operator.GE);
		cpu.setPropertyValue("4");
		sel.addProperty(cpu);
		// The fetched selector has both properties, so addProperty on a created selector stores
		// the property straight away.
		assertEquals(2, Selector.findByName(conn, "linux").getProperties().size());
		// The property passed comes from a separately fetched selector and is still removed;
		// OS_SYSNAME was first, so NUM_CPU remains.
		assertTrue(sel.removeProperty(Selector.findByUuid(conn, sel.getUuid()).getProperties().iterator().next()));
		assertEquals("NUM_CPU", Selector.findByUuid(conn, sel.getUuid()).getProperties().iterator().next().getPropertyName());

		// a copy is a new selector with copies of the properties; its snapshot is found by name
		Selector copy = sel.clone();
		copy.setName("linux-copy");
		copy.create();
		assertEquals(1, Selector.findByUuid(conn, copy.getUuid()).getProperties().size());
		// Passing true makes this the default snapshot, so a lookup by plain name now returns the
		// snapshot's uuid.
		Selector snap = copy.snapshot("snapshot-2", null, true);
		assertTrue(snap.isDefaultSnapshot());
		assertEquals(snap.getUuid(), Selector.findByNameAndSnapshot(conn, "linux-copy", "snapshot-2").getUuid());
		assertEquals(snap.getUuid(), Selector.findByName(conn, "linux-copy").getUuid());
		// After moving to set-1, the snapshot is found by that set uuid.
		snap.moveToSet("set-1");
		assertEquals(1, Selector.findBySnapshotSetUuid(conn, "set-1").size());
		assertEquals(1, snap.getProperties().size());
		assertEquals(1, snap.moveToSnapshot("snapshot-3", null).getProperties().size());
		sel.delete();
		assertNull(Selector.findByUuid(conn, sel.getUuid()));
		assertThrows(APIException.class, () -> Selector.findBySnapshotSetUuid(conn, ""));
		// An empty set uuid is refused, and a selector that was never created cannot be
		// snapshotted.
		assertThrows(APIException.class, () -> new Selector(conn).snapshot("snap", null, false));
	}

	@Test
	void enginesAndSemaphoresJob() throws Exception {
		List<Engine> engines = Engine.findAll(conn);
		assertEquals(1, engines.size());
		Engine engine = Engine.findByUuid(conn, engines.get(0).getUuid());
		assertTrue(engine.getActive());
		// There is one engine, and its process id equals the current JVM's.
		assertEquals(ProcessHandle.current().pid(), engine.getProcessId());
		assertEquals('Y', engine.getAlive());
		// pause and resume name no engine; each flips the single engine's active flag.
		Engine.pause(conn);
		assertFalse(Engine.findByUuid(conn, engine.getUuid()).getActive());
		Engine.resume(conn);
		assertTrue(Engine.findByUuid(conn, engine.getUuid()).getActive());
		assertThrows(APIException.class, () -> Engine.findByUuid(conn, ""));
		// An empty uuid is refused, while an unknown one yields null.
		assertNull(Engine.findByUuid(conn, "no-such-engine"));

		Semaphore sema = new Semaphore(conn);
		sema.setName("deploy-lock");
		sema.create();
		assertEquals(sema.getUuid(), Semaphore.findByName(conn, "deploy-lock").getUuid());
		// The build uuid is set before acquire and is then stored as the holder.
		sema.setBuildUuid("build-1");
		assertTrue(sema.acquire());
		// A second acquire while the semaphore is held returns false; after release, the next
		// acquire succeeds.
		assertFalse(sema.acquire());
		Semaphore held = Semaphore.findByUuid(conn, sema.getUuid());
		assertTrue(held.getActive());
		assertEquals("build-1", held.getBuildUuid());
		sema.release();
		assertFalse(Semaphore.findByUuid(conn, sema.getUuid()).getActive());
		assertTrue(sema.acquire());
		assertTrue(Semaphore.findAll(conn).size() >= 1);
		sema.delete();
		assertNull(Semaphore.findByUuid(conn, sema.getUuid()));
		// A semaphore that was never created cannot be acquired.
		assertThrows(APIException.class, () -> new Semaphore(conn).acquire());
	}
}
