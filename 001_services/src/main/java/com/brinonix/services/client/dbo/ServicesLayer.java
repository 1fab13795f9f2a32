/*
 * Client-side wrapper that pairs an API connection with one ServicesLayerDBO record. findAll sets
 * the find-all command on the connection, sends it with call(), and hands the reply to readList.
 * readList builds one wrapper per entry under "services.LIST", and every wrapper shares the
 * caller's connection.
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

public final class ServicesLayer  {
	
	public static final Class<ServicesLayer> CLASS = ServicesLayer.class  ;
	
	private final APIClientConnection conn;
	private ServicesLayerDBO serviceslayer ; 
	
    public ServicesLayer(APIClientConnection conn) {
        this(conn, null); 
    }
    
    APIClientConnection getConnection() { return conn; }
    
    ServicesLayerDBO getServicesLayerDBO() { 
         return serviceslayer; 
    } 
    
    private ServicesLayer(APIClientConnection conn, ServicesLayerDBO serviceslayer) { 
		// An empty DBO is substituted so getServicesLayerDBO never returns null, and the public
		// constructor yields a blank record.
		if ( serviceslayer == null ) serviceslayer = new ServicesLayerDBO();
		this.conn          = conn;
		this.serviceslayer = serviceslayer;
    }
    
    private ServicesLayer wrap(ServicesLayerDBO newServicesLayer) {
            // A null argument keeps the current record instead of clearing it.
            if (newServicesLayer != null) this.serviceslayer = newServicesLayer; 
            return this;
        }
    
    /*
     * LIST
     */
    
    public static List<ServicesLayer> findAll(APIClientConnection conn) throws IOException, ServiceException {
		// The command must be set before call(), which sends it and returns the reply.
		conn.request(APIConstants.COMMAND_FIND_ALL_SERVICES_LAYERS);
		return readList(conn, conn.call());
    }

    private static List<ServicesLayer> readList(APIClientConnection conn, APIRequest req) throws APIException {

    	Object[] list = req.getArray("services.LIST");
    	// A reply without the list gives an empty, mutable list rather than null.
    	if(list == null)
    	{
    		return new ArrayList<ServicesLayer>(); 
    	}
    	else
    	{
			List<ServicesLayer> serviceslayers = new ArrayList<ServicesLayer>(list.length);
			// Each element is cast to Object[] and decoded by fromArray, so a non-array element
			// throws ClassCastException.
			for (Object serviceslayer : list)
	            serviceslayers.add(new ServicesLayer(conn, new ServicesLayerDBO().fromArray((Object[])serviceslayer)));
			
			return serviceslayers;    		
    	}


    }

}
