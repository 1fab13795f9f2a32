/*
 * Client side of a command/response protocol built on APIConnection. Each operation writes a
 * header with request(cmd) and entries with writeEntry, then call() writes the footer and reads
 * until it gets a success or an error response. A success response's *info messages are kept for
 * getInfo; an error response is rebuilt into the matching ServiceException through reflection.
 * File transfers exchange metadata through a normal call and then stream the bytes out of band.
 * The first connection also becomes the global MessageDBO localizer, so message rendering goes
 * through the server's translate command.
 */
package com.brinonix.services.client.api;

import com.brinonix.services.common.ServiceException;
import com.brinonix.services.common.annotation.ThreadUnsafe;
import com.brinonix.services.common.api.APIConnection;
import com.brinonix.services.common.api.APIConstants;
import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.APIRequest;
import com.brinonix.services.common.api.AbstractProtocolImpl;
import com.brinonix.services.common.api.OutOfBandInputStream;
import com.brinonix.services.common.api.ProtocolException;
import com.brinonix.services.common.api.Version;
import com.brinonix.services.common.config.BFClientConf;
import com.brinonix.services.common.dbo.MessageDBO;
import com.brinonix.services.common.io.IBufferedConnection;
import com.brinonix.services.common.security.BFBootStrap;
import com.brinonix.services.common.security.EncryptedInfo;
import com.brinonix.services.common.security.PasswordDecryptException;
import com.brinonix.services.common.security.context.SecurityContextException;
import com.brinonix.services.common.security.context.SecurityContextManager;
import com.brinonix.services.common.security.context.SecurityContextToken;
import com.brinonix.services.common.text.Localizer;
import com.brinonix.services.common.text.TextUtils;
import com.brinonix.services.common.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.net.InetSocketAddress;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The request, writeEntry and call steps of one operation must run as an uninterrupted sequence,
 * because they share one protocol writer and the info field.
 */
@ThreadUnsafe
public class APIClientConnection extends APIConnection implements Localizer {
	public static final String DEFAULT_HOST = "localhost";
	public static final int DEFAULT_PORT = 3966;

	private final String hostname;
	/**
	 * Any exception class named in an error response must have a public constructor taking a
	 * single MessageDBO, or reconstruction yields null.
	 */
	private static final Class<?>[] CONSTRUCTOR_SIGNATURE = { MessageDBO.CLASS };

	public APIClientConnection() throws IOException {
		this(BFClientConf.get());
	}

	private APIClientConnection(BFClientConf conf) throws IOException {
		this(conf.getServicesHostName(), conf.getServicesTCPPort());
	}

	private APIClientConnection(SocketChannel sc, String hostname) throws IOException {
		this(new APIClientBuffer(sc), hostname);
	}

	protected APIClientConnection(IBufferedConnection ibc, String hostname) throws IOException {
		super(ibc);
		this.hostname = hostname;
		// Replaces only the generic localizer, so the first connection created becomes the
		// localizer and later ones leave it in place.
		if (MessageDBO.getLocalizer() instanceof Localizer.Generic)
			MessageDBO.setLocalizer(this);
	}

	public APIClientConnection(String hostname) throws IOException {
		this(hostname, DEFAULT_PORT);
	}

	public APIClientConnection(String hostname, int port) throws IOException {
		// A null host falls back to localhost and a port of 0 or less falls back to 3966, so
		// (null, 0) connects to localhost:3966; the connect happens here, in the constructor.
		this(SocketChannel.open(new InetSocketAddress(hostname != null ? hostname : DEFAULT_HOST, port > 0 ? port
				: DEFAULT_PORT)), hostname != null ? hostname : DEFAULT_HOST);
	}

	/**
	 * Starts empty, is null while a call is in progress, holds the parsed *info after success (or
	 * stays null if the response had none), and holds one message after a ServiceException.
	 */
	private List<MessageDBO> info = Collections.emptyList();
	private boolean autoCommit = true;

	public final List<MessageDBO> getInfo() {
		return info;
	}

	private static ServiceException reconstructServiceException(APIRequest resp) {
		String className = resp.getString("*error");
		Object[] list = resp.getArray("*info");
		// A null result makes call() treat the response as malformed, as does every later failure
		// path: a non-ServiceException class, a missing constructor, or any reflection error.
		if (className == null || list == null || list.length == 0)
			return null;
		try {
			MessageDBO msg = new MessageDBO().fromArray(list);
			Class<?> exClass = Class.forName(className);
			if (!ServiceException.CLASS.isAssignableFrom(exClass))
				return null; // Protocol Error
			Constructor<?> ctor = exClass.getConstructor(CONSTRUCTOR_SIGNATURE);
			return (ServiceException) ctor.newInstance(msg);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * Forward request, and return the response. Throw a (checked) ServiceException if the response is an error
	 *
	 */
	public final APIRequest relay(APIRequest request) throws IOException, ServiceException {
		// The command code is taken from the request, and its entries are written in the request's
		// entrySet order.
		request(request.getCommand());
		for (Map.Entry<String, Object> entry : request.entrySet()) {
			writeEntry(entry.getKey(), entry.getValue());
		}
		return call();
	}

	public final APIClientConnection request(int cmd) throws IOException {
		AbstractProtocolImpl proto = getProtocolImpl();
		proto.check();
		proto.writeHeader(cmd);
		return this;
	}

	@Deprecated
	public final String as(String as) {
		return null;
	}

	/**
	 * Map the session to the requested user. This command is only allowed if the current session user is priviledged to
	 * run as other user. You can use ***set on behalf of any user you specify if this command is successful.
	 */
	public final void setUserUuid(String userUuid, String password) throws IOException, ServiceException {
		request(APIConstants.COMMAND_AUTH_SU);
		if (!TextUtils.isEmpty(userUuid))
			writeEntry("user.uuid", userUuid);
		if (!TextUtils.isEmpty(password))
			writeEntry("*pass", TextUtils.bf_encrypt(password));
		call();
	}

	/**
	 * This command exits the currently set user and clears the set uuid stored in the session, and user needs to set
	 * the user again explicity for any further set requests.
	 */
	public final void exitSetUser() throws IOException, ServiceException {
		request(APIConstants.COMMAND_AUTH_EXIT);
		call();
	}

	/**
	 * Send current request to server. On success return the server response.
	 * On error throw an exception corresponding to the error code.
	 * If the response is malformed, invalidate the connection.
	 *
	 */
	public final APIRequest call() throws IOException, ServiceException {
		AbstractProtocolImpl proto = getProtocolImpl();
		info = null;
		try {
			proto.writeFooter();
			// wait for response
			for (;;) {
				// Blocks until at least one byte is buffered, or throws on timeout or EOF. A null
				// from readRequest just repeats the loop, which fills again.
				buffer.fill(1);
				APIRequest resp = proto.readRequest(false);
				if (resp == null)
					continue;
				int cmd = resp.getCommand();
				final ServiceException se;
				switch (cmd) {
				// Any command other than the two response codes counts as a protocol error, and
				// the catch below invalidates the connection for it.
				default:
					throw new ProtocolException("APIProtoResponseMalformed");
				case -2147483646: // error response
					se = reconstructServiceException(resp);
					if (se == null)
						throw new ProtocolException("APIProtoResponseMalformed");
					break;
				case -2147483647: // success response
					Object[] list = resp.getArray("*info");
					if (list != null) {
						info = new ArrayList<MessageDBO>(list.length);
						for (Object msg : list) {
							// Each *info element must itself be an Object[] that
							// MessageDBO.fromArray accepts.
							info.add(new MessageDBO().fromArray((Object[]) msg));
						}
					}
					handleCallbacks();
					return resp;
				}
				// Got a valid service exception
				se.fillInStackTrace();
				throw se;
			}
		} catch (ServiceException se) {
			// Only protocol errors invalidate the connection; a server-reported ServiceException
			// leaves it usable for further requests.
			if (se instanceof ProtocolException)
				proto.invalidate(se);
			// After a failure, getInfo returns the exception's message. An IOException is not
			// caught here, so info stays null in that case.
			info = new ArrayList<MessageDBO>();
			info.add(se.getMessageObject());
			throw se;
		}
	}

	public final String authUser(String username, String password) throws IOException, ServiceException {
		return authUser(username, password, null);
	}

	public final String authUser(String username, String password, String domain) throws IOException, ServiceException {

		SecurityContextToken scToken = null;

		// If either credential is empty, a configured security context supplies a token for this
		// host. Otherwise realm, user and password all come from the client config, which also
		// overrides the domain argument.
		if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
			if (BFClientConf.get().getSecurityContextImpl() != null) {
				try {
					scToken = SecurityContextManager.getInstance().initSecContext(null, hostname);
				} catch (SecurityContextException e) {
					throw new ServiceException(e.getMessage());
				}
			} else {
				// Get user info from properties
				domain = BFClientConf.get().getLoginRealm();
				username = BFClientConf.get().getLoginUser();
				password = BFClientConf.get().getLoginPass();
			}
		}

		request(-2147483632);
		AbstractProtocolImpl proto = getProtocolImpl();
		// The token path sends *oid and the Base64-encoded token instead of user and password.
		if (scToken != null) {
			proto.writeEntry("*oid", scToken.getOID());
			proto.writeEntry("*customtoken", Base64.encode(scToken.getToken()));
		} else {
			if (!TextUtils.isEmpty(domain)) {
				proto.writeEntry("*domain", domain);
			}
			proto.writeEntry("*user", username);
			proto.writeEntry("*pass", TextUtils.bf_encrypt(password));
		}

		String token = call().getString("*token");
		if (TextUtils.isEmpty(token))
			throw APIException.missing("*token");
		return token;
	}

	public final APIClientConnection authToken(String token) throws IOException, ServiceException {
		// Uses the same command code as authUser, but sends an existing *token instead of
		// credentials.
		request(-2147483632);
		getProtocolImpl().writeEntry("*token", token);
		call();
		// ignore any information associated with this token
		return this;	// pipeline method call
	}

	public final void logout() throws IOException, ServiceException {
		request(-2147483631);
		call();
	}

	public final File newClient(String supersecretpassword, APIConstants.Bootstrapfile filetype) throws IOException,
			ServiceException {
		request(-2147483640);
		writeEntry("boostrap.enum", filetype);
		APIRequest resp = call();
		String origFileName = resp.getString("file.original.filename");
		BFBootStrap bstrap = new BFBootStrap();
		bstrap.setSecretBootStrapKey(supersecretpassword);
		// Is -1 when the response lacks file.size.
		int size = resp.getInt("file.size", -1);
		OutOfBandInputStream oobis = getProtocolImpl().readOOBData(origFileName, size);
		// Make helper method in oobis that reads the file completely
		int len = oobis.getBytesLeft(); // bytes left will be total size
		byte[] buf = new byte[len];
		// Loops because a single read may return fewer bytes than asked for; a result of 0 or less
		// is treated as EOF.
		for (int offset = 0; offset < len;) {
			int got = oobis.read(buf, offset, len - offset);
			if (got <= 0)
				throw new IOException("Unexpected EOF");
			offset += got;
		}
		// The payload arrives Base64-encoded and is decoded before being decrypted with the
		// caller's bootstrap key.
		buf = Base64.base64Decode(buf);
		// construct encryptedinfo
		EncryptedInfo info = new EncryptedInfo(buf, "BootStrap");
		byte[] decryptedbytes;
		try {
			decryptedbytes = bstrap.decrypt(info);
		} catch (PasswordDecryptException pde) {
			throw APIException.unexpected(pde);
		}
		// localFile validates the server-supplied name before anything is written. If decryption
		// returns null, the File is still returned but nothing is written to it.
		File returnfile = localFile(origFileName);
		// create file and write the decyrpted fiel here
		if (decryptedbytes != null) {
			FileOutputStream fostream = new FileOutputStream(returnfile);
			try {
				fostream.write(decryptedbytes);
			} finally {
				fostream.close();
			}
		}
		return returnfile; //Returning the new bootstrap file
	}

	public final Object ping(Object value) throws IOException, ServiceException {
		request(-2147483645);
		getProtocolImpl().writeEntry("*ping", value);
		APIRequest resp = call();
		// Returns the value the server put back under *ping.
		return resp.get("*ping");
	}

	public final String getLocale() throws IOException, ServiceException {
		request(-2147483643);
		// getLocale and setLocale send the same command code; only setLocale adds a *locale entry.
		return call().getString("*locale");
	}

	public final void setLocale(String locale) throws IOException, ServiceException {
		request(-2147483643);
		getProtocolImpl().writeEntry("*locale", locale);
		call();
	}

	public final String getTimeZone() throws IOException, ServiceException {
		request(-2147483642);
		return call().getString("*tzone");
	}

	public final String getUserUuid() throws IOException, ServiceException {
		request(-2147483630);
		return call().getString("user.uuid", null);
	}

	// Tells if this connection is "***set"
	public final boolean isSetUser() throws IOException, ServiceException {
		request(-2147483630);
		APIRequest request = call();
		// Checks the 'S' flag on the response rather than any named entry.
		return request.isSet('S');
	}

	public final void setTimeZone(String tzone) throws IOException, ServiceException {
		request(-2147483642);
		getProtocolImpl().writeEntry("*tzone", tzone);
		call();
	}

	@Override
	public final void setVersion(Version newVersion) throws IOException, ServiceException {
		request(-2147483641);
		getProtocolImpl().writeEntry("*version", newVersion);
		call();
		// The local version changes only after the server accepts it, so a failed call leaves the
		// old version in place.
		version = newVersion;
	}

	public final String translate(MessageDBO msg) throws IOException, ServiceException {
		return translate(msg, null, null);
	}

	/** Translate a message, optionally temporary changing locale and/or timezone */
	public final String translate(MessageDBO msg, String locale, String tzone) throws IOException, ServiceException {
		request(-2147483644);
		AbstractProtocolImpl proto = getProtocolImpl();
		proto.writeEntry("*message", msg);
		if (locale != null)
			proto.writeEntry("*locale", locale);
		if (tzone != null)
			proto.writeEntry("*tzone", tzone);
		return call().getString("*message");
	}

	/** Same as translate but returns null on error */
	public final synchronized String render(MessageDBO msg) {
		// Swallows every exception, IOException included, so message rendering through the
		// Localizer interface never throws.
		try {
			return translate(msg);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 *
	 * @param origFile file to send; an absolute path is resolved against its parent directory
	 * @return file UUID
	 */
	public final String sendFile(File origFile) throws IOException, ServiceException {
		return sendFile(null, origFile);
	}

	public final String sendFile(File base, File origFile) throws IOException, ServiceException {
		// An absolute file with no base is split into its parent and its name. For example,
		// /tmp/a.txt becomes base /tmp and name a.txt, and the server is sent just "a.txt".
		if (base == null) {
			if (origFile.isAbsolute()) {
				base = origFile.getParentFile();
				if (base == null)
					throw new IllegalArgumentException("origFile.isAbsolute() && origFile.getParentFile()==null");
				origFile = new File(origFile.getName());
			}
		} else {
			// With a base, origFile must be relative, and its relative path (for example
			// dir/a.txt) is what the server receives as the name.
			if (origFile.isAbsolute())
				throw new IllegalArgumentException("base!=null && origFile.isAbsolute()");
		}
		File file = new File(base, origFile.getPath());
		long size = file.length();
		// The protocol carries the size as an int, so longer files are rejected before anything is
		// sent.
		if (size > Integer.MAX_VALUE)
			throw new IllegalArgumentException("file.length() > Integer.MAX_VALUE");
		InputStream is;
		try {
			is = new FileInputStream(file);
		} catch (IOException ioe) {
			// A file that cannot be opened surfaces as IllegalArgumentException carrying the path,
			// not as an IOException.
			throw new IllegalArgumentException(file.getPath(), ioe);
		}
		return sendFile(origFile.getPath(), (int) size, is);
	}

	/**
	 * send OOB data
	 * @param origFileName we don't need the path AFAICT
	 */
	public String sendFile(String origFileName, int size, InputStream is) throws IOException, ServiceException {
		request(APIConstants.COMMAND_FILE_SEND);
		writeEntry("file.original.filename", origFileName);
		writeEntry("file.size", size);
		// Metadata goes first, and the OOB bytes are written only after the server returns a uuid.
		String uuid = call().getString("file.uuid");
		if (TextUtils.isEmpty(uuid)) {
			APIException missing = APIException.missing("file.uuid");
			// A missing uuid invalidates the connection before any file bytes are written.
			getProtocolImpl().invalidate(missing);	// client error
			throw missing;
		}
		getProtocolImpl().writeOOBData(is, size);
		return uuid;
	}

	public final void deleteFile(String key) throws IOException, ServiceException {
		request(APIConstants.COMMAND_FILE_DEL);
		writeEntry("file.uuid", key);
		call();
	}

	public final OutOfBandInputStream recvFile(String key) throws IOException, ServiceException {
		request(APIConstants.COMMAND_FILE_RECV);
		writeEntry("file.uuid", key);
		APIRequest resp = call();
		String origFileName = resp.getString("file.original.filename");
		int size = resp.getInt("file.size", -1);
		// The returned stream reads the announced number of OOB bytes from this connection.
		return getProtocolImpl().readOOBData(origFileName, size);
	}

	public final List<String> getManifestList(String key) throws IOException, ServiceException {
		request(APIConstants.COMMAND_FILE_MANIFEST);
		writeEntry("file.uuid", key);
		return readList(call());
	}

	@Override
	public final void close() throws IOException {
		try {
			// commit sends nothing in auto-commit mode. A ServiceException from it is ignored so
			// that the connection still closes.
			commit();
		} catch (ServiceException se) {
		}
		super.close();
	}

	protected final boolean getAutoCommit() {
		return autoCommit;
	}

	protected final void setAutoCommit(boolean autoCommit) throws IOException, ServiceException {
		// Integer.MAX_VALUE is the command code sent here. The local flag changes only after the
		// call succeeds.
		request(Integer.MAX_VALUE);
		getProtocolImpl().writeEntry("xact.auto", autoCommit);
		call();
		this.autoCommit = autoCommit;
	}

	protected final void commit() throws IOException, ServiceException {
		// In auto-commit mode no request is sent; the same holds for rollback.
		if (autoCommit)
			return;
		request(APIConstants.COMMAND_XACT_COMMIT);
		call();
	}

	protected final void rollback() throws IOException, ServiceException {
		if (autoCommit)
			return;
		request(APIConstants.COMMAND_XACT_ROLLBACK);
		call();
	}

	private static File localFile(String name) throws IOException {
		File file = new File(name);
		// The name is resolved against the canonical working directory. Absolute names are
		// rejected, as are names whose canonical path falls outside that directory, for example
		// "../x".
		File base = new File(".").getCanonicalFile();
		// Appending the separator means a working directory of /home/u does not accept a sibling
		// such as /home/u2/x.
		String prefix = base.getPath().endsWith(File.separator) ? base.getPath() : base.getPath() + File.separator;
		if (file.isAbsolute() || !new File(base, name).getCanonicalPath().startsWith(prefix))
			throw new IOException("Invalid file name: " + name);
		return file;
	}

	private static List<String> readList(APIRequest req) throws APIException {
		Object[] list = req.getArray("file.manifest.list");
		// An absent manifest yields an empty list, and each element is cast to String.
		if (list == null)
			return new ArrayList<String>();
		List<String> manifest = new ArrayList<String>(list.length);
		for (Object m : list)
			manifest.add((String) m);
		return manifest;
	}

}
