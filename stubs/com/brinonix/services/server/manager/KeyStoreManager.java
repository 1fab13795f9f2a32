/*
 * Stand-in for the services-layer server (not the real engine): the server's store of key store definitions,
 * kept in the stand-in's object store (read through ServerContext).
 */
package com.brinonix.services.server.manager;

import java.util.List;

import com.brinonix.services.common.dbo.KeyStoreDBO;
import com.brinonix.services.server.api.ServerContext;

public class KeyStoreManager {

	private KeyStoreManager() {
	}

	public static KeyStoreDBO findByUuid(ServerContext ctx, String uuid) {
		return ctx.find(KeyStoreDBO.class, uuid);
	}

	public static List<KeyStoreDBO> findAll(ServerContext ctx) {
		return ctx.findAll(KeyStoreDBO.class);
	}
}
