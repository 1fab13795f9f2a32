package com.brinonix.services.common.security.context;

import java.util.Properties;

/**
 * Plug-in for one authentication mechanism, named by its OID, that issues and accepts security
 * tokens.
 */
public interface ISecurityContext
{
    /** Initializes the module.
     *
     * @param props - a list of properties suitable for the module to be initialized
     */
    public void initialize(Properties props) throws SecurityContextException;

    /** Returns an authentication token.
     *
     * @param cred - Credentials parameter for a valid implementation instance
     * @param targethost - Hostname of the target service
     * @throws SecurityContextException
     */
    public SecurityContextToken initSecContext(Result cred, String targethost) throws SecurityContextException;

    /** Returns the result of a call to accept a security token.
     *
     * @param token - byte[] representation of the token
     * @throws SecurityContextException
     */
    public Result acceptSecContext(byte[] token) throws SecurityContextException;

    /** Returns the oid of the mechanism that this implementation deals with.
     *
     * @return - A string representing the oid of the mechanism that this implementation deals with
     */
    public String getOID();
}
