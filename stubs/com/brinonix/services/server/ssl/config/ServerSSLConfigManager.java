/*
 * Stand-in for the services-layer server (not the real engine): the server's SSL configuration manager,
 * built from the SSL configurations and global security settings kept in the stand-in's object
 * store (see server.manager.SSLManager and GlobalSecurityManager).
 */
package com.brinonix.services.server.ssl.config;

import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLException;

import com.brinonix.services.common.dbo.GlobalSecurityDBO;
import com.brinonix.services.common.dbo.SSLDBO;
import com.brinonix.services.common.ssl.config.SSLConfig;
import com.brinonix.services.common.ssl.config.SSLConfigManager;
import com.brinonix.services.server.api.ServerContext;
import com.brinonix.services.server.manager.GlobalSecurityManager;
import com.brinonix.services.server.manager.SSLManager;

public class ServerSSLConfigManager extends SSLConfigManager {

	private static ServerSSLConfigManager me = null;

	private ServerSSLConfigManager(SSLConfig in, SSLConfig out, SSLConfig ldap, boolean enabled, List<SSLConfig> all) {
		super(in, out, ldap, enabled);
		initSSLConfigs(all);
	}

	/** Built on first use from the stored settings; the inbound, outbound and LDAP configs are the ones the global settings name. */
	public static synchronized SSLConfigManager getInstance() throws SSLException {
		if (me == null) {
			ServerContext ctx = new ServerContext();
			try {
				List<SSLConfig> all = new ArrayList<SSLConfig>();
				for (SSLDBO dbo : SSLManager.findAll(ctx))
					all.add(new SSLConfig(dbo));
				GlobalSecurityDBO gs = GlobalSecurityManager.find(ctx);
				if (gs == null)
					me = new ServerSSLConfigManager(null, null, null, false, all);
				else
					me = new ServerSSLConfigManager(byUuid(all, gs.getSSLInJSSEServicesId()), byUuid(all, gs.getSSLOutJSSEServicesId()),
							byUuid(all, gs.getSSLOutJSSELdapsId()), gs.getSSLEnabled(), all);
			} finally {
				ctx.closeDBConnections();
			}
		}
		return me;
	}

	private static SSLConfig byUuid(List<SSLConfig> all, String uuid) {
		for (SSLConfig c : all)
			if (c.getUuid() != null && c.getUuid().equals(uuid))
				return c;
		return null;
	}

	/** The next getInstance reads the stored settings again. */
	public static synchronized void clearCachedObjects() {
		me = null;
	}
}
