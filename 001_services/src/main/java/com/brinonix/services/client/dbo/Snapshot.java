package com.brinonix.services.client.dbo;

import com.brinonix.services.client.api.APIClientConnection;
import com.brinonix.services.common.ServiceException;
import com.brinonix.services.common.api.APIConstants;
import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.APIRequest;
import com.brinonix.services.common.db.ColumnRef;
import com.brinonix.services.common.db.QueryFilter;
import com.brinonix.services.common.db.QueryResponse;
import com.brinonix.services.common.db.SqlLimit;
import com.brinonix.services.common.dbo.SnapshotDBO;
import com.brinonix.services.common.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Snapshot wrapper.
 * Backed by APIClientConnection.
 */
public final class Snapshot {

    private final APIClientConnection conn;
    /**
     * Stays null only for an instance built with the package-private constructor and never
     * wrapped; every public factory here wraps a non-null DBO.
     */
    private SnapshotDBO snapshot = null;

    /**
     * Initialized when a snapshot is created or a snapshot is looked up
     * @param conn Connection to use
     */
    Snapshot( APIClientConnection conn ) {
        
        this.conn = conn;
    }
    
    
    /*-- Class CMD API -- */

    /**
     * Gets audit log.
     *
     * Fetch the Audit Log for this object.
     *
     * @return list of AuditLog entries, or an empty list if no snapshot is loaded
     * @throws IOException if an I/O error occurred
     * @throws ServiceException on service API error
     * 
     */
    public List<AuditLog> getAuditLog() throws IOException, ServiceException {
    	
        // An unwrapped instance has no DBO to pass, so no server call is made for it.
        if ( snapshot == null ) return Collections.emptyList();
        
        return AuditLog.get(conn, 16896, snapshot);
    }


    /**
     * Creates snapshot.
     *
     * Create a Snapshot of the current configuration.
     *
     * @param conn Connection to use
     * @param name the name of the snapshot
     * @param comment comment annotation
     * @return new snapshot instance
     * @throws IOException if an I/O error occurred
     * @throws ServiceException on service API error
     * 
     * 
     */
    public static Snapshot createSnapshot( APIClientConnection conn, String name,
                                          String comment ) throws IOException, ServiceException {
        // Entries are written after request() opens the request and are sent by call(); every
        // operation in this class keeps that order.
        conn.request(APIConstants.COMMAND_SNAPSHOT_ADD);
        conn.writeEntry("snapshot.name", name);
        conn.writeEntry("snapshot.comment", comment);
        // requireDBO rather than getDBO: a reply without a snapshot record is an error here, not a
        // null result.
        return (new Snapshot( conn )).wrap(requireDBO(conn.call()));
    }


  
    /**
     * Updates snapshot.
     *
     * Sets the Snapshot's configurable values to those given.
     *
     * @param conn Connection to use
     * @param uuid UUID of the snapshot
     * @param name new name of the snapshot
     * @param comment new comment annotation
     * @return new snapshot instance
     * @throws IOException if an I/O error occurred
     * @throws ServiceException on service API error
     * 
     * 
     */
    public static Snapshot updateSnapshot( APIClientConnection conn, String uuid, String name,
                    String comment ) throws IOException, ServiceException {

        // Checked before request(), so a null or empty UUID fails without opening a request.
        if ( TextUtils.isEmpty(uuid) ) throw APIException.invalid("Snapshot", "UUID");
        
        conn.request(APIConstants.COMMAND_SNAPSHOT_UPDATE_VALUES);
        conn.writeEntry("snapshot.uuid", uuid);
        conn.writeEntry("snapshot.name", name);
        conn.writeEntry("snapshot.comment", comment);
        return (new Snapshot( conn )).wrap(requireDBO(conn.call()));
    }


    /**
     * Deletes snapshot.
     *
     * Fetch Snapshot by UUID and delete it.
     *
     * @param conn Connection to use
     * @param snapshotUuid UUID of the snapshot to delete
     * @throws IOException if an I/O error occurred
     * @throws ServiceException on service API error
     * 
     * 
     */
    public static void delete( APIClientConnection conn, String snapshotUuid ) throws IOException,
                    ServiceException {
        conn.request(APIConstants.COMMAND_SNAPSHOT_DELETE);
        conn.writeEntry("snapshot.uuid", snapshotUuid);
        conn.call();
    }

    /**
     * Clobber snapshot.
     *
     * Fetch Snapshot by UUID and clobber the configuration represented by this
     * snapshot.
     *
     */
    public static void clobber( APIClientConnection conn, String snapshotUuid ) throws IOException,
                    ServiceException {
        conn.request(APIConstants.COMMAND_SNAPSHOT_CLOBBER);
        conn.writeEntry("snapshot.uuid", snapshotUuid);
        conn.call();
    }
    
    /**
     * Search by UUID for snapshot matching.
     *
     * @param conn Connection to use
     * @param snapshotUuid the snapshot UUID
     * @return Snapshot instance or null if none found
     * @throws APIException on any API error
     * @throws IOException if an I/O error occurred
     * @throws ServiceException on service API error
     * 
     */
    public static Snapshot findByUuid(APIClientConnection conn, 
                                      String snapshotUuid)
                               throws APIException, IOException, ServiceException {


        conn.request(APIConstants.COMMAND_SNAPSHOT_FIND_UUID);
        conn.writeEntry("snapshot.uuid", snapshotUuid);

        // A missing or empty "snapshot.DBO" array means no match, so null is returned instead of
        // throwing.
        SnapshotDBO dbo = getDBO(conn.call());
        return ( dbo != null ) ? new Snapshot( conn ).wrap(dbo) : null;
    }


    /**
     * Search by snapshot name.
     *
     * @param conn Connection to use
     * @param snapshotName the snapshot name
     * @return Snapshot instance or null if none found
     * @throws IOException if an I/O error occurred
     * @throws ServiceException on service API error
     * 
     */
    public static Snapshot findByName( APIClientConnection conn, String snapshotName ) throws APIException,
                    IOException, ServiceException {
        conn.request(APIConstants.COMMAND_SNAPSHOT_FIND_NAME);
        conn.writeEntry("snapshot.name", snapshotName);
        SnapshotDBO dbo = getDBO(conn.call());
        return dbo != null ? new Snapshot( conn ).wrap(dbo) : null;
    }
    

    /**
     * Finds a page of Snapshot objects.
     *
     * @param conn Connection to use
     * @param offset Offset of the start of the page to fetch
     * @param count Size of the page to fetch, clamped to 1..1000
     * @return List of Snapshot objects, or null if none found
     * @throws IOException if an I/O error occurred
     * @throws ServiceException on service API error
     * 
     */
    public static List<Snapshot> findPage( APIClientConnection conn, int offset, int count )
                    throws IOException, ServiceException {

        // Clamps the page size to 1..1000, so 0 or -5 becomes 1 and 5000 becomes 1000; offset is
        // passed through unchanged.
        if (count <= 0)
            count = 1;
        if (count > 1000)
            count = 1000;

        // Request only the columns needed to build the page entries.
        QueryFilter filter = new QueryFilter();
        // This column order fixes the row layout read below: index 0 uuid, 1 name, 2 comment, 3
        // created, 4 user UUID.
        filter.setColumnList(new ColumnRef("snapshot.uuid"),
                             new ColumnRef("snapshot.name"), 
                             new ColumnRef("snapshot.comment"), 
                             new ColumnRef("snapshot.created"),
                             new ColumnRef("snapshot.user.uuid"));
        filter.setLimit(new SqlLimit(offset, count));
        conn.request(APIConstants.COMMAND_SNAPSHOT_FIND_FILTERED);
        conn.writeEntry("sql.filter", filter);
        QueryResponse response = conn.call().getFilterResults("snapshot.LIST"); 
        if (response != null) {
            List<Object[]> rows = response.getRowData();
            // No response or no rows returns null rather than an empty list, as the method
            // documentation states.
            if (rows != null && rows.size() > 0) {
                List<Snapshot> snapshots = new ArrayList<Snapshot>(rows.size());
                for ( Object[] rowData : rows ) {
                    SnapshotDBO dbo = new SnapshotDBO();
                    dbo.setUuid((String) rowData[0]);
                    dbo.setName((String) rowData[1]);
                    dbo.setComment((String) rowData[2]);
                    // The created column may arrive as Integer or Long; a Long is narrowed with
                    // intValue(), and any other type leaves created unset.
                    Object createdObj = rowData[3];
                    if (createdObj != null) {
                        if (createdObj instanceof Integer)
                            dbo.setCreated((Integer) createdObj);
                        if (createdObj instanceof Long)
                            dbo.setCreated(((Long) createdObj).intValue());
                    }
                    dbo.setUserUuid((String) rowData[4]);

                    // Each DBO is filled only from the five requested columns.
                    snapshots.add(new Snapshot( conn ).wrap(dbo));
                }
                return snapshots;
            }
        }
        return null;
    }

    public int getCreated() {
        return snapshot.getCreated();
    }

    public String getName() {
        return snapshot.getName();
    }

    public String getComment() {
        return snapshot.getComment();
    }

    public String getUserUuid() {
        return snapshot.getUserUuid();
    }

    public String getUuid() {
        return snapshot.getUuid();
    }
    
    
        /**
         * A null DBO leaves the current one in place, so wrap never clears a loaded snapshot.
         */
        private Snapshot wrap( final SnapshotDBO dbo ) {
        if (dbo != null)
            snapshot = dbo;
        return this;
    }

    /**
     * For operations that must yield a snapshot; throws APIException naming the missing key.
     */
    private static SnapshotDBO requireDBO( APIRequest response ) throws APIException {
        SnapshotDBO dbo = getDBO(response);
        if (dbo == null)
            throw APIException.missing("snapshot.DBO");
        return dbo;
    }

    /**
     * An empty array is treated the same as an absent one.
     */
    private static SnapshotDBO getDBO( APIRequest response ) throws APIException {
        Object[] fields = response.getArray("snapshot.DBO");
        return fields == null || fields.length == 0 ? null :
                (new SnapshotDBO()).fromArray(fields);
    }

}
