/*
 * Logs in over the binary protocol once and follows builds through their states. A fired build is
 * WAITING and is found by project, by filter and by time window. Cancel moves it from waiting to
 * completed, lock takes it out of completed and blocks purge, unlock returns it, and purge removes
 * it. A result and two log lines written straight to the server's store are read back ordered by
 * sequence, alongside the note lifecycle. A build prepared with create starts INCOMPLETE and fires
 * only once. A build class can be given by name at fire time or through the project, and lock and
 * cancel are refused in the wrong state.
 */
package com.brinonix.services.client.dbo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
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
import com.brinonix.services.common.db.SqlCond;
import com.brinonix.services.common.dbo.BuildDBO;
import com.brinonix.services.common.dbo.LogDBO;
import com.brinonix.services.common.dbo.ResultDBO;
import com.brinonix.services.server.store.ObjectStore;

/** Firing builds and following them: finders, cancel, lock, unlock, purge, results, logs and notes. */
class BuildsTest {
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
	 * Collects UUIDs in list order so that comparisons with List.of also check order.
	 */
	private static List<String> uuids(List<Build> builds) {
		List<String> uuids = new ArrayList<>();
		for (Build build : builds) {
			uuids.add(build.getUuid());
		}
		return uuids;
	}

	@Test
	void fireAndFollowBuild() throws Exception {
		Project project = ProjectsTest.project(conn, "Fired", "make", "make test");
		Build build = project.fire();
		assertEquals(BuildDBO.State.WAITING, build.getState());
		assertEquals(project.getUuid(), build.getTargetUuid());
		assertEquals(List.of(build.getUuid()), uuids(project.getBuilds()));
		// findByProjectId looks the project up by its numeric project id rather than its UUID.
		assertEquals(List.of(build.getUuid()), uuids(Build.findByProjectId(conn, project.getProjectId())));
		assertTrue(uuids(Build.findWaiting(conn)).contains(build.getUuid()));

		QueryFilter filter = new QueryFilter();
		filter.setWhere(SqlCond.eq(new ColumnRef("build.project.uuid"), project.getUuid()));
		assertEquals(1, Build.findFiltered(conn, filter).getTotalRows());
		Date now = new Date();
		// The window runs one minute (60000 ms) either side of now, which covers a build fired
		// moments earlier.
		assertTrue(uuids(Build.findBetween(conn, new Date(now.getTime() - 60000), new Date(now.getTime() + 60000))).contains(build.getUuid()));

		build.cancel();
		// Cancel shows on a fresh fetch as the cancellation flag.
		assertTrue(Build.findByUuid(conn, build.getUuid()).getCancellation());
		assertTrue(uuids(Build.findCompleted(conn)).contains(build.getUuid()));
		assertTrue(!uuids(Build.findWaiting(conn)).contains(build.getUuid()));

		build.lock();
		assertTrue(uuids(Build.findLocked(conn)).contains(build.getUuid()));
		// A locked build is no longer listed as completed.
		assertTrue(!uuids(Build.findCompleted(conn)).contains(build.getUuid()));
		// A locked build is kept from purging.
		assertThrows(APIException.class, build::purge);
		build.unlock();
		assertTrue(uuids(Build.findCompleted(conn)).contains(build.getUuid()));

		build.purge(2000, 250);
		assertNull(Build.findByUuid(conn, build.getUuid()));
		// After purge, the project's build list is empty.
		assertTrue(project.getBuilds().isEmpty());
	}

	@Test
	void resultsLogsAndNotes() throws Exception {
		Project project = ProjectsTest.project(conn, "Reported", "make");
		Build build = project.fire();
		// The engine writes a result per step and its log lines.
		ObjectStore store = ObjectStore.of(support.getServer());
		ResultDBO result = new ResultDBO();
		result.setBuildUuid(build.getUuid());
		// The result belongs to the project's first and only step.
		result.setStepUuid(project.getStep(0).getUuid());
		result.setCommandText("make");
		result.setResult(ResultDBO.StepResult.PASSED);
		store.put(result, null);
		// Lines are stored in descending order, 2 then 1, so the read-back order shows the logs
		// are sorted by line sequence, not by insertion.
		for (int line = 2; line >= 1; line--) {
			LogDBO log = new LogDBO();
			log.setResultUuid(result.getUuid());
			log.setLineSequence(line);
			log.setMessageText("line " + line);
			store.put(log, null);
		}

		List<Result> results = build.getResults();
		assertEquals(1, results.size());
		assertEquals("make", results.get(0).getCommandText());
		List<String> lines = new ArrayList<>();
		for (Log log : results.get(0).getLogs()) {
			lines.add(log.getMessageText());
		}
		assertEquals(List.of("line 1", "line 2"), lines);
		// findByResult takes the numeric build id and a step UUID and returns both lines.
		assertEquals(2, Log.findByResult(conn, build.getBuildId(), project.getStep(0).getUuid()).size());

		Note note = new Note(conn);
		// The note's target is the build, identified by its UUID.
		note.setTargetId(build.getUuid());
		note.setProjectUuid(project.getUuid());
		note.setDataText("flaky network");
		note.create();
		assertEquals("APIObjectLive", assertThrows(APIException.class, note::create).getMessageKey());
		note.setDataText("network fixed");
		note.update();
		assertEquals("network fixed", Note.findByTarget(conn, build.getUuid()).get(0).getDataText());
		note.delete();
		assertTrue(Note.findByTarget(conn, build.getUuid()).isEmpty());
		// After delete, the note refuses update with APIObjectDead.
		assertEquals("APIObjectDead", assertThrows(APIException.class, note::update).getMessageKey());

		// Purging the build takes its results and logs with it.
		build.cancel();
		build.purge();
		assertTrue(Result.findByBuildUuid(conn, build.getUuid()).isEmpty());
		// A purged build yields an empty result list, but an empty UUID is refused with
		// GenericInvalid.
		assertEquals("GenericInvalid", assertThrows(APIException.class, () -> Result.findByBuildUuid(conn, "")).getMessageKey());
	}

	@Test
	void createThenFireWithClass() throws Exception {
		Project project = ProjectsTest.project(conn, "Prepared", "make");
		// create prepares a build without queuing it, so it starts INCOMPLETE until fireBuild
		// makes it WAITING.
		Build prepared = Build.create(conn, project.getUuid());
		assertEquals(BuildDBO.State.INCOMPLETE, prepared.getState());
		assertEquals(BuildDBO.State.WAITING, Build.fireBuild(conn, prepared.getUuid()).getState());
		// Fired once only.
		assertThrows(APIException.class, () -> Build.fireBuild(conn, prepared.getUuid()));

		BuildClass production = new BuildClass(conn);
		production.setName("Production");
		production.create();
		Build classed = project.fire(null, "Production", true);
		assertEquals(production.getUuid(), classed.getBuildClassUuid());
		assertEquals("Production", classed.getBuildClass());
		// An unknown build class name makes fire raise GenericInvalid.
		assertEquals("GenericInvalid", assertThrows(APIException.class, () -> project.fire(null, "No such class", true)).getMessageKey());
		// The project's own class, set by name, is the class its builds fire in.
		project.setBuildClass("Production");
		// update returns the project, and it reads its class back by name.
		assertEquals("Production", project.update().getBuildClass());
		assertEquals(production.getUuid(), project.fire().getBuildClassUuid());

		// Lock and cancel need the state they change.
		assertThrows(APIException.class, classed::lock);
		// classed has not been cancelled yet, so lock is refused. Cancel then succeeds once, and a
		// second cancel is refused.
		classed.cancel();
		assertThrows(APIException.class, classed::cancel);
	}
}
