/*
 * Stand-in for the services-layer server (not the real engine): the server's store of password encryption implementations,
 * kept in the stand-in's in-memory tables (see ServerContext).
 */
package com.brinonix.services.server.manager;

import java.util.List;

import com.brinonix.services.common.dbo.PasswordEncryptDBO;
import com.brinonix.services.server.api.ServerContext;

public class PasswordEncryptManager {

	private PasswordEncryptManager() {
	}

	/** Stores (creates or replaces) one object under its uuid when the context commits. */
	public static void save(ServerContext ctx, String uuid, PasswordEncryptDBO dbo) {
		ctx.stage(PasswordEncryptDBO.class, uuid, dbo);
	}

	public static List<PasswordEncryptDBO> findAll(ServerContext ctx) {
		return ctx.findAll(PasswordEncryptDBO.class);
	}
}
