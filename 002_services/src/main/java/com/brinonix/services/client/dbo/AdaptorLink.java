/*
 * Client-side view of one link record (a ScopeDBO) that is read and written through an
 * APIClientConnection. Each remote operation uses the connection in one order: request(command),
 * then writeEntry for each argument, then call(). The reply is parsed from "scope.DBO" for one
 * record or "scope.LIST" for many. Static finders build new instances from replies, while create
 * and update replace the held record with the server's reply through wrap. Deprecated members
 * convert between integer legacy ids and uuids through the LegacyIdMap singleton. Plain setters
 * change only the local record, which reaches the server through create, update, delete or
 * activate.
 */
package com.brinonix.services.client.dbo;

import com.brinonix.services.client.api.APIClientConnection;
import com.brinonix.services.client.util.LegacyIdMap;
import com.brinonix.services.common.ServiceException;
import com.brinonix.services.common.api.APIConstants;
import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.APIRequest;
import com.brinonix.services.common.dbo.ScopeDBO;
import com.brinonix.services.common.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AdaptorLink {
	
	/**
	 * Every instance built by the finders gets the same connection that was passed to the finder.
	 */
	private final APIClientConnection conn;
	/**
	 * Never null: the constructor substitutes an empty ScopeDBO, and wrap ignores a null reply.
	 */
	private ScopeDBO scope;

	public AdaptorLink(APIClientConnection conn) {
		this(conn, null);
	}
	
	private AdaptorLink(APIClientConnection conn, ScopeDBO scope) {
		if (scope == null) {
			scope = new ScopeDBO();
		}
		this.conn = conn;
		this.scope = scope;
	}
	
	/**
	 * Adopts the server's reply and returns this for chaining. A null reply, meaning the response
	 * had no "scope.DBO" array, keeps the current record instead of clearing it.
	 */
	private AdaptorLink wrap(ScopeDBO scope) {
		if (scope != null) {
			this.scope = scope;
		}
		return this;
	}
	
	/**
	 * Returns null, not an empty list, when the reply has no "scope.LIST". Each element is itself
	 * an Object[] decoded by ScopeDBO.fromArray, so a list of 3 arrays gives 3 links that share
	 * conn.
	 */
	private static List<AdaptorLink> getList(APIClientConnection conn, APIRequest resp) throws APIException {
		Object[] list = resp.getArray("scope.LIST");
		if (list == null) {
			return null;
		}
		List<AdaptorLink> links = new ArrayList<AdaptorLink>(list.length);
		for(Object scope : list) {
			links.add(new AdaptorLink(conn, new ScopeDBO().fromArray((Object[])scope)));
		}
		return links;
	}
	
	public static final List<AdaptorLink> findAll(APIClientConnection conn) throws IOException, ServiceException {
		conn.request(APIConstants.COMMAND_LINK_FIND_ALL);
		return getList(conn, conn.call());
	}
	
	@Deprecated
	public static final List<AdaptorLink> findByProjectId(APIClientConnection conn, int projectId) throws IOException, ServiceException {
		// An unmapped legacy id gives an empty uuid, and the method throws before any request is
		// sent.
		String projectUuid = LegacyIdMap.getInstance().getUuidByLegacyId(projectId);
		if (TextUtils.isEmpty(projectUuid)) {
			throw APIException.invalid("Project", "ID").wrap();
		}
		return findByProjectUuid(conn, projectUuid);
	}
	
	public static final List<AdaptorLink> findByProjectUuid(APIClientConnection conn, String projectUuid) throws IOException, ServiceException {
		conn.request(APIConstants.COMMAND_LINK_FIND_PID);
		conn.writeEntry("project.uuid", projectUuid);
		return getList(conn, conn.call());
	}
	
	@Deprecated
	public static final List<AdaptorLink> findByAdaptorName(APIClientConnection conn, String adaptorName) throws IOException, ServiceException {
		// Costs an extra round trip to resolve the name to an adaptor before the link lookup.
		Adaptor adaptor = Adaptor.findByName(conn, adaptorName);
		if (adaptor == null) {
			throw APIException.invalid("Link", "Name").wrap();
		}
		return findByAdaptorUuid(conn, adaptor.getUuid());
	}
	
	public static final List<AdaptorLink> findByAdaptorUuid(APIClientConnection conn, String adaptorUuid) throws IOException, ServiceException {
		conn.request(APIConstants.COMMAND_LINK_FIND_ADAPTOR_UUID);
		conn.writeEntry("interface.uuid", adaptorUuid);
		return getList(conn, conn.call());
	}
	
	@Deprecated
	public static final AdaptorLink findById(APIClientConnection conn, int scopeId) throws IOException, ServiceException {
		// As in findByProjectId, an unmapped id fails locally before any request is sent.
		String uuid = LegacyIdMap.getInstance().getUuidByLegacyId(scopeId);
		if (TextUtils.isEmpty(uuid)) {
			throw APIException.invalid("Link", "LegacyID").wrap();
		}
		return findByUuid(conn, uuid);
	}
	
	public static final AdaptorLink findByUuid(APIClientConnection conn, String adaptorLinkUuid) throws IOException, ServiceException {
		conn.request(APIConstants.COMMAND_LINK_FIND_UUID);
		conn.writeEntry("scope.uuid", adaptorLinkUuid);
		// A reply without "scope.DBO" makes readDBO return null, so an unknown uuid yields null
		// rather than an exception.
		ScopeDBO dbo = readDBO(conn.call());
		return dbo == null ? null : new AdaptorLink(conn, dbo);
	}
	
	public static final AdaptorLink findByName(APIClientConnection conn, String name) throws IOException, ServiceException {
		conn.request(APIConstants.COMMAND_LINK_FIND_NAME);
		conn.writeEntry("scope.name", name);
		ScopeDBO dbo = readDBO(conn.call());
		return dbo == null ? null : new AdaptorLink(conn, dbo);
	}
	
	public static final AdaptorLink findByProjectAndAdaptorUuid(APIClientConnection conn, String projectUuid, String adaptorUuid) throws IOException, ServiceException {
		// Sends both keys in one request and expects at most one matching link back.
		conn.request(APIConstants.COMMAND_LINK_FIND_PRJ_IFACE_UUID);
		conn.writeEntry("project.uuid", projectUuid);
		conn.writeEntry("interface.uuid", adaptorUuid);
		ScopeDBO dbo = readDBO(conn.call());
		return dbo == null ? null : new AdaptorLink(conn, dbo);
	}

	/**
	 * Sends the whole local record and then holds whatever record the server returns, keeping the
	 * local one if the reply is empty.
	 */
	public AdaptorLink create() throws IOException, ServiceException {
		conn.request(APIConstants.COMMAND_LINK_CREATE);
		writeDBO();
		return wrap(readDBO(conn.call()));
	}
	
	/**
	 * Sends the full record, not only the uuid; the local record is left as it was after the call.
	 */
	public void delete() throws IOException, ServiceException {
		conn.request(APIConstants.COMMAND_LINK_DELETE);
		writeDBO();
		conn.call();
	}

	public AdaptorLink update() throws IOException, ServiceException {
		conn.request(APIConstants.COMMAND_LINK_UPDATE);
		conn.writeEntry("scope.DBO", scope);
		return wrap(readDBO(conn.call()));
	}
	
	public void deactivate() throws IOException, ServiceException {
		activate(ScopeDBO.Active.NO);
	}
	
	public void debug() throws IOException, ServiceException {
		activate(ScopeDBO.Active.DEBUG);
	}
	
	public void activate() throws IOException, ServiceException {
		activate(ScopeDBO.Active.YES);
	}
	
	/**
	 * The local state is set only after the remote call returns, so a failing call leaves it
	 * unchanged. A record that is not live changes only locally and carries the state into a later
	 * create.
	 */
	public void activate(ScopeDBO.Active active) throws IOException, ServiceException {
		// Only links already stored on the server need a remote update
		if (scope.isLive()) {
			conn.request(APIConstants.COMMAND_LINK_ACTIVE);
			conn.writeEntry("scope.uuid", getUuid());
			conn.writeEntry("scope.active", active);
			conn.call();
		}
		scope.setActive(active);
	}
	
	/**
	 * Returns null when the reply lacks "scope.DBO"; the finders and wrap rely on this null.
	 */
	private static ScopeDBO readDBO(APIRequest resp) throws APIException {
		Object[] data = resp.getArray("scope.DBO");
		return data == null ? null : new ScopeDBO().fromArray(data);
	}
	
	private void writeDBO() throws IOException {
		conn.writeEntry("scope.DBO", scope);
	}
	
	public ScopeDBO.Active getActive() {
		return scope.getActive();
	}
	
	public String getUuid() {
		return scope.getUuid();
	}
	
	@Deprecated
	public String getAdaptorName() {
		// Tries a real adaptor by uuid first and then a template name. Checked exceptions are
		// rethrown through wrap(), whose result must be unchecked because this getter declares no
		// throws. An unknown uuid throws invalid Interface UUID.
		String adaptorUuid = scope.getInterfaceUuid();
		if (!TextUtils.isEmpty(adaptorUuid)) {
			try {
				Adaptor LinkAdaptor = Adaptor.findByUuid(conn, adaptorUuid);
				if (LinkAdaptor == null) {
					String templateName = Adaptor.findTemplateNameByUuid(conn, adaptorUuid);
					if (templateName == null) {
						throw APIException.invalid("Interface", "UUID").wrap();
					}
					return templateName;
				}
				return LinkAdaptor.getAdaptorName();
			} catch (IOException ioe) {
				throw new APIException("UnexpectedException", ioe).wrap();
			} catch (ServiceException se) {
				throw se.wrap();
			}
		}
		// A null or empty interface uuid gives null without contacting the server.
		return null;
	}
	
	public String getAdaptorUuid() {
		return scope.getInterfaceUuid();
	}
	
	public String getEnvironmentGroupUuid() {
		return scope.getEnvironmentUuid();
	}
	
	public String getName() {
		return scope.getName();
	}
	
	public String getProjectUuid() {
		return scope.getProjectUuid();
	}
	
	public void setActive(ScopeDBO.Active active) {
		scope.setActive(active);
	}
	
	@Deprecated
	public void setAdaptorName(String adaptorName) {
		// Resolves the name the same way as getAdaptorName in reverse: a real adaptor's uuid
		// first, then a template uuid. An unknown name throws before the record is touched.
		if (!TextUtils.isEmpty(adaptorName)) {
			try {
				Adaptor nameAdaptor = Adaptor.findByName(conn, adaptorName);			
				if (nameAdaptor == null) {
					String templateUuid = Adaptor.findTemplateUuidByName(conn, adaptorName);
					if (templateUuid == null) {
						throw APIException.invalid("Interface", "Name").wrap();
					}
					scope.setInterfaceUuid(templateUuid);
				} else {
					scope.setInterfaceUuid(nameAdaptor.getUuid());
				}
			} catch (IOException ioe) {
				throw new APIException("UnexpectedException", ioe).wrap();
			} catch (ServiceException se) {
				throw se.wrap();
			}
		} else {
			// An empty or null name clears the interface uuid.
			setAdaptorUuid(null);
		}
	}
	
	public void setAdaptorUuid(String adaptorUuid) {
		scope.setInterfaceUuid(adaptorUuid);
	}
	
	public void setEnvironmentUuid(String environmentUuid) {
		scope.setEnvironmentUuid(environmentUuid);
	}
	
	public void setName(String name) {
		scope.setName(name);
	}
	
	public void setProjectUuid(String projectUuid) {
		scope.setProjectUuid(projectUuid);
	}
	
	@Override
	public String toString() {
		return getClass().getSimpleName()+"["+scope+"]";
	}
	
	@Deprecated
	public int getAdaptorLinkId() {
		String uuid = getUuid();
		// A record with no uuid yields 0 without consulting the map.
		return !TextUtils.isEmpty(uuid) ? LegacyIdMap.getInstance().getLegacyIdByUuid(getUuid()) : 0;
	}
	
	@Deprecated
	public static final AdaptorLink findByProjectIdAndAdaptorName(APIClientConnection conn, int projectId, String adaptorName) throws IOException, ServiceException {
		String uuid = LegacyIdMap.getInstance().getUuidByLegacyId(projectId);
		if (TextUtils.isEmpty(uuid)) {
			throw APIException.invalid("Project", "ID").wrap();
		}
		// Same resolution order as setAdaptorName: a real adaptor, then a template uuid with that
		// name.
		Adaptor adaptor = Adaptor.findByName(conn, adaptorName);
		String adaptorUuid = null;
		if (adaptor == null ) {
			adaptorUuid = Adaptor.findTemplateUuidByName(conn, adaptorName);
			if (adaptorUuid == null) {
				throw APIException.invalid("Interface", "Name");
			}
		} else {
			adaptorUuid = adaptor.getUuid();
		}
		return findByProjectAndAdaptorUuid(conn, uuid, adaptorUuid);
	}
	
	@Deprecated
	public int getEnvironmentGroupId() {
		String envUuid = getEnvironmentGroupUuid();
		return !TextUtils.isEmpty(envUuid) ? LegacyIdMap.getInstance().getLegacyIdByUuid(envUuid) : 0;
	}
	
	@Deprecated
	public int getJobId() {
		// Always 0, and setJobId ignores its argument.
		return 0;
	}
	
	@Deprecated
	public int getProjectId() {
		return LegacyIdMap.getInstance().getLegacyIdByUuid(scope.getProjectUuid());
	}
	
	@Deprecated
	public int getStamp() {
		return scope.getStamp();
	}
	
	@Deprecated
	public String getStatus() {
		return scope.getStatus();
	}
	
	@Deprecated
	public void setEnvironmentGroupId(int environmentGroupId) {
		// 0 means no environment and clears the uuid instead of being looked up.
		if (environmentGroupId == 0) {
			scope.setEnvironmentUuid(null);
			return;
		}
		String envUuid = LegacyIdMap.getInstance().getUuidByLegacyId(environmentGroupId);
		if (TextUtils.isEmpty(envUuid)) {
			throw APIException.invalid("Env", "ID").wrap();
		}
		scope.setEnvironmentUuid(envUuid);
	}
	
	@Deprecated
	public void setJobId(int jobId) {
	}
	
	@Deprecated
	public void setProjectId(int projectId) {
		// Without a mapping, the numeric id is kept as the project reference
		String projectUuid = LegacyIdMap.getInstance().getUuidByLegacyId(projectId);
		// For example, id 42 with no mapping is stored as the project uuid "42".
		scope.setProjectUuid(projectUuid != null ? projectUuid : ""+projectId);
	}
	
	@Deprecated
	public void setStamp(int stamp) {
		scope.setStamp(stamp);
	}
	
	@Deprecated
	public void setStatus(String status) {
		scope.setStatus(status);
	}
}
