/*
 * Opens a TLS API connection to a services host over a newly opened SocketChannel. Each
 * constructor chains down to the private three-argument one. That constructor substitutes
 * DEFAULT_HOST for a null host and DEFAULT_PORT for a port of zero or below, then wraps the
 * channel in a SecureAPIClientBuffer. The no-argument form takes the host and SSL port from
 * BFClientConf.
 */
package com.brinonix.services.client.api;

import com.brinonix.services.common.ServiceException;
import com.brinonix.services.common.config.BFClientConf;
import com.brinonix.services.common.dbo.MessageDBO;
import com.brinonix.services.common.text.Localizer;

import java.io.IOException;
import java.nio.channels.SocketChannel;

public class SecureAPIClientConnection extends APIClientConnection {
	public static final String DEFAULT_HOST = "localhost";
	public static final int DEFAULT_PORT = 49150;
	
	/**
	 * @throws IOException
	 * @throws ServiceException
	 */
	public SecureAPIClientConnection() throws IOException, ServiceException {
		this(BFClientConf.get());
	}

	private SecureAPIClientConnection(BFClientConf conf) throws IOException, ServiceException {
		this(conf.getServicesHostName(), conf.getServicesSSLPort());
	}
	
	/**
	 * Creates an API connection over a blocking socket.
	 * @throws IOException 
	 * @throws ServiceException 
	 */
	public SecureAPIClientConnection(String host) throws IOException, ServiceException {
		this(host, DEFAULT_PORT);
	}

	/**
	 * Creates an API connection over a blocking socket.
	 * @throws IOException 
	 * @throws ServiceException 
	 */
	public SecureAPIClientConnection(String host, int port) throws IOException, ServiceException {
		this(SocketChannel.open(), host, port);
	}
	
	private SecureAPIClientConnection(SocketChannel sc, String host, int port) throws IOException, ServiceException {
		super(new SecureAPIClientBuffer(sc, host!= null ? host : DEFAULT_HOST, port > 0 ? port : DEFAULT_PORT), 
				host != null ? host : DEFAULT_HOST);
		// This connection becomes MessageDBO's localizer only while the generic localizer is in
		// place, so an earlier non-generic one is kept.
		if (MessageDBO.getLocalizer() instanceof Localizer.Generic) {
			MessageDBO.setLocalizer(this);	
		}
	}
}
