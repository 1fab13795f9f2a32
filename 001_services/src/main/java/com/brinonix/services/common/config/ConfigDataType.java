/*
 * Lists the configuration value types, each with a string code and a check method. lookup maps a
 * code to its type, and check returns the value to keep, or null when the value is invalid.
 * BOOLEAN normalizes its input to Y or N, and the regex-based checks return the lowercased value.
 * CHOICE and STRING accept any value. Types that call toLowerCase require a non-null value.
 */
package com.brinonix.services.common.config;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Configuration AttributeValue data types (e.g. string or integer)
 */
public enum ConfigDataType {

    /**
     * The match is case-insensitive against a fixed table: "TRUE" gives "Y", "0" gives "N", and
     * "maybe" gives null.
     */
    BOOLEAN("bool") {
        @Override 
        public String check(String value) {
            Boolean b = VALID_BOOLEAN_VALUES.get(value.toLowerCase());
            return b == null ? null : (b ? YES : NO);  
        }
    },

    /**
     * Accepts any value unchanged; no list of allowed choices is checked here.
     */
    CHOICE("choice") {
        @Override 
        public String check(String value) { 
            return value; 
        }
    },

    /**
     * The pattern has a leading and trailing .*, so a string passes if it merely contains an
     * address somewhere, for example "to: x@localhost".
     */
    EMAIL("email") {
        @Override 
        public String check(String value) { 
            return checkRegex(REGEX_EMAIL, value.toLowerCase()); 
        }
    }, 

    /**
     * The empty string passes. A value like "8.2.u1.n1" also matches: digits, then an optional
     * dotted number, then repeated dot-letter-digits groups.
     */
    FORMATPASSWD("formatpasswd") {
        @Override 
        public String check(String value) { 
            return checkRegex(REGEX_FORMATPASSWD, value.toLowerCase()); 
        }        
    },

    HOSTIP("hostip") {
        @Override 
        public String check(String value) { 
            return checkRegex(REGEX_HOSTIP, value.toLowerCase()); 
        }
    },

    /**
     * Only values that fit in an int pass, so "2147483648" fails. The value is returned exactly as
     * given, for example "+5".
     */
    INTEGER("integer") {
        @Override 
        public String check(String value) { 
            try {
                Integer.parseInt(value);
                return value;
            } catch (NumberFormatException nfe) {
                return null;
            }
        }        
    },

    RATIO("ratio") {
        @Override 
        public String check(String value) { 
            return checkRegex(REGEX_RATIO, value.toLowerCase()); 
        }
    },

    /**
     * Anything Float.parseFloat accepts passes, including "1e5", and the original text is
     * returned.
     */
    REAL("real") {
        @Override 
        public String check(String value) { 
            try {
                Float.parseFloat(value);
                return value;
            } catch (NumberFormatException nfe) {
                return null;
            }            
        }
    },

    STRING("string") {
        @Override 
        public String check(String value) { 
            return value; 
        }
    },

    TIME_DAYS("timedays") {
        @Override 
        public String check(String value) { 
            return checkTime(value);
        }
    },

    TIME_MINS("timemins") {
        @Override 
        public String check(String value) { 
            return checkTime(value);
        }
    },

    TIME_SECS("timesecs") {
        @Override 
        public String check(String value) { 
            return checkTime(value);
        }
    },

    TIMESTAMP("timestamp") {
        @Override 
        public String check(String value) { 
            return checkTime(value);
        }
    };

    public static final String YES = "Y";
    public static final String NO = "N";

    /**
     * Both parts of a ratio must be positive and have no leading zero, so "3/4" passes and "0/4"
     * fails.
     */
    final static Pattern REGEX_RATIO = Pattern.compile("^[1-9][0-9]*/[1-9][0-9]*$");
    final static Pattern REGEX_HOSTIP = Pattern.compile("^(([01]?[0-9][0-9]?|2[0-4][0-9]|25[0-5])[.]){3}([01]?[0-9][0-9]?|2[0-4][0-9]|25[0-5])(:[0-9]+)?$");
    final static Pattern REGEX_FORMATPASSWD = Pattern.compile("^([0-9]+([.][0-9]+([.][uUlLnNsS][0-9]+)*)?)?$");
    final static Pattern REGEX_EMAIL = Pattern.compile(".*[a-zA-Z0-9._-]+@((([a-zA-Z0-9-]+[.])+[a-zA-Z]{2,5})|localhost).*");
    final static Map<String, Boolean> VALID_BOOLEAN_VALUES;
    static {
        Map<String, Boolean> map = new HashMap<String, Boolean>();
        map.put("y", Boolean.TRUE);
        map.put("yes", Boolean.TRUE);
        map.put("true", Boolean.TRUE);
        map.put("1", Boolean.TRUE);
        map.put("n", Boolean.FALSE);
        map.put("no", Boolean.FALSE);
        map.put("false", Boolean.FALSE);
        map.put("0", Boolean.FALSE);
        VALID_BOOLEAN_VALUES = Collections.unmodifiableMap(map);
    }

    public final String code() {
        return code;
    }

    ConfigDataType(String _code) {
        this.code = _code;
    }

    private final String code;

    /**
     * Matches codes exactly and case-sensitively. Returns null for a null or unknown code.
     */
    public static final ConfigDataType lookup(String code) {
        if (code != null) {
            for (ConfigDataType type : values()) {
                if (code.equals(type.code)) {
                    return type;
                }
            }
        }
        return null;
    }

    public abstract String check(String value);

    /**
     * Matches the lowercased value against the whole pattern but returns the value exactly as it
     * was passed in.
     */
    static String checkRegex(Pattern regex, String value) {
        return regex.matcher(value.toLowerCase()).matches() ? value : null;
    }

    /**
     * Shared by all four time types: the value must be an int of 0 or more.
     */
    static String checkTime(String value) {
        try {
            return Integer.parseInt(value) >= 0 ? value : null;
        } catch (NumberFormatException nfe) {
            return null;
        }
    }

}
