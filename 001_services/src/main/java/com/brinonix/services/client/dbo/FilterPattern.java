package com.brinonix.services.client.dbo;

import com.brinonix.services.client.api.APIClientConnection;
import com.brinonix.services.client.util.LegacyIdMap;
import com.brinonix.services.common.ServiceException;
import com.brinonix.services.common.api.APIConstants;
import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.APIRequest;
import com.brinonix.services.common.dbo.FilterPatternDBO;
import com.brinonix.services.common.text.TextUtils;

import java.io.IOException;
import java.util.List;

/**
 * Class that represents a filter pattern.
 */
public final class FilterPattern implements Cloneable {
	
	/** The CLASS. */
	public static final Class<FilterPattern> CLASS = FilterPattern.class;

	/** The parent. */
	private Filter parent = null;
	
	/** The pattern. */
	FilterPatternDBO pattern = new FilterPatternDBO();
	
	private final APIClientConnection conn;
	
	/**
	 * Constructor.
	 *
	 * @param conn
	 *            the conn
	 * @param parent
	 *            the parent
	 */
	public FilterPattern(APIClientConnection conn, Filter parent) {
		this.conn = conn;
		this.parent = parent;
	}
	
	/**
	 * Wrap.
	 *
	 * @param pattern
	 *            the pattern
	 * @return the filter pattern
	 */
	FilterPattern wrap( FilterPatternDBO pattern ) {
		// A null DBO is ignored, so the existing or blank pattern is kept.
		if( pattern != null ) {
			this.pattern = pattern;
		}
		return this;
	}
	
	/**
	 * Creates the pattern on the server.
	 *
	 * @return the filter pattern
	 * @throws IOException
	 *             the IO exception
	 * @throws ServiceException
	 *             the service exception
	 */
	FilterPattern create() throws IOException, ServiceException    {
		// Only called from Filter.addPattern for a live filter; the caller copies the returned
		// uuid into the filter's list.
		conn.request(APIConstants.COMMAND_FILTER_ENTRY_ADD);
		writeDBO();
		return wrap(getDBO(conn.call()));
	}
	
	/**
	 * Update.
	 *
	 * @return the filter pattern
	 * @throws IOException
	 *             the IO exception
	 * @throws ServiceException
	 *             the service exception
	 */
	public FilterPattern update()
	throws IOException, ServiceException    {
		// A pattern without a filter uuid is not on the server and is returned unchanged, with no
		// call made.
		if( !TextUtils.isEmpty( getFilterUuid() ) ) {
		    conn.request(APIConstants.COMMAND_FILTER_ENTRY_UPD);
		    writeDBO();
		    wrap(getDBO(conn.call()));
	    }
	    return this;
	}
	
	/**
	 * Delete the filter pattern. 
	 *
	 * @throws IOException
	 *             the IO exception
	 * @throws ServiceException
	 *             the service exception
	 */
	public void delete()
	throws IOException, ServiceException    {
	    // Removes by ordinal through the parent, so parent must be set and ordinal 1 maps to index
	    // 0; this throws NullPointerException when there is no parent.
	    parent.removePattern(getFilterOrdinal() - 1);
	}
	
	/**
	 * Write dbo.
	 *
	 * @throws IOException
	 *             the IO exception
	 */
	private void writeDBO()
	throws IOException    {
		conn.writeEntry("filter.pattern.DBO", pattern);
	}
	
	/**
	 * Gets the dbo.
	 *
	 * @param req
	 *            the req
	 * @return the dbo
	 * @throws APIException
	 *             the API exception
	 */
	protected static FilterPatternDBO getDBO(APIRequest req) throws APIException {
		Object[] data = req.getArray("filter.pattern.DBO");
		return ( data != null ) ? new FilterPatternDBO().fromArray(data) : null;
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
		builder.append(pattern.toString());
		builder.append("]");
		return builder.toString();
	}
	
	/**
	 * Clone.
	 *
	 * @return the filter pattern
	 */
	public FilterPattern clone() {
		FilterPattern newPat = new FilterPattern(conn, this.parent);
		// The copy keeps the same parent, but the DBO is a separate clone, so changing it does not
		// change the original.
		newPat.pattern = this.pattern.clone();
		return newPat;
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
		return pattern.getUuid();
	}
	
	/**
	 * Gets the action.
	 *
	 * @return the action
	 */
	public FilterPatternDBO.Action getAction() {
		return pattern.getAction();
	}
	
	/**
	 * Gets the filter id.
	 *
	 * @return the filter id
	 * @deprecated
	 */
	@Deprecated
	public int getFilterId() {
		return LegacyIdMap.getInstance().getLegacyIdByUuid(pattern.getFilterUuid());
	}

	/**
	 * Gets the filter uuid.
	 *
	 * @return the filter uuid
	 */
	public String getFilterUuid() {
		return pattern.getFilterUuid();
	}

	/**
	 * Gets the filter ordinal.
	 *
	 * @return the filter ordinal
	 */
	public int getFilterOrdinal() {
		return pattern.getFilterOrdinal();
	}
	
	/**
	 * Gets the pattern.
	 *
	 * @return the pattern
	 */
	public String getPattern() {
		return pattern.getPattern();
	}
	
	/**
	 * Gets the notification level.
	 *
	 * @return the notification level
	 */
	public int getNotificationLevel() {
		return pattern.getNotificationLevel();
	}
	
	/**
	 * Gets the included filter uuid.
	 *
	 * @return the included filter uuid
	 */
	public String getIncludedFilterUuid() {
		return pattern.getIncludedFilterUuid();
	}
	
	/**
	 * Returns a list of the most recent audit logs to apply to the Filter Pattern.
	 *
	 * @return A list of AuditLogs.
	 * @throws IOException
	 *             the IO exception
	 * @throws ServiceException
	 */
	public List<AuditLog> getAuditLog() throws IOException, ServiceException {
		return AuditLog.get(conn, 2330, pattern);
	}
	
	// =========================================================
	// SETTERS
	// =========================================================
	
	/**
	 * Sets the action.
	 *
	 * @param action
	 *            the new action
	 */
	public void setAction(FilterPatternDBO.Action action) {
		pattern.setAction(action);
	}
	
	/**
	 * Sets the pattern.
	 *
	 * @param pattern
	 *            the new pattern
	 */
	public void setPattern(String pattern) {
		this.pattern.setPattern( pattern );
	}

	/**
	 * Sets the notification level.
	 *
	 * @param notificationLevel
	 *            the new notification level
	 */
	public void setNotificationLevel(int notificationLevel) {
		pattern.setNotificationLevel(notificationLevel);
	}
	
	/**
	 * Sets the included filter uuid.
	 *
	 * @param includedFilterUuid
	 *            the new included filter uuid
	 */
	public void setIncludedFilterUuid(String includedFilterUuid) {
		pattern.setIncludedFilterUuid(includedFilterUuid);
	}
	
	/**
	 * Sets the filter ordinal.
	 *
	 * @param newOrdinal the new filter ordinal
	 */
	void setFilterOrdinal( int newOrdinal ) {
		pattern.setFilterOrdinal(newOrdinal);
	}

	/**
	 * Sets the parent.
	 *
	 * @param parent
	 *            the new parent
	 */
	void setParent( Filter parent ) {
		this.parent = parent;
	}
	
}
