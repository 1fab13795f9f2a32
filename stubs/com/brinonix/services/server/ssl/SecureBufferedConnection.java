/*
 * Stand-in for the services-layer server (not the real engine): the buffers of one client
 * connection accepted on the SSL port, read and written through the product's own SSL engine
 * (BrinoNixSSLEngine in server mode).
 */
package com.brinonix.services.server.ssl;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;

import com.brinonix.services.common.ssl.BrinoNixSSLEngine;
import com.brinonix.services.server.dispatch.handler.BufferedConnection;

/** The plain connection's buffers, with the bytes on the wire going through the SSL engine; the handshake runs on construction. */
public class SecureBufferedConnection extends BufferedConnection {
	private final BrinoNixSSLEngine engine;

	/** The product's engine as the server side of a connection. */
	private static final class ServerEngine extends BrinoNixSSLEngine {
		ServerEngine(SSLEngine engine, SocketChannel sc) {
			super(engine, sc, false);
		}
	}

	public SecureBufferedConnection(SocketChannel sc, SSLContext context) throws IOException {
		super(sc);
		engine = new ServerEngine(context.createSSLEngine(), sc);
		engine.init();
	}

	@Override
	protected int read(ByteBuffer buf) throws IOException {
		return engine.read(buf);
	}

	@Override
	protected void write(ByteBuffer buf) throws IOException {
		engine.write(buf);
	}

	@Override
	public void close() throws IOException {
		try {
			flush();
			engine.close();
		} finally {
			getChannel().close();
		}
	}
}
