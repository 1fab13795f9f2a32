/*
 * Stand-in for the services-layer server (not the real engine): its side of a security-context
 * login, where the token of a configured authentication mechanism stands for the password.
 */
package com.brinonix.services.server.security;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.brinonix.services.common.api.APIConstants;
import com.brinonix.services.common.api.APIRequest;
import com.brinonix.services.common.dbo.SecurityContextDBO;
import com.brinonix.services.common.security.context.ISecurityContext;
import com.brinonix.services.common.security.context.SecurityContextLoginData;
import com.brinonix.services.common.util.Base64;
import com.brinonix.services.server.dispatch.handler.ServerSession;
import com.brinonix.services.server.store.ObjectStore;

/**
 * Accepts the token with the implementation of the active security context that the server holds
 * for the token's OID (SecurityContextDBO, sent by the clients), and takes the user it names.
 */
public final class SecurityContextLogin {
	private static final Logger log = Logger.getLogger(SecurityContextLogin.class.getName());

	private SecurityContextLogin() {
	}

	/**
	 * @return the name of the user the token stands for (the session commands check that the server
	 *         holds that user), or null when no active security context takes the OID or the
	 *         implementation refuses the token
	 */
	public static String accept(ServerSession session, APIRequest req) {
		String oid = req.getString(APIConstants.KEY_LOGIN_OID);
		String token = req.getString(APIConstants.KEY_LOGIN_CUSTOM_TOKEN);
		if (oid == null || token == null) {
			return null;
		}
		ObjectStore store = ObjectStore.of(session.getServer());
		if (store == null) {
			return null;
		}
		for (SecurityContextDBO sc : store.list(SecurityContextDBO.class)) {
			if (!sc.getActive() || !oid.equals(sc.getOID())) {
				continue;
			}
			try {
				ISecurityContext impl = (ISecurityContext) Class.forName(sc.getJavaClassName()).getDeclaredConstructor().newInstance();
				impl.initialize(new Properties());
				SecurityContextLoginData data = impl.acceptSecContext(Base64.decode(token));
				return (data != null) ? data.getUsername() : null;
			} catch (Exception e) {
				log.log(Level.FINE, "Security context " + sc.getJavaClassName() + " refused the token", e);
				return null;
			}
		}
		return null;
	}
}
