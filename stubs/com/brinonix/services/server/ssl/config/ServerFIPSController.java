/*
 * Stand-in for the services-layer server (not the real engine): the server's decider on FIPS mode,
 * which follows the stored global security settings (see server.manager.GlobalSecurityManager).
 */
package com.brinonix.services.server.ssl.config;

import javax.net.ssl.SSLException;

import com.brinonix.services.common.dbo.GlobalSecurityDBO;
import com.brinonix.services.common.ssl.config.FIPSController;
import com.brinonix.services.common.ssl.provider.JSSEProviderFactory;
import com.brinonix.services.server.api.ServerContext;
import com.brinonix.services.server.manager.GlobalSecurityManager;

public class ServerFIPSController implements FIPSController {

	private static final ServerFIPSController INSTANCE = new ServerFIPSController();

	private boolean initialized = false;

	private ServerFIPSController() {
	}

	public static ServerFIPSController getInstance() {
		return INSTANCE;
	}

	/** FIPS is on while the global security settings say so. */
	public boolean isFIPSEnabled() throws SSLException {
		ServerContext ctx = new ServerContext();
		try {
			GlobalSecurityDBO gs = GlobalSecurityManager.find(ctx);
			if (gs == null || !gs.getFIPSEnabled())
				return false;
		} finally {
			ctx.closeDBConnections();
		}
		initializeFIPS();
		return true;
	}

	public synchronized void initializeFIPS() throws SSLException {
		if (initialized)
			return;
		JSSEProviderFactory.initializeFips();
		initialized = true;
	}
}
