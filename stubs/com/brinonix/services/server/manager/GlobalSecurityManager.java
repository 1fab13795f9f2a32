/*
 * Stand-in for the services-layer server (not the real engine): the server's store of global security settings (a single row),
 * kept in the stand-in's in-memory tables (see ServerContext).
 */
package com.brinonix.services.server.manager;

import java.util.List;

import com.brinonix.services.common.dbo.GlobalSecurityDBO;
import com.brinonix.services.server.api.ServerContext;

public class GlobalSecurityManager {

	private GlobalSecurityManager() {
	}

	/** Stores (creates or replaces) one object under its uuid when the context commits. */
	public static void save(ServerContext ctx, String uuid, GlobalSecurityDBO dbo) {
		ctx.stage(GlobalSecurityDBO.class, uuid, dbo);
	}

	/** The global security settings, or null while none are stored. */
	public static GlobalSecurityDBO find(ServerContext ctx) {
		List<GlobalSecurityDBO> all = ctx.findAll(GlobalSecurityDBO.class);
		return all.isEmpty() ? null : all.get(0);
	}
}
