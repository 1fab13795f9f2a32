/*
 * Tests projects and their steps over a JSON-protocol session: lookups, live step edits,
 * activation, in-use checks, delete and clobber. The project helper builds and creates a project
 * with one step for each command and is also called from ReportsTest. Refused calls are told apart
 * by the message key of the APIException: APIObjectLive for a second create, APIObjectDead for an
 * object that is not or no longer on the server, APIBadIndex for a step index out of range and
 * GenericInvalid for an unknown step or project.
 */
package com.brinonix.services.client.dbo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.brinonix.services.ClientTestSupport;
import com.brinonix.services.client.api.APIClientConnection;
import com.brinonix.services.common.ServiceException;
import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.Protocol;
import com.brinonix.services.common.dbo.ProjectDBO;

/** Projects and their steps. */
class ProjectsTest {
	static ClientTestSupport support;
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
	 * Steps added before create are saved with the project; the result is the object create
	 * returns, and the connection is a parameter so another test class can pass its own.
	 */
	static Project project(APIClientConnection conn, String name, String... commands) throws IOException, ServiceException {
		Project project = new Project(conn);
		project.setName(name);
		for (String command : commands) {
			Step step = new Step(conn);
			step.setDescription(command);
			step.setCommandText(command);
			project.addStep(step);
		}
		return project.create();
	}

	/**
	 * Reads the local step list, making no request.
	 */
	private static List<String> commands(Project project) {
		List<String> commands = new ArrayList<>();
		for (Step step : project.getSteps()) {
			commands.add(step.getCommandText());
		}
		return commands;
	}

	@Test
	void manageProjectsAndSteps() throws Exception {
		Project project = project(conn, "Nightly", "make", "make test");
		assertEquals(List.of("make", "make test"), commands(Project.findByUuid(conn, project.getUuid())));
		assertEquals(project.getUuid(), Project.findByName(conn, "Nightly").getUuid());
		assertTrue(Project.findAll(conn).stream().anyMatch(p -> p.getUuid().equals(project.getUuid())));
		// findAllNames maps each name to its numeric id, which findById takes.
		Map<String, Integer> names = Project.findAllNames(conn);
		assertEquals(project.getUuid(), Project.findById(conn, names.get("Nightly")).getUuid());

		project.setTag("NIGHTLY_$B");
		project.update();
		assertEquals("NIGHTLY_$B", Project.findByUuid(conn, project.getUuid()).getTag());

		// Steps of a live project change on the server at once.
		Step step = new Step(conn);
		step.setCommandText("make dist");
		// Trace: [make, make test] becomes [make dist, make, make test], then the move gives
		// [make, make test, make dist], the copy gives [make, make, make test, make dist], and
		// removing index 1 gives [make, make test, make dist].
		project.addStep(step, 0);
		project.moveStep(0, 2);
		project.copyStep(0, 0);
		project.removeStep(1);
		List<String> expected = List.of("make", "make test", "make dist");
		assertEquals(expected, commands(project));
		assertEquals(expected, commands(Project.findByUuid(conn, project.getUuid())));

		// The selector named "linux" is created before a step's resource is set to that name.
		Selector linux = new Selector(conn);
		linux.setName("linux");
		linux.create();
		Step first = project.getStep(0);
		first.setCommandText("make all");
		first.setResource("linux");
		first.update();
		// Deactivating after the update leaves both changes on the stored step.
		first.deactivate();
		Step stored = Project.findByUuid(conn, project.getUuid()).getStep(0);
		assertEquals("make all", stored.getCommandText());
		assertEquals("linux", stored.getResource());
		assertFalse(stored.getActive());

		project.deactivate();
		assertFalse(Project.findByUuid(conn, project.getUuid()).getActive());
		project.activate();
		assertTrue(Project.findByUuid(conn, project.getUuid()).getActive());
		// With no builds and no chain pointing at it, the project is not in use.
		assertEquals(ProjectDBO.InUse.NO, project.inUse());

		String uuid = project.getUuid();
		project.delete();
		// Lookups of a deleted project give null rather than throwing.
		assertNull(Project.findByUuid(conn, uuid));
		assertNull(Project.findByName(conn, "Nightly"));
	}

	@Test
	void liveChecksAndIndexes() throws Exception {
		Project project = project(conn, "Checked", "a", "b");
		// A second create is refused with APIObjectLive.
		APIException again = assertThrows(APIException.class, project::create);
		assertEquals("APIObjectLive", again.getMessageKey());

		Project fresh = new Project(conn);
		fresh.setName("Never created");
		// A project never created cannot be updated or fired.
		assertEquals("APIObjectDead", assertThrows(APIException.class, fresh::update).getMessageKey());
		assertEquals("APIObjectDead", assertThrows(APIException.class, fresh::fire).getMessageKey());
		// A clone is a new project, not the same one.
		assertEquals("APIObjectDead", assertThrows(APIException.class, project.clone()::delete).getMessageKey());

		// A two-step project has no index 2 to move from and no index -1 to remove.
		assertEquals("APIBadIndex", assertThrows(APIException.class, () -> project.moveStep(2, 0)).getMessageKey());
		assertEquals("APIBadIndex", assertThrows(APIException.class, () -> project.removeStep(-1)).getMessageKey());
		// Removing by a step uuid that is not in the project gives GenericInvalid, not
		// APIBadIndex.
		assertEquals("GenericInvalid", assertThrows(APIException.class, () -> project.removeStep("no-such-step")).getMessageKey());
		// A target past the end moves the step to the last place.
		project.moveStep(0, 9);
		assertEquals(List.of("b", "a"), commands(Project.findByUuid(conn, project.getUuid())));

		project.delete();
		assertEquals("APIObjectDead", assertThrows(APIException.class, project::delete).getMessageKey());
	}

	@Test
	void inUseAndClobber() throws Exception {
		Project chain = project(conn, "Chain", "notify");
		Project user = project(conn, "Uses chain", "build");
		// Pointing this project's pass chain at "Chain" makes Chain in use as a chain, and the
		// list receives one message about it.
		user.setPassChainId(chain.getProjectId());
		user.update();
		List<Message> messages = new ArrayList<>();
		assertEquals(ProjectDBO.InUse.CHAIN, chain.inUse(messages));
		assertEquals(1, messages.size());

		user.fire();
		// After a build is fired, the project reports YES.
		assertEquals(ProjectDBO.InUse.YES, user.inUse());

		// Clobbering takes the project's builds with it.
		String uuid = user.getUuid();
		user.clobber();
		assertNull(Project.findByUuid(conn, uuid));
		assertTrue(Build.findByProjectUuid(conn, uuid).isEmpty());
	}
}
