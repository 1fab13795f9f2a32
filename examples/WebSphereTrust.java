import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Proxy;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.spi.NamingManager;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.LoginContext;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.brinonix.services.client.jfs.was.JazzAutomationTAI;
import com.brinonix.services.client.jfs.was.JazzAutomationUserRegistry;
import com.ibm.websphere.security.UserRegistry;
import com.ibm.wsspi.security.tai.TAIResult;
import com.ibm.wsspi.security.tai.TrustAssociationInterceptor;

/**
 * Does WebSphere's part for the trust association interceptor and the custom user registry: binds
 * the registry in JNDI, initializes both with their custom properties, and asks them what
 * WebSphere asks; then does its part for the JAAS login module. All connect to the services layer
 * named in bfclient.conf (found as BFClientConf looks for it, e.g. -Dcom.brinonix.client.config=...).
 *
 * Usage: java -cp <classpath> examples/WebSphereTrust.java user password
 */
public class WebSphereTrust {
	public static void main(String[] args) throws Exception {
		String user = args[0];
		String password = args[1];
		Properties props = new Properties();
		// The same properties serve both the registry and the interceptor.
		props.setProperty("bf_admin_user", user);
		props.setProperty("bf_admin_pass", password);

		// The custom user registry, initialized and bound in JNDI as "UserRegistry" as WebSphere does.
		UserRegistry registry = new JazzAutomationUserRegistry();
		registry.initialize(props);
		// A JNDI context whose lookup of "UserRegistry" gives the registry above; every other call
		// gives null. The builder can be set only once per JVM.
		NamingManager.setInitialContextFactoryBuilder(env -> e -> (Context) Proxy.newProxyInstance(
				Context.class.getClassLoader(), new Class<?>[] { Context.class },
				(proxy, method, a) -> method.getName().equals("lookup") && "UserRegistry".equals(String.valueOf(a[0])) ? registry : null));

		// The interceptor, with the same custom properties.
		TrustAssociationInterceptor tai = new JazzAutomationTAI();
		tai.initialize(props);
		// HTTP Basic credentials: Base64 of user:password in UTF-8.
		String basic = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes("UTF-8"));
		// One request with Basic credentials, then one with no Authorization header at all.
		for (String authorization : new String[] { basic, null }) {
			// Fresh per request, so a cookie shown belongs to that request's response.
			List<Cookie> cookies = new ArrayList<Cookie>();
			HttpServletRequest req = request("/jazz/web", authorization);
			System.out.println("request " + (authorization != null ? "with" : "without") + " a login: isTargetInterceptor="
					+ tai.isTargetInterceptor(req));
			TAIResult result = tai.negotiateValidateandEstablishTrust(req, response(cookies));
			// Credentials are printed only when a subject came back, and only the first cookie's
			// name is shown.
			System.out.println("  status=" + result.getStatus() + " principal=" + result.getAuthenticatedPrincipal()
					+ (result.getSubject() != null ? " credentials=" + new ArrayList<Object>(result.getSubject().getPublicCredentials()) : "")
					+ (cookies.isEmpty() ? "" : " cookie=" + cookies.get(0).getName()));
		}

		System.out.println("checkPassword(" + user + ") = " + registry.checkPassword(user, password));
		System.out.println("checkPassword(" + user + ", wrong) = " + registry.checkPassword(user, password + "-wrong"));
		// "*" is passed as the pattern and 0 as the limit.
		System.out.println("getUsers = " + registry.getUsers("*", 0).getList());
		System.out.println("getGroupsForUser(" + user + ") = " + registry.getGroupsForUser(user));
		System.out.println("isValidUser(" + user + ") = " + registry.isValidUser(user));
		System.out.println("isValidUser(nobody) = " + registry.isValidUser("nobody"));

		jaasLogin(user, password);
	}

	/**
	 * WebSphere's part for the JAAS login module: a JAAS configuration naming it with its options,
	 * a callback handler giving the user and password, login, the subject, then logout.
	 */
	static void jaasLogin(String user, String password) throws Exception {
		File jaasConfig = File.createTempFile("jaas", ".config");
		jaasConfig.deleteOnExit();
		try (FileWriter w = new FileWriter(jaasConfig)) {
			// The module receives the same bf_admin_user and bf_admin_pass values the properties
			// above carry.
			w.write("BrinoNixWAS {\n  com.brinonix.services.client.jfs.was.JazzAutomationLoginModule required\n    bf_admin_user=\"" + user
					+ "\" bf_admin_pass=\"" + password + "\";\n};\n");
		}
		System.setProperty("java.security.auth.login.config", jaasConfig.getAbsolutePath());
		// Answers only name and password callbacks; any other kind is left unanswered.
		CallbackHandler handler = callbacks -> {
			for (Callback callback : callbacks) {
				if (callback instanceof NameCallback) {
					((NameCallback) callback).setName(user);
				} else if (callback instanceof PasswordCallback) {
					((PasswordCallback) callback).setPassword(password.toCharArray());
				}
			}
		};
		// Must match the entry name written to the configuration above.
		LoginContext login = new LoginContext("BrinoNixWAS", handler);
		login.login();
		// The subject is read after login and before logout.
		for (Principal principal : login.getSubject().getPrincipals()) {
			System.out.println("JAAS login: principal=" + principal.getName() + " credentials="
					+ new ArrayList<Object>(login.getSubject().getPublicCredentials()));
		}
		login.logout();
		System.out.println("JAAS logout: done");
	}

	/** A servlet request for the URI, carrying the Authorization header if one is given. */
	static HttpServletRequest request(String uri, String authorization) {
		Map<String, String> headers = new HashMap<String, String>();
		if (authorization != null) {
			headers.put("Authorization", authorization);
		}
		// Methods not listed here return null.
		return (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(),
				new Class<?>[] { HttpServletRequest.class }, (proxy, method, a) -> {
					switch (method.getName()) {
					case "getRequestURI": return uri;
					case "getMethod": return "GET";
					// Header names are matched exactly, not case-insensitively.
					case "getHeader": return headers.get((String) a[0]);
					case "getHeaderNames": return Collections.enumeration(headers.keySet());
					// Empty enumerations rather than null, so callers can iterate them.
					case "getAttributeNames":
					case "getParameterNames": return Collections.emptyEnumeration();
					default: return null;
					}
				});
	}

	/** A servlet response that keeps the cookies it is given. */
	static HttpServletResponse response(List<Cookie> cookies) {
		return (HttpServletResponse) Proxy.newProxyInstance(HttpServletResponse.class.getClassLoader(),
				new Class<?>[] { HttpServletResponse.class }, (proxy, method, a) -> {
					// Every other call is ignored and returns null.
					if (method.getName().equals("addCookie")) {
						cookies.add((Cookie) a[0]);
					}
					return null;
				});
	}
}
