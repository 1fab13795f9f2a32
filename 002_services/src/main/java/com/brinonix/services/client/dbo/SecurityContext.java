/*
 * Client-side wrapper that keeps one SecurityContextDBO and moves it to and from the server over
 * an APIClientConnection. Every remote call follows the same order: conn.request names the
 * command, writeEntry adds keyed entries, and conn.call sends them and returns the reply. The
 * "securitycontext.DBO" or "securitycontext.LIST" arrays in that reply are then rebuilt into DBOs.
 * The static finders build new wrappers from replies, while create, update and delete act on the
 * wrapped DBO of an existing instance.
 */
package com.brinonix.services.client.dbo;

import com.brinonix.services.client.api.APIClientConnection;
import com.brinonix.services.common.ServiceException;
import com.brinonix.services.common.api.APIConstants;
import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.APIRequest;
import com.brinonix.services.common.db.QueryFilter;
import com.brinonix.services.common.db.QueryResponse;
import com.brinonix.services.common.dbo.SecurityContextDBO;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SecurityContext
{

  public static final Class<SecurityContext> CLASS = SecurityContext.class;
  
  /**
   * Holds the state that the getters, setters and remote calls read and write. It is never null,
   * because the constructor substitutes an empty DBO and wrap only replaces it with a non-null
   * one.
   */
  private SecurityContextDBO securityContext;
  /**
   * Connection used by every remote call of this instance, and handed on to each wrapper built by
   * the static finders.
   */
  private final APIClientConnection conn;

  /**
   * Starts an unsaved context with an empty DBO; fill it in with the setters and then call create.
   */
  public SecurityContext(APIClientConnection conn)
  {
    this(conn, null);
  }

  private SecurityContext(APIClientConnection conn, SecurityContextDBO securityContext)
  {
    // A null DBO is swapped for an empty one so that the delegating getters and setters never
    // dereference a null field.
    if (securityContext == null)
      securityContext = new SecurityContextDBO();
    this.conn = conn;
    this.securityContext = securityContext;
  }

  /**
   * Adopts the DBO from a reply and returns this for chaining. A null reply DBO leaves the current
   * state in place, so create or update keep the local values when the reply carries no DBO.
   */
  private SecurityContext wrap(SecurityContextDBO newSecurityContext)
  {
    if (newSecurityContext != null)
    {
      securityContext = newSecurityContext;
    }
    return this;
  }

  public static List<SecurityContext> findAll(APIClientConnection conn) throws IOException, ServiceException
  {
    conn.request(APIConstants.COMMAND_SECURITY_CONTEXT_FIND_ALL);
    // Each list element is itself an Object array holding one DBO's fields, hence the cast before
    // fromArray.
    Object[] list = conn.call().getArray("securitycontext.LIST");
    // A reply without the list yields an empty, mutable list rather than null.
    if (list == null)
     return new ArrayList<SecurityContext>();
    List<SecurityContext> securityContextList = new ArrayList<SecurityContext>(list.length);
    for (Object securityContext : list)
      securityContextList.add(new SecurityContext(conn, new SecurityContextDBO().fromArray((Object[])securityContext)));
    return securityContextList;
  }

  public static QueryResponse findFiltered(APIClientConnection conn, QueryFilter filter) throws IOException, ServiceException
  {
    conn.request(APIConstants.COMMAND_SECURITY_CONTEXT_FIND_FILTERED);
    // The filter is sent as-is, and the reply's list comes back as a QueryResponse without its
    // rows being wrapped in SecurityContext objects.
    conn.writeEntry("sql.filter", filter);
    return conn.call().getFilterResults("securitycontext.LIST");
  }
  
  public static SecurityContext findByJavaClassName(APIClientConnection conn, String className) throws IOException, ServiceException
  {
    conn.request(APIConstants.COMMAND_SECURITY_CONTEXT_FIND_CLASSNAME);
    conn.writeEntry("securitycontext.classname", className);
    // Returns null when the reply holds no "securitycontext.DBO" array.
    return readSecurityContext(conn, conn.call());
  }
  
  public static SecurityContext findByUuid(APIClientConnection conn, String uuid) throws IOException, ServiceException
  {
    conn.request(APIConstants.COMMAND_SECURITY_CONTEXT_FIND_UUID);
    conn.writeEntry("securitycontext.uuid", uuid);
    return readSecurityContext(conn, conn.call());
  }

  public SecurityContext create() throws IOException, ServiceException
  {
    conn.request(APIConstants.COMMAND_SECURITY_CONTEXT_ADD);
    // The whole DBO is sent, and the server's copy replaces the local one when present, so any
    // fields the server filled in show up through the getters.
    writeDBO();
    return wrap(readDBO(conn.call()));
  }

  public SecurityContext update() throws IOException, ServiceException
  {
    conn.request(APIConstants.COMMAND_SECURITY_CONTEXT_UPD);
    // Same exchange as create, but with the update command.
    writeDBO();
    return wrap(readDBO(conn.call()));
  }

  public void delete() throws IOException, ServiceException
  {
    conn.request(APIConstants.COMMAND_SECURITY_CONTEXT_DEL);
    // Only the UUID is sent; the local DBO is left as it was after the call.
    conn.writeEntry("securitycontext.uuid", securityContext.getUuid());
    conn.call();
  }

  private static SecurityContext readSecurityContext(APIClientConnection conn, APIRequest req) throws APIException
  {
    SecurityContextDBO securityContext = readDBO(req);
    // Builds the wrapper with the one-argument constructor and then wraps, which gives the same
    // result as passing the DBO to the private constructor.
    return securityContext != null ? new SecurityContext(conn).wrap(securityContext) : null;
  }

  private void writeDBO() throws IOException
  {
    conn.writeEntry("securitycontext.DBO", securityContext);
  }

  private static SecurityContextDBO readDBO(APIRequest resp) throws APIException
  {
    Object[] data = resp.getArray("securitycontext.DBO");
    // A missing array maps to null so that callers can tell a missing record from an empty one.
    return data == null ? null : new SecurityContextDBO().fromArray(data);
  }

  public String getUuid() {
    return securityContext.getUuid();
  }

  public boolean getActive() {
    return securityContext.getActive();
  }

  public String getJavaClassName() {
    return securityContext.getJavaClassName();
  }

  public String getOID() {
    return securityContext.getOID();
  }

  public String getDescription() {
    return securityContext.getDescription();
  }

  public String getEnvironmentId() {
    return securityContext.getEnvironmentId();
  }

  public int getLevel() {
    return securityContext.getLevel();
  }

  public long getModified() {
    return securityContext.getModified();
  }

  public void setActive(boolean _active) {
    securityContext.setActive(_active);
  }

  public void setJavaClassName(String _javaClassName) {
    securityContext.setJavaClassName(_javaClassName);
  }

  public void setOID(String _OID) {
    securityContext.setOID(_OID);
  }

  public void setDescription(String _description) {
    securityContext.setDescription(_description);
  }

  public void setEnvironmentId(String _environmentId) {
    securityContext.setEnvironmentId(_environmentId);
  }
  
  public void setLevel(int _level) {
    securityContext.setLevel(_level);
  }

  @Override
  public String toString()
  {
    StringBuilder builder = new StringBuilder(this.getClass().getName());
    // The output is the runtime class name with the DBO's own toString in brackets, as in
    // SecurityContext[...] preceded by the package name.
    builder.append("[").append( securityContext.toString()).append("]");
    return( builder.toString() );
  }

} // SecurityContext
