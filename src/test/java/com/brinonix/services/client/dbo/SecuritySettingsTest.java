/*
 * Exercises the client-side security records end to end over one shared binary-protocol
 * connection: LDAP, SSO and security-context records, the global security record, password
 * encryption classes, key stores and SSL settings, the rewrite of a client config file from those
 * settings, and one user's preferences. A support instance is started and logged in once before
 * the tests and closed after all of them. Each test creates records, reads them back through the
 * static finders, changes them, deletes them, and then checks that the finders no longer return
 * them. Everything stored through the connection is shared by all tests of the class.
 */
package com.brinonix.services.client.dbo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.brinonix.services.ClientTestSupport;
import com.brinonix.services.client.api.APIClientConnection;
import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.Protocol;
import com.brinonix.services.common.dbo.SSLDBO;

/** Security settings and a user's preferences through the client classes against the stand-in. */
class SecuritySettingsTest {
	/**
	 * Set once in start and closed in stop, so every test shares the same instance.
	 */
	static ClientTestSupport support;
	static APIClientConnection conn;

	@BeforeAll
	static void start() throws Exception {
		support = ClientTestSupport.start();
		conn = support.login(Protocol.BINARY);
	}

	@AfterAll
	static void stop() {
		support.close();
	}

	@Test
	void ldapSsoAndSecurityContexts() throws Exception {
		LDAP ldap = new LDAP(conn);
		ldap.setDomain("corp");
		ldap.setHost("ldap.example.com");
		ldap.create();
		assertEquals(List.of("corp"), LDAP.findAllDomains(conn));
		// No LDAP record is the default until makeDefault names one, so the finder returns null
		// rather than throwing.
		assertNull(LDAP.findDefault(conn));
		// makeDefault takes the uuid that create assigned, so create must run first.
		LDAP.makeDefault(conn, ldap.getUuid());
		assertEquals("ldap.example.com", LDAP.findDefault(conn).getHost());
		ldap.setHost("ldaps.example.com");
		ldap.update();
		assertEquals("ldaps.example.com", LDAP.findByDomain(conn, "corp").getHost());
		ldap.delete();
		// Deleting the default record also clears the default, so the finder is back to null.
		assertNull(LDAP.findDefault(conn));

		SSO sso = new SSO(conn);
		sso.setJavaClassName("com.example.Interceptor");
		sso.setActive(true);
		sso.create();
		assertEquals(sso.getUuid(), SSO.findByJavaClassName(conn, "com.example.Interceptor").getUuid());
		// A lookup by a class name that has no record yields null, not an exception.
		assertNull(SSO.findByJavaClassName(conn, "com.example.Other"));
		sso.setDescription("front door");
		sso.update();
		assertEquals("front door", SSO.findByUuid(conn, sso.getUuid()).getDescription());
		sso.delete();
		assertTrue(SSO.findAll(conn).isEmpty());

		SecurityContext context = new SecurityContext(conn);
		context.setJavaClassName("com.example.Context");
		context.setOID("1.2.3");
		context.create();
		assertEquals("1.2.3", SecurityContext.findByJavaClassName(conn, "com.example.Context").getOID());
		context.delete();
		assertNull(SecurityContext.findByJavaClassName(conn, "com.example.Context"));
	}

	@Test
	void globalSecurityPasswordsKeyStoresAndSsl() throws Exception {
		// No global record exists yet; the update below stores one without any create call.
		assertNull(GlobalSecurity.findGlobalSecurity(conn));
		GlobalSecurity global = new GlobalSecurity(conn);
		global.setSSLEnabled(true);
		global.setFIPSEnabled(true);
		global.update();
		assertTrue(GlobalSecurity.findGlobalSecurity(conn).getFIPSEnabled());

		PasswordEncrypt encrypt = new PasswordEncrypt(conn);
		encrypt.setAlias("aes");
		encrypt.setJavaClassName("com.example.Aes");
		encrypt.create();
		assertEquals(encrypt.getUuid(), PasswordEncrypt.findByAlias(conn, "aes").getUuid());
		encrypt.delete();
		assertTrue(PasswordEncrypt.findAll(conn).isEmpty());

		String secret = Password.encrypt(conn, "s3cret");
		// The encrypted form differs from the clear text, and decrypting through the same
		// connection gives the clear text back.
		assertNotEquals("s3cret", secret);
		assertEquals("s3cret", Password.decrypt(conn, secret));

		KeyStore store = new KeyStore(conn);
		store.setAlias("server");
		store.setType("PKCS12");
		store.setLocation("/etc/brinonix/server.p12");
		store.create();
		assertTrue(KeyStore.findTypes(conn).contains("PKCS12"));
		assertEquals("/etc/brinonix/server.p12", KeyStore.findByAlias(conn, "server").getLocation());

		SSL ssl = new SSL(conn);
		ssl.setAlias("inbound");
		// The SSL record refers to the key store by the store's uuid, so the store is created
		// first and deleted after the SSL record.
		ssl.setKeyStoreId(store.getUuid());
		ssl.setProtocol(SSLDBO.Protocol.TLS);
		ssl.create();
		ssl.setClientCertAlias("client");
		ssl.update();
		SSL found = SSL.findByAlias(conn, "inbound");
		assertEquals(store.getUuid(), found.getKeyStoreId());
		assertEquals("client", found.getClientCertAlias());
		ssl.delete();
		store.delete();
		assertTrue(SSL.findAll(conn).isEmpty() && KeyStore.findAll(conn).isEmpty());
	}

	@Test
	void bfClientConfUpdatedFromTheSettings(@TempDir Path dir) throws Exception {
		SSL ssl = new SSL(conn);
		ssl.setAlias("outbound");
		ssl.setProtocol(SSLDBO.Protocol.TLSv1);
		ssl.create();
		GlobalSecurity global = new GlobalSecurity(conn);
		global.setSSLEnabled(true);
		// The outbound SSL record is linked by uuid, and its TLSv1 protocol is the value the
		// config rewrite writes.
		global.setSSLOutJSSEServicesId(ssl.getUuid());
		global.update();
		// Input lines are a preferred protocol, an SSL usage, a commented-out protocol line and a
		// live protocol line.
		Path conf = Files.writeString(dir.resolve("bfclient.conf"), "bf_services_preferred_protocol=tcp\nbf_ssl_usage=jsse\n#bf_ssl_protocol=SSL\nbf_ssl_protocol=SSL\n");
		// Traced on the expected output: with SSL enabled, tcp becomes ssl, the usage line is
		// kept, the commented line is left alone, and the live protocol line takes the linked
		// record's TLSv1; the call reports true.
		assertTrue(SSL.updateBfClient(conn, conf.toString(), true));
		assertEquals(List.of("bf_services_preferred_protocol=ssl", "bf_ssl_usage=jsse", "#bf_ssl_protocol=SSL", "bf_ssl_protocol=TLSv1"),
				Files.readAllLines(conf));
	}

	@Test
	void preferencesOfAUser() throws Exception {
		User user = new User(conn);
		user.setLogin("fay");
		user.create();
		Preference theme = new Preference(conn);
		// The preference is tied to the user by the user's uuid, which exists only after create.
		theme.setUserUuid(user.getUuid());
		theme.setName("theme");
		theme.setValue("dark");
		theme.create();
		assertEquals("dark", Preference.findByNameAndUser(conn, "theme", user.getUuid()).getValue());
		theme.setValue("light");
		theme.update();
		// Exactly one preference remains and it holds the new value, so update changed the row
		// rather than adding a second one.
		assertEquals(List.of("light"), Preference.findAllByUser(conn, user.getUuid()).stream().map(Preference::getValue).toList());
		theme.delete();
		assertTrue(Preference.findAllByUser(conn, user.getUuid()).isEmpty());
	}

	@Test
	void errorPaths() throws Exception {
		// Errors are told apart by message key: an unknown LDAP uuid and an empty uuid give
		// GenericInvalid, an empty password gives APIProtoMissing, and updating a preference that
		// was never created gives APIObjectDead.
		assertEquals("GenericInvalid", assertThrows(APIException.class, () -> LDAP.makeDefault(conn, "no-such-ldap")).getMessageKey());
		assertEquals("APIProtoMissing", assertThrows(APIException.class, () -> Password.encrypt(conn, "")).getMessageKey());
		Preference none = new Preference(conn);
		assertEquals("APIObjectDead", assertThrows(APIException.class, none::update).getMessageKey());
		assertEquals("GenericInvalid", assertThrows(APIException.class, () -> Preference.deleteByUuid(conn, "")).getMessageKey());
	}
}
