package com.brinonix.services.client.dbo;

import com.brinonix.services.client.api.APIClientConnection;
import com.brinonix.services.common.ServiceException;
import com.brinonix.services.common.api.APIConstants;
import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.APIRequest;
import com.brinonix.services.common.api.ProtocolException;
import com.brinonix.services.common.dbo.BOMManifestDBO;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Immutable wrapper for {@link BOMManifestDBO}
 */
public final class BOMManifest {
	/**
	 * Held only so that every wrapper made by readList keeps the connection it was loaded through.
	 */
	private final APIClientConnection conn;
	private BOMManifestDBO dbo = new BOMManifestDBO();
	
	/**
	 * Load a {@link List} of {@link BOMManifest} objects for a {@link Build}
	 * @param conn 		An {@link APIClientConnection} instance
	 * @param buildUuid The {@link Build} UUID
	 * @return {@link List} of {@link BOMManifest} objects
	 * @throws IOException
	 * @throws ServiceException
	 */
	public static List<BOMManifest> findByBuildUuid(APIClientConnection conn, String buildUuid) throws IOException, ServiceException {
		// With no connection nothing is sent and null is returned, the same value as for an empty
		// result.
		if(conn != null) { 
			conn.request(APIConstants.COMMAND_BOM_MANIFEST_FIND_BUILD); 
			conn.writeEntry("build.uuid", buildUuid);
			// The request code and "build.uuid" must be written before call() sends the request.
			return readList(conn, conn.call());
		}
		return null;
	}
	
	/**
	 * Load a {@link List} of {@link BOMManifest} objects for a {@link Result}
	 * @param conn 		An {@link APIClientConnection} instance
	 * @param resultUuid The {@link Result} UUID
	 * @return {@link List} of {@link BOMManifest} objects
	 * @throws IOException
	 * @throws ServiceException
	 */
	public static List<BOMManifest> findByResultUuid(APIClientConnection conn, String resultUuid) throws IOException, ServiceException {
		// Same contract as findByBuildUuid, but the lookup is keyed by "result.uuid".
		if(conn != null) { 
			conn.request(APIConstants.COMMAND_BOM_MANIFEST_FIND_RESULT); 
			conn.writeEntry("result.uuid", resultUuid);
			return readList(conn, conn.call());
		}
		return null;
	}

	BOMManifest(APIClientConnection conn, BOMManifestDBO dbo) {
		this.conn = conn;
		// A null DBO is replaced by an empty one, so the getters never dereference null.
		wrap(dbo);
	}
	
	/** @return this {@link BOMManifest} object's UUID */
	public String getUuid() { return dbo.getUuid(); }
	
	/** @return this {@link BOMManifest} object's {@link Build} UUID */
	public String getBuildUuid() { return dbo.getBuildUuid(); }

	/** @return this {@link BOMManifest} object's property name */
	public String getPropertyName() { return dbo.getPropertyName(); }
	
	/** @return this {@link BOMManifest} object's name */
	public String getName() { return dbo.getName(); }
	
	/** @return this {@link BOMManifest} object's property value */
	public String getPropertyValue() { return dbo.getPropertyValue(); }
	
	/** @return this {@link BOMManifest} object's {@link Result} UUID */
	public String getResultUuid() { return dbo.getResultUuid(); }
	
	private BOMManifest wrap(BOMManifestDBO dbo) {
		this.dbo = (dbo != null) ? dbo : new BOMManifestDBO();
		return this; 
	}
	
	private static List<BOMManifest> readList(APIClientConnection conn, APIRequest res) throws APIException, ProtocolException {
		ArrayList<BOMManifest> data = null;
		Object[] allDataArrays = res.getArray("bommanifest.LIST");
		// A missing or empty "bommanifest.LIST" gives null, not an empty list.
		if(allDataArrays != null && allDataArrays.length > 0) {
			data = new ArrayList<BOMManifest>();
			for(Object thisData : allDataArrays) {
				// Each element must be an Object[] row. Any other element aborts the whole read
				// with a protocol error.
				if(!(thisData instanceof Object[])) throw ProtocolException.corrupted();
				data.add(new BOMManifest(conn, new BOMManifestDBO().fromArray((Object[]) thisData)));
			}
		}
		// Null signals that no manifests were found, so callers must check for it.
		return (data != null && data.size() > 0) ? data : null;
	}
}
