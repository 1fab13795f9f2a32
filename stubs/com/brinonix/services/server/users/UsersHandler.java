/*
 * Stand-in for the services-layer server (not the real engine): the user, access-group and
 * security-settings commands that the generic object store cannot answer.
 */
package com.brinonix.services.server.users;

import java.io.File;
import java.security.Security;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import com.brinonix.services.common.ServiceException;
import com.brinonix.services.common.api.APIConstants;
import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.APIRequest;
import com.brinonix.services.common.dbo.AccessGroupDBO;
import com.brinonix.services.common.dbo.GlobalSecurityDBO;
import com.brinonix.services.common.dbo.LdapDBO;
import com.brinonix.services.common.dbo.SSODBO;
import com.brinonix.services.common.dbo.SecurityContextDBO;
import com.brinonix.services.common.dbo.UserDBO;
import com.brinonix.services.common.security.PasswordClientConfUtil;
import com.brinonix.services.common.security.PasswordManager;
import com.brinonix.services.server.Main;
import com.brinonix.services.server.dispatch.handler.CommandHandler;
import com.brinonix.services.server.dispatch.handler.ServerSession;
import com.brinonix.services.server.store.ObjectStore;

/**
 * Users (reset a login, unlock, licence reset, privileges), access groups (kept in the object store
 * under their level; members, inherited groups and privileges kept here), the LDAP default, the
 * global security settings (one record), SSO and security-context entries by class name, password
 * encryption, the key store types and a bfclient.conf updated from the settings. Everything else
 * about these objects is the store's.
 */
public class UsersHandler implements CommandHandler {
	private final Main server;
	/** Per access-group level: the uuids of its member users, the levels it inherits, its privileges. */
	private final Map<Integer, Set<String>> members = new TreeMap<>();
	private final Map<Integer, Set<Integer>> inherits = new TreeMap<>();
	private final Map<Integer, Set<String>> privileges = new TreeMap<>();
	private String defaultLdap;

	public UsersHandler(Main server) {
		this.server = server;
	}

	@Override
	public Map<String, Object> handle(ServerSession session, APIRequest req) throws ServiceException {
		return ObjectStore.locked(server, store -> handle(store, session.getUserUuid(), req));
	}

	private Map<String, Object> handle(ObjectStore store, String by, APIRequest req) throws ServiceException {
		Map<String, Object> resp = new LinkedHashMap<>();
		switch (req.getCommand()) {
		// ------------------------------------------------------------------------------ users
		case APIConstants.COMMAND_USER_RESET_LOGIN: {
			UserDBO user = ObjectStore.copy(user(store, req.getString("user.uuid")));
			user.setFailCount(0);
			user.setFailState(0);
			user.setFailStamp(0);
			store.put(user, by);
			return resp;
		}
		case APIConstants.COMMAND_USER_UNLOCK: {
			UserDBO user = ObjectStore.copy(user(store, req.getString("user.uuid")));
			user.setFailState(0);
			user.setFailStamp(0);
			store.put(user, by);
			return resp;
		}
		case APIConstants.COMMAND_USER_RESET_LICENSE:
			// The stand-in hands out no licences, so the user holds none to give back.
			user(store, req.getString("user.uuid"));
			return resp;
		case APIConstants.COMMAND_USER_GET_PERMS: {
			String uuid = user(store, req.getString("user.uuid")).getUuid();
			Set<String> names = new TreeSet<>();
			for (int level : groupsOf(uuid, false)) {
				names.addAll(privileges.getOrDefault(level, new TreeSet<>()));
			}
			resp.put("permission.LIST", new ArrayList<>(names));
			return resp;
		}
		// ---------------------------------------------------------------------- access groups
		case APIConstants.COMMAND_ACCESS_ADD: {
			AccessGroupDBO group = new AccessGroupDBO().fromArray(required(req, "level.DBO"));
			int level = nextLevel(store);
			group.setLevel(level);
			group.setUuid(String.valueOf(level));
			resp.put("level.DBO", store.put(group, by));
			return resp;
		}
		case APIConstants.COMMAND_ACCESS_UPD: {
			AccessGroupDBO group = new AccessGroupDBO().fromArray(required(req, "level.DBO"));
			group(store, group.getLevel());
			group.setUuid(String.valueOf(group.getLevel()));
			resp.put("level.DBO", store.put(group, by));
			return resp;
		}
		case APIConstants.COMMAND_ACCESS_DEL: {
			int level = group(store, req.getInt("level.level", 0)).getLevel();
			store.delete(AccessGroupDBO.class, String.valueOf(level), by);
			members.remove(level);
			inherits.remove(level);
			privileges.remove(level);
			for (Set<Integer> levels : inherits.values()) {
				levels.remove(level);
			}
			return resp;
		}
		case APIConstants.COMMAND_ACCESS_FIND_DEF: {
			List<Integer> levels = new ArrayList<>();
			for (AccessGroupDBO group : store.list(AccessGroupDBO.class)) {
				if (group.getDefault()) {
					levels.add(group.getLevel());
				}
			}
			resp.put("level.LIST", join(levels));
			return resp;
		}
		case APIConstants.COMMAND_ACCESS_FIND_UID: {
			String uuid = user(store, req.getString("user.uuid")).getUuid();
			resp.put("level.LIST", join(groupsOf(uuid, req.isSet(AccessGroupDBO.FLAG_DIRECT))));
			return resp;
		}
		case APIConstants.COMMAND_ACCESS_FIND_CHILDREN: {
			int parent = group(store, req.getInt("level.level", 0)).getLevel();
			List<AccessGroupDBO> children = new ArrayList<>();
			for (AccessGroupDBO group : store.list(AccessGroupDBO.class)) {
				if (set(inherits, group.getLevel()).contains(parent)) {
					children.add(group);
				}
			}
			resp.put("level.LIST", children);
			return resp;
		}
		case APIConstants.COMMAND_ACCESS_ADD_PERM:
			set(privileges, group(store, req.getInt("level.level", 0)).getLevel()).add(required(req.getString("permission.name"), "permission.name"));
			return resp;
		case APIConstants.COMMAND_ACCESS_DEL_PERM:
			set(privileges, group(store, req.getInt("level.level", 0)).getLevel()).remove(req.getString("permission.name"));
			return resp;
		case APIConstants.COMMAND_ACCESS_CHECK_PERM:
			resp.put("permission.exists", set(privileges, group(store, req.getInt("level.level", 0)).getLevel())
					.contains(req.getString("permission.name")));
			return resp;
		case APIConstants.COMMAND_ACCESS_LIST_PERM:
			resp.put("permission.LIST", new ArrayList<>(set(privileges, group(store, req.getInt("level.level", 0)).getLevel())));
			return resp;
		case APIConstants.COMMAND_ACCESS_GET_USERS: {
			List<UserDBO> users = new ArrayList<>();
			for (String uuid : set(members, group(store, req.getInt("level.level", 0)).getLevel())) {
				UserDBO user = store.get(UserDBO.class, uuid);
				if (user != null) {
					users.add(user);
				}
			}
			resp.put("user.LIST", users);
			return resp;
		}
		case APIConstants.COMMAND_ACCESS_ADD_USER:
			set(members, group(store, req.getInt("level.level", 0)).getLevel()).add(user(store, req.getString("access.useruuid")).getUuid());
			return resp;
		case APIConstants.COMMAND_ACCESS_DEL_USER:
			set(members, group(store, req.getInt("level.level", 0)).getLevel()).remove(req.getString("access.useruuid"));
			return resp;
		case APIConstants.COMMAND_ACCESS_GET_GROUPS: {
			List<AccessGroupDBO> groups = new ArrayList<>();
			for (int level : set(inherits, group(store, req.getInt("level.level", 0)).getLevel())) {
				AccessGroupDBO group = store.get(AccessGroupDBO.class, String.valueOf(level));
				if (group != null) {
					groups.add(group);
				}
			}
			resp.put("level.LIST", groups);
			return resp;
		}
		case APIConstants.COMMAND_ACCESS_ADD_GROUP: {
			int level = group(store, req.getInt("level.level", 0)).getLevel();
			set(inherits, level).add(group(store, req.getInt("access.groupid", 0)).getLevel());
			return resp;
		}
		case APIConstants.COMMAND_ACCESS_DEL_GROUP:
			set(inherits, group(store, req.getInt("level.level", 0)).getLevel()).remove(req.getInt("access.groupid", 0));
			return resp;
		// --------------------------------------------------------------------- security settings
		case APIConstants.COMMAND_LDAP_FIND_ALL: {
			List<String> domains = new ArrayList<>();
			for (LdapDBO ldap : store.list(LdapDBO.class)) {
				domains.add(ldap.getDomain());
			}
			resp.put("ldap.LIST", domains);
			return resp;
		}
		case APIConstants.COMMAND_LDAP_GET_DEFAULT_UUID:
			if (defaultLdap != null && store.get(LdapDBO.class, defaultLdap) != null) {
				resp.put("ldap.uuid", defaultLdap);
			}
			return resp;
		case APIConstants.COMMAND_LDAP_SET_DEFAULT_UUID: {
			String uuid = req.getString("ldap.uuid");
			store.held(LdapDBO.class, uuid);
			defaultLdap = uuid;
			return resp;
		}
		case APIConstants.COMMAND_SSO_FIND_CLASSNAME:
			for (SSODBO sso : store.list(SSODBO.class)) {
				if (sso.getJavaClassName() != null && sso.getJavaClassName().equals(req.getString("sso.classname"))) {
					resp.put("sso.DBO", sso);
					break;
				}
			}
			return resp;
		case APIConstants.COMMAND_SECURITY_CONTEXT_FIND_CLASSNAME:
			for (SecurityContextDBO context : store.list(SecurityContextDBO.class)) {
				if (context.getJavaClassName() != null && context.getJavaClassName().equals(req.getString("securitycontext.classname"))) {
					resp.put("securitycontext.DBO", context);
					break;
				}
			}
			return resp;
		case APIConstants.COMMAND_GLOBAL_SECURITY_FIND: {
			List<GlobalSecurityDBO> all = store.list(GlobalSecurityDBO.class);
			if (!all.isEmpty()) {
				resp.put("globalsecurity.DBO", all.get(0));
			}
			return resp;
		}
		case APIConstants.COMMAND_GLOBAL_SECURITY_UPD:
			resp.put("globalsecurity.DBO", store.put(new GlobalSecurityDBO().fromArray(required(req, "globalsecurity.DBO")), by));
			return resp;
		case APIConstants.COMMAND_PASSWORD_ENCRYPT:
			try {
				resp.put("password.encrypt", PasswordManager.getInstance().encrypt(required(req.getString("password.plain"), "password.plain")));
			} catch (com.brinonix.services.common.security.PasswordEncryptException pee) {
				throw APIException.unexpected(pee);
			}
			return resp;
		case APIConstants.COMMAND_PASSWORD_DECRYPT:
			try {
				resp.put("password.decrypt", PasswordManager.getInstance().decrypt(required(req.getString("password.encrypt"), "password.encrypt")));
			} catch (com.brinonix.services.common.security.PasswordDecryptException pde) {
				throw APIException.unexpected(pde);
			}
			return resp;
		case APIConstants.COMMAND_KEYSTORE_FIND_TYPES:
			resp.put("keystore.type.LIST", new ArrayList<>(new TreeSet<>(Security.getAlgorithms("KeyStore"))));
			return resp;
		case APIConstants.COMMAND_SSL_UPDATE_BFCLIENT: {
			File conf = new File(required(req.getString("ssl.bfclient.path"), "ssl.bfclient.path"));
			try {
				// the product's own update, from the settings this server's store holds
				PasswordClientConfUtil.updateBfClientFromDBOs(conf.toURI().toURL(), req.getBoolean("ssl.bfclient.client.flag", false));
				resp.put("ssl.bfclient.status", true);
			} catch (Exception e) {
				resp.put("ssl.bfclient.status", false);
			}
			return resp;
		}
		default:
			return null;
		}
	}

	/** The levels of the groups the user is a member of, and unless direct, the groups they inherit. */
	private Set<Integer> groupsOf(String userUuid, boolean direct) {
		Set<Integer> levels = new TreeSet<>();
		for (Map.Entry<Integer, Set<String>> group : members.entrySet()) {
			if (group.getValue().contains(userUuid)) {
				levels.add(group.getKey());
			}
		}
		if (!direct) {
			List<Integer> todo = new ArrayList<>(levels);
			while (!todo.isEmpty()) {
				for (int level : set(inherits, todo.remove(0))) {
					if (levels.add(level)) {
						todo.add(level);
					}
				}
			}
		}
		return levels;
	}

	/** The level a new access group gets: one above the highest held, at least the first user level. */
	public static int nextLevel(ObjectStore store) {
		int level = AccessGroupDBO.FIRST_USER_LEVEL_ID;
		for (AccessGroupDBO held : store.list(AccessGroupDBO.class)) {
			level = Math.max(level, held.getLevel() + 1);
		}
		return level;
	}

	private UserDBO user(ObjectStore store, String uuid) throws APIException {
		return store.held(UserDBO.class, uuid);
	}

	private AccessGroupDBO group(ObjectStore store, int level) throws APIException {
		AccessGroupDBO group = store.get(AccessGroupDBO.class, String.valueOf(level));
		if (group == null) {
			throw APIException.invalid("AccessGroup", "ID");
		}
		return group;
	}

	private static <K, V> Set<V> set(Map<K, Set<V>> map, K key) {
		return map.computeIfAbsent(key, k -> new TreeSet<>());
	}

	private static Object[] required(APIRequest req, String key) throws APIException {
		Object[] data = req.getArray(key);
		if (data == null) {
			throw APIException.missing(key);
		}
		return data;
	}

	private static String required(String value, String key) throws APIException {
		if (value == null) {
			throw APIException.missing(key);
		}
		return value;
	}

	/** Levels as the text the client reads ("7,9"). */
	private static String join(Set<Integer> levels) {
		return join(new ArrayList<>(levels));
	}

	private static String join(List<Integer> levels) {
		StringBuilder sb = new StringBuilder();
		for (int level : levels) {
			sb.append(sb.length() == 0 ? "" : ",").append(level);
		}
		return sb.toString();
	}
}
