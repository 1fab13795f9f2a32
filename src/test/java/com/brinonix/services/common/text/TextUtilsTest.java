package com.brinonix.services.common.text;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.time.Instant;
import java.time.ZoneId;

import org.junit.jupiter.api.Test;

import com.brinonix.services.client.cli.ResourceBundleLocalizer;
import com.brinonix.services.common.api.APIException;

/** The password scrambling that login uses on the wire, and the formatting of message arguments. */
class TextUtilsTest {

	@Test
	void rejectsTooLongAndTooShortInput() throws APIException {
		// 116 is the most accepted, counted in UTF-8 bytes rather than chars, so 116 ASCII chars
		// must round-trip.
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

	@Test
	void formatsOrdinaryAfterIndexedArgumentsAndSecondsAsDates() {
		ResourceBundleLocalizer localizer = new ResourceBundleLocalizer();
		// The plain %d takes the first argument ("5") even after an indexed one, and the text "5"
		// must still format as a number.
		assertEquals("x 5", localizer.format("%2$s %d", "5", "x"));
		// The day is worked out in the localizer's own time zone, so the test holds whatever the
		// JVM's default zone is.
		String day = Instant.ofEpochSecond(1700000000L)
				.atZone(ZoneId.of(localizer.getTimeZone().getID())).toLocalDate().toString();
		assertEquals(day, localizer.format("%1$tY-%1$tm-%1$td", "1700000000"));
	}
}
