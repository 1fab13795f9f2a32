/*
 * Decoded request: a HashMap of field names to values, plus the numeric command code it was built
 * with. Typed getters coerce stored values through TextUtils and fall back to caller defaults.
 * Container getters return null rather than throwing when the value has another type. toString
 * prints the command in hex with its constant name from APIReverseMap, then the fields, and guards
 * against cycles.
 */
package com.brinonix.services.common.api;

import com.brinonix.services.common.annotation.ThreadUnsafe;
import com.brinonix.services.common.db.QueryResponse;
import com.brinonix.services.common.text.TextUtils;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;

@ThreadUnsafe
public class APIRequest extends HashMap<String,Object> {
	private static final long serialVersionUID = 1L;

	private final int cmd;

	public APIRequest(int cmd) {
		this.cmd = cmd;
	}

	/**
	 * Kept for callers only: the setter stores nothing and the getter always returns an empty
	 * string.
	 */
	@Deprecated
	public void setUserUuid(String userId) {
	}

	@Deprecated
	public String getUserUuid() {
		return "";
	}

	/**
	 * Zero means no command, and it is rejected here rather than returned.
	 */
	public int getCommand() {
		if (cmd == 0) {
			throw new IllegalStateException("No command code is set");
		}
		return cmd;
	}

	/**
	 * Flags are single characters in the "*flags" string. With "*flags" set to "rv", isSet('v') is
	 * true, and with no "*flags" entry every flag reads false.
	 */
	public boolean isSet(char flag) {
		return (getString("*flags", "").indexOf(flag) >= 0);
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
		String value = getString(key);
		return (value == null) ? def : value.trim();
	}

	public Object[] getArray(String key) {
		Object array = get(key);
		// Only an Object[] qualifies, so a List or other collection gives null.
		return (array instanceof Object[]) ? (Object[]) array : null;
	}

	/**
	 * Looks up the map under key, then the array under key2 inside it. Returns null if either
	 * level is absent or of another type.
	 */
	public Object[] getArrayKey(String key, String key2) {
		Map<?,?> map = getMap(key);
		if (map == null) {
			return null;
		}

		Object array = map.get(key2);
		return (array instanceof Object[]) ? (Object[]) array : null;
	}

	public Map<?,?> getMap(String key) {
		Object value = get(key);
		return (value instanceof Map) ? (Map<?,?>) value : null;
	}

	public QueryResponse getFilterResults(String key) {
		return QueryResponse.parse(get(key));
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder(128);
		append(sb, false);
		return sb.toString();
	}

	/**
	 * The command name is null for a code with no COMMAND_ constant, and is then printed as
	 * "null". Only the outer map honours pretty, and nested maps are printed on one line.
	 */
	public final StringBuilder append(final StringBuilder sb, boolean pretty) {
		sb.append("APIRequest[").append(TextUtils.fixedHex(cmd, 8))
				.append('=').append(APIReverseMap.lookup(cmd)).append(": ");

		if (isEmpty()) {
			sb.append("{}");
		} else {
			// The IdentityHashMap serves as an identity set of the maps and arrays already
			// printed.
			appendMap(sb, new IdentityHashMap<Object, Object>(), this, pretty);
		}
		return sb.append(']');
	}
	
	private static <K, V> void appendObj(StringBuilder sb,
			Map<Object, Object> seen, Object obj) {
		if (obj == null) {
			sb.append("(null)");
		} else if (obj instanceof Object[]) {
			appendArray(sb, seen, (Object[]) obj);
		} else if (obj instanceof Map) {
			appendMap(sb, seen, (Map<?, ?>) obj, false);
		} else {
			sb.append(obj.toString());
		}
	}
	
	private static <K, V> void appendMap(final StringBuilder sb,
			Map<Object, Object> seen, final Map<K, V> map, boolean pretty) {
		// Empty maps return before being recorded in seen, which lets the loop below call next()
		// without checking hasNext first.
		if (map.isEmpty()) {
			sb.append("{}");
			return;
		}
		// Entries in seen are never removed. A map that appears twice without forming a cycle
		// therefore prints as (seen map) the second time.
		if (seen.containsKey(map)) {
			sb.append("(seen map)"); // Don't enter an infinite recursion
			return;
		}
		seen.put(map, null);
		sb.append('{');
		if (pretty) {
			sb.append("\n\t");
		}
		Iterator<Map.Entry<K, V>> iter = map.entrySet().iterator();
		while (true) {
			Map.Entry<K, V> entry = iter.next();
			K key = entry.getKey();
			V value = entry.getValue();
			if (key == map) {
				sb.append("(this)"); // Don't enter an infinite recursion
			} else {
				if ("sql.filter".equals(key)) {
					key.toString();
				}
				appendObj(sb, seen, key);
			}
			sb.append('=');
			if (value == map) {
				sb.append("(this)"); // Don't enter an infinite recursion
			} else {
				appendObj(sb, seen, value);
			}
			if (!iter.hasNext()) {
				if (pretty) {
					sb.append('\n');
				}
				sb.append('}');
				break;
			}
			sb.append(pretty ? ",\n\t" : ", ");
		}
	}

	private static void appendArray(final StringBuilder sb,
			Map<Object, Object> seen, final Object[] array) {
		final int len = array.length;
		// Same pattern as appendMap: empty arrays return early, so array[0] exists when the loop
		// starts.
		if (len == 0) {
			sb.append("[]");
			return;
		}
		if (seen.containsKey(array)) {
			sb.append("(seen array)"); // Don't enter an infinite recursion
			return;
		}
		seen.put(array, null);
		sb.append('[');
		int i = 0;
		while (true) {
			Object obj = array[i];
			if (obj == array) {
				sb.append("(this)"); // Don't enter an infinite recursion
			} else {
				appendObj(sb, seen, obj);
			}
			if (++i == len) {
				sb.append(']');
				return;
			}
			sb.append(", ");
		}
	}
}
