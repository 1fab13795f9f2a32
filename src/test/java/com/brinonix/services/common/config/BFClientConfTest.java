/*
 * Starts one server for the class and writes bfclient.conf files into a fresh temporary directory
 * for each test. The tests check how BFClientConf finds, parses and uses those files: logging in
 * from the file alone, password encryption in a child JVM, the search from the system property to
 * the plug-in path, and parsing of keystore blocks and SSL sections. clear undoes the property,
 * the plug-in path and the loaded configuration after each test.
 */
package com.brinonix.services.common.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.brinonix.services.ClientTestSupport;
import com.brinonix.services.client.api.APIClientConnection;
import com.brinonix.services.common.security.ChildJava;

/** bfclient.conf, found as BFClientConf looks for it, is all a client needs to log in. */
class BFClientConfTest {
	static ClientTestSupport support;

	@TempDir
	Path dir;

	@BeforeAll
	static void start() throws Exception {
		support = ClientTestSupport.start();
	}

	@AfterAll
	static void stop() {
		support.close();
	}

	@AfterEach
	void clear() {
		System.clearProperty(BFClientConf.BFCLIENT_SYSTEM_PROPERTY);
		BFClientConf.setPluginPath(null);
		BFClientConf.reset();
	}

	/**
	 * Creates the directory if needed and writes a comment line, the host, this server's port,
	 * realm <default>, the test admin user and the given password. It returns the file's path.
	 */
	private Path conf(Path in, String password) throws Exception {
		Files.createDirectories(in);
		return Files.writeString(in.resolve("bfclient.conf"), "# client settings\nbf_services_hostname=127.0.0.1\n"
				+ "bf_services_tcp_port=" + support.getPort() + "\nbf_login_realm=<default>\n"
				+ "bf_login_user=" + ClientTestSupport.USER + "\nbf_login_password=" + password + "\n");
	}

	@Test
	void logsInFromBfclientConfAlone() throws Exception {
		Path conf = conf(dir, ClientTestSupport.PASSWORD);
		System.setProperty(BFClientConf.BFCLIENT_SYSTEM_PROPERTY, conf.toString());
		BFClientConf.reset();
		BFClientConf bfcc = BFClientConf.get();
		// The recorded location is the file's canonical path.
		assertEquals(conf.toFile().getCanonicalPath(), bfcc.getLoadedFromLocation());
		assertEquals("127.0.0.1", bfcc.getServicesHostName());
		assertEquals(support.getPort(), bfcc.getServicesTCPPort());
		assertEquals("<default>", bfcc.getLoginRealm());
		assertEquals(ClientTestSupport.USER, bfcc.getLoginUser());
		assertEquals(ClientTestSupport.PASSWORD, bfcc.getLoginPass());

		APIClientConnection conn = new APIClientConnection();
		try {
			// authUser with nulls takes the user and password from the file; a non-empty token
			// means the login worked.
			assertFalse(conn.authUser(null, null).isEmpty());
		} finally {
			conn.close();
		}
	}

	@Test
	void anEncryptedPasswordLogsInToo() throws Exception {
		// With encryption on, the client encrypts the plain password in its bfclient.conf with a
		// key file it makes beside it, and logs in from the encrypted password from then on.
		Path conf = conf(dir, ClientTestSupport.PASSWORD);
		// The flag goes at the top of the file, and the rest stays as written.
		Files.writeString(conf, "bf_pw_crypt_enabled=true\n" + Files.readString(conf));
		List<String> props = List.of("-D" + BFClientConf.BFCLIENT_SYSTEM_PROPERTY + "=" + conf);
		// ConfLogin runs in a child JVM that is given only the property, and its output must
		// report a token.
		ChildJava.Result first = ChildJava.run(dir, props, ConfLogin.class);
		assertTrue(first.output.contains("token="), first.output);
		// After the first run, the file's password line has been rewritten in bfcrypt form and
		// bfpwcrypt.conf sits beside it.
		assertTrue(Files.readString(conf).contains("bf_login_password={bfcrypt:"));
		assertTrue(Files.exists(dir.resolve("bfpwcrypt.conf")));

		// The second run starts from the rewritten file and must log in again.
		ChildJava.Result second = ChildJava.run(dir, props, ConfLogin.class);
		assertTrue(second.output.contains("token="), second.output);
	}

	@Test
	void findsTheFileAsItSearches() throws Exception {
		// A directory named by the property holds bfclient.conf.
		conf(dir.resolve("a"), "pa");
		System.setProperty(BFClientConf.BFCLIENT_SYSTEM_PROPERTY, dir.resolve("a").toString());
		// The property may name a directory, in which case the bfclient.conf inside it is read,
		// giving pa.
		assertEquals("pa", BFClientConf.loadBFClientConf().getLoginPass());
		// A path that does not exist gives way to the plug-in path.
		conf(dir.resolve("b"), "pb");
		System.setProperty(BFClientConf.BFCLIENT_SYSTEM_PROPERTY, dir.resolve("none").toString());
		// The property now names a missing path, so the file in the plug-in path b is read, giving
		// pb.
		BFClientConf.setPluginPath(dir.resolve("b").toString());
		assertEquals("pb", BFClientConf.get().getLoginPass());
	}

	@Test
	void keystoreBlocksAndOpenSSLSettings() throws Exception {
		// The text holds one keystore block of three keys, an openssl section whose cert alias is
		// skipped, a jsse section setting alias mine, a commented-out realm and a port that is not
		// a number.
		String text = "bf_keystore_alias=jsse_truststore\nbf_keystore_type=JKS\nbf_keystore_password=tp\n"
				+ "bf_login_user=u1\n"
				+ "bf_ssl_usage=openssl\nbf_ssl_protocol=TLSv1\nbf_ssl_cert_alias=skipped\n"
				+ "bf_ssl_usage=jsse\nbf_ssl_cert_alias=mine\n"
				+ "#bf_login_realm=commented\nbf_services_tcp_port=not-a-number\n";
		// The input is parsed from a stream, with "test" given as its location.
		BFClientConf bfcc = BFClientConf.load(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), "test");
		List<Map<String, String>> keystores = bfcc.getKeyStoreList();
		// The three bf_keystore_ lines form one map in the list.
		assertEquals(1, keystores.size());
		assertEquals(Map.of("bf_keystore_alias", "jsse_truststore", "bf_keystore_type", "JKS", "bf_keystore_password", "tp"),
				keystores.get(0));
		assertEquals("u1", bfcc.getLoginUser());
		// Only the jsse section's alias is kept, so mine wins over skipped.
		assertEquals("mine", bfcc.getSSLCertAlias());
		// The commented-out realm line is ignored, so no realm is set.
		assertEquals(null, bfcc.getLoginRealm());
		// The unparsable port gives 3966.
		assertEquals(3966, bfcc.getServicesTCPPort());
	}
}
