/*
 * Stand-in for the services-layer server (not the real engine): the server's store of environments,
 * kept in the stand-in's object store (read through ServerContext).
 */
package com.brinonix.services.server.manager;

import java.util.List;

import com.brinonix.services.common.dbo.EnvironmentDBO;
import com.brinonix.services.server.api.ServerContext;

public class EnvironmentManager {

	private EnvironmentManager() {
	}

	public static EnvironmentDBO findByUuid(ServerContext ctx, String uuid) {
		return ctx.find(EnvironmentDBO.class, uuid);
	}
}
