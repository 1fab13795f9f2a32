package com.brinonix.services.common.security.context;

import java.util.Properties;

/**
 * Each implementation serves one security mechanism, named by getOID; initialize receives that
 * mechanism's properties as a Properties set.
 */
public interface ISecurityContext
{
  //this function initializes security context
  public void initialize(Properties ctxProperties) throws SecurityContextException;
  
  /*
   * this function creates a security context
   */
  public SecurityContextToken initSecContext(SecurityContextLoginData fQNameInAndOut, String targetName) throws SecurityContextException;
  
  /*
   * this function accepts a security context
   */  
  public SecurityContextLoginData acceptSecContext(byte[] token)throws SecurityContextException;
  
  public String getOID();  //it should return the OID this security layer is implementing
}
