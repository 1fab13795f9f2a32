/*
 * Builds, once during class initialization, a map from each COMMAND_ constant value in
 * APIConstants to that constant's name. The map labels command codes in output and is only read
 * afterwards.
 */
package com.brinonix.services.common.api;

import com.brinonix.services.common.annotation.ThreadSafe;
import com.brinonix.services.common.text.TextUtils;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

@ThreadSafe
public class APIReverseMap {
	private static final Logger log = Logger.getLogger(APIReverseMap.class.getName());

	private static final Map<Integer,String> MAP = init();

	/**
	 * Returns null for a code that no constant declares.
	 */
	public static String lookup(int cmd) {
		return MAP.get(cmd);
	}

	private static Map<Integer,String> init() {
		Map<Integer,String> map = new HashMap<Integer,String>();

		Class<APIConstants> cls = APIConstants.class;
		try {
			for (Field f : cls.getDeclaredFields()) {
				if (!f.getName().startsWith("COMMAND_")) {
					continue;
				}
				try {
					// A field that is not static or does not hold an Integer throws here, and is
					// logged and skipped.
					Integer cmd = (Integer) f.get(null);
					String other = map.get(cmd);
					// On a duplicate code the first field met keeps the entry, and
					// getDeclaredFields gives no fixed order.
					if (other != null) {
						log.severe("!!! DUPLICATE COMMAND CODE !!! 0x"
								+ TextUtils.fixedHex(cmd.intValue(), 8) + " used by "
								+ other + " and " + f.getName());
					} else {
						map.put(cmd, f.getName());
					}
				} catch (Exception ex) {
					log.warning("Could not add " + f.getName() + " to reverse map: "
							+ ex);
				}
			}
		} catch (SecurityException se) {
			log.warning("Command reverse map is unavailable: " + se);
		}
		return map;
	}
}
