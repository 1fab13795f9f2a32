/*
 * Client wrapper for one SelectorPropertyDBO that belongs to a parent Selector. Creation is driven
 * by Selector.addProperty, which sets the selector UUID and then calls the package-private create.
 * Update sends the DBO only while the parent's selector DBO is live, and delete hands the work to
 * the parent's removeProperty. Replies are read from the "selectorProperty.DBO" array and replace
 * the wrapped DBO only when present.
 */
package com.brinonix.services.client.dbo;

import com.brinonix.services.client.api.APIClientConnection;
import com.brinonix.services.common.ServiceException;
import com.brinonix.services.common.api.APIConstants;
import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.APIRequest;
import com.brinonix.services.common.dbo.SelectorPropertyDBO;

import java.io.IOException;

public class SelectorProperty
{

  public static final Class<SelectorProperty> CLASS = SelectorProperty.class;
  /**
   * Both update and delete reach through this field, so a parent must be set before either is
   * called.
   */
  private Selector parent = null;
  /**
   * Package-private so that Selector can stamp the selector UUID on it, add it to its own
   * collection and check its live state.
   */
  SelectorPropertyDBO property;
  private final APIClientConnection conn;

  public SelectorProperty(APIClientConnection conn, Selector newParent)
  {
    this(conn, null, newParent);
  }

  /**
   * Package-private. Selector uses it to wrap DBOs it already holds, so the wrapper and the
   * selector's collection share the same DBO object.
   */
  SelectorProperty(APIClientConnection conn, SelectorPropertyDBO newProp, Selector newParent)
  {
    if (newProp == null)
      newProp = new SelectorPropertyDBO();
    this.conn = conn;
    parent = newParent;
    property = newProp;
  }

  SelectorProperty wrap(SelectorPropertyDBO newProp)
  {
    if (newProp != null)
      property = newProp;
    return( this );
  }

  /**
   * Package-private; it is reached from Selector.addProperty after the selector UUID has been set
   * on the DBO.
   */
  SelectorProperty create() throws IOException, ServiceException
  {
    conn.request(APIConstants.COMMAND_SELECTOR_ENTRY_ADD);
    writeDBO();
    return wrap(readDBO(conn.call()));
  }

  public SelectorProperty update() throws IOException, ServiceException
  {
    // While the parent selector is not live, no request is made and the change stays only in the
    // local DBO.
    if (parent.selector.isLive())
    {
      conn.request(APIConstants.COMMAND_SELECTOR_ENTRY_UPD);
      writeDBO();
      wrap(readDBO(conn.call()));
    }
    return( this );
  }

  public void delete() throws IOException, ServiceException
  {
    // Local removal and any server delete both happen in Selector.removeProperty, which returns
    // false here without effect if the parent's collection does not hold this DBO.
    parent.removeProperty(this);
  }

  private void writeDBO() throws IOException
  {
    conn.writeEntry("selectorProperty.DBO", property);
  }

  private SelectorPropertyDBO readDBO(APIRequest req) throws APIException
  {
    Object[] data = req.getArray("selectorProperty.DBO");
    return( data == null ? null : new SelectorPropertyDBO().fromArray(data) );
  }

  public Selector getParent()
  {
    return (parent);
  }

  void setParent(Selector newParent)
  {
    parent = newParent;
  }

  @Override
  public SelectorProperty clone()
  {
    // The copy keeps the same parent but holds property.clone() rather than the wrapped DBO.
    SelectorProperty newProp = new SelectorProperty(conn, parent);
    newProp.property = property.clone();
    return newProp;
  }

  public SelectorPropertyDBO.Operator getOperator()
  {
    return( property.getOperator() );
  }

  public String getPropertyName()
  {
    return( property.getPropertyName() );
  }

  public String getPropertyValue()
  {
    return( property.getPropertyValue() );
  }

  public boolean getRequired()
  {
    return( property.getRequired() );
  }

  public String getSelectorUuid()
  {
    return( property.getSelectorUuid() );
  }

  /** @deprecated */
  @Deprecated
  public String getSelectorId()
  {
    return( parent != null ? parent.getName() : null );
  }

  public String getUuid()
  {
    return( property.getUuid() );
  }

  public void setOperator(SelectorPropertyDBO.Operator newOperator)
  {
    // A null operator is ignored and the current one is kept.
    if (newOperator != null)
      property.setOperator(newOperator);
  }

  public void setPropertyName(String newPropertyName)
  {
    property.setPropertyName(newPropertyName);
  }

  public void setPropertyValue(String newPropertyValue)
  {
    property.setPropertyValue(newPropertyValue);
  }

  public void setRequired(boolean newRequired)
  {
    property.setRequired(newRequired);
  }

  public void setIncludedSelectorUuid(String newIncludedSelectorUuid)
  {
    property.setIncludedSelectorUuid(newIncludedSelectorUuid);
  }

  public String getIncludedSelectorUuid()
  {
    return property.getIncludedSelectorUuid();
  }

  @Override
  public String toString()
  {
    StringBuilder builder = new StringBuilder(this.getClass().getName());
    builder.append("[").append(property.toString()).append("]");
    return( builder.toString() );
  }

  @Override
  public boolean equals(Object o)
  {
    if (o == null || !(o instanceof SelectorProperty))
      return( false );
    // Equality and hashCode both depend only on the wrapped DBO, so two wrappers with different
    // parents but equal DBOs are equal, and a null DBO hashes to 0.
    return( property.equals(((SelectorProperty)o).property) );
  }

  @Override
  public int hashCode()
  {
    return( property != null ? property.hashCode() : 0 );
  }

} // SelectorProperty
