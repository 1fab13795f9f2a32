/*
 * Read-only client view of one build environment (a BuildEnvironmentDBO) fetched by uuid.
 * findByUuid sends a single request. readDBO builds the record from "build.env.DBO" and attaches
 * the entries from "build.env.entry.LIST" in the same reply. Entries are exposed as
 * BuildEnvironmentEntry wrappers that are built fresh on each call and given both the connection
 * and this environment.
 */
package com.brinonix.services.client.dbo;

import com.brinonix.services.client.api.APIClientConnection;
import com.brinonix.services.common.ServiceException;
import com.brinonix.services.common.api.APIConstants;
import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.APIRequest;
import com.brinonix.services.common.dbo.BuildEnvironmentDBO;
import com.brinonix.services.common.dbo.BuildEnvironmentEntryDBO;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class BuildEnvironment {
	
	public static final Class<BuildEnvironment> CLASS = BuildEnvironment.class;

	/**
	 * Never null: the constructor substitutes an empty BuildEnvironmentDBO.
	 */
	private BuildEnvironmentDBO env;
	private final APIClientConnection conn;

	public BuildEnvironment(APIClientConnection conn) {
		this(conn, null);
	}
	
	private BuildEnvironment(APIClientConnection conn, BuildEnvironmentDBO env) {
		if (env == null) {
			env = new BuildEnvironmentDBO();
		}
		this.conn = conn;
		this.env = env;
	}
	
	public static BuildEnvironment findByUuid(APIClientConnection conn, String environmentUuid) throws IOException, ServiceException {
		conn.request(APIConstants.COMMAND_BUILD_ENV_FIND_UUID);
		conn.writeEntry("build.env.uuid", environmentUuid);
		// Returns null when the reply has no "build.env.DBO".
		return readEnvironment(conn, conn.call());
	}
	
	private static BuildEnvironmentDBO readDBO(APIRequest resp) throws APIException {
		Object[] data = resp.getArray("build.env.DBO");
		if (data == null) {
			return null;
		}
		BuildEnvironmentDBO env = new BuildEnvironmentDBO().fromArray(data);
		// The entries may be set to null when the reply has no entry list; getEntries() below
		// treats that as empty.
		env.setEntries(getEntries(resp));
		return env;
	}
	
	private static List<BuildEnvironmentEntryDBO> getEntries(APIRequest resp) throws APIException {
		Object[] list = resp.getArray("build.env.entry.LIST");
		if (list == null) {
			// Null rather than empty when the list is absent; each element is an Object[] decoded
			// by fromArray.
			return null;
		}
		List<BuildEnvironmentEntryDBO> entries = new ArrayList<BuildEnvironmentEntryDBO>(list.length);
		for(Object entry : list) {
			entries.add(new BuildEnvironmentEntryDBO().fromArray((Object[])entry));
		}
		return entries;
	}
	
	private static BuildEnvironment readEnvironment(APIClientConnection conn, APIRequest req) throws APIException {
		BuildEnvironmentDBO env = BuildEnvironment.readDBO(req);
		return env != null ? new BuildEnvironment(conn, env) : null;
	}
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder(getClass().getName());
		builder.append("[").append(env.toString()).append("]");
		return builder.toString();
	}
	
	public String getUuid() {
		return env.getUuid();
	}
	
	public int getLevel() {
		return env.getLevel();
	}
	
	public String getName() {
		return env.getName();
	}
	
	public String getOriginalEnvironmentUuid() {
		return env.getOriginalEnvironmentUuid();
	}
	
	public String getRootBuildEnvironmentUuid() {
		return env.getRootBuildEnvironmentUuid();
	}
	
	/**
	 * Builds new wrappers on every call, so two calls return equal contents but distinct objects.
	 * A null entry list gives an empty list.
	 */
	public List<BuildEnvironmentEntry> getEntries() {
		List<BuildEnvironmentEntryDBO> entries = env.getEntries();
		List<BuildEnvironmentEntry> apiEntries = new ArrayList<BuildEnvironmentEntry>();
		if (entries != null) {
			for(BuildEnvironmentEntryDBO entry : entries) {
				apiEntries.add(new BuildEnvironmentEntry(conn, this).wrap(entry));
			}
		}
		return apiEntries;
	}
	
	public BuildEnvironmentEntry getEntry(int index) throws APIException {
		List<BuildEnvironmentEntry> entries = getEntries();
		// Valid indexes run from 0 to size minus 1; with 3 entries, index 3 or -1 throws badIndex.
		if (index >= 0 && index < entries.size()) {
			return getEntries().get(index);
		} else {
			throw APIException.badIndex(index);
		}
	}
	
	/**
	 * The lookup by parameter name is done by the record; a missing name gives null instead of an
	 * exception.
	 */
	public BuildEnvironmentEntry getEntry(String parameterName) {
		BuildEnvironmentEntryDBO entry = env.getEntry(parameterName);
		return entry != null ? new BuildEnvironmentEntry(conn, this).wrap(entry) : null;
	}
}
