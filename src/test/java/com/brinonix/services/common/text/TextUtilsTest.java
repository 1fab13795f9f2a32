package com.brinonix.services.common.text;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import com.brinonix.services.common.api.APIException;

/** The password scrambling that login uses on the wire. */
class TextUtilsTest {

	@Test
	void rejectsTooLongAndTooShortInput() throws APIException {
		String max = "x".repeat(116);
		assertEquals(max, TextUtils.bf_decrypt(TextUtils.bf_encrypt(max)));
		// 117 bytes of UTF-8 (58 two-byte chars + 1) is one too many
		assertEquals("APIIncorrectArgs",
				assertThrows(APIException.class, () -> TextUtils.bf_encrypt("é".repeat(58) + "x")).getMessageKey());

		assertThrows(APIException.class, () -> TextUtils.bf_decrypt(null));
		String ct = TextUtils.bf_encrypt("abc");
		assertThrows(APIException.class, () -> TextUtils.bf_decrypt(ct.substring(0, 48)));
		// a length byte (byte 9) claiming more text than the data holds
		String claims40 = ct.substring(0, 18) + Integer.toHexString(255 - 40) + ct.substring(20);
		assertEquals("APIIncorrectArgs",
				assertThrows(APIException.class, () -> TextUtils.bf_decrypt(claims40)).getMessageKey());
	}
}
