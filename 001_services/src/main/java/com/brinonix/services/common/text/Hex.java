package com.brinonix.services.common.text;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HexFormat;

/**
 * Hexadecimal digits, as ASCII bytes or text (upper case), on java.util.HexFormat.
 */
public final class Hex {

	private static final HexFormat HEX = HexFormat.of().withUpperCase();

	private Hex() {
		// no instance
	}

	/** The ASCII digit of the low 4 bits of a value, e.g. 10 gives 'A'. */
	public static int hexDigit(int nibble) {
		// Only the low 4 bits count, so encode can pass unmasked shifts of the char.
		return HEX.toLowHexDigit(nibble);
	}

	/** The value of an ASCII hex digit, or -1 when it is none. */
	public static int hexValue(int c) {
		return HexFormat.isHexDigit(c) ? HexFormat.fromHexDigit(c) : -1;
	}

	/** The four hex digits of a UTF-16 unit, packed in an int as ASCII bytes (first digit highest). */
	public static int encode(char c) {
		return (hexDigit(c >> 12) << 24) | (hexDigit(c >> 8) << 16) | (hexDigit(c >> 4) << 8) | hexDigit(c);
	}

	/** The UTF-16 unit of four ASCII hex digits packed in an int as encode() gives them, or -1. */
	public static int decode(int digits) {
		int value = 0;
		// Reads the highest byte first, matching encode, so decode(encode(c)) == c; upper and
		// lower case digits both decode.
		for (int shift = 24; shift >= 0; shift -= 8) {
			int v = hexValue((digits >> shift) & 0xFF);
			// Any non-digit byte makes the result -1, which no UTF-16 unit can be.
			if (v < 0) return -1;
			value = (value << 4) | v;
		}
		return value;
	}

	/** The ASCII hex digits of len bytes of bytes from offset. */
	public static byte[] bytesToHex(byte[] bytes, int offset, int len) {
		return HEX.formatHex(bytes, offset, offset + len).getBytes(StandardCharsets.US_ASCII);
	}

	/** The ASCII hex digits of the bytes remaining in bbuf; its position is left as it was. */
	public static byte[] bytesToHex(ByteBuffer bbuf) {
		byte[] bytes = new byte[bbuf.remaining()];
		bbuf.duplicate().get(bytes);
		return bytesToHex(bytes, 0, bytes.length);
	}

	/** The bytes of ASCII hex digits (two per byte). */
	public static byte[] hexToBytes(byte[] hex) {
		// parseHex throws IllegalArgumentException on an odd digit count or a non-digit.
		return HEX.parseHex(new String(hex, StandardCharsets.US_ASCII));
	}

	/** The hex text of bytes; null for null. */
	public static String bytesToHexString(byte[] bytes) {
		return (bytes == null) ? null : HEX.formatHex(bytes);
	}

	/** The bytes of hex text (two digits per byte); null for null. */
	public static byte[] hexStringToBytes(String hex) {
		return (hex == null) ? null : HEX.parseHex(hex);
	}

	/** Whether s is hex text: an even number of hex digits. */
	public static boolean isValid(String s) {
		// Odd lengths are rejected before scanning; the empty string counts as valid.
		if (s == null || (s.length() & 1) != 0) return false;
		for (int i = 0; i < s.length(); i++) {
			if (!HexFormat.isHexDigit(s.charAt(i))) return false;
		}
		return true;
	}

	/** Appends the two hex digits of b to sb, and returns sb. */
	public static StringBuilder appendHex(StringBuilder sb, byte b) {
		// Always two digits, e.g. 10 gives 0A.
		return sb.append(HEX.toHexDigits(b));
	}

	/** The hex text of the UTF-8 bytes of s. */
	public static String stringToHex(String s) {
		return HEX.formatHex(s.getBytes(StandardCharsets.UTF_8));
	}
}
