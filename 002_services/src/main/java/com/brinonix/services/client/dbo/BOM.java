/*
 * Holds only the connection it was built with and returns it from getConnection.
 */
package com.brinonix.services.client.dbo;

import com.brinonix.services.client.api.APIClientConnection;

public final class BOM {
	
	public static final Class<BOM> CLASS = BOM.class;

	private final APIClientConnection conn;

	public BOM(APIClientConnection conn) {
		this.conn = conn;
	}
	
	public APIClientConnection getConnection() {
		return conn;
	}
}
