/*
 * Keeps the parent's buffering but routes every read and write through an SSL engine built for the
 * given host and port. The parent constructor first sets blocking mode, the timeout and the buffer
 * sizes; the engine is then built on the same channel and initialised before any fill or flush.
 */
package com.brinonix.services.client.api;

import com.brinonix.services.common.ssl.BrinoNixSSLEngine;
import com.brinonix.services.common.ssl.BrinoNixSSLEngineFactory;

import java.io.IOException;
import java.nio.channels.SocketChannel;

public class SecureAPIClientBuffer extends APIClientBuffer {

	private BrinoNixSSLEngine clientEngine;

	SecureAPIClientBuffer(SocketChannel sc, String host, int port) throws IOException {
		super(sc); 
		//user has to configure blocking and read timeout. We do it in super
		clientEngine = BrinoNixSSLEngineFactory.getInstance().
			buildClientSSLEngine(sc, host, port);
		clientEngine.init();
	}

	/**
	 * Same as the other constructor, but the client config name is passed on to the engine
	 * factory.
	 */
	SecureAPIClientBuffer(SocketChannel sc, String host, int port, String bfclientconf) throws IOException {
		super(sc); 
		System.out.println("host: " + host +  ", port: " + port);
		clientEngine = BrinoNixSSLEngineFactory.getInstance().
			buildClientSSLEngine(sc, host, port,bfclientconf);
		clientEngine.init();
	}

	
	/** make sure read buffer has at least this many bytes. */
	@Override
	public final int fill(int want) throws IOException {
		if (want > rbuf.capacity())
			want = rbuf.capacity();
		if (rbuf.remaining() < want) {
			// shift down
			rbuf.compact();
			try {
    			// don't read too much in strict mode.
				if (getStrict() && want < rbuf.capacity())
					rbuf.limit(want);
				do {
					// The engine delivers plaintext into rbuf, so the loop and the strict-mode
					// limit behave as in the parent.
					int read = clientEngine.read(rbuf);
					if (read < 0)
						throw new IOException("Unexpected EOF");
				} while (rbuf.position() < want);
			} finally {
				rbuf.flip();
			}
		}
		return rbuf.remaining();
	}
	
	
	@Override
	public final void flush() throws IOException {
		if (wbuf.position() > 0) {
			wbuf.flip();
			try {
				do {
					// Loops until the engine has consumed the whole buffer.
					clientEngine.write(wbuf);
				} while (wbuf.hasRemaining());
			} finally {
				wbuf.clear();
			}
		}
	}


	@Override
	public final void close() throws IOException {
		// Closing goes through the engine rather than directly through the channel.
		clientEngine.close();	
	}
}
