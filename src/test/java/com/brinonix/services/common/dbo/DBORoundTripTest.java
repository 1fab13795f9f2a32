/*
 * Checks that data objects survive encoding and decoding. A filter with its patterns goes through
 * the binary protocol and an event registration with its filter pairs goes through XML; two more
 * objects are decoded straight from arrays without a server. The server tests compare toString
 * before and after the trip, so any field lost or changed in either direction shows up as a
 * difference in the text.
 */
package com.brinonix.services.common.dbo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.brinonix.services.ClientTestSupport;
import com.brinonix.services.client.api.APIClientConnection;
import com.brinonix.services.client.dbo.EventRegistration;
import com.brinonix.services.client.dbo.Filter;
import com.brinonix.services.client.dbo.FilterPattern;
import com.brinonix.services.common.api.Protocol;
import com.brinonix.services.common.api.Version;

/**
 * Data objects sent by the client come back from the stand-in the same: each DBO's wire form,
 * both ways, in the binary and the XML protocol, nested lists and arrays included.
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

	@Test
	void filterComesBackTheSameWithItsPatternList() throws Exception {
		APIClientConnection conn = support.login(Protocol.BINARY);
		Filter filter = new Filter(conn);
		filter.setName("errors");
		filter.setLevel(2);
		for (String text : new String[] { "ERROR.*", "FATAL.*" }) {
			FilterPattern pattern = new FilterPattern(conn, filter);
			pattern.setPattern(text);
			// The first Action constant is used, whichever it is; the test only needs a value that
			// comes back unchanged.
			pattern.setAction(FilterPatternDBO.Action.values()[0]);
			filter.addPattern(pattern);
		}
		filter = filter.create();

		Filter found = Filter.findByUuid(conn, filter.getUuid());
		// toString includes the pattern list, so the nested patterns are compared too.
		assertEquals(filter.toString(), found.toString());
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
		// Before create the uuid prints as null and afterwards as a 36-character uuid; removing
		// both leaves the rest of the text comparable.
		assertEquals(sent.replaceFirst("uuid=null", ""), back.replaceFirst("uuid=[-0-9a-f]{36}", ""));
		assertEquals(List.of("project=App", "result=FAIL"), reg.getFilters().stream()
				.map(f -> f.getLeftHandSide() + f.getOp() + f.getRightHandSide()).toList());
	}

	@Test
	void staticColumnReadBackKeepsItsKeyBesideItsDisplayName() throws Exception {
		// The array holds key, display name, aggregate flag and type in that order; the uuid comes
		// from the key and the name from the display name.
		StaticColumnDBO col = new StaticColumnDBO().fromArray(new Object[] { "build.tag", "Tag", false, ReportColumnDBO.DataType.STRING });
		assertEquals("build.tag", col.getUuid());
		assertEquals("Tag", col.getName());
	}

	@Test
	void sessionComesBackTheSameInTheDefaultAndTheV1Layout() throws Exception {
		SessionDBO session = new SessionDBO();
		session.setUuid("0f8c2a4e-6b1d-4c3a-9e7f-123456789abc");
		session.setUserUuid("user-1");
		session.setCreated(1700000000);
		session.setExpires(1700003600);
		session.setShareCount(3);

		// The default layout round-trips every field.
		assertEquals(session.toString(), new SessionDBO().fromArray(session.toArray()).toString());
		SessionDBO v1 = new SessionDBO().fromArray(session.toArray(Version.V1), Version.V1);
		// The V1 layout does not carry the share count, so it decodes as 0 while all other fields
		// match.
		assertEquals(session.toString().replace("shareCount=3", "shareCount=0"), v1.toString());
	}
}
