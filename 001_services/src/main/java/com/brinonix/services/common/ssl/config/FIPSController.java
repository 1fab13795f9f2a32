/*
 * Reports whether FIPS mode is enabled and initializes it, failing with SSLException.
 */
package com.brinonix.services.common.ssl.config;

import javax.net.ssl.SSLException;

public interface FIPSController {
    public boolean isFIPSEnabled() throws SSLException;

    public void initializeFIPS() throws SSLException;
}
