/*
 * Stand-in for the services-layer server (not the real engine): the state of one client connection.
 */
package com.brinonix.services.server.dispatch.handler;

import java.util.Locale;
import java.util.TimeZone;
import java.util.function.Consumer;

import com.brinonix.services.common.api.APIConnection;

import com.brinonix.services.server.Main;

/** One client connection of the stand-in server: who is logged in, and their locale and time zone. */
public class ServerSession {
	private final Main server;
	private String user;
	private Locale locale = Locale.getDefault();
	private TimeZone timeZone = TimeZone.getDefault();

	public ServerSession(Main server) {
		this.server = server;
	}

	public Main getServer() {
		return server;
	}

	/** The logged-in user's name, or null before login. */
	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public Locale getLocale() {
		return locale;
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	public TimeZone getTimeZone() {
		return timeZone;
	}

	public void setTimeZone(TimeZone timeZone) {
		this.timeZone = timeZone;
	}

	private APIConnection connection;
	private String loginUserUuid;
	private String setUserUuid;
	private byte[] outOfBandOut;
	private int outOfBandInSize = -1;
	private Consumer<byte[]> outOfBandIn;

	/** The protocol connection this session answers on. */
	public APIConnection getConnection() {
		return connection;
	}

	public void setConnection(APIConnection connection) {
		this.connection = connection;
	}

	/** Marks the session logged in as user (null: logged out); set-user ends with it. */
	public void login(String user, String userUuid) {
		this.user = user;
		this.loginUserUuid = userUuid;
		this.setUserUuid = null;
	}

	/** The uuid of the user the session acts for: the set-user's, else the logged-in user's. */
	public String getUserUuid() {
		return (setUserUuid != null) ? setUserUuid : loginUserUuid;
	}

	public boolean isSetUser() {
		return setUserUuid != null;
	}

	/** Acts for another user from now on (null: back to the logged-in user). */
	public void setSetUserUuid(String userUuid) {
		this.setUserUuid = userUuid;
	}

	/** Sends data out of band right after the response to the current request. */
	public void sendAfterResponse(byte[] data) {
		outOfBandOut = data;
	}

	/** Receives size bytes out of band right after the response, and hands them to sink. */
	public void receiveAfterResponse(int size, Consumer<byte[]> sink) {
		outOfBandInSize = size;
		outOfBandIn = sink;
	}

	/** The data to send after the response, or null; taking it clears it. */
	public byte[] takeOutOfBandOut() {
		byte[] data = outOfBandOut;
		outOfBandOut = null;
		return data;
	}

	/** The byte count to receive after the response, or -1 when none is due. */
	public int getOutOfBandInSize() {
		return outOfBandInSize;
	}

	/** Hands the received data on; clears the pending receive. */
	public void receivedOutOfBand(byte[] data) {
		Consumer<byte[]> sink = outOfBandIn;
		outOfBandInSize = -1;
		outOfBandIn = null;
		sink.accept(data);
	}
}
