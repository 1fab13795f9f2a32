/*
 * Builds two key pairs and a trust store for each, once for the class, then starts the server with
 * an SSL listener on the first pair. Each test writes a bfclient.conf through conf, which sets the
 * system property and resets BFClientConf so the next connection reads the new file. The tests
 * check four cases. A store holding the server's certificate lets login and ping succeed, while
 * the other store makes the constructor fail with an IOException. Undefined key store refs fail
 * with a message naming the ref, and a cipher override lets a connection succeed where the LOW
 * group alone fails. After each test the property is cleared and the config reset, so no file
 * leaks into the next test.
 */
package com.brinonix.services.client.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.brinonix.services.ClientTestSupport;
import com.brinonix.services.common.config.BFClientConf;
import com.brinonix.services.common.ssl.KeyTool;
import com.brinonix.services.common.ssl.provider.JSSEProviderFactory;
import com.brinonix.services.common.ssl.provider.SunJSSEProvider;

/**
 * The SSL connection: the stand-in server's SSL port, and SecureAPIClientConnection through the
 * product's SSL engine, configuration (bfclient.conf) and JSSE provider.
 */
class SecureAPIClientConnectionTest {

	@TempDir
	static Path dir;

	static ClientTestSupport support;
	static int sslPort;
	static Path trusted;
	static Path untrusted;

	@BeforeAll
	static void start() throws Exception {
		// Runs before any SSL context is built, since most configurations below request TLSv1.
		KeyTool.allowTLSv1();
		Path serverStore = KeyTool.keyPair(dir.resolve("server.p12"), "server", "serverpw");
		Path otherStore = KeyTool.keyPair(dir.resolve("other.p12"), "other", "otherpw");
		// This store holds the server's certificate; the untrusted store holds only the other
		// pair's, so the server's certificate cannot be validated against it.
		trusted = KeyTool.trustStore(dir.resolve("trusted.p12"), serverStore, "server", "serverpw", "trustpw");
		untrusted = KeyTool.trustStore(dir.resolve("untrusted.p12"), otherStore, "other", "otherpw", "trustpw");
		support = ClientTestSupport.start();
		// Port 0 lets the system pick a free port; the port actually bound is returned and written
		// into every configuration.
		sslPort = support.getServer().startSSL(0, serverStore.toString(), "serverpw");
	}

	@AfterAll
	static void stop() {
		support.close();
	}

	@AfterEach
	void forgetConf() {
		// Clearing the property and resetting the cached config keeps the file from this test out
		// of the one that runs next.
		System.clearProperty(BFClientConf.BFCLIENT_SYSTEM_PROPERTY);
		BFClientConf.reset();
	}

	/** bfclient.conf for the server's SSL port with one key store block, plus the given lines. */
	private static void conf(Path trustStore, String... lines) throws IOException {
		Path conf = dir.resolve("bfclient.conf");
		StringBuilder sb = new StringBuilder();
		// The host and port come first, then the caller's lines, then one key store block aliased
		// "trust", which bf_ssl_truststore_ref=trust points at.
		sb.append("bf_services_hostname=127.0.0.1\n").append("bf_services_ssl_port=").append(sslPort).append('\n');
		for (String line : lines) {
			sb.append(line).append('\n');
		}
		sb.append("bf_keystore_alias=trust\n").append("bf_keystore_location=").append(trustStore).append('\n')
				.append("bf_keystore_type=PKCS12\n").append("bf_keystore_password=trustpw\n");
		Files.writeString(conf, sb);
		System.setProperty(BFClientConf.BFCLIENT_SYSTEM_PROPERTY, conf.toString());
		// Without the reset, the already-loaded configuration would still be used and the new file
		// would be ignored.
		BFClientConf.reset();
	}

	private static void loginAndPing(SecureAPIClientConnection conn) throws Exception {
		try {
			assertNotNull(conn.authUser(ClientTestSupport.USER, ClientTestSupport.PASSWORD));
			assertEquals("over ssl", conn.ping("over ssl"));
		} finally {
			// Closed in finally so that a failed assertion does not leave the connection open on
			// the shared server.
			conn.close();
		}
	}

	@Test
	void connectsLogsInAndPingsWithTheConfiguredTrustStore() throws Exception {
		conf(trusted, "bf_ssl_protocol=TLSv1", "bf_ssl_cipher_group=HIGH", "bf_ssl_truststore_ref=trust");
		loginAndPing(new SecureAPIClientConnection());
		// After a successful connection, the provider factory must have chosen the Sun JSSE
		// provider.
		assertTrue(JSSEProviderFactory.getInstance() instanceof SunJSSEProvider);
		// TLS names the context's algorithm, not one version to enable
		conf(trusted, "bf_ssl_protocol=TLS", "bf_ssl_cipher_group=HIGH", "bf_ssl_truststore_ref=trust");
		loginAndPing(new SecureAPIClientConnection());
	}

	@Test
	void refusesAServerCertificateTheTrustStoreLacks() throws Exception {
		conf(untrusted, "bf_ssl_protocol=TLSv1", "bf_ssl_cipher_group=HIGH", "bf_ssl_truststore_ref=trust");
		// The handshake happens in the constructor, so an untrusted certificate shows up as an
		// IOException from new.
		assertThrows(IOException.class, SecureAPIClientConnection::new);
	}

	@Test
	void refusesAConfigurationWhoseKeyStoresAreNotDefined() throws Exception {
		conf(trusted, "bf_ssl_protocol=TLSv1", "bf_ssl_cipher_group=HIGH", "bf_ssl_keystore_ref=none", "bf_ssl_truststore_ref=none");
		IOException e = assertThrows(IOException.class, SecureAPIClientConnection::new);
		// The error must name the undefined ref ("none"), and its message is shown if the check
		// fails.
		assertTrue(e.getMessage().contains("none"), e.getMessage());
	}

	@Test
	void theCipherOverrideTakesThePlaceOfTheCipherGroup() throws Exception {
		// the LOW group alone offers only anonymous and NULL suites, which the server refuses
		conf(trusted, "bf_ssl_protocol=TLSv1", "bf_ssl_cipher_group=LOW", "bf_ssl_truststore_ref=trust");
		assertThrows(IOException.class, SecureAPIClientConnection::new);
		// The group stays LOW while the override names a single suite; the connection now
		// succeeds, so the override's suite is the one offered.
		conf(trusted, "bf_ssl_protocol=TLSv1", "bf_ssl_cipher_group=LOW", "bf_ssl_cipher_override=TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA",
				"bf_ssl_truststore_ref=trust");
		loginAndPing(new SecureAPIClientConnection());
	}

	@Test
	void withoutASSLConfigurationBypassesTheCertificateCheck() throws Exception {
		// Points the property at a file that does not exist. The assumption below skips the test
		// if a bfclient.conf is found elsewhere anyway.
		System.setProperty(BFClientConf.BFCLIENT_SYSTEM_PROPERTY, dir.resolve("none").toString());
		BFClientConf.reset();
		assumeTrue(BFClientConf.get().getLoadedFromLocation() == null, "a bfclient.conf was found on the search path");
		// The host-and-port constructor with no SSL configuration must still connect, even though
		// no store holds the server's certificate.
		loginAndPing(new SecureAPIClientConnection("127.0.0.1", sslPort));
	}
}
