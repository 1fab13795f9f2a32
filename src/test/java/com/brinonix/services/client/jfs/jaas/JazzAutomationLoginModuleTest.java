/*
 * Starts a server through Main.start and creates user carol over the binary API. It then points
 * the client configuration and the JVM-wide JAAS Configuration at that server, so a Tomcat
 * JAASRealm for the BrinoNix application authenticates through JazzAutomationLoginModule. Setup
 * runs in order: the user exists and bfclient.conf is loaded before the realm starts. stop
 * restores the earlier Configuration, clears the property and reloads BFClientConf, so later test
 * classes see the defaults again.
 */
package com.brinonix.services.client.jfs.jaas;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;

import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;

import org.apache.catalina.core.StandardEngine;
import org.apache.catalina.realm.GenericPrincipal;
import org.apache.catalina.realm.JAASRealm;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.brinonix.services.client.api.APIClientConnection;
import com.brinonix.services.client.dbo.User;
import com.brinonix.services.common.api.Protocol;
import com.brinonix.services.common.config.BFClientConf;
import com.brinonix.services.server.Main;

/** Tomcat's JAASRealm logs web users in against the services layer through the module. */
class JazzAutomationLoginModuleTest {
	static Main server;
	/**
	 * previous is the JAAS Configuration in force before the test, restored in stop; it is null
	 * when reading it threw.
	 */
	static Configuration previous;
	static JAASRealm realm;

	@BeforeAll
	static void start(@TempDir Path dir) throws Exception {
		// Main.start is given port 0, and the actual port is always read back through getPort.
		server = Main.start(0, "root", "r00t-Pass");
		// a user of the services layer, made through the API
		APIClientConnection conn = new APIClientConnection("127.0.0.1", server.getPort(), Protocol.BINARY);
		conn.authUser("root", "r00t-Pass");
		User carol = new User(conn);
		carol.setLogin("carol");
		carol.setPassword("car0l-Pass");
		carol.create();
		conn.close();
		// The file gives only the host and port, and reset makes BFClientConf read the file named
		// by the new property.
		Path conf = Files.writeString(dir.resolve("bfclient.conf"), "bf_services_hostname=127.0.0.1\nbf_services_tcp_port=" + server.getPort() + "\n");
		System.setProperty(BFClientConf.BFCLIENT_SYSTEM_PROPERTY, conf.toString());
		BFClientConf.reset();
		try {
			// getConfiguration can throw SecurityException when no default configuration can be
			// built; then null is kept and set back in stop.
			previous = Configuration.getConfiguration();
		} catch (SecurityException e) {
			previous = null;
		}
		// The JAAS configuration names the module for the realm's application.
		Configuration.setConfiguration(new Configuration() {
			@Override
			public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
				// Any other application name gets null, meaning JAAS has no entry for it. BrinoNix
				// gets one REQUIRED entry for the module, with an empty options map.
				return !"BrinoNix".equals(name) ? null : new AppConfigurationEntry[] { new AppConfigurationEntry(
						JazzAutomationLoginModule.class.getName(), AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, new HashMap<String, Object>()) };
			}
		});
		StandardEngine engine = new StandardEngine();
		engine.setName("Catalina");
		realm = new JAASRealm();
		// The realm is given a bare engine as its container before start.
		realm.setContainer(engine);
		realm.setAppName("BrinoNix");
		// The user class names choose which principal in the module's Subject becomes the user
		// principal, and the role class names choose which principals become roles.
		realm.setUserClassNames(GenericPrincipal.class.getName());
		realm.setRoleClassNames(JazzAutomationRolePrincipal.class.getName());
		realm.start();
	}

	@AfterAll
	static void stop() throws Exception {
		realm.stop();
		Configuration.setConfiguration(previous);
		System.clearProperty(BFClientConf.BFCLIENT_SYSTEM_PROPERTY);
		BFClientConf.reset();
		server.stop();
	}

	@Test
	void logsInWithTheUsersRolesAndLogsOut() throws Exception {
		// A successful authenticate returns a GenericPrincipal whose roles come from the module's
		// JazzAutomationRolePrincipal entries.
		GenericPrincipal p = (GenericPrincipal) realm.authenticate("carol", "car0l-Pass");
		assertEquals("carol", p.getName());
		assertArrayEquals(new String[] { "JazzUsers" }, p.getRoles());
		// The module's own principal holds the session token.
		GenericPrincipal user = (GenericPrincipal) p.getUserPrincipal();
		assertEquals("carol", user.getName());
		assertNotNull(user.getPassword());
		p.logout();
		// Logging out again ends nothing: the module has no login left.
		assertThrows(Exception.class, p::logout);
		// root is also an admin and a manager
		assertArrayEquals(new String[] { "JazzAdmins", "JazzUsers", "managers" }, ((GenericPrincipal) realm.authenticate("root", "r00t-Pass")).getRoles());
	}

	@Test
	void aWrongPasswordGivesNoPrincipal() {
		// A wrong password and an unknown login both give null, not an exception.
		assertNull(realm.authenticate("carol", "wrong"));
		assertNull(realm.authenticate("nobody", "r00t-Pass"));
	}
}
