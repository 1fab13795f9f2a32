/*
 * Reads and writes the inherited rbuf and wbuf through a client TLS engine built over the socket
 * channel. The constructor builds and inits the engine before any fill or flush can use it, and
 * close only closes the engine.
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
		clientEngine = BrinoNixSSLEngineFactory.getInstance().buildClientSSLEngine(sc, host, port);
		clientEngine.init();
	}

	@Override
	public final int fill(int want) throws IOException {
		if (want>rbuf.capacity()) want=rbuf.capacity();
		if (rbuf.remaining()<want) {
			rbuf.compact();
			try {
				// In strict mode the limit stops reads at want bytes, so no bytes past the request
				// are buffered.
				if (getStrict() && want<rbuf.capacity()) rbuf.limit(want);
				do {
					if (clientEngine.read(rbuf)<0)
						throw new IOException("Unexpected EOF");
				} while (rbuf.position()<want);
			}
			finally {
				// The flip runs even on failure, which leaves rbuf in read mode for the caller.
				rbuf.flip();
			}
		}
		return rbuf.remaining();
	}
	
	@Override
	public final void flush() throws IOException {
		if(wbuf.position() > 0) {
			wbuf.flip();
			try {
				do {
					clientEngine.write(wbuf);
				} while(wbuf.hasRemaining());
			}
			finally {
				wbuf.clear();
			}
		}
	}

	@Override
	public final void close() throws IOException {
		clientEngine.close();
	}
}
