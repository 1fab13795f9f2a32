/*
 * A string-keyed HashMap of request values paired with an int command code fixed at construction.
 * The typed getters read an entry with get and pass it, with the caller's default, to a TextUtils
 * conversion. toString and append print the command in hex with its APIReverseMap name, then walk
 * the contents through appendMap, appendObj and appendArray. These three methods share one
 * identity-keyed seen map, so a map or array reached a second time is printed as a marker instead
 * of recursing again.
 */
package com.brinonix.services.common.api;

import com.brinonix.services.common.annotation.ThreadUnsafe;
import com.brinonix.services.common.db.QueryResponse;
import com.brinonix.services.common.text.TextUtils;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * This class is a map of request data items plus the request command code. 
 */
@ThreadUnsafe
public class APIRequest extends HashMap<String,Object> {

    private static final long serialVersionUID = 1L;

    /** The request command */
    private final int cmd;
    
    /** UUID of the user initiating this request */
    private final String userId = "";

    /**
     * Constructs a new instance for the specified command code.
     * 
     * @param cmd the request command
     */
    public APIRequest(int cmd) {
        this.cmd = cmd;
    }

    /**
     * Sets the UUID of the associated user.
     * 
     * @param userId 
     * @deprecated this is a no-op
     */
    @Deprecated
    public void setUserUuid(String userId) {}

    /**
     * Returns the UUID of the user initiating this request.
     *  
     * @return the UUID, or an empty string
     * @deprecated this always returns the empty string
     */
    @Deprecated
    public String getUserUuid() {
        return "";
    }
    
    /**
     * Returns the command.
     * 
     * @return the command integer
     */
    public int getCommand() {
        // Zero means no command was given, so a request built with 0 can still be filled and
        // printed, but getCommand on it throws.
        if (cmd == 0)
            throw new IllegalStateException("No command code is set");
        return cmd;
    }
    
    /**
     * Returns <tt>true</tt> if the specified flag is present in the
     * <tt>*flags</tt> entry.
     * 
     * @param flag the API flag
     * @return <tt>true</tt> if it is set, <tt>false</tt> otherwise
     */
    public boolean isSet(char flag) {
        // A missing "*flags" entry becomes the empty string, so every flag then tests false; with
        // "*flags" = "rx", isSet('x') is true.
        String flags = getString("*flags", "");
        return flags.indexOf(flag) >= 0;
    }
    
    public boolean getBoolean(String key, boolean def) {
        return TextUtils.toBoolean(get(key), def);
    }
    
    public char getChar(String key, char def) {
        return TextUtils.toChar(get(key), def);
    }
    
    public int getInt(String key, int def) {
        return TextUtils.toInt(get(key), def);
    }
    
    public long getLong(String key, long def) {
        return TextUtils.toLong(get(key), def);
    }
    
    public double getDouble(String key, double def) {
        return TextUtils.toDouble(get(key), def);
    }
    
    /**
     * Passes null as the default, so an absent key yields null.
     */
    public String getString(String key) {
        return TextUtils.toString(get(key), null);
    }
    
    public String getString(String key, String def) {
        return TextUtils.toString(get(key), def);
    }
    
    public String getTrimmedString(String key) {
        return getTrimmedString(key, null);
    }
    
    public String getTrimmedString(String key, String def) {
        // The default applies only when the value is null; a value of "   " comes back as "", not
        // as def.
        String value = getString(key);
        return (value == null) ? def : value.trim();
    }
    
    public Object[] getArray(String key) {
        Object array = get(key);
        // Only Object[] values are returned; an absent key, an int[] or a List all yield null.
        if (array instanceof Object[])
            return (Object[]) array;
        return null;
    }
    
    public Map<?, ?> getMap(String key) {
        Object value = get(key);
        // Any Map value is returned as is; an absent key or a value of another type yields null.
        if (value instanceof Map<?, ?>)
            return (Map<?, ?>) value;
        return null;
    }
    
    public QueryResponse getFilterResults(String key) {
        // The raw entry goes to QueryResponse.parse unchecked, including null when the key is
        // absent.
        return QueryResponse.parse(get(key));
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(128);
        append(sb, false);
        return sb.toString();
    }

    public final StringBuilder append(StringBuilder sb, boolean pretty) {
        // StringBuilder prints a null name as "null", so an unknown code gives a header ending in
        // "=null: ".
        sb.append("APIRequest[").append(TextUtils.fixedHex(cmd, 8)).append('=').append(
            APIReverseMap.lookup(cmd)).append(": ");
        if (isEmpty()) {
            sb.append("{}");
        } else {
            // A fresh identity map per call makes the seen check match the same instance, not
            // equal contents, and keeps separate toString calls independent.
            appendMap(sb, new IdentityHashMap<Object, Object>(), this, pretty);
        }
        return sb.append(']');
    }

    private static <K, V> void appendObj(StringBuilder sb, Map<Object, Object> seen, Object obj) {
        if (obj == null) {
            sb.append("(null)");
            return;
        }
        // Nested maps always print compact, because pretty only affects the top-level map.
        if (obj instanceof Object[]) {
            appendArray(sb, seen, (Object[]) obj);
            return;
        }
        if (obj instanceof Map<?, ?>) {
            appendMap(sb, seen, (Map<K, V>) obj, false);
            return;
        }
        sb.append(obj.toString());
    }

    private static <K, V> void appendMap(StringBuilder sb, Map<Object, Object> seen, Map<K, V> map,
            boolean pretty) {
        // Empty maps return before being recorded, so they print "{}" every time they occur.
        if (map.isEmpty()) {
            sb.append("{}");
            return;
        }
        // Any second visit of the same instance triggers this, not only a cycle; an inner map
        // stored under two keys prints fully once, then as "(seen map)".
        if (seen.containsKey(map)) {
            sb.append("(seen map)");
            return;
        }
        seen.put(map, null);
        sb.append('{');
        if (pretty)
            sb.append("\n\t");
        Iterator<Map.Entry<K, V>> iter = map.entrySet().iterator();
        // next() is called before hasNext() is checked, which relies on the map being non-empty,
        // as the early return above ensures.
        while (true) {
            Map.Entry<K, V> entry = iter.next();
            K key = entry.getKey();
            V value = entry.getValue();
            // A map holding itself as a key or value prints "(this)" rather than the "(seen map)"
            // that appendObj would give.
            if (key == map) {
                sb.append("(this)");
            } else {
                if ("sql.filter".equals(key)) {
                    key.toString();
                }
                appendObj(sb, seen, key);
            }
            sb.append('=');
            if (value == map) {
                sb.append("(this)");
            } else {
                appendObj(sb, seen, value);
            }
            if (!iter.hasNext()) {
                if (pretty)
                    sb.append('\n');
                sb.append('}');
                return;
            }
            // The separator goes only between entries, because the last entry returns before
            // reaching this line.
            sb.append(pretty ? ",\n\t" : ", ");
        }
    }

    private static void appendArray(StringBuilder sb, Map<Object, Object> seen, Object[] array) {
        int len = array.length;
        if (len == 0) {
            sb.append("[]");
            return;
        }
        // As with maps, a repeated array prints fully only once, and empty arrays are never
        // recorded.
        if (seen.containsKey(array)) {
            sb.append("(seen array)");
            return;
        }
        seen.put(array, null);
        sb.append('[');
        for (int i = 0;;) {
            Object obj = array[i];
            if (obj == array) {
                sb.append("(this)");
            } else {
                appendObj(sb, seen, obj);
            }
            // Incrementing before the compare stops after index len-1; with len 3 the elements
            // print at 0, 1 and 2, then "]".
            if (++i == len) {
                sb.append(']');
                return;
            }
            sb.append(", ");
        }
    }
}
