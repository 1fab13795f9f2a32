/*
 * Static text helpers with no mutable state: null-tolerant string tests, splitting, truncating at
 * delimiter characters, joining, fixed-width hex and padding, loose conversion of objects to
 * numbers, booleans, enums and dates, HTML escaping and masking. bf_encrypt turns a short UTF-8
 * string into a hex token by XOR with eight random leading bytes, and bf_decrypt reverses it and
 * also reads an older token layout. Most converters return a caller-supplied default on null or
 * unparseable input, while the toIntEx and enum-name variants throw instead.
 */
package com.brinonix.services.common.text;

import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.util.enums.ExtensibleEnum;
import com.ibm.icu.util.Calendar;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.logging.Logger;

public class TextUtils {
	
	/**
	 * Used only by bf_decrypt to log why a token was rejected.
	 */
	private static final Logger log = Logger.getLogger(TextUtils.class.getName());

	private TextUtils() {
		// no instance
	}
	
	/**
	 * Shared zero-length result that split returns for an empty string.
	 */
	private static final String[] EMPTY = new String[0];
	
	public static final boolean isEmpty(String s) {
		// Whitespace-only text also counts as empty, so "   " gives true.
		return s == null || s.trim().length() == 0;
	}
	
	public static final boolean isSame(String s1, String s2) {
		return (s1 == null) ? s2 == null : s1.equals(s2);
	}
	
	/**
	 * Unlike String.split this takes a plain char, not a regex, and keeps trailing empty pieces:
	 * split("a,,b,", ',') gives ["a", "", "b", ""]. Null gives null and "" gives a zero-length
	 * array.
	 */
	public static String[] split(String s, char delim) {
		if(s == null) return null;
		if(s.length() == 0) return EMPTY;
		int pos = s.indexOf(delim);
		if(pos < 0) return new String[] {s};
		List<String> list = new ArrayList<String>();
		do {
			list.add(s.substring(0, pos));
			// Each pass re-substrings the remainder, so the cost grows with the length times the
			// number of pieces.
			s = s.substring(pos + 1);
			pos = s.indexOf(delim);
		} while(pos >= 0);
		list.add(s);
		return list.toArray(new String[list.size()]);
	}

	/**
	 * Cuts at the first occurrence, so "key=val" with '=' gives "key"; with no match s itself is
	 * returned.
	 */
	public static String truncate(String s, char stopAt) {
		if(s == null) return null;
		int pos = s.indexOf(stopAt);
		return (pos >= 0) ? s.substring(0, pos) : s;
	}
	
	/**
	 * Stops at the first character of s that appears anywhere in stopAt: truncate("a.b,c", ",.")
	 * gives "a". A null or empty stopAt returns s unchanged.
	 */
	public static String truncate(String s, String stopAt) {
		if(s == null || stopAt == null || stopAt.length() == 0) return s;
		int len = s.length();
		for(int i = 0; i < len; i++) {
			if(stopAt.indexOf(s.charAt(i)) >= 0) {
				return s.substring(0, i);
			}
		}
		return s;
	}
	
	public static String truncate(String s, CharSequence stopAt) {
		if(s == null || stopAt == null || stopAt.length() == 0) return s;
		// A String passed as a CharSequence is routed to the indexOf-based overload; other
		// sequences such as a StringBuilder are scanned with the nested loop below.
		if(stopAt instanceof String) return truncate(s, (String) stopAt);
		
		int len = s.length();
		int stopAtLen = stopAt.length();
		for(int i = 0; i < len; ++i) {
			char c = s.charAt(i);
			for(int j = 0; j < stopAtLen; ++j) {
				if(c == stopAt.charAt(j)) {
					return s.substring(0, i);
				}
			}
		}
		return s;
	}
	
	public static String join(char delim, int[] args) {
		if(args == null) return null;
		// Returning early is needed because the deleteCharAt below would get index -1 on an empty
		// builder.
		if(args.length == 0) return "";
		StringBuilder sb = new StringBuilder();
		for(int i : args) {
			sb.append(i).append(delim);
		}
		// A delimiter is appended after every element and the last one is removed here: {1, 2, 3}
		// with ',' gives "1,2,3".
		return sb.deleteCharAt(sb.length() - 1).toString();
	}
	
	public static <E extends Enum<E>> String join(char delim, Class<E> enumClass) {
		if(enumClass == null) return null;
		E[] values = enumClass.getEnumConstants();
		// getEnumConstants yields null when the class is not an enum type.
		if(values == null) return null;
		if(values.length == 0) return "";
		StringBuilder sb = new StringBuilder();
		for(E e : values) {
			sb.append(e.name()).append(delim);
		}
		return sb.deleteCharAt(sb.length() - 1).toString();
	}

	public static String join(char delim, String... args) {
		if(args == null) return null;
		if(args.length == 0) return "";
		StringBuilder sb = new StringBuilder();
		for(String s : args) {
			// A null element is appended as the text "null".
			sb.append(s).append(delim);
		}
		return sb.deleteCharAt(sb.length() - 1).toString();
	}
	
	/**
	 * Upper-case hex, left-padded with zeros or cut down to the lowest len digits: (255, 4) gives
	 * "00FF", (0x12345, 4) gives "2345", and (-1, 4) gives "FFFF" from the 8-digit
	 * two's-complement form.
	 */
	public static String fixedHex(int arg, int len) {
		String s = Integer.toHexString(arg).toUpperCase();
		int slen = s.length();
		if(slen == len) return s;
		if(slen > len) return s.substring(slen - len, slen);
		StringBuilder sb = new StringBuilder(len);
		for(; slen < len; slen++) {
			sb.append('0');
		}
		return sb.append(s).toString();
	}
	
	public static String fixedHex(long arg, int len) {
		// Values within int range use the int overload, so -1L with len 10 is padded from
		// "FFFFFFFF" to "00FFFFFFFF".
		if(arg >= Integer.MIN_VALUE && arg <= Integer.MAX_VALUE)
			return fixedHex((int) arg, len);
		String s = Long.toHexString(arg).toUpperCase();
		int slen = s.length();
		if(slen == len) return s;
		if(slen > len) return s.substring(slen - len, slen);
		StringBuilder sb = new StringBuilder(len);
		for(; slen < len; slen++) {
			sb.append('0');
		}
		return sb.append(s).toString();
	}
	
	/**
	 * The sign of len picks the alignment: negative puts text then spaces, positive puts spaces
	 * then text. ("ab", -4) gives "ab  ", ("ab", 4) gives "  ab", and ("abcdef", 3) gives "abc". A
	 * len of 0 appends nothing, and null is treated as "".
	 */
	public static StringBuilder appendFixed(StringBuilder sb, String s, int len) {
		if(len == 0) return sb;
		if(s == null) s = "";
		boolean left = len < 0;
		if(left) {
			len = -len;
		}
		sb.ensureCapacity(sb.length() + len);
		int delta = len - s.length();
		if(delta <= 0) {
			return sb.append(s, 0, len);
		}
		if(left) {
			sb.append(s);
		}
		for(int i = 0; i < delta; ++i) {
			sb.append(' ');
		}
		if(!left) {
			sb.append(s);
		}
		return sb;
	}
	
	/**
	 * Rejects UTF-8 input over 116 bytes with APIIncorrectArgs.
	 */
	public static String bf_encrypt(String pt) throws APIException {
		Random rand = new Random();
		StringConverter sc = StringConverter.get();
		ByteBuffer ptb = sc.toUtf8(pt);
		int len = ptb.remaining();
		if(len > 116) {
			throw new APIException("APIIncorrectArgs");
		}
	
		// The token holds 8 key bytes, a 0 marker, 255 minus the length, then the payload padded
		// to at least 16 bytes. A 5-byte input gives 26 bytes, which is 52 hex characters.
		byte[] ctb = new byte[(len < 16) ? 8 + 2 + 16 : 8 + 2 + len];
		int idx = 0;
		while(idx < 8) {
			// nextInt(255) + 1 keeps every key byte in 1..255.
			ctb[idx++] = (byte) (rand.nextInt(255) + 1);
		}
		ctb[idx++] = 0;
		ctb[idx++] = (byte) (255 - len);
		for(int i = 0; i < len; ++i) {
			// i & 7 cycles through the eight key bytes, so byte 8 of the input reuses key byte 0.
			ctb[idx++] = (byte) (ptb.get(i) ^ ctb[i & 7]);
		}
		// Random padding keeps even an empty input at 52 hex characters, above the 50-character
		// minimum bf_decrypt checks.
		for(int i = len; i < 16; ++i) {
			ctb[idx++] = (byte) rand.nextInt(256);
		}
		
		return new String(Hex.bytesToHex(ctb, 0, idx)).toLowerCase();
	}
	
	public static String bf_decrypt(String ct) throws APIException {
		if(ct == null || ct.length() < 50) {
			log.warning("bf_decrypt - password is null or too short");
			throw new APIException("APIIncorrectArgs");
		}
		byte[] ctb = Hex.hexToBytes(ct.getBytes());
		// Byte 8 is read unsigned. The 0 marker written by bf_encrypt yields 255 and selects the
		// new layout; any other value is taken as 255 minus the length of an old-layout token.
		int len = 255 - (ctb[8] & 0xFF);
		if(len == 255) {
			// In the new layout byte 9 holds 255 minus the length, so 0xFA gives 5, and the
			// payload starts at byte 10.
			len = 255 - (ctb[9] & 0xFF);
			if(ctb.length < 8 + 2 + len) {
				log.warning("bf_decrypt(new) - string length mismatch");
				throw new APIException("APIIncorrectArgs");
			}
			byte[] ptb = new byte[len];
			for(int i = 0; i < len; i++) {
				ptb[i] = (byte) (ctb[i + 10] ^ ctb[i & 7]);
			}
			return StringConverter.get().fromUtf8(ptb);
		}
		else {
			// The old layout has its payload at byte 9, and each payload byte must be printable
			// ASCII 0x20..0x7E.
			if(ctb.length < 8 + 1 + len) {
				log.warning("bf_decrypt(old) - string length mismatch");
				throw new APIException("APIIncorrectArgs");
			}
			char[] ptb = new char[len];
			for(int i = 0; i < len; i++) {
				int value = ctb[i + 9] & 0xFF;
				if(value < 0x20 || value >= 0x7F) {
					log.warning("bf_decrypt(old) - invalid char 0x" + Integer.toHexString(value).toUpperCase());
					throw new APIException("APIIncorrectArgs");
				}
				// Adding 285 (3 × 95) keeps the sum positive for any key byte before the modulo
				// maps it back into 32..126. Value 65 with key 10 gives 340, and 340 % 95 + 32 =
				// 87, which is 'W'.
				value += 285 - (ctb[i & 7] & 0xFF);
				ptb[i] = (char) (value % 95 + 32);
			}
			return new String(ptb);
		}
	}
	
	/*
	 * toX 
	 */
	
	public static int toInt(Object o, int defVal) {
		// Numbers are cut by intValue (3.9 gives 3), a Character gives its code ('A' gives 65),
		// and anything else is parsed from String.valueOf.
		if(o == null) return defVal;
		if(o instanceof Number) return ((Number) o).intValue();
		if(o instanceof Character) return (Character) o;
		return toInt(String.valueOf(o), defVal);
	}
	
	public static int toInt(String s, int defVal) {
		if(s == null) return defVal;
		try {
			// parseInt is strict, so " 12" or "12.0" fall back to defVal.
			return Integer.parseInt(s);
		}
		catch(NumberFormatException nfe) {
			return defVal;
		}
	}

	public static int toIntEx(Object o) {
		// Unlike toInt, null or bad text raises NumberFormatException instead of returning a
		// default.
		if(o == null) throw new NumberFormatException("Null");
		if(o instanceof Number) return ((Number) o).intValue();
		if(o instanceof Character) return (Character) o;
		return toIntEx(String.valueOf(o));
	}
	
	public static int toIntEx(String s) {
		if(s == null) throw new NumberFormatException("Null");
		return Integer.parseInt(s);
	}
	
	public static long toLong(Object o, long defVal) {
		if(o == null) return defVal;
		if(o instanceof Number) return ((Number) o).longValue();
		if(o instanceof Character) return (Character) o;
		return toLong(String.valueOf(o), defVal);
	}
	
	public static long toLong(String s, long defVal) {
		if(s == null) return defVal;
		try {
			return Long.parseLong(s);
		}
		catch(NumberFormatException nfe) {
			return defVal;
		}
	}
	
	public static double toDouble(Object o, double defVal) {
		if(o == null) return defVal;
		if(o instanceof Number) return ((Number) o).doubleValue();
		if(o instanceof Character) return (Character) o;
		return toDouble(String.valueOf(o), defVal);
	}
	
	public static double toDouble(String s, double defVal) {
		if(s == null) return defVal;
		try {
			return Double.parseDouble(s);
		}
		catch(NumberFormatException nfe) {
			return defVal;
		}
	}
	
	public static char toChar(Object o, char defVal) {
		if(o == null) return defVal;
		if(o instanceof Character) return (Character) o;
		// Other objects go through String.valueOf, so Integer 65 yields '6', not 'A'.
		return toChar(String.valueOf(o), defVal);
	}
	
	public static char toChar(String s, char defVal) {
		return (s == null || s.length() <= 0) ? defVal : s.charAt(0); 
	}
	
	public static boolean toBoolean(Object o, boolean defVal) {
		if(o == null) return defVal;
		if(o instanceof Boolean) return (Boolean) o;
		return toBoolean(String.valueOf(o), defVal);
	}
	
	public static boolean toBoolean(String s, boolean defVal) {
		// Only the first character decides: "yes" and "1" give true, "no" gives false, and "maybe"
		// or " true" (a leading space) give defVal.
		if(TextUtils.isEmpty(s)) return defVal;
		switch(s.charAt(0)) {
		case '0': case 'N': case 'n': case 'F': case 'f':
			return false;
		case '1': case 'Y': case 'y': case 'T': case 't':
			return true;
		default:
			return defVal;
		}
	}
	
	public static String toString(Throwable t) {
		if(t == null) return "null";
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		// The result is the full printed stack trace, including causes.
		t.printStackTrace(pw);
		pw.flush();
		pw.close();
		return sw.toString();
	}
	
	public static String toString(String value, String defVal) {
		return (value != null) ? value : defVal;
	}
	
	public static String toString(Object value, String defVal) {
		if(value == null) return defVal;
		try {
			return value.toString();
		}
		catch(RuntimeException re) {
			return defVal;
		}
	}
	
	public static <E extends ExtensibleEnum<E>> E toExtensibleEnum(Class<E> enumType, Object value) throws APIException {
		// Strings are looked up by name and throw if unknown. An instance of enumType is returned
		// as is, and null or any other type yields null.
		if(value != null) {
			if(value instanceof String) {
				return toExtensibleEnum(enumType, (String) value);
			}
			if(enumType.isAssignableFrom(value.getClass())) {
				return enumType.cast(value);
			}
		}
		return null;
	}
	
	public static <E extends ExtensibleEnum<E>> E toExtensibleEnum(Class<E> enumType, String name) throws APIException {
		if(name == null) return null;
		E result = ExtensibleEnum.lookup(enumType, name);
		if(result == null) {
			throw APIException.badExtensibleEnum(enumType, name);
		}
		return result;
	}
	
	public static <E extends Enum<E>> E toEnum(Class<E> enumType, Object value) throws APIException {
		if(value != null) {
			if(value instanceof String) {
				return toEnum(enumType, (String) value);	
			}
			if(enumType.isAssignableFrom(value.getClass())) {
				return enumType.cast(value);
			}
		}
		return null;
	}
	public static <E extends Enum<E>> E toEnum(Class<E> enumType, String name) throws APIException {
		if(name == null) return null;
		try {
			// valueOf needs the exact, case-sensitive constant name.
			return Enum.valueOf(enumType, name);
		}
		catch(IllegalArgumentException iae) {
			throw APIException.badEnum(enumType, name);
		}
	}

	public static Date toDate(String s) {
		// Seconds become milliseconds. Null or unparseable text gives the epoch date, not null,
		// unlike toDate(Object).
		return new Date(1000L * toInt(s, 0)); // unix timestamp
	}

	public static Date toDate(Object o) {
		if(o == null) return null;
		if(o instanceof Date) return (Date) o;
		// The ICU Calendar and java.util.Calendar are unrelated types, so each is checked
		// separately.
		if(o instanceof Calendar) return ((Calendar) o).getTime();
		if(o instanceof java.util.Calendar) return ((java.util.Calendar) o).getTime();
		int n = toInt(o, 0);
		// A zero, negative or unparseable value yields null; the 1000L multiplier keeps the
		// product in long range.
		return (n > 0) ? new Date(1000L * n) : null; // unix timestamp
	}

	public static int toTimestamp(String s) {
		return toInt(s, 0);
	}

	public static int toTimestamp(Object o) {
		Date date = toDate(o);
		// Milliseconds are divided down to whole seconds and narrowed to int.
		return (date != null) ? (int) (date.getTime() / 1000) : 0;
	}

	private static final int SURROGATE_OFFSET = -56613888; // (1 << 16) - (Character.MIN_HIGH_SURROGATE << 10) - Character.MIN_LOW_SURROGATE

	public static String escapeHTML(String s) {
		if(s == null) return null;
		StringBuilder sb = new StringBuilder(s);
		// Replacements change the buffer length in place, so i is advanced past each inserted
		// reference to keep it from being escaped again. CR and LF are kept, and quotes pass
		// through unchanged.
		for(int i = 0; i < sb.length(); i++) {
			int c = sb.charAt(i);
			switch(c) {
			case '<':
				sb.replace(i, i + 1, "&lt;");
				i += 3; // replacement length - 1
				break;
			case '>':
				sb.replace(i, i + 1, "&gt;");
				i += 3;
				break;
			case '&':
				sb.replace(i, i + 1, "&amp;");
				i += 4;
				break;
			case '\r':
			case '\n':
				break;
			default:
				// combine a surrogate pair into one code point
				if(c >= 0xD800 && c < 0xDC00) {
					// A high surrogate with no following low surrogate becomes U+FFFD and is
					// emitted as "&#xFFFD;".
					if(i + 1 < sb.length()) {
						int c2 = sb.charAt(i + 1);
						if(c2 >= 0xDC00 && c2 < 0xE000) {
							c = (c << 10) + c2 + SURROGATE_OFFSET;
							// Removing the high surrogate leaves the low surrogate at i, so the
							// single reference written below replaces the whole pair.
							sb.deleteCharAt(i);
						}
						else c = 0xFFFD;
					}
					else c = 0xFFFD;
				}
				// Controls other than CR and LF, DEL and all non-ASCII characters become hex
				// references, so "é" becomes "&#xE9;".
				if(c < 0x20 || c >= 0x7F) {
					String r = "&#x" + Integer.toHexString(c).toUpperCase() + ";";
					sb.replace(i, i + 1, r);
					i += r.length() - 1;
				}
			}
		}
		return sb.toString();
	}

	public static String maskPassword(String passwd) {
		if(passwd == null) return "***";
		// Produces "***" plus one '*' per character, so "abc" gives "******" and null gives "***".
		StringBuilder sb = new StringBuilder(passwd.length() + 3).append("***");
		for(int counter = passwd.length(); --counter >= 0;) {
			sb.append('*');
		}
		return sb.toString();
	}

}
