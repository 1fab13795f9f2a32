/*
 * Stand-in for the services-layer server (not the real engine, which runs builds on other
 * machines): listens on 127.0.0.1, reads each request with the product's own protocol classes
 * (binary, JSON or XML, as the client sends it) and answers from what it was sent and holds in
 * memory.
 */
package com.brinonix.services.server;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.brinonix.services.common.ServiceException;
import com.brinonix.services.common.api.APIConnection;
import com.brinonix.services.common.api.APIConstants;
import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.APIRequest;
import com.brinonix.services.common.api.OutOfBandInputStream;
import com.brinonix.services.common.api.Protocol;
import com.brinonix.services.common.api.ProtocolException;
import com.brinonix.services.common.api.Version;
import com.brinonix.services.common.dbo.ServicesLayerDBO;
import com.brinonix.services.common.dbo.UserDBO;
import com.brinonix.services.common.text.TextUtils;
import com.brinonix.services.server.api.ServerContext;
import com.brinonix.services.server.dispatch.handler.BufferedConnection;
import com.brinonix.services.server.dispatch.handler.CommandHandler;
import com.brinonix.services.server.dispatch.handler.ServerSession;
import com.brinonix.services.server.session.SessionCommands;
import com.brinonix.services.server.ssl.SSLPort;
import com.brinonix.services.server.ssl.SecureBufferedConnection;
import com.brinonix.services.server.store.ObjectStore;

/**
 * The stand-in server. Start it with {@link #start(int, String, String)} (port 0 takes a free
 * port) or from the command line:
 * {@code java -cp ... com.brinonix.services.server.Main --port N --user U --password P}
 * (or the system properties brinonix.server.port, brinonix.server.user,
 * brinonix.server.password).
 */
public final class Main {
	private static final Logger log = Logger.getLogger(Main.class.getName());

	/** First bytes of a binary frame (BinaryProtocolImpl's CTRL_CMD and CTRL_AS). */
	private static final int BINARY_CTRL_CMD = 1;
	private static final int BINARY_CTRL_AS = 27;

	private final ServerSocketChannel server;
	private final Thread acceptor;
	private final Set<SocketChannel> clients = ConcurrentHashMap.newKeySet();
	private volatile boolean running = true;

	/** Asked in turn for each request; the first answer that is not null is sent. */
	private final List<CommandHandler> handlers = new CopyOnWriteArrayList<>();

	private Main(int port, String user, String password) throws IOException {
		handlers.add(new SessionCommands(this));
		// Area handlers: ONE line each, here (before the object store), e.g.
		// handlers.add(new com.brinonix.services.server.<area>.<Name>Handler(this));
		handlers.add(new com.brinonix.services.server.security.BootstrapHandler(this));
		handlers.add(new com.brinonix.services.server.audit.AuditHandler(this));
		handlers.add(new com.brinonix.services.server.users.UsersHandler(this));
		handlers.add(new com.brinonix.services.server.servers.ServersHandler(this));
		handlers.add(new com.brinonix.services.server.project.ProjectHandler(this));
		handlers.add(new com.brinonix.services.server.schedule.ScheduleHandler(this));
		handlers.add(new com.brinonix.services.server.cli.CLIHandler(this));

		// The object store answers the DBO commands no handler above took; it stays LAST:
		handlers.add(new com.brinonix.services.server.store.ObjectStore());
		// The configured user is one the store holds, its password kept as clients send users' passwords.
		UserDBO held = new UserDBO();
		held.setLogin(user);
		try {
			held.setPassword(TextUtils.bf_encrypt(password));
		} catch (APIException ae) {
			throw new IllegalArgumentException("password too long", ae);
		}
		ObjectStore.of(this).put(held, UserDBO.UID_SYSTEM);

		server = ServerSocketChannel.open();
		server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		acceptor = new Thread(this::acceptLoop, "stand-in-server-" + getPort());
		acceptor.setDaemon(true);
	}

	/**
	 * Starts a server on 127.0.0.1.
	 *
	 * @param port the port, or 0 for a free one
	 * @param user the login of the user the server holds from the start
	 * @param password that user's password
	 */
	public static Main start(int port, String user, String password) throws IOException {
		if (TextUtils.isEmpty(user) || password == null) {
			throw new IllegalArgumentException("user and password are needed");
		}
		Main main = new Main(port, user, password);
		main.acceptor.start();
		return main;
	}

	public int getPort() {
		return server.socket().getLocalPort();
	}

	/** The folder of the adaptor templates the server serves (one file a template), or null. */
	private volatile File templates;

	public File getTemplates() {
		return templates;
	}

	public void setTemplates(File templates) {
		this.templates = templates;
	}

	/** The SSL port, while the server serves one. */
	private volatile SSLPort sslPort;

	/**
	 * Also serves on an SSL port (0 takes a free one), with the server's key and certificate from a
	 * key store file (JKS or PKCS12) whose password is also the key's; returns the port.
	 */
	public int startSSL(int port, String keyStore, String keyStorePassword) throws IOException {
		sslPort = new SSLPort(port, keyStore, keyStorePassword, (sc, ssl) -> {
			clients.add(sc);
			serve(sc, ssl);
		});
		return sslPort.getPort();
	}

	/** Closes the listening socket and every open connection. */
	public void stop() {
		running = false;
		if (sslPort != null) {
			sslPort.close();
		}
		try {
			server.close();
		} catch (IOException ioe) {
			log.log(Level.FINE, "close", ioe);
		}
		for (SocketChannel sc : clients) {
			try {
				sc.close();
			} catch (IOException ioe) {
				log.log(Level.FINE, "close", ioe);
			}
		}
		try {
			acceptor.join(5000);
		} catch (InterruptedException ie) {
			Thread.currentThread().interrupt();
		}
	}

	public List<CommandHandler> getHandlers() {
		return Collections.unmodifiableList(handlers);
	}

	/** Writes the stack of every thread (APIConnection calls it when a client sends ACK/NAK). */
	public static void dumpThreads(PrintWriter pw) {
		for (ThreadInfo ti : ManagementFactory.getThreadMXBean().dumpAllThreads(true, true)) {
			pw.print(ti);
		}
	}

	private void acceptLoop() {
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
			clients.add(sc);
			Thread t = new Thread(() -> serve(sc, null), "stand-in-client-" + sc.socket().getPort());
			t.setDaemon(true);
			t.start();
		}
	}

	/** The server's side of one connection: protocol as the client picks it, version as it sets. */
	private static final class ServerConnection extends APIConnection {
		ServerConnection(BufferedConnection conn) {
			super(conn);
		}

		@Override
		public void setVersion(Version version) {
			this.version = version;
		}

		/** Picks the client's protocol from its first byte and binds it. */
		com.brinonix.services.common.api.AbstractProtocolImpl bind() throws IOException, ProtocolException {
			ByteBuffer rbuf = buffer.getReadBuffer();
			buffer.fill(1);
			int first = rbuf.get(rbuf.position()) & 0xFF;
			if (first == BINARY_CTRL_CMD || first == BINARY_CTRL_AS) {
				setProtocol(Protocol.BINARY);
			} else {
				guessProtocol();
			}
			return getProtocolImpl();
		}
	}

	private void serve(SocketChannel sc, javax.net.ssl.SSLContext ssl) {
		BufferedConnection buf = null;
		ServerContext.setStore(ObjectStore.of(this)); // what the server's managers read on this thread
		try {
			buf = (ssl == null) ? new BufferedConnection(sc) : new SecureBufferedConnection(sc, ssl);
			ServerConnection conn = new ServerConnection(buf);
			ServerSession session = new ServerSession(this);
			session.setConnection(conn);
			com.brinonix.services.common.api.AbstractProtocolImpl proto = conn.bind();
			while (running) {
				APIRequest req;
				try {
					awaitRequest(buf);
					req = proto.readRequest(true);
				} catch (ProtocolException pe) {
					// The stream is out of step: answer, then end the connection.
					writeError(proto, pe);
					endAfterError(sc);
					return;
				} catch (ServiceException se) {
					// A bad value in a whole frame: the stream is still in step.
					writeError(proto, se);
					continue;
				}
				if (req == null) {
					continue;
				}
				Map<String, Object> resp;
				try {
					resp = dispatch(session, req);
				} catch (ServiceException se) {
					writeError(proto, se);
					continue;
				} catch (RuntimeException re) {
					log.log(Level.WARNING, "Handler failed on " + req, re);
					writeError(proto, APIException.unexpected(re));
					continue;
				}
				proto.writeHeader(APIConstants.COMMAND_RESPONSE);
				for (Map.Entry<String, Object> entry : resp.entrySet()) {
					proto.writeEntry(entry.getKey(), entry.getValue());
				}
				proto.writeFooter();
				outOfBand(session, conn);
			}
		} catch (EOFException eof) {
			// the client closed the connection
		} catch (IOException | ServiceException e) {
			if (running) {
				log.log(Level.FINE, "Connection ended", e);
			}
		} finally {
			clients.remove(sc);
			try {
				sc.close();
			} catch (IOException ioe) {
				log.log(Level.FINE, "close", ioe);
			}
		}
	}

	/**
	 * Waits for the next request's first byte, passing over the line ends that close the one
	 * before (no protocol starts a frame with white space), so that a client closing the
	 * connection ends it without a parse.
	 */
	private static void awaitRequest(BufferedConnection buf) throws IOException {
		ByteBuffer rbuf = buf.getReadBuffer();
		do {
			buf.fill(1);
			while (rbuf.hasRemaining() && " \t\r\n".indexOf(rbuf.get(rbuf.position())) >= 0) {
				rbuf.get();
			}
		} while (!rbuf.hasRemaining());
	}

	private Map<String, Object> dispatch(ServerSession session, APIRequest req) throws ServiceException {
		int cmd = req.getCommand();
		// Commands without the top bit need a logged-in session (APIConstants' simple and auth
		// commands have it).
		if (cmd > 0 && session.getUser() == null) {
			throw new APIException("APINotLoggedIn");
		}
		for (CommandHandler handler : handlers) {
			Map<String, Object> resp = handler.handle(session, req);
			if (resp != null) {
				return resp;
			}
		}
		throw new APIException("APIUnknownCommand", TextUtils.fixedHex(cmd, 8));
	}

	private static void writeError(com.brinonix.services.common.api.AbstractProtocolImpl proto, ServiceException se)
			throws IOException, ProtocolException {
		proto.writeHeader(APIConstants.COMMAND_ERROR);
		proto.writeEntry(APIConstants.KEY_ERROR, se.getClass().getName());
		proto.writeEntry(APIConstants.KEY_INFO, se.getMessageObject().toArray());
		proto.writeFooter();
	}

	/** Sends or receives the out-of-band data the answered command asked for. */
	private static void outOfBand(ServerSession session, APIConnection conn) throws IOException, ServiceException {
		byte[] out = session.takeOutOfBandOut();
		if (out != null) {
			conn.writeOOBData(new ByteArrayInputStream(out), out.length);
		}
		int size = session.getOutOfBandInSize();
		if (size >= 0) {
			OutOfBandInputStream in = conn.readOOBData(null, size);
			byte[] data = in.readNBytes(size);
			in.close();
			session.receivedOutOfBand(data);
		}
	}

	/** Lets the client read the error before the connection closes: no reset over unread input. */
	private static void endAfterError(SocketChannel sc) throws IOException {
		sc.socket().shutdownOutput();
		sc.socket().setSoTimeout(2000);
		byte[] skip = new byte[4096];
		try {
			while (sc.socket().getInputStream().read(skip) >= 0) {
				// drain until the client closes
			}
		} catch (SocketTimeoutException ste) {
			// the client kept the connection open; close it anyway
		}
	}

	/**
	 * {@code --port N --user U --password P [--keystore F --keystore-password K [--ssl-port S]] [--templates D]},
	 * or the system properties brinonix.server.*; a key store also opens the SSL port (49150 by
	 * default); D is the folder of the adaptor templates.
	 */
	public static void main(String[] args) throws IOException, InterruptedException {
		String port = System.getProperty("brinonix.server.port", String.valueOf(ServicesLayerDBO.DEFAULT_TCP_PORT));
		String name = System.getProperty("brinonix.server.user");
		String pass = System.getProperty("brinonix.server.password");
		String sslPortOpt = System.getProperty("brinonix.server.ssl.port", String.valueOf(ServicesLayerDBO.DEFAULT_SSL_PORT));
		String keyStore = System.getProperty("brinonix.server.keystore");
		String keyStorePass = System.getProperty("brinonix.server.keystore.password");
		String templates = System.getProperty("brinonix.server.templates");
		for (int i = 0; i + 1 < args.length; i += 2) {
			switch (args[i]) {
			case "--port":
				port = args[i + 1];
				break;
			case "--user":
				name = args[i + 1];
				break;
			case "--password":
				pass = args[i + 1];
				break;
			case "--ssl-port":
				sslPortOpt = args[i + 1];
				break;
			case "--keystore":
				keyStore = args[i + 1];
				break;
			case "--keystore-password":
				keyStorePass = args[i + 1];
				break;
			case "--templates":
				templates = args[i + 1];
				break;
			default:
				usage("Unknown option " + args[i]);
			}
		}
		if ((args.length & 1) != 0) {
			usage("Missing value for " + args[args.length - 1]);
		}
		if (TextUtils.isEmpty(name) || pass == null) {
			usage("A user and a password are needed");
		}
		Main main = start(Integer.parseInt(port), name, pass);
		if (templates != null) {
			main.setTemplates(new File(templates));
		}
		Runtime.getRuntime().addShutdownHook(new Thread(main::stop));
		System.out.println("Stand-in services-layer server listening on 127.0.0.1:" + main.getPort());
		if (keyStore != null) {
			int sslPort = main.startSSL(Integer.parseInt(sslPortOpt), keyStore, keyStorePass != null ? keyStorePass : "");
			System.out.println("SSL on 127.0.0.1:" + sslPort);
		}
		Thread.currentThread().join();
	}

	private static void usage(String error) {
		System.err.println(error);
		System.err.println("Usage: java -cp <classpath> " + Main.class.getName()
				+ " --port <port> --user <user> --password <password>"
				+ " [--keystore <key store file> --keystore-password <password> [--ssl-port <port>]] [--templates <folder>]");
		System.exit(2);
	}

	@Override
	public String toString() {
		return "Main[127.0.0.1:" + getPort() + ", handlers=" + new ArrayList<>(handlers) + "]";
	}
}
