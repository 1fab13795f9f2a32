/*
 * Ordered API version constants, with V2011D marked current and a parser from objects.
 */
package com.brinonix.services.common.api;

import com.brinonix.services.common.text.TextUtils;

public enum Version {
    
    V1
  , V2
  , V2_1
  , V3
  , V2011A
  , V2011D
  ;

    public static final Version CURRENT = V2011D;

    public static Version fromObject(Object o) throws APIException {
        // Non-strings, null included, yield null, not an exception.
        if (!(o instanceof String)) return null;
        return TextUtils.toEnum(Version.class, (String) o);
    }
}
