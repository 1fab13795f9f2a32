/*
 * Client-side wrapper around one access group record that turns each operation into a single
 * exchange on the shared connection: request(command), then writeEntry calls, then call(), whose
 * response is read by key. Static finders build instances from the response's "level.DBO" array or
 * "level.LIST" entries. Instance operations use the held record's level as the group key and first
 * check the record's live or dead state. Setters change only the local record until create or
 * update sends it, and those two replace the record with the one the service returns.
 */
package com.brinonix.services.client.dbo;

import com.brinonix.services.client.api.APIClientConnection;
import com.brinonix.services.client.util.LegacyIdMap;
import com.brinonix.services.common.ServiceException;
import com.brinonix.services.common.api.APIConstants;
import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.APIRequest;
import com.brinonix.services.common.api.Permission;
import com.brinonix.services.common.api.Privilege;
import com.brinonix.services.common.db.QueryFilter;
import com.brinonix.services.common.db.QueryResponse;
import com.brinonix.services.common.dbo.AccessGroupDBO;
import com.brinonix.services.common.dbo.UserDBO;
import com.brinonix.services.common.text.TextUtils;
import com.brinonix.services.common.util.enums.ExtensibleEnumSet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.EnumSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class AccessGroup {
    public static final Class<AccessGroup> CLASS = AccessGroup.class;
    /**
     * Matches an optional minus sign followed by digits; getBitSet uses it to pull level numbers
     * out of free text.
     */
    public static final Pattern REGEX_NUMBER = Pattern.compile("-?[0-9]+");
	private final APIClientConnection conn;
    /**
     * Never null: the constructor substitutes an empty record, and wrap only ever replaces it with
     * a non-null one.
     */
    private AccessGroupDBO accessGroup;

    /**
     * Starts with an empty record, the state create() expects.
     */
    public AccessGroup(APIClientConnection conn) {
        this(conn, null);
    }

    private AccessGroup(APIClientConnection conn, AccessGroupDBO accessGroup) {
        // An empty record stands in for null so every accessor and check can dereference
        // accessGroup without testing.
        if (accessGroup == null) accessGroup = new AccessGroupDBO();
        this.conn = conn;
        this.accessGroup = accessGroup;
    }

    /**
     * Keeps the current record when the response carried no "level.DBO", and returns this so
     * create and update can be chained.
     */
    private AccessGroup wrap(AccessGroupDBO accessGroup) {
        if (accessGroup != null) this.accessGroup = accessGroup;
        return this;
    }

    public static List<AccessGroup> findAll(APIClientConnection conn) throws IOException, ServiceException {
        conn.request(APIConstants.COMMAND_ACCESS_FIND_ALL);
        return getList(conn, conn.call());
    }

    public static QueryResponse findFiltered(APIClientConnection conn, QueryFilter filter) throws IOException, ServiceException {
        conn.request(APIConstants.COMMAND_ACCESS_FIND_FILTERED);
        conn.writeEntry("sql.filter", filter);
        // The filtered result comes back whole as a QueryResponse under "level.LIST" rather than
        // as wrapped groups.
        return conn.call().getFilterResults("level.LIST");
    }

    public static List<AccessGroup> findAllChildren(APIClientConnection conn, int parentLevel) throws IOException, ServiceException {
        conn.request(APIConstants.COMMAND_ACCESS_FIND_CHILDREN);
        conn.writeEntry("level.level", parentLevel);
        return getList(conn, conn.call());
    }

    public static BitSet findDefault(APIClientConnection conn) throws IOException, ServiceException {
        conn.request(APIConstants.COMMAND_ACCESS_FIND_DEF);
        // The response holds level numbers as text, which getBitSet turns into set bits.
        return getBitSet(conn.call());
    }

    /** @deprecated see {@link #findByUserUuid(APIClientConnection, String, boolean)} */
    @Deprecated
    public static BitSet findByUser(APIClientConnection conn, int userId, boolean direct) throws IOException, ServiceException {
    	// The legacy integer id is first mapped to a UUID through the shared LegacyIdMap; a null
    	// or empty mapping fails with an invalid User UUID error before any request is sent.
    	String userUuid = LegacyIdMap.getInstance().getUuidByLegacyId(userId);
    	if(TextUtils.isEmpty(userUuid)) throw APIException.invalid("User", "UUID").wrap();
    	return findByUserUuid(conn, userUuid, direct);
    }
    
    public static BitSet findByUserUuid(APIClientConnection conn, String userUuid, boolean direct) throws IOException, ServiceException {
        conn.request(APIConstants.COMMAND_ACCESS_FIND_UID);
        conn.writeEntry("user.uuid", userUuid);
        // The 'D' flag is written only when direct is true; otherwise the entry is omitted
        // entirely.
        if (direct) conn.writeEntry("*flags", 'D');
        return getBitSet(conn.call());
    }

    public static AccessGroup findById(APIClientConnection conn, int level) throws IOException, ServiceException {
        // Rejects zero and negative levels before opening a request, so no round trip is made for
        // them.
        checkLevel(level);
        conn.request(APIConstants.COMMAND_ACCESS_FIND_ID);
        conn.writeEntry("level.level", level);
        // Yields null, not an exception, when the response lacks "level.DBO".
        return getGroup(conn, conn.call());
    }

    public static AccessGroup findByName(APIClientConnection conn, String name) throws IOException, ServiceException {
        // Null or empty names fail here before any request is built.
        if (TextUtils.isEmpty(name)) throw APIException.invalid("AccessGroup", "Name");
        conn.request(APIConstants.COMMAND_ACCESS_FIND_NAME);
        conn.writeEntry("level.name", name);
        return getGroup(conn, conn.call());
    }

    /** @deprecated see {@link #grantPrivilege(Privilege)} */
    @Deprecated
    public void grantPermission(Permission perm) throws IOException, ServiceException {
        // Permission and Privilege variants share the same command and the same "permission.name"
        // key; only the local null check differs.
        accessGroup.checkLive();
        checkPerm(perm);
        conn.request(APIConstants.COMMAND_ACCESS_ADD_PERM);
        conn.writeEntry("level.level", getLevel());
        conn.writeEntry("permission.name", perm);
        conn.call();
    }

    public void grantPrivilege(Privilege priv) throws IOException, ServiceException {
        accessGroup.checkLive();
        checkPriv(priv);
        conn.request(APIConstants.COMMAND_ACCESS_ADD_PERM);
        conn.writeEntry("level.level", getLevel());
        conn.writeEntry("permission.name", priv);
        conn.call();
    }

    /** @deprecated see {@link #revokePrivilege(Privilege)} */
    @Deprecated
    public void revokePermission(Permission perm) throws IOException, ServiceException {
        accessGroup.checkLive();
        checkPerm(perm);
        conn.request(APIConstants.COMMAND_ACCESS_DEL_PERM);
        conn.writeEntry("level.level", getLevel());
        conn.writeEntry("permission.name", perm);
        conn.call();
    }

    public void revokePrivilege(Privilege priv) throws IOException, ServiceException {
        accessGroup.checkLive();
        checkPriv(priv);
        conn.request(APIConstants.COMMAND_ACCESS_DEL_PERM);
        conn.writeEntry("level.level", getLevel());
        conn.writeEntry("permission.name", priv);
        conn.call();
    }

    /** @deprecated see {@link #checkPrivilege(Privilege)} */
    @Deprecated
    public boolean checkPermission(Permission perm) throws IOException, ServiceException {
        accessGroup.checkLive();
        checkPerm(perm);
        conn.request(APIConstants.COMMAND_ACCESS_CHECK_PERM);
        conn.writeEntry("level.level", getLevel());
        conn.writeEntry("permission.name", perm);
        APIRequest resp = conn.call();
        // A response without "permission.exists" is read as false.
        return resp.getBoolean("permission.exists", false);
    }

    public boolean checkPrivilege(Privilege priv) throws IOException, ServiceException {
        accessGroup.checkLive();
        checkPriv(priv);
        conn.request(APIConstants.COMMAND_ACCESS_CHECK_PERM);
        conn.writeEntry("level.level", getLevel());
        conn.writeEntry("permission.name", priv);
        APIRequest resp = conn.call();
        return resp.getBoolean("permission.exists", false);
    }

    @Deprecated
    public EnumSet<Permission> listPermissions() throws IOException, ServiceException {
        accessGroup.checkLive();
        conn.request(APIConstants.COMMAND_ACCESS_LIST_PERM);
        conn.writeEntry("level.level", getLevel());
        APIRequest resp = conn.call();

        Object[] perms = resp.getArray("permission.LIST");
        EnumSet<Permission> allPerms = EnumSet.noneOf(Permission.class);
        // A missing or empty "permission.LIST" yields an empty set; each entry is cast to String
        // and resolved with Permission.lookup.
        if (perms != null && perms.length > 0)
            for (Object obj : perms) allPerms.add(Permission.lookup((String)obj));
        return allPerms;
    }

    public ExtensibleEnumSet<Privilege> getPrivileges() throws IOException, ServiceException {
        accessGroup.checkLive();
        conn.request(APIConstants.COMMAND_ACCESS_LIST_PERM);
        conn.writeEntry("level.level", getLevel());
        APIRequest resp = conn.call();

        Object[] perms = resp.getArray("permission.LIST");
        ExtensibleEnumSet<Privilege> allPerms = ExtensibleEnumSet.noneOf(Privilege.class);
        // Same reading as listPermissions, but entries are resolved as Privilege into an
        // extensible set.
        if (perms != null && perms.length > 0)
            for (Object obj : perms) allPerms.add(Privilege.lookup((String)obj));
        return allPerms;
    }

    public List<User> getMemberUsers() throws IOException, ServiceException {
        accessGroup.checkLive();
        conn.request(APIConstants.COMMAND_ACCESS_GET_USERS);
        conn.writeEntry("level.level", getLevel());
        APIRequest resp = conn.call();

        Object[] list = resp.getArray("user.LIST");
        // Unlike the group lists, a missing "user.LIST" is treated as an error rather than an
        // empty result.
        if (list == null)
            throw APIException.missing("user.LIST");
        List<User> users = new ArrayList<User>(list.length);
        for (Object o : list)
            users.add(new User(conn, new UserDBO().fromArray((Object[])o)));
        return users;
    }

    /** @deprecated see {@link #addMemberUserUuid(String)} */
    @Deprecated
    public void addMemberUser(int userId) throws IOException, ServiceException {
    	// Same legacy-id-to-UUID mapping as findByUser; an unmapped id fails before any request.
    	String userUuid = LegacyIdMap.getInstance().getUuidByLegacyId(userId);
    	if(TextUtils.isEmpty(userUuid)) throw APIException.invalid("User", "UUID").wrap();
    	addMemberUserUuid(userUuid);
    }
    
    public void addMemberUserUuid(String userUuid) throws IOException, ServiceException {
        accessGroup.checkLive();
        // A null or empty UUID is rejected locally before the request starts.
        checkUserUuid(userUuid);
        conn.request(APIConstants.COMMAND_ACCESS_ADD_USER);
        conn.writeEntry("level.level", getLevel());
        conn.writeEntry("access.useruuid", userUuid);
        conn.call();
    }

    /** @deprecated see {@link #deleteMemberUserUuid(String)} */
    @Deprecated
    public void deleteMemberUser(int userId) throws IOException, ServiceException {
    	String userUuid = LegacyIdMap.getInstance().getUuidByLegacyId(userId);
    	if(TextUtils.isEmpty(userUuid)) throw APIException.invalid("User", "UUID").wrap();
    	deleteMemberUserUuid(userUuid);
    }
    
    public void deleteMemberUserUuid(String userUuid) throws IOException, ServiceException {
        accessGroup.checkLive();
        checkUserUuid(userUuid);
        conn.request(APIConstants.COMMAND_ACCESS_DEL_USER);
        conn.writeEntry("level.level", getLevel());
        conn.writeEntry("access.useruuid", userUuid);
        conn.call();
    }

    public List<AccessGroup> getInheritedGroups() throws IOException, ServiceException {
        accessGroup.checkLive();
        conn.request(APIConstants.COMMAND_ACCESS_GET_GROUPS);
        conn.writeEntry("level.level", getLevel());
        APIRequest resp = conn.call();
        return getList(conn, resp);
    }

    /**
     * groupId is another group's level and must be positive; the group itself is sent as
     * "level.level".
     */
    public void addInheritedGroup(int groupId) throws IOException, ServiceException {
        accessGroup.checkLive();
        checkLevel(groupId);
        conn.request(APIConstants.COMMAND_ACCESS_ADD_GROUP);
        conn.writeEntry("level.level", getLevel());
        conn.writeEntry("access.groupid", groupId);
        conn.call();
    }

    public void deleteInheritedGroup(int groupId) throws IOException, ServiceException {
        accessGroup.checkLive();
        checkLevel(groupId);
        conn.request(APIConstants.COMMAND_ACCESS_DEL_GROUP);
        conn.writeEntry("level.level", getLevel());
        conn.writeEntry("access.groupid", groupId);
        conn.call();
    }

    public AccessGroup create() throws IOException, ServiceException {
        // Requires a record that is not yet live, the opposite check from update.
        accessGroup.checkDead();
        conn.request(APIConstants.COMMAND_ACCESS_ADD);
        // Sends the whole local record, including values set through the setters, under
        // "level.DBO".
        writeDBO();
        APIRequest resp = conn.call();
        // The returned record replaces the local one, so the level assigned by the service becomes
        // visible through getLevel.
        return wrap(readDBO(resp));
    }

    public AccessGroup update() throws IOException, ServiceException {
        accessGroup.checkLive();
        conn.request(APIConstants.COMMAND_ACCESS_UPD);
        writeDBO();
        APIRequest resp = conn.call();
        return wrap(readDBO(resp));
    }

    public void delete() throws IOException, ServiceException {
        // After deletion the local level is set to 0, so a second delete() fails in checkLevel
        // instead of sending a request.
        deleteById(conn, getLevel());
        accessGroup.setLevel(0);
    }

    public static void deleteById(APIClientConnection conn, int level) throws IOException, ServiceException {
        checkLevel(level);
        conn.request(APIConstants.COMMAND_ACCESS_DEL);
        conn.writeEntry("level.level", level);
        conn.call();
    }

    private static void checkLevel(int level) throws APIException {
        // Levels must be positive; 0 marks a deleted or not-yet-created group here.
        if (level <= 0) throw APIException.invalid("AccessGroup", "ID");
    }

    private static void checkUserUuid(String userUuid) throws APIException {
        if (TextUtils.isEmpty(userUuid)) throw APIException.invalid("User", "UUID");
    }

    @Deprecated
    private static void checkPerm(Permission perm) throws APIException {
        if (perm == null) throw APIException.badEnum(Permission.CLASS, null);
    }

    private static void checkPriv(Privilege priv) throws APIException {
        if (priv == null) throw APIException.badExtensibleEnum(Privilege.CLASS, null);
    }

    private static AccessGroup getGroup(APIClientConnection conn, APIRequest resp) throws APIException {
        AccessGroupDBO group = readDBO(resp);
        // Wraps the shared connection so the found group can issue its own requests.
        return group != null ? new AccessGroup(conn, group) : null;
    }

    private static AccessGroupDBO readDBO(APIRequest resp) throws APIException {
        Object[] array = resp.getArray("level.DBO");
        return array != null ? new AccessGroupDBO().fromArray(array) : null;
    }

    private void writeDBO() throws IOException {
        conn.writeEntry("level.DBO", accessGroup);
    }

    /**
     * Collects every non-negative level in the "level.LIST" text; null text gives an empty set.
     * For "3,7,-1,12" the matches are 3, 7, -1 and 12, -1 is skipped for its leading minus, and
     * bits 3, 7 and 12 are set.
     */
    private static BitSet getBitSet(APIRequest resp) {
        BitSet levels = new BitSet();
        String text = resp.getString("level.LIST");
        if (text == null) return levels;
        Matcher m = REGEX_NUMBER.matcher(text);
        while (m.find()) {
            String s = m.group();
            if (s.length() == 0 || s.charAt(0) == '-') continue;
            try {
                levels.set(Integer.parseInt(s));
            } catch (NumberFormatException nfe) {
                continue;
            }
        }
        return levels;
    }

    private static List<AccessGroup> getList(APIClientConnection conn, APIRequest resp) throws APIException {
        Object[] list = resp.getArray("level.LIST");
        // A missing list is read as no groups, giving a new empty list rather than null.
        if (list == null) return new ArrayList<AccessGroup>();
        List<AccessGroup> apiList = new ArrayList<AccessGroup>(list.length);
        for (Object group : list)
            apiList.add(new AccessGroup(conn, new AccessGroupDBO().fromArray((Object[])group)));
        return apiList;
    }

    public int getControlLevel() {
        return accessGroup.getControlLevel();
    }

    public boolean getDefault() {
        return accessGroup.getDefault();
    }

    public String getLdapDN() {
        return accessGroup.getLdapDN();
    }

    public int getLevel() {
        return accessGroup.getLevel();
    }

    public String getName() {
        return accessGroup.getName();
    }

    public void setControlLevel(int controlLevel) {
        // Setters change only the local record; nothing reaches the service until create or
        // update.
        accessGroup.setControlLevel(controlLevel);
    }

    public void setDefault(boolean def) {
        accessGroup.setDefault(def);
    }

    public void setLdapDN(String dn) {
        accessGroup.setLdapDN(dn);
    }

    public void setName(String name) {
        accessGroup.setName(name);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(getClass().getName());
        builder.append("[").append(accessGroup.toString()).append("]");
        return builder.toString();
    }
}
