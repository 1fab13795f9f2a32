package com.brinonix.services.common.dbo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.brinonix.services.ClientTestSupport;
import com.brinonix.services.client.api.APIClientConnection;
import com.brinonix.services.client.dbo.AuditLog;
import com.brinonix.services.client.dbo.EventRegistration;
import com.brinonix.services.client.dbo.Filter;
import com.brinonix.services.client.dbo.FilterPattern;
import com.brinonix.services.client.dbo.Server;
import com.brinonix.services.common.ServiceException;
import com.brinonix.services.common.api.Protocol;
import com.brinonix.services.server.store.ObjectStore;

/**
 * Data objects sent by the client come back from the stand-in's object store the same (each
 * DBO's wire form, both ways), a changed one is found changed, and its audit record names the
 * changed fields.
 */
class DBORoundTripTest {

	static ClientTestSupport support;

	@BeforeAll
	static void start() throws IOException {
		support = ClientTestSupport.start();
	}

	@AfterAll
	static void stop() {
		support.close();
	}

	/** The details of an audit entry as text, sorted by name. */
	static Map<String, String> details(AuditLog entry) {
		Map<String, String> map = new TreeMap<>();
		entry.getDetails().forEach((k, v) -> map.put(k, v.getStringValue()));
		return map;
	}

	@Test
	void serverComesBackTheSameAndItsUpdateIsAudited() throws Exception {
		APIClientConnection conn = support.login(Protocol.JSON);
		Server server = new Server(conn);
		server.setName("build-01");
		server.setHost("host-a");
		server.setLevel(3);
		server.setMaxJobs(4);
		server.setPublish(ServerDBO.Publish.values()[0]);
		server = server.create();
		assertNotNull(server.getUuid());
		assertEquals(server.toString(), Server.findByUuid(conn, server.getUuid()).toString());

		Server changed = Server.findByUuid(conn, server.getUuid());
		changed.setLevel(5);
		changed.setName("build-01b");
		changed.update();
		Server found = Server.findByUuid(conn, server.getUuid());
		assertEquals(changed.toString(), found.toString());
		assertEquals(5, found.getLevel());

		List<AuditLog> log = found.getAuditLog();
		assertEquals(List.of("Create", "Update"), log.stream().map(AuditLog::getType).toList());
		AuditLog update = log.get(1);
		assertEquals("Server", update.getAuditClass());
		assertEquals(server.getUuid(), update.getTargetUuid());
		assertEquals(Map.of("ioLevel", "3", "inLevel", "5", "soName", "build-01", "snName", "build-01b"), details(update));

		found.delete();
		String uuid = server.getUuid();
		assertNull(Server.findByUuid(conn, uuid));
	}

	@Test
	void filterComesBackWithItsPatternList() throws Exception {
		APIClientConnection conn = support.login(Protocol.BINARY);
		Filter filter = new Filter(conn);
		filter.setName("errors");
		filter.setLevel(2);
		for (String text : new String[] { "ERROR.*", "FATAL.*" }) {
			FilterPattern pattern = new FilterPattern(conn, filter);
			pattern.setPattern(text);
			pattern.setAction(FilterPatternDBO.Action.values()[0]);
			filter.addPattern(pattern);
		}
		filter = filter.create();

		Filter found = Filter.findByUuid(conn, filter.getUuid());
		assertEquals(filter.toString(), found.toString());
		assertEquals(List.of("ERROR.*", "FATAL.*"), found.getPatterns().stream().map(FilterPattern::getPattern).toList());
		for (FilterPattern pattern : found.getPatterns()) {
			assertEquals(filter.getUuid(), pattern.getFilterUuid());
			assertNotNull(pattern.getUuid());
		}
		// the filter's audit record names it by FilterDBO's AUDIT_KEY_* constants
		String uuid = filter.getUuid();
		AuditLogDBO create = ObjectStore.of(support.getServer()).getAuditLog().stream()
				.filter(e -> uuid.equals(e.getTargetUuid())).findFirst().get();
		assertEquals("Create", create.getType());
		assertEquals("errors", create.getDetail(FilterDBO.AUDIT_KEY_FILTER_NAME).getStringValue());
		assertEquals(uuid, create.getDetail(FilterDBO.AUDIT_KEY_FILTER_UUID).getStringValue());
	}

	@Test
	void eventRegistrationKeepsItsNestedFilterArrays() throws Exception {
		APIClientConnection conn = support.login(Protocol.XML);
		EventRegistration reg = new EventRegistration(conn);
		reg.setListenerClassName("com.example.Listener");
		reg.setEventType("BuildComplete");
		reg.setRegistrationType(EventRegistrationDBO.NOTIFY);
		reg.setLocation(EventRegistrationDBO.EXECUTE_LOCALLY);
		reg.addFilter("project", "App");
		reg.addFilter("result", "FAIL");
		String sent = reg.toString();
		reg = reg.create();

		String back = reg.toString();
		assertEquals(sent.replaceFirst("uuid=null", ""), back.replaceFirst("uuid=[-0-9a-f]{36}", ""));
		assertEquals(List.of("project=App", "result=FAIL"), reg.getFilters().stream()
				.map(f -> f.getLeftHandSide() + f.getOp() + f.getRightHandSide()).toList());
	}

	@Test
	void unknownIdsAreProtocolErrors() throws Exception {
		APIClientConnection conn = support.login(Protocol.JSON);
		Server gone = new Server(conn);
		gone.setName("gone");
		gone = gone.create();
		Server stale = Server.findByUuid(conn, gone.getUuid());
		gone.delete();
		assertThrows(ServiceException.class, stale::update);
		assertThrows(ServiceException.class, stale::delete);
	}
}
