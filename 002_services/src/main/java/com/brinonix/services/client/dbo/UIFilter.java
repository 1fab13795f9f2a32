/*
 * A client-side proxy for a UIFilterDBO that talks to the server over an APIClientConnection. The
 * static finders turn server responses into UIFilter objects. The create, update and delete
 * methods send the held DBO or its UUID, call the server, and take the server's returned DBO in
 * place of the local one. Every exchange runs in the same order: request a command, write its
 * entries, then call and read named arrays from the response.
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

public class UIFilter {
    @SuppressWarnings("unused")
    public static final Class<UIFilter> CLASS = UIFilter.class;

    private final APIClientConnection conn;
    /**
     * Every getter and setter delegates to this DBO, and after create or update it is replaced by
     * the server's copy. It is never null, because the constructor supplies an empty one.
     */
    private UIFilterDBO filter;
    
    public UIFilter(APIClientConnection conn) {
        this(conn, null);
    }

    private UIFilter(APIClientConnection conn, 
            UIFilterDBO filter) {
        // A null argument becomes a fresh empty DBO, so the delegating accessors need no null
        // checks.
        if (filter == null) filter = new UIFilterDBO();
        this.conn = conn;
        this.filter = filter;
    }

    /**
     * If the server returned no DBO, the current one is kept, so local values survive a response
     * without "uifilter.DBO". The method returns this so callers can chain.
     */
    private UIFilter wrap(UIFilterDBO filter) {
        if (filter != null) this.filter = filter;
        return this;
    }

    public static List<UIFilter> findAll(APIClientConnection conn) throws
            IOException, ServiceException {
        conn.request(APIConstants.COMMAND_UIFILTER_FIND_ALL);
        return getList(conn, conn.call());
    }

    public static UIFilter findByUuid(APIClientConnection conn, String uuid) 
            throws IOException, ServiceException {
        conn.request(APIConstants.COMMAND_UIFILTER_FIND_ID);
        conn.writeEntry("uifilter.uuid", uuid);
        return readUIFilter(conn, conn.call());
    }

    public static QueryResponse findFiltered(APIClientConnection conn, 
            QueryFilter filter) throws IOException, ServiceException {
        conn.request(APIConstants.COMMAND_UIFILTER_FIND_FILTERED);
        conn.writeEntry("sql.filter", filter);
        // Filtered results come back as a raw QueryResponse read from "uifilter.LIST", not wrapped
        // as UIFilter objects.
        return conn.call().getFilterResults("uifilter.LIST");
    }

    public static List<UIFilter> findByAction(APIClientConnection conn, 
            String action) throws IOException, ServiceException {
        conn.request(APIConstants.COMMAND_UIFILTER_FIND_ACTION);
        conn.writeEntry("uifilter.filter", action);
        return getList(conn, conn.call());
    }

    public UIFilter create() throws IOException, ServiceException {
        // checkDead must pass before anything is sent, so create is refused for a DBO in the state
        // that checkLive in update and delete requires.
        filter.checkDead();
        conn.request(APIConstants.COMMAND_UIFILTER_ADD);
        writeDBO();
        return wrap(readDBO(conn.call()));
    }

    public UIFilter update() throws IOException, ServiceException {
        filter.checkLive();
        conn.request(APIConstants.COMMAND_UIFILTER_UPD);
        writeDBO();
        return wrap(readDBO(conn.call()));
    }

    public void delete() throws IOException, ServiceException {
        filter.checkLive();
        deleteByUuid(conn, filter.getUuid());
        // The UUID is cleared only after the server call returns. If deleteByUuid throws, the
        // local UUID is kept.
        filter.setUuid(null);
    }

    public static void deleteByUuid(APIClientConnection conn, String uuid) 
            throws IOException, ServiceException {
        // A null or empty UUID is rejected before conn.request, so nothing is written to the
        // connection.
        if (TextUtils.isEmpty(uuid)) {
            throw APIException.invalid("UIFilter", "ID");
        }
        conn.request(APIConstants.COMMAND_UIFILTER_DEL);
        conn.writeEntry("uifilter.uuid", uuid);
        conn.call();
    }

    private static UIFilter readUIFilter(APIClientConnection conn, APIRequest req) 
            throws APIException {
        UIFilterDBO filter = readDBO(req);
        return filter != null ? new UIFilter(conn, filter) : null;
    }

    private static UIFilterDBO readDBO(APIRequest resp) throws APIException {
        Object[] data = resp.getArray("uifilter.DBO");
        return data == null ? null : new UIFilterDBO().fromArray(data);
    }

    private void writeDBO() throws IOException {
        conn.writeEntry("uifilter.DBO", filter);
    }

    private static List<UIFilter> getList(APIClientConnection conn, APIRequest resp) 
            throws APIException {
        Object[] list = resp.getArray("uifilter.LIST");
        if (list == null) {
            // A response without the list gives an empty mutable list rather than null, so callers
            // can iterate without a check.
            return new ArrayList<UIFilter>();
        }
        
        List<UIFilter> filters = new ArrayList<UIFilter>(list.length);
        for (Object filter : list) {
            // Each list element must itself be an Object[] holding one DBO's fields. Anything else
            // fails the cast with a ClassCastException.
            filters.add(new UIFilter(conn, 
                    new UIFilterDBO().fromArray((Object[]) filter)));
        }
        return filters;
    }

    public String getUuid() {
        return filter.getUuid();
    }
    
    public String getFilter() {
        return filter.getFilter();
    }
    
    public String getAction() {
        return filter.getAction();
    }
    
    public void setFilter(String newFilter) {
        filter.setFilter(newFilter);
    }
    
    public void setAction(String action) {
        filter.setAction(action);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(getClass().getName());
        builder.append("[").append(filter.toString()).append("]");
        return builder.toString();
    }
}
