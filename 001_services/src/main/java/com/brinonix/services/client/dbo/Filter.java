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
 * Class that represents a filter.
 */
public final class Filter implements Cloneable {
	
	/** The CLASS. */
	public static final Class<Filter> CLASS = Filter.class;

	private FilterDBO filter;
	
	private final APIClientConnection conn;
	
	/**
	 * Constructor.
	 *
	 * @param conn
	 *            the conn
	 */
	public Filter(APIClientConnection conn) {
		// The two-argument constructor replaces a null DBO with a new one, so filter is never
		// null.
		this(conn, null);
	}
	
	/**
	 * Instantiates a new filter.
	 *
	 * @param conn
	 *            the conn
	 * @param filter
	 *            the filter
	 */
	private Filter(APIClientConnection conn, FilterDBO filter) {
	    if( filter == null )
	      filter = new FilterDBO();
	    this.conn = conn;
	    this.filter = filter;
	}
	
	/**
	 * Wrap.
	 *
	 * @param filter
	 *            the filter
	 * @return the filter
	 */
	private Filter wrap(FilterDBO filter) {
		if( filter != null) {
			this.filter = filter;
		}
		return this;
	}
	
	// =========================================================
	// API INVOCATION
	// =========================================================
	
	/**
	 * Returns a list of all filters.
	 *
	 * @param conn
	 *            An API connection that provides access to the service
	 * @return A list of filters.
	 * @throws IOException
	 *             the IO exception
	 * @throws ServiceException
	 */
	public static List<Filter> findAll(APIClientConnection conn)
	throws IOException, ServiceException    {
		conn.request(APIConstants.COMMAND_FILTER_SET_FIND_ALL);
		return getList(conn, conn.call());
	}
	
	/**
	 * Find a Filter by its Filter name.
	 *
	 * @param conn
	 *            the conn
	 * @param name
	 *            A valid filter name.
	 * @return The filter
	 * @throws IOException
	 *             the IO exception
	 * @throws ServiceException
	 */
	public static Filter findByName(APIClientConnection conn, String name) throws IOException, ServiceException {
		conn.request(APIConstants.COMMAND_FILTER_SET_FIND_NAME);
		conn.writeEntry("filter.name", name);
		return readFilter(conn, conn.call()); 
	}
	
	/**
	 * Find a Filter by its Filter ID.
	 *
	 * @param conn
	 *            the conn
	 * @param id
	 *            A valid Filter id.
	 * @return The Filter
	 * @throws IOException
	 *             the IO exception
	 * @throws ServiceException
	 * @deprecated
	 */
	@Deprecated
	public static Filter findById(APIClientConnection conn, int id)
	throws IOException, ServiceException    {
		String uuid = LegacyIdMap.getInstance().getUuidByLegacyId(id);
		// If there is no mapping, the numeric id as text is sent as the uuid.
		uuid = uuid != null ? uuid : "" + id;
		return findByUuid(conn, uuid);
	}
	
	/**
	 * Find a Filter by its Filter UUID.
	 *
	 * @param conn
	 *            the conn
	 * @param filterUuid
	 *            the filter uuid
	 * @return The Filter
	 * @throws IOException
	 *             the IO exception
	 * @throws ServiceException
	 */
	public static Filter findByUuid(APIClientConnection conn, String filterUuid)
	throws IOException, ServiceException    {
		conn.request(APIConstants.COMMAND_FILTER_SET_FIND_UUID);
		conn.writeEntry("filter.uuid", filterUuid);
		return readFilter(conn, conn.call());
	}
	
	/**
	 * Create a Filter. Attempts to create a filter on the server that has
	 * already been created will result in an error.
	 *
	 * @return this Filter
	 * @throws IOException
	 *             the IO exception
	 * @throws ServiceException
	 */
	public Filter create()
			throws IOException, ServiceException {
		// create() is only allowed on a filter the DBO reports as not yet live; update and delete
		// require the opposite.
		filter.checkDead();
		conn.request(APIConstants.COMMAND_FILTER_SET_ADD);
		// Patterns go in the same request, so a new filter and its initial patterns are created by
		// one call.
		this.writeDBOAndPatterns();
		return wrap(readDBOAndPatterns(conn.call()));
	}
	
	/**
	 * Update a Filter (including all filter patterns). This API will not
	 * add, remove, or re-order filter patterns on the server.  Instead,
	 * use the addPattern(), movePattern(), delete(), etc methods to make
	 * modifications to the patterns on the server.
	 *
	 * @return this Filter
	 * @throws IOException
	 *             the IO exception
	 * @throws ServiceException
	 */
	public Filter update()
	throws IOException, ServiceException    {
		filter.checkLive();
		conn.request(APIConstants.COMMAND_FILTER_SET_UPD);
		this.writeDBO();
		// The local pattern list is kept across the call, because update reads back only the
		// filter DBO and would otherwise drop the patterns.
		List<FilterPatternDBO> pats = filter.getPatterns();
		// If the server returns no DBO, this local shadows the field and is null, so setPatterns
		// throws NullPointerException.
		FilterDBO filter = getFilterDBO(conn.call());
		filter.setPatterns(pats);
		return wrap(filter);
	}
	
	/**
	 * Remove the filter.
	 *
	 * @throws IOException
	 *             the IO exception
	 * @throws ServiceException
	 */
	public void delete()
	throws IOException, ServiceException    {
		filter.checkLive();
		conn.request(APIConstants.COMMAND_FILTER_SET_DEL);
		conn.writeEntry("filter.uuid", filter .getUuid());
		conn.call();
	    // Clearing the uuid marks the object as not live, so it can be created again and can no
	    // longer be updated.
	    filter.setUuid(null);
	}
	
	/**
	 * Adds a pattern at the end of the filter's pattern list.
	 *
	 * @param pattern
	 *            the pattern
	 * @throws ServiceException
	 *             the service exception
	 * @throws IOException
	 *             the IO exception
	 */
	public void addPattern( FilterPattern pattern ) throws ServiceException, IOException {
		// Appends at size(); this requires that the pattern list is not null.
		addPattern( pattern, filter.getPatterns().size() );
	}
	
	/**
	 * Insert a pattern at a specified index in the filter.
	 * After insertion, the new pattern will be addressable
	 * at the specified index. Index must be between 0 and pattern.size().
	 *
	 * @param pattern
	 *            the pattern
	 * @param index
	 *            the index
	 * @throws ServiceException
	 *             the service exception
	 * @throws IOException
	 *             the IO exception
	 */
	public void addPattern( FilterPattern pattern, int index ) throws ServiceException, IOException {
		pattern.setParent(this);		
		// If adding a patterns that doesn't exist, set its 
		// ordinal value for creation.
		filter.addPattern(pattern.pattern, index);		
		if( filter.isLive() ) {
			pattern.create();
			int size = filter.getPatterns().size();
			// An index past the end is clamped to the last slot, where the DBO placed the appended
			// pattern; the local copy then gets the server-assigned uuid.
			filter.getPatterns().get( (index >= size ? size - 1 : index) ).setUuid(pattern.getUuid());  
		}
	}

	/**
	 * Remove a pattern from this filter.
	 *
	 * @param pattern
	 *            the pattern
	 * @return the pattern that was removed
	 * @throws ServiceException
	 *             the service exception
	 * @throws IOException
	 *             the IO exception
	 */
	public FilterPattern removePattern( FilterPattern pattern ) 
		throws ServiceException, IOException {
		// Ordinals are 1-based and indices 0-based: ordinal 3 removes index 2.
		return removePattern( pattern.pattern.getFilterOrdinal() - 1 );
	}
	
	/**
	 * Remove the filter pattern at the specified index.
	 *
	 * @param index
	 *            the index
	 * @return the pattern removed
	 * @throws ServiceException
	 *             the service exception
	 * @throws IOException
	 *             the IO exception
	 */
	public FilterPattern removePattern( int index ) 
		throws ServiceException, IOException {
		FilterPatternDBO pat = filter.removePattern(index);
		// The server is only called when both filter and pattern exist there; a purely local
		// pattern is only dropped from the list.
		if( filter.isLive() && pat.isLive() ) {
		    conn.request(APIConstants.COMMAND_FILTER_ENTRY_DEL);
		    conn.writeEntry("filter.pattern.uuid", pat.getUuid());
		    conn.call();
		}
		return new FilterPattern(conn, this).wrap(pat);
	}
	
	/**
	 * Move a pattern from one index to another.
	 *
	 * @param fromIndex
	 *            the from index
	 * @param toIndex
	 *            the to index
	 * @return this filter
	 * @throws IOException
	 *             the IO exception
	 * @throws ServiceException
	 */
	public Filter movePattern( int fromIndex, int toIndex ) 
			throws IOException, ServiceException {
		// Both indices must lie within 0..size-1, and the server call is made before the local
		// move, so an exception from the server leaves the local order unchanged.
		if( fromIndex < 0 || fromIndex >= filter.getPatterns().size() ) {
			throw APIException.badIndex(fromIndex);
		}
			
		if( toIndex < 0 || toIndex >= filter.getPatterns().size() ) {
			throw APIException.badIndex(toIndex);
		}
		
		if( !TextUtils.isEmpty(getUuid()) ) {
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
	 * Copy a pattern and append it to the end of the filter pattern list.
	 *
	 * @param patternIndex
	 *            the pattern index
	 * @return a locally-created copy of the specified pattern
	 * @throws ServiceException
	 *             the service exception
	 */
	public FilterPattern copyPattern( int patternIndex ) 
			throws ServiceException {
		if( patternIndex < 0 || patternIndex >= filter.getPatterns().size() ) {
			throw APIException.badIndex(patternIndex);
		}
		return new FilterPattern(conn, this).wrap(filter.copyPattern(patternIndex));
	}
	
	/**
	 * Copy a filter pattern to a new index in the filter.
	 *
	 * @param fromIndex
	 *            the from index
	 * @param toIndex
	 *            the to index
	 * @return the filter
	 * @throws IOException
	 *             the IO exception
	 * @throws ServiceException
	 */
	public Filter copyPattern( int fromIndex, int toIndex ) 
		throws IOException, ServiceException    {
		
		List<FilterPatternDBO> patterns = filter.getPatterns();
		if( patterns == null ) {
			throw APIException.parentOnly("Filter");
		}
		
		if( fromIndex < 0 || fromIndex >= patterns.size() ) {
			throw APIException.badIndex(fromIndex);
		}
			
		// Unlike fromIndex, toIndex may equal size(), which appends the copy at the end.
		if( toIndex < 0 || toIndex > patterns.size() ) {
			throw APIException.badIndex(toIndex);
		}
		
		FilterPatternDBO fromPattern = patterns.get(fromIndex);
		if( fromPattern == null ) {
			throw APIException.badIndex(fromIndex);
		}
		
		String patternUuid = null; 
		// The server is only called when both the filter and the source pattern have uuids;
		// otherwise the copy stays local with a null uuid.
		if( !TextUtils.isEmpty(getUuid()) && !TextUtils.isEmpty(fromPattern.getUuid()) &&
				filter.getPatterns() != null ) {
		    conn.request(APIConstants.COMMAND_FILTER_COPY_ENTRY);
		    conn.writeEntry("filter.uuid", filter.getUuid());
		    conn.writeEntry("filter.pattern.uuid", fromPattern.getUuid());
		    conn.writeEntry("filter.to.index", toIndex);
		    patternUuid = getFilterPatternUuid(conn.call());
	    }
		
		filter.copyPattern(fromIndex, toIndex);
		// The copy gets the server's uuid, or null for a local copy, so it is never left with the
		// source's uuid.
		filter.getPattern(toIndex).setUuid(patternUuid);
		return this;
	}
	
	// =========================================================
	// STATIC API METHODS
	// =========================================================
	
	/**
	 * Reads the filter DBO from a response.
	 *
	 * @param resp
	 *            the resp
	 * @return the filter DBO, or null if none was returned
	 * @throws APIException
	 *             the API exception
	 */
	private static FilterDBO getFilterDBO(APIRequest resp)
	throws APIException    {
		Object[] data = resp.getArray("filter.DBO");
		// Unlike readDBOAndProperties, this sets no patterns; callers restore or read them
		// separately.
		return data == null ? null : new FilterDBO().fromArray(data);
	}
	
	/**
	 * Returns a list of all patterns.
	 *
	 * @param resp
	 *            the resp
	 * @return A list of filter patterns.
	 * @throws APIException
	 *             the API exception
	 */
	private static List<FilterPatternDBO> getPatterns(APIRequest resp)
	throws APIException    {
		Object[] list = resp.getArray("filter.pattern.LIST");
		if( list == null ) {
			return new ArrayList<FilterPatternDBO>();
		}
		List<FilterPatternDBO> pats = new ArrayList<FilterPatternDBO>(list.length);
		try {
			for( Object pat : list ) {
				pats.add(new FilterPatternDBO().fromArray((Object[])pat));
			}
		} catch (RuntimeException re) {
			throw new APIException("APIIncorrectArgs"); 
		}
		return pats;
	}
	
	/**
	 * Read.
	 *
	 * @param resp
	 *            the resp
	 * @return the filter
	 * @throws APIException
	 *             the API exception
	 */
	private static FilterDBO readDBOAndPatterns(APIRequest resp)
	throws APIException    {
		FilterDBO filter = getFilterDBO(resp);
		if( filter != null )
			filter.setPatterns(getPatterns(resp));
		return filter;
	}
	
	/**
	 * Write.
	 *
	 * @throws IOException
	 *             the IO exception
	 */
	private void writeDBOAndPatterns()
	throws IOException {
		writeDBO();
		writePatterns();
	}
	
	/**
	 * Write the filter.
	 *
	 * @throws IOException
	 *             the IO exception
	 */
	private void writeDBO()
	throws IOException    {
		conn.writeEntry("filter.DBO", filter);
	}
	
	/**
	 * Write the filter patterns.
	 *
	 * @throws IOException
	 *             the IO exception
	 */
	private void writePatterns() throws IOException {
		List<FilterPatternDBO> patterns = filter.getPatterns();
		// An empty or null list sends no entry at all rather than an empty one.
		if( patterns != null && patterns.size() > 0 ) {
			conn.writeEntry("filter.pattern.LIST", patterns);
		}
	}
	
	/**
	 * Read filter.
	 *
	 * @param conn
	 *            the conn
	 * @param resp
	 *            the resp
	 * @return the filter
	 * @throws APIException
	 *             the API exception
	 */
	private static Filter readFilter(APIClientConnection conn, APIRequest resp)
	throws APIException    {
		// Returns null when the response has no filter DBO, so the find methods return null for an
		// unknown name or uuid.
		FilterDBO col = readDBOAndProperties(resp);
		return col == null ? null : new Filter(conn, col);
	}
	
	/**
	 * Read dbo.
	 *
	 * @param resp
	 *            the resp
	 * @return the filter dbo
	 * @throws APIException
	 *             the API exception
	 */
	private static FilterDBO readDBOAndProperties(APIRequest resp)
	throws APIException    {
		Object[] data = resp.getArray("filter.DBO");
		if( data == null ) {
			return null;
		}
	    FilterDBO filter = new FilterDBO().fromArray( data );
	    filter.setPatterns(getPatterns(resp));
	    return filter;
	}
	
	/**
	 * Returns a list of all filters.
	 *
	 * @param conn
	 *            An API connection that provides access to the service
	 * @param resp
	 *            the resp
	 * @return A list of filters.
	 * @throws APIException
	 *             the API exception
	 */
	private static List<Filter> getList(APIClientConnection conn, APIRequest resp)
	throws APIException    {
		// Filters from the list are built without patterns, because patterns are only read for
		// single-filter lookups.
		Object[] list = resp.getArray("filter.LIST");
		if( list == null ) {
			return new ArrayList<Filter>();
		}
		List<Filter> filters = new ArrayList<Filter>(list.length);
		for( Object filter : list ) {
			filters.add( new Filter( conn, new FilterDBO().fromArray((Object[])filter)) );
		}
		return filters;
	}
	
	/**
	 * Gets the filter pattern uuid.
	 *
	 * @param resp
	 *            the resp
	 * @return the filter pattern uuid
	 */
	private static String getFilterPatternUuid( APIRequest resp ) {
		return resp.getString("filter.pattern.uuid");
	}
	
	// =========================================================
	// NON-API METHODS
	// =========================================================
	
	/**
	 * To string.
	 *
	 * @return the string
	 */
	public String toString() {
		StringBuilder builder = new StringBuilder(getClass().getName());
		builder.append("[");
		builder.append(filter.toString());
		builder.append("]");
		return builder.toString();
	}
	
	/**
	 * Clone.
	 *
	 * @return the filter
	 */
	public final Filter clone() {
		// The copy has a null uuid, so it is not live and can be passed to create().
		Filter newFilter = new Filter(conn);
		newFilter.filter = filter.clone();
		newFilter.filter.setUuid(null);
		newFilter.setName(getName());
		return newFilter;
	}
	
	// =========================================================
	// GETTERS
	// =========================================================
	
	/**
	 * Gets the uuid.
	 *
	 * @return the uuid
	 */
	public String getUuid() {
		return filter.getUuid();
	}
	
	/**
	 * Gets the filter id.
	 *
	 * @return the filter id
	 * @deprecated
	 */
	@Deprecated
	public int getFilterId() {
		return LegacyIdMap.getInstance().getLegacyIdByUuid(getUuid());
	}
	
	/**
	 * Gets the name.
	 *
	 * @return the name
	 */
	public String getName() {
		return filter.getName();
	}
	
	/**
	 * Gets the level.
	 *
	 * @return the level
	 */
	public int getLevel() {
		return filter.getLevel();
	}
	
	/**
	 * Gets the patterns.
	 *
	 * @return the patterns
	 */
	public List<FilterPattern> getPatterns() {
		List<FilterPatternDBO> patterns = filter.getPatterns();
		List<FilterPattern> apiPatterns = new ArrayList<FilterPattern>();
		if( patterns != null && patterns.size() > 0 ) {
			for( FilterPatternDBO pat : patterns ) {
				apiPatterns.add(new FilterPattern(conn, this).wrap(pat));
			}
		}
		return apiPatterns;
	}
	
	/**
	 * Gets the FilterPattern at the specified index.
	 *
	 * @param index
	 *            the index
	 * @return a locally-constructed FilterPattern instance
	 * @throws APIException
	 *             if there was an error creating a local
	 *             pattern instance
	 */
	public FilterPattern getPattern(int index) throws APIException {
		// If the DBO returns null for this index, wrap keeps the new empty pattern, so a blank
		// pattern comes back rather than null.
		return new FilterPattern(conn, this).wrap(filter.getPattern(index));
	}
	
	/**
	 * Returns a list of the most recent audit logs to apply to the Filter.
	 *
	 * @return A list of AuditLogs.
	 * @throws IOException
	 *             the IO exception
	 * @throws ServiceException
	 */
	public List<AuditLog> getAuditLog() throws IOException, ServiceException {
		return AuditLog.get(conn, 2304, filter);
	}
	
	// =========================================================
	// SETTERS
	// =========================================================
	
	/**
	 * Sets the name.
	 *
	 * @param name
	 *            the new name
	 */
	public void setName(String name) {
		filter.setName(name);
	}
	
	/**
	 * Sets the level.
	 *
	 * @param level
	 *            the new level
	 */
	public void setLevel( int level ) {
		filter.setLevel(level);
	}
	
}
