/*
 * Holds a set of LDAP settings (host, protocol, search bases, identifiers, names and three flags)
 * and converts them to and from an 18-element array. Values reach the fields in three ways. Plain
 * setters store them directly. The LdapProperty enum maps a text code such as "memberof" to one
 * getter and setter pair and renders booleans as "Yes" or "No". fromArray reads a fixed positional
 * layout that toArray writes back in the same order. The record counts as live only once a
 * non-empty live domain is stored, and neither domain nor live domain can be reached through
 * LdapProperty.
 */
package com.brinonix.services.common.dbo;

import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.text.TextUtils;

import java.util.HashMap;

/**
 * Every field starts non-null, either as an empty string or a fixed default, so getters return
 * null only after a caller has stored null through a setter or fromArray.
 */
public class LdapDBO extends DBObject
{
	// Static constants

	public static final String TYPE_KEY = "LDAP";

	@Override
    public String getTypeKey()
	{
		return TYPE_KEY;
	}

	/**
	 * Only liveDomain decides this. It is set by setLiveDomain or by element 17 of fromArray and
	 * never through LdapProperty, so filling in every other setting still leaves the record not
	 * live.
	 */
	@Override
    public boolean isLive() {
		// Live only once a live domain has been set.
		return !TextUtils.isEmpty(liveDomain);
	}


	// Instance Fields

	private String domain                = "";
	private String adminCN               = "";
	private String authorizedGroupDN     = "";
	/**
	 * Starts as true, but LdapProperty.BIND_USER_ACCOUNT passes false as the second argument to
	 * TextUtils.toBoolean, so the initializer and the enum path disagree on the fallback.
	 */
	private boolean bindUserAccount      = true;
	private String displayName           = "";
	private String distinguishedName     = "";
	/**
	 * LdapProperty reads and writes this field under the code "admin_password"; this class stores
	 * and returns the text exactly as given.
	 */
	private String encryptedPassword     = "";
	private String groupName             = "";
	private String groupsSearchBase      = "";
	private String groupsUniqueIdentifier= "";
	private String host                  = "";
	private String mailName              = "";
	private boolean mapAccessGroups      = false;
	/**
	 * The only string field with a non-empty default; all the others start as "".
	 */
	private String protocol              = "ldap";
	private String searchBase            = "";
	private String uniqueIdentifier      = "";
	/**
	 * Kept apart from domain: isLive reads only this field, and it takes the last position, index
	 * 17, in the array layout.
	 */
	private String liveDomain            = "";
	/**
	 * Starts as true, and LdapProperty.SEARCHES_SHOULD_RECURSE also passes true to
	 * TextUtils.toBoolean, unlike the other two boolean properties, which pass false.
	 */
	private boolean searchesShouldRecurse = true;


	// Constants

	public static final String ADMIN_CN_KEY                 = "admin_cn";
	/**
	 * These strings repeat the code literals given to the LdapProperty constants
	 * (AUTHORIZED_GROUP_DN_KEY and LdapProperty.AUTHORIZED_GROUP_DN both use "memberof"). The enum
	 * does not reference them, so editing one side leaves the other unchanged.
	 */
	public static final String ADMIN_PASSWORD_KEY           = "admin_password";
	public static final String AUTHORIZED_GROUP_DN_KEY      = "memberof";
	public static final String BIND_USER_ACCOUNT_KEY        = "user_bind";
	public static final String DISPLAY_NAME_KEY             = "displayname";
	public static final String DISTINGUISHED_NAME_KEY       = "distinguishedname";
	public static final String GROUP_SEARCH_BASE_KEY        = "group_search_base";
	public static final String GROUP_UNIQUE_IDENTIFIER_KEY  = "group_unique_identifier";
	public static final String GROUP_NAME_KEY               = "groupname";
	public static final String HOST_KEY                     = "host";
	public static final String MAIL_NAME_KEY                = "mailname";
	public static final String MAP_ACCESS_GROUPS_KEY        = "access_groups";
	public static final String PROTOCOL_KEY                 = "protocol";
	public static final String SEARCH_BASE_KEY              = "search_base";
	public static final String SEARCHES_SHOULD_RECURSE_KEY  = "searches_should_recurse";
	public static final String UNIQUE_IDENTIFIER_KEY        = "unique_identifier";
	/**
	 * Text returned by the LdapProperty getters of the three boolean fields: true gives "Yes" and
	 * false gives "No".
	 */
	public static final String YES                          = "Yes";
	public static final String NO                           = "No";

	/**
	 * Reflection interface for LdapProperty.
	 */
	public String get(LdapProperty prop)
	{
		// Dispatches to the constant's own get override; for example, get(LdapProperty.HOST)
		// returns getHost().
		return prop.get(this);
	}

	/**
	 * Reflection interface for LdapProperty.
	 */
	public void set(LdapProperty prop, String value)
	{
		// Dispatches to the constant's own set override; for boolean properties the text is first
		// converted with TextUtils.toBoolean.
		prop.set(this, value);
	}

	/**
	 * Defines all LDAP Configuration Parameters.
	 */
	public enum LdapProperty
	{

		// ENUM VALUES
		// code                         get                          set
		//-----------------------------------------------------------------------------------------
		ADMIN_CN                 ("admin_cn"                 ) {
			// Each constant overrides get and set with direct calls to one accessor pair, and the
			// string in parentheses is the key that fromObject looks up.
			@Override public String get(LdapDBO dbo) { return dbo.getAdminCN(); }
			@Override public void set(LdapDBO dbo, String value) { dbo.setAdminCN(value);}},

		/**
		 * The "admin_password" code is backed by the encryptedPassword field and passes the value
		 * through unchanged.
		 */
		ADMIN_PASSWORD           ("admin_password"           ) {
			@Override public String get(LdapDBO dbo) { return dbo.getEncryptedPassword(); }
			@Override public void set(LdapDBO dbo, String value) { dbo.setEncryptedPassword(value);}},

		AUTHORIZED_GROUP_DN      ("memberof"                 ) {
			@Override public String get(LdapDBO dbo) { return dbo.getAuthorizedGroupDN(); }
			@Override public void set(LdapDBO dbo, String value) { dbo.setAuthorizedGroupDN(value);}},

		/**
		 * Reads return YES or NO, while writes parse the text with TextUtils.toBoolean using false
		 * as the second argument.
		 */
		BIND_USER_ACCOUNT        ("user_bind"                ) {
			@Override public String get(LdapDBO dbo) { return dbo.getBindUserAccount() ? YES : NO; }
			@Override public void set(LdapDBO dbo, String value) { dbo.setBindUserAccount(TextUtils.toBoolean(value, false));}},

		DISPLAY_NAME             ("displayname"              ) {
			@Override public String get(LdapDBO dbo) { return dbo.getDisplayName(); }
			@Override public void set(LdapDBO dbo, String value) { dbo.setDisplayName(value);}},

		DISTINGUISHED_NAME       ("distinguishedname"        ) {
			@Override public String get(LdapDBO dbo) { return dbo.getDistinguishedName(); }
			@Override public void set(LdapDBO dbo, String value) { dbo.setDistinguishedName(value);}},

		GROUP_NAME               ("groupname"                ) {
			@Override public String get(LdapDBO dbo) { return dbo.getGroupName(); }
			@Override public void set(LdapDBO dbo, String value) { dbo.setGroupName(value);}},

		GROUP_SEARCH_BASE        ("group_search_base"        ) {
			@Override public String get(LdapDBO dbo) { return dbo.getGroupsSearchBase(); }
			@Override public void set(LdapDBO dbo, String value) { dbo.setGroupsSearchBase(value);}},

		GROUP_UNIQUE_IDENTIFIER  ("group_unique_identifier"  ) {
			@Override public String get(LdapDBO dbo) { return dbo.getGroupsUniqueIdentifier(); }
			@Override public void set(LdapDBO dbo, String value) { dbo.setGroupsUniqueIdentifier(value);}},

		HOST                     ("host"                     ) {
			@Override public String get(LdapDBO dbo) { return dbo.getHost(); }
			@Override public void set(LdapDBO dbo, String value) { dbo.setHost(value);}},

		MAIL_NAME                ("mailname"                 ) {
			@Override public String get(LdapDBO dbo) { return dbo.getMailName(); }
			@Override public void set(LdapDBO dbo, String value) { dbo.setMailName(value);}},

		MAP_ACCESS_GROUPS        ("access_groups"            ) {
			@Override public String get(LdapDBO dbo) { return dbo.getMapAccessGroups() ? YES : NO; }
			@Override public void set(LdapDBO dbo, String value) { dbo.setMapAccessGroups(TextUtils.toBoolean(value, false));}},

		PROTOCOL                 ("protocol"                 ) {
			@Override public String get(LdapDBO dbo) { return dbo.getProtocol(); }
			@Override public void set(LdapDBO dbo, String value) { dbo.setProtocol(value);}},

		SEARCH_BASE              ("search_base"              ) {
			@Override public String get(LdapDBO dbo) { return dbo.getSearchBase(); }
			@Override public void set(LdapDBO dbo, String value) { dbo.setSearchBase(value);}},

		/**
		 * Same Yes/No pattern as the other flags, but it passes true, which matches this field's
		 * initializer.
		 */
		SEARCHES_SHOULD_RECURSE  ("searches_should_recurse"  ) {
			@Override public String get(LdapDBO dbo) { return dbo.getSearchesShouldRecurse() ? YES : NO; }
			@Override public void set(LdapDBO dbo, String value) { dbo.setSearchesShouldRecurse(TextUtils.toBoolean(value, true));}},

		UNIQUE_IDENTIFIER        ("unique_identifier"        ) {
			@Override public String get(LdapDBO dbo) { return dbo.getUniqueIdentifier(); }
			@Override public void set(LdapDBO dbo, String value) { dbo.setUniqueIdentifier(value);}};

		private final String code;

		private LdapProperty(String code)
		{
			this.code = code;
		}

		public String getCode()
		{
			return this.code;
		}

		/**
		 * Filled in a static block rather than in the constructor because an enum's static fields
		 * are still uninitialized while its constants are built, so a put from the constructor
		 * would throw NullPointerException.
		 */
		private static final HashMap<String, LdapProperty> MAP = new HashMap<String, LdapProperty>();
		static
		{
			for (LdapProperty prop : LdapProperty.values())
			{
				// All codes are distinct, so each put adds an entry; a repeated code would
				// silently replace the earlier constant.
				MAP.put(prop.code, prop);
			}
		}
		/**
		 * Looks up by equals on the given object, so only a String equal to a code matches.
		 * fromObject("memberof") gives AUTHORIZED_GROUP_DN, while an unknown code, a non-String or
		 * null gives null.
		 */
		public static LdapProperty fromObject(Object o)
		{
			return MAP.get(o);
		}

		public static final Class<LdapProperty> CLASS = LdapProperty.class;

		/**
		 * Implemented by each constant above; set receives raw text, and each override decides how
		 * to convert it.
		 */
		public abstract String get(LdapDBO dbo) ;
		public abstract void set(LdapDBO dbo, String value) ;

	}


	// Accessors

	public String getAdminCN()
	{
		return adminCN;
	}

	public String getAuthorizedGroupDN()
	{
		return authorizedGroupDN;
	}

	public boolean getBindUserAccount()
	{
		return bindUserAccount;
	}

	public String getDisplayName()
	{
		return displayName;
	}

	public String getDistinguishedName()
	{
		return distinguishedName;
	}

	public String getDomain()
	{
		return domain;
	}

	public String getEncryptedPassword()
	{
		return encryptedPassword;
	}

	public String getGroupName()
	{
		return groupName;
	}

	public String getGroupsSearchBase()
	{
		return groupsSearchBase;
	}

	public String getGroupsUniqueIdentifier()
	{
		return groupsUniqueIdentifier;
	}

	public String getHost()
	{
		return host;
	}

	public String getLiveDomain()
	{
		return liveDomain;
	}

	public String getMailName()
	{
		return mailName;
	}

	public boolean getMapAccessGroups()
	{
		return mapAccessGroups;
	}

	public String getProtocol()
	{
		return protocol;
	}

	public String getSearchBase()
	{
		return searchBase;
	}

	public boolean getSearchesShouldRecurse()
	{
		return searchesShouldRecurse;
	}

	public String getUniqueIdentifier()
	{
		return uniqueIdentifier;
	}

		public void setAdminCN(String adminCN)
	{
		this.adminCN = adminCN;
	}

	public void setAuthorizedGroupDN(String authorizedGroupDN)
	{
		this.authorizedGroupDN = authorizedGroupDN;
	}

	public void setBindUserAccount(boolean bindUserAccount)
	{
		this.bindUserAccount = bindUserAccount;
	}

	public void setDisplayName(String displayName)
	{
		this.displayName = displayName;
	}

	public void setDistinguishedName(String distinguishedName)
	{
		this.distinguishedName = distinguishedName;
	}

	public void setDomain(String domain)
	{
		this.domain = domain;
	}

	public void setEncryptedPassword(String encryptedPassword)
	{
		this.encryptedPassword = encryptedPassword;
	}

	public void setGroupName(String groupName)
	{
		this.groupName = groupName;
	}

	public void setGroupsSearchBase(String groupsSearchBase)
	{
		this.groupsSearchBase = groupsSearchBase;
	}

	public void setGroupsUniqueIdentifier(String groupsUniqueIdentifier)
	{
		this.groupsUniqueIdentifier = groupsUniqueIdentifier;
	}

	public void setHost(String host)
	{
		this.host = host;
	}

	/**
	 * A non-empty value here makes isLive return true; a value TextUtils.isEmpty counts as empty
	 * makes it false again.
	 */
	public void setLiveDomain(String liveDomain)
	{
		this.liveDomain = liveDomain;
	}

	public void setMailName(String mailName)
	{
		this.mailName = mailName;
	}

	public void setMapAccessGroups(boolean mapAccessGroups)
	{
		this.mapAccessGroups = mapAccessGroups;
	}

	public void setProtocol(String protocol)
	{
		this.protocol = protocol;
	}

	public void setSearchBase(String searchBase)
	{
		this.searchBase = searchBase;
	}

	public void setSearchesShouldRecurse(boolean shouldRecurse)
	{
		this.searchesShouldRecurse = shouldRecurse;
	}

	public void setUniqueIdentifier(String uniqueIdentifier)
	{
		this.uniqueIdentifier = uniqueIdentifier;
	}


	// Utility
	public static void sanityCheck(String name) throws APIException
	{
		// Static, so a name can be checked before any instance exists; an empty name raises
		// APIException carrying the "LDAPBadId" key and the rejected value.
		if (TextUtils.isEmpty(name))
		{
			throw new APIException("LDAPBadId", name);
		}
	}

	/**
	 * Provides a debugging string.
	 */
	@Override
    public String toString()
	{
		// Lists every field, domain first and liveDomain last, in the same order as toArray;
		// booleans print as true or false here, not as Yes or No.
		StringBuilder s = new StringBuilder("LDAP[");

		s.append("Domain="               + getDomain()                + ", ");
		s.append("AdminCN="              + getAdminCN()               + ", ");
		s.append("AuthorizedGroupDN="    + getAuthorizedGroupDN()     + ", ");
		s.append("BindUserAccount="      + getBindUserAccount()       + ", ");
		s.append("DisplayName="          + getDisplayName()           + ", ");
		s.append("DistinguishedName="    + getDistinguishedName()     + ", ");
		s.append("EncryptedPassword="    + getEncryptedPassword()     + ", ");
		s.append("GroupName="            + getGroupName()             + ", ");
		s.append("GroupsSearchBase="     + getGroupsSearchBase()      + ", ");
		s.append("GroupsUniqueIdentifier="+ getGroupsUniqueIdentifier()+ ", ");
		s.append("Host="                 + getHost()                  + ", ");
		s.append("MailName="             + getMailName()              + ", ");
		s.append("MapAccessGroups="      + getMapAccessGroups()       + ", ");
		s.append("Protocol="             + getProtocol()              + ", ");
		s.append("SearchBase="           + getSearchBase()            + ", ");
		s.append("SearchesShouldRecurse="+ getSearchesShouldRecurse() + ", ");
		s.append("UniqueIdentifier="     + getUniqueIdentifier()      + ", ");
		s.append("LiveDomain="           + getLiveDomain()            + "]");

		return s.toString();
	}


	@Override
    public LdapDBO fromArray(Object[] data) throws APIException
	{
		// Called with 18, the exact number of positions read below, before any element is touched.
		checkArray(18, data);

		// Each conversion gets the field's current value as its second argument. Positions must
		// match toArray; for example, index 3 is bindUserAccount and index 17 is liveDomain.
		this.setDomain(TextUtils.toString(data[0],getDomain()));
		this.setAdminCN(TextUtils.toString(data[1],getAdminCN()));
		this.setAuthorizedGroupDN(TextUtils.toString(data[2],getAuthorizedGroupDN()));
		this.setBindUserAccount(TextUtils.toBoolean(data[3],getBindUserAccount()));
		this.setDisplayName(TextUtils.toString(data[4],getDisplayName()));
		this.setDistinguishedName(TextUtils.toString(data[5],getDistinguishedName()));
		this.setEncryptedPassword(TextUtils.toString(data[6],getEncryptedPassword()));
		this.setGroupName(TextUtils.toString(data[7],getGroupName()));
		this.setGroupsSearchBase(TextUtils.toString(data[8],getGroupsSearchBase()));
		this.setGroupsUniqueIdentifier(TextUtils.toString(data[9],getGroupsUniqueIdentifier()));
		this.setHost(TextUtils.toString(data[10],getHost()));
		this.setMailName(TextUtils.toString(data[11],getMailName()));
		this.setMapAccessGroups(TextUtils.toBoolean(data[12],getMapAccessGroups()));
		this.setProtocol(TextUtils.toString(data[13],getProtocol()));
		this.setSearchBase(TextUtils.toString(data[14],getSearchBase()));
		this.setSearchesShouldRecurse(TextUtils.toBoolean(data[15],getSearchesShouldRecurse()));
		this.setUniqueIdentifier(TextUtils.toString(data[16],getUniqueIdentifier()));
		this.setLiveDomain(TextUtils.toString(data[17],getLiveDomain()));


		return this;
	}

	@Override
    public Object[] toArray()
	{

		// Keep in step with fromArray: 0 is domain, 6 encryptedPassword, 12 mapAccessGroups, 15
		// searchesShouldRecurse and 17 liveDomain. Booleans go in boxed as Boolean, not as Yes or
		// No.
		Object[] r = new Object[18];
		r[0] = getDomain();
		r[1] = getAdminCN();
		r[2] = getAuthorizedGroupDN();
		r[3] = getBindUserAccount();
		r[4] = getDisplayName();
		r[5] = getDistinguishedName();
		r[6] = getEncryptedPassword();
		r[7] = getGroupName();
		r[8] = getGroupsSearchBase();
		r[9] = getGroupsUniqueIdentifier();
		r[10] = getHost();
		r[11] = getMailName();
		r[12] = getMapAccessGroups();
		r[13] = getProtocol();
		r[14] = getSearchBase();
		r[15] = getSearchesShouldRecurse();
		r[16] = getUniqueIdentifier();
		r[17] = getLiveDomain();

		return r;
	}




}
