import java.io.File;
import java.io.FileWriter;
import java.security.Principal;
import java.util.Arrays;

import org.apache.catalina.core.StandardEngine;
import org.apache.catalina.realm.GenericPrincipal;
import org.apache.catalina.realm.JAASRealm;

/**
 * Does Tomcat's part for the JAAS login module: a JAAS configuration that names the module, and
 * Tomcat's own JAASRealm calling authenticate(user, password). The module connects to the services
 * layer named in bfclient.conf (found as BFClientConf looks for it, e.g. -Dcom.brinonix.client.config=...).
 *
 * Usage: java -cp <classpath> examples/JaasLogin.java user password
 */
public class JaasLogin {
	public static void main(String[] args) throws Exception {
		// The JAAS configuration, as Tomcat reads it from java.security.auth.login.config.
		File jaasConfig = File.createTempFile("jaas", ".config");
		jaasConfig.deleteOnExit();
		try (FileWriter w = new FileWriter(jaasConfig)) {
			// The entry name must match the realm's app name set below; the module is required, so
			// its failure fails the login.
			w.write("BrinoNix {\n  com.brinonix.services.client.jfs.jaas.JazzAutomationLoginModule required;\n};\n");
		}
		System.setProperty("java.security.auth.login.config", jaasConfig.getAbsolutePath());

		// The realm as server.xml would declare it, in its engine.
		StandardEngine engine = new StandardEngine();
		engine.setName("Catalina");
		JAASRealm realm = new JAASRealm();
		realm.setContainer(engine);
		realm.setAppName("BrinoNix");
		// The cast to GenericPrincipal below reads the roles taken from principals of the role
		// class named next.
		realm.setUserClassNames("org.apache.catalina.realm.GenericPrincipal");
		realm.setRoleClassNames("com.brinonix.services.client.jfs.jaas.JazzAutomationRolePrincipal");
		realm.start();

		Principal p = realm.authenticate(args[0], args[1]);
		if (p == null) {
			System.out.println("null");
		} else {
			System.out.println(p.getName() + " " + Arrays.toString(((GenericPrincipal) p).getRoles()));
		}
		// A wrong password prints null, since authenticate returns null on a failed login.
		System.out.println(realm.authenticate(args[0], args[1] + "-wrong"));
		realm.stop();
	}
}
