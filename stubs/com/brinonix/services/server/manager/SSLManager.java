/*
 * Stand-in for the services-layer server (not the real engine): the server's store of SSL configurations,
 * kept in the stand-in's object store (read through ServerContext).
 */
package com.brinonix.services.server.manager;

import java.util.List;

import com.brinonix.services.common.dbo.SSLDBO;
import com.brinonix.services.server.api.ServerContext;

public class SSLManager {

	private SSLManager() {
	}

	public static SSLDBO findByUuid(ServerContext ctx, String uuid) {
		return ctx.find(SSLDBO.class, uuid);
	}

	public static List<SSLDBO> findAll(ServerContext ctx) {
		return ctx.findAll(SSLDBO.class);
	}
}
