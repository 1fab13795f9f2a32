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

/*
 * Static data source column lookups.
 * Backed by APIClientConnection.
 */
public final class StaticDataSource implements Serializable {

	private static final long serialVersionUID = 3973085015198140134L;
	public static final Class<StaticDataSource> CLASS = StaticDataSource.class;

	/**
	 * Gets all columns for a given dataSet.
	 *
	 * @param conn Connection to use
	 * @param ds   Dataset
	 * @return List of columns, or null if no dataset is given
	 * @throws IOException if an I/O error occurred
	 * @throws ServiceException on service API error
	 *
	 */
	public static List<ReportColumnDBO<?>> getAllColumns(APIClientConnection conn, ReportDBO.DataSet ds)
			throws IOException, ServiceException {
		// A null dataset returns null and sends no request.
		if (ds == null) return null;
		conn.request(APIConstants.COMMAND_DATASOURCE_STATIC_GET_COLUMNS);
		// The dataset is sent by its code field; both overloads read the same
		// "dataSet.columns.LIST" key and build each entry as a StaticColumnDBO.
		conn.writeEntry("dataSource.dataset", ds.code);
		APIRequest resp = conn.call();
		Object[] data = resp.getArray("dataSet.columns.LIST");
		List<ReportColumnDBO<?>> columns = new ArrayList<ReportColumnDBO<?>>();
		// Each element must be an Object[] of column fields; the reply order is kept.
		for (Object column : data) {
			columns.add((new StaticColumnDBO()).fromArray((Object[]) column));
		}
		return columns;
	}

	/**
	 * Gets all columns.
	 *
	 * @param conn Connection to use
	 * @return List of columns
	 * @throws IOException if an I/O error occurred
	 * @throws ServiceException on service API error
	 *
	 */
	public static List<ReportColumnDBO<?>> getAllColumns(APIClientConnection conn)
			throws IOException, ServiceException {
		// Same reply key and parsing as the dataset overload, but no dataset entry is written.
		conn.request(APIConstants.COMMAND_DATASOURCE_STATIC_GET_ALL_COLUMNS);
		APIRequest resp = conn.call();
		Object[] data = resp.getArray("dataSet.columns.LIST");
		List<ReportColumnDBO<?>> columns = new ArrayList<ReportColumnDBO<?>>();
		for (Object column : data) {
			columns.add((new StaticColumnDBO()).fromArray((Object[]) column));
		}
		return columns;
	}
}
