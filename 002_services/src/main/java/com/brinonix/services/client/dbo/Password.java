/*
 * Sends one password string to the service and returns the string it answers with, rejecting an
 * empty input before any request is started.
 */
package com.brinonix.services.client.dbo;

import com.brinonix.services.client.api.APIClientConnection;
import com.brinonix.services.common.ServiceException;
import com.brinonix.services.common.api.APIConstants;
import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.text.TextUtils;

public class Password {
    public static String encrypt(APIClientConnection conn, String password) throws java.io.IOException, ServiceException {

        if (TextUtils.isEmpty(password)) {
            throw APIException.missing("password");
        }
        conn.request(APIConstants.COMMAND_PASSWORD_ENCRYPT);
        conn.writeEntry("password.plain", password);
        // The result is read from the same key that decrypt uses for its input, so an encrypt
        // result can be passed straight to decrypt.
        return conn.call().getString("password.encrypt");
    }

    public static String decrypt(APIClientConnection conn, String password) throws java.io.IOException, ServiceException {

        if (TextUtils.isEmpty(password)) {
            throw APIException.missing("password");
        }
        conn.request(APIConstants.COMMAND_PASSWORD_DECRYPT);
        conn.writeEntry("password.encrypt", password);
        return conn.call().getString("password.decrypt");
    }
}
