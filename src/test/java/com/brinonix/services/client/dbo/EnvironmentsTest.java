/*
 * Exercises the client's environment classes against a test server that is started once for the
 * whole class. It covers saving environments with entries, reordering, copying, updating and
 * removing entries and their options both locally and on the server, snapshots and sets, hidden
 * values, and the environment a build receives. Every test and helper uses one JSON-protocol
 * connection held in a static field, so start must run before anything else. The helpers build
 * unsaved entries and options with fixed defaults. They also turn entry and option lists into
 * "name#sequence" strings, so one assertion can compare both the local order and the order read
 * back from the server.
 */
package com.brinonix.services.client.dbo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.brinonix.services.ClientTestSupport;
import com.brinonix.services.client.api.APIClientConnection;
import com.brinonix.services.common.ServiceException;
import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.Protocol;
import com.brinonix.services.common.dbo.BuildEnvironmentEntryDBO;
import com.brinonix.services.common.dbo.EnvironmentEntryDBO;
import com.brinonix.services.common.dbo.EnvironmentEntryDBO.Action;
import com.brinonix.services.common.dbo.EnvironmentEntryDBO.Mode;
import com.brinonix.services.common.dbo.EnvironmentEntryDBO.VariableType;

/** Environments with their entries and options, and a build's own environment. */
class EnvironmentsTest {
	static ClientTestSupport support;
	/**
	 * Entries and options are constructed against this connection, so it must be set before any
	 * helper runs.
	 */
	static APIClientConnection conn;

	@BeforeAll
	static void start() throws IOException, ServiceException {
		support = ClientTestSupport.start();
		conn = support.login(Protocol.JSON);
	}

	@AfterAll
	static void stop() {
		support.close();
	}

	/**
	 * The entry is tied to its environment at construction but is not added to it. SET, NORMAL and
	 * STANDARD are the defaults the tests start from; hiddenEntries changes only the action or the
	 * mode.
	 */
	private static EnvironmentEntry entry(Environment env, String name, String value) {
		EnvironmentEntry entry = new EnvironmentEntry(conn, env);
		entry.setParameterName(name);
		entry.setParameterValue(value);
		entry.setAction(Action.SET);
		entry.setMode(Mode.NORMAL);
		entry.setVariableType(VariableType.STANDARD);
		return entry;
	}

	/**
	 * Like entry(), this only ties the option to its entry; the caller still has to pass it to
	 * addOption.
	 */
	private static EnvironmentEntryOption option(EnvironmentEntry entry, String name, String value) {
		EnvironmentEntryOption option = new EnvironmentEntryOption(conn, entry);
		option.setName(name);
		option.setValue(value);
		return option;
	}

	private static List<String> names(Environment env) {
		List<String> names = new ArrayList<String>();
		for (EnvironmentEntry entry : env.getEntries()) {
			// Sequences as read here start at 1, so a new environment with A, B and C gives "A#1",
			// "B#2", "C#3".
			names.add(entry.getParameterName() + "#" + entry.getSequence());
		}
		return names;
	}

	private static List<String> optionNames(EnvironmentEntry entry) {
		List<String> names = new ArrayList<String>();
		for (EnvironmentEntryOption option : entry.getOptions()) {
			names.add(option.getName() + "#" + option.getSequence());
		}
		return names;
	}

	/** An environment with entries A, B and C, saved. */
	private static Environment environment(String name) throws IOException, ServiceException {
		Environment env = new Environment(conn);
		env.setName(name);
		env.addEntry(entry(env, "A", "1"));
		env.addEntry(entry(env, "B", "2"));
		env.addEntry(entry(env, "C", "3"));
		// Callers keep the object create returns, which is the one that carries the uuid used by
		// later finds and updates.
		return env.create();
	}

	@Test
	void environmentsJob() throws Exception {
		Environment env = environment("dev");
		assertNotNull(env.getUuid());
		// Reading back by uuid shows the server kept the entries in the order they were added.
		assertEquals(List.of("A#1", "B#2", "C#3"), names(Environment.findByUuid(conn, env.getUuid())));
		assertEquals(env.getUuid(), Environment.findByName(conn, "dev").getUuid());
		assertTrue(Environment.findAll(conn).size() >= 1);

		// options go with an entry added to the saved environment, which makes it a pulldown
		EnvironmentEntry mode = entry(env, "MODE", "fast");
		mode.addOption(option(mode, "fast", "-O2"));
		mode.addOption(option(mode, "slow", "-O0"));
		// Adding options alone turns the STANDARD type set by entry() into PULLDOWN.
		assertEquals(VariableType.PULLDOWN, mode.getVariableType());
		// The environment is already saved, so adding at index 1 also saves the entry, which is
		// why it has a uuid afterwards; the list becomes A, MODE, B, C.
		env.addEntry(mode, 1);
		assertNotNull(mode.getUuid());
		EnvironmentEntry held = EnvironmentEntry.findByUuid(conn, mode.getUuid());
		assertEquals(List.of("fast#1", "slow#2"), optionNames(held));
		held.setParent(Environment.findByUuid(conn, env.getUuid()));
		// Trace from fast, slow: add gives fast, slow, debug; move 2 to 0 gives debug, fast, slow;
		// copy 1 to 3 gives debug, fast, slow, fast; remove 2 gives debug, fast, fast, renumbered
		// 1 to 3.
		held.addOption(option(held, "debug", "-g"));
		held.moveOption(2, 0);
		held.copyOption(1, 3);
		held.removeOption(2);
		EnvironmentEntryOption first = held.getOption(0);
		first.update();
		first.setValue("-g3");
		// getOption returns the held option itself, so a change made through first shows at once
		// through the entry.
		assertEquals("-g3", held.getOption(0).getValue());
		// A clone is separate, so changing its value leaves first at "-g3"; the update after it
		// sends "-g3".
		first.clone().setValue("-g0");
		assertEquals("-g3", first.getValue());
		first.update();
		assertEquals(List.of("debug#1", "fast#2", "fast#3"), optionNames(held));
		// A fresh read proves the option order and the new value reached the server, not just the
		// local copy.
		EnvironmentEntry reread = EnvironmentEntry.findByUuid(conn, mode.getUuid());
		assertEquals(optionNames(held), optionNames(reread));
		assertEquals("-g3", reread.getOption(0).getValue());

		// reorder, copy, update and remove entries
		env.moveEntry(0, 3);
		// From A, MODE, B, C: moving 0 to 3 gives MODE, B, C, A; copying 0 to 1 gives MODE, MODE,
		// B, C, A; removing B below leaves MODE#1, MODE#2, C#3, A#4.
		env.copyEntry(0, 1);
		EnvironmentEntry c = env.getEntry("C");
		c.update();
		c.setParameterValue("33");
		// getEntry hands back the held entry, so its new value is visible before the second update
		// saves it.
		assertEquals("33", env.getEntry("C").getParameterValue());
		c.update();
		env.removeEntry("B");
		List<String> local = names(env);
		assertEquals(List.of("MODE#1", "MODE#2", "C#3", "A#4"), local);
		Environment reread2 = Environment.findByUuid(conn, env.getUuid());
		assertEquals(local, names(reread2));
		assertEquals("33", reread2.getEntry("C").getParameterValue());
		// The copied MODE entry at index 1 carries all three options of the original.
		assertEquals(3, reread2.getEntry(1).getOptions().size());

		env.setLevel(2);
		env.update();
		assertEquals(2, Environment.findByName(conn, "dev").getLevel());
		// Changing the level does not disturb the entries held locally.
		assertEquals(4, env.getEntries().size());

		// a copy into another snapshot has copies of the entries
		Environment snap = env.snapshot("snapshot-2", null);
		// A snapshot is a new environment with its own uuid; its snapshot uuid is the name passed
		// in.
		assertFalse(snap.getUuid().equals(env.getUuid()));
		assertEquals("snapshot-2", snap.getSnapshotUuid());
		assertEquals(local, names(Environment.findByUuid(conn, snap.getUuid())));
		assertEquals(3, snap.getEntry(1).getOptions().size());
		// A lookup by name alone still finds the original environment, not the snapshot; the
		// lookup by name and snapshot finds the copy.
		assertEquals(env.getUuid(), Environment.findByName(conn, "dev").getUuid());
		assertEquals(snap.getUuid(), Environment.findByNameAndSnapshot(conn, "dev", "snapshot-2").getUuid());
		snap.moveToSet("set-1");
		snap.makeDefaultSnapshot(false);
		assertEquals(List.of(snap.getUuid()), List.of(Environment.findBySet(conn, "set-1").get(0).getUuid()));
		assertTrue(Environment.findByUuid(conn, snap.getUuid()).isDefaultSnapshot());
		// moveToSnapshot returns the environment carrying the new snapshot uuid.
		assertEquals("snapshot-3", snap.moveToSnapshot("snapshot-3", null).getSnapshotUuid());

		String uuid = env.getUuid();
		env.delete();
		// Deleting clears the local uuid, and the server no longer finds the environment by its
		// old uuid.
		assertNull(env.getUuid());
		assertNull(Environment.findByUuid(conn, uuid));
	}

	@Test
	void environmentChecks() throws Exception {
		Environment env = environment("checks");
		// With three entries only indexes 0 to 2 are valid, so a target of 3 is rejected here,
		// although it worked in environmentsJob, where there were four entries.
		assertThrows(APIException.class, () -> env.moveEntry(0, 3));
		assertThrows(APIException.class, () -> env.copyEntry(3, 0));
		assertThrows(APIException.class, () -> env.copyEntry(0, 4));
		assertThrows(APIException.class, () -> env.removeEntry(-1));
		assertThrows(APIException.class, () -> env.getEntry(5));
		// An unknown name gives null rather than an exception, unlike an index out of range.
		assertNull(env.removeEntry("nope"));
		assertThrows(APIException.class, () -> env.snapshot("", null));
		// A snapshot needs a non-empty name and an environment that has been saved.
		assertThrows(APIException.class, () -> new Environment(conn).snapshot("snap", null));
		EnvironmentEntry a = env.getEntry("A");
		// Entry A has no options, so even a move from 0 to 0 is out of range.
		assertThrows(APIException.class, () -> a.moveOption(0, 0));
		assertThrows(APIException.class, () -> a.removeOption(0));
		assertNull(EnvironmentEntry.findByUuid(conn, "no-such-entry"));
		// an entry copied locally is not saved, and a local environment sends nothing
		assertNull(env.copyEntry(0).getUuid());
		Environment local = new Environment(conn);
		local.addEntry(entry(local, "X", "1"));
		local.addEntry(entry(local, "Y", "2"));
		// Reordering works the same without a server; the environment stays unsaved and keeps a
		// null uuid.
		local.moveEntry(1, 0);
		assertEquals(List.of("Y#1", "X#2"), names(local));
		assertNull(local.getUuid());
	}

	@Test
	void hiddenEntries() throws Exception {
		Environment env = environment("secrets");
		EnvironmentEntry password = entry(env, "PASSWORD", "hunter2");
		password.setAction(Action.HIDDEN);
		env.addEntry(password);
		EnvironmentEntry quiet = entry(env, "TOKEN", "abc123");
		quiet.setMode(Mode.SUPPRESS_DISPLAY);
		env.addEntry(quiet);
		// A HIDDEN action or a SUPPRESS_DISPLAY mode keeps the value out of toString, while an
		// ordinary entry shows it as paramValue.
		assertFalse(password.toString().contains("hunter2"), password.toString());
		assertFalse(quiet.toString().contains("abc123"), quiet.toString());
		assertTrue(env.getEntry("A").toString().contains("paramValue=1"));
		// the value itself is kept, and goes to the server
		assertEquals("hunter2", EnvironmentEntry.findByUuid(conn, password.getUuid()).getParameterValue());

		// a change of a hidden value is not shown in the audit log
		password.setParameterValue("hunter3");
		// Both the hidden entry and A are updated, so the audit log holds an update for each to
		// compare.
		password.update();
		env.getEntry("A").setParameterValue("11");
		env.getEntry("A").update();
		List<Object> hidden = lastUpdate(password.getUuid());
		assertFalse(hidden.toString().contains("hunter"), hidden.toString());
		assertTrue(lastUpdate(env.getEntry("A").getUuid()).contains("11"));
	}

	/** The values of the object's last update in the audit log, as the audit query gives them. */
	private static List<Object> lastUpdate(String targetUuid) throws Exception {
		// The query matches only Update records of this target, and the first row returned is the
		// one read; Arrays.asList wraps its values so toString and contains can check them.
		return Arrays.asList(AuditLog.findFiltered(conn, List.of(EnvironmentEntryDBO.TYPE_KEY), null, null,
				"audit.type:Update AND audit.target:" + targetUuid).getRowData().get(0));
	}

	@Test
	void buildEnvironmentJob() throws Exception {
		Environment env = environment("build-env");
		EnvironmentEntry mode = entry(env, "MODE", "fast");
		// Here the entry is added before its options; the option added afterwards still reaches
		// the build's copy, as the "-O2" check shows.
		env.addEntry(mode);
		mode.addOption(option(mode, "fast", "-O2"));
		Project project = new Project(conn);
		project.setName("env-project");
		project.create();
		Build.Request request = new Build.Request(conn, project.getUuid());
		request.setEnvironmentUuid(env.getUuid());
		// Creating the build from a request that names the environment gives the build its own
		// environment, copied from that one.
		Build build = Build.create(request);

		BuildEnvironment buildEnv = BuildEnvironment.findByUuid(conn, build.getBuildEnvironmentUuid());
		assertEquals("build-env", buildEnv.getName());
		assertEquals(env.getUuid(), buildEnv.getOriginalEnvironmentUuid());
		// The copy has A, B, C and MODE. Each entry keeps its sequence and value, is marked
		// USER_DEFINED, and links back to the uuid of its original entry.
		assertEquals(4, buildEnv.getEntries().size());
		BuildEnvironmentEntry b = buildEnv.getEntry("B");
		assertEquals("2", b.getParameterValue());
		assertEquals(2, b.getSequence());
		assertEquals(BuildEnvironmentEntryDBO.Origin.USER_DEFINED, b.getOrigin());
		assertEquals(env.getEntry("B").getUuid(), b.getOriginalEnvironmentEntryUuid());
		BuildEnvironmentEntry buildMode = BuildEnvironmentEntry.findByUuid(conn, buildEnv.getEntry("MODE").getUuid());
		assertEquals("-O2", buildMode.getOption(0).getValue());

		// the build's value changes, the environment's only when asked
		build.updateBuildEnvEntryValue(b.getUuid(), "20");
		assertEquals("20", BuildEnvironmentEntry.findByUuid(conn, b.getUuid()).getParameterValue());
		// Without the extra flag only the build's copy changes; passing true also writes the value
		// back to the source environment.
		assertEquals("2", Environment.findByUuid(conn, env.getUuid()).getEntry("B").getParameterValue());
		build.updateBuildEnvEntryValue(b.getUuid(), "21", true);
		assertEquals("21", BuildEnvironmentEntry.findByUuid(conn, b.getUuid()).getParameterValue());
		assertEquals("21", Environment.findByUuid(conn, env.getUuid()).getEntry("B").getParameterValue());
		assertThrows(APIException.class, () -> build.updateBuildEnvEntryValue("no-such-entry", "x"));
	}
}
