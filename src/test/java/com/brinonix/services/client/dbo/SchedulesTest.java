/*
 * Tests schedules of a project over a JSON-protocol session whose time zone is set to Europe/Paris
 * just after login, so next-run times are read in that zone. environment stores an environment
 * with one SET entry, and schedule builds an unsaved cron for minute 30, hour 2 and days 1-5.
 * schedulesJob takes one cron through create, lookups, the NO, ONCE and YES activity states, its
 * own build environment copy, a resync and delete; the other tests expect calls on the wrong kind
 * of cron and bad identifiers or fields to be refused.
 */
package com.brinonix.services.client.dbo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.brinonix.services.ClientTestSupport;
import com.brinonix.services.client.api.APIClientConnection;
import com.brinonix.services.common.ServiceException;
import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.Protocol;
import com.brinonix.services.common.dbo.CronDBO;
import com.brinonix.services.common.dbo.EnvironmentEntryDBO;

/** Schedules (crontab entries) of a project, with their own copy of an environment. */
class SchedulesTest {
	static ClientTestSupport support;
	static APIClientConnection conn;

	@BeforeAll
	static void start() throws IOException, ServiceException {
		support = ClientTestSupport.start();
		conn = support.login(Protocol.JSON);
		// Set before any test, so every time the server computes for this session uses this zone.
		conn.setTimeZone("Europe/Paris");
	}

	@AfterAll
	static void stop() {
		support.close();
	}

	private static Environment environment(String name, String var, String value) throws IOException, ServiceException {
		Environment env = new Environment(conn);
		env.setName(name);
		EnvironmentEntry entry = new EnvironmentEntry(conn, env);
		entry.setParameterName(var);
		entry.setParameterValue(value);
		entry.setAction(EnvironmentEntryDBO.Action.SET);
		entry.setMode(EnvironmentEntryDBO.Mode.NORMAL);
		entry.setVariableType(EnvironmentEntryDBO.VariableType.STANDARD);
		env.addEntry(entry);
		// Returns the stored environment, whose uuid a schedule takes.
		return env.create();
	}

	/**
	 * Project and environment uuids may be null; the error tests build schedules with neither.
	 */
	private static Cron schedule(String description, String projectUuid, String envUuid) {
		Cron cron = new Cron(conn);
		cron.setDescription(description);
		cron.setProjectUuid(projectUuid);
		cron.setEnvironmentUuid(envUuid);
		cron.setMinute("30");
		cron.setHour("2");
		cron.setDayOfWeek("1-5");
		return cron;
	}

	@Test
	void schedulesJob() throws Exception {
		Project project = new Project(conn);
		project.setName("Nightly");
		project = project.create();
		Environment env = environment("nightly-env", "TARGET", "release");
		Cron cron = schedule("Nightly build", project.getUuid(), env.getUuid()).create();
		assertNotNull(cron.getUuid());
		// The owner of a new schedule is the session's user.
		assertEquals(conn.getUserUuid(), cron.getOwnerUuid());

		// The next run is the next weekday at 02:30, in the session's time zone.
		Calendar next = Calendar.getInstance(TimeZone.getTimeZone("Europe/Paris"));
		// The next run, read in the session's zone, must be in the future at 02:30 on a day that
		// is neither Saturday nor Sunday.
		next.setTimeInMillis(cron.getNextRunInMillis());
		assertTrue(cron.getNextRunInMillis() > System.currentTimeMillis());
		assertEquals(2, next.get(Calendar.HOUR_OF_DAY));
		assertEquals(30, next.get(Calendar.MINUTE));
		assertTrue(next.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY && next.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY);

		assertEquals("Nightly build", Cron.findByUuid(conn, cron.getUuid()).getDescription());
		assertEquals(cron.getUuid(), Cron.findByDescription(conn, "Nightly build").getUuid());
		assertEquals(1, Cron.findAll(conn).size());

		cron.setHour("3");
		cron.update();
		assertEquals("3", Cron.findByUuid(conn, cron.getUuid()).getHour());

		cron.deactivate();
		Cron held = Cron.findByUuid(conn, cron.getUuid());
		assertEquals(CronDBO.Active.NO, held.getActive());
		// A deactivated schedule has a next run of 0; activating it again gives a positive one.
		assertEquals(0, held.getNextRun());
		cron.oneShot();
		assertEquals(CronDBO.Active.ONCE, Cron.findByUuid(conn, cron.getUuid()).getActive());
		cron.activate();
		held = Cron.findByUuid(conn, cron.getUuid());
		assertEquals(CronDBO.Active.YES, held.getActive());
		assertTrue(held.getNextRun() > 0);

		// The schedule runs with its own copy of the environment; a change to an entry of it can
		// be carried back to the environment.
		BuildEnvironment copy = BuildEnvironment.findByUuid(conn, held.getBuildEnvUuid());
		assertEquals(env.getUuid(), copy.getOriginalEnvironmentUuid());
		BuildEnvironmentEntry target = copy.getEntry("TARGET");
		assertEquals("release", target.getParameterValue());
		// With two arguments only the schedule's copy changes, so the copy reads "debug" while the
		// environment entry still reads "release".
		cron.updateBuildEnvEntryValue(target.getUuid(), "debug");
		assertEquals("debug", BuildEnvironmentEntry.findByUuid(conn, target.getUuid()).getParameterValue());
		assertEquals("release", EnvironmentEntry.findByUuid(conn, target.getOriginalEnvironmentEntryUuid()).getParameterValue());
		// With true the new value is also written to the entry of the environment the copy was
		// taken from.
		cron.updateBuildEnvEntryValue(target.getUuid(), "profile", true);
		assertEquals("profile", EnvironmentEntry.findByUuid(conn, target.getOriginalEnvironmentEntryUuid()).getParameterValue());

		// A resync takes a fresh copy of the environment.
		cron.resyncEnv();
		// Resync gives a new copy with a new uuid, while held still has the old one, and the new
		// copy takes the value "profile" from the environment.
		assertNotEquals(held.getBuildEnvUuid(), cron.getBuildEnvUuid());
		assertEquals("profile", BuildEnvironment.findByUuid(conn, cron.getBuildEnvUuid()).getEntry("TARGET").getParameterValue());

		String uuid = cron.getUuid();
		cron.delete();
		// Delete clears the local uuid, and a lookup by the old uuid gives null.
		assertNull(cron.getUuid());
		assertNull(Cron.findByUuid(conn, uuid));
		assertEquals(0, Cron.findAll(conn).size());
	}

	@Test
	void liveAndDeadChecksComeBeforeAnyRequest() throws Exception {
		Cron unsaved = schedule("unsaved", null, null);
		// An unsaved schedule cannot be updated, activated, deleted or have a build environment
		// entry changed.
		assertThrows(APIException.class, unsaved::update);
		assertThrows(APIException.class, unsaved::activate);
		assertThrows(APIException.class, unsaved::delete);
		assertThrows(APIException.class, () -> unsaved.updateBuildEnvEntryValue("x", "y"));
		Cron saved = schedule("saved", null, null).create();
		assertThrows(APIException.class, saved::create);
		// A schedule made with no environment has no build environment copy.
		assertNull(saved.getBuildEnvUuid());
		saved.delete();
	}

	@Test
	void badIdentifiersAndFieldsAreRejected() throws Exception {
		// An empty uuid, a null description, id 0 and an unknown id are each refused.
		assertThrows(APIException.class, () -> Cron.findByUuid(conn, ""));
		assertThrows(APIException.class, () -> Cron.findByDescription(conn, null));
		assertThrows(APIException.class, () -> Cron.findById(conn, 0));
		assertThrows(APIException.class, () -> Cron.deleteById(conn, 987654));
		Cron bad = schedule("bad", null, null);
		bad.setMinute("61");
		// Minute 61 is out of range.
		assertThrows(APIException.class, bad::create);
		bad.setMinute("*/15");
		bad.setEnvironmentUuid("no-such-environment");
		// A valid step minute with an unknown environment is still refused, and the failed create
		// leaves the uuid null.
		assertThrows(APIException.class, bad::create);
		assertNull(bad.getUuid());
	}
}
