/*
 * Stand-in for the services-layer server (not the real engine): the server's per-task context with
 * its database connection. Here the "database" is a set of in-memory tables, one per DBO class, that
 * the stand-in managers (server.manager) read and write.
 */
package com.brinonix.services.server.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One unit of work: writes staged through it become visible to every context on {@link #commit()},
 * are dropped on {@link #rollback()}, and {@link #closeDBConnections()} drops what is still
 * uncommitted.
 */
public class ServerContext {

	/** The in-memory tables: DBO class, then uuid, then the object. */
	private static final Map<Class<?>, Map<String, Object>> TABLES = new LinkedHashMap<Class<?>, Map<String, Object>>();

	private final List<Object[]> pending = new ArrayList<Object[]>();
	private final AuthContext authContext = new AuthContext();
	private boolean closed = false;

	/** Who this context acts for. */
	public static class AuthContext {
		private boolean system = false;

		/** Acts as the system identity from now on, whatever the caller's rights. */
		public void becomeSystem() {
			system = true;
		}

		public boolean isSystem() {
			return system;
		}
	}

	public AuthContext getAuthContext() {
		return authContext;
	}

	/** Stages a write of one object under its uuid. */
	public void stage(Class<?> type, String uuid, Object dbo) {
		if (closed)
			throw new IllegalStateException("The server context is closed");
		pending.add(new Object[] { type, uuid, dbo });
	}

	public void commit() {
		synchronized (TABLES) {
			for (Object[] write : pending) {
				Map<String, Object> table = TABLES.get(write[0]);
				if (table == null) {
					table = new LinkedHashMap<String, Object>();
					TABLES.put((Class<?>) write[0], table);
				}
				table.put((String) write[1], write[2]);
			}
		}
		pending.clear();
	}

	public void rollback() throws com.brinonix.services.common.db.DBException {
		pending.clear();
	}

	public void closeDBConnections() {
		pending.clear();
		closed = true;
	}

	/** The committed object of a class with this uuid, or null. */
	public <T> T find(Class<T> type, String uuid) {
		if (uuid == null)
			return null;
		synchronized (TABLES) {
			Map<String, Object> table = TABLES.get(type);
			return (table != null) ? type.cast(table.get(uuid)) : null;
		}
	}

	/** All committed objects of a class, in the order they were first stored. */
	public <T> List<T> findAll(Class<T> type) {
		synchronized (TABLES) {
			Map<String, Object> table = TABLES.get(type);
			if (table == null)
				return Collections.emptyList();
			List<T> list = new ArrayList<T>(table.size());
			for (Object o : table.values())
				list.add(type.cast(o));
			return list;
		}
	}
}
