/*
 * Client-side wrapper that holds one TagVarDBO record and reads and writes it through a remote API
 * on an APIClientConnection. Static finders check their arguments, then issue `request` with a
 * command constant, write named entries and `call`; they decode the reply's "tagvar.DBO" or
 * "tagvar.LIST" array into wrappers bound to the same connection. `create` and `update` send the
 * whole record and then adopt the server's returned copy, while `delete` sends only the UUID.
 * Deprecated methods map legacy integer project ids to UUIDs through the LegacyIdMap singleton
 * before delegating.
 */
package com.brinonix.services.client.dbo;

import com.brinonix.services.client.api.APIClientConnection;
import com.brinonix.services.client.util.LegacyIdMap;
import com.brinonix.services.common.ServiceException;
import com.brinonix.services.common.api.APIConstants;
import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.APIRequest;
import com.brinonix.services.common.dbo.TagVarDBO;
import com.brinonix.services.common.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TagVar {

	public static final Class<TagVar> CLASS = TagVar.class;

	private final APIClientConnection conn;
	/**
	 * Never null: the constructor puts a blank record in place of null, and wrap only ever swaps
	 * in a non-null one.
	 */
	private TagVarDBO tagVar;

	public TagVar(APIClientConnection conn) {
		this(conn, null);
	}

	private TagVar(APIClientConnection conn, TagVarDBO tagVar) {
		if (tagVar == null) {
			tagVar = new TagVarDBO();
		}
		this.conn = conn;
		this.tagVar = tagVar;
	}

	/**
	 * Keeps the current record when the reply carried no "tagvar.DBO", so local values survive an
	 * empty reply; returns this so create and update can be chained.
	 */
	private TagVar wrap(TagVarDBO tagVar) {
		if (tagVar != null) {
			this.tagVar = tagVar;
		}
		return this;
	}

	/**
	 * Returns null, not an empty list, when the reply has no "tagvar.LIST". Each element must
	 * itself be an Object[] holding one record's fields, or the cast throws.
	 */
	private static List<TagVar> getList(APIClientConnection conn, APIRequest resp) throws APIException {
		Object[] list = resp.getArray("tagvar.LIST");
		if (list == null) {
			return null;
		}
		List<TagVar> tags = new ArrayList<TagVar>(list.length);
		for (Object tag : list) {
			tags.add(new TagVar(conn, new TagVarDBO().fromArray((Object[]) tag)));
		}
		return tags;
	}

	/**
	 * @deprecated Use {@link #findByProjectUuid(APIClientConnection, String)}
	 *             instead.
	 */
	@Deprecated
	public static List<TagVar> findByPid(APIClientConnection conn, int projectId) throws IOException, ServiceException {
		// An unmapped legacy id yields a null or empty UUID, which is rejected here in wrapped
		// form before any request is sent.
		String uuid = LegacyIdMap.getInstance().getUuidByLegacyId(projectId);
		if (TextUtils.isEmpty(uuid)) {
			throw APIException.invalid("Project", "ID").wrap();
		}
		return findByProjectUuid(conn, uuid);
	}

	public static List<TagVar> findByProjectUuid(APIClientConnection conn, String projectUuid) throws IOException, ServiceException {
		if (TextUtils.isEmpty(projectUuid)) {
			throw APIException.invalid("Project", "UUID");
		}
		// Every request follows the same order on the connection: request first, then the entries,
		// then call, which returns the reply.
		conn.request(APIConstants.COMMAND_TAGVAR_FIND_PRJ_UUID);
		conn.writeEntry("tagvar.project.uuid", projectUuid);
		return getList(conn, conn.call());
	}

	public static TagVar findByUuid(APIClientConnection conn, String tagUuid) throws IOException, ServiceException {
		if (TextUtils.isEmpty(tagUuid)) {
			throw APIException.invalid("TagVar", "UUID");
		}
		conn.request(APIConstants.COMMAND_TAGVAR_FIND_UUID);
		conn.writeEntry("tagvar.uuid", tagUuid);
		TagVarDBO tagVar = readDBO(conn.call());
		// Null means the server returned no record for this UUID.
		return tagVar != null ? new TagVar(conn, tagVar) : null;
	}

	/**
	 * @deprecated Use
	 *             {@link #findByProjectUuidAndTagName(APIClientConnection, String, String)}
	 *             instead.
	 */
	@Deprecated
	public static TagVar findByPidName(APIClientConnection conn, int projectId, String tagName) throws IOException, ServiceException {
		String projectUuid = LegacyIdMap.getInstance().getUuidByLegacyId(projectId);
		if (TextUtils.isEmpty(projectUuid)) {
			throw APIException.invalid("Project", "ID").wrap();
		}
		return findByProjectUuidAndTagName(conn, projectUuid, tagName);
	}

	public static TagVar findByProjectUuidAndTagName(APIClientConnection conn, String projectUuid, String tagName) throws IOException, ServiceException {
		if (TextUtils.isEmpty(projectUuid)) {
			throw APIException.invalid("Project", "UUID");
		}
		if (TextUtils.isEmpty(tagName)) {
			throw APIException.invalid("TagVar", "Name");
		}
		conn.request(APIConstants.COMMAND_TAGVAR_FIND_PID_NAME);
		conn.writeEntry("tagvar.project.uuid", projectUuid);
		conn.writeEntry("tagvar.name", tagName);
		TagVarDBO tagVar = readDBO(conn.call());
		return tagVar != null ? new TagVar(conn, tagVar) : null;
	}

	/**
	 * @deprecated Use
	 *             {@link #findByProjectUuidAndSequence(APIClientConnection, String, int)}
	 *             instead.
	 */
	@Deprecated
	public static TagVar findByPidTid(APIClientConnection conn, int projectId, int tagId) throws IOException, ServiceException {
		String projectUuid = LegacyIdMap.getInstance().getUuidByLegacyId(projectId);
		if (TextUtils.isEmpty(projectUuid)) {
			throw APIException.invalid("Project", "ID").wrap();
		}
		return findByProjectUuidAndSequence(conn, projectUuid, tagId);
	}

	public static TagVar findByProjectUuidAndSequence(APIClientConnection conn, String projectUuid, int sequence) throws IOException, ServiceException {
		if (TextUtils.isEmpty(projectUuid)) {
			throw APIException.invalid("Project", "UUID");
		}
		// Sequences start at 1, so 0 or any negative value is rejected before the connection is
		// touched.
		if (sequence <= 0) {
			throw APIException.invalid("TagVar", "ID");
		}
		conn.request(APIConstants.COMMAND_TAGVAR_FIND_PID_SEQ);
		conn.writeEntry("tagvar.project.uuid", projectUuid);
		conn.writeEntry("tagvar.sequence", sequence);
		TagVarDBO tagVar = readDBO(conn.call());
		return tagVar != null ? new TagVar(conn, tagVar) : null;
	}

	public TagVar update() throws IOException, ServiceException {
		conn.request(APIConstants.COMMAND_TAGVAR_UPD);
		writeDBO();
		// Sends the whole local record and then replaces it with the server's version, so fields
		// filled in by the server are visible afterwards.
		return wrap(readDBO(conn.call()));
	}

	public TagVar create() throws IOException, ServiceException {
		conn.request(APIConstants.COMMAND_TAGVAR_ADD);
		writeDBO();
		return wrap(readDBO(conn.call()));
	}

	public void delete() throws IOException, ServiceException {
		conn.request(APIConstants.COMMAND_TAGVAR_DEL_UUID);
		// Only the UUID identifies the record to delete. The local record is left as it was, so
		// getters still return the old values.
		conn.writeEntry("tagvar.uuid", getUuid());
		conn.call();
	}

	public boolean getAutoInc() {
		return tagVar.getAutoInc();
	}

	public String getName() {
		return tagVar.getName();
	}

	public int getPadding() {
		return tagVar.getPadding();
	}

	/**
	 * @deprecated Use {@link #getProjectUuid()} instead.
	 */
	@Deprecated
	public int getProjectId() {
		// Reverse lookup, from the record's project UUID back to the legacy integer id.
		return LegacyIdMap.getInstance().getLegacyIdByUuid(tagVar.getProjectUuid());
	}

	public String getProjectUuid() {
		return tagVar.getProjectUuid();
	}

	/**
	 * @deprecated Use {@link #getSequence()} instead.
	 */
	@Deprecated
	public int getTagId() {
		return tagVar.getSequence();
	}

	public int getSequence() {
		return tagVar.getSequence();
	}

	public String getUuid() {
		return tagVar.getUuid();
	}

	public int getValue() {
		return tagVar.getValue();
	}

	public void setAutoInc(boolean autoInc) {
		tagVar.setAutoInc(autoInc);
	}

	public void setName(String name) {
		tagVar.setName(name);
	}

	public void setPadding(int padding) throws APIException {
		// The accepted range is 0 to 8 inclusive: 8 is stored, but 9 or -1 throws and leaves the
		// record unchanged.
		if (padding < 0 || padding > 8) {
			throw new APIException("InvalidTagVarPadding");
		}
		tagVar.setPadding(padding);
	}

	/**
	 * @deprecated Use {@link #setProjectUuid(String)} instead.
	 */
	@Deprecated
	public void setProjectId(int projectId) {
		String projectUuid = LegacyIdMap.getInstance().getUuidByLegacyId(projectId);
		if (TextUtils.isEmpty(projectUuid)) {
			throw APIException.invalid("Project", "ID").wrap();
		}
		tagVar.setProjectUuid(projectUuid);
	}

	public void setProjectUuid(String newProjectUuid) {
		tagVar.setProjectUuid(newProjectUuid);
	}

	/**
	 * @deprecated Use {@link #setSequence(int)} instead.
	 */
	@Deprecated
	public void setTagId(int tagId) {
		// Unlike setProjectId, this does no legacy mapping; the number is stored directly as the
		// sequence.
		tagVar.setSequence(tagId);
	}

	public void setSequence(int newSeq) {
		tagVar.setSequence(newSeq);
	}

	public void setValue(int value) throws APIException {
		// Zero is allowed; only negative values are rejected.
		if (value < 0) {
			throw new APIException("InvalidTagVarValue");
		}
		tagVar.setValue(value);
	}

	private static TagVarDBO readDBO(APIRequest resp) throws APIException {
		Object[] data = resp.getArray("tagvar.DBO");
		// Null when the reply has no record array; otherwise a fresh DBO is filled from the
		// array's fields.
		return data == null ? null : new TagVarDBO().fromArray(data);
	}

	private void writeDBO() throws IOException {
		// The whole record goes out as a single "tagvar.DBO" entry; create and update call this
		// between request and call.
		conn.writeEntry("tagvar.DBO", tagVar);
	}

	@Override
	public String toString() {
		return "TagVar[" + tagVar.toString() + ']';
	}
}
