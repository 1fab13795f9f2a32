/*
 * Stand-in for the services-layer server (not the real engine): the server's store of password encryption implementations,
 * kept in the stand-in's object store (read through ServerContext).
 */
package com.brinonix.services.server.manager;

import java.util.List;

import com.brinonix.services.common.dbo.PasswordEncryptDBO;
import com.brinonix.services.server.api.ServerContext;

public class PasswordEncryptManager {

	private PasswordEncryptManager() {
	}

	public static List<PasswordEncryptDBO> findAll(ServerContext ctx) {
		return ctx.findAll(PasswordEncryptDBO.class);
	}
}
