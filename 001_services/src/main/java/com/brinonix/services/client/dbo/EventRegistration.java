/*
 * Client-side handle for an event registration that keeps its state in an EventRegistrationDBO and
 * sends create, update, delete and find commands over an APIClientConnection. Each instance
 * command opens a request, writes the current DBO under "event.reg.DBO", and sends it with
 * conn.call. For create and update, the DBO in the reply replaces the local one through wrap.
 * Setters create the DBO on first use, so a registration built from only a connection can be
 * filled in before create. The nested EventFilter maps filter conditions to and from
 * EventFilterDBO, and its operator is always '='.
 */
package com.brinonix.services.client.dbo;

import com.brinonix.services.client.api.APIClientConnection;
import com.brinonix.services.common.ServiceException;
import com.brinonix.services.common.api.APIConstants;
import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.APIRequest;
import com.brinonix.services.common.dbo.EventFilterDBO;
import com.brinonix.services.common.dbo.EventRegistrationDBO;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Registry that associates Events with an Event listener
 */
public final class EventRegistration {

  private APIClientConnection conn;
  /**
   * Null until a setter, addFilter, setFilters or a server reply supplies it; the getters,
   * getFilters and toString dereference it without a check.
   */
  private EventRegistrationDBO dbo;
    
  /**
   * Constructor that creates instance based on an existing Event
   * Registration DBO
   */
  EventRegistration(APIClientConnection conn, EventRegistrationDBO dbo) {
    this.conn = conn;
    this.dbo = dbo;
  }
  
  /**
   * Constructor.
   * 
   * @param conn An API connection that provides access to the service
   */
  public EventRegistration(APIClientConnection conn) {
    // Leaves dbo null; the first setter call creates it.
    this(conn, null);
  }
 

  /**
   * Creates an Event Registration.
   * 
   * @return a EventRegistration object that represents the newly created Event
   * @throws IOException if a server communication error occurs
   */
  public EventRegistration create() throws IOException, ServiceException{
    // The request must be opened before write, because write adds its entry to the pending request
    // that call then sends.
    conn.request(APIConstants.COMMAND_EVENT_REG_CREATE);
    write();
    APIRequest request = conn.call();
    // read gives null when the reply has no DBO array or an empty one; wrap then keeps the DBO
    // that was sent.
    EventRegistrationDBO dbo = read(request);
    return wrap(dbo);
  } 

  /**
   * Updates an Event Registration 
   * 
   * @return a EventRegistration object that represents the updated Event Registration
   * @throws IOException if a server communication error occurs
   */
  public EventRegistration update() throws IOException, ServiceException{
    conn.request(APIConstants.COMMAND_EVENT_REG_UPDATE);
    write();
    APIRequest request = conn.call();
    EventRegistrationDBO dbo = read(request);
    return wrap(dbo);
  }   
  
  /**
   * Delete an Event Registration
   * 
   * @throws IOException if a server communication error occurs
   */  
  public void delete() throws IOException, ServiceException{
    conn.request(APIConstants.COMMAND_EVENT_REG_DELETE);
    write();
    // The reply is ignored and the local DBO is left as it was.
    conn.call();
  }
    
  /**
   * Finds all Event Registrations associated with a Listener Class
   * 
   * @param conn An API connection that provides access to the service
   * @param className the fully qualified listener class name
   * @return A list of Event Registrations.
   * @throws IOException if a server communication error occurs
   */
  @SuppressWarnings("unchecked")
  public static List<EventRegistration> findByListenerClass(APIClientConnection conn, String className)
    throws IOException, ServiceException {
    conn.request(APIConstants.COMMAND_EVENT_REG_FIND);    
    conn.writeEntry("event.reg.fqcn", className);
    APIRequest resp = conn.call();

    // Each element is itself an Object[] that fromArray turns into a DBO. A missing list yields an
    // empty list rather than null.
    Object[] data = resp.getArray("event.reg.registration.LIST");
    List<EventRegistration> regs = new ArrayList<EventRegistration>();
    if (data != null) {
      for (Object o : data) {
        EventRegistrationDBO dbo = new EventRegistrationDBO()
          .fromArray((Object[])o);
        EventRegistration reg = new EventRegistration(conn, dbo);
        regs.add(reg);
      }
    }
    return regs;
  }      
  
  public void setListenerClassName(String className) {
	  // Creates the DBO on first use so setters can run on a registration built with only a
	  // connection.
	  if( dbo == null ) dbo = new EventRegistrationDBO();
	  dbo.setListenerClass(className);
  }
  
  public void setEventType( String eventType ) {
	  if( dbo == null ) dbo = new EventRegistrationDBO();
	  dbo.setEventType(eventType);
  }  
  
  public void setRegistrationType(char regType) {
	  if( dbo == null ) dbo = new EventRegistrationDBO();
	  dbo.setRegistrationType(regType);
  }  
   
  public void setLocation(char location) {	
	  if( dbo == null ) dbo = new EventRegistrationDBO();
	  dbo.setLocation(location);    
  }
  
  public void addFilter(String lhs, String rhs) throws APIException {
    if( dbo == null ) dbo = new EventRegistrationDBO();
    
    if( dbo.getFilters() == null) dbo.setFilters(new ArrayList<EventFilterDBO>());
    
    // The array holds, in order: no filter uuid, the registration uuid as read right now, the left
    // side, the '=' operator and the right side.
    EventFilterDBO filter  = new EventFilterDBO().fromArray(new Object[] {null, dbo.getUuid(), lhs, '=', rhs} );
    dbo.getFilters().add(filter);
  }
  
  public List<EventFilter> getFilters() {
    List<EventFilterDBO> dboFilters = dbo.getFilters();
    // Returns null rather than an empty list when the DBO has no filters.
    if( dboFilters != null && dboFilters.size() > 0 ) {
      List<EventFilter> eFilters = new ArrayList<EventFilter>(dboFilters.size());
      for( EventFilterDBO dbo : dboFilters ) {
        eFilters.add(EventFilter.fromEventFilterDBO(dbo));
      }
      return eFilters.size() > 0 ? eFilters : null;
    }
    return null;
  }   
  
  public void setFilters( List<EventFilter> filters ) {
    if( dbo == null ) dbo = new EventRegistrationDBO();
    List<EventFilterDBO> dboFilters = null;
    // A null or empty list clears the filters, storing null rather than an empty list.
    if( filters != null && filters.size() > 0 ) {
      dboFilters = new ArrayList<EventFilterDBO>(filters.size());
      // Every converted filter is tied to the registration uuid current at the time of this call.
      String eventRegUuid = dbo.getUuid();
      for( EventFilter filter : filters) {
        dboFilters.add( EventFilter.toEventFilterDBO(eventRegUuid, filter));
      }
    }
    dbo.setFilters(dboFilters != null && dboFilters.size() > 0 ? dboFilters : null );
  }  
  
  /**
   * A left-side/right-side condition whose operator is set only in the private constructor, so it
   * is always '='.
   */
  public static class EventFilter {
    
    private String lhs;
    private char op;
    private String rhs;

    public EventFilter( String lhs, String rhs ) {
      this(lhs, '=', rhs);
    }
        
    private EventFilter( String lhs, char op, String rhs ) {
      this.setLeftHandSide(lhs);
      this.setRightHandSide(rhs);
      this.setOp(op);
    }
    
    public void setLeftHandSide( String lhs ) {
      this.lhs = lhs;
    }
    
    public void setRightHandSide( String rhs ) {
      this.rhs = rhs;
    }
    
    private void setOp(char op) {
      this.op = op;
    }
       
    public String getLeftHandSide() {
      return this.lhs;
    }
    
    public String getRightHandSide() {
      return this.rhs;
    }
    
    public char getOp() {
      return this.op;
    }
    
    static EventFilter fromEventFilterDBO( EventFilterDBO dbo) {
      // The DBO's operator is not read; the two-argument constructor fixes it to '='.
      return new EventFilter( dbo.getLeftHandSide(), dbo.getRightHandSide());     
    }
    
    static EventFilterDBO toEventFilterDBO( String eventRegUuid, EventFilter filter ) {
      EventFilterDBO dbo = new EventFilterDBO();
      // The filter uuid is left null, so the DBO carries only the registration uuid and the
      // condition.
      dbo.setUuid(null);
      dbo.setEventRegistrationUuid(eventRegUuid);
      dbo.setLeftHandSide(filter.getLeftHandSide());
      dbo.setOp('=');
      dbo.setRightHandSide(filter.getRightHandSide());
      return dbo;
    }
  }  
  
  public String getListenerClass() {
    return this.dbo.getListenerClassName();
  }
  
  public String getEventType() {
    return dbo.getEventType();
  }

  public char getRegistrationType() {
    return dbo.getRegistrationType();
  }
  
  public char getLocation() {
    return dbo.getLocation();
  }
  
  private EventRegistration wrap(EventRegistrationDBO dbo) {
	// A null reply DBO keeps the current one. Returning this means create and update give back the
	// same instance.
	this.dbo = dbo != null ? dbo : this.dbo;
    return this;    
  }
  
  private void write() throws IOException {
    conn.writeEntry("event.reg.DBO", dbo);
  }
  
  private static EventRegistrationDBO read(APIRequest request) throws APIException, IOException {
    Object[] array = request.getArray("event.reg.DBO");
    // Null or a zero-length array both give null, so callers such as wrap fall back to the
    // existing DBO.
    return array != null && array.length > 0 ? new EventRegistrationDBO().fromArray(array) : null;    
  }
  
  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder(getClass().getSimpleName()).append("[");
    builder.append("uuid=").append(dbo.getUuid()).append(", ");
    builder.append("eventType=").append(dbo.getEventType()).append(", ");
    builder.append("fqcn=").append(dbo.getListenerClassName()).append(", ");
    builder.append("execLocation=").append(dbo.getLocation()).append(", ");
    builder.append("regType=").append(dbo.getRegistrationType()).append(", "); 
    // The filter list's own toString is wrapped in extra brackets; with no filters this prints
    // "filters=[null]".
    builder.append("filters=").append("[").append(dbo.getFilters()).append("]").append("]");
    return builder.toString();
  }

  
}
