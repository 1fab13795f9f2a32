package com.brinonix.services.common.text;

import com.brinonix.services.common.api.APIException;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * Common text utility methods.
 *
 */
public class TextUtils {
    
    private TextUtils() {
        // hide constructor
    }
    
    public static final boolean isEmpty (String s) {
        return (s == null) || (s.trim().length() == 0);
    }
    
    /**
     * Shared result for an empty input string, so no array is allocated for that case.
     */
    private final static String[] EMPTY = new String[0];
    
    /**
     * Empty pieces are kept and the input is never trimmed: "a,,b" gives ["a", "", "b"] and "a,"
     * gives ["a", ""]. A null input returns null.
     */
    public static String[] split (String s, char delim) {
        
        if (s == null) {
            return null;
        }
        
        if (s.length() == 0) {
            return EMPTY;
        }
        
        int pos = s.indexOf(delim);
        
        if (pos < 0) {
            return new String[] {s};
        }
        
        List<String> list = new ArrayList<String>();
        
        do {
            list.add(s.substring(0, pos));
            s = s.substring(pos + 1);
            pos = s.indexOf(delim);
        } while (pos >= 0);
        
        list.add(s);
        
        return list.toArray(new String[list.size()]);
    }
    
    
    /**
     * A delimiter follows every element and the last one is then deleted, so ('-', "a", "b")
     * builds "a-b-" and returns "a-b". A null element is appended as "null".
     */
    public static String join(char delim, String... args) {
        
        if (args == null) {
            return null;
        }
        
        if (args.length == 0) {
            return "";
        }
        
        StringBuilder sb = new StringBuilder();
        
        for (String s : args) {
            sb.append(s).append(delim);
        }
        
        return sb.deleteCharAt(sb.length() - 1).toString();
    }
    
    /**
     * Helper method to hex print a long to a fixed length.
     * 
     * The returned String will be <b>exactly</b> {@code size} long; overflowing digits will be lost and unused digits
     * will be padded with {@code 0}s.
     * 
     * @param l the number to print in HEX
     * @param size the length of the output string to be returned
     */
    public static String fixedHex (long l, int size) {
        
        // Negative values print as 16 two's-complement digits, so -1 with size 4 returns "FFFF".
        String s = Long.toHexString(l).toUpperCase();
        
        int len = s.length();
        
        // Keeps the low-order digits; 0x1234 with size 2 gives "34".
        if (len > size) {
            return s.substring(len - size, len);
        }
        
        StringBuilder sb = new StringBuilder(size);
        
        // Left-pads with zeros; 255 with size 4 gives "FF", which becomes "00FF".
        for (; len < size; len++) {
            sb.append('0');
        }
        
        return sb.append(s).toString();
    }
    
    /**
     * Helper method to append a String padded with spaces to a fixed width.
     * 
     * Exactly {@code |width|} characters are appended; longer strings are truncated. A negative {@code width} pads on
     * the right, a positive one pads on the left.
     * 
     * @param sb the builder to append to
     * @param s the string to append, {@code null} is treated as empty
     * @param width the number of characters to append
     * @return the builder
     */
    public static StringBuilder appendFixed (StringBuilder sb, String s, int width) {
        
        if (width == 0) {
            return sb;
        }
        
        if (s == null) {
            s = "";
        }
        
        boolean left = width < 0;
        
        if (left) {
            width = -width;
        }
        
        sb.ensureCapacity(sb.length() + width);
        
        // A zero or negative delta means the string fills or exceeds the width, so it is cut to
        // exactly width characters: "abcdef" with width 3 appends "abc". With "ab", width -5
        // appends "ab   " and width 5 appends "   ab".
        int delta = width - s.length();
        
        if (delta <= 0) {
            return sb.append(s, 0, width);
        }
        
        if (left) {
            sb.append(s);
        }
        
        for (int i = 0; i < delta; i++) {
            sb.append(' ');
        }
        if (!left) {
            sb.append(s);
        }
        
        return sb;
    }
    
    /**
     * Output layout: eight random nonzero key bytes, a zero byte, the byte 255 minus the length,
     * then each UTF-8 byte XORed with the key byte at its index mod 8, then random padding until
     * at least 16 payload bytes are present. Three UTF-8 bytes give 8 + 2 + 16 = 26 bytes, written
     * as 52 lowercase hex characters.
     */
    public static String bf_encrypt (String pt) throws APIException {
        
        Random rand = new Random();
        
        StringConverter sc = StringConverter.get();
        
        ByteBuffer ptb = sc.toUtf8(pt);
        
        int len = ptb.remaining();
        
        // At most 116 UTF-8 bytes are accepted, which bounds the result at 126 bytes.
        if (len > 116) {
            throw new APIException ("APIIncorrectArgs");
        }
        
        byte[] ctb = new byte[(len < 16) ? 26 : len + 10];
        
        int idx = 0;
        
        while (idx < 8) {
            ctb[idx++] = (byte)(rand.nextInt(255) + 1);
        }
        
        ctb[idx++] = (byte)0;     // not encrypted /1st
        ctb[idx++] = (byte)(255 - len);  // not encrypted 2nd byte
        
        for (int i = 0; i < len; i++) {
            // Reads by absolute index, so the shared buffer's position is left unchanged.
            ctb[idx++] = (byte)(ptb.get(i) ^ ctb[i & 07]);
        }
        
        for (int i = len; i < 16; i++) {
            ctb[idx++] = (byte)rand.nextInt(256);
        }
        
        return new String(Hex.bytesToHex(ctb, 0, idx)).toLowerCase();
    }
    
    /**
     * Null reaches the String overload as the text "null" and falls back to def. A Character
     * yields its char code, so '7' gives 55, not 7, and a Double of 3.9 truncates to 3.
     */
    public static int toInt (Object n, int def) {
        if (n instanceof Number) {
            return ((Number)n).intValue();
        }
        if (n instanceof Character) {
            return ((Character)n).charValue();
        }
        return toInt(String.valueOf(n), def);
    }
    
    public static int toInt (String n, int def) {
        try {
            if (n == null) {
                return def;
            }
            return Integer.parseInt(n);
        } catch (NumberFormatException e) {
            return def;
        }
    }
    
    public static long toLong (Object n, long def) {
        if (n instanceof Number) {
            return ((Number)n).longValue();
        }
        if (n instanceof Character) {
            return ((Character)n).charValue();
        }
        return toLong(String.valueOf(n), def);
    }
    
    public static long toLong (String n, long def) {
        try {
            if (n == null) {
                return def;
            }
            return Long.parseLong(n);
        } catch (NumberFormatException e) {
            return def;
        }
    }
    
    public static double toDouble (Object n, double def) {
        if (n instanceof Number) {
            return ((Number)n).doubleValue();
        }
        if (n instanceof Character) {
            return ((Character)n).charValue();
        }
        return toDouble(String.valueOf(n), def);
    }
    
    public static double toDouble (String n, double def) {
        try {
            if (n == null) {
                return def;
            }
            return Double.parseDouble(n);
        } catch (NumberFormatException e) {
            return def;
        }
    }
    
    /**
     * Other objects use the first character of their text, so the Integer 42 gives '4'.
     */
    public static char toChar (Object c, char def) {
        if (c instanceof Character) {
            return (Character)c;
        }
        return (c == null) ? def : toChar(String.valueOf(c), def);
    }
    
    public static char toChar (String c, char def) {
        try {
            if ((c == null) || (c.length() <= 0)) {
                return def;
            }
            return c.charAt(0);    
        } catch (NumberFormatException e) {
            return def;
        }
    }
    
    public static boolean toBoolean (Object b, boolean def) {
        if (b instanceof Boolean) {
            return (Boolean)b;
        }
        return (b == null) ? def : toBoolean(String.valueOf(b), def);
    }
    
    /**
     * Only the first character is checked, so "yes", "True" and "1" give true and "maybe" gives
     * def. Blank text gives def, while " t" also gives def because its first character is a space.
     */
    public static boolean toBoolean (String b, boolean def) {
        if (isEmpty(b)) {
            return def;
        }
        switch (b.charAt(0)) {
            case 't':
            case 'T':
            case 'y':
            case 'Y':
            case '1':
                return true;
            case 'f':
            case 'F':
            case 'n':
            case 'N':
            case '0':
                return false;
        }
        return def;
    }
    
    
    public static String toString (String s, String def) {
        return (s != null) ? s : def;
    }
    
    /**
     * A RuntimeException thrown by the object's toString is swallowed and def is returned instead.
     */
    public static String toString (Object o, String def) {
        try {
            return (o != null) ? o.toString() : def;
        } catch (RuntimeException re) {
            return def;
        }
    }

    /**
     * Any non-String argument, including an enum constant, yields null.
     */
    public static <E extends Enum<E>> E toEnum (Class<E> cls, Object e) throws APIException {
        return (e instanceof String) ? toEnum(cls, (String)e) : null;
    }

    public static <E extends Enum<E>> E toEnum (Class<E> e, String s) throws APIException {
        if (s == null) {
            return null;
        }
        try {
            // The match is exact and case-sensitive; an unknown name is reported as an
            // APIException rather than an IllegalArgumentException.
            return Enum.valueOf(e, s);    
        } catch (IllegalArgumentException iae) {
            throw APIException.badEnum(e, s);
        }    
    }

    /**
     * Unparseable or null text becomes 0 and so yields the epoch rather than null.
     */
    public static Date toDate (String n) {
        // the value is a timestamp in seconds
        return new Date(toInt(n, 0) * 1000L);
    }
    
    public static Date toDate (Object o) {
        if (o instanceof Date) {
            return (Date)o;
        }
        if (o instanceof com.ibm.icu.util.Calendar) {
            return ((com.ibm.icu.util.Calendar)o).getTime();
        }
        if (o instanceof java.util.Calendar) {
            return ((java.util.Calendar)o).getTime();
        }
        // Unlike the String overload, zero, negative or unparseable values yield null.
        int seconds = toInt(o, 0);
        return (seconds <= 0) ? null : new Date(seconds * 1000L);
    }

    public static int toTimestamp (String n) {
        return toInt(n, 0);
    }
    
    /**
     * Milliseconds are divided down to whole seconds, so any fractional second is dropped.
     */
    public static int toTimestamp (Object o) {
        if (o instanceof Date) {
            return (int)(((Date)o).getTime()/1000);
        }
        if (o instanceof com.ibm.icu.util.Calendar) {
            return (int)(((com.ibm.icu.util.Calendar)o).getTimeInMillis()/1000);
        }
        if (o instanceof java.util.Calendar) {
            return (int)(((java.util.Calendar)o).getTimeInMillis()/1000);
        }
        return toInt(o, 0);
    }
}
