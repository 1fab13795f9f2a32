package com.brinonix.services.client.jfs.was;

import com.brinonix.services.client.api.APIClientConnection;
import com.brinonix.services.client.dbo.AccessGroup;
import com.brinonix.services.client.dbo.User;
import com.brinonix.services.common.ServiceException;
import com.ibm.websphere.security.UserRegistry;

import java.io.IOException;
import java.security.Principal;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.InitialContext;
import javax.security.auth.Subject;

/**
 * User assertion to WebSphere process
 */
public class JazzAutomationUserAssertion {
	
	private final static Logger log = Logger.getLogger(JazzAutomationUserAssertion.class.getName()); 
	
	private static final String default_realm = "<default>";
	private static final String user_prefix = "user:";
	private static final String realm_delimiter = "/";
	// Set some constants to map the public credential properties
	public final static String WSCREDENTIAL_REALM = "com.ibm.wsspi.security.cred.realm";
	public final static String WSCREDENTIAL_UNIQUEID = "com.ibm.wsspi.security.cred.uniqueId";
	public final static String WSCREDENTIAL_SECURITYNAME = "com.ibm.wsspi.security.cred.securityName";
	public final static String WSCREDENTIAL_LONGSECURITYNAME = "com.ibm.wsspi.security.cred.longSecurityName";
	public final static String WSCREDENTIAL_GROUPS = "com.ibm.wsspi.security.cred.groups";
		
	/**
	 * Cached once per class loader and shared by all callers. Access goes through the synchronized
	 * getDefaultWASRealm.
	 */
	private static String realm = null;
	private static final JazzAutomationUserAssertion INSTANCE = new JazzAutomationUserAssertion();
	
	// The constructor is private to force the class to be a singleton.
	private JazzAutomationUserAssertion(){}
	
	public final static JazzAutomationUserAssertion getInstance()
	{
		return INSTANCE;
	}
	

	
	/**
	 * Pass a user principal object and a list of groups to set up the WebSphere subject.
	 * @param principal
	 * @param groups
	 * @return
	 */
	public Subject createWASSubject(Principal principal, List<String> groups) {
		return createWASSubject(principal, groups, null);
	}
	
	/**
	 * Alternate form which passes in an existing subject to add credentials to.
	 * @param principal
	 * @param groups
	 * @param subject
	 * @return
	 */
	public Subject createWASSubject(Principal principal, List<String> groups, Subject subject) {
		// A null subject gets a new one. A given subject is filled in place and returned.
		if (subject == null) subject = new Subject();
		String realm = getDefaultWASRealm();
		Map<String,Object> userInfo = new Hashtable<String,Object>();
		userInfo.put(WSCREDENTIAL_REALM, realm);
		// The unique id has the form "user:realm/userid".
		userInfo.put(WSCREDENTIAL_UNIQUEID, user_prefix + realm + realm_delimiter + principal.getName());
		userInfo.put(WSCREDENTIAL_SECURITYNAME, principal.getName());
		userInfo.put(WSCREDENTIAL_LONGSECURITYNAME, principal.getName());
		userInfo.put(WSCREDENTIAL_GROUPS, groups);
		// WebSphere reads the user identity and groups from this map, stored under its credential
		// keys.
		subject.getPublicCredentials().add(userInfo);
		log.fine("Passing user info to WAS: " + userInfo.toString());
		return subject;
	}
	
	
	
	/**
	 * Searches the User Registry for the default realm. We'll need to get the realm name to pass to the Subject Info
	 * 
	 * @return default realm name.
	 */
	private synchronized String getDefaultWASRealm() {
		try {
			// The registry is looked up only while realm is null. After an exception realm stays
			// null, so the lookup is retried on the next call and null is returned.
			if (realm == null) {
				InitialContext context =  new InitialContext();
		        UserRegistry reg = (UserRegistry) context.lookup("UserRegistry");
				if (reg != null){
					realm = reg.getRealm();
				} else {
					realm = default_realm;
				}
			}
		} catch (Exception e) {
			log.log(Level.WARNING, "Exception getting default realm from WAS user registry.", e);
		}
		return realm;
	}
	
	
	/**
	 * Returns a list of groups belonging to the user. 
	 * 
	 * @param user The login name of the user whose groups we want to enumerate
	 * @param admin_user 
	 * @param admin_pass 
	 * @param domain 
	 * @return A list of groups that the user belongs to
	 * @throws IOException 
	 * @throws ServiceException 
	 */
	public List<String> getGroupsForUser(String user, String admin_user, String admin_pass, String domain) throws IOException, ServiceException {
		APIClientConnection conn = null;
		try {
			List<String> groups = new ArrayList<String>();
			// Every user gets JazzUsers. The login "root" also gets JazzAdmins.
			groups.add("JazzUsers");
			if ("root".equals(user)) groups.add("JazzAdmins");
			// When the user is the configured admin user, the two built-in groups are returned
			// without a server call.
			if (user.equals(admin_user)) {
				log.fine("Returning groups: " + groups);
				return groups;
			}
			conn = new APIClientConnection();
			// The lookups below run on a connection authenticated as the admin user.
			conn.authUser(admin_user, admin_pass, domain);
			User currentUser = User.findByLogin(conn, user);
			BitSet groupSet = AccessGroup.findByUserUuid(conn, currentUser.getUuid(), true);
			// Each set bit index is looked up as an access group id.
			for (int level = groupSet.nextSetBit(1); level >= 0; level = groupSet.nextSetBit(level+1)) {
				AccessGroup group = AccessGroup.findById(conn, level);
				// Ids that find no group are skipped.
				if (group != null) {
					log.fine("Adding group: " + group);
					groups.add(group.getName());
				}
			}
			log.fine("Returning groups: " + groups);
			return groups;
		} finally {
			if (conn != null) {
				try {
					conn.close();
				} catch (IOException e2) {
					log.log(Level.FINE, "IOException closing connection.", e2);
				}
			}
		}
	}
}
