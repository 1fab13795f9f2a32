/*
 * Read-only client view of one MessageArgDBO, exposing the argument's message uuid, sequence,
 * datatype, value and value key.
 */
package com.brinonix.services.client.dbo;

import com.brinonix.services.client.api.APIClientConnection;
import com.brinonix.services.common.dbo.MessageArgDBO;

public class MessageArg {
	
	public static final Class<MessageArg> CLASS = MessageArg.class;
	
	private final APIClientConnection conn;
	private MessageArgDBO messageArg;
	
	public MessageArg(APIClientConnection conn) {
		this(conn, null);
	}
	
	protected MessageArg(APIClientConnection conn, MessageArgDBO messageArg) {
		if (messageArg == null) {
			messageArg = new MessageArgDBO();
		}
		this.conn = conn;
		this.messageArg = messageArg;
	}
	
	public APIClientConnection getConnection() {
		return conn;
	}
	
	public String getMessageUuid() {
		return messageArg.getMessageUuid();
	}
	
	public int getSequence() {
		return messageArg.getSequence();
	}
	
	public MessageArgDBO.Datatype getDatatype() {
		return messageArg.getDatatype();
	}
	
	public String getValue() {
		return messageArg.getValue();
	}
	
	public String getValueKey() {
		return messageArg.getValueKey();
	}

	@Override
	public String toString() {
		// Returns only the raw value, so an argument whose value is null gives null from toString.
		return messageArg.getValue();
	}
}
