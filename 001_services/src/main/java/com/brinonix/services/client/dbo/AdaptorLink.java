package com.brinonix.services.client.dbo;

import com.brinonix.services.client.api.APIClientConnection;
import com.brinonix.services.client.util.LegacyIdMap;
import com.brinonix.services.common.ServiceException;
import com.brinonix.services.common.api.APIConstants;
import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.APIRequest;
import com.brinonix.services.common.dbo.ScopeDBO;
import com.brinonix.services.common.dbo.ScopeDBO.Active;
import com.brinonix.services.common.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Wrapper for {@link com.brinonix.services.common.dbo.ScopeDBO}
 **/
public final class AdaptorLink {
    /**
     * The connection is fixed for the life of the wrapper; every instance method sends its
     * requests through it.
     */
    private final APIClientConnection conn;
    /**
     * Never null after construction, because the constructor substitutes an empty ScopeDBO and
     * wrap ignores null.
     */
    private ScopeDBO scope;
   
    public AdaptorLink(APIClientConnection conn) {
        this(conn, null);
    }
   
    private AdaptorLink(APIClientConnection conn, ScopeDBO scope) {
        // A null scope becomes an empty ScopeDBO, so the getters and setters can dereference it
        // without checks.
        if (scope == null) {
            scope = new ScopeDBO();
        }
        this.conn = conn;
        this.scope = scope;
    }
   
    /**
     * Replaces the wrapped scope in place and returns this same instance, so callers holding the
     * old reference see the server's copy; a null response leaves the local state unchanged.
     */
    private AdaptorLink wrap(ScopeDBO scope) {
        if (scope != null) this.scope = scope;
        return this;
    }
   
    /* factory methods */
   
    private static List<AdaptorLink> getList(APIClientConnection conn, APIRequest resp) throws APIException {
        // A missing list yields null rather than an empty list, unlike AuditLog.getList, which
        // returns an empty list; callers of the find-all style methods must check for null.
        Object[] list = resp.getArray("scope.LIST");
        if (list == null) {
            return null;
        }
        List<AdaptorLink> links = new ArrayList<AdaptorLink>(list.length);
        for (Object scope : list) {
            // Each element is expected to be an Object[]; any other type throws ClassCastException
            // here.
            links.add(new AdaptorLink(conn, new ScopeDBO().fromArray((Object[])scope)));
        }
        return links;
    }
   
    /**
     * Get the audit log for this {@link AdaptorLink}.
     * @return The audit log.
     * @throws IOException On I/O error.
     * @throws ServiceException On service error.
     */
    public List<AuditLog> getAuditLog() throws IOException, ServiceException {
        // The scope must be live, since AuditLog.get calls checkLive on it before sending the
        // request.
        return AuditLog.get(conn, 0x1D00, scope);
    }
   
    /**
     * Find all links in the database.
     * @param conn The API connection.
     * @return A list of all {@link AdaptorLink}s.
     * @throws IOException On I/O error.
     * @throws ServiceException On service error.
     */
    public static final List<AdaptorLink> findAll(APIClientConnection conn) throws IOException, ServiceException {
        // The request is opened first, then call sends it; the same request, entries, call order
        // applies to every method below.
        conn.request(APIConstants.COMMAND_LINK_FIND_ALL);
        return getList(conn, conn.call());
    }
   
    /**
     * Find all links with the specified legacy project id.
     * @param conn The API connection.
     * @param legacyProjectId The Legacy Project ID.
     * @return A list of all links with the specified project id.
     * @throws IOException On I/O error.
     * @throws ServiceException On service error.
     */
    @Deprecated
    public static final List<AdaptorLink> findByProjectId(APIClientConnection conn, int legacyProjectId) throws IOException, ServiceException {
        // The legacy id is translated locally through LegacyIdMap; no server round trip is made
        // when the mapping is missing.
        String projectUuid = LegacyIdMap.getInstance().getUuidByLegacyId(legacyProjectId);
        // Both a null and an empty uuid are rejected, so an unmapped id fails here instead of
        // being sent as a search key.
        if (TextUtils.isEmpty(projectUuid)) throw APIException.invalid("Project","ID").wrap();
        return findByProjectUuid(conn, projectUuid);
    }
   
    /**
     * Find all links with the specified project uuid.
     * @param conn The API connection.
     * @param projectUuid The project uuid.
     * @return A list of all links with the specified project uuid.
     * @throws IOException On I/O error.
     * @throws ServiceException On service error.
     */
    public static final List<AdaptorLink> findByProjectUuid(APIClientConnection conn, String projectUuid) throws IOException, ServiceException {
        conn.request(APIConstants.COMMAND_LINK_FIND_PID);
        conn.writeEntry("project.uuid", projectUuid);
        return getList(conn, conn.call());
    }
   
    /**
     * Find all links with the specified adaptor name.
     * @param conn The API connection.
     * @param adaptorName The adaptor name.
     * @return A list of all links with the specified adaptor.
     * @throws IOException On I/O error.
     * @throws ServiceException On service error.
     */
    @Deprecated
    public static final List<AdaptorLink> findByAdaptorName(APIClientConnection conn, String adaptorName) throws IOException, ServiceException {
        // A name that matches no adaptor raises an error instead of returning an empty list.
        Adaptor adaptor = Adaptor.findByName(conn, adaptorName);
        if (adaptor == null) throw APIException.invalid("Link","Name").wrap();
        return findByAdaptorUuid(conn, adaptor.getUuid());
    }
   
    /**
     * Find all links with the specified adaptor uuid.
     * @param conn The API connection.
     * @param adaptorUuid The adaptor uuid.
     * @return A list of all links with the specified adaptor.
     * @throws IOException On I/O error.
     * @throws ServiceException On service error.
     */
    public static final List<AdaptorLink> findByAdaptorUuid(APIClientConnection conn, String adaptorUuid) throws IOException, ServiceException {
        conn.request(APIConstants.COMMAND_LINK_FIND_ADAPTOR_UUID);
        conn.writeEntry("interface.uuid", adaptorUuid);
        return getList(conn, conn.call());
    }
   
    /**
     * Find a link with the specified legacy link id.
     * @param conn The API connection.
     * @param legacyAdaptorLinkId The legacy link id.
     * @return The adaptor link.
     * @throws IOException On I/O error.
     * @throws ServiceException On service error.
     */
    @Deprecated
    public static final AdaptorLink findById(APIClientConnection conn, int legacyAdaptorLinkId) throws IOException, ServiceException {
        String uuid = LegacyIdMap.getInstance().getUuidByLegacyId(legacyAdaptorLinkId);
        if (TextUtils.isEmpty(uuid)) throw APIException.invalid("Link","LegacyID").wrap();
        return findByUuid(conn, uuid);
    }
   
    /**
     * Find a link with the specified uuid.
     * @param conn The API connection.
     * @param adaptorLinkUuid The link uuid.
     * @return The adaptor link.
     * @throws IOException On I/O error.
     * @throws ServiceException On service error.
     */
    public static final AdaptorLink findByUuid(APIClientConnection conn, String adaptorLinkUuid) throws IOException, ServiceException {
        conn.request(APIConstants.COMMAND_LINK_FIND_UUID);
        conn.writeEntry("scope.uuid", adaptorLinkUuid);
        // A response without a scope.DBO entry gives null, so a missing link is reported as null,
        // not as an exception.
        ScopeDBO dbo = readDBO(conn.call());
        return dbo == null ? null : new AdaptorLink(conn, dbo);
    }
   
    /**
     * Find a link with the specified name.
     * @param conn The API connection.
     * @param adaptorLinkName The link name.
     * @return The adaptor link.
     * @throws IOException On I/O error.
     * @throws ServiceException On service error.
     */
    public static final AdaptorLink findByName(APIClientConnection conn, String adaptorLinkName) throws IOException, ServiceException {
        conn.request(APIConstants.COMMAND_LINK_FIND_NAME);
        conn.writeEntry("scope.name", adaptorLinkName);
        ScopeDBO dbo = readDBO(conn.call());
        return dbo == null ? null : new AdaptorLink(conn, dbo);
    }
   
    /**
     * Find a link with the specified adaptor uuid and project uuid.
     * @param conn The API connection.
     * @param projectUuid The project uuid.
     * @param adaptorUuid The adaptor uuid.
     * @return The adaptor link.
     * @throws IOException On I/O error.
     * @throws ServiceException On service error.
     */
    public static final AdaptorLink findByProjectAndAdaptorUuid(APIClientConnection conn, String projectUuid, String adaptorUuid) throws IOException, ServiceException {
        conn.request(APIConstants.COMMAND_LINK_FIND_PRJ_IFACE_UUID);
        conn.writeEntry("project.uuid", projectUuid);
        conn.writeEntry("interface.uuid", adaptorUuid);
        ScopeDBO dbo = readDBO(conn.call());
        return dbo == null ? null : new AdaptorLink(conn, dbo);
    }
   
    /**
     * Create a new link.
     * @return An updated adptor link.
     * @throws IOException On I/O error.
     * @throws ServiceException On service error.
     */
    public AdaptorLink create() throws IOException, ServiceException {
        // The whole local scope is sent; the server's reply then replaces it, and the returned
        // object is this same instance.
        conn.request(APIConstants.COMMAND_LINK_CREATE);
        writeDBO();
        return wrap(readDBO(conn.call()));
    }
   
    /**
     * Delete a link.
     * @throws IOException On I/O error.
     * @throws ServiceException On service error.
     */
    public void delete() throws IOException, ServiceException {
        conn.request(APIConstants.COMMAND_LINK_DELETE);
        // The full scope is sent, not only its uuid, so the local object must still hold the
        // identifying fields.
        writeDBO();
        conn.call();
    }
   
    /**
     * Update a link.
     * @return An updated adaptor link.
     * @throws IOException On I/O error.
     * @throws ServiceException On service error.
     */
    public AdaptorLink update() throws IOException, ServiceException {
        conn.request(APIConstants.COMMAND_LINK_UPDATE);
        // Writes the same entry that writeDBO writes.
        conn.writeEntry("scope.DBO", scope);
        return wrap(readDBO(conn.call()));
    }
   
    /**
     * Disable a link.
     * @throws IOException On I/O error.
     * @throws ServiceException On service error.
     */
    public void deactivate() throws IOException, ServiceException {
        activate(Active.NO);
    }
   
    /**
     * Enable a link in debug mode.
     * @throws IOException On I/O error.
     * @throws ServiceException On service error.
     */
    public void debug() throws IOException, ServiceException {
        activate(Active.DEBUG);
    }
   
    /**
     * Enable a link.
     * @throws IOException On I/O error.
     * @throws ServiceException On service error.
     */
    public void activate() throws IOException, ServiceException {
        activate(Active.YES);
    }
   
    /**
     * Enable a link in the {@link ScopeDBO.Active} state specified.
     * @param active The {@link ScopeDBO.Active} state.
     * @throws IOException On I/O error.
     * @throws ServiceException On service error.
     */
    public void activate(Active active) throws IOException, ServiceException {
        // A scope that is not live is only changed locally, with no request sent; it reaches the
        // server on a later create or update.
        if (scope.isLive()) {
            conn.request(APIConstants.COMMAND_LINK_ACTIVE);
            conn.writeEntry("scope.uuid", getUuid());
            conn.writeEntry("scope.active", active);
            conn.call();
        }
        // The local state is updated after the call, so if the call throws, the local state stays
        // unchanged.
        scope.setActive(active);
    }
   
    private static ScopeDBO readDBO(APIRequest resp) throws APIException {
        Object[] data = resp.getArray("scope.DBO");
        return data == null ? null : new ScopeDBO().fromArray(data);
    }
   
    private void writeDBO() throws IOException {
        conn.writeEntry("scope.DBO", scope);
    }
   
    /**
     * Get the {@link com.brinonix.services.common.dbo.ScopeDBO.Active} state of a link.
     * @return The state.
     */
    public Active getActive() {
        return scope.getActive();
    }
   
    /**
     * Get the uuid of a link.
     * @return The uuid
     */
    public String getUuid() {
        return scope.getUuid();
    }
   
    /**
     * Get the adaptor name of a link.
     * @return The adaptor name.
     */
    @Deprecated
    public String getAdaptorName() {
        // An empty interface uuid returns null without touching the server.
        String adaptorUuid = scope.getInterfaceUuid();
        if (!TextUtils.isEmpty(adaptorUuid)) {
            try {
                Adaptor adaptor = Adaptor.findByUuid(conn, adaptorUuid);
                if (adaptor == null) {
                    // When no adaptor has this uuid, template names are tried next; only if both
                    // fail is an error raised.
                    String templateName = Adaptor.findTemplateNameByUuid(conn, adaptorUuid);
                    if (templateName == null) throw APIException.invalid("Interface","UUID").wrap();
                    return templateName;
                }
                else return adaptor.getAdaptorName();
            }
            catch (IOException ioe) {
                // Checked exceptions are rewrapped through wrap() so this getter can keep a
                // signature without throws clauses.
                throw new APIException("UnexpectedException", ioe).wrap();
            }
            catch (ServiceException se) {
                throw se.wrap();
            }
        }
        else return null;
    }
   
    /**
     * Get the adaptor uuid of a link.
     * @return The adaptor uuid.
     */
    public String getAdaptorUuid() {
        return scope.getInterfaceUuid();
    }
   
    /**
     * Get the environment group uuid of a link.
     * @return The environment group uuid.
     */
    public String getEnvironmentGroupUuid() {
        return scope.getEnvironmentUuid();
    }
   
    /**
     * Get the name of a link.
     * @return The name.
     */
    public String getName() {
        return scope.getName();
    }
   
    /**
     * Get the project uuid of a link.
     * @return The project uuid.
     */
    public String getProjectUuid() {
        return scope.getProjectUuid();
    }
   
    /**
     * Set the state of a link.
     * @param active The {@link ScopeDBO.Active} state.
     */
    public void setActive(Active active) {
        scope.setActive(active);
    }
   
    /**
     * Set the adaptor name of a link.
     * @param adaptorName The adptor name.
     */
    @Deprecated
    public void setAdaptorName(String adaptorName) {
        // An empty or null name clears the interface uuid instead of looking anything up.
        if (!TextUtils.isEmpty(adaptorName)) {
            try {
                Adaptor adaptor = Adaptor.findByName(conn, adaptorName);
                if (adaptor == null) {
                    // As in getAdaptorName, the template lookup is the fallback when no adaptor
                    // matches.
                    String templateUuid = Adaptor.findTemplateUuidByName(conn, adaptorName);
                    if (templateUuid == null) throw APIException.invalid("Interface","Name").wrap();
                    scope.setInterfaceUuid(templateUuid);
                }
                else scope.setInterfaceUuid(adaptor.getUuid());
            }
            catch (IOException ioe) {
                throw new APIException("UnexpectedException", ioe).wrap();
            }
            catch (ServiceException se) {
                throw se.wrap();
            }
        }
        else setAdaptorUuid(null);
    }
   
    /**
     * Set the adaptor uuid of a link.
     * @param adaptorUuid The adaptor uuid.
     */
    public void setAdaptorUuid(String adaptorUuid) {
        scope.setInterfaceUuid(adaptorUuid);
    }
   
    /**
     * Set the environment group uuid of a link.
     * @param environmentUuid The environment group uuid.
     */
    public void setEnvironmentUuid(String environmentUuid) {
        scope.setEnvironmentUuid(environmentUuid);
    }
   
    /**
     * Set the name of a link.
     * @param name The name.
     */
    public void setName(String name) {
        scope.setName(name);
    }
   
    /**
     * Set the project uuid of a link.
     * @param projectUuid The project uuid.
     */
    public void setProjectUuid(String projectUuid) {
        scope.setProjectUuid(projectUuid);
    }
   
    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + scope + "]";
    }
   
    /* start deprecated methods */
   
    /**
     * @deprecated
     * Get the legacy link id of this link.
     * @return The legacy link id.
     */
    @Deprecated
    public int getAdaptorLinkId() {
        String uuid = getUuid();
        // Unsaved links with no uuid report 0 instead of querying the map.
        return !TextUtils.isEmpty(uuid) ? LegacyIdMap.getInstance().getLegacyIdByUuid(getUuid()) : 0;
    }
   
    /**
     * @deprecated
     * Find a link with the specified legacy project id and adaptor name.
     * @param conn The API connection.
     * @param legacyProjectId The legacy project id.
     * @param adaptorName The adaptor name.
     * @return The adaptor link.
     * @throws IOException On I/O error.
     * @throws ServiceException On service error.
     */
    @Deprecated
     public static final AdaptorLink findByProjectIdAndAdaptorName(APIClientConnection conn, int legacyProjectId, String adaptorName) throws IOException, ServiceException {
        // The project must map to a uuid before any request is sent; an adaptor name that matches
        // nothing is then looked up as a template.
        String projectUuid = LegacyIdMap.getInstance().getUuidByLegacyId(legacyProjectId);
        if (TextUtils.isEmpty(projectUuid)) throw APIException.invalid("Project","ID").wrap();
        Adaptor adaptor = Adaptor.findByName(conn, adaptorName);
        String adaptorUuid = null;
        if (adaptor == null) {
            adaptorUuid = Adaptor.findTemplateUuidByName(conn,adaptorName);
            // This exception is created but not wrapped, unlike the other invalid checks in this
            // class.
            if (adaptorUuid == null) throw APIException.invalid("Interface", "Name");
        }
        else adaptorUuid = adaptor.getUuid();
        return findByProjectAndAdaptorUuid(conn, projectUuid, adaptorUuid);
    }
   
    /**
     * @deprecated
     * Get the legacy environment id.
     * @return The legacy environment id
     */
    @Deprecated
    public int getEnvironmentGroupId() {
        String envUuid = getEnvironmentGroupUuid();
        return !TextUtils.isEmpty(envUuid) ? LegacyIdMap.getInstance().getLegacyIdByUuid(envUuid) : 0;
    }
   
    /**
     * @deprecated
     * @return 0
     */
    @Deprecated
    public int getJobId() {
        return 0;
    }
   
    /**
     * @deprecated
     * Get the legacy project id of this link.
     * @return The legacy project id.
     */
    @Deprecated
    public int getProjectId() {
        // Unlike the other legacy getters, there is no empty check here; the project uuid is
        // passed to the map as is.
        return LegacyIdMap.getInstance().getLegacyIdByUuid(scope.getProjectUuid());
    }
   
    /**
     * @deprecated
     * Get the stamp.
     * @return The stamp.
     */
    @Deprecated
    public int getStamp() {
        return scope.getStamp();
    }
   
    /**
     * @deprecated
     * Get the status message.
     * @return The status message.
     */
    @Deprecated
    public String getStatus() {
        return scope.getStatus();
    }
   
    /**
     * @deprecated
     * Set the environment group id of this link.
     * @param environmentGroupId The environment group id.
     */
    @Deprecated
    public void setEnvironmentGroupId(int environmentGroupId) {
        // Zero means clear the environment instead of looking up legacy id 0.
        if (environmentGroupId == 0) scope.setEnvironmentUuid(null);
        else {
            String envUuid = LegacyIdMap.getInstance().getUuidByLegacyId(environmentGroupId);
            // A nonzero id with no mapped uuid is rejected, and the current environment uuid is
            // left unchanged.
            if (TextUtils.isEmpty(envUuid)) throw APIException.invalid("Env", "ID").wrap();
            scope.setEnvironmentUuid(envUuid);
        }
    }
   
    /**
     * @deprecated
     * Do nothing
     * @param jobId Ignored.
     */
    @Deprecated
    public void setJobId(int jobId) {}
   
    /**
     * @deprecated
     * Set the project id of a link.
     * @param projectId The project id.
     */
    @Deprecated
    public void setProjectId(int projectId) {
        // Only null triggers the fallback; an empty mapped string is stored as is. For example, an
        // unmapped 42 is stored as "42".
        String projectUuid = LegacyIdMap.getInstance().getUuidByLegacyId(projectId);
        // falls back to the raw id as text when no uuid is mapped
        scope.setProjectUuid(projectUuid != null ? projectUuid : "" + projectId);
    }
   
    /**
     * @deprecated
     * Set the stamp of a link.
     * @param stamp The stamp.
     */
    @Deprecated
    public void setStamp(int stamp) {
        scope.setStamp(stamp);
    }
   
    /**
     * @deprecated
     * Set the status message of a link
     * @param status The message.
     */
    @Deprecated
    public void setStatus(String status) {
        scope.setStatus(status);
    }
}
