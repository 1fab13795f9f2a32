/*
 * Client-side view of audit log records: each instance wraps one AuditLogDBO and only reads from
 * it, while the static methods run every exchange with the server. Each exchange follows the same
 * order on the shared connection: start a request with writeHeader or request, add entries with
 * writeEntry, then call, and the reply is parsed by the helpers below. Entries are written only
 * after the header, so a check that throws first (checkLive, sanityCheck*) leaves nothing written.
 * The reply keys "audit.LIST", "audit.DBO" and "audit.class" hold records, one record or class
 * names, depending on the request.
 */
package com.brinonix.services.client.dbo;

import com.brinonix.services.client.api.APIClientConnection;
import com.brinonix.services.common.ServiceException;
import com.brinonix.services.common.api.APIConstants;
import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.APIRequest;
import com.brinonix.services.common.db.ColumnRef;
import com.brinonix.services.common.db.QueryFilter;
import com.brinonix.services.common.db.QueryResponse;
import com.brinonix.services.common.dbo.AuditLogDBO;
import com.brinonix.services.common.dbo.AuditLogDBO.AuditLogValue;
import com.brinonix.services.common.dbo.DataDBO;
import com.brinonix.services.common.dbo.UserDBO;
import com.brinonix.services.common.dbo.meta.UUIDKeyedDBObject;
import com.brinonix.services.common.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public final class AuditLog {
    private AuditLogDBO dbo;
   
    AuditLog(AuditLogDBO dbo) {
        // A null DBO is swapped for an empty one, so the getters below never hit a null dbo.
        this.dbo = dbo != null ? dbo : new AuditLogDBO();
    }
   
    public String getUuid() { return dbo.getUuid(); }
   
    public String getAuditClass() { return dbo.getAuditClass(); }
   
    public String getType() { return dbo.getType(); }
   
    public String getTargetUuid() { return dbo.getTargetUuid(); }
   
    public String getUserUuid() { return dbo.getUserUuid(); }
   
    public int getStamp() { return dbo.getStamp(); }
   
    public Map<String,AuditLogValue> getDetails() { return dbo.getDetails(); }
   
    public boolean hasDetail(String name) { return dbo.hasDetail(name); }
   
    public AuditLogValue getDetail(String name) { return dbo.getDetail(name); }
   
    /* static factory methods */
   
    static List<AuditLog> get(APIClientConnection conn, int reqId, UUIDKeyedDBObject<?> dbo) throws IOException, ServiceException {
        // Runs before writeHeader, so if it throws, no request has been started on the connection.
        dbo.checkLive();
        conn.writeHeader(reqId);
        conn.writeEntry("audit.target", dbo.getUuid());
        return getList(conn, conn.call());
    }
   
    static List<AuditLog> getSessionLog(APIClientConnection conn, UserDBO user) throws IOException, ServiceException {
        user.checkLive();
        conn.writeHeader(544);
        conn.writeEntry("sxUserUuid", user.getUuid());
        return getList(conn, conn.call());
    }
   
    static List<AuditLog> getBuildRegisterAuditLog(APIClientConnection conn, DataDBO db) throws IOException, ServiceException {
        conn.writeHeader(6400);
        conn.writeEntry("audit.target", db.getUuid());
        conn.writeEntry("build.uuid", db.getBuildUuid());
        return getList(conn, conn.call());
    }
   
    public static AuditLog findByAuditClassAndUuid(APIClientConnection conn, String auditClass, String uuid) throws IOException, ServiceException {
        // Both checks run before the header is written, so bad arguments fail without touching the
        // connection.
        AuditLogDBO.sanityCheckAuditClass(auditClass);
        AuditLogDBO.sanityCheckUuid(uuid);
        conn.writeHeader(18945);
        conn.writeEntry("audit.class", auditClass);
        conn.writeEntry("audit.uuid", uuid);
        return readAuditLog(conn, conn.call());
    }
   
    public static List<String> getAuditLogClasses(APIClientConnection conn) throws IOException, ServiceException {
        conn.writeHeader(18946);
        return getAuditClassList(conn.call());
    }
   
    /**
     * whiteList is an output parameter: the names the server sends under "audit.LIST" are added to
     * it, and the class names come from "audit.class" in the same reply. A null set falls back to
     * the plain request without the flag.
     */
    public static List<String> getAuditLogClasses(APIClientConnection conn, Set<String> whiteList) throws IOException, ServiceException {
        if (whiteList == null) return getAuditLogClasses(conn);
        conn.writeHeader(18946);
        // 'W' asks the server to also report the white list
        conn.writeEntry("*flags", String.valueOf('W'));
        APIRequest resp = conn.call();
        List<String> white = getAuditClassWhiteList(resp);
        if (white != null) whiteList.addAll(white);
        return getAuditClassList(resp);
    }
   
    public static Map<String,Collection<String>> getAuditLogFields(APIClientConnection conn, Collection<String> auditClasses) throws IOException, ServiceException {
        // A null or empty collection returns an immutable empty map and sends no request.
        if (auditClasses == null || auditClasses.isEmpty()) return Collections.emptyMap();
        conn.writeHeader(18948);
        conn.writeEntry("audit.class", auditClasses);
        return getAuditFieldMap(conn, conn.call());
    }
   
    /* request builders */
   
    static List<AuditLog> get(APIClientConnection conn, int reqId) throws IOException, ServiceException {
        conn.writeHeader(reqId);
        return getList(conn, conn.call());
    }
   
    /* response parsers */
   
    static AuditLog readAuditLog(APIClientConnection conn, APIRequest resp) throws APIException {
        AuditLogDBO dbo = readDBO(resp);
        return dbo != null ? new AuditLog(dbo) : null;
    }
   
    static AuditLogDBO readDBO(APIRequest resp) throws APIException {
        Object[] data = resp.getArray("audit.DBO");
        return data != null ? new AuditLogDBO().fromArray(data) : null;
    }
   
    static List<AuditLog> getList(APIClientConnection conn, APIRequest resp) throws APIException {
        Object[] list = resp.getArray("audit.LIST");
        // A reply with no list gives a new, mutable empty list rather than null. Each element is
        // cast to Object[], so an element that is not an array throws ClassCastException.
        if (list == null) return new ArrayList<AuditLog>();
        List<AuditLog> apiList = new ArrayList<AuditLog>(list.length);
        for (Object obj : list) apiList.add(new AuditLog(new AuditLogDBO().fromArray((Object[])obj)));
        return apiList;
    }
    
    static List<String> getAuditClassList(APIRequest resp) throws APIException {
        return getAuditClassList(resp, "audit.class");
    }
    
    static List<String> getAuditClassWhiteList(APIRequest resp) throws APIException {
        return getAuditClassList(resp, "audit.LIST");
    }
    
    /**
     * Elements that are not Strings are dropped quietly, so ["a", 3, "b"] gives ["a", "b"].
     */
    private static List<String> getAuditClassList(APIRequest resp, String key) throws APIException {
        Object[] list = resp.getArray(key);
        if (list == null) return new ArrayList<String>();
        List<String> apiList = new ArrayList<String>(list.length);
        for (Object obj : list) if (obj instanceof String) apiList.add((String) obj);
        return apiList;
    }
   
    /**
     * The result is sorted by class name. Entries whose key is not a String or whose value is not
     * an array are skipped. Each value becomes a sorted set with duplicates removed, and an empty
     * set is left out. For example {"x": ["b","a","b"], "y": [1]} gives {"x": [a, b]}. A reply
     * with no map gives an immutable empty map, while every other case gives a mutable TreeMap.
     */
    static Map<String,Collection<String>> getAuditFieldMap(APIClientConnection conn, APIRequest resp) throws APIException {
        Map<String,Collection<String>> ret = new TreeMap<String,Collection<String>>();
        Map<?,?> map = resp.getMap("audit.LIST");
        if (map == null) return Collections.emptyMap();
        for (Map.Entry<?,?> entry : map.entrySet()) {
            Object k = entry.getKey();
            Object v = entry.getValue();
            if (!(k instanceof String) || !(v instanceof Object[])) continue;
           
            Set<String> set = new TreeSet<String>();
            for (Object obj : (Object[]) v) if (obj instanceof String) set.add((String) obj);
            if (!set.isEmpty()) ret.put((String) k, set);
        }
        return ret;
    }
   
    /* toString */
   
    @Override
    public String toString() {
        return toString(false);
    }
   
    public String toString(boolean summary) {
        // The summary flag is passed on to the DBO's own toString. 1024 is only the builder's
        // starting capacity.
        return new StringBuilder(1024).append(getClass().getName()).append('[').append(dbo.toString(summary)).append(']').toString();
    }
   
    /* query methods */
   
    public static QueryResponse findFiltered(APIClientConnection conn, Collection<String> auditClasses, Collection<String> userUuids, QueryFilter filter, String smartFilter) throws IOException, ServiceException {
        conn.request(APIConstants.COMMAND_AUDIT_LOG_FIND_FILTERED);
        // Each optional part is written only when given, and the smart filter also needs non-empty
        // text, so a call with all nulls sends only the command.
        if (auditClasses != null) conn.writeEntry("audit.class", auditClasses);
        if (userUuids != null) conn.writeEntry("audit.user", userUuids);
        if (!TextUtils.isEmpty(smartFilter)) conn.writeEntry("sql.smart.filter", smartFilter);
        if (filter != null) conn.writeEntry("sql.filter", filter);
        APIRequest resp = conn.call();
        // Runs after call, so the caller's filter is updated from the reply before the results are
        // returned.
        applyReportedColumnList(filter, resp);
        return resp.getFilterResults("audit.LIST");
    }
   
    /**
     * Replaces the filter's column list with the column names the server reports. It does nothing
     * when the filter is null or the reply has no array under "sql.columns". Each item goes
     * through String.valueOf, so a null item becomes the column name "null".
     */
    protected static void applyReportedColumnList(QueryFilter filter, APIRequest resp) {
        if (filter == null) return;
        Object obj = resp.get("sql.columns");
        if (!(obj instanceof Object[])) return;
        Object[] ary = (Object[]) obj;
        List<ColumnRef> cols = new ArrayList<ColumnRef>(ary.length);
        for (Object item : ary) cols.add(new ColumnRef(String.valueOf(item)));
        filter.setColumnList(cols);
    }
}
