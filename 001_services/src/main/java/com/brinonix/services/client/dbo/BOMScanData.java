package com.brinonix.services.client.dbo;

import com.brinonix.services.client.api.APIClientConnection;
import com.brinonix.services.common.ServiceException;
import com.brinonix.services.common.api.APIConstants;
import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.APIRequest;
import com.brinonix.services.common.api.ProtocolException;
import com.brinonix.services.common.dbo.BOMScanDataDBO;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Immutable wrapper for {@link BOMScanDataDBO}
 */
public final class BOMScanData {
	/**
	 * Kept so every wrapper keeps the connection it was loaded through.
	 */
	private final APIClientConnection conn;
	private BOMScanDataDBO dbo = new BOMScanDataDBO();
	
	/**
	 * Load a {@link List} of {@link BOMScanData} objects for a {@link Build}
	 * @param conn 		An {@link APIClientConnection} instance 
	 * @param buildUuid The {@link Build} UUID
	 * @return {@link List} of {@link BOMScanData} objects
	 * @throws IOException
	 * @throws ServiceException
	 */
	public static List<BOMScanData> findByBuildUuid(APIClientConnection conn, String buildUuid) throws IOException, ServiceException {
		// With no connection nothing is sent and null is returned. This cannot be told apart from
		// an empty result.
		if(conn != null) { 
			conn.request(APIConstants.COMMAND_BOM_SCANDATA_FIND_BUILD); 
			conn.writeEntry("build.uuid", buildUuid);
			// The request code and "build.uuid" must be written before call() sends the request.
			return readList(conn, conn.call());
		}
		return null;
	}
	
	/**
	 * Load a {@link List} of {@link BOMScanData} objects for a {@link Result}
	 * @param conn 		An {@link APIClientConnection} instance 
	 * @param resultUuid The {@link Result} UUID
	 * @return {@link List} of {@link BOMScanData} objects
	 * @throws IOException
	 * @throws ServiceException
	 */
	public static List<BOMScanData> findByResultUuid(APIClientConnection conn, String resultUuid) throws IOException, ServiceException {
		// Same contract as findByBuildUuid, but keyed by "result.uuid".
		if(conn != null) { 
			conn.request(APIConstants.COMMAND_BOM_SCANDATA_FIND_RESULT); 
			conn.writeEntry("result.uuid", resultUuid);
			return readList(conn, conn.call());
		}
		return null;
	}
	
	BOMScanData(APIClientConnection conn, BOMScanDataDBO dbo) {
		this.conn = conn;
		// A null DBO becomes an empty one, so the getters never dereference null.
		wrap(dbo);
	}
	
	/** @return this {@link BOMScanData} object's UUID */
	public String getUuid() { return dbo.getUuid(); }
	
	/** @return this {@link BOMScanData} object's {@link Build} UUID */
	public String getBuildUuid() { return dbo.getBuildUuid(); }

	/** @return this {@link BOMScanData} object's data */
	public String getData() { return dbo.getData(); }
	
	/** @return this {@link BOMScanData} object's name */
	public String getName() { return dbo.getName(); }
	
	/** @return this {@link BOMScanData} object's path */
	public String getPath() { return dbo.getPath(); }
	
	/** @return this {@link BOMScanData} object's {@link Result} UUID */
	public String getResultUuid() { return dbo.getResultUuid(); }
	
	/** @return this {@link BOMScanData} object's {@link BOMScanDataDBO.Type} */
	public BOMScanDataDBO.Type getType() { return dbo.getType(); }

	private BOMScanData wrap(BOMScanDataDBO dbo) {
		this.dbo = (dbo != null) ? dbo : new BOMScanDataDBO(); 
		return this;
	}
	
	private static List<BOMScanData> readList(APIClientConnection conn, APIRequest res) throws APIException, ProtocolException {
		ArrayList<BOMScanData> data = null;
		Object[] allDataArrays = res.getArray("bomscandata.LIST");
		// A missing or empty "bomscandata.LIST" gives null rather than an empty list.
		if(allDataArrays != null && allDataArrays.length > 0) {
			data = new ArrayList<BOMScanData>();
			for(Object thisData : allDataArrays) {
				// Each element must be an Object[] row. Anything else fails the whole read.
				if(!(thisData instanceof Object[])) throw ProtocolException.corrupted();
				data.add(new BOMScanData(conn, new BOMScanDataDBO().fromArray((Object[]) thisData)));
			}
		}
		// Null means nothing was found, so callers must check before iterating.
		return (data != null && data.size() > 0) ? data : null;
	}
}
