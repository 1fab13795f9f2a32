/*
 * Stand-in for the services-layer server (not the real engine): the server's store of environment
 * entries, kept in the stand-in's object store (read through ServerContext).
 */
package com.brinonix.services.server.manager;

import java.util.ArrayList;
import java.util.List;

import com.brinonix.services.common.dbo.EnvironmentEntryDBO;
import com.brinonix.services.server.api.ServerContext;

public class EnvironmentEntryManager {

	private EnvironmentEntryManager() {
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
