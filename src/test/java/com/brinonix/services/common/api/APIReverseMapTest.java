package com.brinonix.services.common.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class APIReverseMapTest {

	@Test
	void givesTheCommandsName() {
		assertEquals("COMMAND_PING", APIReverseMap.lookup(APIConstants.COMMAND_PING));
		assertEquals("COMMAND_FILE_SEND", APIReverseMap.lookup(0x2301));
		assertNull(APIReverseMap.lookup(0x7ABCDEF0));
		assertEquals("APIRequest[80000003=COMMAND_PING: {}]", new APIRequest(APIConstants.COMMAND_PING).toString());
	}
}
