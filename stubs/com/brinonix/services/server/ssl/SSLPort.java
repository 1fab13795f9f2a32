/*
 * Stand-in for the services-layer server (not the real engine): the SSL port, which serves the
 * same requests as the plain port over SSL, with the server certificate taken from a key store file.
 */
package com.brinonix.services.server.ssl;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.function.BiConsumer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/** Listens on 127.0.0.1 and hands each accepted connection, with the SSL context, to the server. */
public final class SSLPort {
	private static final Logger log = Logger.getLogger(SSLPort.class.getName());

	private final ServerSocketChannel server;
	private final SSLContext context;
	private final Thread acceptor;
	private volatile boolean running = true;

	/**
	 * @param port the port, or 0 for a free one
	 * @param keyStore the key store file (JKS or PKCS12) holding the server's key and certificate
	 * @param password the key store's password, which is also the key's
	 * @param serve called on a thread of its own for each accepted connection
	 */
	public SSLPort(int port, String keyStore, String password, BiConsumer<SocketChannel, SSLContext> serve) throws IOException {
		try {
			KeyStore ks = KeyStore.getInstance(new File(keyStore), password.toCharArray());
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, password.toCharArray());
			context = SSLContext.getInstance("TLS");
			context.init(kmf.getKeyManagers(), null, null);
		} catch (GeneralSecurityException gse) {
			throw new IOException("Cannot use the key store " + keyStore + ": " + gse.getMessage(), gse);
		}
		server = ServerSocketChannel.open();
		server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		acceptor = new Thread(() -> {
			while (running) {
				SocketChannel sc;
				try {
					sc = server.accept();
				} catch (IOException ioe) {
					if (running) {
						log.log(Level.WARNING, "accept failed", ioe);
					}
					return;
				}
				Thread t = new Thread(() -> serve.accept(sc, context), "stand-in-ssl-client-" + sc.socket().getPort());
				t.setDaemon(true);
				t.start();
			}
		}, "stand-in-ssl-server-" + getPort());
		acceptor.setDaemon(true);
		acceptor.start();
	}

	public int getPort() {
		return server.socket().getLocalPort();
	}

	public void close() {
		running = false;
		try {
			server.close();
		} catch (IOException ioe) {
			log.log(Level.FINE, "close", ioe);
		}
	}
}
