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

/******************************************************************************\
*  Filter Pattern object methods
\******************************************************************************/

public class FilterPattern
{
	/**
	 * Exposes the class object so callers can name this wrapper type without a literal.
	 */
	public static final Class<FilterPattern> CLASS = FilterPattern.class;

	/**
	 * The owning filter; delete() goes through it and fails with a NullPointerException while it
	 * is null.
	 */
	private Filter parent = null;

	/** The pointer to the class dbo of this object. */
	FilterPatternDBO pattern;

    private final APIClientConnection conn;

	public FilterPattern(APIClientConnection conn, Filter newParent)
	{
        this.pattern = new FilterPatternDBO();
        this.conn = conn;
		parent = newParent;
	}

	/**
	 * Wrap this FilterPattern wrapper around a filterpatterndbo.
	 */

	FilterPattern wrap(FilterPatternDBO pattern)
	{
		if (pattern != null) this.pattern = pattern;
		return this;
	}

    /**
     * Called by Filter.addPattern for live filters; the reply's DBO replaces the local one, or
     * keeps it if the reply has none.
     */
    FilterPattern create()
    throws IOException, ServiceException
    {
        conn.request(APIConstants.COMMAND_FILTER_ENTRY_ADD);
        writeDBO();
        return wrap(getDBO(conn.call()));
    }

	/**
	 * Save current changes for this pattern on the server. Nothing is sent
	 * unless the pattern belongs to a filter (has a filter uuid).
	 **/

	public FilterPattern update ()
	throws IOException, ServiceException
	{
	    // Patterns without a filter uuid stay local, and no request is made.
	    if (!TextUtils.isEmpty(this.getFilterUuid())) {
            conn.request(APIConstants.COMMAND_FILTER_ENTRY_UPD);
            writeDBO();
            wrap(getDBO(conn.call()));
        }
        return this;
    }

	/**
	 * Remove this pattern from its parent filter, and from the server if
	 * it has been saved there.
	 * @throws IOException
	 **/

	public void delete ()
	throws IOException, ServiceException
	{
	    // Deletion goes through the parent so the list and the server stay in step; the 1-based
	    // ordinal becomes a 0-based index.
	    parent.removePattern(getFilterOrdinal() - 1);
    }

	/**
	 * Write the current filterpatterndbo object into a request.
	 **/

	private void writeDBO()
	throws IOException
	{
	    conn.writeEntry("filter.pattern.DBO", pattern);
	}

    /**
     * Resolve pattern information from a supplied API response.
     *
     * @param req Response object to fetch data from
     * @return FilterPatternDBO read from the response, or null
     * @throws APIException
     */

    protected static FilterPatternDBO getDBO(APIRequest req)
    throws APIException
    {
        Object[] data = req.getArray("filter.pattern.DBO");
        // Returns null when the reply has no pattern DBO, so wrap keeps the old one.
        return data != null ? new FilterPatternDBO().fromArray(data) : null;
    }

	/*------------------------------------------------------------------*\
	 * Public pattern data methods
	\*------------------------------------------------------------------*/

	public String getUuid()
	{
		return pattern.getUuid();
	}

    public FilterPatternDBO.Action getAction()
    {
        return pattern.getAction();
    }

	@Deprecated
	public int getFilterId()
	{
		return LegacyIdMap.getInstance().getLegacyIdByUuid(pattern.getFilterUuid());
	}

	public String getFilterUuid()
	{
	    return pattern.getFilterUuid();
	}

	public int getFilterOrdinal()
	{
		return pattern.getFilterOrdinal();
	}

	public String getPattern()
	{
		return pattern.getPattern();
	}

	public int getNotificationLevel()
	{
		return pattern.getNotificationLevel();
	}

	public String getIncludedFilterUuid()
	{
		return pattern.getIncludedFilterUuid();
	}

	public void setAction(FilterPatternDBO.Action action)
	{
		pattern.setAction(action);
	}

	public void setPattern(String pattern)
	{
		this.pattern.setPattern(pattern);
	}

	public void setNotificationLevel(int notificationLevel)
	{
		pattern.setNotificationLevel(notificationLevel);
	}

	public void setIncludedFilterUuid(String includedFilterUuid)
	{
		pattern.setIncludedFilterUuid(includedFilterUuid);
	}

	void setFilterOrdinal(int newOrdinal)
	{
	    pattern.setFilterOrdinal(newOrdinal);
	}

	void setParent(Filter newParent)
	{
        parent = newParent;
	}

	/*------------------------------------------------------------------*\
	 * Utility methods
	\*------------------------------------------------------------------*/

	/**
	 * Provide a string representation of this filter pattern object.
	 */

	@Override
	public String toString()
	{
	    StringBuilder builder = new StringBuilder(getClass().getName());
	    builder.append("[").append(pattern.toString()).append("]");
	    return builder.toString();
	}

	@Override
	public FilterPattern clone()
	{
		// The copy keeps the same parent and a cloned DBO, uuid included.
		FilterPattern newPat = new FilterPattern(conn, parent);
		newPat.pattern = pattern.clone();
		return newPat;
	}
}
