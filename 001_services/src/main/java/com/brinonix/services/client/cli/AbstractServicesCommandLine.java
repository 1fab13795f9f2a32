/*
 * Base class for command-line clients of the services API. It merges its own connection options
 * with the subclass's options and hands them to GetOpts, which reports each option back through
 * the handleOption callbacks. main0 then shows help, lists charsets, or runs the subclass's cli,
 * turns failures into localized messages, and exits with a status code. The option callbacks fill
 * shared fields that connect() later reads: values given on the command line win, then the client
 * config, then built-in defaults. The encoding option can swap the out writer, so all output must
 * go through out.
 */
package com.brinonix.services.client.cli;

import com.brinonix.services.client.api.APIClientConnection;
import com.brinonix.services.client.api.SecureAPIClientConnection;
import com.brinonix.services.common.ServiceException;
import com.brinonix.services.common.config.BFClientConf;
import com.brinonix.services.common.dbo.MessageDBO;
import com.brinonix.services.common.security.PasswordDecryptException;
import com.brinonix.services.common.security.PasswordManager;
import com.brinonix.services.common.ssl.BrinoNixSSLEngine;
import com.brinonix.services.common.text.GetOpts;
import com.brinonix.services.common.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

@SuppressWarnings("unused")
public abstract
class AbstractServicesCommandLine
implements GetOpts.Callback
{
    private static final boolean FORCE_DEBUG = false;

    protected final Logger log = Logger.getLogger( getClass().getName() );

    protected static final String HELP_DIR = "com/brinonix/services/client/cli/help/";

    protected static final String HELP_OPT_PREFIX     = "opt.";
    protected static final String HELP_ARG_SUFFIX     = ".arg";
    protected static final String HELP_DEF_SUFFIX     = ".def";
    protected static final String HELP_DESC_SUFFIX    = ".desc";
    protected static final String HELP_GROUP_ARGUMENTS           = "group.arguments";
    protected static final String HELP_GROUP_COMMAND_OPTIONS     = "group.command.options";
    protected static final String HELP_GROUP_CONNECTION_OPTIONS  = "group.connection.options";
    protected static final String HELP_USAGE          = "usage";

    private static final String MSG_API_COMMUNICATION_ERROR  = "APICommunicationError";

    /**
     * Options letters without a colon (S and h) take no argument. Subclass letters are appended to
     * this string, and handleCommonOption consumes a letter before the subclass sees it, so custom
     * short options must use other letters.
     */
    private static final String COMMON_OPTIONS = "C:H:P:Sd:hp:u:E:"; // : means arg required follows
    private static final String COMMON_HELP_RESOURCE_NAME = "CommonHelp";

    private static final String OPTION_BFCLIENT_CONF = "config";
    private static final String OPTION_DEBUG         = "debug";
    private static final String OPTION_DOMAIN        = "domain";
    private static final String OPTION_ENCODING      = "encoding";
    private static final String OPTION_HELP          = "help";
    private static final String OPTION_HOSTNAME      = "hostname";
    private static final String OPTION_PASSWORD      = "password";
    private static final String OPTION_PORT          = "port";
    private static final String OPTION_SECURE        = "secure";
    private static final String OPTION_USER          = "user";

    private static final String OPT_BFCLIENT_CONF_ARG = "opt.C.arg";
    private static final String OPT_BFCLIENT_CONF_DEF = "opt.C.def";

    private static final String ROOT = "root";
    private static final String SUFFIX_BAT = "bat";
    private static final String SUFFIX_SH  = "sh";

    /**
     * Debug output can only be turned on through the long --debug option; the short letter 'd'
     * means domain.
     */
    protected boolean debug = FORCE_DEBUG;

    private boolean help = false;

    private boolean secure = false;
    private String bfclient_conf = null;
    private String host = null;
    /**
     * -1 means no port was given, which tells connect() to take the port from the client config.
     */
    private int port = -1;
    private String domain = null;
    private String user = null;
    private String password = null;
    private String encoding = null;
    /**
     * Holds a bad-encoding error instead of throwing it, so main0 can list the valid charsets
     * before showing the error.
     */
    private ServiceException needEncodingHelp = null;

    /**
     * Not final, because initEncoding replaces it with a writer for the chosen charset.
     */
    protected PrintWriter out = new PrintWriter(new OutputStreamWriter(System.out));

    protected final ResourceBundleLocalizer localizer = new ResourceBundleLocalizer();
    /**
     * Default bundle for say and translate whenever a caller passes a null bundle.
     */
    protected final ResourceBundle rbCommon = localizer.getResourceBundle( HELP_DIR + COMMON_HELP_RESOURCE_NAME );

    protected abstract String getOptions();

    //short option
    protected abstract void handleCustomOption( char opt, String arg ) throws ServiceException;

    //long option
    protected abstract void handleCustomOption( String opt, String arg ) throws ServiceException;

    protected abstract void doHelp();

    protected abstract void cli( final String args[] ) throws IOException, ServiceException;

    protected AbstractServicesCommandLine() {
        // Registers the localizer with MessageDBO before any option handling can create messages.
        MessageDBO.setLocalizer(localizer);
    }

    /**
     * Returns what GetOpts.parse returns, which main0 passes to cli. With no arguments at all,
     * GetOpts is skipped and help mode is set, so a bare invocation prints usage.
     */
    protected final String[] parseCommandLine(String args[], String options) throws ServiceException {
        if( args == null || args.length == 0 ) {
            help = true;
            return args;
        }
        options = options != null ? COMMON_OPTIONS + options : COMMON_OPTIONS;
        return GetOpts.parse(options, args, this);
    }

    /**
     * Parses command line args, prints help or calls cli(), prints errors, exits
     */
    protected final void main0( String args[] ) {
        // Starts at 1, so every failure path, including the charset listing, exits with 1. Only
        // help and a cli call that completes set it to 0.
        int ret = 1;
        try {
            args =  parseCommandLine(args, getOptions());
            // Help is checked first, so -h combined with a bad -E prints help rather than the
            // charset list.
            if( isHelpRequested() ) {

                doHelp();
                ret = 0;
            } else if( needEncodingHelp != null ) {
                dumpCharsets();
                out.println();
                out.println(needEncodingHelp.getLocalizedMessage());
            } else {
                cli(args);
                ret = 0;
            }
        } catch (ServiceException se) {
            handleServiceException(se);
        } catch (BrinoNixSSLEngine.RemoteAbortException rae) {
            out.println(new ServiceException("APICommunicationError",rae.getServiceException().getLocalizedMessage()).getLocalizedMessage());
        } catch (IOException ioe) {
            // A plain IOException shows only its message. A subclass uses toString so its class
            // name is kept, for example a ConnectException prints its class name followed by its
            // message.
            String msg = ioe.getClass() != IOException.class
                       ? ioe.toString()
                       : ioe.getMessage();
            out.println(new ServiceException(MSG_API_COMMUNICATION_ERROR, msg).getLocalizedMessage());
        } catch (Exception ex) {
            // Any other exception prints a stack trace to out and exits with 1.
            ex.printStackTrace(out);
        }
        // Flushed here because System.exit does not flush the buffered PrintWriter.
        out.flush();
        System.out.flush();
        System.exit(ret);
    }

    /**
     * Prints one line per available charset, sorted by canonical name as Charset.availableCharsets
     * returns them, followed by its aliases separated by spaces.
     */
    private void dumpCharsets() {
        for( Map.Entry<String, Charset> entry : Charset.availableCharsets().entrySet() ) {
            out.print(entry.getKey());
            Set<String> aliases = entry.getValue().aliases();
            if( aliases != null ) {
                for( String alias : entry.getValue().aliases() ) {
                    out.print(' ');
                    out.print(alias);
                }
            }
            out.println();
        }
    }

    /**
     * Returns false for a null or unusable name. Charset.forName reports illegal and unsupported
     * names as IllegalArgumentException subclasses; the exception text is printed through the
     * current writer. The old writer and System.out are flushed before the swap so text already
     * buffered is written in its original encoding.
     */
    private boolean initEncoding(final String arg) {
        if( arg == null ) return false;
        try {
            Charset cs = Charset.forName(arg);
            out.flush();
            System.out.flush();
            out = new PrintWriter(new OutputStreamWriter(System.out, cs));
            encoding = arg;
            return true;
        } catch (IllegalArgumentException iae) {
            out.println("*** " + iae);
            return false;
        }
    }

    protected boolean isHelpRequested() {
        return help;
    }

    /**
     * Prints each newline-separated line of s with a leading tab. For "a\nb" it prints "\ta" and
     * "\tb"; a trailing newline yields a final line holding only a tab.
     */
    protected final void indent(String s) {
        int pos = 0;
        while (true) {
            int next = s.indexOf('\n',pos);
            if( next < 0 ) {
                out.print('\t');
                out.println(s.substring(pos));
                return;
            }
            out.print('\t');
            out.println(s.substring(pos,next));
            pos = next+1;
        }
    }

    protected final void say(String key, String... args) {
        say(rbCommon, key, args);
    }

    protected final void say(int indirectionMask, String key, String... args) {
        say(rbCommon, indirectionMask, key, args);
    }

    protected final String translate(String key, String... args) {
        return translate(rbCommon, key, args);
    }

    protected final String translate(int indirectionMask, String key, String... args) {
        return translate(rbCommon, indirectionMask, key, args);
    }

    /**
     * Each say variant prints the matching translate result as one line on out.
     */
    protected final void say(ResourceBundle bundle, String key, String... args) {
        if( bundle == null ) bundle = rbCommon;
        out.println(translate(bundle, key, args));
    }

    protected final void say(ResourceBundle bundle, int indirectionMask, String key, String... args) {
        if( bundle == null ) bundle = rbCommon;
        out.println(translate(bundle, indirectionMask, key, args));
    }

    /**
     * Renders key with args as an INFO MessageDBO through the localizer, against the given bundle
     * or rbCommon.
     */
    protected final String translate(ResourceBundle bundle, String key, String... args) {
        if( bundle == null ) bundle = rbCommon;
        return localizer.render(bundle, new MessageDBO( MessageDBO.Severity.INFO, key, args ));
    }

    protected final String translate(ResourceBundle bundle, int indirectionMask, String key, String... args) {
        if( bundle == null ) bundle = rbCommon;
        return localizer.render(bundle, new MessageDBO( indirectionMask, MessageDBO.Severity.INFO, key, args ));
    }

    /**
     * For arg, desc and def, null omits the part and an empty string looks up the text under
     * "opt.<short>.<suffix>". For example 'H' with arg "" uses key "opt.H.arg". Prints the short
     * and long forms on separate lines, then the indented description and default, then a blank
     * line.
     */
    protected final void showOption(ResourceBundle bundle, char shortOpt, String longOpt, String desc, String arg, String def) {
        out.print('-');
        out.print(shortOpt);
        if( arg != null ) {
            // Rewriting arg here also changes what the --long line below prints.
            if( arg.length() == 0 ) arg = translate( bundle, HELP_OPT_PREFIX + shortOpt + HELP_ARG_SUFFIX );
            out.print(' ');
            out.println(arg);
        } else {
            out.println();
        }

        out.print("--");
        out.print(longOpt);
        if( arg != null ) {
            out.print('=');
            out.println(arg);
        } else {
            out.println();
        }

        if( desc != null ) {
            if( desc.length() == 0 ) desc = translate( bundle, HELP_OPT_PREFIX + shortOpt + HELP_DESC_SUFFIX );
            indent(desc);
        }
        if( def != null ) {
            if( def.length() == 0 ) def = translate( bundle, HELP_OPT_PREFIX + shortOpt + HELP_DEF_SUFFIX );
            // The default value is wrapped in the "default" message before indenting.
            indent(translate("default", def));
        }

        out.println();
    }

    /**
     * Writes to System.err, not out, so debug text bypasses the chosen encoding and stays out of
     * normal output.
     */
    protected final void debug(String s) {
        if( debug ) {
            System.err.print("*** ");
            System.err.println(s);
            System.err.flush();
        }
    }

    /**
     * Prints the usage line and the connection-option section, then the command-options heading,
     * for the subclass's doHelp to follow with its own options.
     */
    protected final void doCommonHelp( String jarFile ) {
        if( debug ) debug("doCommonHelp(" + jarFile + ')');

        // Any separator other than a backslash selects the shell-script suffix, and a backslash
        // selects the batch suffix.
        String suffix = File.separatorChar != '\\' ? SUFFIX_SH : SUFFIX_BAT;

        out.println();
        say(28, HELP_USAGE,
                jarFile,
                suffix,
                HELP_GROUP_CONNECTION_OPTIONS,
                HELP_GROUP_COMMAND_OPTIONS,
                HELP_GROUP_ARGUMENTS);
        out.println();
        say(HELP_GROUP_CONNECTION_OPTIONS);
        out.println();
        showOption( null, 'h', OPTION_HELP,     "",                null,               null);
        // An empty default means the default text for -S is looked up under "opt.S.def".
        showOption( null, 'S', OPTION_SECURE,   "",                null,               "");
        showOption( null, 'C', OPTION_BFCLIENT_CONF,
                               "",                translate(OPT_BFCLIENT_CONF_ARG, "bfclient.conf"),
                                                  translate(OPT_BFCLIENT_CONF_DEF, "bfclient.conf"));

        showOption( null, 'H', OPTION_HOSTNAME, "",                "",                 "localhost");
        showOption( null, 'P', OPTION_PORT,     "",                "",                 String.valueOf(APIClientConnection.DEFAULT_PORT));
        showOption( null, 'd', OPTION_DOMAIN,   "",                "",                 "");
        showOption( null, 'u', OPTION_USER,     "",                "",                 ROOT);
        showOption( null, 'p', OPTION_PASSWORD, "",                "",                 ROOT);
        showOption( null, 'E', OPTION_ENCODING, "",                "",                 Charset.defaultCharset().name());
        out.println();
        say(HELP_GROUP_COMMAND_OPTIONS);
        out.println();
        out.flush();
    }

    //------------------------------------------------  GetOpts.Callback -----------------------------------------

    public final void handleOption(char opt, String arg) throws ServiceException {
        // The short-option callback gives common options first claim and passes only unclaimed
        // letters to the subclass.
        if( debug ) debug("handleOption: -" + opt + (arg != null ? " arg=[" + arg + ']' : ""));

        if( !handleCommonOption(opt, arg) ) handleCustomOption(opt, arg);
    }

    /**
     * Returns true when the letter is a common option. A repeated option overwrites the earlier
     * value, so the last one wins.
     */
    private final boolean handleCommonOption(char opt, String arg) throws ServiceException {
        switch( opt ) {
        case 'C':
            bfclient_conf = arg;
            if( debug ) debug("-C -> bfclient.conf");
            break;
        case 'E':
            if( debug ) debug("-e -> encoding");
            // A bad charset does not stop parsing; needEncodingHelp makes main0 list charsets
            // instead of running.
            if( !initEncoding(arg) ) needEncodingHelp = GetOpts.badArg(opt, arg);
            break;
        case 'H':
            host = arg;
            if( debug ) debug("-H -> host");
            break;
        case 'P':
            // Unparsable text becomes -1, and the check accepts only 1 to 65535. For "70000" the
            // range check fails and badArg aborts parsing.
            port = TextUtils.toInt(arg, -1);
            if( port <= 0 || port > 65535 ) throw GetOpts.badArg(opt, arg);
            if( debug ) debug("-P -> port");
            break;
        case 'S':
            secure = true;
            if( debug ) debug("-S -> secure");
            break;
        case 'd':
            domain = arg;
            if( debug ) debug("-d -> domain");
            break;
        case 'h':
            help = true;
            if( debug ) debug("-h -> help");
            break;
        case 'p':
            password = arg;
            if( debug ) debug("-p -> password");
            break;
        case 'u':
            user = arg;
            if( debug ) debug("-u -> user");
            break;
        default:
            return false;
        }

        return true;
    }

    private void needArg(String opt, String arg) throws ServiceException {
        if( arg == null ) throw GetOpts.badArg(opt,arg);
    }

    /**
     * The long-option callback. Unlike the short form, it rejects a missing argument for config,
     * hostname, domain, user and password through needArg.
     */
    public final void handleOption(String opt, String arg) throws ServiceException {
        if( debug ) debug("handleOption: -=" + opt + (arg != null ? "arg=[" + arg + ']' : "arg=(null)"));

        if( OPTION_DEBUG.equals(opt) ) {
            debug = true;
        } else if( OPTION_HELP.equals(opt) ) {
            help = true;
        } else if( OPTION_SECURE.equals(opt) ) {
            secure = true;
        } else if( OPTION_BFCLIENT_CONF.equals(opt) ) {
            needArg(opt,arg);
            bfclient_conf = arg;
        } else if( OPTION_HOSTNAME.equals(opt) ) {
            needArg(opt,arg);
            host = arg;
        } else if( OPTION_PORT.equals(opt) ) {
            port = TextUtils.toInt(arg, -1);
            if( port <= 0 || port > 65535 ) throw GetOpts.badArg(opt, arg);
        } else if( OPTION_DOMAIN.equals(opt) ) {
            needArg(opt,arg);
            domain = arg;
        } else if( OPTION_USER.equals( opt )) {
            needArg(opt,arg);
            user = arg;
        } else if( OPTION_PASSWORD.equals( opt )) {
            needArg(opt,arg);
            password = arg;
        } else if( OPTION_ENCODING.equals(opt) ) {
            // A second encoding option is rejected. encoding is only set after a successful
            // switch, so this also applies after a valid -E but not after an invalid one.
            if( null != encoding )  throw GetOpts.badArg(opt,arg);
            if( !initEncoding(arg) ) needEncodingHelp = GetOpts.badArg(opt, arg);
        } else {
            handleCustomOption(opt, arg);
        }
    }

    /**
     * Fills unset settings from the client config, opens a plain or SSL connection, and
     * authenticates. The caller owns the returned connection and must close it. Call it only after
     * parsing, because it reads the option fields.
     */
    protected final APIClientConnection connect() throws IOException, ServiceException {
        if( debug ) debug("connect()");
        BFClientConf conf = loadClientConf();
        if( conf != null ) {
            if( host == null  ) host = conf.getServicesHostName();
            // The SSL or TCP port is chosen from the -S flag, which parsing has already set
            // regardless of option order.
            if( port == -1    ) port = secure ? conf.getServicesSSLPort() : conf.getServicesTCPPort();
            // Domain and user come from the config together, and only when neither was given.
            // Giving only -d leaves user null, which then falls back to root below.
            if( domain==null && user == null ) {
                domain = conf.getLoginRealm();
                user = conf.getLoginUser();
            }
            if( password == null ) password = conf.getLoginPass();
        }

        boolean ok = false;
        APIClientConnection conn = secure ? new SecureAPIClientConnection( host, port ) : new APIClientConnection( host, port );
        try {
            // Set inside the try so that a failure here also closes the connection.
            localizer.setFallback(conn);
            if( TextUtils.isEmpty( user )     ) user     = ROOT;
            if( TextUtils.isEmpty( password ) ) {
                password = ROOT;
            } else {
                try {
                    // A value that cannot be decrypted is kept as typed, so plain-text passwords
                    // still work. The failure is logged only at FINEST.
                    password = PasswordManager.getInstance().decrypt(password);
                } catch (PasswordDecryptException e) {
                    log.log( Level.FINEST, "Password decryption failed", e );
                }
            }
            conn.authUser( user, password, domain);
            ok = true;
        } finally {
            // Closes the connection only when authentication or setup threw; on success it is
            // returned open.
            if( !ok ) conn.close();
        }
        return conn;
    }

    /**
     * Without -C, the global config is used only if it was loaded from some location. With -C, the
     * named file is loaded and installed as the global instance. A read failure logs a warning and
     * returns null, so connect continues with options and defaults only.
     */
    private final BFClientConf loadClientConf() {
        if( bfclient_conf == null ) {
            BFClientConf conf = BFClientConf.get();
            return conf != null && conf.getLoadedFromLocation() != null ? conf : null;
        } else {
            try {
                FileInputStream fis = new FileInputStream(bfclient_conf);
                try {
                    BFClientConf conf = BFClientConf.load(fis, bfclient_conf);
                    BFClientConf.setInstance(conf);
                    return conf;
                } finally {
                    fis.close();
                }
            } catch (IOException ioe) {
                log.log(Level.WARNING, bfclient_conf, ioe);
                return null;
            }
        }
    }

    /**
     * Subclasses can override this to report errors differently; by default only the localized
     * message is printed to out.
     */
    protected void handleServiceException(ServiceException se) {
        if( debug ) debug("handleServiceException");
        out.println(se.getLocalizedMessage());
    }

}
