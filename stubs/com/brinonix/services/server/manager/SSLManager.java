/*
 * Stand-in for the services-layer server (not the real engine): the server's store of SSL configurations,
 * kept in the stand-in's in-memory tables (see ServerContext).
 */
package com.brinonix.services.server.manager;

import java.util.List;

import com.brinonix.services.common.dbo.SSLDBO;
import com.brinonix.services.server.api.ServerContext;

public class SSLManager {

	private SSLManager() {
	}

	/** Stores (creates or replaces) one object under its uuid when the context commits. */
	public static void save(ServerContext ctx, String uuid, SSLDBO dbo) {
		ctx.stage(SSLDBO.class, uuid, dbo);
	}

	public static SSLDBO findByUuid(ServerContext ctx, String uuid) {
		return ctx.find(SSLDBO.class, uuid);
	}

	public static List<SSLDBO> findAll(ServerContext ctx) {
		return ctx.findAll(SSLDBO.class);
	}
}
