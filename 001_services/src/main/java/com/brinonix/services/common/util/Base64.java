package com.brinonix.services.common.util;

import java.nio.charset.StandardCharsets;

/**
 * Base64 encoding (RFC 4648, standard alphabet) of byte arrays and strings, on java.util.Base64.
 */
public final class Base64 {

	private Base64() {
	}

	/** Encodes bytes to Base64 text. */
	public static String encode(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}

	/** Decodes Base64 text. */
	public static byte[] decode(String data) {
		// The MIME decoder skips line breaks and other characters outside the alphabet, so wrapped
		// text decodes; encode never wraps.
		return java.util.Base64.getMimeDecoder().decode(data);
	}

	/** Encodes bytes to the ASCII bytes of their Base64 text. */
	public static byte[] base64Encode(byte[] data) {
		return java.util.Base64.getEncoder().encode(data);
	}

	/** Decodes the ASCII bytes of Base64 text. */
	public static byte[] base64Decode(byte[] data) {
		// Same lenient MIME decoding as decode(String), applied to bytes.
		return java.util.Base64.getMimeDecoder().decode(data);
	}

	/** The UTF-8 bytes of a string. */
	public static byte[] getBytes(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}
}
