package com.brinonix.services.client.dbo;

import com.brinonix.services.client.api.APIClientConnection;
import com.brinonix.services.common.ServiceException;
import com.brinonix.services.common.api.APIConstants;
import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.APIRequest;
import com.brinonix.services.common.db.QueryFilter;
import com.brinonix.services.common.db.QueryResponse;
import com.brinonix.services.common.dbo.CollectorPropertyDBO;

import java.io.IOException;

/**
 * Wrapper class for CollectorProperty objects.
 */
public final class CollectorProperty {

    public static final Class<CollectorProperty> CLASS = CollectorProperty.class;

    /**
     * Set by the constructor and by setParent when the property is added to a collector. Ownership
     * checks in Collector compare this reference.
     */
    private Collector parent = null;
    /**
     * Package-private so Collector can pass the DBO to its own list. It is never null after
     * construction.
     */
    CollectorPropertyDBO collectorProperty;

    /**
     * Construct a CollectorProperty belonging to the given parent.
     * 
     * @param parent The parent Collector.
     * @param conn the connection used for communication
     */
    public CollectorProperty(APIClientConnection conn, Collector parent) {
        this(conn, parent, null);
    }

    CollectorProperty(APIClientConnection conn, Collector parent,
            CollectorPropertyDBO collectorProperty) {
        if (collectorProperty == null)
            collectorProperty = new CollectorPropertyDBO();
        this.parent = parent;
        this.conn = conn;
        this.collectorProperty = collectorProperty;
    }

    /**
     * Same rule as the constructor: a null argument keeps the current DBO, so the field never
     * becomes null.
     */
    CollectorProperty wrap(CollectorPropertyDBO collectorProperty) {
        this.collectorProperty = collectorProperty != null ? collectorProperty
                : this.collectorProperty;
        return this;
    }

    /**
     * Queries the properties of a collector and returns those that meet the qualifications of the filter.
     * 
     * @param conn the connection to use
     * @param collectorUuid the UUID of the collector whose properties are queried
     * @param filter The filter to apply to the query.
     * @return A list of filtered CollectorProperty objects.
     * @throws IOException
     *             Thrown on communication error.
     * @throws ServiceException
     *             Thrown on problem with request.
     */
    public static QueryResponse findFiltered(APIClientConnection conn, String collectorUuid,
            QueryFilter filter) throws IOException, ServiceException {
        conn.request(APIConstants.COMMAND_COLLECTOR_FIND_PROPS);
        conn.writeEntry("collector.uuid", collectorUuid);
        conn.writeEntry("sql.filter", filter);
        return conn.call().getFilterResults("collector.prop.LIST");
    }

    /**
     * Creates a CollectorProp on the server.
     * 
     * @return The CollectorProp which was created with a UUID assigned.
     * @throws IOException
     *             Thrown on communication error.
     * @throws ServiceException
     *             Thrown on problem with request.
     */
    CollectorProperty create() throws IOException, ServiceException {
        // Package-private because only Collector calls it, after it has added the DBO to a live
        // collector's list. The server reply overwrites the local fields, including the new UUID.
        conn.request(APIConstants.COMMAND_COLLECTOR_ENTRY_ADD);
        writeDBO();
        collectorProperty.fromArray(requireObjectFields(conn.call()));
        return this;
    }

    /**
     * Allows editing of pretty Much everything on a CollectorProperty.
     * 
     * This method works with "live" properties as it will update the server's idea of the
     * CollectorProperty.
     * 
     * @return this CollectorProperty
     * @throws IOException
     *             Thrown on communication error.
     * @throws ServiceException
     *             Thrown on problem with request.
     */
    public CollectorProperty update() throws IOException, ServiceException {
        // Assumes a parent is set; a property with no parent throws NullPointerException here. For
        // an unsaved parent nothing is sent, and local edits stay local.
        if (parent.collector.isLive()) {
            conn.request(APIConstants.COMMAND_COLLECTOR_ENTRY_UPD);
            writeDBO();
            // The server's stored values replace local ones, so any normalising done by the server
            // is visible after update.
            collectorProperty.fromArray(requireObjectFields(conn.call()));
        }
        return this;
    }

    /**
     * Delete a Collector property by removing it as a child of the parent Collector.
     * 
     * @throws IOException
     *             Thrown on communication error.
     * @throws ServiceException
     *             Thrown on problem with request.
     */
    public void delete() throws IOException, ServiceException {
        // Goes through the parent so the list, the sequence numbers and the server delete stay
        // consistent. It returns silently if the parent check fails.
        parent.removeCollectorProperty(this);
    }

    /**
     * Move the current CollectorProperty to a new desired location.
     * 
     * @param newIndex
     *            the new spot in the list for this property.
     * @throws IOException
     *             Thrown on communication error.
     * @throws ServiceException
     *             Thrown on problem with request.
     */
    public void moveTo(int newIndex) throws IOException, ServiceException {
        // The sequence number is 1-based, while the move uses 0-based indexes.
        parent.moveCollectorProperty(getSequenceNumber() - 1, newIndex);
    }

    /*
     * Helper method to write the DBO
     */
    private void writeDBO() throws IOException {
        conn.writeEntry("collector.prop.DBO", collectorProperty);
    }

    /**
     * A reply without the property DBO is treated as an error by both create and update.
     */
    private static Object[] requireObjectFields(APIRequest resp) throws APIException {
        Object[] data = resp.getArray("collector.prop.DBO");
        if (data == null) {
            throw APIException.missing("collector.prop.DBO");
        }
        return data;
    }

    /**
     * @return the parent Collector of this property.
     */
    public Collector getParent() {
        return parent;
    }

    /**
     * Set this property's parent.
     * 
     * @param newParent the Collector this property is logically associated with.
     */
    void setParent(Collector newParent) {
        this.parent = newParent;
    }

    /**
     * Returns The Collector's name - The entry's parent.
     * 
     * @deprecated collector name is not unique, so this information might be wrong.
     *             <code>getCollectorUuid()</code> gives the correct answer.
     * @see #getCollectorUuid()
     * @return Collector's name
     */
    @Deprecated
    public String getCollectorName() {
        return parent != null ? parent.getCollectorName() : null;
    }

    /**
     * Returns the UUID of the Collector.
     * 
     * @return the UUID of the Collector.
     */
    public String getCollectorUuid() {
        return parent != null ? parent.getUuid() : null;
    }

    /**
     * Returns The property 's name.
     * 
     * @return The property's name.
     */
    public String getPropertyName() {
        return collectorProperty.getPropertyName();
    }

    /**
     * Returns The property's value.
     * 
     * @return The property's value.
     */
    public String getPropertyValue() {
        return collectorProperty.getPropertyValue();
    }

    /**
     * Returns the regex value.
     * 
     * @return regex for this property.
     */
    public String getRegex() {
        return collectorProperty.getRegex();
    }

    /**
     * Returns The property's Type
     * 
     * @return The property's type.
     */
    public CollectorPropertyDBO.Type getType() {
        return collectorProperty.getType();
    }

    /**
     * @return whether or not the property can be edited by the user.
     * @see #getType()
     * @deprecated replaced by getType() which works with a real enumeration.
     */
    @Deprecated
    public boolean getUserDefined() {
        CollectorPropertyDBO.Type type = collectorProperty.getType();
        // Only USER_SET counts as user-defined. A null type reads as false.
        return type != null && type.equals(CollectorPropertyDBO.Type.USER_SET);
    }

    /**
     * Returns the position in the list of properties associated with the parent Collector.
     * 
     * @return The property's sequence number.
     */
    public int getSequenceNumber() {
        return collectorProperty.getSequenceNumber();
    }

    /**
     * Returns the source of this property.
     * 
     * If the property was created by including a collector, this variable holds the uuid of the source collector object.
     * 
     * @return the uuid of the included collector, or null.
     */
    public String getIncludedUuid() {
        return collectorProperty.getIncludedUuid();
    }

    /**
     * The UUID of the collector property
     * 
     * @return The UUID of the object
     */
    public String getUuid() {
        return collectorProperty.getUuid();
    }

    /**
     * Sets the property's name.
     * 
     * @param propertyName The property's name.
     */
    public void setPropertyName(String propertyName) {
        collectorProperty.setPropertyName(propertyName);
    }

    /**
     * Sets the property's value.
     * 
     * @param propertyValue the new property's value.
     */
    public void setPropertyValue(String propertyValue) {
        collectorProperty.setPropertyValue(propertyValue);
    }

    /**
     * Sets the regex for this property.
     * 
     * @param regex the regex to set.
     */
    public void setRegex(String regex) {
        collectorProperty.setRegex(regex);
    }

    /**
     * Sets the property's type.
     * 
     * @param newType The new property's type.
     * @see CollectorPropertyDBO.Type
     */
    public void setType(CollectorPropertyDBO.Type newType) {
        collectorProperty.setType(newType);
    }

    /**
     * Sets the type of the property.
     * 
     * @param userDefined The new property's user-defined.
     */
    @Deprecated
    public void setUserDefined(boolean userDefined) {
        // false maps to BUILT_IN, so the deprecated setter can never produce any other type.
        setType(userDefined ? CollectorPropertyDBO.Type.USER_SET : CollectorPropertyDBO.Type.BUILT_IN);
    }

    /**
     * Sets the orignial source of the property.
     * 
     * @param newIncludedUuid
     *            the new included uuid.
     */
    public void setIncludedUuid(String newIncludedUuid) {
        collectorProperty.setIncludedUuid(newIncludedUuid);
    }

    /*
     * Managed by the parent, not the child. Sets the sequence number from the parent.
     */
    void setSequenceNumber(int newSequence) {
        // Package-private because the parent collector owns the ordering. Setting it elsewhere
        // would break the sequence - 1 index lookups.
        collectorProperty.setSequenceNumber(newSequence);
    }

    /**
     * Clones an instance of the CollectorProperty object as a second new object.
     * 
     * @return cloned CollectorProperty object from the input of the current object.
     */
    @Override
    public CollectorProperty clone() {
        // The DBO is cloned but the parent is shared, so the clone passes the ownership check in
        // removeCollectorProperty without being in the parent's list.
        return new CollectorProperty(conn, parent).wrap(collectorProperty.clone());
    }

    /**
     * @return a formatted string containing the content put into this object.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(CLASS.getName());
        builder.append("[").append(collectorProperty.toString()).append("]");

        return builder.toString();
    }

    private final APIClientConnection conn;
}
