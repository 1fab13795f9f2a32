/*
 * Client-side read-only view of a ManifestDBO, which holds a server uuid and a set of named
 * properties. Property DBOs are wrapped in ManifestProperty objects that share this instance's
 * connection. The deprecated getName resolves the server uuid to a name with a live Server lookup.
 */
package com.brinonix.services.client.dbo;

import com.brinonix.services.client.api.APIClientConnection;
import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.dbo.ManifestDBO;
import com.brinonix.services.common.dbo.ManifestPropertyDBO;
import com.brinonix.services.common.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;

public class Manifest {
	
	public static final Class<Manifest> CLASS = Manifest.class;
	
	private final ManifestDBO dbo;
	private final APIClientConnection conn;
	
	public Manifest(APIClientConnection conn) {
		this(conn, null);
	}
	
	protected Manifest(APIClientConnection conn, ManifestDBO dbo) {
		if (dbo == null) {
			dbo = new ManifestDBO();
		}
		this.conn = conn;
		this.dbo = dbo;
	}
	
	public String getServerUuid() {
		return dbo.getServerUuid();
	}
	
	/**
	 * Returns null without calling the server when the uuid is empty, and null again when no
	 * server is found. On any exception it prints a stack trace and returns null instead of
	 * throwing.
	 */
	@Deprecated
	public String getName() {
		String name = null;
		String uuid = dbo.getServerUuid();
		if (!TextUtils.isEmpty(uuid)) {
			try {
				Server server = Server.findByUuid(conn, uuid);
				if (server == null) {
					return name;
				}
				return server.getName();
			} catch (Exception e) {
				APIException.invalid("Server", "UUID").printStackTrace();
			}
		}
		return name;
	}
	
	/**
	 * Returns null, not an empty collection, when the DBO has no properties.
	 */
	public Collection<ManifestProperty> getProperties() {
		return rewrapProperties(dbo.getProperties());
	}
	
	/**
	 * Returns null when no property has that name.
	 */
	public ManifestProperty getProperty(String propertyName) {
		ManifestPropertyDBO prop = dbo.getProperty(propertyName);
		return prop != null ? new ManifestProperty(conn, prop) : null;
	}
	
	public String getPropertyValue(String propertyName) {
		return dbo.getPropertyValue(propertyName);
	}
	
	/**
	 * A null or empty input gives null. Otherwise each DBO is wrapped in the order the input
	 * collection iterates.
	 */
	private Collection<ManifestProperty> rewrapProperties(Collection<ManifestPropertyDBO> dboProps) {
		Collection<ManifestProperty> apiProps = null;
		if (dboProps != null && dboProps.size() > 0) {
			apiProps = new ArrayList<ManifestProperty>(dboProps.size());
			for (ManifestPropertyDBO dbo : dboProps) {
				apiProps.add(new ManifestProperty(conn, dbo));
			}
		}
		return apiProps;
	}
}
