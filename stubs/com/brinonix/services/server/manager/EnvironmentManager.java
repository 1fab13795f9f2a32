/*
 * Stand-in for the services-layer server (not the real engine): the server's store of environments,
 * kept in the stand-in's in-memory tables (see ServerContext).
 */
package com.brinonix.services.server.manager;

import java.util.List;

import com.brinonix.services.common.dbo.EnvironmentDBO;
import com.brinonix.services.server.api.ServerContext;

public class EnvironmentManager {

	private EnvironmentManager() {
	}

	/** Stores (creates or replaces) one object under its uuid when the context commits. */
	public static void save(ServerContext ctx, String uuid, EnvironmentDBO dbo) {
		ctx.stage(EnvironmentDBO.class, uuid, dbo);
	}

	public static EnvironmentDBO findByUuid(ServerContext ctx, String uuid) {
		return ctx.find(EnvironmentDBO.class, uuid);
	}
}
