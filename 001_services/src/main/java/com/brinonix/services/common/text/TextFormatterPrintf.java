package com.brinonix.services.common.text;

import com.ibm.icu.text.UTF16;
import com.ibm.icu.util.Calendar;
import com.ibm.icu.util.TimeZone;
import com.ibm.icu.util.ULocale;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses the printf format string to determine the type of each argument, and does the coercion.
 */
public abstract class TextFormatterPrintf {

	/**
	 * Groups: 1 index "n$", 2 flags, 3 width, 4 precision, 5 date prefix t/T, 6 conversion; 'n' is
	 * excluded because it takes no argument.
	 */
	private static final String formatSpecifier = "%(\\d+\\$)?([-#+ 0,(\\<]*)?(\\d+)?(\\.\\d+)?([tT])?([a-mo-zA-Z])";	
	private static Pattern fsPattern = Pattern.compile(formatSpecifier);

	private TextFormatterPrintf() {}
	
	/**
	 * Converts string arguments to the types their printf conversions expect; unmatched arguments
	 * stay strings.
	 */
	public static Object[] coerce(ULocale locale, TimeZone tzone, String format, String ... args) {
		if (args == null)
			return new Object[] {};
		Object[] out = new Object[args.length];
		System.arraycopy(args, 0, out, 0, args.length);

		int index = 0;
		int ordinary = 0;
		Matcher m = fsPattern.matcher(format);

		while (m.find()) {
			String s = m.group(1);
			if (s != null && s.length() > 0)
				index = Integer.parseInt(s.substring(0, s.length() - 1)) - 1;
			else
				index = ordinary++;
			
			// A specifier past the end of args is skipped.
			if (index >= args.length) {
				continue;
			}
			
			s = m.group(5);
			if (!TextUtils.isEmpty(s)) {
				Calendar cal = timeValue(args[index], locale, tzone);
				java.util.Calendar jcal = java.util.Calendar.getInstance(
						java.util.TimeZone.getTimeZone(cal.getTimeZone().getID()));
				jcal.setTimeInMillis(cal.getTimeInMillis());
				out[index] = jcal;
			} else {
				s = args[index];
				char c = m.group(6).charAt(0);
				switch (c) {
					case 'd':
					case 'o':
					case 'x':
					case 'X':
						out[index] = intValue(s);
						break;
					case 'c':
					case 'C':
						out[index] = charValue(s);
						break;
					case 'e':
					case 'E':
					case 'f':
					case 'g':
					case 'G':
					case 'a':
					case 'A':
						out[index] = doubleValue(s);
						break;
					case 'b':
					case 'B':
						out[index] = booleanValue(s);
						break;
					default:
						// no coercion
						out[index] = s;
						break;
				}
			}
		}
		return out;
	}
	
	/**
	 * Parses a string to a double if possible.
	 * @param s The s string.
	 * @return A double value, or Double.NaN if the input could not be parsed as a double.
	 */
	public static double doubleValue(String s) {
		try {
			return Double.parseDouble(s);
		} catch (NumberFormatException nfe) {
			return Double.NaN;
		}
	}
	
	/**
	 * Parses a string to a float if possible.
	 * @param s The s string.
	 * @return A float value, or Float.NaN if the input could not be parsed.
	 */
	public static float floatValue(String s) {
		try {
			return (float) Double.parseDouble(s);
		} catch (NumberFormatException nfe) {
			return Float.NaN;
		}
	}
	
	/**
	 * Parses a string to an int if possible.
	 * @param s The s string.
	 * @return The int value if possible, otherwise 0.
	 */
	public static int intValue(String s) {
		try {
			// Parsing as long then casting keeps the low 32 bits, so large values wrap rather than
			// falling back.
			return (int) Long.parseLong(s);
		} catch (NumberFormatException nfe) {
			try {
				// Decimal text such as "3.7" is truncated to 3.
				return (int) Double.parseDouble(s);
			} catch (NumberFormatException e) {
				return 0;
			}
		}
	}
	
	/**
	 * Parses a string to a long if possible.
	 * @param s The s string.
	 * @return The long value if possible, otherwise 0.
	 */
	public static long longValue(String s) {
		try {
			return Long.parseLong(s);
		} catch (NumberFormatException nfe) {
			try {
				return (long) Double.parseDouble(s);
			} catch (NumberFormatException e) {
				return (long) 0;
			}
		}
	}
	
	/**
	 * Returns the first codepoint of a string.  In the case of an empty 
	 * (or null) string a 0 is returned.
	 * @param s The string
	 * @return The first character codepoint of the string.
	 */
	public static int charValue(String s) {
		if (s == null || s.length() == 0)
			return 0;
		// Returns a whole code point, so a surrogate pair counts as one character.
		return UTF16.charAt(s, 0);
	}
	
	/**
	 * Parses a string to a boolean.
	 * @param s The s string.
	 * @return The boolean value, or <code>false</code> if it cannot be determined.
	 */
	public static boolean booleanValue(String s) {
		return TextUtils.toBoolean(s, false);
	}

	/**
	 * Coerce a string to a Calendar.
	 * @param s The s string.
	 * @param locale The locale to use when constructing the calendar.
	 * @param tzone The timezone.
	 * @return Returns a calendar object corresponding to the given date.
	 */
	public static Calendar timeValue(String s, ULocale locale, TimeZone tzone) {
		Date date = TextUtils.toDate(s);
		// Built in the given zone and locale so time conversions format in that zone.
		Calendar cal = Calendar.getInstance(tzone, locale);
		cal.setTime(date);
		return cal;
	}
	
}
