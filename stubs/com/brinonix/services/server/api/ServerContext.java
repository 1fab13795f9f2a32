/*
 * Stand-in for the services-layer server (not the real engine): the server's per-task context with
 * its database connection. Here the "database" is the stand-in's object store, which the stand-in
 * managers (server.manager) read.
 */
package com.brinonix.services.server.api;

import java.util.Collections;
import java.util.List;

import com.brinonix.services.common.dbo.DBObject;
import com.brinonix.services.server.store.ObjectStore;

/**
 * One unit of work, reading the object store of the stand-in server whose request the thread
 * answers (none, so every lookup empty, on a thread that answers none). The stand-in's contexts
 * write nothing, so commit, rollback and close have nothing to do.
 */
public class ServerContext {

	/** The object store of the connection each thread serves (see Main). */
	private static final ThreadLocal<ObjectStore> STORE = new ThreadLocal<ObjectStore>();

	private final AuthContext authContext = new AuthContext();

	/** Who this context acts for. */
	public static class AuthContext {
		/** Acts as the system identity from now on; the stand-in's store answers every caller alike. */
		public void becomeSystem() {
		}
	}

	/** The contexts made on this thread read this store from now on. */
	public static void setStore(ObjectStore store) {
		STORE.set(store);
	}

	public AuthContext getAuthContext() {
		return authContext;
	}

	public void commit() {
	}

	public void rollback() throws com.brinonix.services.common.db.DBException {
	}

	public void closeDBConnections() {
	}

	/** The held object of a class with this uuid, or null. */
	public <T extends DBObject> T find(Class<T> type, String uuid) {
		return (STORE.get() != null && uuid != null) ? STORE.get().get(type, uuid) : null;
	}

	/** All held objects of a class, in the order they were stored. */
	public <T extends DBObject> List<T> findAll(Class<T> type) {
		return (STORE.get() != null) ? STORE.get().list(type) : Collections.<T>emptyList();
	}
}
