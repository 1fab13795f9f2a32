/*
 * Tests the client's event, event registration, RTC event and register objects against a server
 * that ClientTestSupport starts once for the whole class, reached through one XML-protocol
 * session. Each test makes objects through the shared conn, reads them back with the static
 * finders, and checks what the server holds, not the local copy. Tests share that server, so
 * objects one test leaves behind can be seen by the others. The error-path tests expect each
 * refused call to surface as an APIException.
 */
package com.brinonix.services.client.dbo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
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
import com.brinonix.services.common.dbo.EventDBO;
import com.brinonix.services.common.dbo.EventRegistrationDBO;

/** Events, event registrations, RTC events and registers. */
class EventsTest {
	/**
	 * Owns the running server for the class; stop closes it after the last test.
	 */
	static ClientTestSupport support;
	/**
	 * The one logged-in session every test and helper uses, set in start before any test runs.
	 */
	static APIClientConnection conn;

	@BeforeAll
	static void start() throws IOException, ServiceException {
		support = ClientTestSupport.start();
		conn = support.login(Protocol.XML);
	}

	@AfterAll
	static void stop() {
		support.close();
	}

	@Test
	void eventsJob() throws Exception {
		// Arguments are set on the local object before create, so the server first sees them as
		// one set.
		Event event = new Event(conn, "build.complete");
		event.setTargetUuid("build-1");
		event.addArgument("result", "pass");
		event.addArgument("tag", "N_1");
		// Adding "result" again replaces "pass" with "fail", and removing "tag" drops it, so the
		// stored arguments are just {result=fail}.
		event.addArgument("result", "fail");
		event.removeArgument("tag");
		// Create fills in the uuid, the WAITING state and a positive creation time on this object.
		event.create();
		assertNotNull(event.getUuid());
		assertEquals(EventDBO.EventState.WAITING, event.getState());
		assertTrue(event.getCreated() > 0);

		Event found = Event.findByUuid(conn, event.getUuid());
		assertEquals("build.complete", found.getType());
		assertEquals("build-1", found.getTargetUuid());
		assertEquals(Map.of("result", "fail"), found.getArguments());

		// Complete and error are static calls by uuid, so each new state is checked on a fresh
		// fetch.
		Event.complete(conn, event.getUuid());
		assertEquals(EventDBO.EventState.COMPLETE, Event.findByUuid(conn, event.getUuid()).getState());
		// With no arguments ever added, the stored event reads back with null arguments, not an
		// empty map.
		Event failed = new Event(conn, "server.down").create();
		assertNull(failed.getArguments());
		Event.error(conn, failed.getUuid(), "no route to host");
		found = Event.findByUuid(conn, failed.getUuid());
		assertEquals(EventDBO.EventState.ERROR, found.getState());
		assertEquals("no route to host", found.getErrorMessage());
	}

	@Test
	void eventErrorPaths() throws Exception {
		// An empty uuid, a null uuid and an unknown uuid are each refused.
		assertThrows(APIException.class, () -> Event.complete(conn, ""));
		assertThrows(APIException.class, () -> Event.error(conn, null, "x"));
		assertThrows(APIException.class, () -> Event.complete(conn, "no-such-event"));
		Event event = new Event(conn, "once").create();
		// An event that is already created cannot be created a second time.
		assertThrows(APIException.class, event::create);
	}

	@Test
	void eventRegistrationsJob() throws Exception {
		EventRegistration reg = new EventRegistration(conn);
		// setFilters replaces the list and addFilter appends to it, so "result"="pass" stays the
		// first filter and "state"="done" comes second.
		reg.setFilters(List.of(new EventRegistration.EventFilter("result", "pass")));
		reg.setListenerClassName("com.example.Listener");
		reg.setEventType("build.complete");
		reg.setRegistrationType(EventRegistrationDBO.NOTIFY);
		reg.setLocation(EventRegistrationDBO.EXECUTE_LOCALLY);
		reg.addFilter("state", "done");
		reg.create();
		// Found by listener class; the count of one holds only while no other live registration
		// uses this class.
		List<EventRegistration> found = EventRegistration.findByListenerClass(conn, "com.example.Listener");
		assertEquals(1, found.size());
		assertEquals("build.complete", found.get(0).getEventType());
		assertEquals("pass", found.get(0).getFilters().get(0).getRightHandSide());
		assertTrue(EventRegistration.findByListenerClass(conn, "com.example.Other").isEmpty());

		reg.setEventType("build.failed");
		reg.setFilters(List.of(new EventRegistration.EventFilter("result", "fail")));
		// Update replaces the event type and filters, while the location set before create is
		// kept, as the reread shows.
		reg.update();
		EventRegistration held = EventRegistration.findByListenerClass(conn, "com.example.Listener").get(0);
		assertEquals("build.failed", held.getEventType());
		assertEquals("fail", held.getFilters().get(0).getRightHandSide());
		assertEquals(EventRegistrationDBO.EXECUTE_LOCALLY, held.getLocation());

		held.delete();
		assertTrue(EventRegistration.findByListenerClass(conn, "com.example.Listener").isEmpty());
		// Once deleted, the same registration cannot be deleted again.
		assertThrows(APIException.class, held::delete);
	}

	@Test
	@SuppressWarnings("deprecation")
	void rtcEventsJob() throws Exception {
		RTCEvent first = new RTCEvent(conn).create();
		assertNotNull(first.getUuid());
		assertTrue(first.getCreated() > 0);
		// The short sleep gives the second event a later creation time, so findAllCreatedAfter
		// with the first time returns the second but not the first.
		Thread.sleep(5);
		RTCEvent second = new RTCEvent(conn).create();
		assertEquals(first.getCreated(), RTCEvent.findByUuid(conn, first.getUuid()).getCreated());
		// At least two, since earlier tests may have left RTC events on the shared server.
		assertTrue(RTCEvent.findAll(conn).size() >= 2);
		List<RTCEvent> after = RTCEvent.findAllCreatedAfter(conn, first.getCreated());
		assertTrue(after.stream().anyMatch(e -> e.getUuid().equals(second.getUuid())));
		assertTrue(after.stream().noneMatch(e -> e.getUuid().equals(first.getUuid())));
		assertThrows(APIException.class, first::create);
	}

	@Test
	void registersJob() throws Exception {
		Project project = new Project(conn);
		project.setName("Registers");
		// Create returns the live project, whose uuid the registers then point to.
		project = project.create();
		Register reg = new Register(conn);
		reg.setProjectUuid(project.getUuid());
		reg.setRegister("LAST_GOOD");
		reg.setDataText("build 41");
		reg.create();

		Register found = Register.findProjectRegisterByUuid(conn, project.getUuid(), "LAST_GOOD");
		assertEquals("build 41", found.getDataTextEx());
		assertTrue(found.getStamp() > 0);
		// A register name with nothing stored gives null instead of an exception.
		assertNull(Register.findProjectRegisterByUuid(conn, project.getUuid(), "NONE"));

		// A change that leaves the data alone keeps it; new data replaces it.
		found.setStamp(1);
		// Only the stamp changed, so the stored text stays "build 41"; setting new text on the
		// next update replaces it.
		found.update();
		assertEquals("build 41", Register.findProjectRegisterByUuid(conn, project.getUuid(), "LAST_GOOD").getDataTextEx());
		found.setDataText("build 42");
		found.update();
		assertEquals("build 42", Register.findProjectRegisterByUuid(conn, project.getUuid(), "LAST_GOOD").getDataTextEx());

		Register other = new Register(conn);
		other.setProjectUuid(project.getUuid());
		other.setRegister("COUNTER");
		other.setDataBytes(new byte[] { 1, 2, 3 });
		other.create();
		assertEquals(2, Register.findAllRegistersByProjectUuid(conn, project.getUuid()).size());
		// Bytes 1, 2, 3 are read back as hex; upper-casing and removing spaces makes the check
		// "010203" hold whatever case or spacing getDataHex uses.
		assertEquals("010203", Register.findProjectRegisterByUuid(conn, project.getUuid(), "COUNTER").getDataHex().toUpperCase().replace(" ", ""));

		found.delete();
		assertEquals(1, Register.findAllRegistersByProjectUuid(conn, project.getUuid()).size());
		// Removes every register of the project in one call, leaving the list empty.
		Register.deleteAllRegistersByProjectUuid(conn, project.getUuid());
		assertTrue(Register.findAllRegistersByProjectUuid(conn, project.getUuid()).isEmpty());
	}

	@Test
	void registerErrorPaths() throws Exception {
		// An empty project uuid, an empty register name and a null build uuid are each refused.
		assertThrows(APIException.class, () -> Register.findProjectRegisterByUuid(conn, "", "X"));
		assertThrows(APIException.class, () -> Register.findBuildRegisterByUuid(conn, "build-1", ""));
		assertThrows(APIException.class, () -> Register.findAllRegistersByBuildUuid(conn, null));
		Register reg = new Register(conn);
		reg.setProjectUuid("project-1");
		reg.setRegister("ONCE");
		reg.create();
		Register twin = new Register(conn);
		twin.setProjectUuid("project-1");
		twin.setRegister("ONCE");
		// A second register with the same project uuid and name is refused.
		assertThrows(APIException.class, twin::create);
		twin.setRegister("NONE");
		// Deleting a register name that was never stored is refused.
		assertThrows(APIException.class, twin::delete);
		// Clears what this test stored so it does not stay on the shared server.
		Register.deleteAllRegistersByProjectUuid(conn, "project-1");
	}
}
