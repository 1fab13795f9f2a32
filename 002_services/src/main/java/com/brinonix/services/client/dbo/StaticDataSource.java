package com.brinonix.services.client.dbo;

import com.brinonix.services.client.api.APIClientConnection;
import com.brinonix.services.common.ServiceException;
import com.brinonix.services.common.api.APIConstants;
import com.brinonix.services.common.api.APIRequest;
import com.brinonix.services.common.dbo.ReportColumnDBO;
import com.brinonix.services.common.dbo.ReportDBO;
import com.brinonix.services.common.dbo.StaticColumnDBO;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class StaticDataSource implements Serializable
{
	private static final long   serialVersionUID = 3973085015198140134L;
	public static final Class<StaticDataSource> CLASS = StaticDataSource.class;
	

	/**
	 * Returns a list of available columns in this dataSet
	 * @param conn
	 * @param ds
	 * @return
	 * @throws IOException 
	 * @throws ServiceException 
	 */
	public static List<ReportColumnDBO> getAllColumns(APIClientConnection conn, ReportDBO.DataSet ds) throws IOException, ServiceException
	{
		// Request the columns of the given data set
		conn.request(APIConstants.COMMAND_DATASOURCE_STATIC_GET_COLUMNS);
		// Only the data set's code is sent, not the enum value itself.
		conn.writeEntry("dataSource.dataset", ds.code);
		APIRequest resp = conn.call();

		// Each element must be an Object[] row. It is decoded as a StaticColumnDBO and returned as
		// a ReportColumnDBO.
		Object[] data = resp.getArray("dataSet.columns.LIST");
		List<ReportColumnDBO> columns = new ArrayList<ReportColumnDBO>();

		for(Object column: data) {
			columns.add((ReportColumnDBO)new StaticColumnDBO().fromArray((Object[])column));
		}

		// A new list is built on every call, so callers may modify it.
		return columns;
	}
	
	
	/**
	 * Returns a list of all columns in a data source
	 * @param conn
	 * @return
	 * @throws IOException
	 * @throws ServiceException
	 */
	static List<ReportColumnDBO> getAllColumns(APIClientConnection conn) throws IOException, ServiceException
	{
		// Request all columns of the data source
		conn.request(APIConstants.COMMAND_DATASOURCE_STATIC_GET_ALL_COLUMNS);
		// No entries are written, so this asks for every column of the data source rather than one
		// data set.
		APIRequest resp = conn.call();

		Object[] data = resp.getArray("dataSet.columns.LIST");
		List<ReportColumnDBO> columns = new ArrayList<ReportColumnDBO>();

		for(Object column: data) {
			columns.add((ReportColumnDBO)new StaticColumnDBO().fromArray((Object[])column));
		}

		return columns;
	}
}
