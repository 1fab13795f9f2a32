package com.brinonix.services.common.api;

import com.brinonix.services.common.annotation.ThreadSafe;
import com.brinonix.services.common.text.TextUtils;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Provides a mapping from API command code to symbolic name.
 */
@ThreadSafe
public class APIReverseMap {
    
    private static final Logger log = Logger.getLogger(APIReverseMap.class.getName());
    
    /**
     * Built once when the class is loaded and only read afterwards; a HashMap used this way has no
     * writes to race with.
     */
    private static Map<Integer, String> MAP = init();
    
    /**
     * Returns the symbolic name for the specified API command code in the
     * <tt>APIConstants</tt> interface.
     * 
     * @param cmd the command code
     * @return the symbolic name, or <tt>null</tt> if it is unknown
     */
    public static String lookup(int cmd) {
        return MAP.get(cmd);
    }
    
    private static Map<Integer, String> init() {
        Map<Integer, String> map = new HashMap<Integer, String>();
        Class<APIConstants> cls = APIConstants.class;
        try {
            for (Field f : cls.getDeclaredFields()) {
                if (f.getName().startsWith("COMMAND_")) {
                    try {
                        // Static field, so null is passed as the instance; a non-int field throws
                        // here, gets logged and is skipped.
                        Integer cmd = (Integer) f.get(null);
                        String other = map.get(cmd);
                        // On a duplicate the first name found is kept; getDeclaredFields gives no
                        // set order, so which one is kept is not fixed.
                        if (other != null) {
                            log.severe("!!! DUPLICATE COMMAND CODE !!! 0x" + TextUtils.fixedHex(cmd.intValue(), 8) + " used by " + other + " and " + f.getName());
                        } else {
                            map.put(cmd, f.getName());
                        }
                    } catch (Exception ex) {
                        log.warning("Could not add " + f.getName() + " to reverse map: " + ex);
                    }
                }
            }
        } catch (SecurityException se) {
            // Without reflection access the map is empty and every lookup returns null.
            log.warning("Command reverse map is unavailable: " + se);
        }
        return map;
    }
}
