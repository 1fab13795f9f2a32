/*
 * Stand-in for the services-layer server (not the real engine): one group of commands that the
 * stand-in server answers.
 */
package com.brinonix.services.server.dispatch.handler;

import java.util.Map;

import com.brinonix.services.common.ServiceException;
import com.brinonix.services.common.api.APIRequest;

/** A group of commands of the stand-in server. {@code Main} asks each registered handler in turn. */
public interface CommandHandler {
	/**
	 * Answers one request.
	 *
	 * @return the response entries (empty for a plain success), or null when the command is not
	 *         this handler's, so that the next handler is asked
	 * @throws ServiceException sent back to the client as the protocol's error response
	 */
	Map<String, Object> handle(ServerSession session, APIRequest request) throws ServiceException;
}
