/*
 * Read-only client view of one ManifestPropertyDBO, built by Manifest with the same connection.
 * The deprecated getServerName turns the held server uuid into a name with a live Server lookup.
 */
package com.brinonix.services.client.dbo;

import com.brinonix.services.client.api.APIClientConnection;
import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.dbo.ManifestPropertyDBO;
import com.brinonix.services.common.text.TextUtils;

public class ManifestProperty {
	
	public static final Class<ManifestProperty> CLASS = ManifestProperty.class;
	
	/**
	 * The only constructor always overwrites this initial value.
	 */
	private ManifestPropertyDBO dbo = new ManifestPropertyDBO();
	private final APIClientConnection conn;
	
	protected ManifestProperty(APIClientConnection conn, ManifestPropertyDBO dbo) {
		if (dbo == null) {
			dbo = new ManifestPropertyDBO();
		}
		this.conn = conn;
		this.dbo = dbo;
	}
	
	public String getServerUuid() {
		return dbo.getServerUuid();
	}
	
	/**
	 * An empty uuid or an unknown server gives null. Any exception from the lookup is reported by
	 * printing a stack trace, and null is returned.
	 */
	@Deprecated
	public String getServerName() {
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
	
	public String getPropertyName() {
		return dbo.getPropertyName();
	}
	
	public String getPropertyValue() {
		return dbo.getPropertyValue();
	}
	
	public ManifestPropertyDBO.Category getPropertyCategory() {
		return dbo.getPropertyCategory();
	}
	
	
}
