/*
 * Client wrapper around a SelectorDBO and its collection of SelectorPropertyDBOs, exchanged with
 * the server through an APIClientConnection. Every remote call runs conn.request, then writeEntry
 * for each keyed value, then conn.call, whose reply is decoded by readDBO, readDBOAndProperties or
 * readList. The DBO read back by update, moveToSnapshot and moveToSet carries no properties, so
 * those methods save the local property collection before the call and set it back afterwards.
 * Properties are edited through SelectorProperty objects, which reach into the package-private
 * selector field to check the parent's live state.
 */
package com.brinonix.services.client.dbo;

import com.brinonix.services.client.api.APIClientConnection;
import com.brinonix.services.common.ServiceException;
import com.brinonix.services.common.api.APIConstants;
import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.APIRequest;
import com.brinonix.services.common.dbo.SelectorDBO;
import com.brinonix.services.common.dbo.SelectorPropertyDBO;
import com.brinonix.services.common.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Selector
{

  public static final Class<Selector> CLASS = Selector.class;
  /**
   * Package-private so that SelectorProperty can read it. It is never null, because the
   * constructor substitutes an empty DBO and wrap keeps the old one when given null.
   */
  SelectorDBO selector;
  private final APIClientConnection conn;

  /**
   * New unsaved selector with an empty DBO; properties added before create travel with it in the
   * create call.
   */
  public Selector(APIClientConnection conn)
  {
    this(conn, null);
  }

  private Selector(APIClientConnection conn, SelectorDBO selector)
  {
    if (selector == null)
      selector = new SelectorDBO();
    this.conn = conn;
    this.selector = selector;
  }

  private Selector wrap(SelectorDBO selector)
  {
    if (selector != null)
    {
      this.selector = selector;
    }
    return( this );
  }

  public static List<Selector> findAll(APIClientConnection conn) throws IOException, ServiceException
  {
    conn.request(APIConstants.COMMAND_SELECTOR_FIND_ALL);
    // Returns null, not an empty list, when the reply has no "selector.LIST"; the list entries
    // carry no properties.
    return readList(conn, conn.call());
  }

  /**
   * @deprecated
   * @see #findByName(APIClientConnection, String)
   */
  @Deprecated
  public static Selector findById(APIClientConnection conn, String selectorName) throws IOException, ServiceException
  {
    return findByName(conn, selectorName);
  }

  /**
   * finds the named selector.
   * use findByNameAndSnapshot if snapshot is known
   */
  public static Selector findByName(APIClientConnection conn, String selectorName) throws IOException, ServiceException
  {
    // Sends only the name, under the same command that findByNameAndSnapshot uses, with no
    // "snapshot.uuid" entry.
    conn.request(APIConstants.COMMAND_SELECTOR_FIND_NAME_AND_SNAPSHOT);
    conn.writeEntry("selector.name", selectorName);
    return readSelector(conn,  conn.call());
  }

  public static Selector findByNameAndSnapshot(APIClientConnection conn, String selectorName, String snapshotUuid) throws IOException, ServiceException
  {
    conn.request(APIConstants.COMMAND_SELECTOR_FIND_NAME_AND_SNAPSHOT);
    conn.writeEntry("selector.name", selectorName);
    conn.writeEntry("snapshot.uuid", snapshotUuid);
    return readSelector(conn, conn.call());
  }

  public static List<Selector> findBySnapshotSetUuid(APIClientConnection conn, String snapshotSetUuid) throws IOException, ServiceException
  {
    // A set UUID for which TextUtils.isEmpty is true is rejected before any request is started.
    if (TextUtils.isEmpty(snapshotSetUuid)) throw APIException.invalid("Selector", "Set");
    conn.request(APIConstants.COMMAND_SELECTOR_FIND_SET);
    conn.writeEntry("selector.snapshot.set", snapshotSetUuid);
    return readList(conn, conn.call());
  }

  public static Selector findByUuid(APIClientConnection conn, String selectorUuid) throws IOException, ServiceException
  {
    conn.request(APIConstants.COMMAND_SELECTOR_FIND_UUID);
    conn.writeEntry("selector.uuid", selectorUuid);
    // As with the other single finders, this returns null when the reply has no selector DBO, and
    // otherwise a selector carrying the reply's property list.
    return readSelector(conn, conn.call());
  }

  public Selector create() throws IOException, ServiceException
  {
    conn.request(APIConstants.COMMAND_SELECTOR_ADD);
    // Sends the DBO and, when non-empty, the property list. The reply's DBO and properties replace
    // the local ones unless the reply has no DBO.
    writeDBOAndProperties();
    return wrap(readDBOAndProperties(conn.call()));
  }

  public Selector update() throws IOException, ServiceException
  {
    conn.request(APIConstants.COMMAND_SELECTOR_UPD);
    // Only the DBO is sent; property changes go through SelectorProperty.update, addProperty and
    // removeProperty instead.
    writeDBO(conn);
    // The same collection object is held across the call and set back after wrap, because readDBO
    // returns a DBO without properties.
    Collection<SelectorPropertyDBO> props = selector.getProperties();
    wrap(readDBO(conn.call()));
    selector.setProperties(props);
    return( this );
  }

  public void delete() throws IOException, ServiceException
  {
    conn.request(APIConstants.COMMAND_SELECTOR_DEL);
    conn.writeEntry("selector.uuid", selector.getUuid());
    conn.call();
  }

  public Selector snapshot(String destinationSnapshotUuid, SnapshotRequest control, boolean makeDefault)
      throws IOException, ServiceException
  {
    selector.checkLive();
    if (TextUtils.isEmpty(destinationSnapshotUuid))
      throw APIException.invalid("Snapshot", "UUID");
    // A null control means includes are not followed; the flag is always written, so the server
    // receives an explicit false.
    boolean followSelectorIncludes = control != null ? control.shouldSelectorsFollowIncludes() : false;
    conn.request(APIConstants.COMMAND_SELECTOR_CREATE_SNAPSHOT);
    conn.writeEntry("selector.uuid", this.getUuid());
    conn.writeEntry("snapshot.uuid", destinationSnapshotUuid);
    conn.writeEntry("snapshot.sel.follow.includes", followSelectorIncludes);
    conn.writeEntry("selector.snapshot.default", makeDefault);
    APIRequest req = conn.call();
    // The copy comes back as a new Selector with its properties, and this object keeps its own
    // DBO. If the reply has no DBO, the new Selector holds an empty one.
    return new Selector(conn).wrap(readDBOAndProperties(req));
  }

  public void makeDefaultSnapshot(boolean propagateDefault) throws IOException, ServiceException
  {
    selector.checkLive();
    conn.request(APIConstants.COMMAND_SELECTOR_MAKE_DEFAULT_SNAPSHOT);
    conn.writeEntry("selector.uuid", selector.getUuid());
    conn.writeEntry("snapshot.propagate.default", propagateDefault);
    conn.call();
    // The local default flag is set only after call returns, so it stays unchanged if the call
    // throws. The reply is not read, so no other fields are refreshed.
    selector.setDefaultSnapshot(true);
  }

  public Selector moveToSnapshot(String destinationSnapshotUuid, SnapshotRequest control) throws IOException, ServiceException
  {
    selector.checkLive();
    if (TextUtils.isEmpty(destinationSnapshotUuid))
      throw APIException.invalid("Snapshot", "UUID");
    // Same rule as in snapshot: a null control sends false.
    boolean followEnvIncludes = control != null ? control.shouldSelectorsFollowIncludes() : false;
    conn.request(APIConstants.COMMAND_SELECTOR_MOVE_TO_SNAPSHOT);
    conn.writeEntry("selector.uuid", getUuid());
    conn.writeEntry("snapshot.uuid", destinationSnapshotUuid);
    conn.writeEntry("snapshot.sel.follow.includes", followEnvIncludes);
    // The properties are copied into a new list before the call, because the reply DBO from
    // readDBO carries none. The copy is then set on whichever DBO wrap leaves in place.
    Collection<SelectorPropertyDBO> props = new ArrayList<SelectorPropertyDBO>(selector.getProperties());
    wrap(readDBO(conn.call()));
    selector.setProperties(props);
    return( this );
  }

  public Selector moveToSet(String snapshotSetUuid) throws IOException, ServiceException
  {
    selector.checkLive();
    conn.request(APIConstants.COMMAND_SELECTOR_MOVE_TO_SET);
    conn.writeEntry("selector.uuid", getUuid());
    conn.writeEntry("selector.snapshot.set", snapshotSetUuid);
    // Properties are kept across the call the same way as in moveToSnapshot.
    Collection<SelectorPropertyDBO> props = new ArrayList<SelectorPropertyDBO>(selector.getProperties());
    wrap(readDBO(conn.call()));
    selector.setProperties(props);
    return( this );
  }

  public void  addProperty(SelectorProperty prop) throws IOException, ServiceException
  {
    // For a live selector, the property is stamped with this selector's UUID and created on the
    // server before it is added locally, so the local list is unchanged if create throws.
    // Otherwise the property is held only locally until create sends the list.
    if (selector.isLive())
    {
      prop.property.setSelectorUuid(this.getUuid());
      prop.create();
    }
    selector.addProperty(prop.property);
  }

  public boolean removeProperty(SelectorProperty prop) throws IOException, ServiceException
  {
    // Local removal comes first. A property not in the list returns false without any request, and
    // a removed property is deleted on the server only if its own DBO is live.
    if (!selector.removeProperty(prop.property))
      return( false );
    if (prop.property.isLive())
    {
      conn.request(APIConstants.COMMAND_SELECTOR_ENTRY_DEL);
      conn.writeEntry("selectorProperty.uuid", prop.getUuid());
      // If this call throws, the property has already left the local list.
      conn.call();
    }
    return( true );
  }

  private static List<Selector> readList(APIClientConnection conn, APIRequest req) throws APIException
  {
    Object[] list = req.getArray("selector.LIST");
    // A missing list gives null, which findAll and findBySnapshotSetUuid pass straight to their
    // callers.
    if (list == null)
      return null;
    List<Selector> sels = new ArrayList<Selector>(list.length);
    for (Object sel : list)
      sels.add(new Selector(conn, new SelectorDBO().fromArray((Object [])sel)));
    return( sels );
  }

  private static Selector readSelector(APIClientConnection conn, APIRequest req) throws APIException
  {
    SelectorDBO selector = readDBOAndProperties(req);
    return( selector == null ? null : new Selector(conn, selector) );
  }

  private static SelectorDBO readDBOAndProperties(APIRequest req) throws APIException
  {
    SelectorDBO selector = readDBO(req);
    // Properties are attached only when a DBO was read; a reply with a DBO but no property list
    // sets the properties to null.
    if (selector != null)
      selector.setProperties(readSelectorProperties(req));
    return( selector );
  }

  private static SelectorDBO readDBO(APIRequest req) throws APIException
  {
    Object[] data = req.getArray("selector.DBO");
    return( data == null ? null : new SelectorDBO().fromArray(data) );
  }

  private static List<SelectorPropertyDBO> readSelectorProperties(APIRequest req) throws APIException
  {
    Object[] list = req.getArray("selectorProperty.LIST");
    if (list == null)
      return( null );
    List<SelectorPropertyDBO> props = new ArrayList<SelectorPropertyDBO>(list.length);
    for (Object prop : list)
      props.add(new SelectorPropertyDBO().fromArray((Object [])prop));
    return( props );
  }

  private void writeDBOAndProperties() throws IOException
  {
    writeDBO(conn);
    writeProperties(conn, selector.getProperties());
  }

  private void writeDBO(APIClientConnection conn) throws IOException
  {
    conn.writeEntry("selector.DBO", selector);
  }

  private void writeProperties(APIClientConnection conn, Collection<SelectorPropertyDBO> props) throws IOException
  {
    // A null or empty collection writes no "selectorProperty.LIST" entry at all.
    if (props != null && props.size() > 0)
      conn.writeEntry("selectorProperty.LIST", props);
  }

  @Override
  public Selector clone()
  {
    // The copy shares this connection but wraps the result of selector.clone() rather than this
    // object's DBO.
    Selector newSel = new Selector(conn);
    return newSel.wrap(selector.clone());
  }

  public String getUuid()
  {
    return( selector.getUuid() );
  }
  
  /** @deprecated */
  @Deprecated
  public String getSelectorId()
  {
    return( getName() );
  }

  public int getLevel()
  {
    return( selector.getLevel() );
  }

  /**
   * returns the selector name
   */
  public String getName()
  {
    return( selector.getName() );
  }

  public String getParentSnapshotUuid()
  {
    return( selector.getParentUuid() );
  }

  public Collection<SelectorProperty> getProperties()
  {
    // Builds fresh SelectorProperty wrappers on each call, each with this selector as parent. The
    // wrappers hold the same DBO objects as the selector's collection, so their setters change
    // this selector's properties, while adding to or removing from the returned collection does
    // not.
    Collection<SelectorPropertyDBO> props = selector.getProperties();
    Collection<SelectorProperty> apiProps = new ArrayList<SelectorProperty>();
    for (SelectorPropertyDBO prop : props)
      apiProps.add(new SelectorProperty(conn, prop, this));
    return( apiProps );
  }

  public String getSnapshotUuid()
  {
    return( selector.getSnapshotUuid() );
  }

  public String getSnapshotSetUuid()
  {
    return( selector.getSnapshotSetUuid() );
  }

  public boolean isDefaultSnapshot()
  {
    return( selector.isDefaultSnapshot() );
  }

  /** @deprecated */
  @Deprecated
  public void setSelectorId(String newName)
  {
    setName(newName);
  }

  /**
   * sets the selector name
   */
  public void setName(String newName)
  {
    selector.setName(newName);
  }

  public void setLevel(int newLevel)
  {
    selector.setLevel(newLevel);
  }

  @Override
  public String toString()
  {
    StringBuilder builder = new StringBuilder(this.getClass().getName());
    builder.append("[").append(selector.toString()).append("]");
    return( builder.toString() );
  }

} // Selector
