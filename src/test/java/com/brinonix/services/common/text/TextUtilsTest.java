package com.brinonix.services.common.text;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.brinonix.services.common.api.APIException;

/** The password scrambling that login uses on the wire. */
class TextUtilsTest {

	@Test
	void scrambledPasswordsComeBack() throws APIException {
		for (String pt : new String[] { "", "s3cret", "pässwörd-€", "a password longer than sixteen bytes" }) {
			String ct = TextUtils.bf_encrypt(pt);
			assertTrue(ct.matches("[0-9a-f]{52,}"), ct);
			assertEquals(pt, TextUtils.bf_decrypt(ct));
		}
		// random salt: the same password scrambles differently each time
		assertNotEquals(TextUtils.bf_encrypt("s3cret"), TextUtils.bf_encrypt("s3cret"));
	}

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
