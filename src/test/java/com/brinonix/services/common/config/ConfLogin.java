package com.brinonix.services.common.config;

import com.brinonix.services.client.api.APIClientConnection;

/** A client program that connects and logs in from bfclient.conf alone, and prints its token. */
public class ConfLogin {
	/**
	 * Prints "token=...", which BFClientConfTest looks for in the child's output. Any failure ends
	 * the JVM with a stack trace instead.
	 */
	public static void main(String[] args) throws Exception {
		APIClientConnection conn = new APIClientConnection();
		try {
			System.out.println("token=" + conn.authUser(null, null));
		} finally {
			conn.close();
		}
	}
}
