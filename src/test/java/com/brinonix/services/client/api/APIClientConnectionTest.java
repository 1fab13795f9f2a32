package com.brinonix.services.client.api;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.EnumSource;

import com.brinonix.services.ClientTestSupport;
import com.brinonix.services.client.dbo.User;
import com.brinonix.services.common.ServiceException;
import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.OutOfBandInputStream;
import com.brinonix.services.common.api.Protocol;

/** A client's session with the services layer (the stand-in), over each wire protocol. */
class APIClientConnectionTest {
	static ClientTestSupport support;

	@BeforeAll
	static void start() throws IOException {
		support = ClientTestSupport.start();
	}

	@AfterAll
	static void stop() {
		support.close();
	}

	@ParameterizedTest
	@EnumSource(Protocol.class)
	void sessionJob(Protocol protocol) throws Exception {
		APIClientConnection conn = support.connect(protocol);
		assertEquals(protocol, conn.getProtocol());

		// a wrong password is the server's error, and the connection stays usable
		APIException wrong = assertThrows(APIException.class, () -> conn.authUser(ClientTestSupport.USER, "wrong"));
		assertEquals("APILoginFailed", wrong.getMessageKey());
		String token = conn.authUser(ClientTestSupport.USER, ClientTestSupport.PASSWORD);
		assertFalse(token.isEmpty());

		Object[] sent = { "ä€ \"<&>%\t\u0001", 42, 5_000_000_000L, 2.5, true, null, Map.of("k", "v") };
		Object[] echoed = (Object[]) conn.ping(sent);
		assertEquals(sent.length, echoed.length);
		assertEquals(sent[0], echoed[0]);
		assertEquals(42, ((Number) echoed[1]).intValue());
		assertEquals(5_000_000_000L, ((Number) echoed[2]).longValue());
		assertEquals(2.5, ((Number) echoed[3]).doubleValue());
		assertEquals(true, echoed[4]);
		assertEquals(null, echoed[5]);
		assertEquals(Map.of("k", "v"), echoed[6]);

		conn.setLocale("de_DE");
		assertEquals("de_DE", conn.getLocale());
		conn.setTimeZone("Europe/Paris");
		assertEquals("Europe/Paris", conn.getTimeZone());

		byte[] content = new byte[100_000];
		for (int i = 0; i < content.length; i++) {
			content[i] = (byte) (i * 31);
		}
		String uuid = conn.sendFile("build.log", content.length, new ByteArrayInputStream(content));
		try (OutOfBandInputStream in = conn.recvFile(uuid)) {
			assertEquals("build.log", in.getOriginalFileName());
			assertArrayEquals(content, in.readAllBytes());
		}
		conn.deleteFile(uuid);
		// a size below the stream's length sends only that many bytes
		String part = conn.sendFile("part.txt", 3, new ByteArrayInputStream("abcdef".getBytes()));
		try (OutOfBandInputStream in = conn.recvFile(part)) {
			assertEquals("abc", new String(in.readAllBytes()));
		}
		APIException gone = assertThrows(APIException.class, () -> conn.recvFile(uuid));
		// the error comes back whole (key, arguments and their kinds), and the server renders it
		assertEquals("{GenericNoRows: (File)[" + uuid + "]}", conn.translate(gone.getMessageObject()));

		conn.logout();
		// logged out: commands that need a user are refused
		assertThrows(APIException.class, () -> conn.deleteFile(uuid));
		conn.authToken(token);
		assertEquals(User.findByLogin(conn, ClientTestSupport.USER).getUuid(), conn.getUserUuid());
	}

	@Test
	void jsonCarriesDelInStringsAndQuotesInKeys() throws Exception {
		APIClientConnection conn = support.login(Protocol.JSON);
		Object[] sent = { "a\u007Fb", Map.of("say \"hi\"", "v") };
		assertArrayEquals(sent, (Object[]) conn.ping(sent));
	}

	@Test
	void setUserActsForAnotherUserUntilExit() throws Exception {
		APIClientConnection conn = support.login(Protocol.JSON);
		User other = new User(conn);
		other.setLogin("other");
		String uuid = other.create().getUuid();
		assertFalse(conn.isSetUser());
		conn.setUserUuid(uuid, null);
		assertTrue(conn.isSetUser());
		assertEquals(uuid, conn.getUserUuid());
		conn.exitSetUser();
		assertEquals(User.findByLogin(conn, ClientTestSupport.USER).getUuid(), conn.getUserUuid());
		// a uuid of no user is refused; without a user to act for, the field is missing
		assertEquals("GenericInvalid", assertThrows(APIException.class, () -> conn.setUserUuid("0f6d2a1c-0000-4000-8000-000000000001", null)).getMessageKey());
		assertEquals("APIProtoMissing", assertThrows(APIException.class, () -> conn.setUserUuid("", null)).getMessageKey());
	}

	@Test
	void debugConsoleDumpsTheThreads() throws Exception {
		APIClientConnection conn = support.login(Protocol.BINARY);
		assertTrue(conn.debug("threads").contains("\"main\""));
		assertEquals("Unknown debug command: heap", conn.debug("heap"));
		assertEquals("APIProtoMissing", assertThrows(APIException.class, () -> conn.debug("\r\n")).getMessageKey());
	}

	@Test
	void unknownCommandIsAnErrorAndTheConnectionGoesOn() throws Exception {
		APIClientConnection conn = support.login(Protocol.XML);
		conn.request(0x7ABCDEF0);
		ServiceException se = assertThrows(ServiceException.class, conn::call);
		assertEquals(APIException.class, se.getClass());
		assertEquals("APIUnknownCommand", se.getMessageKey());
		assertEquals("still here", conn.ping("still here"));
	}
}
