/*
 * Holds only the APIClientConnection given at construction and returns it unchanged from
 * getConnection.
 */
package com.brinonix.services.client.dbo;

import com.brinonix.services.client.api.APIClientConnection;

public final class BOMManifest {
	
	public static final Class<BOMManifest> CLASS = BOMManifest.class;

	private final APIClientConnection conn;

	public BOMManifest(APIClientConnection conn) {
		this.conn = conn;
	}
	
	public APIClientConnection getConnection() {
		return conn;
	}
}
