package com.brinonix.services.client.dbo;

import com.brinonix.services.client.api.APIClientConnection;
import com.brinonix.services.client.util.LegacyIdMap;
import com.brinonix.services.common.ServiceException;
import com.brinonix.services.common.api.APIConstants;
import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.APIRequest;
import com.brinonix.services.common.dbo.FilterDBO;
import com.brinonix.services.common.dbo.FilterPatternDBO;
import com.brinonix.services.common.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Provides an encapsulation of a Filter. Provides access to Filter
 * properties and collections of Filter Patterns.
 *
 */

public class Filter
{

    /**
     * Exposes the class object so callers can name this wrapper type without a literal.
     */
    public static final Class<Filter> CLASS = Filter.class;

    /** The pointer to the class dbo of this object. */
    private FilterDBO  filter;

    /**
     * Every server call made by this wrapper and by the patterns it hands out goes through this
     * one connection.
     */
    private final APIClientConnection conn;

    /**
     * Create a new filter object using a specified connection context object.
     *
     */

    public Filter(APIClientConnection conn)
    {
        this(conn, null);
    }

    /**
     * Create a new filter object using a specified connection context object
     * and an optional filter DBO object.
     *
     * @param conn
     * @param filter
     */

    private Filter(APIClientConnection conn, FilterDBO filter)
    {
        // A null DBO is replaced with an empty one, so the getters never meet a null filter.
        if (filter == null)
            filter = new FilterDBO();
        this.conn = conn;
        this.filter = filter;
    }

    /**
     * Wrap this Filter wrapper around a filterdbo.
     *
     * @param newFilter The new filterdbo to wrap
     * @return Self
     */

    private Filter wrap(FilterDBO newFilter)
    {
        // A null response keeps the current DBO, so a call whose reply has no filter data leaves
        // the local state unchanged.
        if (newFilter != null)
            this.filter = newFilter;
        return this;
    }

    /**
     * Find all filters from the server
     *
     * @param conn
     * @return A list of Filter instances to hold the returned data
     * @throws APIException
     */

    public static List<Filter> findAll(APIClientConnection conn)
    throws IOException, ServiceException
    {
        // The request must be opened before anything is written; findAll sends no arguments.
        conn.request(APIConstants.COMMAND_FILTER_SET_FIND_ALL);
        return getList(conn, conn.call());
    }

    /**
     * Find a single filter from the server
     *
     * @param conn APIClientConnection context for talking to a DefaultServer
     * @param filterId Legacy id of the filter to find
     * @return A Filter instance to hold the returned data
     * @throws APIException
     **/

    @Deprecated
    public static Filter findById(APIClientConnection conn, int filterId)
    throws IOException, ServiceException
    {
        // The legacy id is mapped to a uuid first. With no mapping the number itself is sent as a
        // uuid string, e.g. 42 becomes "42".
        String uuid = LegacyIdMap.getInstance().getUuidByLegacyId(filterId);
        uuid = uuid != null ? uuid : "" + filterId;
        return findByUuid(conn, uuid);
    }

    /**
     * Find a single filter from the server by uuid
     *
     * @param conn APIClientConnection context for talking to a DefaultServer
     * @param filterUuid Uuid of the filter to find
     * @return A Filter instance to hold the returned data
     * @throws APIException
     */

    public static Filter findByUuid(APIClientConnection conn, String filterUuid)
    throws IOException, ServiceException
    {
        // Returns null when the reply holds no filter DBO, rather than throwing.
        conn.request(APIConstants.COMMAND_FILTER_SET_FIND_UUID);
        conn.writeEntry("filter.uuid", filterUuid);
        return readFilter(conn, conn.call());
    }

    /**
     * Create a new filter on the server
     *
     * @return Instance of Filter modified to reflect the server-side filter
     * @throws APIException
     */

    public Filter create()
    throws IOException, ServiceException
    {
        // Only a filter that is not yet live can be created; the DBO and its patterns go out in
        // one request.
        filter.checkDead();
        conn.request(APIConstants.COMMAND_FILTER_SET_ADD);
        writeDBOAndPatterns();
        return wrap(readDBOAndPatterns(conn.call()));
    }

    /**
     * Update a filter on the server, keeping the local list of patterns.
     *
     * @return Self, reflecting the server-side filter
     * @throws APIException
     */

    public Filter update()
    throws IOException, ServiceException
    {
        // The local patterns are kept because the reply's pattern list is not read here. The local
        // variable named filter hides the field, so pats must be taken from the field before the
        // call.
        filter.checkLive();
        conn.request(APIConstants.COMMAND_FILTER_SET_UPD);
        writeDBO();
        List<FilterPatternDBO> pats = filter.getPatterns();
        // If the reply has no DBO, this is null and setPatterns throws a NullPointerException.
        FilterDBO filter = getFilterDBO(conn.call());
        filter.setPatterns(pats);
        return wrap(filter);
    }

    /**
     * Delete the current filter on the server
     *
     * @throws APIException
     */

    public void delete()
    throws IOException, ServiceException
    {
        // After a successful call the uuid is cleared, so the object no longer counts as live and
        // can be created again.
        filter.checkLive();
        conn.request(APIConstants.COMMAND_FILTER_SET_DEL);
        conn.writeEntry("filter.uuid", filter.getUuid());
        conn.call();
        filter.setUuid(null);
    }

    /**
     * Add a pattern object to the end of a filter object.
     *
     * @param pattern The pattern to add
     * @throws APIException
     */

    public void addPattern(FilterPattern pattern)
    throws ServiceException, IOException
    {
        // Appends by passing the current size as the index.
        addPattern(pattern, filter.getPatterns().size());
    }

    /**
     * Insert a pattern object anywhere in a filter object's list of patterns.
     *
     * @param pattern The pattern to add
     * @param index Index to insert the pattern at. The inserted pattern
     * object ends up at that index and other pattern items are adjusted to be
     * after that index.
     * @throws APIException
     */

    public void addPattern(FilterPattern pattern, int index)
    throws ServiceException, IOException
    {
        // The DBO list is changed first. For a live filter the pattern is then created on the
        // server, and the returned uuid is copied into the list entry. An index past the end falls
        // back to the last entry; e.g. with 3 patterns and index 7, entry 2 takes the uuid.
        pattern.setParent(this);
        filter.addPattern(pattern.pattern, index);
        if (filter.isLive())
        {
            pattern.create();
            int size = filter.getPatterns().size();
            filter.getPatterns().get(index >= size ? size - 1 : index)
                    .setUuid(pattern.getUuid());
        }
    }

    /**
     * Remove a given pattern object from this filter.
     *
     * @param pattern Pattern to remove
     * @return Pattern object removed
     * @throws APIException
     */

    public FilterPattern removePattern(FilterPattern pattern)
    throws ServiceException, IOException
    {
        // The filter ordinal is 1-based and list indexes are 0-based, so ordinal 1 removes index
        // 0.
        return removePattern(pattern.pattern.getFilterOrdinal() - 1);
    }

    /**
     * Remove a pattern object at a particular location.
     *
     * @param index Index to remove the pattern at
     * @return Pattern object removed from index
     * @throws APIException
     */

    public FilterPattern removePattern(int index)
    throws ServiceException, IOException
    {
        // The local removal happens first and is not undone if the server call fails. The server
        // is called only when both the filter and the pattern have uuids.
        FilterPatternDBO pat = filter.removePattern(index);
        if (filter.isLive() && pat.isLive()) {
            conn.request(APIConstants.COMMAND_FILTER_ENTRY_DEL);
            conn.writeEntry("filter.pattern.uuid", pat.getUuid());
            conn.call();
        }
        return new FilterPattern(conn, this).wrap(pat);
    }

    /**
     * API method to move patterns around within a filter object. This is a
     * little special since this method must return the same results when
     * operating either against the server or locally.
     **/

    public Filter movePattern(int fromIndex, int toIndex)
    throws IOException, ServiceException
    {
        // Both indexes must lie in 0..size-1 before anything is sent, so the server and the local
        // list see the same move.
        if (fromIndex < 0 || fromIndex >= filter.getPatterns().size())
            throw APIException.badIndex(fromIndex);
        if (toIndex < 0 || toIndex >= filter.getPatterns().size())
            throw APIException.badIndex(toIndex);

        // The server is updated before the local list, so a failed call leaves the local order as
        // it was.
        if (!TextUtils.isEmpty(this.getUuid())) {
            conn.request(APIConstants.COMMAND_FILTER_MOVE_ENTRY);
            conn.writeEntry("filter.uuid", filter.getUuid());
            conn.writeEntry("filter.from.index", fromIndex);
            conn.writeEntry("filter.to.index", toIndex);
            conn.call();
        }
        filter.movePattern(fromIndex, toIndex);
        return this;
    }

    /**
     * Create a local copy of a pattern object.
     *
     * @param index Index to access the pattern in question
     * @return Copy of the pattern object
     * @throws APIException
     */

    public FilterPattern copyPattern(int index)
    throws ServiceException
    {
        // Only a local copy is made; nothing is sent to the server.
        if (index < 0 || index >= filter.getPatterns().size())
            throw APIException.badIndex(index);
        return new FilterPattern(conn, this).wrap(filter.copyPattern(index));
    }

    /**
     * Copy a pattern of this filter to another position in this filter. If
     * the filter and the pattern have been saved to the server, the copy is
     * made on the server as well and the local copy takes the new uuid.
     *
     * @param origIndex
     * @param newIndex
     **/

    public Filter copyPattern(int origIndex, int newIndex)
    throws IOException, ServiceException
    {
        // A null pattern list means this filter cannot hold patterns.
        List<FilterPatternDBO> patterns = filter.getPatterns();
        if (patterns == null)
            throw APIException.parentOnly("Filter");
        if (origIndex < 0 || origIndex >= patterns.size())
            throw APIException.badIndex(origIndex);
        // newIndex may equal size, which appends the copy at the end.
        if (newIndex < 0 || newIndex > patterns.size())
            throw APIException.badIndex(newIndex);
        FilterPatternDBO origPattern = patterns.get(origIndex);
        if (origPattern == null)
            throw APIException.badIndex(origIndex);

        // Stays null when the filter or the source pattern is not on the server, so the local copy
        // is left without a uuid.
        String patternUuid = null;
        if (!TextUtils.isEmpty(this.getUuid()) && !TextUtils.isEmpty(origPattern.getUuid()) && filter.getPatterns() != null) {
            conn.request(APIConstants.COMMAND_FILTER_COPY_ENTRY);
            conn.writeEntry("filter.uuid", filter.getUuid());
            conn.writeEntry("filter.pattern.uuid", origPattern.getUuid());
            conn.writeEntry("filter.to.index", newIndex);
            patternUuid = getFilterPatternUuid(conn.call());
        }

        // make the local copy at the new location.

        filter.copyPattern(origIndex, newIndex);
        // The uuid is read at newIndex after the copy, so that index must hold the new entry.
        filter.getPattern(newIndex).setUuid(patternUuid);
        return this;
    }

    /*------------------------------------------------------------------------*\
     * Private static utility methods
    \*------------------------------------------------------------------------*/

    private static FilterDBO getFilterDBO(APIRequest resp)
    throws APIException
    {
        Object[] data = resp.getArray("filter.DBO");
        return data == null ? null : new FilterDBO().fromArray(data);
    }

    private static List<FilterPatternDBO> getPatterns(APIRequest resp)
    throws APIException
    {
        // A missing list gives an empty list, never null.
        Object[] list = resp.getArray("filter.pattern.LIST");
        if (list == null)
            return new ArrayList<FilterPatternDBO>();
        List<FilterPatternDBO> pats = new ArrayList<FilterPatternDBO>(list.length);
        try {
            for (Object pat : list)
                pats.add(new FilterPatternDBO().fromArray((Object[])pat));
            return pats;
        }
        catch (RuntimeException re) {
            throw new APIException("APIIncorrectArgs");
        }
    }

    /**
     * Resolve filter information from a supplied API response.
     *
     * @param resp Response object to fetch data from
     * @return FilterDBO with filter properties and patterns set
     * @throws APIException
     */

    private static FilterDBO readDBOAndPatterns(APIRequest resp)
    throws APIException
    {
        // The patterns are attached only when the reply carries a filter DBO; otherwise null is
        // returned.
        FilterDBO filter = getFilterDBO(resp);
        if (filter != null) {
            filter.setPatterns(getPatterns(resp));
        }
        return filter;
    }

    /**
     * Write the current filterdbo object and its patterns into a new request.
     *
     * @throws IOException
     */

    private void writeDBOAndPatterns()
    throws IOException
    {
        writeDBO();
        writePatterns();
    }

    private void writeDBO() throws IOException
    {
        conn.writeEntry("filter.DBO", filter);
    }

    private void writePatterns() throws IOException
    {
        List<FilterPatternDBO> patterns = filter.getPatterns();
        // An empty pattern list is not written at all.
        if (patterns != null && patterns.size() > 0)
            conn.writeEntry("filter.pattern.LIST",  patterns);
    }

    /**
     * Read a filter from an api request.
     *
     * @param req
     * @return Instance of Filter holding the values from the response
     * @throws APIException
     */

    private static Filter readFilter(APIClientConnection conn, APIRequest req)
    throws APIException
    {
        FilterDBO col = readDBOAndProperties(req);
        return col == null ? null : new Filter(conn, col);
    }

    /**
     * Resolve filter information from a supplied API response.
     *
     * @param resp Response object to fetch data from
     * @return FilterDBO with filter properties and patterns set
     * @throws APIException
     */

    private static FilterDBO readDBOAndProperties(APIRequest resp)
    throws APIException
    {
        // Same as readDBOAndPatterns: returns null without a DBO, otherwise the DBO with its
        // patterns.
        Object[] data = resp.getArray("filter.DBO");
        if (data == null)
            return null;
        FilterDBO filter = new FilterDBO().fromArray(data);
        filter.setPatterns(getPatterns(resp));
        return filter;
    }

    /**
     * Resolve filter information from a supplied API response, retrieving
     * a list of filters.
     *
     * @param conn
     * @param resp Response object to fetch data from
     * @return List of filter
     * @throws APIException
     */

    private static List<Filter> getList(APIClientConnection conn, APIRequest resp)
    throws APIException
    {
        // Listed filters are built without their patterns; only the filter DBO of each entry is
        // read.
        Object[] list = resp.getArray("filter.LIST");
        if (list == null)
            return new ArrayList<Filter>();
        List<Filter> filters = new ArrayList<Filter>(list.length);
        for (Object filter : list)
            filters.add(new Filter(conn, new FilterDBO().fromArray((Object[])filter)));
        return filters;
    }

    private static String getFilterPatternUuid(APIRequest resp) {
        return resp.getString("filter.pattern.uuid");
    }

    /*------------------------------------------------------------------------*\
     * Utility methods
    \*------------------------------------------------------------------------*/

    @Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder(getClass().getName());
        builder.append("[").append(filter.toString()).append("]");
        return builder.toString();
    }

    /**
     * The clone shares the connection but clears its uuid, so it is not live and create() must be
     * called to save it.
     */
    @Override
    public final Filter clone()
    {
        Filter newFilter = new Filter(conn);
        newFilter.filter = filter.clone();
        newFilter.filter.setUuid(null);
        newFilter.setName(this.getName());
        return newFilter;
    }

    /*------------------------------------------------------------------------*\
     * Public filter data methods
    \*------------------------------------------------------------------------*/

    public String getUuid()
    {
        return filter.getUuid();
    }

    @Deprecated
    public int getFilterId()
    {
        return LegacyIdMap.getInstance().getLegacyIdByUuid(getUuid());
    }

    public String getName()
    {
        return filter.getName();
    }

    public int getLevel()
    {
        return filter.getLevel();
    }

    /**
     * Each call builds new wrappers around the shared DBOs, so changes made through them affect
     * this filter's patterns.
     */
    public List<FilterPattern> getPatterns()
    {
        List<FilterPatternDBO> patterns = filter.getPatterns();
        List<FilterPattern> apiPatterns = new ArrayList<FilterPattern>();
        if (patterns != null && patterns.size() > 0) {
            for (FilterPatternDBO pat : patterns)
                apiPatterns.add(new FilterPattern(conn, this).wrap(pat));
        }
        return apiPatterns;
    }

    public FilterPattern getPattern(int index)
    throws APIException
    {
        return new FilterPattern(conn, this).wrap(filter.getPattern(index));
    }

    public void setName(String name)
    {
        filter.setName(name);
    }

    public void setLevel(int newLevel)
    {
        filter.setLevel(newLevel);
    }
}
