/*
 * Drives the trust interceptor, the custom user registry and the login module against a test
 * server. Dynamic proxies play JNDI and the servlet request and response. Setup runs in order: it
 * creates alice in the Builders group, writes bfclient.conf, installs RegistryContextFactory as
 * the JNDI factory, then initializes the registry and the interceptor with the admin login. The
 * registry and interceptor are static and shared by all tests, which check trust for Basic-auth
 * requests, JAAS login and logout, password checks, and user and group lookups.
 */
package com.brinonix.services.client.jfs.was;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.spi.InitialContextFactory;
import javax.security.auth.Subject;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.brinonix.services.ClientTestSupport;
import com.brinonix.services.client.api.APIClientConnection;
import com.brinonix.services.client.dbo.AccessGroup;
import com.brinonix.services.client.dbo.User;
import com.brinonix.services.common.api.Protocol;
import com.brinonix.services.common.config.BFClientConf;
import com.ibm.wsspi.security.tai.TAIResult;

/**
 * The WebSphere trust interceptor and custom user registry against the stand-in server, with the
 * test doing WebSphere's part (JNDI's "UserRegistry", servlet requests).
 */
class JazzAutomationWebSphereTest {

	@TempDir
	static Path dir;

	static ClientTestSupport support;
	/**
	 * The JNDI proxy hands out this same instance for lookups of "UserRegistry".
	 */
	static JazzAutomationUserRegistry registry = new JazzAutomationUserRegistry();
	static JazzAutomationTAI tai = new JazzAutomationTAI();

	/** WebSphere's JNDI, as far as the product looks in it: the user registry. */
	public static class RegistryContextFactory implements InitialContextFactory {
		@Override
		public Context getInitialContext(Hashtable<?, ?> env) {
			// Every Context method returns null except lookup of "UserRegistry", which returns the
			// static registry. String.valueOf makes a Name argument match as well as a String.
			return (Context) Proxy.newProxyInstance(Context.class.getClassLoader(), new Class<?>[] { Context.class },
					(proxy, method, a) -> method.getName().equals("lookup") && "UserRegistry".equals(String.valueOf(a[0])) ? registry : null);
		}
	}

	@BeforeAll
	static void start() throws Exception {
		support = ClientTestSupport.start();
		// a user of the services layer, in one access group
		APIClientConnection conn = support.login(Protocol.BINARY);
		User alice = new User(conn);
		alice.setLogin("alice");
		alice.setName("Alice");
		alice.setPassword("alice-Pass1");
		alice = alice.create();
		AccessGroup builders = new AccessGroup(conn);
		builders.setName("Builders");
		builders = builders.create();
		// Membership is added only after both objects exist; later tests expect alice's groups as
		// JazzUsers, then Builders.
		builders.addMemberUserUuid(alice.getUuid());

		Path conf = dir.resolve("bfclient.conf");
		// Files.write writes each string of the list as its own line.
		Files.write(conf, Arrays.asList("bf_services_hostname=127.0.0.1", "bf_services_tcp_port=" + support.getPort()));
		System.setProperty(BFClientConf.BFCLIENT_SYSTEM_PROPERTY, conf.toString());
		BFClientConf.reset();
		// Any InitialContext made in this JVM now comes from RegistryContextFactory, until stop
		// clears the property.
		System.setProperty(Context.INITIAL_CONTEXT_FACTORY, RegistryContextFactory.class.getName());
		Properties props = new Properties();
		props.setProperty("bf_admin_user", ClientTestSupport.USER);
		props.setProperty("bf_admin_pass", ClientTestSupport.PASSWORD);
		// Both objects read the admin login from bf_admin_user and bf_admin_pass, and the
		// interceptor's initialize must return 0.
		registry.initialize(props);
		assertEquals(0, tai.initialize(props));
	}

	@AfterAll
	static void stop() {
		System.clearProperty(Context.INITIAL_CONTEXT_FACTORY);
		System.clearProperty(BFClientConf.BFCLIENT_SYSTEM_PROPERTY);
		BFClientConf.reset();
		support.close();
	}

	/**
	 * Only the URI, headers and empty attribute and parameter enumerations are answered; every
	 * other method returns null. A null authorization adds no header, so
	 * getHeader("Authorization") is null. Header names are matched case-sensitively, because the
	 * map is a plain HashMap.
	 */
	private static HttpServletRequest request(String uri, String authorization) {
		Map<String, String> headers = new HashMap<String, String>();
		if (authorization != null) {
			headers.put("Authorization", authorization);
		}
		return (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(),
				new Class<?>[] { HttpServletRequest.class }, (proxy, method, a) -> {
					switch (method.getName()) {
					case "getRequestURI": return uri;
					case "getHeader": return headers.get((String) a[0]);
					case "getHeaderNames": return Collections.enumeration(headers.keySet());
					case "getAttributeNames":
					case "getParameterNames": return Collections.emptyEnumeration();
					default: return null;
					}
				});
	}

	/**
	 * Every Cookie passed to addCookie is appended to the given list for the test to inspect; all
	 * other calls return null.
	 */
	private static HttpServletResponse response(List<Cookie> cookies) {
		return (HttpServletResponse) Proxy.newProxyInstance(HttpServletResponse.class.getClassLoader(),
				new Class<?>[] { HttpServletResponse.class }, (proxy, method, a) -> {
					if (method.getName().equals("addCookie")) {
						cookies.add((Cookie) a[0]);
					}
					return null;
				});
	}

	/**
	 * Builds an HTTP Basic header from the base64 of user:password in the platform default
	 * charset; for example, user a with password b gives "Basic YTpi".
	 */
	private static String basic(String user, String password) {
		return "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes());
	}

	@Test
	void trustIsEstablishedForARequestCarryingAServicesLogin() throws Exception {
		HttpServletRequest req = request("/jazz/web", basic("alice", "alice-Pass1"));
		// A /jazz request carrying Basic credentials is one the interceptor claims.
		assertTrue(tai.isTargetInterceptor(req));
		List<Cookie> cookies = new ArrayList<Cookie>();
		TAIResult result = tai.negotiateValidateandEstablishTrust(req, response(cookies));

		assertEquals(HttpServletResponse.SC_OK, result.getStatus());
		assertEquals("alice", result.getAuthenticatedPrincipal());
		// The Subject's first public credential is a map keyed by the WSCREDENTIAL constants.
		Map<?, ?> credential = (Map<?, ?>) result.getSubject().getPublicCredentials().iterator().next();
		assertEquals("alice", credential.get(JazzAutomationUserAssertion.WSCREDENTIAL_SECURITYNAME));
		// the realm is the one the registry bound in JNDI gives
		assertEquals("user:<default>/alice", credential.get(JazzAutomationUserAssertion.WSCREDENTIAL_UNIQUEID));
		assertEquals(Arrays.asList("JazzUsers", "Builders"), credential.get(JazzAutomationUserAssertion.WSCREDENTIAL_GROUPS));
		// the login's session token comes back as the bf_session cookie
		assertEquals("bf_session", cookies.get(0).getName());
		assertFalse(cookies.get(0).getValue().isEmpty());
	}

	@Test
	void theLoginModuleLogsAUserInAndOut() throws Exception {
		// The module is given the admin login through its options, just as the registry and
		// interceptor got it through properties.
		Map<String, String> options = Map.of("bf_admin_user", ClientTestSupport.USER, "bf_admin_pass", ClientTestSupport.PASSWORD);
		Configuration config = new Configuration() {
			@Override
			public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
				return new AppConfigurationEntry[] { new AppConfigurationEntry(JazzAutomationLoginModule.class.getName(),
						AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, options) };
			}
		};
		// The handler assumes the module asks for the name at index 0 and the password at index 1.
		LoginContext login = new LoginContext("BrinoNix", new Subject(), callbacks -> {
			((NameCallback) callbacks[0]).setName(ClientTestSupport.USER);
			((PasswordCallback) callbacks[1]).setPassword(ClientTestSupport.PASSWORD.toCharArray());
		}, config);
		login.login();
		// The first principal on the Subject is the logged-in user.
		assertEquals(ClientTestSupport.USER, login.getSubject().getPrincipals().iterator().next().getName());
		Map<?, ?> credential = (Map<?, ?>) login.getSubject().getPublicCredentials().iterator().next();
		assertEquals(ClientTestSupport.USER, credential.get(JazzAutomationUserAssertion.WSCREDENTIAL_SECURITYNAME));
		// JAAS fails the logout when every module says it had nothing to log out
		login.logout();
	}

	@Test
	void trustIsRefusedForAWrongPasswordOrNoLogin() throws Exception {
		HttpServletRequest wrong = request("/jazz/web", basic(ClientTestSupport.USER, "wrong"));
		// The header is present, so the interceptor still claims the request, but trust is refused
		// with 403.
		assertTrue(tai.isTargetInterceptor(wrong));
		assertEquals(HttpServletResponse.SC_FORBIDDEN, tai.negotiateValidateandEstablishTrust(wrong, response(new ArrayList<Cookie>())).getStatus());

		HttpServletRequest none = request("/jazz/web", null);
		// Without an Authorization header the request is not claimed, and calling negotiate anyway
		// still gives 403.
		assertFalse(tai.isTargetInterceptor(none));
		assertEquals(HttpServletResponse.SC_FORBIDDEN, tai.negotiateValidateandEstablishTrust(none, response(new ArrayList<Cookie>())).getStatus());
		// requests outside /jazz are not the interceptor's, login or not
		assertFalse(tai.isTargetInterceptor(request("/other", basic(ClientTestSupport.USER, ClientTestSupport.PASSWORD))));
	}

	@Test
	void theRegistryChecksPasswordsWithTheServicesLayer() throws Exception {
		// checkPassword returns the security name on success, and null for a wrong password or an
		// unknown user rather than throwing.
		assertEquals(ClientTestSupport.USER, registry.checkPassword(ClientTestSupport.USER, ClientTestSupport.PASSWORD));
		assertNull(registry.checkPassword(ClientTestSupport.USER, "wrong"));
		assertNull(registry.checkPassword("nobody", ClientTestSupport.PASSWORD));
	}

	@Test
	void theRegistryLooksUpUsersAndGroups() throws Exception {
		// The realm is <default>, the same text that appears in the unique id
		// user:<default>/alice.
		assertEquals("<default>", registry.getRealm());
		// The pattern "*" with 0 as the second argument lists alice among the users; the list's
		// text is the failure message.
		assertTrue(registry.getUsers("*", 0).getList().contains("alice"), String.valueOf(registry.getUsers("*", 0).getList()));
		assertTrue(registry.isValidUser("alice"));
		assertEquals(Arrays.asList("JazzUsers", "Builders"), registry.getGroupsForUser("alice"));
		// The admin's list has JazzAdmins after JazzUsers, just as alice's has Builders after it.
		assertEquals(Arrays.asList("JazzUsers", "JazzAdmins"), registry.getGroupsForUser(ClientTestSupport.USER));
		assertEquals(Arrays.asList("alice"), registry.getUsersForGroup("Builders", 0).getList());
		assertTrue(registry.getGroups("*", 0).getList().containsAll(Arrays.asList("JazzUsers", "JazzAdmins", "Builders")));
		assertTrue(registry.isValidGroup("JazzUsers"));
		assertTrue(registry.isValidGroup("Builders"));
		// A name that is neither a built-in group nor a server group is not valid.
		assertFalse(registry.isValidGroup("Nobodies"));
	}

	@Test
	void anUnknownUserIsNotValidAndHasOnlyTheBuiltInGroup() throws Exception {
		// the registry reports an unknown user this way; it raises no EntryNotFoundException
		assertFalse(registry.isValidUser("nobody"));
		// Even an unknown name is given the JazzUsers group.
		assertEquals(Arrays.asList("JazzUsers"), registry.getGroupsForUser("nobody"));
	}
}
