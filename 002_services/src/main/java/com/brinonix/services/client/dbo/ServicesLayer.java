/*
 * Wraps a ServicesLayerDBO together with the client connection it was loaded through, and loads
 * every services layer the server reports with one find-all command. findAll starts the request,
 * sends it with call, and passes the reply to readList. readList turns each entry of the reply's
 * "services.LIST" array into a DBO through fromArray and wraps it with the same connection.
 */
package com.brinonix.services.client.dbo;

import com.brinonix.services.client.api.APIClientConnection;
import com.brinonix.services.common.ServiceException;
import com.brinonix.services.common.api.APIConstants;
import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.APIRequest;
import com.brinonix.services.common.dbo.ServicesLayerDBO;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ServicesLayer {
	public static final Class<ServicesLayer> CLASS = ServicesLayer.class;

	private ServicesLayerDBO serviceslayer;
	private final APIClientConnection conn;

	/**
	 * Always delegates with a null DBO, so a wrapper built here starts out holding an empty
	 * ServicesLayerDBO rather than null.
	 */
	public ServicesLayer(APIClientConnection conn) {
		this(conn, null);
	}

	APIClientConnection getConnection() {
		return conn;
	}

	ServicesLayerDBO getServicesLayerDBO() {
		return serviceslayer;
	}

	private ServicesLayer(APIClientConnection conn, ServicesLayerDBO serviceslayer) {
		// Fall back to an empty DBO when none was supplied
		if (serviceslayer == null) {
			serviceslayer = new ServicesLayerDBO();
		}
		this.conn         = conn;
		this.serviceslayer = serviceslayer;
	}

	private ServicesLayer wrap(ServicesLayerDBO newServicesLayer) {
		if (newServicesLayer != null) {
			serviceslayer = newServicesLayer;
		}

		return this;
	}

	public static List<ServicesLayer> findAll(APIClientConnection conn) throws IOException, ServiceException {
		// The command must be set before call sends it; no entries are written, so the request
		// carries only the command.
		conn.request(APIConstants.COMMAND_FIND_ALL_SERVICES_LAYERS);
		return readList(conn, conn.call());
	}

	private static List<ServicesLayer> readList(APIClientConnection conn, APIRequest req) throws APIException {

		Object[] list = req.getArray("services.LIST");

		// A reply without the list yields an empty list rather than null, so callers can iterate
		// without a null check.
		if (list == null)
		{
			return new ArrayList<ServicesLayer>();
		}

		List<ServicesLayer> serviceslayers = new ArrayList<ServicesLayer>(list.length);
		for (Object o : list) {
			// Each list element must itself be an Object[] of fields; any other element type
			// throws ClassCastException.
			Object[] oo = (Object[]) o;
			serviceslayers.add(new ServicesLayer(conn, (ServicesLayerDBO) new ServicesLayerDBO().fromArray(oo)));
		}
		return serviceslayers;
	} // readList
} // class
