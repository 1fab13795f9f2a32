/*
 * Client wrapper over a MessageDBO that exposes its arguments, severity, timestamps and owner. The
 * deprecated methods give older views of the same data: plain argument strings, a bit mask of KEY
 * arguments, and a legacy integer user id from LegacyIdMap. toString turns the message into text
 * through the connection and falls back to a generic localizer.
 */
package com.brinonix.services.client.dbo;

import com.brinonix.services.client.api.APIClientConnection;
import com.brinonix.services.client.util.LegacyIdMap;
import com.brinonix.services.common.dbo.MessageArgDBO;
import com.brinonix.services.common.dbo.MessageDBO;
import com.brinonix.services.common.text.Localizer;

import java.util.ArrayList;
import java.util.List;

public class Message {

	public static final Class<Message> CLASS = Message.class;

	private final APIClientConnection conn;
	private MessageDBO message;
	
	public Message(APIClientConnection conn) {
		this(conn, null);
	}
	
	protected Message(APIClientConnection conn, MessageDBO message) {
		if (message == null) {
			message = new MessageDBO();
		}
		this.conn = conn;
		this.message = message;
	}

	public APIClientConnection getConnection() {
		return conn;
	}

	/**
	 * Collects each argument's value in the DBO's argument order; an argument with a null value
	 * gives a null element.
	 */
	@Deprecated
	public String[] getArgs() {
		List<String> list = new ArrayList<String>();
		for (MessageArgDBO arg : message.getArgs()) {
			list.add(arg.getValue());
		}
		return list.toArray(new String[0]);
	}
	
	public List<MessageArgDBO> getMessageArgs() {
		return message.getArgs();
	}

	public String getComponentUuid() {
		return message.getComponentUuid();
	}

	/**
	 * Shifts in one bit per argument, 1 for KEY and 0 otherwise, so the first argument ends up in
	 * the highest bit used. For example, KEY, non-KEY, KEY gives binary 101, which is 5. With more
	 * than 32 arguments the earliest bits are shifted out of the int.
	 */
	@Deprecated
	public int getIndirectionMask() {
		int mask = 0;
		for (MessageArgDBO arg : message.getArgs()) {
			mask = (mask << 1) | (arg.getDatatype() == MessageArgDBO.Datatype.KEY ? 1 : 0);
		}
		return mask;
	}

	public int getProcessId() {
		return message.getProcessId();
	}

	public MessageDBO.Severity getSeverity() {
		return message.getSeverity();
	}

	public int getTimestamp() {
		return message.getTimestamp();
	}

	public String getType() {
		return message.getType();
	}

	public String getUuid() {
		return message.getUuid();
	}

	/**
	 * Maps the user uuid to its legacy integer id through the shared LegacyIdMap instance.
	 */
	@Deprecated
	public int getUserId() {
		return LegacyIdMap.getInstance().getLegacyIdByUuid(message.getUserUuid());
	}
	
	public String getUserUuid()	{
		return message.getUserUuid();
	}

	@Override
	public String toString() {
		// If translation through the connection throws anything, the generic localizer renders the
		// message instead, so toString itself does not throw for that reason.
		try {
			return conn.translate(message);
		} catch (Exception e) {
			return Localizer.Generic.INSTANCE.render(message);
		}
	}
}
