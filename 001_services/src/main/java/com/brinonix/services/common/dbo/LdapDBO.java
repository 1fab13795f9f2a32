/*
 * Holds one directory-server login configuration as a UUID-keyed record and converts it to and
 * from positional Object arrays. There are two array layouts: a 19-slot one, and a 20-slot one
 * that adds the write-access group DN at index 13. The version-taking toArray and fromArray choose
 * between them by comparing the Version ordinal with V2011A, while the no-argument forms use only
 * the 20-slot layout. Reading an array writes the fields in place through the setters and returns
 * this instance, and diff reports changes against another instance through a DiffCallback.
 */
package com.brinonix.services.common.dbo;

import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.Version;
import com.brinonix.services.common.dbo.meta.DiffContext;
import com.brinonix.services.common.dbo.meta.Diffable;
import com.brinonix.services.common.dbo.meta.UUIDKeyedDBObject;
import com.brinonix.services.common.text.TextUtils;

/**
 * Most string fields start as empty strings rather than null, so their getters return "" until
 * set; authTypeUuid is the exception and starts as null.
 */
public final class LdapDBO extends UUIDKeyedDBObject<LdapDBO> implements Diffable<LdapDBO> {

    /**
     * Value returned by getTypeKey for every instance of this class.
     */
    public static final String TYPE_KEY = "LDAP";
    /**
     * Message key carried by the APIException that sanityCheck throws for an empty domain.
     */
    public static final String MSG_API_LOGIN_FAILED = "APILoginFailed";

    public static final String YES = "Yes";
    public static final String NO = "No";

    @Override
    public String getTypeKey() {
        return TYPE_KEY;
    }

    /**
     * An instance counts as live once it has a non-empty UUID, whatever its other fields hold.
     */
    @Override
    public boolean isLive() {
        return !TextUtils.isEmpty(getUuid());
    }

    private String domain = "";

    private String authTypeUuid = null;

    private String adminCN = "";

    private String authorizedGroupDN = "";

    /**
     * Starts true, so a fresh instance has bindUserAccount and searchesShouldRecurse enabled and
     * mapAccessGroups disabled until they are set or loaded.
     */
    private boolean bindUserAccount = true;

    private String displayName = "";

    private String distinguishedName = "";

    private String encryptedPassword = "";

    private String groupName = "";

    private String groupsSearchBase = "";

    private String groupsUniqueIdentifier = "";

    private String host = "";

    /**
     * Backing field for the WriteAccessGroupDN accessors; it has no getter or setter under its own
     * name, and toString, diff and the 20-slot array all label it WriteAccessGroupDN.
     */
    private String licensedGroupDN = "";

    private String mailName = "";

    private boolean mapAccessGroups = false;

    /**
     * Default scheme until a value is set or loaded.
     */
    private String protocol = "ldap";

    private String searchBase = "";

    private String uniqueIdentifier = "";

    private boolean searchesShouldRecurse = true;

    public String getAdminCN() {
        return adminCN;
    }

    public String getAuthorizedGroupDN() {
        return authorizedGroupDN;
    }

    public String getAuthTypeUuid() {
        return authTypeUuid;
    }

    public boolean getBindUserAccount() {
        return bindUserAccount;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDistinguishedName() {
        return distinguishedName;
    }

    public String getDomain() {
        return domain;
    }

    public String getEncryptedPassword() {
        return encryptedPassword;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getGroupsSearchBase() {
        return groupsSearchBase;
    }

    public String getGroupsUniqueIdentifier() {
        return groupsUniqueIdentifier;
    }

    public String getHost() {
        return host;
    }

    public String getMailName() {
        return mailName;
    }

    public boolean getMapAccessGroups() {
        return mapAccessGroups;
    }

    public String getProtocol() {
        return protocol;
    }

    public String getSearchBase() {
        return searchBase;
    }

    public boolean getSearchesShouldRecurse() {
        return searchesShouldRecurse;
    }

    public String getUniqueIdentifier() {
        return uniqueIdentifier;
    }

    /**
     * Returns licensedGroupDN; this is the only read access to that field.
     */
    public String getWriteAccessGroupDN() {
        return licensedGroupDN;
    }

    public void setAdminCN(String adminCN) {
        this.adminCN = adminCN;
    }

    public void setAuthorizedGroupDN(String authorizedGroupDN) {
        this.authorizedGroupDN = authorizedGroupDN;
    }

    public void setAuthTypeUuid(String newAuthTypeUuid) {
        this.authTypeUuid = newAuthTypeUuid;
    }

    public void setBindUserAccount(boolean bindUserAccount) {
        this.bindUserAccount = bindUserAccount;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setDistinguishedName(String distinguishedName) {
        this.distinguishedName = distinguishedName;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setEncryptedPassword(String encryptedPassword) {
        this.encryptedPassword = encryptedPassword;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setGroupsSearchBase(String groupsSearchBase) {
        this.groupsSearchBase = groupsSearchBase;
    }

    public void setGroupsUniqueIdentifier(String groupsUniqueIdentifier) {
        this.groupsUniqueIdentifier = groupsUniqueIdentifier;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setMailName(String mailName) {
        this.mailName = mailName;
    }

    public void setMapAccessGroups(boolean mapAccessGroups) {
        this.mapAccessGroups = mapAccessGroups;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public void setSearchBase(String searchBase) {
        this.searchBase = searchBase;
    }

    public void setSearchesShouldRecurse(boolean shouldRecurse) {
        this.searchesShouldRecurse = shouldRecurse;
    }

    public void setUniqueIdentifier(String uniqueIdentifier) {
        this.uniqueIdentifier = uniqueIdentifier;
    }

    public void setWriteAccessGroupDN(String licensedGroupDN) {
        this.licensedGroupDN = licensedGroupDN;
    }

    /**
     * Static check on a caller-supplied domain, independent of any instance: an empty domain is
     * rejected with an APIException keyed MSG_API_LOGIN_FAILED, and a non-empty one returns
     * normally.
     */
    public static void sanityCheck(String domain) throws APIException {
        if (TextUtils.isEmpty(domain)) {
            throw new APIException(MSG_API_LOGIN_FAILED);
        }

    }

    /**
     * Treats this instance as the before state and after as the new state, wrapping cb in one
     * DiffContext and passing each field's label with its old and new values in a fixed order;
     * uuid and authTypeUuid are not passed. after must be non-null because its getters are called
     * directly.
     */
    @Override
    public void diff(LdapDBO after, DiffCallback cb) {
        DiffContext diff = new DiffContext(cb);
        diff.diff("Domain", getDomain(), after.getDomain());
        diff.diff("AdminCN", getAdminCN(), after.getAdminCN());
        diff.diff("AuthorizedGroupDN", getAuthorizedGroupDN(), after.getAuthorizedGroupDN());
        diff.diff("BindUserAccount", getBindUserAccount(), after.getBindUserAccount());
        diff.diff("DisplayName", getDisplayName(), after.getDisplayName());
        diff.diff("DistinguishedName", getDistinguishedName(), after.getDistinguishedName());
        // The password goes through diffSecure instead of diff, and it is labelled Password rather
        // than by its field name.
        diff.diffSecure("Password", getEncryptedPassword(), after.getEncryptedPassword());
        diff.diff("GroupName", getGroupName(), after.getGroupName());
        diff.diff("GroupsSearchBase", getGroupsSearchBase(), after.getGroupsSearchBase());
        diff.diff("GroupsUniqueIdentifier", getGroupsUniqueIdentifier(), after.getGroupsUniqueIdentifier());
        diff.diff("Host", getHost(), after.getHost());
        diff.diff("MailName", getMailName(), after.getMailName());
        diff.diff("MapAccessGroups", getMapAccessGroups(), after.getMapAccessGroups());
        diff.diff("Protocol", getProtocol(), after.getProtocol());
        diff.diff("SearchBase", getSearchBase(), after.getSearchBase());
        diff.diff("SearchesShouldRecurse", getSearchesShouldRecurse(), after.getSearchesShouldRecurse());
        diff.diff("UniqueIdentifier", getUniqueIdentifier(), after.getUniqueIdentifier());
        diff.diff("WriteAccessGroupDN", getWriteAccessGroupDN(), after.getWriteAccessGroupDN());
    }

    /**
     * Writes ClassName[uuid=...,field=...] with commas and no spaces, with uuid first and then
     * every field; 1024 is only the builder's starting capacity.
     */
    @Override
    public String toString() {
        return new StringBuilder(1024)
                .append(getClass().getSimpleName())
                .append('[')
                .append("uuid=").append(getUuid())
                .append(',').append("domain=").append(getDomain())
                .append(',').append("authTypeUuid=").append(getAuthTypeUuid())
                .append(',').append("adminCN=").append(getAdminCN())
                .append(',').append("authorizedGroupDN=").append(getAuthorizedGroupDN())
                .append(',').append("bindUserAccount=").append(getBindUserAccount())
                .append(',').append("displayName=").append(getDisplayName())
                .append(',').append("distinguishedName=").append(getDistinguishedName())
                .append(',').append("encryptedPassword=").append(getEncryptedPassword())
                .append(',').append("groupName=").append(getGroupName())
                .append(',').append("groupsSearchBase=").append(getGroupsSearchBase())
                .append(',').append("groupsUniqueIdentifier=").append(getGroupsUniqueIdentifier())
                .append(',').append("host=").append(getHost())
                .append(',').append("mailName=").append(getMailName())
                .append(',').append("mapAccessGroups=").append(getMapAccessGroups())
                .append(',').append("protocol=").append(getProtocol())
                .append(',').append("searchBase=").append(getSearchBase())
                .append(',').append("searchesShouldRecurse=").append(getSearchesShouldRecurse())
                .append(',').append("uniqueIdentifier=").append(getUniqueIdentifier())
                .append(',').append("writeAccessGroupDN=").append(getWriteAccessGroupDN())
                .append(']').toString();
    }

    /**
     * Layout for versions before V2011A, with 19 slots: uuid, domain, authTypeUuid, adminCN,
     * authorizedGroupDN, bindUserAccount, displayName, distinguishedName, encryptedPassword,
     * groupName, groupsSearchBase, groupsUniqueIdentifier, host, mailName, mapAccessGroups,
     * protocol, searchBase, searchesShouldRecurse, uniqueIdentifier. The write-access group DN has
     * no slot here.
     */
    private Object[] toArrayV1() {
        return new Object[] { getUuid(), getDomain(), getAuthTypeUuid(), getAdminCN(), getAuthorizedGroupDN(), getBindUserAccount(), getDisplayName(), getDistinguishedName(),
                getEncryptedPassword(), getGroupName(), getGroupsSearchBase(), getGroupsUniqueIdentifier(), getHost(), getMailName(), getMapAccessGroups(), getProtocol(), getSearchBase(),
                getSearchesShouldRecurse(), getUniqueIdentifier() };
    }

    /**
     * Reverse of toArrayV1, reading the same 19 indexes after checkArray is given that length.
     * Because there is no slot for the write-access group DN, that field keeps whatever value this
     * instance already had.
     */
    private LdapDBO fromArrayV1(Object[] data) throws APIException {
        checkArray(19, data);
        // Each slot is converted with TextUtils, and the field's current value is passed as the
        // second argument; on a fresh object those are the declared defaults.
        setUuid(TextUtils.toString(data[0], getUuid()));
        setDomain(TextUtils.toString(data[1], getDomain()));
        setAuthTypeUuid(TextUtils.toString(data[2], getAuthTypeUuid()));
        setAdminCN(TextUtils.toString(data[3], getAdminCN()));
        setAuthorizedGroupDN(TextUtils.toString(data[4], getAuthorizedGroupDN()));
        setBindUserAccount(TextUtils.toBoolean(data[5], getBindUserAccount()));
        setDisplayName(TextUtils.toString(data[6], getDisplayName()));
        setDistinguishedName(TextUtils.toString(data[7], getDistinguishedName()));
        setEncryptedPassword(TextUtils.toString(data[8], getEncryptedPassword()));
        setGroupName(TextUtils.toString(data[9], getGroupName()));
        setGroupsSearchBase(TextUtils.toString(data[10], getGroupsSearchBase()));
        setGroupsUniqueIdentifier(TextUtils.toString(data[11], getGroupsUniqueIdentifier()));
        setHost(TextUtils.toString(data[12], getHost()));
        setMailName(TextUtils.toString(data[13], getMailName()));
        setMapAccessGroups(TextUtils.toBoolean(data[14], getMapAccessGroups()));
        setProtocol(TextUtils.toString(data[15], getProtocol()));
        setSearchBase(TextUtils.toString(data[16], getSearchBase()));
        setSearchesShouldRecurse(TextUtils.toBoolean(data[17], getSearchesShouldRecurse()));
        setUniqueIdentifier(TextUtils.toString(data[18], getUniqueIdentifier()));
        return this;
    }

    /**
     * Current layout, with 20 slots. It matches toArrayV1 up to host at index 12, then places the
     * write-access group DN at 13, which moves mailName to 14 and uniqueIdentifier to 19. For
     * example, mailName is at index 13 in the older layout and at 14 here, so the writer and the
     * reader must agree on the version.
     */
    private Object[] toArrayV2011A() {
        return new Object[] { getUuid(), getDomain(), getAuthTypeUuid(), getAdminCN(), getAuthorizedGroupDN(), getBindUserAccount(), getDisplayName(), getDistinguishedName(),
                getEncryptedPassword(), getGroupName(), getGroupsSearchBase(), getGroupsUniqueIdentifier(), getHost(), getWriteAccessGroupDN(), getMailName(), getMapAccessGroups(),
                getProtocol(), getSearchBase(), getSearchesShouldRecurse(), getUniqueIdentifier() };
    }

    /**
     * Mirror of toArrayV2011A, so every index must match that method's order. Adding a field means
     * changing both methods and the length given to checkArray.
     */
    private LdapDBO fromArrayV2011A(Object[] data) throws APIException {
        checkArray(20, data);
        setUuid(TextUtils.toString(data[0], getUuid()));
        setDomain(TextUtils.toString(data[1], getDomain()));
        setAuthTypeUuid(TextUtils.toString(data[2], getAuthTypeUuid()));
        setAdminCN(TextUtils.toString(data[3], getAdminCN()));
        setAuthorizedGroupDN(TextUtils.toString(data[4], getAuthorizedGroupDN()));
        setBindUserAccount(TextUtils.toBoolean(data[5], getBindUserAccount()));
        setDisplayName(TextUtils.toString(data[6], getDisplayName()));
        setDistinguishedName(TextUtils.toString(data[7], getDistinguishedName()));
        setEncryptedPassword(TextUtils.toString(data[8], getEncryptedPassword()));
        setGroupName(TextUtils.toString(data[9], getGroupName()));
        setGroupsSearchBase(TextUtils.toString(data[10], getGroupsSearchBase()));
        setGroupsUniqueIdentifier(TextUtils.toString(data[11], getGroupsUniqueIdentifier()));
        setHost(TextUtils.toString(data[12], getHost()));
        setWriteAccessGroupDN(TextUtils.toString(data[13], getWriteAccessGroupDN()));
        setMailName(TextUtils.toString(data[14], getMailName()));
        setMapAccessGroups(TextUtils.toBoolean(data[15], getMapAccessGroups()));
        setProtocol(TextUtils.toString(data[16], getProtocol()));
        setSearchBase(TextUtils.toString(data[17], getSearchBase()));
        setSearchesShouldRecurse(TextUtils.toBoolean(data[18], getSearchesShouldRecurse()));
        setUniqueIdentifier(TextUtils.toString(data[19], getUniqueIdentifier()));
        return this;
    }

    /**
     * The unversioned form produces only the 20-slot layout.
     */
    @Override
    public Object[] toArray() {
        return toArrayV2011A();
    }

    @Override
    public Object[] toArray(Version version) {
        // Depends on the declaration order of Version: V2011A and every constant declared after it
        // get 20 slots, and each earlier one gets 19. A null version fails at ordinal().
        if (version.ordinal() >= Version.V2011A.ordinal()) {
            return toArrayV2011A();
        }

        return toArrayV1();
    }

    /**
     * The unversioned read expects the 20-slot layout, so a 19-slot array has to go through the
     * versioned overload with an earlier Version.
     */
    @Override
    public LdapDBO fromArray(Object[] data) throws APIException {
        return fromArrayV2011A(data);
    }

    @Override
    public LdapDBO fromArray(Object[] data, Version version) throws APIException {
        // Uses the same ordinal cutoff as toArray(Version), so an array written for a given
        // version is read back with the matching layout when that same version is supplied.
        if (version.ordinal() >= Version.V2011A.ordinal()) {
            return fromArrayV2011A(data);
        }

        return fromArrayV1(data);
    }

}
