/*
 * Stand-in for the services-layer server (not the real engine): the server's store of global security settings (a single row),
 * kept in the stand-in's object store (read through ServerContext).
 */
package com.brinonix.services.server.manager;

import java.util.List;

import com.brinonix.services.common.dbo.GlobalSecurityDBO;
import com.brinonix.services.server.api.ServerContext;

public class GlobalSecurityManager {

	private GlobalSecurityManager() {
	}

	/** The global security settings, or null while none are stored. */
	public static GlobalSecurityDBO find(ServerContext ctx) {
		List<GlobalSecurityDBO> all = ctx.findAll(GlobalSecurityDBO.class);
		return all.isEmpty() ? null : all.get(0);
	}
}
