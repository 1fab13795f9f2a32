/*
 * Client-side wrapper over an LdapDBO that looks up, creates, changes and deletes LDAP domain
 * settings through an APIClientConnection. Static finders send one command and read either a plain
 * list of domain strings or a single "ldap.DBO" record, while findDefault and makeDefault read and
 * set which record the server treats as the default. Instance methods send the held DBO and
 * replace it with the server's returned copy. Each exchange on the shared connection follows the
 * same order: request names the command, writeEntry adds parameters, and call sends them and
 * returns the reply. Getters and setters only touch the held DBO, so edits stay local until create
 * or update.
 */
package com.brinonix.services.client.dbo;

import com.brinonix.services.client.api.APIClientConnection;
import com.brinonix.services.common.ServiceException;
import com.brinonix.services.common.api.APIConstants;
import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.APIRequest;
import com.brinonix.services.common.dbo.LdapDBO;
import com.brinonix.services.common.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LDAP {
	
	public static final Class<LDAP> CLASS = LDAP.class;
	
	/**
	 * Current record. It is never null, because the constructor fills in an empty DBO and wrap
	 * ignores null.
	 */
	private LdapDBO ldap;
	private final APIClientConnection conn;

	public LDAP(APIClientConnection conn) {
		this(conn, null);
	}

	private LDAP(APIClientConnection conn, LdapDBO ldap) {
		if (ldap == null) {
			ldap = new LdapDBO();
		}
		this.conn = conn;
		this.ldap = ldap;
	}
	
	/**
	 * Keeps the local record when the server returns none, and returns this so that create and
	 * update can be chained.
	 */
	private LDAP wrap(LdapDBO newLdap) {
		if (newLdap != null) {
			ldap = newLdap;
		}
		return this;
	}

	/**
	 * Returns domain names as strings, not LDAP wrappers, and an empty list when the reply has no
	 * "ldap.LIST" entry. Each element is cast to String.
	 */
	public static List<String> findAllDomains(APIClientConnection conn) throws IOException, ServiceException {
		conn.request(APIConstants.COMMAND_LDAP_FIND_ALL);
		APIRequest resp = conn.call();
		Object[] list = resp.getArray("ldap.LIST");
		if (list == null) {
			return new ArrayList<String>();
		}
		List<String> domains = new ArrayList<String>(list.length);
		for (Object domain : list) {
			domains.add((String) domain);
		}
		return domains;
	}
	
	/**
	 * Returns null when the reply carries no "ldap.DBO" record.
	 */
	public static LDAP findByDomain(APIClientConnection conn, String domain) throws IOException, ServiceException {
		conn.request(APIConstants.COMMAND_LDAP_FIND_DOMAIN);
		conn.writeEntry("ldap.domain", domain);
		return readLDAP(conn, conn.call());
	}
	
	public static LDAP findByUuid(APIClientConnection conn, String uuid) throws IOException, ServiceException {
		conn.request(APIConstants.COMMAND_LDAP_FIND_UUID);
		conn.writeEntry("ldap.uuid", uuid);
		return readLDAP(conn, conn.call());
	}
	
	/**
	 * Takes two round trips. The first fetches the default uuid; if that is missing or empty, null
	 * is returned and no second request is made. Otherwise findByUuid fetches the record, and it
	 * can still return null if the reply has no record.
	 */
	public static LDAP findDefault(APIClientConnection conn) throws IOException, ServiceException {
		conn.request(APIConstants.COMMAND_LDAP_GET_DEFAULT_UUID);
		APIRequest req = conn.call();
		String uuid = req.getString("ldap.uuid", null);
		return TextUtils.isEmpty(uuid) ? null : findByUuid(conn, uuid);
	}
	
	/**
	 * Only the uuid is sent and the reply is not read, so nothing local changes.
	 */
	public static void makeDefault(APIClientConnection conn, String uuid) throws IOException, ServiceException {
		conn.request(APIConstants.COMMAND_LDAP_SET_DEFAULT_UUID);
		conn.writeEntry("ldap.uuid", uuid);
		conn.call();
	}
	
	/*
	 * Instance methods
	 */
	
	public LDAP create() throws IOException, ServiceException {
		// Sends the whole DBO under "ldap.DBO". The server's copy then replaces local state; if
		// the reply has none, local state stays as it was.
		conn.request(APIConstants.COMMAND_LDAP_ADD);
		writeDBO();
		return wrap(readDBO(conn.call()));
	}
	
	/**
	 * Same exchange as create with the update command.
	 */
	public LDAP update() throws IOException, ServiceException {
		conn.request(APIConstants.COMMAND_LDAP_UPD);
		writeDBO();
		return wrap(readDBO(conn.call()));
	}
	
	public void delete() throws IOException, ServiceException {
		conn.request(APIConstants.COMMAND_LDAP_DEL);
		// Identifies the record by uuid alone; the held DBO is not changed by the call.
		conn.writeEntry("ldap.uuid", ldap.getUuid());
		conn.call();
	}
	
	
	/**
	 * Wraps the reply's record directly through the private constructor, or returns null when
	 * there is none.
	 */
	private static LDAP readLDAP(APIClientConnection conn, APIRequest req) throws APIException {
		LdapDBO ldap = readDBO(req);
		return ldap != null ? new LDAP(conn, ldap) : null;
	}
	/**
	 * Must follow request, so that the entry joins the command being built.
	 */
	private void writeDBO() throws IOException {
		conn.writeEntry("ldap.DBO", ldap);
	}
	/**
	 * Shared by both finders, create and update, so each reads the single record from the same
	 * key.
	 */
	private static LdapDBO readDBO(APIRequest resp) throws APIException {
		Object[] data = resp.getArray("ldap.DBO");
		return data == null ? null : new LdapDBO().fromArray(data);
	}
	
	/*
	 * 	Get Methods
	 */
	
	public String getAdminCN() {
		return ldap.getAdminCN();
	}
	public String getAuthorizedGroupDN() {
		return ldap.getAuthorizedGroupDN();
	}
	public boolean getBindUserAccount() {
		return ldap.getBindUserAccount();
	}
	public String getDisplayName() {
		return ldap.getDisplayName();
	}
	public String getDistinguishedName() {
		return ldap.getDistinguishedName();
	}
	public String getDomain() {
		return ldap.getDomain();
	}
	/**
	 * Returns the value exactly as stored in the DBO; this class does no encryption or decryption
	 * itself.
	 */
	public String getEncryptedPassword() {
		return ldap.getEncryptedPassword();
	}
	public String getGroupName() {
		return ldap.getGroupName();
	}
	public String getGroupsSearchBase() {
		return ldap.getGroupsSearchBase();
	}
	public String getGroupsUniqueIdentifier() {
		return ldap.getGroupsUniqueIdentifier();
	}
	public String getHost() {
		return ldap.getHost();
	}
	public String getMailName() {
		return ldap.getMailName();
	}
	public boolean getMapAccessGroups() {
		return ldap.getMapAccessGroups();
	}
	public String getSearchBase() {
		return ldap.getSearchBase();
	}
	public String getUniqueIdentifier() {
		return ldap.getUniqueIdentifier();
	}
	public String getUuid() {
		return ldap.getUuid();
	}
	
	/*
	 * 	Set Methods
	 */
	
	public void setAdminCN(String adminCN) {
		ldap.setAdminCN(adminCN);
	}
	public void setAuthorizedGroupDN(String authorizedGroupDN) {
		ldap.setAuthorizedGroupDN(authorizedGroupDN);
	}
	public void setBindUserAccount(boolean bindUserAccount) {
		ldap.setBindUserAccount(bindUserAccount);
	}
	public void setDisplayName(String displayName) {
		ldap.setDisplayName(displayName);
	}
	public void setDistinguishedName(String distinguishedName) {
		ldap.setDistinguishedName(distinguishedName);
	}
	public void setDomain(String domain) {
		ldap.setDomain(domain);
	}
	/**
	 * Stores the string as given; nothing here transforms it before create or update sends it.
	 */
	public void setEncryptedPassword(String encryptedPassword) {
		ldap.setEncryptedPassword(encryptedPassword);
	}
	public void setGroupName(String groupName) {
		ldap.setGroupName(groupName);
	}
	public void setGroupsSearchBase(String groupsSearchBase) {
		ldap.setGroupsSearchBase(groupsSearchBase);
	}
	public void setGroupsUniqueIdentifier(String groupsUniqueIdentifier) {
		ldap.setGroupsUniqueIdentifier(groupsUniqueIdentifier);
	}
	public void setHost(String host) {
		ldap.setHost(host);
	}
	public void setMailName(String mailName) {
		ldap.setMailName(mailName);
	}
	public void setMapAccessGroups(boolean mapAccessGroups) {
		ldap.setMapAccessGroups(mapAccessGroups);
	}
	public void setSearchBase(String searchBase) {
		ldap.setSearchBase(searchBase);
	}
	public void setUniqueIdentifier(String uniqueIdentifier) {
		ldap.setUniqueIdentifier(uniqueIdentifier);
	}
	
	@Override
	public String toString() {
		// Gives the class name followed by the DBO's own text in brackets.
		StringBuilder builder = new StringBuilder(getClass().getName());
		builder.append("[");
		builder.append(ldap.toString());
		builder.append("]");
		return builder.toString();
	}
	
	

}
