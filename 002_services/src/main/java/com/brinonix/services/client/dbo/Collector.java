package com.brinonix.services.client.dbo;

import com.brinonix.services.client.api.APIClientConnection;
import com.brinonix.services.common.ServiceException;
import com.brinonix.services.common.api.APIConstants;
import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.APIRequest;
import com.brinonix.services.common.db.QueryFilter;
import com.brinonix.services.common.db.QueryResponse;
import com.brinonix.services.common.dbo.CollectorDBO;
import com.brinonix.services.common.dbo.CollectorPropertyDBO;
import com.brinonix.services.common.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Wrapper class for Collector Objects
 */
public final class Collector {

    public static final Class<Collector> CLASS = Collector.class;
    /**
     * Built once from the BuiltIn enum constant names in declaration order. The array is handed
     * out only as a clone, so callers cannot change it.
     */
    private static final String[] BUILTINS;
    CollectorDBO collector;

    static {
        CollectorPropertyDBO.BuiltIn[] values = CollectorPropertyDBO.BuiltIn.values();
        BUILTINS = new String[values.length];
        for (int i = 0; i < values.length; ++i) {
            BUILTINS[i] = values[i].name();
        }
    }

    /**
     * Get the connection associated with this object.
     * 
     * @return The connection.
     */
    APIClientConnection getConnection() {
        return conn;
    }

    /**
     * Constructs a new Collector object.
     * 
     * @param conn the server's connection
     */
    public Collector(APIClientConnection conn) {
        this(conn, null);
    }

    /**
     * A null DBO is replaced with an empty one, so the collector field is never null after
     * construction.
     */
    private Collector(APIClientConnection conn, CollectorDBO collector) {
        if (collector == null)
            collector = new CollectorDBO();
        this.conn = conn;
        this.collector = collector;
    }

    /**
     * Replaces the wrapped DBO in place so existing references to this wrapper see the server's
     * values. Null is ignored.
     */
    private Collector wrap(CollectorDBO collector) {
        if (collector != null)
            this.collector = collector;
        return this;
    }

    /**
     * @return A copy of the BuiltIns array, containing all names of allowed built in properties.
     */
    public static String[] getBuiltIns() {
        return BUILTINS.clone();
    }

    /**
     * Queries the db and returns a filtered list of collectors.
     * 
     * @param conn the connection to use for this call
     * @param filter The filter to apply to the query.
     * @return A list of filtered Collector objects.
     * @throws IOException
     *             Thrown on communication error.
     * @throws ServiceException
     *             Thrown on problem with request.
     */
    public static QueryResponse findFiltered(APIClientConnection conn, QueryFilter filter)
            throws IOException, ServiceException {
        conn.request(APIConstants.COMMAND_COLLECTOR_FIND_FILTERED);
        conn.writeEntry("sql.filter", filter);
        // Results are read from the same "collector.LIST" key that findAll uses, through the
        // filter-aware reader.
        return conn.call().getFilterResults("collector.LIST");
    }

    /**
     * @param conn
     *            the connection to use
     * @param collectorName the name of the collector we are looking for.
     * @return The Collector or null if none found.
     * @throws IOException
     *             Thrown on communication error.
     * @throws ServiceException
     *             Thrown on problem with request.
     * @see #findByName(APIClientConnection, String)
     * @deprecated
     */
    @Deprecated
    public static Collector findById(APIClientConnection conn, String collectorName)
            throws IOException, ServiceException {
        return findByName(conn, collectorName);
    }

    /**
     * Find a collector by its database UUID.
     * 
     * The contained object is as a Collector with all fields filled in and with the UUIDs filled
     * out on the CollectorProperties.
     * 
     * @param conn
     *            the connection to use
     * @param collectorUuid the uuid of the collector we are looking for.
     * @return the collector or null if none found.
     * @throws IOException
     *             Thrown on communication error.
     * @throws ServiceException
     *             Thrown on problem with request.
     */
    public static Collector findByUuid(APIClientConnection conn, String collectorUuid)
            throws IOException, ServiceException {
        conn.request(APIConstants.COMMAND_COLLECTOR_FIND_ID);
        conn.writeEntry("collector.uuid", collectorUuid);
        // A missing "collector.DBO" in the reply gives null, not an exception.
        return readCollector(conn, conn.call());
    }

    /**
     * Build a Collector from the data of a selected Collector.
     * 
     * The contained object is as a Collector with all fields filled in and with the UUIDs filled
     * out on the CollectorProperties.
     * 
     * @param conn
     *            the connection to use.
     * @param collectorName the name of the collector we are looking for.
     * @return The Collector or null if none found.
     * @throws IOException
     *             Thrown on communication error.
     * @throws ServiceException
     *             Thrown on problem with request.
     */
    public static Collector findByName(APIClientConnection conn, String collectorName)
            throws IOException, ServiceException {
        conn.request(APIConstants.COMMAND_COLLECTOR_FIND_NAME);
        conn.writeEntry("collector.name", collectorName);
        return readCollector(conn, conn.call());
    }

    /**
     * Queries the database for a list of collectors.
     * 
     * The data is filled into Collector objects, without any collector properties being added.
     * 
     * @param conn
     *            the connection to use.
     * @return The list of available Collectors.
     * @throws IOException
     *             Thrown on communication error.
     * @throws ServiceException
     *             Thrown on problem with request.
     *
     */
    public static List<Collector> findAll(APIClientConnection conn) throws IOException,
            ServiceException {
        conn.request(APIConstants.COMMAND_COLLECTOR_FIND_ALL);
        // Only the bare collectors are read here. Properties are not requested, so each returned
        // collector has none.
        return getList(conn, conn.call());
    }

    /**
     * Creates a collector on the server.
     * 
     * @return this Collector
     * @throws IOException
     *             Thrown on communication error.
     * @throws ServiceException
     *             Thrown on problem with request.
     */
    public Collector create() throws IOException, ServiceException {
        conn.request(APIConstants.COMMAND_COLLECTOR_ADD);
        // Sends the collector and, if there are any, all its properties in one request, so the
        // server creates them together.
        writeDBOAndProperties();
        APIRequest resp = conn.call();
        CollectorDBO collector = readDBOAndProperties(resp);
        // Unlike the finders, create treats a missing DBO in the reply as an error.
        if (collector == null)
            throw APIException.missing("collector.DBO");
        return wrap(collector);
    }

    /**
     * Delete this collector from the database.
     * 
     * @throws IOException
     *             Thrown on communication error.
     * @throws ServiceException
     *             Thrown on problem with request.
     */
    public void delete() throws IOException, ServiceException {
        // Deleting requires a live collector. checkLive() is called before any request is written.
        collector.checkLive();
        conn.request(APIConstants.COMMAND_COLLECTOR_DEL);
        conn.writeEntry("collector.uuid", collector.getUuid());
        conn.call();
    }

    /**
     * Update a Collector already in the database.
     * 
     * Work with "live" Collectors. The live object is updated with the received values from the
     * server.
     * 
     * @return the updated Collector
     * @throws IOException
     *             Thrown on communication error.
     * @throws ServiceException
     *             Thrown on problem with request.
     * 
     */
    public Collector update() throws IOException, ServiceException {
        conn.request(APIConstants.COMMAND_COLLECTOR_UPD);
        conn.writeEntry("collector.DBO", collector);

        // The properties are captured before wrap() replaces the DBO, because the reply to update
        // carries only the collector and would otherwise drop them.
        List<CollectorPropertyDBO> originalProps = collector.getCollectorProperties();
        wrap(readDBO(conn.call()));
        collector.setProperties(originalProps);
        return this;
    }

    /**
     * Adds a property into as the next child of the Collector. This is done by adding it to the
     * list of children and making it live if the Collector itself is live.
     * 
     * @param prop the CollectorProperty to add.
     * @throws IOException
     *             Thrown on communication error.
     * @throws ServiceException
     *             Thrown on problem with request.
     */
    public void addCollectorProperty(CollectorProperty prop) throws IOException, ServiceException {
        collector.addCollectorProperty(prop.collectorProperty);
        // The property is added to the local list first, so its sequence is set before create()
        // sends it. For an unsaved collector, only the local list changes.
        if (collector.isLive())
            prop.create();
        // The parent is set last. If create() throws, the property stays in the local list but its
        // parent is not updated.
        prop.setParent(this);
    }

    /**
     * Adds a property into as the next child of the Collector at the desired index. This is done by
     * adding it to the list of children and making it live if the Collector itself is live.
     * 
     * The property will be put into this list at that location.
     * 
     * @param prop
     *            the CollectorProperty to add.
     * @param index
     *            where to put the property in the list.
     * @throws IOException
     *             Thrown on communication error.
     * @throws ServiceException
     *             Thrown on problem with request.
     */
    public void addCollectorProperty(CollectorProperty prop, int index) throws IOException,
            ServiceException {
        collector.addCollectorProperty(prop.collectorProperty, index);
        if (collector.isLive())
            prop.create();
        prop.setParent(this);
    }

    /**
     * Move a contained collector property from one position to another
     * 
     * This routine can be used on "live" collectors (those that are in the database) or "fake" ones
     * (those that use the options but are not related to a database entry).
     * 
     * @param fromIndex
     *            from which collector property
     * @param toIndex
     *            to which position it is moved
     * @return this Collector object for chaining
     * @throws IOException
     *             Thrown on communication error.
     * @throws ServiceException
     *             Thrown on problem with request.
     */
    public Collector moveCollectorProperty(int fromIndex, int toIndex) throws IOException,
            ServiceException {
        // fromIndex must name an existing property. An out-of-range toIndex is clamped instead of
        // rejected.
        if (fromIndex < 0 || fromIndex >= collector.getSize())
            throw APIException.badIndex(fromIndex);

        if (toIndex < 0)
            throw APIException.badIndex(toIndex);
        // Any toIndex of size or more is clamped to size - 1. For example, with size 4, a
        // toIndex of 9 or of exactly 4 becomes 3.
        if (toIndex >= collector.getSize())
            toIndex = collector.getSize() - 1;

        if (fromIndex == toIndex) {
            return this;
        }

        // The server move comes first, so a failed call leaves the local order untouched.
        if (collector.isLive()) { // move in the database
            conn.request(APIConstants.COMMAND_COLLECTOR_MOVE_PROPERTY);
            conn.writeEntry("collector.uuid", collector.getUuid());
            conn.writeEntry("collector.property.uuid", collector.getCollectorProperty(
                    fromIndex).getUuid());
            conn.writeEntry("collector.from.index", fromIndex);
            conn.writeEntry("collector.to.index", toIndex);
            conn.call();
        }
        collector.moveCollectorProperty(fromIndex, toIndex);
        return this;
    }

    /**
     * Copy the collector property at a specific position in this collector's list to create a new
     * property.
     * 
     * @param fromIndex
     *            from which collector property
     * @return the new CollectorProperty
     * @throws ServiceException
     *             Thrown on a bad index.
     */
    public CollectorProperty copyCollectorProperty(int fromIndex) throws ServiceException {
        if (fromIndex < 0 || fromIndex >= collector.getSize())
            throw APIException.badIndex(fromIndex);

        return new CollectorProperty(conn, this, collector.copyCollectorProperty(fromIndex));
    }

    /**
     * Copy the collector property at a specific position in this collector's list to create a new
     * property at a specified position.
     * 
     * This routine can be used on "live" collectors (those that are in the database) or "fake" ones
     * (those that use the options but are not related to a database entry). If the target is
     * outside of the list it is added at the end.
     * 
     * @param fromIndex
     *            from which collector property
     * @param toIndex
     *            to which position the new one is moved
     * @return the new CollectorProperty
     * @throws IOException
     *             Thrown on communication error.
     * @throws ServiceException
     *             Thrown on problem with request.
     */
    public CollectorProperty copyCollectorProperty(int fromIndex, int toIndex) throws IOException,
            ServiceException {
        if (fromIndex < 0 || fromIndex >= collector.getSize())
            throw APIException.badIndex(fromIndex);

        if (toIndex < 0)
            throw APIException.badIndex(toIndex);
        // Here the target is clamped to size, meaning append. For example, with 3 properties a
        // toIndex of 7 becomes 3.
        List<CollectorPropertyDBO> props = collector.getCollectorProperties();
        int size = props != null ? props.size() : 0;
        if (toIndex >= size)
            toIndex = size;

        // The source UUID is read before the local copy is made, because the copy shifts the list
        // and fromIndex may then point elsewhere.
        String originalUuid = collector.getCollectorProperty(fromIndex).getUuid();
        // The local copy is made before the server call. If the call fails, the local list already
        // holds the new property without a UUID.
        CollectorPropertyDBO prop = collector.copyCollectorProperty(fromIndex, toIndex);

        if (collector.isLive()) { // copy in the database
            conn.request(APIConstants.COMMAND_COLLECTOR_COPY_PROPERTY);
            conn.writeEntry("collector.uuid", collector.getUuid());
            conn.writeEntry("collector.property.uuid", originalUuid);
            conn.writeEntry("collector.from.index", fromIndex);
            conn.writeEntry("collector.to.index", toIndex);

            APIRequest response = conn.call();

            String propUuid = response.getString("collector.property.uuid");
            // An empty or absent UUID in the reply is treated as an error, so a copy made on a
            // live collector always ends up with a server UUID.
            if (TextUtils.isEmpty(propUuid))
                throw APIException.missing("collector.property.uuid");

            prop.setUuid(propUuid);
        }

        return new CollectorProperty(conn, this, prop);
    }

    /**
     * If the collector holds a property with the given name, remove it.
     * 
     * If the collector is alive, the property is immediately removed from the database.
     * If the property is not contained in the collector, null is returned.
     * 
     * @param propertyName
     *            the name of the collector property to remove.
     * @return the removed property, or null if no such property was found.
     * @throws IOException
     *             Thrown on communication error.
     * @throws ServiceException
     *             Thrown on problem with request.
     */
    public CollectorProperty removeProperty(String propertyName) throws ServiceException,
            IOException {
        CollectorPropertyDBO prop = collector.getCollectorProperty(propertyName);

        // Sequence numbers are 1-based, so sequence - 1 gives the list index. For example,
        // sequence 1 removes index 0.
        return prop != null ? removeCollectorProperty(prop.getSequenceNumber() - 1) : null;
    }

    /**
     * Remove a specific property - if the collector is alive the property is immediately removed
     * from the database.
     * 
     * @param property
     *            the property to remove
     * @return the removed property, or null if the property is null or belongs to another collector.
     * @throws IOException
     *             Thrown on communication error.
     * @throws ServiceException
     *             Thrown on problem with request.
     */
    public CollectorProperty removeCollectorProperty(CollectorProperty property)
            throws ServiceException, IOException {
        // Ownership is checked by identity with this wrapper. A property whose parent is a
        // different wrapper around the same collector is rejected.
        if (property == null || property.getParent() != this)
            return null;

        return removeCollectorProperty(property.getSequenceNumber() - 1);
    }

    /**
     * Remove a property at a specific index from the list - if this collector is alive the property
     * is immediately removed from the database.
     * 
     * @param index
     *            the position of the property to remove
     * @return the removed property.
     * @throws IOException
     *             Thrown on communication error.
     * @throws ServiceException
     *             Thrown on problem with request or a bad index.
     */
    public CollectorProperty removeCollectorProperty(int index) throws ServiceException,
            IOException {
        if (index < 0 || index >= collector.getSize())
            throw APIException.badIndex(index);

        CollectorPropertyDBO prop = collector.getCollectorProperty(index);

        if (collector.isLive()) {
            conn.request(APIConstants.COMMAND_COLLECTOR_ENTRY_DEL);
            conn.writeEntry("collector.property.uuid", prop.getUuid());
            // The server delete comes first, so the local list changes only if the call succeeds.
            conn.call();
        }
        collector.removeCollectorProperty(index);
        // The UUID is cleared so the returned property reads as not live and could be added again
        // as new.
        prop.setUuid(null);
        return new CollectorProperty(conn, this, prop);
    }

    /*
     * Helper routine to write a full collector with all children.
     */
    private void writeDBOAndProperties() throws IOException {
        conn.writeEntry("collector.DBO", collector);

        Collection<CollectorPropertyDBO> props = collector.getCollectorProperties();
        // The property list is left out entirely when it is null or empty.
        if (props != null && props.size() > 0)
            conn.writeEntry("collector.prop.LIST", props);
    }

    /*
     * Helper routine to read a single collector
     */
    private static Collector readCollector(APIClientConnection conn, APIRequest req)
            throws APIException {
        CollectorDBO col = readDBOAndProperties(req);
        return col != null ? new Collector(conn, col) : null;
    }

    /*
     * Helper routine to read a single collector and its props from the request
     */
    private static CollectorDBO readDBOAndProperties(APIRequest resp) throws APIException {
        Object[] array = resp.getArray("collector.DBO");
        if (array == null)
            return null;
        CollectorDBO collector = new CollectorDBO().fromArray(array);
        Object[] list = resp.getArray("collector.prop.LIST");
        // When the reply has no property list, the collector's properties stay as fromArray left
        // them.
        if (list == null) {
            return collector;
        }
        List<CollectorPropertyDBO> props = new ArrayList<CollectorPropertyDBO>(list.length);
        for (Object prop : list) {
            props.add(new CollectorPropertyDBO().fromArray((Object[]) prop));
        }
        collector.setProperties(props);
        return collector;
    }

    /*
     * Helper routine to return all collectors from the request
     */
    private static List<Collector> getList(APIClientConnection conn, APIRequest resp)
            throws APIException {
        Object[] list = resp.getArray("collector.LIST");
        if (list == null) {
            // findAll returns an empty list when the reply has no collector list, never null.
            return new ArrayList<Collector>();
        }
        List<Collector> collectors = new ArrayList<Collector>(list.length);
        for (Object collector : list) {
            collectors.add(new Collector(conn, new CollectorDBO().fromArray((Object[]) collector)));
        }
        return collectors;
    }

    /**
     * Clones an instance of the Collector object as a second new object.
     * 
     * @return cloned Collector object from the input of the current object.
     */
    @Override
    public Collector clone() {
        Collector newCollector = new Collector(conn);
        // The DBO is cloned, so changes to the copy do not reach this collector. The connection is
        // shared between both.
        newCollector.collector = collector.clone();

        return newCollector;
    }

    /**
     * @return a formatted string containing the content put into this object.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(CLASS.getName());
        builder.append("[").append(collector.toString()).append("]");

        return builder.toString();
    }

    /**
     * Get the UUID of the Collector.
     * 
     * @return The UUID.
     */
    public String getUuid() {
        return collector.getUuid();
    }

    /**
     * Get the name of the Collector
     * 
     * @return The name of the Collector.
     */
    public String getCollectorName() {
        return collector.getName();
    }

    /**
     * Get the level of the Collector.
     * 
     * @return The level of the Collector
     */
    public int getLevel() {
        return collector.getLevel();
    }

    /**
     * Sets the name of the Collector.
     * 
     * @param collectorName
     *            The new name of the Collector.
     * @throws ServiceException
     *             Thrown if the name is rejected.
     * @throws IOException
     */
    public void setCollectorName(String collectorName) throws ServiceException, IOException {
        collector.setName(collectorName);
    }

    /**
     * Sets the level of the Collector.
     * 
     * @param newLevel
     *            the level with which we should work.
     */
    public void setLevel(int newLevel) {
        collector.setLevel(newLevel);
    }

    /**
     * Return list of Collector Properties.
     * 
     * @return All properties we have, or null if there are none.
     */
    public List<CollectorProperty> getProperties() {
        // Returns null, not an empty list, when there are no properties.
        return transformChildDBOToChildAPIList(conn, collector.getCollectorProperties());
    }

    /**
     * Get a property by name.
     * 
     * @param propertyName
     *            The property's name.
     * @return The property.
     * @deprecated the interface does allow for more than one property with the same name.
     * @see #getProperties(String)
     */
    @Deprecated
    public CollectorProperty getProperty(String propertyName) {
        CollectorPropertyDBO propDBO = collector.getCollectorProperty(propertyName);
        return propDBO != null ? new CollectorProperty(conn, this, propDBO) : null;
    }

    /**
     * Get all collector properties with the given name.
     * 
     * @param propertyName
     *            The property's name.
     * @return all properties with this name, or null if there are none
     */
    public List<CollectorProperty> getProperties(String propertyName) {
        return transformChildDBOToChildAPIList(conn, collector.getCollectorProperties(propertyName));
    }

    /**
     * Get a collector property by position.
     * 
     * @param index
     *            The property's position in the list.
     * @return The item in the list at the specified index.
     * @throws APIException
     *             index < 0 or index >= getSize()
     */
    public CollectorProperty getProperty(int index) throws APIException {
        List<CollectorPropertyDBO> props = collector.getCollectorProperties();

        // This throws NullPointerException rather than badIndex when the collector holds no
        // property list.
        if (index < 0 || index >= props.size()) {
            throw APIException.badIndex(index);
        }
        return new CollectorProperty(conn, this, props.get(index));
    }

    /**
     * Used by update, where a reply without the DBO is an error rather than a not-found result.
     */
    private static CollectorDBO readDBO(APIRequest resp) throws APIException {
        Object[] data = resp.getArray("collector.DBO");
        if (data == null) {
            throw APIException.missing("collector.DBO");
        }
        return new CollectorDBO().fromArray(data);
    }

    private List<CollectorProperty> transformChildDBOToChildAPIList(APIClientConnection conn,
            List<CollectorPropertyDBO> dbos) {
        // An empty list also maps to null, matching what getProperties documents.
        if (dbos == null || dbos.size() <= 0) {
            return null;
        }
        List<CollectorProperty> props = new ArrayList<CollectorProperty>(dbos.size());
        for (CollectorPropertyDBO prop : dbos) {
            props.add(new CollectorProperty(conn, this, prop));
        }
        return props;
    }

    private final APIClientConnection conn;

}
