/*
 * Stand-in for the services-layer server (not the real engine): the server's store of environment
 * entries, kept in the stand-in's in-memory tables (see ServerContext).
 */
package com.brinonix.services.server.manager;

import java.util.ArrayList;
import java.util.List;

import com.brinonix.services.common.dbo.EnvironmentEntryDBO;
import com.brinonix.services.server.api.ServerContext;

public class EnvironmentEntryManager {

	private EnvironmentEntryManager() {
	}

	/** Stores (creates or replaces) one object under its uuid when the context commits. */
	public static void save(ServerContext ctx, String uuid, EnvironmentEntryDBO dbo) {
		ctx.stage(EnvironmentEntryDBO.class, uuid, dbo);
	}

	/** The entries of one environment, in the order they were stored. */
	public static List<EnvironmentEntryDBO> findByEnvironment(ServerContext ctx, String environmentUuid) {
		List<EnvironmentEntryDBO> entries = new ArrayList<EnvironmentEntryDBO>();
		for (EnvironmentEntryDBO entry : ctx.findAll(EnvironmentEntryDBO.class)) {
			if (environmentUuid != null && environmentUuid.equals(entry.getEnvironmentUuid()))
				entries.add(entry);
		}
		return entries;
	}
}
