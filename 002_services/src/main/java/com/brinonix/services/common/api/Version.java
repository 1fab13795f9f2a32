package com.brinonix.services.common.api;

import com.brinonix.services.common.text.TextUtils;

/**
 * API version that this connection is using.
 *
 */
public enum Version {
    /**
     * Version 1 of the API.
     */
    V1;

    /**
     * Returns null both for non-string input and for unmatched text, so callers must check the
     * result. The declared APIException is not thrown by the shown code.
     */
    public static Version fromObject(Object o) throws APIException {
        if (!(o instanceof String))
            return null;
        return TextUtils.toEnum(Version.class, (String)o);
    }
}
