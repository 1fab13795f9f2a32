/*
 * Stand-in for the services-layer server (not the real engine): the session commands (version,
 * ping, login, logout, who-am-i, locale, time zone, translate, set-user, files out of band, the
 * debug console).
 */
package com.brinonix.services.server.session;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import com.brinonix.services.common.ServiceException;
import com.brinonix.services.common.api.APIConstants;
import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.APIRequest;
import com.brinonix.services.common.api.Version;
import com.brinonix.services.common.dbo.AuditLogDBO;
import com.brinonix.services.common.dbo.MessageDBO;
import com.brinonix.services.common.dbo.SessionDBO;
import com.brinonix.services.common.dbo.UserDBO;
import com.brinonix.services.common.security.PasswordDecryptException;
import com.brinonix.services.common.security.PasswordManager;
import com.brinonix.services.common.text.Localizer;
import com.brinonix.services.common.text.TextUtils;
import com.brinonix.services.server.Main;
import com.brinonix.services.server.dispatch.handler.CommandHandler;
import com.brinonix.services.server.dispatch.handler.ServerSession;
import com.brinonix.services.server.store.ObjectStore;

/** The commands every session has; kept in memory for the life of the server. */
public class SessionCommands implements CommandHandler {
	private final Main server;
	/** Login tokens given out, and the user each stands for. */
	private final Map<String, String> tokens = new ConcurrentHashMap<>();
	/** The login session of each logged-in connection, recorded in the audit log at login and logout. */
	private final Map<ServerSession, SessionDBO> sessions = Collections.synchronizedMap(new WeakHashMap<>());
	/** Files sent out of band: uuid to original name and content. */
	private final Map<String, String> fileNames = new ConcurrentHashMap<>();
	private final Map<String, byte[]> files = new ConcurrentHashMap<>();

	public SessionCommands(Main server) {
		this.server = server;
	}

	/** The session commands of a running stand-in server. */
	public static SessionCommands of(Main server) {
		for (CommandHandler handler : server.getHandlers()) {
			if (handler instanceof SessionCommands) {
				return (SessionCommands) handler;
			}
		}
		throw new IllegalStateException("no session commands");
	}

	@Override
	public Map<String, Object> handle(ServerSession session, APIRequest req) throws ServiceException {
		Map<String, Object> resp = new HashMap<>();
		switch (req.getCommand()) {
		case APIConstants.COMMAND_SET_VERSION:
			setVersion(session, version(req));
			return resp;
		case APIConstants.COMMAND_PING:
			resp.put(APIConstants.KEY_SIMPLE_PING, req.get(APIConstants.KEY_SIMPLE_PING));
			return resp;
		case APIConstants.COMMAND_LOGIN:
			return login(session, req);
		case APIConstants.COMMAND_LOGOUT: {
			SessionDBO ended = sessions.remove(session);
			if (ended != null) {
				ObjectStore.of(server).recordSession(AuditLogDBO.AUDIT_TYPE_DELETE, ended, session.getUser());
			}
			session.login(null, null);
			return resp;
		}
		case APIConstants.COMMAND_WHO_AM_I:
			resp.put(APIConstants.KEY_USER_UUID, session.getUserUuid());
			resp.put(APIConstants.KEY_FLAGS, session.isSetUser() ? "S" : "");
			return resp;
		case APIConstants.COMMAND_AUTH_SU:
			session.setSetUserUuid(ObjectStore.of(server).held(UserDBO.class, required(req, APIConstants.KEY_USER_UUID)).getUuid());
			return resp;
		case APIConstants.COMMAND_AUTH_EXIT:
			session.setSetUserUuid(null);
			return resp;
		case APIConstants.COMMAND_LOCALE:
			if (req.containsKey(APIConstants.KEY_SIMPLE_LOCALE)) {
				session.setLocale(locale(req.getString(APIConstants.KEY_SIMPLE_LOCALE)));
			}
			resp.put(APIConstants.KEY_SIMPLE_LOCALE, session.getLocale().toString());
			return resp;
		case APIConstants.COMMAND_TIMEZONE:
			if (req.containsKey(APIConstants.KEY_SIMPLE_TIMEZONE)) {
				session.setTimeZone(timeZone(req.getString(APIConstants.KEY_SIMPLE_TIMEZONE)));
			}
			resp.put(APIConstants.KEY_SIMPLE_TIMEZONE, session.getTimeZone().getID());
			return resp;
		case APIConstants.COMMAND_TRANSLATE: {
			Object[] msg = req.getArray(APIConstants.KEY_SIMPLE_MESSAGE);
			if (msg == null) {
				throw APIException.missing(APIConstants.KEY_SIMPLE_MESSAGE);
			}
			// The stand-in holds no message catalogue: a message reads as its key and arguments.
			resp.put(APIConstants.KEY_SIMPLE_MESSAGE, Localizer.Generic.getInstance().render(new MessageDBO().fromArray(msg)));
			return resp;
		}
		case APIConstants.COMMAND_LOCALIZE_TIMESTAMP:
			resp.put(APIConstants.KEY_SIMPLE_TIMESTAMP, localizeTimestamp(session, req));
			return resp;
		case APIConstants.COMMAND_FILE_SEND:
			return receiveFile(session, req);
		case APIConstants.COMMAND_FILE_RECV: {
			String uuid = file(req);
			byte[] data = files.get(uuid);
			resp.put(APIConstants.KEY_FILE_ORIG_FILENAME, fileNames.get(uuid));
			resp.put(APIConstants.KEY_FILE_SIZE, data.length);
			session.sendAfterResponse(data);
			return resp;
		}
		case APIConstants.COMMAND_FILE_DEL: {
			String uuid = file(req);
			files.remove(uuid);
			fileNames.remove(uuid);
			return resp;
		}
		case APIConstants.COMMAND_FILE_MANIFEST:
			resp.put(APIConstants.KEY_FILE_MANIFEST_LIST, manifest(files.get(file(req))));
			return resp;
		case APIConstants.COMMAND_DEBUG_CONSOLE:
			resp.put(APIConstants.KEY_DEBUG_INFO, debug(required(req, APIConstants.KEY_DEBUG_INFO)));
			return resp;
		default:
			return null;
		}
	}

	/** The debug console: "threads" dumps the stack of every thread; it knows no other command. */
	private static String debug(String command) {
		if (!command.equals("threads")) {
			return "Unknown debug command: " + command;
		}
		StringWriter dump = new StringWriter();
		Main.dumpThreads(new PrintWriter(dump));
		return dump.toString();
	}

	private Map<String, Object> login(ServerSession session, APIRequest req) throws ServiceException {
		if (req.containsKey(APIConstants.KEY_VERSION)) {
			setVersion(session, version(req));
		}
		String token = req.getString(APIConstants.KEY_LOGIN_TOKEN);
		String name;
		String pass = null;
		if (token != null) {
			name = tokens.get(token);
		} else if (req.containsKey(APIConstants.KEY_LOGIN_OID)) {
			// A security-context login: the mechanism's token stands for the password.
			name = com.brinonix.services.server.security.SecurityContextLogin.accept(session, req);
			token = UUID.randomUUID().toString();
		} else {
			name = required(req, APIConstants.KEY_LOGIN_USERNAME);
			pass = TextUtils.bf_decrypt(required(req, APIConstants.KEY_LOGIN_PASSWORD));
			token = UUID.randomUUID().toString();
		}
		UserDBO user = held(name, pass);
		if (user == null) {
			session.login(null, null);
			throw new APIException("APILoginFailed");
		}
		tokens.put(token, name);
		session.login(name, user.getUuid());
		SessionDBO started = new SessionDBO();
		started.setUuid(UUID.randomUUID().toString());
		started.setUserUuid(user.getUuid());
		sessions.put(session, started);
		ObjectStore.of(server).recordSession(AuditLogDBO.AUDIT_TYPE_CREATE, started, name);
		Map<String, Object> resp = new HashMap<>();
		resp.put(APIConstants.KEY_LOGIN_TOKEN, token);
		return resp;
	}

	/** The held user with that login and, unless pass is null, that password (as the store keeps it); else null. */
	private UserDBO held(String login, String pass) throws ServiceException {
		for (UserDBO user : ObjectStore.of(server).list(UserDBO.class)) {
			try {
				if (user.getLogin().equals(login) && (pass == null || pass.equals(PasswordManager.getInstance().decrypt(user.getPassword())))) {
					return user;
				}
			} catch (PasswordDecryptException pde) {
				throw APIException.unexpected(pde);
			}
		}
		return null;
	}

	private Map<String, Object> receiveFile(ServerSession session, APIRequest req) throws ServiceException {
		String name = required(req, APIConstants.KEY_FILE_ORIG_FILENAME);
		int size = req.getInt(APIConstants.KEY_FILE_SIZE, -1);
		if (size < 0) {
			throw APIException.missing(APIConstants.KEY_FILE_SIZE);
		}
		String uuid = UUID.randomUUID().toString();
		session.receiveAfterResponse(size, data -> {
			fileNames.put(uuid, name);
			files.put(uuid, data);
		});
		Map<String, Object> resp = new HashMap<>();
		resp.put(APIConstants.KEY_FILE_UUID, uuid);
		return resp;
	}

	/** Keeps a file the server made (a rendered report...) for the clients to fetch; its uuid. */
	public String keepFile(String name, byte[] data) {
		String uuid = UUID.randomUUID().toString();
		fileNames.put(uuid, name);
		files.put(uuid, data);
		return uuid;
	}

	/** A file kept here (sent by a client or made by the server), or null. */
	public byte[] getFile(String uuid) {
		return (uuid == null) ? null : files.get(uuid);
	}

	private String file(APIRequest req) throws ServiceException {
		String uuid = required(req, APIConstants.KEY_FILE_UUID);
		if (!files.containsKey(uuid)) {
			throw APIException.noRows("File", uuid);
		}
		return uuid;
	}

	/** The entry names when the file is a zip archive; none otherwise. */
	private static List<String> manifest(byte[] data) throws ServiceException {
		List<String> names = new ArrayList<>();
		try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(data))) {
			for (ZipEntry e; (e = zip.getNextEntry()) != null;) {
				names.add(e.getName());
			}
		} catch (IOException ioe) {
			throw APIException.unexpected(ioe);
		}
		return names;
	}

	private static String localizeTimestamp(ServerSession session, APIRequest req) throws ServiceException {
		Locale locale = req.containsKey(APIConstants.KEY_SIMPLE_LOCALE)
				? locale(req.getString(APIConstants.KEY_SIMPLE_LOCALE)) : session.getLocale();
		TimeZone tz = req.containsKey(APIConstants.KEY_SIMPLE_TIMEZONE)
				? TimeZone.getTimeZone(req.getString(APIConstants.KEY_SIMPLE_TIMEZONE)) : session.getTimeZone();
		String pattern = req.getString(APIConstants.KEY_SIMPLE_DATEFMT);
		DateFormat fmt = (pattern != null) ? new SimpleDateFormat(pattern, locale)
				: DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, locale);
		fmt.setTimeZone(tz);
		return fmt.format(new Date(1000L * req.getInt(APIConstants.KEY_SIMPLE_TIMESTAMP, 0)));
	}

	/** The version the connection marshals with from now on. */
	private static void setVersion(ServerSession session, Version version) throws ServiceException {
		try {
			session.getConnection().setVersion(version);
		} catch (IOException ioe) {
			throw APIException.unexpected(ioe);
		}
	}

	private static Version version(APIRequest req) throws ServiceException {
		Version version = Version.fromObject(req.get(APIConstants.KEY_VERSION));
		if (version == null) {
			throw APIException.missing(APIConstants.KEY_VERSION);
		}
		return version;
	}

	/** Locale from its "ll_CC_variant" form, e.g. "de_DE". */
	private static Locale locale(String s) throws ServiceException {
		if (TextUtils.isEmpty(s)) {
			throw APIException.missing(APIConstants.KEY_SIMPLE_LOCALE);
		}
		String[] parts = TextUtils.split(s, '_');
		return new Locale(parts[0], parts.length > 1 ? parts[1] : "", parts.length > 2 ? parts[2] : "");
	}

	private static TimeZone timeZone(String id) throws ServiceException {
		TimeZone tz = TimeZone.getTimeZone(id);
		// An unknown id gives GMT; only GMT itself may ask for it.
		if (!tz.getID().equals(id)) {
			throw new APIException("APIBadTimeZone", id);
		}
		return tz;
	}

	private static String required(APIRequest req, String key) throws ServiceException {
		String value = req.getString(key);
		if (TextUtils.isEmpty(value)) {
			throw APIException.missing(key);
		}
		return value;
	}
}
