/*
 * Sets up both ends of a token login. On the server, an active SecurityContext record names
 * DigestSecurityContext for the custom OID. On the client, bfclient.conf names the same class and
 * no user or password. Each test steers the client through the static DigestSecurityContext.user
 * before logging in, and stop clears it. The context record is shared, so the test that
 * deactivates it turns it back on in finally.
 */
package com.brinonix.services.client.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.brinonix.services.ClientTestSupport;
import com.brinonix.services.client.api.APIClientConnection;
import com.brinonix.services.client.dbo.SecurityContext;
import com.brinonix.services.common.ServiceException;
import com.brinonix.services.common.api.Protocol;
import com.brinonix.services.common.config.BFClientConf;
import com.brinonix.services.common.security.context.SecurityContextException;
import com.brinonix.services.common.security.context.SecurityContextLoginData;

/** Login with the token of the security context named in bfclient.conf instead of a password. */
class ClientSecurityContextControllerTest {
	static ClientTestSupport support;
	/**
	 * The server's context record is kept so a test can switch it off and back on with update.
	 */
	static SecurityContext context;

	@BeforeAll
	static void start(@TempDir Path dir) throws Exception {
		support = ClientTestSupport.start();
		// The server's side: an active security context for the OID, with its implementation.
		context = new SecurityContext(support.login(Protocol.BINARY));
		context.setJavaClassName(DigestSecurityContext.class.getName());
		context.setOID(SecurityContextLoginData.CustomOID);
		context.setActive(true);
		// create returns the server's copy, and that copy is the one later updates go through.
		context = context.create();
		// The client's side: bfclient.conf names the implementation and no user or password.
		Path conf = dir.resolve("bfclient.conf");
		Files.writeString(conf, "bf_services_hostname=127.0.0.1\nbf_services_tcp_port=" + support.getPort()
				+ "\nbf_security_context_impl=" + DigestSecurityContext.class.getName() + "\n");
		System.setProperty(BFClientConf.BFCLIENT_SYSTEM_PROPERTY, conf.toString());
		BFClientConf.reset();
	}

	@AfterAll
	static void stop() {
		System.clearProperty(BFClientConf.BFCLIENT_SYSTEM_PROPERTY);
		BFClientConf.reset();
		DigestSecurityContext.user = null;
		support.close();
	}

	@Test
	void logsInWithTheSecurityContextToken() throws Exception {
		DigestSecurityContext.user = ClientTestSupport.USER;
		APIClientConnection conn = new APIClientConnection();
		APIClientConnection again = new APIClientConnection();
		try {
			// With null user and password, the login uses a token from the configured context, and
			// the call returns the session token.
			String token = conn.authUser(null, null);
			assertFalse(token.isEmpty());
			// The token the server gave stands for the session on a new connection.
			again.authToken(token);
		} finally {
			conn.close();
			again.close();
		}
	}

	@Test
	void refusesAUserTheServerDoesNotKnowAndAnInactiveContext() throws Exception {
		APIClientConnection conn = new APIClientConnection();
		try {
			// The token for stranger carries a correct digest, so the context accepts it, yet the
			// login still fails.
			DigestSecurityContext.user = "stranger";
			assertThrows(ServiceException.class, () -> conn.authUser(null, null));
			DigestSecurityContext.user = ClientTestSupport.USER;
			// A known user then fails too once the server's context record is inactive.
			context.setActive(false);
			context.update();
			assertThrows(ServiceException.class, () -> conn.authUser(null, null));
		} finally {
			// Switching the context back on in finally keeps it active for the other tests, even
			// when an assertion failed.
			context.setActive(true);
			context.update();
			conn.close();
		}
	}

	@Test
	void failsWithoutTargetHostOrToken() {
		SecurityContextException e = assertThrows(SecurityContextException.class,
				() -> ClientSecurityContextController.getInstance().initSecContext(null, ""));
		assertEquals("The target host passed into initSecContext is null.", e.getMessage());
		// With a host given but no user set, DigestSecurityContext returns no token and the
		// controller throws.
		DigestSecurityContext.user = null;
		assertThrows(SecurityContextException.class,
				() -> ClientSecurityContextController.getInstance().initSecContext(null, "127.0.0.1"));
	}
}
