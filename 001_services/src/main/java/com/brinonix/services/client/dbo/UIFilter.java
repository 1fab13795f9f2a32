/*
 * Client wrapper for stored UI filter records, each holding a user UUID, a filter string and an
 * action inside a UIFilterDBO. Static finders fetch all filters, one by UUID, those for an action,
 * or a QueryResponse for a QueryFilter. create and update send the whole local DBO and adopt the
 * server's reply through wrap. delete goes through deleteByUuid and then clears the local UUID.
 * Every call uses the given connection in the same order: request, writeEntry, call.
 */
package com.brinonix.services.client.dbo;

import com.brinonix.services.client.api.APIClientConnection;
import com.brinonix.services.common.ServiceException;
import com.brinonix.services.common.api.APIConstants;
import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.APIRequest;
import com.brinonix.services.common.db.QueryFilter;
import com.brinonix.services.common.db.QueryResponse;
import com.brinonix.services.common.dbo.UIFilterDBO;
import com.brinonix.services.common.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class UIFilter {
    public static final Class<UIFilter> CLASS = UIFilter.class;
    
    private final APIClientConnection conn;    
    /**
     * Never null: the constructor substitutes an empty DBO, and wrap only accepts non-null
     * replies.
     */
    private UIFilterDBO filter;

    public UIFilter(APIClientConnection conn) {
        this(conn, (UIFilterDBO)null);
    }

    private UIFilter(APIClientConnection conn, UIFilterDBO filter) {
        if(filter == null)
            filter = new UIFilterDBO();
        this.conn = conn;
        this.filter = filter;
    }

    private UIFilter wrap(UIFilterDBO filter) {
        if(filter != null)
            this.filter = filter;
        return this;
    }
    
    public static List<UIFilter> findAll(APIClientConnection conn) throws IOException, ServiceException {
        conn.request(APIConstants.COMMAND_UIFILTER_FIND_ALL);
        // A reply with no list gives an empty list, not null.
        return getList(conn, conn.call());        
    }

    public static UIFilter findByUuid(APIClientConnection conn, String uuid) throws IOException, ServiceException {
        conn.request(APIConstants.COMMAND_UIFILTER_FIND_ID);
        conn.writeEntry("uifilter.uuid", uuid);
        // Null when the reply has no "uifilter.DBO" array.
        return readUIFilter(conn, conn.call());
    }
    
    public static QueryResponse findFiltered(APIClientConnection conn, QueryFilter filter) throws IOException, ServiceException {
        conn.request(APIConstants.COMMAND_UIFILTER_FIND_FILTERED);
        // The query filter is sent under "sql.filter"; results come back as a QueryResponse built
        // from "uifilter.LIST", not as UIFilter objects.
        conn.writeEntry("sql.filter", filter);
        return conn.call().getFilterResults("uifilter.LIST");
    }
    
    public static List<UIFilter> findByAction(APIClientConnection conn, String action) throws IOException, ServiceException {
        conn.request(APIConstants.COMMAND_UIFILTER_FIND_ACTION);
        conn.writeEntry("uifilter.action", action);
        // Goes through getList, so a reply without a list gives an empty list.
        return getList(conn, conn.call());    
    }
    
    public UIFilter create() throws IOException, ServiceException {
        // Any exception from this check stops create before a request is opened.
        filter.checkDead();
        conn.request(APIConstants.COMMAND_UIFILTER_ADD);
        writeDBO();
        return wrap(readDBO(conn.call()));
    }
    
    public UIFilter update() throws IOException, ServiceException {
        // The liveness check runs before anything is sent, so an exception here leaves the
        // connection untouched.
        filter.checkLive();
        conn.request(APIConstants.COMMAND_UIFILTER_UPD);
        writeDBO();
        return wrap(readDBO(conn.call()));
    }
    
    public void delete() throws IOException, ServiceException {
        filter.checkLive();
        // The UUID is cleared only after deleteByUuid returns; if that call throws, the object
        // keeps its UUID.
        deleteByUuid(conn, filter.getUuid());
        filter.setUuid(null);
    }
    
    public static void deleteByUuid(APIClientConnection conn, String uuid) throws IOException, ServiceException {
        // Null or empty UUIDs are rejected before a request is opened.
        if(TextUtils.isEmpty(uuid)) throw APIException.invalid("UIFilter", "ID");
        conn.request(APIConstants.COMMAND_UIFILTER_DEL);
        conn.writeEntry("uifilter.uuid", uuid);
        conn.call();
    }

    private static UIFilter readUIFilter(APIClientConnection conn, APIRequest req) throws APIException {
        UIFilterDBO filter = readDBO(req);
        return filter != null ? new UIFilter(conn, filter) : null;
    }   
    
    private static UIFilterDBO readDBO(APIRequest resp) throws APIException {
        Object data[] = resp.getArray("uifilter.DBO");
        return data == null ? null : new UIFilterDBO().fromArray(data);
    }
    
    private void writeDBO() throws IOException {
        // Writes the whole DBO under the key readDBO reads the reply from.
        conn.writeEntry("uifilter.DBO", filter);
    }
    
    private static List<UIFilter> getList(APIClientConnection conn, APIRequest resp) throws APIException {    
        Object[] list = resp.getArray("uifilter.LIST");
        if(list == null) return new ArrayList<UIFilter>();
        
        List<UIFilter> filters = new ArrayList<UIFilter>(list.length);
        for(Object filter : list) 
            filters.add(new UIFilter(conn, new UIFilterDBO().fromArray((Object[])filter)));

        return filters;        
    }

    public String getUuid() {
        return filter.getUuid();
    }
    
    public String getUserUuid() {
        return filter.getUserUuid();
    }
    
    public String getFilter() {
        return filter.getFilter();
    }
    
    public String getAction() {
        return filter.getAction();
    }
    
    public void setUserUuid(final String newUserUuid) {
        filter.setUserUuid(newUserUuid);
    }
    
    public void setFilter(final String newFilter) {
        filter.setFilter(newFilter);
    }
    
    public void setAction(final String action) {
        filter.setAction(action);
    }
    
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(getClass().getName());
        builder.append("[").append(filter.toString()).append("]");
        return builder.toString();
    }

}
