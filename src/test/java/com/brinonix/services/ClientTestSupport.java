package com.brinonix.services;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.brinonix.services.client.api.APIClientConnection;
import com.brinonix.services.common.ServiceException;
import com.brinonix.services.common.api.Protocol;
import com.brinonix.services.server.Main;

/**
 * Test support: the stand-in server on a free port of 127.0.0.1, and client connections to it.
 *
 * <pre>
 * static ClientTestSupport support;
 * &#64;BeforeAll static void start() throws IOException { support = ClientTestSupport.start(); }
 * &#64;AfterAll static void stop() { support.close(); }
 * ... APIClientConnection conn = support.login(Protocol.JSON);
 * </pre>
 *
 * Connections opened here are closed by {@link #close()}.
 */
public final class ClientTestSupport implements AutoCloseable {
	/** The user the server lets log in, with {@link #PASSWORD}. */
	public static final String USER = "admin";
	/**
	 * Main.start is given these as the one login the server accepts, and login() uses them.
	 */
	public static final String PASSWORD = "s3cret-Pass";

	private final Main server;
	private final List<APIClientConnection> connections = new ArrayList<>();

	private ClientTestSupport(Main server) {
		this.server = server;
	}

	/** Starts the stand-in server on a free port, for {@link #USER} / {@link #PASSWORD}. */
	public static ClientTestSupport start() throws IOException {
		// Port 0 leaves the choice of a free port to the server; getPort reports the one chosen.
		return new ClientTestSupport(Main.start(0, USER, PASSWORD));
	}

	public Main getServer() {
		return server;
	}

	public int getPort() {
		return server.getPort();
	}

	/** A connection over the given protocol, not logged in. */
	public APIClientConnection connect(Protocol protocol) throws IOException, ServiceException {
		APIClientConnection conn = new APIClientConnection("127.0.0.1", getPort(), protocol);
		// Kept so close() closes it; nothing removes it before then.
		connections.add(conn);
		return conn;
	}

	/** A connection over the given protocol, logged in as {@link #USER}. */
	public APIClientConnection login(Protocol protocol) throws IOException, ServiceException {
		APIClientConnection conn = connect(protocol);
		conn.authUser(USER, PASSWORD);
		return conn;
	}

	/** Closes the connections opened here and stops the server. */
	@Override
	public void close() {
		for (APIClientConnection conn : connections) {
			// One failed close does not stop the others or the server from being closed.
			try {
				conn.close();
			} catch (IOException ioe) {
				// already closed
			}
		}
		// Cleared so a second close finds no connections to close again.
		connections.clear();
		server.stop();
	}
}
