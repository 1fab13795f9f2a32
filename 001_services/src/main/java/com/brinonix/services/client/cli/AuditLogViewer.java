/*
 * Command-line tool that turns switches into fields, then in cli connects and does one of three
 * things: list audit classes, list the fields of chosen classes, or run a filtered audit-log query
 * and print it through a Renderer. The option handlers only record state (classes, users, columns,
 * sort, limit, format, bare, list), and cli reads that state together with the free-text arguments
 * joined into one smart filter, so all handlers must have run before cli. Each handler reports
 * rejection by returning false, which the two handleCustomOption methods turn into a GetOpts
 * bad-argument exception. Server errors about unmapped columns are reworded in
 * handleServiceException before the superclass reports them.
 */
package com.brinonix.services.client.cli;

import com.brinonix.services.client.api.APIClientConnection;
import com.brinonix.services.client.cli.audit.OutputFormat;
import com.brinonix.services.client.cli.audit.Renderer;
import com.brinonix.services.client.dbo.AuditLog;
import com.brinonix.services.common.ServiceException;
import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.db.ColumnRef;
import com.brinonix.services.common.db.QueryFilter;
import com.brinonix.services.common.db.QueryResponse;
import com.brinonix.services.common.db.SqlLimit;
import com.brinonix.services.common.db.SqlOrderBy;
import com.brinonix.services.common.dbo.AuditLogDBO;
import com.brinonix.services.common.dbo.MessageArgDBO;
import com.brinonix.services.common.dbo.MessageDBO;
import com.brinonix.services.common.text.GetOpts;
import com.brinonix.services.common.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeSet;

/**
 * Command line client to query the audit log database, filter and format results.
 * 
 * This command line plugin connects to a server and retrieves audit log events for a specific Services
 * layer object class or object name.
 * 
 */

public class AuditLogViewer extends AbstractServicesCommandLine {
	/**
	 * The bad-column key is used both for the reworded server error and for the local field-name
	 * checks done by -f and -s.
	 */
	private static final String MSG_AUDIT_LOG_BAD_COLUMN = "AuditLogBadColumn"; //$NON-NLS-1$
	private static final String MSG_BAD_AUDIT_LOG_AUDIT_CLASS = "BadAuditLogAuditClass"; //$NON-NLS-1$
	private static final String MSG_COLUMN_MAP_UNMAPPED_KEY = "ColumnMapUnmappedKey"; //$NON-NLS-1$

	/**
	 * Shared message, thrown when field listing is asked for without any -c class, and printed
	 * under a class that comes back with no fields.
	 */
	private static final MessageDBO BAD_CLASS = new MessageDBO(MessageDBO.Severity.ERROR,
			MSG_BAD_AUDIT_LOG_AUDIT_CLASS);

	private static final String HELP_FILE = "AuditLogViewerHelp"; //$NON-NLS-1$
	private static final String JAR_FILE = "bfauditlog"; //$NON-NLS-1$

	/**
	 * GetOpts spec in getopt style: a letter followed by ':' takes a value (c, f, l, s, t and
	 * others), while b and L are bare flags.
	 */
	private static final String OPTIONS = "a:bc:f:l:r:s:t:L"; //$NON-NLS-1$
	/**
	 * Long option names matched by handleCustomOption(String,String); each reaches the same
	 * handler as its single-letter form.
	 */
	private static final String OPTION_AUDIT_CLASS = "audit.class"; //$NON-NLS-1$
	private static final String OPTION_AUDIT_USER = "audit.user"; //$NON-NLS-1$
	private static final String OPTION_BARE = "bare"; //$NON-NLS-1$
	private static final String OPTION_FIELD = "field"; //$NON-NLS-1$
	private static final String OPTION_FORMAT = "format"; //$NON-NLS-1$
	private static final String OPTION_LIMIT = "limit"; //$NON-NLS-1$
	private static final String OPTION_LIST = "list"; //$NON-NLS-1$
	private static final String OPTION_SORT = "sort"; //$NON-NLS-1$

	/**
	 * Keys into the AuditLogViewerHelp bundle; the EX_n_DESC keys hold localized example
	 * descriptions, while the EX_n_ARGS strings are literal command lines printed as they are.
	 */
	private static final String HELP_ARG_USAGE = "arg.usage"; //$NON-NLS-1$
	private static final String HELP_ARG_QUERY_DESC = "arg.query.desc"; //$NON-NLS-1$
	private static final String HELP_EXAMPLES = "examples"; //$NON-NLS-1$
	private static final String HELP_EX_UNIX = "ex.unix"; //$NON-NLS-1$
	private static final String HELP_EX_WINDOWS = "ex.windows"; //$NON-NLS-1$
	private static final String EX_1_DESC = "ex.1.desc"; //$NON-NLS-1$
	private static final String EX_1_ARGS = "-c Project,Step -L"; //$NON-NLS-1$
	private static final String EX_2_DESC = "ex.2.desc"; //$NON-NLS-1$
	private static final String EX_2_NAME = "ex.2.name"; //$NON-NLS-1$
	/**
	 * Example 2 is printed in pieces around the localized project name N. Unix gives -E UTF-8 -c
	 * Project 'sxProjectName:"N"' > demo.txt and Windows gives -E UTF-8 -c Project
	 * "sxProjectName:\"N\"" > demo.txt, so N stays one double-quoted term in both.
	 */
	private static final String EX_2_ARGS_UNIX = "-E UTF-8 -c Project 'sxProjectName:\""; //$NON-NLS-1$
	private static final String EX_2_ARGS_UNIX_REDIR = "\"' > demo.txt"; //$NON-NLS-1$
	private static final String EX_2_ARGS_WIN =
		"-E UTF-8 -c Project \"sxProjectName:\\\""; //$NON-NLS-1$
	private static final String EX_2_ARGS_WIN_REDIR = "\\\"\" > demo.txt"; //$NON-NLS-1$
	private static final String EX_3_DESC = "ex.3.desc"; //$NON-NLS-1$
	private static final String EX_3_ARGS_UNIX =
		"-c Project -t CSV -f audit.target,sxProjectName --bare -l 10 'audit.type:Create'"; //$NON-NLS-1$
	private static final String EX_3_ARGS_WIN =
		"-c Project -t CSV -f audit.target,sxProjectName --bare -l 10 \"audit.type:Create\""; //$NON-NLS-1$
	private static final String EX_4_DESC = "ex.4.desc"; //$NON-NLS-1$
	/**
	 * The Unix form single-quotes the password so the shell does not expand the $ in it; the
	 * Windows form uses double quotes instead.
	 */
	private static final String EX_4_ARGS_UNIX =
		"-H brinonix.example.com -d ExampleLDAP -u apiuser -p 'My$ecret' -l 100"; //$NON-NLS-1$
	private static final String EX_4_ARGS_WIN =
		"-H brinonix.example.com -d ExampleLDAP -u apiuser -p \"My$ecret\" -l 100"; //$NON-NLS-1$
	private static final String EX_5_DESC = "ex.5.desc"; //$NON-NLS-1$
	private static final String EX_5_ARGS_UNIX =
		"'audit.stamp:[2011/05/23 TO 2011/05/27]'"; //$NON-NLS-1$
	private static final String EX_5_ARGS_WIN =
		"\"audit.stamp:[2011/05/23 TO 2011/05/27]\""; //$NON-NLS-1$
	
	private static final String EX_6_DESC = "ex.6.desc"; //$NON-NLS-1$
	private static final String EX_6_ARGS_UNIX =
		"-c Project 'ioLevel:[4 TO 6] AND inLevel:3'"; //$NON-NLS-1$
	private static final String EX_6_ARGS_WIN =
		"-c Project \"ioLevel:[4 TO 6] AND inLevel:3\""; //$NON-NLS-1$
		
	private static final String EX_7_DESC = "ex.7.desc"; //$NON-NLS-1$
	private static final String EX_7_ARGS_UNIX =
		"-c Project 'ioLevel:{3 TO 6} AND inLevel:(2 OR 3)'"; //$NON-NLS-1$
	private static final String EX_7_ARGS_WIN =
		"-c Project \"ioLevel:{3 TO 6} AND inLevel:(2 OR 3)\""; //$NON-NLS-1$
		
		
	private static final String OPT_AUDIT_CLASS_DESC = "opt.c.desc"; //$NON-NLS-1$
	private static final String OPT_AUDIT_USER_DESC = "opt.a.desc"; //$NON-NLS-1$
	private static final String OPT_BARE_DESC = "opt.b.desc"; //$NON-NLS-1$
	private static final String OPT_FIELD_DESC = "opt.f.desc"; //$NON-NLS-1$
	private static final String OPT_LIST_DESC = "opt.L.desc"; //$NON-NLS-1$

	/**
	 * Opened in cli and used by whichever action runs; null until then.
	 */
	private APIClientConnection conn = null;
	/**
	 * Both sets stay null until -c or -a is seen; repeated switches add to the same set, so
	 * duplicate names collapse.
	 */
	private Set<String> auditClasses = null;
	private Set<String> auditUsers = null;
	/**
	 * Columns from -f in the order given; null leaves the QueryFilter column list unset.
	 */
	private List<ColumnRef> cols = null;
	private List<SqlOrderBy> sort = null;
	/**
	 * Sort and limit are accepted once each; their handlers refuse a second value while these are
	 * non-null.
	 */
	private SqlLimit limit = null;
	/**
	 * Free-text query built from the arguments in cli; null when they join to empty text.
	 */
	private String smartFilter = null;
	/**
	 * Null until -t; cli replaces null with OutputFormat.DEFAULT before anything is rendered.
	 */
	private OutputFormat format = null;
	/**
	 * bare drops the renderer header and footer; listClasses switches cli from querying to
	 * listing.
	 */
	private boolean bare = false;
	private boolean listClasses = false;

	public static void main(String[] args) {

		AuditLogViewer cli = new AuditLogViewer();
		cli.main0(args);
	}

	/** Let AbstractServicesCommandLine know which GetOpts options we support. */
	@Override
	protected String getOptions() {

		return OPTIONS;
	}

	/** Interpret signals the server sends out in special circumstances (i.e. problems). */
	@Override
	protected void handleServiceException(ServiceException se) {

		MessageDBO msg = se.getMessageObject();
		String msgkey = msg.getMessageKey();
		List<MessageArgDBO> msgargs = msg.getArgs();

		// Only a ColumnMapUnmappedKey message with at least one argument is reworded: its first
		// argument's value becomes the argument of AuditLogBadColumn. Any other exception, or one
		// with no arguments, goes to the superclass unchanged.
		if (MSG_COLUMN_MAP_UNMAPPED_KEY.equals(msgkey) &&
				null != msgargs && msgargs.size() >= 1)
			se = new ServiceException(MSG_AUDIT_LOG_BAD_COLUMN,
					msgargs.get(0).getValue());

		super.handleServiceException(se);
	}

	/** Displays the various audit classes defined on the server for the context mapped to the API user. */
	private void doAuditLogClassList() throws IOException, ServiceException {

		debug("doAuditLogClassList"); //$NON-NLS-1$

		// Starts empty and is read only after getAuditLogClasses returns, so the '* ' marker shows
		// exactly the classes that call put into it; unmarked names get two spaces so all names
		// line up.
		Set<String> whitelist = new HashSet<String>();
		List<String> list = AuditLog.getAuditLogClasses(conn, whitelist);

		// A null list prints nothing.
		if (null != list)
			for (String auditClass: list) {
				out.print(whitelist.contains(auditClass) ? "* " : "  "); //$NON-NLS-1$ //$NON-NLS-2$
				out.println(auditClass);
			}
	}

	/** Displays list of possible filters of fields if user specified a specific audit class to filter on. */
	private void doAuditLogFieldList() throws IOException, ServiceException {

		debug("doAuditLogFieldList"); //$NON-NLS-1$

		// Field listing needs at least one -c class; without one the BAD_CLASS error stops it
		// before any server call.
		if (null == auditClasses || auditClasses.isEmpty())
			throw new APIException(BAD_CLASS);

		// The TreeSet sorts and dedups the names, so -c Step,Project prints the Project block
		// before the Step block, and this same ordered set is what goes to the server.
		Set<String> sortedClasses = new TreeSet<String>();
		sortedClasses.addAll(auditClasses);
		Map<String, Collection<String>> map = AuditLog.getAuditLogFields(conn, sortedClasses);

		for (String auditClass: sortedClasses) {

			Collection<String> fields = map.get(auditClass);

			out.print(auditClass);
			out.println(':');

			// A class with no entry in the returned map, or with an empty field collection, gets
			// the BAD_CLASS text instead of field names, so every requested class still gets its
			// own block.
			if (null == fields || fields.isEmpty()) {

				out.print('\t');
				out.println(BAD_CLASS.translate());
			} else {
				for (String field: fields) {
					out.print('\t');
					out.println(field);
				}
			}

			out.println();
		}
	}

	/** If executed, runs a query against the server using requested criteria. */
	private void doFilteredQuery() throws IOException, ServiceException {

		debug("doFilteredQuery"); //$NON-NLS-1$

		// Options not given go in as null: cols, limit and sort are only filled when -f, -l or -s
		// were seen.
		QueryFilter filter = new QueryFilter();
		filter.setColumnList(cols);
		filter.setLimit(limit);
		filter.setOrderByList(sort);
		QueryResponse response = AuditLog.findFiltered(conn, auditClasses, auditUsers,
				filter, smartFilter);
		// The renderer takes its columns from the filter after findFiltered has run, not from cols
		// directly, so it uses the filter's column list as it stands after the query.
		Renderer renderer = format.newRenderer(out, filter.getColumnList());

		// Renderer order: init, optional header with the server's total row count, one renderRow
		// per returned row, optional footer, then close; --bare skips only the header and footer.
		renderer.init();

		if (! bare)
			renderer.renderHeader(response.getTotalRows());

		for (Object[] row: response.getRowData())
			renderer.renderRow(row);

		if (! bare)
			renderer.renderFooter();

		renderer.close();
	}

	/**
	 * Called by superclass to actually handle the CLI. The real work of the CLI is done here, calling/coordinating other
	 * work.
	 */
	@Override
	protected void cli(String[] args)

	throws IOException, ServiceException {

		// The arguments are joined with single spaces, e.g. audit.type:Create AND inLevel:3
		// arriving as three words becomes one filter string; no arguments give empty text, stored
		// as null.
		this.smartFilter = TextUtils.join(' ', args);

		if (TextUtils.isEmpty(this.smartFilter))
			this.smartFilter = null;

		// Connects before choosing an action, since each branch calls the server through conn.
		conn = connect();

		if (null == format)
			format = OutputFormat.DEFAULT;

		// -L alone lists audit classes, -L with -c lists the fields of those classes, and without
		// -L the query runs; the first else belongs to the inner if, the second to the outer one.
		if (listClasses)
			if (auditClasses == null || auditClasses.isEmpty())
				doAuditLogClassList();

			else
				doAuditLogFieldList();
		else
			doFilteredQuery();

		// One flush at the end writes buffered output from whichever branch ran.
		out.flush();
	}

	/** Displays generalized help message for this CLI. */
	@Override
	protected void doHelp() {

		debug("doHelp"); //$NON-NLS-1$
		doCommonHelp(JAR_FILE);

		// The options of this tool are shown after the common help; the -t entry lists every
		// OutputFormat name joined with '|' and names DEFAULT.
		ResourceBundle bundle = localizer.getResourceBundle("com/brinonix/services/client/cli/help/" + HELP_FILE); //$NON-NLS-1$

		showOption(bundle, 'a', OPTION_AUDIT_USER, translate(bundle, OPT_AUDIT_USER_DESC, "--" + OPTION_AUDIT_USER), //$NON-NLS-1$
				"", null); //$NON-NLS-1$
		showOption(bundle, 'b', OPTION_BARE, translate(bundle, OPT_BARE_DESC, "-t"), null, null); //$NON-NLS-1$
		showOption(bundle, 'c', OPTION_AUDIT_CLASS, translate(bundle, OPT_AUDIT_CLASS_DESC, "-L"), "", //$NON-NLS-1$ //$NON-NLS-2$
				""); //$NON-NLS-1$
		showOption(bundle, 'f', OPTION_FIELD,
				translate(bundle, OPT_FIELD_DESC, OPTION_AUDIT_CLASS, "audit.stamp.localized", "sxUserLogin", "-L"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				"", ""); //$NON-NLS-1$ //$NON-NLS-2$
		// -l and -s get empty description text and the literal values 0,10000 and -audit.stamp.
		showOption(bundle, 'l', OPTION_LIMIT, "", "", "0,10000"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		showOption(bundle, 's', OPTION_SORT, "", "", "-audit.stamp"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		showOption(bundle, 't', OPTION_FORMAT, "", TextUtils.join('|', OutputFormat.class), //$NON-NLS-1$
				OutputFormat.DEFAULT.name());
		showOption(bundle, 'L', OPTION_LIST, translate(bundle, OPT_LIST_DESC, "-c", "ViewAllAudits", "-a", "*"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				null, null);

		out.println();
		say("group.arguments"); //$NON-NLS-1$
		out.println();
		say(bundle, HELP_ARG_USAGE);
		indent(translate(bundle, HELP_ARG_QUERY_DESC, "-c", "-u")); //$NON-NLS-1$ //$NON-NLS-2$
		out.println();

		// Each example prints a Unix line using bfauditlog.sh and a Windows line using
		// bfauditlog.bat, then its indented localized description.
		String exUnix = translate(bundle, HELP_EX_UNIX) + " bfauditlog.sh "; //$NON-NLS-1$
		String exWindows = translate(bundle, HELP_EX_WINDOWS) + " bfauditlog.bat "; //$NON-NLS-1$

		out.println();
		say(bundle, HELP_EXAMPLES);
		out.println();
		out.print(exUnix);
		out.println(EX_1_ARGS);
		out.print(exWindows);
		out.println(EX_1_ARGS);
		out.println();
		indent(translate(bundle, EX_1_DESC, "Project", "Step")); //$NON-NLS-1$ //$NON-NLS-2$
		out.println();

		// Translated once so the same project name appears in both command lines and in the
		// description.
		final String exampleProjectName = translate(bundle, EX_2_NAME);

		out.print(exUnix);
		out.print(EX_2_ARGS_UNIX);
		out.print(exampleProjectName);
		out.println(EX_2_ARGS_UNIX_REDIR);
		out.print(exWindows);
		out.print(EX_2_ARGS_WIN);
		out.print(exampleProjectName);
		out.println(EX_2_ARGS_WIN_REDIR);
		out.println();
		indent(translate(bundle, EX_2_DESC, AuditLogDBO.AuditPolicy.DETAILED.name(), exampleProjectName));
		out.println();
		out.print(exUnix);
		out.println(EX_3_ARGS_UNIX);
		out.print(exWindows);
		out.println(EX_3_ARGS_WIN);
		out.println();
		indent(translate(bundle, EX_3_DESC, AuditLogDBO.AuditPolicy.DETAILED.name()));
		out.println();
		out.print(exUnix);
		out.println(EX_4_ARGS_UNIX);
		out.print(exWindows);
		out.println(EX_4_ARGS_WIN);
		out.println();
		indent(translate(bundle, EX_4_DESC, "brinonix.example.com")); //$NON-NLS-1$
		out.println();
		out.print(exUnix);
		out.println(EX_5_ARGS_UNIX);
		out.print(exWindows);
		out.println(EX_5_ARGS_WIN);
		out.println();
		indent(translate(bundle, EX_5_DESC));
		out.println();
		out.print(exUnix);
		out.println(EX_6_ARGS_UNIX);
		out.print(exWindows);
		out.println(EX_6_ARGS_WIN);
		out.println();
		// The range text and its two bounds are passed as separate arguments of the localized
		// description, along with the DETAILED policy name.
		indent(translate(bundle, EX_6_DESC,"[4 TO 6]","4","6","DETAILED"));
		out.println();
		out.print(exUnix);
		out.println(EX_7_ARGS_UNIX);
		out.print(exWindows);
		out.println(EX_7_ARGS_WIN);
		out.println();
		indent(translate(bundle, EX_7_DESC,"{3 TO 6}","3","6","DETAILED"));
		out.println();
		
		out.println();
		out.flush();
	}

	/** Parse -c argument. */
	private boolean handleOptionAuditClass(String arg) {

		debug("handleOptionAuditClass"); //$NON-NLS-1$

		// A missing value, or one that splits into no parts, is rejected; the caller turns that
		// into a bad-argument error.
		if (null == arg)
			return false;

		String[] split = TextUtils.split(arg.trim(), ',');

		if (split.length == 0)
			return false;

		// Created lazily so that null still means no -c was given.
		if (auditClasses == null)
			auditClasses = new HashSet<String>();

		for (String auditClass: split)
			auditClasses.add(auditClass);

		return true;
	}

	/** Parse -a argument; a missing or empty value adds the empty user. */
	private boolean handleOptionAuditUser(String arg) {

		debug("handleOptionAuditUser"); //$NON-NLS-1$

		// Unlike -c, -a always succeeds: a missing or empty value stores the empty string as a
		// user entry.
		if (auditUsers == null)
			auditUsers = new HashSet<String>();

		if (null == arg) {
			auditUsers.add(""); //$NON-NLS-1$
			return true;
		}

		String[] split = TextUtils.split(arg.trim(), ',');

		if (split.length == 0)
			auditUsers.add(""); //$NON-NLS-1$
		else
			for (String auditUser : split)
				auditUsers.add(auditUser);

		return true;
	}

	/** Parses -b argument to only display rows but do no headers and footers. */
	private boolean handleOptionBare() {

		debug("handleOptionBare"); //$NON-NLS-1$

		bare = true;
		return true;
	}

	/** Parse -f argument. */
	private boolean handleOptionField(String arg) throws ServiceException {

		debug("handleOptionField"); //$NON-NLS-1$

		if (null == arg)
			return false;

		String[] split = TextUtils.split(arg.trim(), ',');

		if (split.length == 0)
			return false;

		if (cols == null)
			cols = new ArrayList<ColumnRef>();

		for (String field: split) {
			// Fields are checked in order; the first implausible name prints the localized
			// bad-column message and rejects the whole switch.
			if (!AuditLogDBO.isPlausibleFieldName(field)) {
				out.println(new APIException(MSG_AUDIT_LOG_BAD_COLUMN, field).getLocalizedMessage());
				return false;
			}

			cols.add(new ColumnRef(field));
		}

		return true;
	}

	/** Parses -t argument to select the output format. */
	private boolean handleOptionFormat(String arg) {

		debug("handleOptionFormat"); //$NON-NLS-1$

		// Only the first -t counts: a second one, or a missing value, is rejected.
		if (null != format || null == arg)
			return false;

		try {
			// Upper-casing makes the name case-insensitive, so csv selects CSV; an unknown name
			// makes valueOf throw IllegalArgumentException, which becomes a rejection.
			format = OutputFormat.valueOf(arg.toUpperCase());
		} catch (IllegalArgumentException iae) {
			return false;
		}

		return true;
	}

	/** Parse -l argument. */
	private boolean handleOptionLimit(String arg) {

		debug("handleOptionLimit"); //$NON-NLS-1$

		// Only one -l is accepted, and it needs a value.
		if (null != limit || null == arg)
			return false;

		String[] split = TextUtils.split(arg.trim(), ',');

		try {
			// One number gives SqlLimit(n) and two comma-separated numbers give SqlLimit(a, b), so
			// 0,10000 becomes SqlLimit(0, 10000); three or more parts are rejected. Each part goes
			// through TextUtils.toInt with -1 as its second argument.
			switch (split.length) {
				case 1:
					limit = new SqlLimit(TextUtils.toInt(split[0], -1));
					break;

				case 2:
					limit = new SqlLimit(TextUtils.toInt(split[0], -1), TextUtils.toInt(split[1], -1));
					break;

				default:
					return false;
			}
		} catch (APIException apie) {
			return false;
		}

		return true;
	}

	/** If flag detected, will return list of classes available on the server, and will not execute any filtered query. */
	private boolean handleOptionList() {

		debug("handleOptionList"); //$NON-NLS-1$

		this.listClasses = true;
		return true;
	}

	/** Parses -s argument. */
	private boolean handleOptionSort(String arg)

	throws APIException {

		debug("handleOptionSort"); //$NON-NLS-1$

		// Only one -s is accepted, and it needs a value.
		if (null != sort || null == arg)
			return false;

		String[] split = TextUtils.split(arg.trim(), ',');

		if (split.length == 0)
			return false;

		sort = new ArrayList<SqlOrderBy>();

		for (String s: split) {
			// An empty item, such as one between two adjacent commas, rejects the switch.
			if (s.length() == 0)
				return false;

			SqlOrderBy.Direction dir = SqlOrderBy.Direction.ASC;

			// A leading '-' sets DESC and falls through into the '+' case so both strip the sign;
			// '+' or no sign keeps ASC. So -audit.stamp,+sxUserLogin sorts by audit.stamp
			// descending, then by sxUserLogin ascending.
			switch (s.charAt(0)) {
				case '-':
					dir = SqlOrderBy.Direction.DESC;

				case '+':
					s = s.substring(1);

					break;
			}

			// Checked after the sign is stripped, so only the bare field name is validated.
			if (!AuditLogDBO.isPlausibleFieldName(s)) {
				out.println(new APIException(MSG_AUDIT_LOG_BAD_COLUMN, s).getLocalizedMessage());
				return false;
			}

			sort.add(new SqlOrderBy(new ColumnRef(s), dir));
		}

		return true;
	}

	/** Interprets user-defined switches. Short code letter is what is in raw command-line switch. */
	@Override
	protected void handleCustomOption(char opt, String arg)

	throws ServiceException {

		debug("handleCustomOption(char,String)"); //$NON-NLS-1$

		// Each handler returns true on success; a false result, or a letter not listed here,
		// leaves the switch and reaches the bad-argument exception.
		switch (opt) {
			case 'a':
				if (handleOptionAuditUser(arg))
					return;

				break;

			case 'b':
				if (handleOptionBare())
					return;

				break;

			case 'c':
				if (handleOptionAuditClass(arg))
					return;

				break;

			case 'f':
				if (handleOptionField(arg))
					return;

				break;

			case 't':
				if (handleOptionFormat(arg))
					return;

				break;

			case 'l':
				if (handleOptionLimit(arg))
					return;

				break;

			case 'L':
				if (handleOptionList())
					return;

				break;

			case 's':
				if (handleOptionSort(arg))
					return;

				break;
		}

		throw GetOpts.badArg(opt, arg);
	}

	/** Interprets user-defined switches. Full name of switch is what is in raw command-line switch. */
	@Override
	protected void handleCustomOption(String opt, String arg)

	throws ServiceException {

		debug("handleCustomOption(String,String)"); //$NON-NLS-1$

		// Long-name counterpart of the method above: same handlers, and anything unmatched or
		// rejected ends in GetOpts.badArg.
		if (OPTION_AUDIT_CLASS.equals(opt)) {
			if (handleOptionAuditClass(arg))
				return;
		} else if (OPTION_AUDIT_USER.equals(opt)) {
			if (handleOptionAuditUser(arg))
				return;
		} else if (OPTION_BARE.equals(opt)) {
			if (handleOptionBare())
				return;
		} else if (OPTION_FIELD.equals(opt)) {
			if (handleOptionField(arg))
				return;
		} else if (OPTION_FORMAT.equals(opt)) {
			if (handleOptionFormat(arg))
				return;
		} else if (OPTION_LIMIT.equals(opt)) {
			if (handleOptionLimit(arg))
				return;
		} else if (OPTION_LIST.equals(opt)) {
			if (handleOptionList())
				return;
		} else if (OPTION_SORT.equals(opt))
			if (handleOptionSort(arg))
				return;

		throw GetOpts.badArg(opt, arg);
	}
}
