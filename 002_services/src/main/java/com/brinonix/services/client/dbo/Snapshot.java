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
import java.util.List;

/**
 * Client side wrapper for a SnapshotDBO objects returned from the server.
 * 
 */
public class Snapshot {
	/**
	 * Stays null until wrap receives a non-null DBO. Every getter dereferences it, so a Snapshot
	 * must be wrapped before its getters are used.
	 */
	private SnapshotDBO snapshot = null;

	/**
	 * Constructor (package level access). Called from static findByXXX() methods
	 * to allow them to initialize this wrapper with the data returned from the
	 * server.
	 */
	Snapshot() {
	}
	
	/**
	 * Snapshot creation factory (static method)
	 * @param conn
	 * @param name
	 * @param comment
	 * @return
	 * @throws IOException
	 * @throws ServiceException
	 */
	public static Snapshot createSnapshot
	(
		APIClientConnection conn,
		String name,
		String comment
	)
		throws IOException, ServiceException
	{
		// Start building a snapshot create request
		conn.request(APIConstants.COMMAND_SNAPSHOT_ADD);
		conn.writeEntry  ("snapshot.name",      name);
		conn.writeEntry  ("snapshot.comment",   comment);

		// requireDBO throws when the reply has no DBO, so a successful create never returns an
		// unwrapped Snapshot.
		return new Snapshot().wrap(requireDBO(conn.call()));
	}

	/**
	 * Snapshot updater (static method)
	 * @param conn
	 * @param uuid
	 * @param name
	 * @param comment
	 * @return
	 * @throws IOException
	 * @throws ServiceException
	 */
	public static Snapshot updateSnapshot
	(
		APIClientConnection conn,
		String uuid,
		String name,
		String comment
	)
		throws IOException, ServiceException
	{
		// Checked before conn.request, so a null or empty UUID fails without starting a request.
		if (TextUtils.isEmpty(uuid)) {
			throw APIException.invalid("Snapshot", "UUID");
		}

		// Start building an API snapshot update request.
		conn.request(APIConstants.COMMAND_SNAPSHOT_UPDATE_VALUES);
		conn.writeEntry  ("snapshot.uuid",      uuid);
		conn.writeEntry  ("snapshot.name",      name);
		conn.writeEntry  ("snapshot.comment",   comment);

		return new Snapshot().wrap(requireDBO(conn.call()));
	}

	/**
	 * Delete Snapshot
	 * @param conn
	 * @param snapshotUuid
	 * @throws IOException
	 * @throws ServiceException
	 */
	public static void delete (APIClientConnection conn, String snapshotUuid)
		throws IOException, ServiceException
	{
		// The UUID is not checked and the reply is ignored. Failures show up only as exceptions
		// thrown by call.
		conn.request(APIConstants.COMMAND_SNAPSHOT_DELETE);
		conn.writeEntry  ("snapshot.uuid",      snapshotUuid);
		conn.call();
	}
	
	/**
	 * Clobber Snapshot (clobbers everything related to this snapshot...)
	 * @param conn
	 * @param snapshotUuid
	 * @throws IOException
	 * @throws ServiceException
	 */
	public static void clobber (APIClientConnection conn, String snapshotUuid)
		throws IOException, ServiceException
	{
		conn.request(APIConstants.COMMAND_SNAPSHOT_CLOBBER);
		conn.writeEntry  ("snapshot.uuid",      snapshotUuid);
		conn.call();
	}

	/**
	 * Fetch a Snapshot object via a connection.
	 * 
	 * @param conn
	 *            APIClientConnection to use.
	 * @param snapshotUuid
	 *            Snapshot GUID
	 * @return Snapshot object or null if not found.
	 * @throws APIException
	 * @throws IOException
	 * @throws ServiceException
	 */
	public static Snapshot findByUuid(APIClientConnection conn, String snapshotUuid)
			throws APIException, IOException, ServiceException {
		conn.request(APIConstants.COMMAND_SNAPSHOT_FIND_UUID);
		conn.writeEntry("snapshot.uuid", snapshotUuid);
		SnapshotDBO dbo = getDBO(conn.call());
		// Unlike create and update, a missing or empty DBO here means not found and gives null.
		return (dbo != null) ? new Snapshot().wrap(dbo) : null;
	}

	/**
	 * Fetch a Snapshot object via a connection.
	 * 
	 * @param conn
	 *            APIClientConnection to use.
	 * @param snapshotName
	 *            Name of the snapshot.
	 * @return Snapshot object or null if not found.
	 * @throws APIException
	 * @throws IOException
	 * @throws ServiceException
	 */
	public static Snapshot findByName(APIClientConnection conn, String snapshotName)
			throws APIException, IOException, ServiceException {
		conn.request(APIConstants.COMMAND_SNAPSHOT_FIND_NAME);
		conn.writeEntry("snapshot.name", snapshotName);
		SnapshotDBO dbo = getDBO(conn.call());
		return (dbo != null) ? new Snapshot().wrap(dbo) : null;
	}

	public static List<Snapshot> findPage(APIClientConnection conn, int offset, int count) throws IOException, ServiceException {

		// always limit the result set to 1000;
		count = (count > 1000) ? 1000 : count;
		// Clamps count to the range 1..1000. For example, 5000 becomes 1000, and 0 or -3 becomes
		// 1. offset is passed through unchecked.
		count = (count <= 0) ? 1 : count;

		// build the filter
		QueryFilter filter = new QueryFilter();

		// This column order fixes the row indexes read below: uuid 0, name 1, comment 2, created
		// 3, user uuid 4. Reordering one side without the other swaps values.
		filter.setColumnList(new ColumnRef[]{
		      new ColumnRef("snapshot.uuid"),
		      new ColumnRef("snapshot.name"),
		      new ColumnRef("snapshot.comment"),
		      new ColumnRef("snapshot.created"),
		      new ColumnRef("snapshot.user.uuid")});
		filter.setLimit(new SqlLimit(offset, count));

		// Start building an API request to execute the filter.
		conn.request(APIConstants.COMMAND_SNAPSHOT_FIND_FILTERED);
		conn.writeEntry("sql.filter", filter);

		// Send the API and collect the reply.
		APIRequest areq = conn.call();

		// Turn result into a sensible Java object
		QueryResponse response = areq.getFilterResults("snapshot.LIST");

		// Returns null, not an empty list, when there are no results or zero rows, so callers must
		// check for null.
		if (response != null) {
			List<Object[]> rowData = response.getRowData();

			// Now we need to turn the result into a handy list of custom
			// objects.
			if (rowData != null && rowData.size() > 0) {
				List<Snapshot> result = new ArrayList<Snapshot>(rowData.size());

				for (Object[] rd : rowData) {
					SnapshotDBO snapshot = new SnapshotDBO();

					// Pull the columns out of the response data.
					snapshot.setUuid         ((String)  rd[0]);
					snapshot.setName         ((String)  rd[1]);
					snapshot.setComment      ((String)  rd[2]);
					// created may arrive as Integer or Long. A Long is narrowed with intValue, so
					// values above Integer.MAX_VALUE change sign. A null or any other type leaves
					// created as the DBO had it.
					Object o = rd[3];
					                          if (o != null) {
										        if(o instanceof Integer) {
										        	snapshot.setCreated  ((Integer) o);
										        }
										        if(o instanceof Long) {
										        	snapshot.setCreated  (((Long) o).intValue());
										        }
					                          }
					snapshot.setUserUuid     ((String)  rd[4]);

					// Construct a Snapshot object from the row data.
					result.add(new Snapshot().wrap(snapshot));
				}
				// Success!
				return result;
			}
		}

		// If we get here then the filter returned an empty response or an empty
		// list. Just return null to signify no rows available.
		return null;
	}

	// ///////////////////////////////////////////////////////////////
	// Getters
	// ///////////////////////////////////////////////////////////////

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
	 * A null dbo leaves the current one in place. Returns this for chaining.
	 */
	private Snapshot wrap(SnapshotDBO dbo) {
		if (dbo != null) 
		{
			snapshot = dbo;
		}
		return this;
	}

	// ///////////////////////////////////////////////////////////////
	// Static Methods
	// ///////////////////////////////////////////////////////////////

	// Reusable method that insists on having a SnapshotDBO
	// object at the 'snapshot.DBO' key in the response, regardless of where
	// it comes from.

	private static SnapshotDBO requireDBO(APIRequest response) throws APIException {
		SnapshotDBO dbo = getDBO(response);
		if (dbo != null) {
			return dbo;
		}

		// If we get here then we either had the wrong kind of request object
		// or there was no DBO in it. Either way, it's a server error.
		throw APIException.missing("snapshot.DBO");
	}

	// Reusable method that attempts to find a SnapshotDBO object
	// at the 'snapshot.DBO' key in the response.

	private static SnapshotDBO getDBO(APIRequest response) throws APIException {
		Object[] fields = response.getArray("snapshot.DBO");

		// An empty array is treated the same as a missing key, so both give null.
		return (fields == null || fields.length == 0)
			? null // No data returned; maybe an empty response.
			: (SnapshotDBO) new SnapshotDBO().fromArray(fields);
	}
}
