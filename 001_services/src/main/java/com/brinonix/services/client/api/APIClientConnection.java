package com.brinonix.services.client.api;

import com.brinonix.services.client.security.ClientSecurityContextController;
import com.brinonix.services.common.ServiceException;
import com.brinonix.services.common.annotation.ThreadUnsafe;
import com.brinonix.services.common.api.APIConnection;
import com.brinonix.services.common.api.APIConstants;
import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.APIRequest;
import com.brinonix.services.common.api.AbstractProtocolImpl;
import com.brinonix.services.common.api.OutOfBandInputStream;
import com.brinonix.services.common.api.Protocol;
import com.brinonix.services.common.api.ProtocolException;
import com.brinonix.services.common.api.Version;
import com.brinonix.services.common.config.BFClientConf;
import com.brinonix.services.common.dbo.MessageDBO;
import com.brinonix.services.common.io.IBufferedConnection;
import com.brinonix.services.common.security.BFBootStrap;
import com.brinonix.services.common.security.EncryptedInfo;
import com.brinonix.services.common.security.PasswordDecryptException;
import com.brinonix.services.common.security.PasswordManager;
import com.brinonix.services.common.security.context.SecurityContextException;
import com.brinonix.services.common.security.context.SecurityContextToken;
import com.brinonix.services.common.text.Localizer;
import com.brinonix.services.common.text.StringConverter;
import com.brinonix.services.common.text.TextUtils;
import com.brinonix.services.common.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.net.InetSocketAddress;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * This class implements a client-side connection to the BrinoNix Access Services Layer
 * via the BrinoNix API Protocol.
 */
@ThreadUnsafe
public class APIClientConnection extends APIConnection implements Localizer {

    public static final String DEFAULT_HOST = "localhost";

    public static final int DEFAULT_PORT = 3966;
    
    public APIClientConnection() throws IOException, ServiceException {
        this(BFClientConf.get(), null);
    }

    public APIClientConnection(Protocol proto) throws IOException, ServiceException {
        this(BFClientConf.get(), proto);
    }

    private APIClientConnection(BFClientConf conf, Protocol proto) throws IOException, ServiceException {
        this(conf.getServicesHostName(), conf.getServicesTCPPort(), proto);
    }

    private APIClientConnection(SocketChannel sc, String hostname, Protocol proto) throws IOException, ServiceException {
        this(new APIClientBuffer(sc), hostname, proto);
    }
    
    /**
     * the hostname to which to connect
     */
    private final String hostname;
    
    protected APIClientConnection(IBufferedConnection ibc, String hostname) throws IOException, ServiceException {
        this(ibc, hostname, null);
    }
    protected APIClientConnection(IBufferedConnection ibc, String hostname, Protocol proto) throws IOException, ServiceException {
        super(ibc);
        setProtocol(proto);
        this.hostname = hostname;
        // This connection becomes the MessageDBO localizer only if no other localizer is
        // registered yet. close(), translate() and render() clear it again, but only while it is
        // still this instance.
        MessageDBO.compareAndSetLocalizer(null, this);
        // The constructor already makes a full round trip to the server. A dead or incompatible
        // server therefore fails construction instead of failing the first real call.
        setVersion(Version.CURRENT);
    }
    
    /**
     * 
     * @param hostname the name of the Services Layer server to which to connect
     * @throws IOException
     * @throws ServiceException
     */
    public APIClientConnection(String hostname) throws IOException, ServiceException {
        this(hostname, DEFAULT_PORT, null);
    }
    public APIClientConnection(String hostname, Protocol proto) throws IOException, ServiceException {
        this(hostname, DEFAULT_PORT, proto);
    }
    
    /**
     * 
     * @param hostname the name of the Services Layer server to which to connect
     * @param port the TCP port on which the Services Layer server is listening
     * @throws IOException
     * @throws ServiceException
     */
    public APIClientConnection(String hostname, int port) throws IOException, ServiceException {
        this(hostname, port, null);
    }
    public APIClientConnection(String hostname, int port, Protocol proto) throws IOException, ServiceException {
        // A null hostname falls back to DEFAULT_HOST and a port of zero or below falls back to
        // DEFAULT_PORT. The same resolved hostname is kept for the security context in authUser.
        this(SocketChannel.open(new InetSocketAddress((hostname!=null?hostname:DEFAULT_HOST), (port>0?port:DEFAULT_PORT))),
                (hostname!=null?hostname:DEFAULT_HOST), proto);
    }

    private List<MessageDBO> info = Collections.emptyList();
    
    /**
     * Returns the messages attached to the last response received
     * from the server.
     * @return may return null while a call is in progress.
     */
    public final List<MessageDBO> getInfo() { 
        return info; 
    }

    // This canonical form of the constructor signature
    // will be used via reflection to reconstruct the
    // appropriate ServiceException from a remote
    // exception encountered by the Services Layer
    private static final Class<?>[] CONSTRUCTOR_SIGNATURE = {
        MessageDBO.CLASS
    };
    
    /**
     * Returns null when "*error" or "*info" is missing or empty, or when the named class is not a
     * ServiceException. It also returns null when the class lacks a public (MessageDBO)
     * constructor. The caller then reports a malformed response.
     */
    private static ServiceException reconstructServiceException(APIRequest resp) {
        String className = resp.getString("*error");
        Object[] list = resp.getArray("*info");
        if (className==null || list==null || list.length==0) return null;
        try {
            MessageDBO msg = new MessageDBO().fromArray(list);
            Class<?> exClass = Class.forName(className);
            // The class name comes from the server response, so only ServiceException subclasses
            // are ever instantiated.
            if (!ServiceException.CLASS.isAssignableFrom(exClass))
                return null;
            Constructor<?> ctor = exClass.getConstructor(CONSTRUCTOR_SIGNATURE);
            return (ServiceException) ctor.newInstance(msg);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    
    /**
     * Sends the command and all entries of the given request
     * to the server.
     * <p/>
     * 
     * @param request the request to relay
     * @return an object with properties copied from the
     * response received from the server
     * @throws IOException Thrown if there are network problems while relaying 
     * the request.
     * @throws ServiceException Thrown if an error is returned from the response.
     */
    public final APIRequest relay(APIRequest request) throws IOException, ServiceException {
        // Entries are written in the iteration order of the request's entry set.
        request(request.getCommand());
        for (Map.Entry<String,Object> entry : request.entrySet()) {
            writeEntry(entry.getKey(), entry.getValue());
        }
        return call();
    }

    /**
     * Initiates the construction of a single protocol request.
     * <p/>
     * This is a low-level method to construct a request frame 
     * that will be understood by the Services Layer API Protocol 
     * server.
     * <p/>
     * Frames are expected to be composed using a sequence
     * of calls to writeEntry() followed by a call to call() which
     * on success will block and return the response.
     */
    public final APIClientConnection request(int cmd) throws IOException {
        AbstractProtocolImpl proto = getProtocolImpl();
        // The protocol state is checked before each new frame header is written.
        proto.check();
        proto.writeHeader(cmd);
        return this;
    }
    
    /**
     * If the caller authenticated as a user with a sufficiently high enough
     * level of privilege, they can execute the "as" command on behalf of another
     * user in the system.
     * 
     * We really don't support this at this time, so this command is implemented as a no-op.
     * 
     * @param as the username of the user you want to execute on behalf of
     * @return always null.
     */
    @Deprecated
    public final String as(String as) {
    	// The argument is ignored and nothing is sent to the server.
    	return null;
    }

    /**
     * If the caller authenticated as a user with a sufficiently high enough
     * level of privilege, they can execute the "setuser" command on behalf of another
     * user in the system.
     * 
     * @param userUuid the UUID of the user you want to execute on behalf of
     * @param password the password to send along, if any
     */
    public final void setUserUuid(String userUuid, String password) throws IOException, ServiceException {
        request(APIConstants.COMMAND_AUTH_SU);
        // Empty values are left out of the request entirely, not sent as empty strings.
        if (!TextUtils.isEmpty(userUuid)) writeEntry("user.uuid", userUuid);
        if (!TextUtils.isEmpty(password)) writeEntry("*pass", TextUtils.bf_encrypt(password));
        call();
    }
     
    /**
     * This is a cleanup method, in case a caller does a setuser
     * and doesn't properly cleanup with a problem.
     */
    public final void exitSetUser() throws IOException, ServiceException {
        request(APIConstants.COMMAND_AUTH_EXIT);
        call();
    }
    
    /**
     * If the caller authenticated as a user with a sufficiently high enough
     * level of privilege, they can execute the "debug" command on the server.
     *  
     * @param command
     * @return the output from the debug command... This could be anything
     *         and not human readable.
     */
    public final String debug(String command) throws IOException, ServiceException {
        command = TextUtils.truncate(command, "\r\n");
        // A command that is empty after TextUtils.truncate is rejected before any request is
        // started.
        if (TextUtils.isEmpty(command))
            throw APIException.missing("debug.console.info");
        request(APIConstants.COMMAND_DEBUG_CONSOLE);
        writeEntry("debug.console.info", command);
        return call().getString("debug.console.info");
    }
    
    /**
     * Sends the current request frame and blocks until the response
     * arrives; an error response is rethrown as the matching
     * ServiceException.
     * <p/>
     * @throws IOException
     */
    public final APIRequest call() throws IOException, ServiceException {
        AbstractProtocolImpl proto = getProtocolImpl();
        // Info stays null while a call is in flight, as getInfo() documents. On every exit it is
        // replaced by the success messages or the error message, unless an I/O error occurs.
        info = null;
        try {
            proto.writeFooter();
            APIRequest resp;
            // The buffer is filled one more byte at a time until readRequest can parse a complete
            // response frame. A partial frame yields null and the loop goes round again.
            do {
                this.buffer.fill(1);
            } while( (resp=proto.readRequest(false)) == null );

            switch (resp.getCommand()) {
            case -2147483647:
                // SUCCESS
                Object[] list = resp.getArray("*info");
                // A success response without "*info" leaves info null rather than empty.
                if (list != null) {
                    info = new ArrayList<MessageDBO>(list.length);
                    for (Object msg : list) {
                        info.add(new MessageDBO().fromArray((Object[]) msg));
                    }
                }
                handleCallbacks();
                break;
                
            case -2147483646:
                // ERROR
                ServiceException se = reconstructServiceException(resp);
                // An error response the client cannot turn into a ServiceException is treated as a
                // broken protocol stream.
                if (se == null) throw new ProtocolException("APIProtoResponseMalformed");
                // The stack trace is refilled so it points at this client call and not at the
                // reflective construction.
                se.fillInStackTrace(); throw se;
                
            default:
                throw new ProtocolException("APIProtoResponseMalformed");
            }
            
            return resp;
        } catch (ServiceException se) {
            // Only protocol-level failures invalidate the stream. Ordinary service errors leave
            // the connection usable for the next request.
            if (se instanceof ProtocolException) 
                proto.invalidate(se);
            info = new ArrayList<MessageDBO>();
            info.add(se.getMessageObject());
            throw se;
        } catch (ClosedChannelException cce) {
            log.log(Level.WARNING, "This connection is already closed", cce);
            throw new IOException("This connection is already closed");
        } catch (IOException ioe) {
            log.log(Level.WARNING, "An I/O error occurred at the network layer", ioe);
            // For IOException subclasses toString() keeps the class name in the message, since the
            // rethrown exception is always a plain IOException.
            String msg = (ioe.getClass()!=IOException.class)?ioe.toString():ioe.getMessage();
            throw new IOException("An I/O error occurred at the network layer: " + msg);
        }
    }
    
    public final String authUser(String username, String password) throws IOException, ServiceException {
    	return authUser(username, password, null);
    }
    
    /**
     * 
     * @param username
     * @param password
     * @param domain
     * @return string representing a specific token that must be used in any requests thereafter
     */
    public final String authUser(String username, String password, String domain) throws IOException, ServiceException {
        SecurityContextToken scToken = null;        
        // Explicit credentials are used only when both username and password are given. Otherwise
        // a configured security context token is used, or else the login realm, user and password
        // from the client configuration.
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            if (BFClientConf.get().getSecurityContextImpl() != null) {
                try {
                    scToken = ClientSecurityContextController.getInstance().initSecContext(null,hostname);
                } catch (SecurityContextException e) {
                    // A security context failure is rethrown as a ServiceException carrying only
                    // its message.
                    throw new ServiceException(e.getMessage());
                }
            } else {
                domain = BFClientConf.get().getLoginRealm();
                username = BFClientConf.get().getLoginUser();
                // The configured password may be stored encrypted or encoded; it is decrypted here
                // as the command line clients do, and a plain one comes back unchanged.
                try {
                    password = PasswordManager.getInstance().decrypt(BFClientConf.get().getLoginPass());
                } catch (PasswordDecryptException pde) {
                    throw APIException.unexpected(pde);
                }
            }
        }

    	request(-2147483632);
        AbstractProtocolImpl proto = getProtocolImpl();
        // Send in the token and oid if not null        
        if (scToken != null) {
            proto.writeEntry("*oid", scToken.getOID());            
            proto.writeEntry("*customtoken", Base64.encode(scToken.getToken()));
        } else {
            if (!TextUtils.isEmpty(domain))
                proto.writeEntry("*domain", domain);
            proto.writeEntry("*user", username);
            // The password is always sent through TextUtils.bf_encrypt, never as given.
            proto.writeEntry("*pass", TextUtils.bf_encrypt(password));
        }
        getProtocolImpl().writeEntry("*version", com.brinonix.services.common.api.APIConstants.CURRENT_VERSION);
        String token = (call().getString("*token"));
        // A success response without a token counts as a missing-field error.
        if (TextUtils.isEmpty(token))
            throw APIException.missing("*token");
        return token;
    }
    
    /**
     * Authenticates the connection using the specified token.
     * <p/>
     * @param token the token returned by a previous authentication
     * <p/>
     * @return this APIClientConnection.
     */
    public final APIClientConnection authToken(String token) throws IOException, ServiceException {
        request(-2147483632);
        getProtocolImpl().writeEntry("*token", token);
        getProtocolImpl().writeEntry("*version", com.brinonix.services.common.api.APIConstants.CURRENT_VERSION);
        call();
        return this;
    }

    /**
     * The logout command is used to formally end an authenticated 
     * session on the server.
     * <p/>
     * @throws IOException, ServiceException
     */
    public final void logout() throws IOException, ServiceException {
        request(-2147483631);
        call();
    }

    public final File newClient(String supersecretpassword, com.brinonix.services.common.api.APIConstants.Bootstrapfile filetype) 
            throws IOException, ServiceException {
        request(-2147483640);
    	writeEntry("boostrap.enum", filetype);
        APIRequest resp = call(); // Assuming no errors
        String origFileName = resp.getString("file.original.filename");
        BFBootStrap bstrap = new BFBootStrap();
    	bstrap.setSecretBootStrapKey(supersecretpassword);
        // A missing "file.size" gives -1, which is passed on to readOOBData unchanged.
        int size = resp.getInt("file.size", -1);
        OutOfBandInputStream oobis = getProtocolImpl().readOOBData(origFileName, size);
        int len = oobis.getBytesLeft();
        byte[] buf = new byte[len];
        // Read the whole out-of-band payload
        for (int offset=0; offset<len; ) {
            int got = oobis.read(buf, offset, (len-offset));
            if (got<=0) throw new IOException("Unexpected EOF");
            offset += got;
        }
        // The payload is Base64 text and is decoded before decryption with the bootstrap key.
        buf = Base64.base64Decode(buf);
    	EncryptedInfo info = new EncryptedInfo(buf, "BootStrap");
    	byte[] decryptedbytes;

        try {
            decryptedbytes = bstrap.decrypt(info);
        } catch (PasswordDecryptException pde) {
        	throw APIException.unexpected(pde);
        }
    	
    	File returnfile = new File(origFileName);
    	// The file name comes from the server response. The name is checked before anything is
    	// written, so no file is created outside the working directory.
    	if (!isWithinWorkingDirectory(returnfile))
    		throw new IOException("Bootstrap file name must stay within the working directory: " + origFileName);
    	
    	// When decryption yields null nothing is written, yet the File is still returned.
    	if (decryptedbytes != null) {
    		FileOutputStream fostream = new FileOutputStream(returnfile);
    		try {
    			fostream.write(decryptedbytes);
    		} finally {
    			fostream.close();
    		}            
    	}
    	return returnfile;
    }

    /**
     * Walks the canonical parent chain of the file looking for the canonical working directory.
     * With base /w, "a/b.txt" resolves to /w/a/b.txt and is accepted, while "../x" resolves to /x
     * and is rejected. The file must lie strictly below the base, never be the base itself.
     */
    private static boolean isWithinWorkingDirectory(File file) throws IOException {
        File base = new File("").getCanonicalFile();
        for (File p = file.getCanonicalFile().getParentFile(); p != null; p = p.getParentFile()) {
            if (p.equals(base)) return true;
        }
        return false;
    }

    /**
     * Sends a ping to the server with the supplied object
     * to be echoed back.
     * <p/>
     * @return the value echoed by the server
     */ 
    public final Object ping(Object value) throws IOException, ServiceException {
        request(-2147483645);
        getProtocolImpl().writeEntry("*ping", value);
        APIRequest resp = call();
        return resp.get("*ping");
    }

    public final String getLocale() throws IOException, ServiceException {
        request(-2147483643);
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
    
    public final boolean isSetUser() throws IOException, ServiceException {
        request(-2147483630);
        // Reports whether the 'S' flag is set in the response, which shares its command with
        // getUserUuid.
        return call().isSet('S');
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
        // The version is recorded only after the server has accepted it.
        this.version = newVersion;
    }

    /**
     * Uses the server's default locale and time zone.
     */
    public final String translate(MessageDBO msg) throws IOException, ServiceException {
        return translate(msg, null, null);
    }
    
    public final String translate(MessageDBO msg, String locale, String tzone) throws IOException, ServiceException {
        try {
            request(-2147483644);
            AbstractProtocolImpl proto = getProtocolImpl();
            proto.writeEntry("*message", msg);
            if (locale!=null) proto.writeEntry("*locale", locale);
            if (tzone!=null) proto.writeEntry("*tzone", tzone);
            return call().getString("*message");
        } catch (IOException ioe) {
            MessageDBO.compareAndSetLocalizer(this, null);
            throw ioe;
        } catch (ProtocolException pe) {
            MessageDBO.compareAndSetLocalizer(this, null);
            throw pe;
        }
    }
    
    public final String localizeTimestamp(int timestamp) throws IOException, ServiceException {
        return localizeTimestamp(timestamp, null, null, null);
    }
    
    public final String localizeTimestamp(int timestamp, String datefmt, String locale, String tzone) throws IOException, ServiceException {
        request(-2147483637);
        AbstractProtocolImpl proto = getProtocolImpl();
        proto.writeEntry("*timestamp", timestamp);
        if (datefmt!=null) proto.writeEntry("*datefmt", datefmt);
        if (locale!=null) proto.writeEntry("*locale", locale);
        if (tzone!=null) proto.writeEntry("*tzone", tzone);
        return call().getString("*timestamp");
    }

    /**
     * Never throws and returns null on any failure. I/O and protocol failures also unregister the
     * localizer, while other exceptions return early and leave it registered.
     */
    public final synchronized String render(MessageDBO msg) {
        try {
            return translate(msg);
        } catch (IOException ioe) {
            log.log(Level.FINE, "IOException in render(MessageDBO)", ioe);
        } catch (ProtocolException pe) {
            log.log(Level.FINE, "ProtocolException in render(MessageDBO)", pe);
        } catch (Exception e) {
            log.log(Level.FINE, "Exception in render(MessageDBO)", e);
            return null;
        }
        MessageDBO.compareAndSetLocalizer(this, null);
        return null;
    }
    
    public final String sendFile(File origFile) throws IOException, ServiceException {
        return sendFile(null, origFile);
    }
    
    public final String sendFile(File base, File origFile) throws IOException, ServiceException {
        if (base==null) {
            // An absolute file with no base is split into its parent directory and bare name. The
            // server then only sees the name, for example /tmp/a.txt becomes base /tmp and name
            // "a.txt".
            if (origFile.isAbsolute()) {
                base = origFile.getParentFile();
                if (base==null)
                    throw new IllegalArgumentException("origFile.isAbsolute() && origFile.getParentFile()==null");
                origFile = new File(origFile.getName());
            }
        } else if (origFile.isAbsolute()) {
            throw new IllegalArgumentException("base!=null && origFile.isAbsolute()");
        }
        File file = new File(base, origFile.getPath());
        long size = file.length();
        // The size is sent as an int, so files of 2 GiB or more are refused before anything goes
        // on the wire.
        if (size>Integer.MAX_VALUE)
            throw new IllegalArgumentException("file.length() > Integer.MAX_VALUE");
        InputStream is;
        try {
            is = new FileInputStream(file);
        } catch (IOException ioe) {
            // A file that cannot be opened is reported as a bad argument, not as a network error.
            throw new IllegalArgumentException(file.getPath(), ioe);
        }
        try {
            return sendFile(origFile.getPath(), (int)size, is);
        } finally {
            is.close();
        }
    }

    public String sendFile(String origFileName, int size, InputStream is) throws IOException, ServiceException {
        request(APIConstants.COMMAND_FILE_SEND);
        writeEntry("file.original.filename", origFileName);
        writeEntry("file.size", size);
        String uuid = call().getString("file.uuid");
        if (TextUtils.isEmpty(uuid)) {
            APIException missing = APIException.missing("file.uuid");
            // The protocol is marked invalid before throwing, so this connection is not reused
            // after the out-of-band upload was skipped.
            getProtocolImpl().invalidate(missing);
            throw missing;
        }
        // The file content goes out of band only after the server has answered with the file UUID.
        getProtocolImpl().writeOOBData(is, size);
        return uuid;
    }

    public APIRequest importFile(String fileName, int size, InputStream is, Map<String,String> options) throws IOException, ServiceException {
    	log.info("Sending file to services layer");
        // The file must be uploaded first, because the import request refers to it by the returned
        // UUID.
        String importFileUUID = sendFile(fileName, size, is);
        log.info("Sent file with UUID of [" + importFileUUID + "]");
        request(APIConstants.COMMAND_IMPORT);
        writeEntry("import.file.uuid", importFileUUID);
        // Options missing from the map are written as null entries.
        writeEntry("import.projects", options.get("import.projects"));
        writeEntry("import.accessgroups", options.get("import.accessgroups"));
        writeEntry("import.classes", options.get("import.classes"));
        writeEntry("import.collectors", options.get("import.collectors"));
        writeEntry("import.environments", options.get("import.environments"));
        writeEntry("import.filters", options.get("import.filters"));
        writeEntry("import.includes", options.get("import.includes"));
        writeEntry("import.ldap", options.get("import.ldap"));
        writeEntry("import.selectors", options.get("import.selectors"));
        writeEntry("import.servers", options.get("import.servers"));
        writeEntry("import.templates", options.get("import.templates"));
        writeEntry("import.users", options.get("import.users"));
        writeEntry("import.storetype", options.get("import.storetype"));
        return call();
    }

    public APIRequest exportFile(Map<String, String> options, String filename) throws IOException, ServiceException {
    	log.info("Request to export information");
    
        request(APIConstants.COMMAND_EXPORT);
        writeEntry("export.type", options.get("export.type"));
        writeEntry("export.id", options.get("export.id"));
        writeEntry("export.projects", options.get("export.projects"));
        writeEntry("export.accessgroups", options.get("export.accessgroups"));
        writeEntry("export.classes", options.get("export.classes"));
        writeEntry("export.collectors", options.get("export.collectors"));
        writeEntry("export.environments", options.get("export.environments"));
        writeEntry("export.filters", options.get("export.filters"));
        writeEntry("export.selectors", options.get("export.selectors"));
        writeEntry("export.ldap", options.get("export.ldap"));
        writeEntry("export.servers", options.get("export.servers"));
        writeEntry("export.templates", options.get("export.templates"));
        writeEntry("export.users", options.get("export.users"));

        return call();
    }
    
    
    public void writeExportedFile(String fileName, String exportFileId) throws IOException, ServiceException {
    	OutOfBandInputStream oobis = recvFile(exportFileId);
    	try {
    		final byte[] buf = new byte[4096];
    		OutputStream out = new FileOutputStream(fileName);
    		try{
    		    // Copying stops when the announced byte count is used up or the stream ends early.
    		    while (oobis.getBytesLeft() > 0) {    			
    		    	int got = oobis.read(buf);
    		    	if (got == -1) {
    		    		break;
    		    	}
    		    	out.write(buf, 0, got);
    		        }
    		        out.flush();
    		} finally {
    		    out.close();
    		}
    	} finally {
    		oobis.close();
    	}
    }

    public APIRequest checkCLIStatus(String workerId, long offset) throws IOException, ServiceException {
    	
    	log.finer("Checking status of task.");
    
        request(APIConstants.COMMAND_CLI_STATUS);
        writeEntry("cli.workerid", workerId);

        return call();

    }

    public APIRequest fetchCLILog(String workerId, long offset) throws IOException, ServiceException {
    	return fetchCLILog(workerId, offset, null);
    }
    
    public APIRequest fetchCLILog(String workerId, long offset, String filename) throws IOException, ServiceException {
    	
    	// A null worker id returns null without contacting the server.
    	if (workerId == null) {
    		return null;
    	}
    	
    	log.finer("retrieving log for worker id [" + workerId + "]");
    
        request(APIConstants.COMMAND_CLI_LOG_FETCH);
        log.finer("request initiated");
        writeEntry("cli.workerid", workerId);
        writeEntry("cli.logoffset", offset);
        APIRequest response = call(); // Assuming no errors
        
        String origFileName = "cliLog" + workerId;
        int size = response.getInt("cli.size", -1);
        OutputStream out = null;
        OutOfBandInputStream oobis = null;
        try {
	        if (filename != null) {
	        	out = new FileOutputStream(filename);
	        }
	        oobis = getProtocolImpl().readOOBData(origFileName, size);
	                
	        final byte[] buf = new byte[4096];
	
	        int originalExpectedSize = oobis.getBytesLeft();
	        
	        // The loop ends only when read() returns -1, so it follows a growing log until the
	        // stream is closed.
	        while (true) {
	    		int got = oobis.read(buf);
		    	if (got == -1) {
		    		break;
		    	}
		    
		    	// A short read means the log is still growing; wait before reading on
		    	if (got < buf.length) {
		    		try {
		    			// An interrupt aborts the log fetch as an unexpected APIException.
		    			Thread.sleep(2000);
		    		} catch (InterruptedException ie) {
		    			throw APIException.unexpected(ie);
		    		}
		    		if (got == 0)
		    			continue;
		    	}
		    	
		    	if (out != null) {
			    	out.write(buf, 0, got);
			    	out.flush();
		    	} else {
		    		// Without an output file the log goes to standard output
		    		System.out.print(StringConverter.get().fromUtf8(buf, 0, got));
		    		System.out.flush();
		    	}
	        }
	        // Logs the byte count announced by the stream next to the size from the response, so
	        // the two can be compared.
	        log.finer("Wrote original [" + originalExpectedSize + "] expected [" + size + "].");
        } finally {
        	if (oobis != null)
        		oobis.close();
        	if (out != null) 
        		out.close();
        }
        
    	return response;
    }
    
    public final void deleteFile(String key) throws IOException, ServiceException {
        request(APIConstants.COMMAND_FILE_DEL);
        writeEntry("file.uuid", key);
        call();
    }
    
    public final OutOfBandInputStream recvFile(String key) throws IOException, ServiceException {
        request(APIConstants.COMMAND_FILE_RECV);
        writeEntry("file.uuid", key);
        APIRequest resp = call(); // Assuming no errors
        String origFileName = resp.getString("file.original.filename");
        int size = resp.getInt("file.size", -1);
        // A missing "file.size" gives -1 for readOOBData. The caller must consume or close the
        // returned stream before issuing another request.
        return getProtocolImpl().readOOBData(origFileName, size);
    }

    public final List<String> getManifestList(String key) throws IOException, ServiceException {
        request(APIConstants.COMMAND_FILE_MANIFEST);
        writeEntry("file.uuid", key);
        return readManifestList(call()); // Assuming no errors
    }

    private static List<String> readManifestList(APIRequest req) throws APIException {
        Object[] list = req.getArray("file.manifest.list");
        // A missing list yields an empty, modifiable list. Any element that is not a String throws
        // ClassCastException.
        if (list==null) return new ArrayList<String>();
        List<String> manifest = new ArrayList<String>(list.length);
        for (Object m : list)
            manifest.add( (String) m );
        return manifest;
    }
    
    @Override
    public final void close() throws IOException {
        // The localizer is cleared first, so no message rendering uses this connection while it
        // shuts down.
        MessageDBO.compareAndSetLocalizer(this, null);
        // Pending work is committed before the channel closes. A failed commit is only logged, so
        // the channel is still closed.
        try { commit(); } catch (ServiceException e) { log.log(Level.WARNING, "Exception during final commit()", e); }
        super.close();
    }
    
    @Override
    protected void finalize() throws Throwable {
        try {
            // Runs close() as a last resort for connections that were never closed. I/O errors are
            // logged at FINEST, but other exceptions still propagate.
            close();
        } catch (IOException ioe) {
            log.log(Level.FINEST, "Exception during finalize() call to close()", ioe);
        } finally {
            super.finalize();
        }
    }
    
    private boolean autoCommit = true;
    
    protected final boolean getAutoCommit() {
        return autoCommit;
    }
    
    protected final void setAutoCommit(boolean autoCommit) throws IOException, ServiceException {
        request(Integer.MAX_VALUE);
        getProtocolImpl().writeEntry("xact.auto", autoCommit);
        call();
        // The flag changes locally only after the server has confirmed the new mode. If the call
        // fails, the local and remote modes stay in step.
        this.autoCommit = autoCommit;
    }
    
    protected final void commit() throws IOException, ServiceException {
        // In auto-commit mode every call is already committed, so commit sends nothing.
        if (autoCommit) return;
        request(APIConstants.COMMAND_XACT_COMMIT);
        call();
    }
    
    protected final void rollback() throws IOException, ServiceException {
        // In auto-commit mode there is nothing to roll back, so no request is sent.
        if (autoCommit) return;
        request(APIConstants.COMMAND_XACT_ROLLBACK);
        call();
    }
    
}
