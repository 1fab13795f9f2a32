/*
 * SSL variant of the client connection. It uses port 49150, or the config's SSL port, and wraps
 * the socket channel in a SecureAPIClientBuffer so that all protocol traffic passes through the
 * SSL engine. The request, auth and file methods are inherited unchanged.
 */
package com.brinonix.services.client.api;

import com.brinonix.services.common.config.BFClientConf;
import com.brinonix.services.common.dbo.MessageDBO;
import com.brinonix.services.common.text.Localizer;

import java.io.IOException;
import java.nio.channels.SocketChannel;

public class SecureAPIClientConnection extends APIClientConnection {
	public static final String DEFAULT_HOST = "localhost";
	public static final int DEFAULT_PORT = 49150;
	
	/**
	 * Constructs a SSL Client Connection relying on the config file.
	 */
	public SecureAPIClientConnection() throws IOException {
		this(BFClientConf.get());
	}

	
	private SecureAPIClientConnection(BFClientConf conf) throws IOException {
		// default
		this(conf.getServicesHostName(), conf.getServicesSSLPort());
	}

	public SecureAPIClientConnection(String host) throws IOException {
		this(host, DEFAULT_PORT);
	}
	
	public SecureAPIClientConnection(String host, int port) throws IOException {
		// The channel is opened here without an address; host and port go to the SSL buffer.
		this(SocketChannel.open(),host,port);
	}
	
	private SecureAPIClientConnection(SocketChannel sc, String host, int port) throws IOException {
		// A null host becomes localhost and a port of 0 or less becomes 49150; the same resolved
		// host goes both to the buffer and to the parent as the connection's hostname.
		super(new SecureAPIClientBuffer(sc, (host != null ? host : DEFAULT_HOST) ,
				(port > 0 ? port : DEFAULT_PORT) ), host != null ? host : DEFAULT_HOST);
		if (MessageDBO.getLocalizer() instanceof Localizer.Generic)
			MessageDBO.setLocalizer(this);
	
	}
}
