/*
 * Declares, as fields of one interface, the int codes that name commands, the String keys that
 * name data entries, a few numeric defaults and one small nested enum. Command codes group into
 * families by the bits above the low byte (0x02xx, 0x04xx and so on), and a handful also carry the
 * 0x80000000 bit, which makes them negative ints. Keys are dotted, case-sensitive strings whose
 * first segment mostly follows the group heading above them, with upper-case suffixes such as DBO
 * and LIST beside lower-case field names. Almost every value is a compile-time constant that javac
 * copies into each class reading it, so an edited value reaches callers only once they are
 * recompiled; CURRENT_VERSION, computed from Version.CURRENT.name() when the interface
 * initializes, and the enum's CLASS field are not copied that way. The nested Bootstrapfile enum
 * turns a single character into a constant through fromDB, which falls back to the 'C' constant,
 * and hands strings to TextUtils.toEnum through fromObject.
 */
package com.brinonix.services.common.api;

import com.brinonix.services.common.text.TextUtils;

/**
 * Every field below is implicitly public, static and final because it is declared in an interface,
 * so the written modifiers change nothing. A class that implements APIConstants can use the names
 * unqualified; other code must write APIConstants.NAME or use a static import.
 */
public interface APIConstants {
	/**
	 * Held as a plain int. KEY_LICENSE_VERSION further down shares the name stem but is the String
	 * "license.version", the name of a data entry, so neither can stand in for the other.
	 */
	public static final int DEFAULT_LICENSE_VERSION = 7000000;

	/** Name of the current API version. */
	public static final String CURRENT_VERSION = Version.CURRENT.name();

	/**
	 * With both defaults, one timeout spans 30000 / 3000 = 10 intervals. If either default is
	 * edited, that ratio, and so the number of intervals that fit inside one default timeout,
	 * changes with it.
	 */
	public static final int DEFAULT_POLL_TIMEOUT  = 30000;
	/**
	 * 3000 is twelve times MINIMUM_POLL_INTERVAL (12 x 250), so the default stays well above the
	 * floor named on the next line; keep the default at or above that floor if either number is
	 * edited, so the two stay consistent.
	 */
	public static final int DEFAULT_POLL_INTERVAL =  3000;
	/**
	 * 250 divides both defaults exactly (3000 / 250 = 12, 30000 / 250 = 120), so a timeout counted
	 * in steps of this size comes out whole.
	 */
	public static final int MINIMUM_POLL_INTERVAL =   250;

	/**
	 * Two decimal ints two apart, leaving 124 between them unused by this pair. Being compile-time
	 * int constants, they can serve as case labels in a switch over a transfer value.
	 */
	public static final int XFER_SYNC_BEGIN = 123;
	public static final int XFER_SYNC_END   = 125;


	/* ********** SERVER DATA OBJECTS *********** */
	/** Static definition of &quot;*error&quot; */
	public static final String KEY_ERROR = "*error";
	/** Static definition of &quot;*info&quot; */
	public static final String KEY_INFO = "*info";
	/** Static definition of &quot;*oid&quot; */
	public static final String KEY_LOGIN_OID = "*oid";
	/** Static definition of &quot;*customtoken&quot; */
	public static final String KEY_LOGIN_CUSTOM_TOKEN = "*customtoken";
	/** Static definition of &quot;*domain&quot; */
	public static final String KEY_LOGIN_DOMAIN = "*domain";
	/** Static definition of &quot;*token&quot; */
	public static final String KEY_LOGIN_TOKEN = "*token";
	/** Static definition of &quot;*user&quot; */
	public static final String KEY_LOGIN_USERNAME = "*user";
	/** Static definition of &quot;*pass&quot; */
	public static final String KEY_LOGIN_PASSWORD = "*pass";
	/** Static definition of &quot;*datefmt&quot; */
	public static final String KEY_SIMPLE_DATEFMT = "*datefmt";
	/** Static definition of &quot;*locale&quot; */
	public static final String KEY_SIMPLE_LOCALE = "*locale";
	/** Static definition of &quot;*message&quot; */
	public static final String KEY_SIMPLE_MESSAGE = "*message";
	/** Static definition of &quot;*ping&quot; */
	public static final String KEY_SIMPLE_PING = "*ping";
	/** Static definition of &quot;*timestamp&quot; */
	public static final String KEY_SIMPLE_TIMESTAMP = "*timestamp";
	/** Static definition of &quot;*tzone&quot; */
	public static final String KEY_SIMPLE_TIMEZONE = "*tzone";
	/** Static definition of &quot;*version&quot; */
	public static final String KEY_VERSION = "*version";
	/** auto-commit-it command */
	public static final String KEY_XACT_AUTO = "xact.auto";
	/** Custom flags */
	public static final String KEY_FLAGS = "*flags";


	// COMMAND INVALID
	public static final int COMMAND_INVALID                           = 0x00000000;

	// Simple Commands
	public static final int COMMAND_RESPONSE                          = 0x80000001;
	/**
	 * Like COMMAND_RESPONSE above it, this code has the 0x80000000 bit set, so as a Java int it is
	 * negative: 0x80000002 is Integer.MIN_VALUE + 2 = -2147483646. A range test such as code > 0
	 * therefore puts the simple commands on the other side from the family codes that follow.
	 */
	public static final int COMMAND_ERROR                             = 0x80000002;
	/**
	 * The low byte counts up by one through the simple block: masking PING with 0x7FFFFFFF leaves
	 * 3, while the whole int is -2147483645.
	 */
	public static final int COMMAND_PING                              = 0x80000003;
	public static final int COMMAND_TRANSLATE                         = 0x80000004;
	/**
	 * LOCALE (low byte 0x05) and TIMEZONE (0x06) share name stems with KEY_SIMPLE_LOCALE and
	 * KEY_SIMPLE_TIMEZONE in the data-object block, but those are Strings and these are ints, so a
	 * code is never equal to a key.
	 */
	public static final int COMMAND_LOCALE                            = 0x80000005;
	public static final int COMMAND_TIMEZONE                          = 0x80000006;
	/**
	 * 0x80000007 is -2147483641 as an int. The name matches the KEY_VERSION key string "*version",
	 * a different type again.
	 */
	public static final int COMMAND_SET_VERSION                       = 0x80000007;
	/**
	 * The three SSL_NEW_CLIENT codes take low bytes 0x08, 0x09 and 0x0A, that is 8, 9 and 10 in
	 * decimal; hex A follows 9, so the run has no gap.
	 */
	public static final int COMMAND_SSL_NEW_CLIENT                    = 0x80000008;
	public static final int COMMAND_SSL_NEW_CLIENT_PM                 = 0x80000009;
	public static final int COMMAND_SSL_NEW_CLIENT_TRUSTSTORE         = 0x8000000A;
	/**
	 * 0x8000000B = -2147483637 is the last simple code. The auth codes resume at 0x10, so
	 * 0x8000000C to 0x8000000F are taken by no constant here and could be assigned without
	 * clashing.
	 */
	public static final int COMMAND_LOCALIZE_TIMESTAMP                = 0x8000000B;
	// Auth Commands
	public static final int COMMAND_LOGIN                             = 0x80000010;
	/**
	 * LOGOUT and WHO_AM_I keep the 0x80000000 bit that LOGIN carries, so LOGIN, LOGOUT and
	 * WHO_AM_I read as -2147483632, -2147483631 and -2147483630.
	 */
	public static final int COMMAND_LOGOUT                            = 0x80000011;
	public static final int COMMAND_WHO_AM_I                          = 0x80000012;
	/**
	 * AUTH_SU and AUTH_EXIT lack the high bit: 0x13 and 0x14 are plain 19 and 20. Their low bytes
	 * continue 0x10, 0x11, 0x12 from the three codes above, so code & 0xFF cannot tell which of
	 * the five auth codes is negative; test code < 0 or compare the full value.
	 */
	public static final int COMMAND_AUTH_SU                           = 0x00000013;
	public static final int COMMAND_AUTH_EXIT                         = 0x00000014;
	// User Commands
	public static final int COMMAND_USER_AUDIT_LOG                    = 0x00000200;
	/**
	 * The user family sits at 0x02xx: value >> 8 is 2 for each code here, for example 0x0201 >> 8
	 * = 2 with FIND_ALL = 513. Low byte 0x00 is the audit log, 0x01 to 0x04 are lookups and 0x11
	 * upward are changes, a layout many later families repeat.
	 */
	public static final int COMMAND_USER_FIND_ALL                     = 0x00000201;
	public static final int COMMAND_USER_FIND_ID                      = 0x00000202;
	public static final int COMMAND_USER_FIND_LOGIN                   = 0x00000203;
	/**
	 * 0x0204 = 516 closes the user lookups.
	 */
	public static final int COMMAND_USER_FIND_FILTERED                = 0x00000204;
	/**
	 * ADD starts at low byte 0x11, not 0x05, so 0x0205 to 0x0210 are free between the lookups and
	 * the changes; new user lookups could take 0x0205 onward without touching a change code.
	 */
	public static final int COMMAND_USER_ADD                          = 0x00000211;
	public static final int COMMAND_USER_DEL                          = 0x00000212;
	public static final int COMMAND_USER_UPD                          = 0x00000213;
	public static final int COMMAND_USER_EMAIL                        = 0x00000214;
	public static final int COMMAND_USER_RESET_LOGIN                  = 0x00000215;
	/**
	 * 0x0216 is followed by 0x0217 and then 0x0219, so 0x0218 belongs to no user command.
	 */
	public static final int COMMAND_USER_RESET_LICENSE                = 0x00000216;
	public static final int COMMAND_USER_GET_PERMS                    = 0x00000217;
	public static final int COMMAND_USER_LICENSE_INFO                 = 0x00000219;
	/**
	 * 0x021A = 538 follows 0x0219 = 537 with a letter digit; hex counting continues normally here.
	 */
	public static final int COMMAND_USER_UNLOCK                       = 0x0000021A;
	/**
	 * SESSION_LOG at 0x0220 = 544 jumps past 0x021B to 0x021F, which stay unassigned in this
	 * family.
	 */
	public static final int COMMAND_USER_SESSION_LOG                  = 0x00000220;
	// Access Commands
	public static final int COMMAND_ACCESS_AUDIT_LOG                  = 0x00000400;
	/**
	 * Access family 0x04xx: 0x0400 = 1024 is the audit slot, so FIND_ALL is 1025 and the lookups
	 * run to 0x0408 = 1032.
	 */
	public static final int COMMAND_ACCESS_FIND_ALL                   = 0x00000401;
	public static final int COMMAND_ACCESS_FIND_ID                    = 0x00000402;
	public static final int COMMAND_ACCESS_FIND_NAME                  = 0x00000403;
	public static final int COMMAND_ACCESS_FIND_DEF                   = 0x00000404;
	public static final int COMMAND_ACCESS_FIND_UID                   = 0x00000405;
	public static final int COMMAND_ACCESS_FIND_CHILDREN              = 0x00000406;
	public static final int COMMAND_ACCESS_FIND_FILTERED              = 0x00000407;
	public static final int COMMAND_ACCESS_FIND_PERMISSION            = 0x00000408;
	/**
	 * The access changes begin at 0x0411 = 1041 and run without a hole to 0x0420 = 1056: every
	 * value from 0x0411 through 0x041F, then 0x0420, is used.
	 */
	public static final int COMMAND_ACCESS_ADD                        = 0x00000411;
	public static final int COMMAND_ACCESS_DEL                        = 0x00000412;
	public static final int COMMAND_ACCESS_UPD                        = 0x00000413;
	public static final int COMMAND_ACCESS_ADD_PERM                   = 0x00000414;
	public static final int COMMAND_ACCESS_DEL_PERM                   = 0x00000415;
	/**
	 * GET_USERS (0x0416), GET_GROUPS (0x0419), CHECK_PERM (0x041C) and LIST_PERM (0x041D) are
	 * reads sitting in the change range, so a low byte of 0x11 or more does not mean a command
	 * writes anything.
	 */
	public static final int COMMAND_ACCESS_GET_USERS                  = 0x00000416;
	public static final int COMMAND_ACCESS_ADD_USER                   = 0x00000417;
	public static final int COMMAND_ACCESS_DEL_USER                   = 0x00000418;
	public static final int COMMAND_ACCESS_GET_GROUPS                 = 0x00000419;
	public static final int COMMAND_ACCESS_ADD_GROUP                  = 0x0000041A;
	public static final int COMMAND_ACCESS_DEL_GROUP                  = 0x0000041B;
	public static final int COMMAND_ACCESS_CHECK_PERM                 = 0x0000041C;
	public static final int COMMAND_ACCESS_LIST_PERM                  = 0x0000041D;
	/**
	 * PERM_FIND_FILTERED at 0x041E is another lookup above 0x11; code that routes by low byte
	 * would misclassify it, so route by full value.
	 */
	public static final int COMMAND_ACCESS_PERM_FIND_FILTERED         = 0x0000041E;
	public static final int COMMAND_ACCESS_CLONE                      = 0x0000041F;
	/**
	 * 0x0420 spills past 0x041F into 0x20 but still belongs to the access family, since 0x0420 >>
	 * 8 = 4.
	 */
	public static final int COMMAND_ACCESS_GET_INHERITING_GROUPS      = 0x00000420;
	// Build Commands
	public static final int COMMAND_BUILD_FIND_ALL                    = 0x00000501;
	/**
	 * The build family has no audit code at 0x0500; its lookups start at 0x0501 = 1281 and end at
	 * 0x0505.
	 */
	public static final int COMMAND_BUILD_FIND_UUID                   = 0x00000502;
	public static final int COMMAND_BUILD_FIND_PID                    = 0x00000503;
	public static final int COMMAND_BUILD_FIND_STATE                  = 0x00000504;
	public static final int COMMAND_BUILD_FIND_FILTERED               = 0x00000505;
	/**
	 * There is no 0x0511 in the build family; its changes start here at 0x0512 = 1298, so in this
	 * family 0x12 is an update, not a delete.
	 */
	public static final int COMMAND_BUILD_UPD                         = 0x00000512;
	public static final int COMMAND_BUILD_CANCEL                      = 0x00000513;
	public static final int COMMAND_BUILD_FIRE                        = 0x00000514;
	/**
	 * PURGE at 0x0517 follows FIRE at 0x0514, leaving 0x0515 and 0x0516 unassigned.
	 */
	public static final int COMMAND_BUILD_PURGE                       = 0x00000517;
	public static final int COMMAND_BUILD_STEP_FLAG                   = 0x00000518;
	public static final int COMMAND_BUILD_LOCK                        = 0x00000519;
	/**
	 * NOTE_ADD at 0x0520 comes after LOCK at 0x0519, skipping 0x051A to 0x051F; from here the
	 * block counts 0x0520 to 0x0528 with no gap.
	 */
	public static final int COMMAND_BUILD_NOTE_ADD                    = 0x00000520;
	public static final int COMMAND_BUILD_NOTE_DEL                    = 0x00000521;
	public static final int COMMAND_BUILD_CREATE                      = 0x00000522;
	public static final int COMMAND_BUILD_FIRE_EXISTING               = 0x00000523;
	public static final int COMMAND_BUILD_UPD_ENV                     = 0x00000524;
	public static final int COMMAND_BUILD_UPD_CLASS                   = 0x00000525;
	public static final int COMMAND_BUILD_UPD_REQ                     = 0x00000526;
	public static final int COMMAND_BUILD_REPREPARE                   = 0x00000527;
	/**
	 * COMPLETE at 0x0528 = 1320 is the highest build code.
	 */
	public static final int COMMAND_BUILD_COMPLETE                    = 0x00000528;
	// Class Commands
	public static final int COMMAND_CLASS_AUDIT_LOG                   = 0x00000600;
	/**
	 * Class family 0x06xx shows the layout in its plainest form: 0x0600 audit, 0x0601 to 0x0604
	 * lookups, 0x0611 to 0x0613 add, delete and update, the last being 1555.
	 */
	public static final int COMMAND_CLASS_FIND_ALL                    = 0x00000601;
	public static final int COMMAND_CLASS_FIND_NAME                   = 0x00000602;
	public static final int COMMAND_CLASS_FIND_UUID                   = 0x00000603;
	public static final int COMMAND_CLASS_FIND_FILTERED               = 0x00000604;
	/**
	 * ADD, DEL and UPD take 0x11, 0x12 and 0x13 here as in the user and access families, but
	 * build, semaphore, register, link and SSO put their changes at other low bytes, so code &
	 * 0xFF == 0x12 does not identify a delete across families.
	 */
	public static final int COMMAND_CLASS_ADD                         = 0x00000611;
	public static final int COMMAND_CLASS_DEL                         = 0x00000612;
	public static final int COMMAND_CLASS_UPD                         = 0x00000613;
	// LDAP Commands
	public static final int COMMAND_LDAP_AUDIT_LOG                    = 0x00000700;
	/**
	 * LDAP family 0x07xx: 0x0700 = 1792 is the audit slot and 0x0701 to 0x0704 the lookups.
	 */
	public static final int COMMAND_LDAP_FIND_ALL                     = 0x00000701;
	public static final int COMMAND_LDAP_FIND_DOMAIN                  = 0x00000702;
	public static final int COMMAND_LDAP_FIND_UUID                    = 0x00000703;
	public static final int COMMAND_LDAP_FIND_FILTERED                = 0x00000704;
	/**
	 * Apart from the simple and auth blocks, this is the only code with the 0x80000000 bit.
	 * Masking with 0x7FFFFFFF gives 0x0705, the slot right after FIND_FILTERED (0x0704), but the
	 * full int is -2147481851, and an arithmetic shift 0x80000705 >> 8 yields a negative number,
	 * so a test like code >> 8 == 7 does not place it in the LDAP family.
	 */
	public static final int COMMAND_LDAP_FIND_FILTERED_UNAUTH         = 0x80000705;
	/**
	 * ADD returns to the plain positive 0x07xx range; everything from 0x0711 to 0x0716 is
	 * positive.
	 */
	public static final int COMMAND_LDAP_ADD                          = 0x00000711;
	public static final int COMMAND_LDAP_DEL                          = 0x00000712;
	public static final int COMMAND_LDAP_UPD                          = 0x00000713;
	/**
	 * GET_DEFAULT_UUID and SET_DEFAULT_UUID follow the three change codes at 0x0714 and 0x0715,
	 * and TEST_CONNECTION closes the family at 0x0716 = 1814.
	 */
	public static final int COMMAND_LDAP_GET_DEFAULT_UUID             = 0x00000714;
	public static final int COMMAND_LDAP_SET_DEFAULT_UUID             = 0x00000715;
	public static final int COMMAND_LDAP_TEST_CONNECTION              = 0x00000716;
	// EnvGroup Commands
	public static final int COMMAND_ENV_GROUP_AUDIT_LOG               = 0x00000800;
	/**
	 * Environment family 0x08xx, the widest so far: lookups 0x0801 to 0x0808, then changes from
	 * 0x0811 with no hole through 0x081B and again none from 0x0820 to 0x082A.
	 */
	public static final int COMMAND_ENV_GROUP_FIND_ALL                = 0x00000801;
	public static final int COMMAND_ENV_GROUP_FIND_UUID               = 0x00000802;
	public static final int COMMAND_ENV_GROUP_FIND_NAME_AND_SNAPSHOT  = 0x00000803;
	public static final int COMMAND_ENV_GROUP_FIND_FILTERED           = 0x00000804;
	public static final int COMMAND_ENV_GROUP_FIND_BY_SET             = 0x00000805;
	public static final int COMMAND_ENV_GROUP_FIND_BY_NAME            = 0x00000806;
	/**
	 * FIND_DEFAULT_IN_SET and FIND_DEFAULT_UUID_IN_SET take 0x0807 and 0x0808; the second, 2056,
	 * is the last lookup.
	 */
	public static final int COMMAND_ENV_GROUP_FIND_DEFAULT_IN_SET     = 0x00000807;
	public static final int COMMAND_ENV_GROUP_FIND_DEFAULT_UUID_IN_SET= 0x00000808;
	public static final int COMMAND_ENV_GROUP_ADD                     = 0x00000811;
	public static final int COMMAND_ENV_GROUP_DEL                     = 0x00000812;
	public static final int COMMAND_ENV_GROUP_UPD                     = 0x00000813;
	/**
	 * Entry codes share the group's family byte: ENTRY_ADD is 0x0814, right after the group's own
	 * ADD, DEL and UPD at 0x0811 to 0x0813, so groups and entries are told apart only by the full
	 * value.
	 */
	public static final int COMMAND_ENV_ENTRY_ADD                     = 0x00000814;
	public static final int COMMAND_ENV_ENTRY_DEL                     = 0x00000815;
	public static final int COMMAND_ENV_ENTRY_UPD                     = 0x00000816;
	public static final int COMMAND_ENV_MOVE_ENTRY                    = 0x00000817;
	public static final int COMMAND_ENV_COPY_ENTRY                    = 0x00000818;
	/**
	 * ENTRY_FIND_FILTERED at 0x0819 and the two audit-log codes at 0x081A and 0x081B are reads
	 * placed above 0x11; in this family the low byte does not split reads from writes.
	 */
	public static final int COMMAND_ENV_ENTRY_FIND_FILTERED           = 0x00000819;
	public static final int COMMAND_ENV_ENTRY_AUDIT_LOG               = 0x0000081A;
	public static final int COMMAND_ENV_ENTRY_OPTION_AUDIT_LOG        = 0x0000081B;
	/**
	 * 0x0820 = 2080 resumes after 0x081B, leaving 0x081C to 0x081F free.
	 */
	public static final int COMMAND_ENV_ENTRY_FIND_UUID               = 0x00000820;
	public static final int COMMAND_ENV_ENTRY_OPTION_ADD              = 0x00000821;
	public static final int COMMAND_ENV_ENTRY_OPTION_DEL              = 0x00000822;
	public static final int COMMAND_ENV_ENTRY_OPTION_UPD              = 0x00000823;
	public static final int COMMAND_ENV_ENTRY_MOVE_OPTION             = 0x00000824;
	public static final int COMMAND_ENV_ENTRY_COPY_OPTION             = 0x00000825;
	/**
	 * CREATE_SNAPSHOT, MAKE_DEFAULT_SNAPSHOT, MOVE_TO_SNAPSHOT and MOVE_TO_SET run 0x0826 to
	 * 0x0829 in the same order as the project codes 0x0E17 to 0x0E1A and the selector codes 0x1518
	 * to 0x151B, each at its own family offset.
	 */
	public static final int COMMAND_ENV_GROUP_CREATE_SNAPSHOT         = 0x00000826;
	public static final int COMMAND_ENV_GROUP_MAKE_DEFAULT_SNAPSHOT   = 0x00000827;
	public static final int COMMAND_ENV_GROUP_MOVE_TO_SNAPSHOT        = 0x00000828;
	public static final int COMMAND_ENV_GROUP_MOVE_TO_SET             = 0x00000829;
	/**
	 * CLONE at 0x082A = 2090 tops the environment family.
	 */
	public static final int COMMAND_ENV_GROUP_CLONE                   = 0x0000082A;
	// FilterSet Commands
	public static final int COMMAND_FILTER_SET_AUDIT_LOG              = 0x00000900;
	/**
	 * Filter family 0x09xx: lookups 0x0901 to 0x0904, with FIND_FILTERED at 0x0903 coming before
	 * FIND_NAME at 0x0904.
	 */
	public static final int COMMAND_FILTER_SET_FIND_ALL               = 0x00000901;
	public static final int COMMAND_FILTER_SET_FIND_UUID              = 0x00000902;
	public static final int COMMAND_FILTER_SET_FIND_FILTERED          = 0x00000903;
	public static final int COMMAND_FILTER_SET_FIND_NAME              = 0x00000904;
	public static final int COMMAND_FILTER_SET_ADD                    = 0x00000911;
	public static final int COMMAND_FILTER_SET_DEL                    = 0x00000912;
	public static final int COMMAND_FILTER_SET_UPD                    = 0x00000913;
	/**
	 * Filter entries reuse the environment entry low bytes exactly: add, delete and update at 0x14
	 * to 0x16, move and copy at 0x17 and 0x18, entry lookup at 0x19 and entry audit at 0x1A,
	 * matching 0x0814 to 0x081A one for one.
	 */
	public static final int COMMAND_FILTER_ENTRY_ADD                  = 0x00000914;
	public static final int COMMAND_FILTER_ENTRY_DEL                  = 0x00000915;
	public static final int COMMAND_FILTER_ENTRY_UPD                  = 0x00000916;
	public static final int COMMAND_FILTER_MOVE_ENTRY                 = 0x00000917;
	public static final int COMMAND_FILTER_COPY_ENTRY                 = 0x00000918;
	public static final int COMMAND_FILTER_ENTRY_FIND_FILTERED        = 0x00000919;
	public static final int COMMAND_FILTER_ENTRY_AUDIT_LOG            = 0x0000091A;
	// Import/Export Commands
	public static final int COMMAND_IMPORT                            = 0x00000A11;
	/**
	 * This family has no audit or lookup slots; it starts at 0x0A11 = 2577 and runs without a gap
	 * to 0x0A16 = 2582.
	 */
	public static final int COMMAND_EXPORT                            = 0x00000A12;
	public static final int COMMAND_BOMEXPORT                         = 0x00000A13;
	/**
	 * The three CLI codes continue the import and export run at 0x0A14 to 0x0A16, so they share
	 * family byte 0x0A with them.
	 */
	public static final int COMMAND_CLI_STATUS                        = 0x00000A14;
	public static final int COMMAND_CLI_LOG_FETCH                     = 0x00000A15;
	public static final int COMMAND_CLI_DELETE_LOG                    = 0x00000A16;

	// Notify Commands
	public static final int COMMAND_TEMPLATE_AUDIT_LOG                = 0x00000B00;
	/**
	 * Template family 0x0Bxx: 0x0B00 = 2816 audit, lookups 0x0B01 to 0x0B06, template changes
	 * 0x0B11 to 0x0B13.
	 */
	public static final int COMMAND_TEMPLATE_FIND_ALL                 = 0x00000B01;
	public static final int COMMAND_TEMPLATE_FIND_PID                 = 0x00000B02;
	public static final int COMMAND_TEMPLATE_FIND_UUID                = 0x00000B03;
	public static final int COMMAND_TEMPLATE_FIND_TEMPLATE_LANG       = 0x00000B04;
	public static final int COMMAND_TEMPLATE_FIND_BASE                = 0x00000B05;
	public static final int COMMAND_TEMPLATE_FIND_FILTERED            = 0x00000B06;
	public static final int COMMAND_TEMPLATE_ADD                      = 0x00000B11;
	public static final int COMMAND_TEMPLATE_DEL                      = 0x00000B12;
	public static final int COMMAND_TEMPLATE_UPD                      = 0x00000B13;
	/**
	 * Body codes take 0x0B14 to 0x0B19 in the same family; the body lookup (0x17), filtered lookup
	 * (0x18) and body audit (0x19) are again reads above 0x11.
	 */
	public static final int COMMAND_TEMPLATE_BODY_ADD                 = 0x00000B14;
	public static final int COMMAND_TEMPLATE_BODY_DEL                 = 0x00000B15;
	public static final int COMMAND_TEMPLATE_BODY_UPD                 = 0x00000B16;
	public static final int COMMAND_TEMPLATE_BODY_FIND_UUID           = 0x00000B17;
	public static final int COMMAND_TEMPLATE_BODY_FIND_FILTERED       = 0x00000B18;
	public static final int COMMAND_TEMPLATE_BODY_AUDIT_LOG           = 0x00000B19;
	// SysConfig Commands
	public static final int COMMAND_SYSCONF_AUDIT_LOG                 = 0x00000C00;
	/**
	 * System-config family 0x0Cxx starts at 3072. It has two change codes, UPD at 0x0C11 and SET
	 * at 0x0C12, and no add or delete.
	 */
	public static final int COMMAND_SYSCONF_FIND_NAME                 = 0x00000C01;
	public static final int COMMAND_SYSCONF_FIND_ALL                  = 0x00000C02;
	public static final int COMMAND_SYSCONF_FIND_ID                   = 0x00000C03;
	public static final int COMMAND_SYSCONF_FIND_FILTERED             = 0x00000C04;
	public static final int COMMAND_SYSCONF_UPD                       = 0x00000C11;
	public static final int COMMAND_SYSCONF_SET                       = 0x00000C12;
	// Semaphore Commands
	public static final int COMMAND_SEM_AUDIT_LOG                     = 0x00000D00;
	/**
	 * Semaphore family 0x0Dxx: its changes start at 0x0D10 = 3344, one below the 0x11 most
	 * families use, so here ADD is 0x10 and DEL is 0x11.
	 */
	public static final int COMMAND_SEM_FIND_ALL                      = 0x00000D01;
	public static final int COMMAND_SEM_FIND_NAME                     = 0x00000D02;
	public static final int COMMAND_SEM_FIND_UUID                     = 0x00000D03;
	public static final int COMMAND_SEM_FIND_FILTERED                 = 0x00000D04;
	public static final int COMMAND_SEM_ADD                           = 0x00000D10;
	public static final int COMMAND_SEM_DEL                           = 0x00000D11;
	/**
	 * GET and PUT at 0x0D12 and 0x0D13 (3346 and 3347) close the family; a low byte of 0x12 means
	 * GET here, not a delete.
	 */
	public static final int COMMAND_SEM_GET                           = 0x00000D12;
	public static final int COMMAND_SEM_PUT                           = 0x00000D13;
	// Project Commands
	public static final int COMMAND_PROJ_AUDIT_LOG                    = 0x00000E00;
	/**
	 * Project family 0x0Exx: 0x0E00 = 3584 audit, lookups from 0x0E01.
	 */
	public static final int COMMAND_PROJ_FIND_ALL                     = 0x00000E01;
	public static final int COMMAND_PROJ_FIND_ID                      = 0x00000E02;
	public static final int COMMAND_PROJ_FIND_NAME_AND_SNAPSHOT       = 0x00000E03;
	public static final int COMMAND_PROJ_FIND_FILTERED                = 0x00000E04;
	public static final int COMMAND_PROJ_FIND_SET                     = 0x00000E05;
	public static final int COMMAND_PROJ_FIND_DEFAULT_IN_SET          = 0x00000E06;
	/**
	 * LIST_NAMES takes 0x0E0F = 3599, the last slot before 0x0E10, leaving 0x0E07 to 0x0E0E free
	 * for further project lookups.
	 */
	public static final int COMMAND_PROJ_LIST_NAMES                   = 0x00000E0F;
	public static final int COMMAND_PROJ_ADD                          = 0x00000E11;
	public static final int COMMAND_PROJ_DEL                          = 0x00000E12;
	public static final int COMMAND_PROJ_UPD                          = 0x00000E13;
	/**
	 * CLOBBER, INUSE and ACTIVATE occupy 0x0E14 to 0x0E16, directly after the add, delete and
	 * update codes at 0x0E11 to 0x0E13.
	 */
	public static final int COMMAND_PROJ_CLOBBER                      = 0x00000E14;
	public static final int COMMAND_PROJ_INUSE                        = 0x00000E15;
	public static final int COMMAND_PROJ_ACTIVATE                     = 0x00000E16;
	public static final int COMMAND_PROJ_CREATE_SNAPSHOT              = 0x00000E17;
	public static final int COMMAND_PROJ_MAKE_DEFAULT_SNAPSHOT        = 0x00000E18;
	public static final int COMMAND_PROJ_MOVE_TO_SNAPSHOT             = 0x00000E19;
	/**
	 * MOVE_TO_SET at 0x0E1A = 3610 is the highest project code.
	 */
	public static final int COMMAND_PROJ_MOVE_TO_SET                  = 0x00000E1A;
	// Step Commands
	public static final int COMMAND_STEP_AUDIT_LOG                    = 0x00000F00;
	/**
	 * Step family 0x0Fxx has lookups 0x0F01 to 0x0F04 (3841 to 3844) and no FIND_ALL; its first
	 * lookup is by project.
	 */
	public static final int COMMAND_STEP_FIND_PROJECT                 = 0x00000F01;
	public static final int COMMAND_STEP_FIND_UUID                    = 0x00000F02;
	public static final int COMMAND_STEP_FIND_PIDSID                  = 0x00000F03;
	public static final int COMMAND_STEP_FIND_FILTERED                = 0x00000F04;
	public static final int COMMAND_STEP_ADD                          = 0x00000F11;
	public static final int COMMAND_STEP_DEL                          = 0x00000F12;
	public static final int COMMAND_STEP_UPD                          = 0x00000F13;
	public static final int COMMAND_STEP_ACTIVATE                     = 0x00000F14;
	/**
	 * MOVE_STEP and COPY_STEP sit at 0x0F15 and 0x0F16, one lower than the 0x17 and 0x18 that
	 * environment, filter and collector entries use for move and copy.
	 */
	public static final int COMMAND_STEP_MOVE_STEP                    = 0x00000F15;
	public static final int COMMAND_STEP_COPY_STEP                    = 0x00000F16;


	// Cron Commands
	public static final int COMMAND_CRON_AUDIT_LOG                    = 0x00001000;
	/**
	 * From here the family byte needs two hex digits: 0x1001 >> 8 = 0x10 = 16, the first family
	 * above 0x0F.
	 */
	public static final int COMMAND_CRON_FIND_ALL                     = 0x00001001;
	public static final int COMMAND_CRON_FIND_UUID                    = 0x00001002;
	public static final int COMMAND_CRON_FIND_NAME                    = 0x00001003;
	public static final int COMMAND_CRON_FIND_FILTERED                = 0x00001004;
	public static final int COMMAND_CRON_ADD                          = 0x00001011;
	public static final int COMMAND_CRON_DEL                          = 0x00001012;
	public static final int COMMAND_CRON_UPD                          = 0x00001013;
	/**
	 * ACTIVATE, RESET, UPD_ENV and RESYNC_ENV run 0x1014 to 0x1017 (4116 to 4119) after the three
	 * change codes.
	 */
	public static final int COMMAND_CRON_ACTIVATE                     = 0x00001014;
	public static final int COMMAND_CRON_RESET                        = 0x00001015;
	public static final int COMMAND_CRON_UPD_ENV                      = 0x00001016;
	public static final int COMMAND_CRON_RESYNC_ENV                   = 0x00001017;
	// Adaptor Commands
	public static final int COMMAND_ADAPTOR_AUDIT_LOG                 = 0x00001100;
	/**
	 * Adaptor family 0x11xx: 0x1100 = 4352 audit, lookups 0x1101 to 0x1104, changes 0x1111 to
	 * 0x1113.
	 */
	public static final int COMMAND_ADAPTOR_FIND_ALL                  = 0x00001101;
	public static final int COMMAND_ADAPTOR_FIND_NAME                 = 0x00001102;
	public static final int COMMAND_ADAPTOR_FIND_UUID                 = 0x00001103;
	public static final int COMMAND_ADAPTOR_FIND_FILTERED             = 0x00001104;
	public static final int COMMAND_ADAPTOR_ADD                       = 0x00001111;
	public static final int COMMAND_ADAPTOR_DEL                       = 0x00001112;
	public static final int COMMAND_ADAPTOR_UPD                       = 0x00001113;
	/**
	 * The template-related adaptor codes open a separate run at 0x1121, skipping 0x1114 to 0x1120.
	 */
	public static final int COMMAND_ADAPTOR_LIST_TEMPLATES            = 0x00001121;
	public static final int COMMAND_ADAPTOR_FIND_TEMPLATE             = 0x00001122;
	public static final int COMMAND_ADAPTOR_FIND_TEMPLATE_NAME        = 0x00001123;
	/**
	 * 0x1124 = 4388 closes that run and is the highest adaptor code.
	 */
	public static final int COMMAND_ADAPTOR_FIND_TEMPLATE_PAYLOAD_BY_UUID = 0x00001124;

	// Server Commands
	public static final int COMMAND_SERVER_AUDIT_LOG                  = 0x00001200;
	/**
	 * Server family 0x12xx: 0x1200 = 4608 audit, lookups 0x1201 to 0x1204.
	 */
	public static final int COMMAND_SERVER_FIND_ALL                   = 0x00001201;
	public static final int COMMAND_SERVER_FIND_ID                    = 0x00001202;
	public static final int COMMAND_SERVER_FIND_NAME                  = 0x00001203;
	public static final int COMMAND_SERVER_FIND_FILTERED              = 0x00001204;
	public static final int COMMAND_SERVER_ADD                        = 0x00001211;
	public static final int COMMAND_SERVER_DEL                        = 0x00001212;
	public static final int COMMAND_SERVER_UPD                        = 0x00001213;
	/**
	 * ACTIVATE, TEST and REFRESH_MANIFEST follow the change codes at 0x1214 to 0x1216.
	 */
	public static final int COMMAND_SERVER_ACTIVATE                   = 0x00001214;
	public static final int COMMAND_SERVER_TEST                       = 0x00001215;
	public static final int COMMAND_SERVER_REFRESH_MANIFEST           = 0x00001216;
	/**
	 * The three job codes form their own run at 0x1220 to 0x1222 (4640 to 4642), with 0x1217 to
	 * 0x121F unassigned.
	 */
	public static final int COMMAND_SERVER_RESET_JOBS                 = 0x00001220;
	public static final int COMMAND_SERVER_INC_JOBS                   = 0x00001221;
	public static final int COMMAND_SERVER_DEC_JOBS                   = 0x00001222;
	// ServerAuth Commands
	public static final int COMMAND_SERVERAUTH_AUDIT_LOG              = 0x00001300;
	/**
	 * Server-auth family 0x13xx: 0x1300 = 4864 audit, lookups 0x1301 to 0x1304.
	 */
	public static final int COMMAND_SERVERAUTH_FIND_ALL               = 0x00001301;
	public static final int COMMAND_SERVERAUTH_FIND_ID                = 0x00001302;
	public static final int COMMAND_SERVERAUTH_FIND_NAME              = 0x00001303;
	public static final int COMMAND_SERVERAUTH_FIND_FILTERED          = 0x00001304;
	public static final int COMMAND_SERVERAUTH_ADD                    = 0x00001311;
	public static final int COMMAND_SERVERAUTH_DEL                    = 0x00001312;
	public static final int COMMAND_SERVERAUTH_UPD                    = 0x00001313;
	/**
	 * DEL_NAME at 0x1314 is a second delete beside DEL at 0x1312, so code & 0xFF == 0x12 does not
	 * catch every server-auth deletion.
	 */
	public static final int COMMAND_SERVERAUTH_DEL_NAME               = 0x00001314;
	public static final int COMMAND_SERVERAUTH_CLONE                  = 0x00001315;
	// Collector
	public static final int COMMAND_COLLECTOR_AUDIT_LOG               = 0x00001400;
	/**
	 * Collector family 0x14xx: 0x1400 = 5120 audit, lookups 0x1401 to 0x1404, collector changes
	 * 0x1411 to 0x1413.
	 */
	public static final int COMMAND_COLLECTOR_FIND_ALL                = 0x00001401;
	public static final int COMMAND_COLLECTOR_FIND_ID                 = 0x00001402;
	public static final int COMMAND_COLLECTOR_FIND_NAME               = 0x00001403;
	public static final int COMMAND_COLLECTOR_FIND_FILTERED           = 0x00001404;
	public static final int COMMAND_COLLECTOR_ADD                     = 0x00001411;
	public static final int COMMAND_COLLECTOR_DEL                     = 0x00001412;
	public static final int COMMAND_COLLECTOR_UPD                     = 0x00001413;
	/**
	 * Collector entries reuse the environment and filter entry low bytes: add, delete and update
	 * at 0x14 to 0x16, then move and copy at 0x17 and 0x18.
	 */
	public static final int COMMAND_COLLECTOR_ENTRY_ADD               = 0x00001414;
	public static final int COMMAND_COLLECTOR_ENTRY_DEL               = 0x00001415;
	public static final int COMMAND_COLLECTOR_ENTRY_UPD               = 0x00001416;
	public static final int COMMAND_COLLECTOR_MOVE_PROPERTY           = 0x00001417;
	public static final int COMMAND_COLLECTOR_COPY_PROPERTY           = 0x00001418;
	/**
	 * FIND_PROPS and ENTRY_AUDIT_LOG take 0x1420 and 0x1421 (5152 and 5153) after skipping 0x1419
	 * to 0x141F.
	 */
	public static final int COMMAND_COLLECTOR_FIND_PROPS              = 0x00001420;
	public static final int COMMAND_COLLECTOR_ENTRY_AUDIT_LOG         = 0x00001421;
	// Selector
	public static final int COMMAND_SELECTOR_AUDIT_LOG                = 0x00001500;
	/**
	 * Selector family 0x15xx: FIND_FILTERED is 0x1503, ahead of the snapshot-related lookups at
	 * 0x1504 to 0x1506.
	 */
	public static final int COMMAND_SELECTOR_FIND_ALL                 = 0x00001501;
	public static final int COMMAND_SELECTOR_FIND_UUID                = 0x00001502;
	public static final int COMMAND_SELECTOR_FIND_FILTERED            = 0x00001503;
	public static final int COMMAND_SELECTOR_FIND_NAME_AND_SNAPSHOT   = 0x00001504;
	public static final int COMMAND_SELECTOR_FIND_SET                 = 0x00001505;
	public static final int COMMAND_SELECTOR_FIND_DEFAULT_IN_SET      = 0x00001506;
	public static final int COMMAND_SELECTOR_ADD                      = 0x00001511;
	public static final int COMMAND_SELECTOR_DEL                      = 0x00001512;
	public static final int COMMAND_SELECTOR_UPD                      = 0x00001513;
	/**
	 * Selector entries at 0x1514 to 0x1516 keep the entry add, delete and update low bytes; the
	 * entry lookup follows at 0x1517.
	 */
	public static final int COMMAND_SELECTOR_ENTRY_ADD                = 0x00001514;
	public static final int COMMAND_SELECTOR_ENTRY_DEL                = 0x00001515;
	public static final int COMMAND_SELECTOR_ENTRY_UPD                = 0x00001516;
	public static final int COMMAND_SELECTOR_ENTRY_FIND_FILTERED      = 0x00001517;
	public static final int COMMAND_SELECTOR_CREATE_SNAPSHOT          = 0x00001518;
	public static final int COMMAND_SELECTOR_MAKE_DEFAULT_SNAPSHOT    = 0x00001519;
	public static final int COMMAND_SELECTOR_MOVE_TO_SNAPSHOT         = 0x0000151A;
	public static final int COMMAND_SELECTOR_MOVE_TO_SET              = 0x0000151B;
	/**
	 * SELECT at 0x151C follows the snapshot and set run 0x1518 to 0x151B.
	 */
	public static final int COMMAND_SELECTOR_SELECT                   = 0x0000151C;
	/**
	 * ENTRY_AUDIT_LOG at 0x1520 = 5408 skips 0x151D to 0x151F.
	 */
	public static final int COMMAND_SELECTOR_ENTRY_AUDIT_LOG          = 0x00001520;
	// TimeZone
	public static final int COMMAND_TIMEZONE_FIND_ALL                 = 0x00001601;
	/**
	 * Time-zone family 0x16xx has no audit code: lookups are 0x1601 to 0x1604 (5633 to 5636) and
	 * changes 0x1611 to 0x1613.
	 */
	public static final int COMMAND_TIMEZONE_FIND_ID                  = 0x00001602;
	public static final int COMMAND_TIMEZONE_FIND_UUID                = 0x00001603;
	public static final int COMMAND_TIMEZONE_FIND_ICU                 = 0x00001604;
	public static final int COMMAND_TIMEZONE_ADD                      = 0x00001611;
	public static final int COMMAND_TIMEZONE_DEL                      = 0x00001612;
	public static final int COMMAND_TIMEZONE_UPD                      = 0x00001613;
	// Engine
	public static final int COMMAND_ENGINE_AUDIT_LOG                  = 0x00001700;
	/**
	 * Engine family 0x17xx: 0x1700 = 5888 audit and two lookups.
	 */
	public static final int COMMAND_ENGINE_FIND_ALL                   = 0x00001701;
	public static final int COMMAND_ENGINE_FIND_ID                    = 0x00001702;
	/**
	 * Engine changes are ADD at 0x1711 and UPD at 0x1713 with nothing at 0x1712, then PAUSE at
	 * 0x1714.
	 */
	public static final int COMMAND_ENGINE_ADD                        = 0x00001711;
	public static final int COMMAND_ENGINE_UPD                        = 0x00001713;
	public static final int COMMAND_ENGINE_PAUSE                      = 0x00001714;
	// Tag Variable
	public static final int COMMAND_TAGVAR_AUDIT_LOG                  = 0x00001800;
	/**
	 * Tag-variable family 0x18xx starts at 6144 with its audit code; the lookups run 0x1801 to
	 * 0x1804.
	 */
	public static final int COMMAND_TAGVAR_FIND_PRJ_UUID              = 0x00001801;
	public static final int COMMAND_TAGVAR_FIND_PID_NAME              = 0x00001802;
	public static final int COMMAND_TAGVAR_FIND_PID_SEQ               = 0x00001803;
	public static final int COMMAND_TAGVAR_FIND_UUID                  = 0x00001804;
	/**
	 * There are three deletes, at 0x1812, 0x1813 and 0x1815, with UPD at 0x1814 between them, so
	 * 0x12 does not mark the only delete in this family.
	 */
	public static final int COMMAND_TAGVAR_ADD                        = 0x00001811;
	public static final int COMMAND_TAGVAR_DEL_PID_NAME               = 0x00001812;
	public static final int COMMAND_TAGVAR_DEL_PID_SEQ                = 0x00001813;
	public static final int COMMAND_TAGVAR_UPD                        = 0x00001814;
	public static final int COMMAND_TAGVAR_DEL_UUID                   = 0x00001815;
	// Register
	public static final int COMMAND_REGISTER_AUDIT_LOG                = 0x00001900;
	/**
	 * Register family 0x19xx: its lookups spell FND instead of FIND and occupy 0x1901 to 0x1908
	 * (6401 to 6408).
	 */
	public static final int COMMAND_REGISTER_FND_BY_BUILD             = 0x00001901;
	public static final int COMMAND_REGISTER_FND_BY_PRJ               = 0x00001902;
	public static final int COMMAND_REGISTER_FND_BUILD_REG            = 0x00001903;
	public static final int COMMAND_REGISTER_FND_PRJ_REG              = 0x00001904;
	public static final int COMMAND_REGISTER_FND_BUILD_REG_BY_UUID    = 0x00001905;
	public static final int COMMAND_REGISTER_FND_PRJ_REG_BY_UUID      = 0x00001906;
	public static final int COMMAND_REGISTER_FND_PRJ_REG_FILTERED     = 0x00001907;
	public static final int COMMAND_REGISTER_FND_BUILD_REG_FILTERED   = 0x00001908;
	/**
	 * CREATE, UPDATE and DELETE take 0x1911 to 0x1913, so in this family 0x12 is an update and
	 * 0x13 a delete.
	 */
	public static final int COMMAND_REGISTER_CREATE                   = 0x00001911;
	public static final int COMMAND_REGISTER_UPDATE                   = 0x00001912;
	public static final int COMMAND_REGISTER_DELETE                   = 0x00001913;
	/**
	 * DEL_BY_BUILD and DEL_BY_PROJECT at 0x1914 and 0x1915 are two more deletes after DELETE.
	 */
	public static final int COMMAND_REGISTER_DEL_BY_BUILD             = 0x00001914;
	public static final int COMMAND_REGISTER_DEL_BY_PROJECT           = 0x00001915;
	// Result
	public static final int COMMAND_RESULT_FIND_BID                   = 0x00001A01;
	/**
	 * Result family 0x1Axx: three reads from 0x1A01 = 6657, and FLAG alone at 0x1A10 rather than
	 * 0x1A11.
	 */
	public static final int COMMAND_RESULT_FIND_FILTERED              = 0x00001A02;
	public static final int COMMAND_RESULT_FLUSH_LOGS                 = 0x00001A03;
	public static final int COMMAND_RESULT_FLAG                       = 0x00001A10;
	// Log
	public static final int COMMAND_LOG_FIND_RESULT                   = 0x00001B01;
	/**
	 * Log family 0x1Bxx: reads and writes share one unbroken run 0x1B01 to 0x1B06 (6913 to 6918),
	 * with ADD at 0x05 and ADD_BULK at 0x06, not at 0x11.
	 */
	public static final int COMMAND_LOG_FIND_SEARCH                   = 0x00001B02;
	public static final int COMMAND_LOG_FIND_FILTERED                 = 0x00001B03;
	public static final int COMMAND_LOG_STREAM_FILTERED               = 0x00001B04;
	public static final int COMMAND_LOG_ADD                           = 0x00001B05;
	public static final int COMMAND_LOG_ADD_BULK                      = 0x00001B06;
	// Manifest
	public static final int COMMAND_MANIFEST_FIND_BY_SERVER           = 0x00001C01;
	/**
	 * The two manifest codes are 0x1C01 = 7169 and 0x1C02 = 7170; both are keyed by server.
	 */
	public static final int COMMAND_MANIFEST_REFRESH_BY_SERVER        = 0x00001C02;
	// Link
	public static final int COMMAND_LINK_AUDIT_LOG                    = 0x00001D00;
	/**
	 * Link family 0x1Dxx: 0x1D00 = 7424 audit, lookups 0x1D01 to 0x1D07.
	 */
	public static final int COMMAND_LINK_FIND_ALL                     = 0x00001D01;
	public static final int COMMAND_LINK_FIND_PID                     = 0x00001D02;
	public static final int COMMAND_LINK_FIND_ADAPTOR_UUID            = 0x00001D03;
	public static final int COMMAND_LINK_FIND_UUID                    = 0x00001D04;
	public static final int COMMAND_LINK_FIND_NAME                    = 0x00001D05;
	public static final int COMMAND_LINK_FIND_PRJ_IFACE_UUID          = 0x00001D06;
	public static final int COMMAND_LINK_FIND_FILTERED                = 0x00001D07;
	/**
	 * CREATE, UPDATE and DELETE take 0x1D11 to 0x1D13, so 0x12 is an update here, and ACTIVE
	 * follows at 0x1D14.
	 */
	public static final int COMMAND_LINK_CREATE                       = 0x00001D11;
	public static final int COMMAND_LINK_UPDATE                       = 0x00001D12;
	public static final int COMMAND_LINK_DELETE                       = 0x00001D13;
	public static final int COMMAND_LINK_ACTIVE                       = 0x00001D14;
	// Geo
	public static final int COMMAND_GEO_FIND_ALL                      = 0x00001E01;
	/**
	 * The geo family is reads only, 0x1E01 to 0x1E04 (7681 to 7684).
	 */
	public static final int COMMAND_GEO_FIND_UUID                     = 0x00001E02;
	public static final int COMMAND_GEO_FIND_LOCATION                 = 0x00001E03;
	public static final int COMMAND_GEO_FIND_FILTERED                 = 0x00001E04;
	// Reflection
	public static final int COMMAND_REFLECTION_FIND_BUILD             = 0x00001F01;
	// Report
	public static final int COMMAND_REPORT_IS_ENABLED                 = 0x00002001;
	/**
	 * Report family 0x20xx starts at 0x2001 = 8193, right after the single reflection code 0x1F01
	 * above.
	 */
	public static final int COMMAND_REPORT_LEGACY_PERFORMANCE         = 0x00002002;
	public static final int COMMAND_REPORT_LEGACY_BUILDTIMES          = 0x00002003;
	public static final int COMMAND_REPORT_LEGACY_ANALYZE_BUILD       = 0x00002004;
	public static final int COMMAND_REPORT_LEGACY_ANALYZE_PROJ        = 0x00002005;
	public static final int COMMAND_REPORT_LEGACY_SERVERS             = 0x00002006;
	public static final int COMMAND_REPORT_LEGACY_MANIFESTS           = 0x00002007;
	public static final int COMMAND_REPORT_LEGACY_BUILD_RESULTS       = 0x00002008;
	public static final int COMMAND_REPORT_LEGACY_UTILIZE             = 0x00002009;
	/**
	 * After 0x2009 comes 0x2010, not 0x200A: the legacy run counts as if the hex digits were
	 * decimal, so 0x200A to 0x200F (8202 to 8207) are unused.
	 */
	public static final int COMMAND_REPORT_LEGACY_MD5                 = 0x00002010;
	/**
	 * Declared here but valued 0x2024 = 8228, after REPORT_MIGRATE at 0x2023. Declaration order
	 * has no effect on a value, so scan the values, not the line order, before reusing a number.
	 */
	public static final int COMMAND_REPORT_LEGACY_FIND_FILTERED       = 0x00002024;
	/**
	 * The non-legacy report run starts at 0x2011 = 8209, directly after LEGACY_MD5 at 0x2010.
	 */
	public static final int COMMAND_REPORT_FIND_ID                    = 0x00002011;
	public static final int COMMAND_REPORT_FIND_COLUMNS               = 0x00002012;
	public static final int COMMAND_REPORT_FIND_FILTERS               = 0x00002013;
	public static final int COMMAND_REPORT_FIND_ALL_UID               = 0x00002014;
	public static final int COMMAND_REPORT_RENDER                     = 0x00002015;
	public static final int COMMAND_REPORT_DELETE                     = 0x00002016;
	public static final int COMMAND_REPORT_ADD                        = 0x00002017;
	public static final int COMMAND_REPORT_SAVE_LOC                   = 0x00002018;
	/**
	 * FIND_ALL_PUBLIC at 0x2020 follows SAVE_LOC at 0x2018, leaving 0x2019 to 0x201F unassigned.
	 */
	public static final int COMMAND_REPORT_FIND_ALL_PUBLIC            = 0x00002020;
	public static final int COMMAND_REPORT_FIND_FILTERED              = 0x00002021;
	public static final int COMMAND_REPORT_FIND_NAME                  = 0x00002022;
	public static final int COMMAND_REPORT_MIGRATE                    = 0x00002023;
	// New Reports Developement 
	public static final int COMMAND_DATASOURCE_ADD                    = 0x00002101;
	/**
	 * Datasource and dataset codes interleave in one run from 0x2101 = 8449; the two kinds share
	 * the family byte and differ only in the full value.
	 */
	public static final int COMMAND_DATASET_ADD                       = 0x00002102;
	public static final int COMMAND_DATASET_ADD_COLUMNS               = 0x00002103;
	public static final int COMMAND_DATASOURCE_FIND                   = 0x00002104;
	public static final int COMMAND_DATASET_FIND_ALL                  = 0x00002105;
	public static final int COMMAND_DATASET_FIND_COLUMNS              = 0x00002106;
	public static final int COMMAND_DATASOURCE_FIND_USER              = 0x00002107;
	public static final int COMMAND_DATASET_FIND_USER                 = 0x00002108;
	public static final int COMMAND_DATASOURCE_FIND_PUBLIC            = 0x00002109;
	/**
	 * 0x2110 follows 0x2109, another decimal-style step that leaves 0x210A to 0x210F (8458 to
	 * 8463) unassigned.
	 */
	public static final int COMMAND_DATASET_FIND_PUBLIC               = 0x00002110;
	public static final int COMMAND_DATASOURCE_UPLOAD_FILE            = 0x00002111;
	public static final int COMMAND_DATASOURCE_STATIC_GET_ALL_COLUMNS = 0x00002112;
	public static final int COMMAND_DATASOURCE_STATIC_GET_COLUMNS     = 0x00002113;
	/**
	 * 0x2114 is skipped between STATIC_GET_COLUMNS (0x2113) and DATASOURCE_DELETE (0x2115).
	 */
	public static final int COMMAND_DATASOURCE_DELETE                 = 0x00002115;
	public static final int COMMAND_DATASET_DELETE                    = 0x00002116;
	public static final int COMMAND_DATASOURCE_UPDATE                 = 0x00002117;
	public static final int COMMAND_DATASET_UPDATE                    = 0x00002118;
	public static final int COMMAND_DATASET_UPDATE_COLS               = 0x00002119;
	/**
	 * 0x2120 follows 0x2119 in the same decimal-style way; the run then continues without gaps up
	 * to 0x2126 = 8486.
	 */
	public static final int COMMAND_DATASET_FIND                      = 0x00002120;
	public static final int COMMAND_DATASET_COLUMN_FIND               = 0x00002121;
	public static final int COMMAND_DATASET_COLUMN_FIND_IDS           = 0x00002122;
	public static final int COMMAND_DATASOURCE_FIND_FILTERED          = 0x00002123;
	public static final int COMMAND_DATASOURCE_BOM_GET_COLUMNS        = 0x00002124;
	public static final int COMMAND_DATASOURCE_GET_XPATHS             = 0x00002125;
	public static final int COMMAND_DATASET_FIND_FILTERED             = 0x00002126;
	// Server Test
	public static final int COMMAND_SERVERTEST_FIND_UUID              = 0x00002201;
	/**
	 * Server-test family 0x22xx: two lookups at 0x2201 and 0x2202, and GET_DETAIL set apart at
	 * 0x2210 = 8720.
	 */
	public static final int COMMAND_SERVERTEST_FIND_SERVER            = 0x00002202;
	public static final int COMMAND_SERVERTEST_GET_DETAIL             = 0x00002210;
	// File
	public static final int COMMAND_FILE_SEND                         = 0x00002301;
	/**
	 * File family 0x23xx: four consecutive codes 0x2301 to 0x2304 (8961 to 8964) with no audit
	 * slot and no read/write split.
	 */
	public static final int COMMAND_FILE_RECV                         = 0x00002302;
	public static final int COMMAND_FILE_DEL                          = 0x00002303;
	public static final int COMMAND_FILE_MANIFEST                     = 0x00002304;
	// Preference
	public static final int COMMAND_PREFERENCE_FIND_ALL_USER          = 0x00002401;
	/**
	 * Preference family 0x24xx has no FIND_ALL; the first read, at 0x2401 = 9217, lists one user's
	 * preferences, and changes sit at 0x2411 to 0x2413.
	 */
	public static final int COMMAND_PREFERENCE_FIND_ID                = 0x00002402;
	public static final int COMMAND_PREFERENCE_FIND_NAME_AND_USER     = 0x00002403;
	public static final int COMMAND_PREFERENCE_ADD                    = 0x00002411;
	public static final int COMMAND_PREFERENCE_DEL                    = 0x00002412;
	public static final int COMMAND_PREFERENCE_UPD                    = 0x00002413;
	// SSO
	public static final int COMMAND_SSO_AUDIT_LOG                     = 0x00002500;
	/**
	 * SSO numbers everything in one run 0x2500 to 0x2507 (9472 to 9479): ADD, DEL and UPD are 0x04
	 * to 0x06 and FIND_FILTERED is last, so the 0x11 change convention does not apply.
	 */
	public static final int COMMAND_SSO_FIND_ALL                      = 0x00002501;
	public static final int COMMAND_SSO_FIND_CLASSNAME                = 0x00002502;
	public static final int COMMAND_SSO_FIND_UUID                     = 0x00002503;
	public static final int COMMAND_SSO_ADD                           = 0x00002504;
	public static final int COMMAND_SSO_DEL                           = 0x00002505;
	public static final int COMMAND_SSO_UPD                           = 0x00002506;
	public static final int COMMAND_SSO_FIND_FILTERED                 = 0x00002507;
	// Password Encrypt
	public static final int COMMAND_PASSWORD_ENCRYPT_AUDIT_LOG        = 0x00002600;
	/**
	 * Password-encryption configuration uses the same single-run layout as SSO, 0x2600 to 0x2607,
	 * plus KEY_FILE_COMMAND at 0x2608 = 9736.
	 */
	public static final int COMMAND_PASSWORD_ENCRYPT_FIND_ALL         = 0x00002601;
	public static final int COMMAND_PASSWORD_ENCRYPT_FIND_ALIAS       = 0x00002602;
	public static final int COMMAND_PASSWORD_ENCRYPT_FIND_UUID        = 0x00002603;
	public static final int COMMAND_PASSWORD_ENCRYPT_ADD              = 0x00002604;
	public static final int COMMAND_PASSWORD_ENCRYPT_DEL              = 0x00002605;
	public static final int COMMAND_PASSWORD_ENCRYPT_UPD              = 0x00002606;
	public static final int COMMAND_PASSWORD_ENCRYPT_FIND_FILTERED    = 0x00002607;
	public static final int COMMAND_PASSWORD_ENCRYPT_KEY_FILE_COMMAND = 0x00002608;
	// SSL
	public static final int COMMAND_SSL_AUDIT_LOG                     = 0x00002700;
	/**
	 * SSL follows the single-run layout too, 0x2700 to 0x2708 (9984 to 9992).
	 */
	public static final int COMMAND_SSL_FIND_ALL                      = 0x00002701;
	public static final int COMMAND_SSL_FIND_ALIAS                    = 0x00002702;
	public static final int COMMAND_SSL_FIND_UUID                     = 0x00002703;
	public static final int COMMAND_SSL_ADD                           = 0x00002704;
	public static final int COMMAND_SSL_DEL                           = 0x00002705;
	public static final int COMMAND_SSL_UPD                           = 0x00002706;
	public static final int COMMAND_SSL_FIND_FILTERED                 = 0x00002707;
	public static final int COMMAND_SSL_UPDATE_BFCLIENT               = 0x00002708;
	// KeyStore
	public static final int COMMAND_KEYSTORE_AUDIT_LOG                = 0x00002800;
	/**
	 * Keystore family 0x28xx starts at 10240; here FIND_FILTERED comes last at 0x2808, after
	 * FIND_TYPES at 0x2807, not at the seventh slot as in SSL.
	 */
	public static final int COMMAND_KEYSTORE_FIND_ALL                 = 0x00002801;
	public static final int COMMAND_KEYSTORE_FIND_ALIAS               = 0x00002802;
	public static final int COMMAND_KEYSTORE_FIND_UUID                = 0x00002803;
	public static final int COMMAND_KEYSTORE_ADD                      = 0x00002804;
	public static final int COMMAND_KEYSTORE_DEL                      = 0x00002805;
	public static final int COMMAND_KEYSTORE_UPD                      = 0x00002806;
	public static final int COMMAND_KEYSTORE_FIND_TYPES               = 0x00002807;
	public static final int COMMAND_KEYSTORE_FIND_FILTERED            = 0x00002808;
	// Build Environment
	public static final int COMMAND_BUILD_ENV_FIND_UUID               = 0x00002901;
	/**
	 * Build-environment family 0x29xx is reads only, 0x2901 to 0x2904 (10497 to 10500).
	 */
	public static final int COMMAND_BUILD_ENV_ENTRY_FIND_UUID         = 0x00002902;
	public static final int COMMAND_BUILD_ENV_ENTRY_FIND_FILTERED     = 0x00002903;
	public static final int COMMAND_BUILD_ENV_FIND_FILTERED           = 0x00002904;
	// Licensing
	public static final int COMMAND_LICENSE_LIST                      = 0x00002A01;
	/**
	 * License family 0x2Axx: LIST and STATUS at 0x2A01 = 10753 and 0x2A02, then a second run from
	 * 0x2A10.
	 */
	public static final int COMMAND_LICENSE_STATUS                    = 0x00002A02;
	public static final int COMMAND_LICENSE_TEST                      = 0x00002A10;
	public static final int COMMAND_LICENSE_GET_SHARED_COUNT          = 0x00002A11;
	public static final int COMMAND_LICENSE_SET_SHARED_COUNT          = 0x00002A12;
	/**
	 * ACQUIRE, HEARTBEAT and RELEASE are consecutive at 0x2A13 to 0x2A15, after the shared-count
	 * getter and setter at 0x2A11 and 0x2A12.
	 */
	public static final int COMMAND_LICENSE_ACQUIRE                   = 0x00002A13;
	public static final int COMMAND_LICENSE_HEARTBEAT                 = 0x00002A14;
	public static final int COMMAND_LICENSE_RELEASE                   = 0x00002A15;
	public static final int COMMAND_LICENSE_INFO                      = 0x00002A16;
	// Note
	public static final int COMMAND_NOTE_FIND_ALL                     = 0x00003001;
	/**
	 * The family byte jumps from 0x2A to 0x30, and no family here uses 0x2B to 0x2F; note reads
	 * run 0x3001 = 12289 to 0x3004.
	 */
	public static final int COMMAND_NOTE_FIND_ID                      = 0x00003002;
	public static final int COMMAND_NOTE_FIND_TARGET                  = 0x00003003;
	public static final int COMMAND_NOTE_FIND_FILTERED                = 0x00003004;
	public static final int COMMAND_NOTE_ADD                          = 0x00003011;
	public static final int COMMAND_NOTE_DEL                          = 0x00003012;
	public static final int COMMAND_NOTE_UPD                          = 0x00003013;
	/**
	 * CLONE and DEL_TARGET sit at 0x3014 and 0x3015; DEL_TARGET is a second delete beside DEL at
	 * 0x3012.
	 */
	public static final int COMMAND_NOTE_CLONE                        = 0x00003014;
	public static final int COMMAND_NOTE_DEL_TARGET                   = 0x00003015;
	// UIFilter
	public static final int COMMAND_UIFILTER_FIND_ALL                 = 0x00003101;
	/**
	 * UI-filter family 0x31xx repeats the note layout: reads 0x3101 to 0x3104 (12545 to 12548),
	 * changes 0x3111 to 0x3113 and CLONE at 0x3114.
	 */
	public static final int COMMAND_UIFILTER_FIND_ID                  = 0x00003102;
	public static final int COMMAND_UIFILTER_FIND_ACTION              = 0x00003103;
	public static final int COMMAND_UIFILTER_FIND_FILTERED            = 0x00003104;
	public static final int COMMAND_UIFILTER_ADD                      = 0x00003111;
	public static final int COMMAND_UIFILTER_DEL                      = 0x00003112;
	public static final int COMMAND_UIFILTER_UPD                      = 0x00003113;
	public static final int COMMAND_UIFILTER_CLONE                    = 0x00003114;
	// GlobalSecurity
	public static final int COMMAND_GLOBAL_SECURITY_AUDIT_LOG         = 0x00003200;
	/**
	 * Global-security family 0x32xx: audit 0x3200 = 12800, FIND at 0x3201 and UPD at 0x3202, all
	 * in one run.
	 */
	public static final int COMMAND_GLOBAL_SECURITY_FIND              = 0x00003201;
	public static final int COMMAND_GLOBAL_SECURITY_UPD               = 0x00003202;
	// SecurityContext
	public static final int COMMAND_SECURITY_CONTEXT_AUDIT_LOG        = 0x00003300;
	/**
	 * Security-context family 0x33xx uses the SSO layout, 0x3300 to 0x3307 (13056 to 13063), with
	 * ADD, DEL and UPD at 0x04 to 0x06.
	 */
	public static final int COMMAND_SECURITY_CONTEXT_FIND_ALL         = 0x00003301;
	public static final int COMMAND_SECURITY_CONTEXT_FIND_CLASSNAME   = 0x00003302;
	public static final int COMMAND_SECURITY_CONTEXT_FIND_UUID        = 0x00003303;
	public static final int COMMAND_SECURITY_CONTEXT_ADD              = 0x00003304;
	public static final int COMMAND_SECURITY_CONTEXT_DEL              = 0x00003305;
	public static final int COMMAND_SECURITY_CONTEXT_UPD              = 0x00003306;
	public static final int COMMAND_SECURITY_CONTEXT_FIND_FILTERED    = 0x00003307;
	// EVENT
	public static final int COMMAND_EVENT_FIND_UUID                   = 0x00003401;
	/**
	 * Event family 0x34xx: one lookup at 0x3401 = 13313, then CREATE, COMPLETE and ERROR at 0x3410
	 * to 0x3412 (13328 to 13330).
	 */
	public static final int COMMAND_EVENT_CREATE                      = 0x00003410;
	public static final int COMMAND_EVENT_COMPLETE                    = 0x00003411;
	public static final int COMMAND_EVENT_ERROR                       = 0x00003412;
	// Password
	public static final int COMMAND_PASSWORD_ENCRYPT                  = 0x00003501;
	/**
	 * ENCRYPT (0x3501 = 13569) and DECRYPT (0x3502) form family 0x35, separate from the 0x26xx
	 * PASSWORD_ENCRYPT_* configuration codes despite the shared name stem.
	 */
	public static final int COMMAND_PASSWORD_DECRYPT                  = 0x00003502;
	// RTC
	public static final int COMMAND_FIND_ALL_SERVICES_LAYERS          = 0x00004001;
	// RTC Event
	public static final int COMMAND_RTC_EVENT_FIND_ALL                = 0x00004101;
	/**
	 * After the single code 0x4001 = 16385 above, event reads are 0x4101 to 0x4103 and CREATE is
	 * 0x4110 = 16656.
	 */
	public static final int COMMAND_RTC_EVENT_FIND_UUID               = 0x00004102;
	public static final int COMMAND_RTC_EVENT_FIND_ALL_CREATED_AFTER  = 0x00004103;
	public static final int COMMAND_RTC_EVENT_CREATE                  = 0x00004110;
	// Snapshot Commands
	public static final int COMMAND_SNAPSHOT_AUDIT_LOG                = 0x00004200;
	/**
	 * Snapshot family 0x42xx starts at 16896; its changes begin at 0x4210, not 0x4211.
	 */
	public static final int COMMAND_SNAPSHOT_FIND_UUID                = 0x00004201;
	public static final int COMMAND_SNAPSHOT_FIND_NAME                = 0x00004202;
	public static final int COMMAND_SNAPSHOT_FIND_FILTERED            = 0x00004203;
	public static final int COMMAND_SNAPSHOT_ADD                      = 0x00004210;
	public static final int COMMAND_SNAPSHOT_DELETE                   = 0x00004211;
	public static final int COMMAND_SNAPSHOT_CLOBBER                  = 0x00004212;
	public static final int COMMAND_SNAPSHOT_UPDATE_VALUES            = 0x00004213;
	// Status Message
	public static final int COMMAND_MESSAGE_FIND_AFTER                = 0x00004301;
	/**
	 * Status-message family 0x43xx is four reads, 0x4301 to 0x4304 (17153 to 17156).
	 */
	public static final int COMMAND_MESSAGE_FIND_BEFORE               = 0x00004302;
	public static final int COMMAND_MESSAGE_FIND_BETWEEN              = 0x00004303;
	public static final int COMMAND_MESSAGE_FIND_FILTERED             = 0x00004304;
	// UI Config
	public static final int COMMAND_UICONFIG_FIND_ALL                 = 0x00004401;
	/**
	 * UI-config family 0x44xx mixes reads and writes in one run 0x4401 to 0x4409: UPD, SET, DELETE
	 * and ADD are 0x05 to 0x08 and FIND_TITLE is 0x09.
	 */
	public static final int COMMAND_UICONFIG_FIND_NAME                = 0x00004402;
	public static final int COMMAND_UICONFIG_FIND_ID                  = 0x00004403;
	public static final int COMMAND_UICONFIG_FIND_FILTERED            = 0x00004404;
	public static final int COMMAND_UICONFIG_UPD                      = 0x00004405;
	public static final int COMMAND_UICONFIG_SET                      = 0x00004406;
	public static final int COMMAND_UICONFIG_DELETE                   = 0x00004407;
	public static final int COMMAND_UICONFIG_ADD                      = 0x00004408;
	public static final int COMMAND_UICONFIG_FIND_TITLE               = 0x00004409;
	// EVENT REGISTRATION
	public static final int COMMAND_EVENT_REG_CREATE                  = 0x00004501;
	/**
	 * Event-registration family 0x45xx: CREATE, UPDATE, DELETE and FIND at 0x4501 to 0x4504 (17665
	 * to 17668).
	 */
	public static final int COMMAND_EVENT_REG_UPDATE                  = 0x00004502;
	public static final int COMMAND_EVENT_REG_DELETE                  = 0x00004503;
	public static final int COMMAND_EVENT_REG_FIND                    = 0x00004504;
	// BOM COMMANDS
	public static final int COMMAND_BOM_SCANDATA_FIND_BUILD           = 0x00004601;
	/**
	 * BOM family 0x46xx is reads only, 0x4601 to 0x4605; scan-data and manifest lookups alternate
	 * by build and by result.
	 */
	public static final int COMMAND_BOM_SCANDATA_FIND_RESULT          = 0x00004602;
	public static final int COMMAND_BOM_MANIFEST_FIND_BUILD           = 0x00004603;
	public static final int COMMAND_BOM_MANIFEST_FIND_RESULT          = 0x00004604;
	public static final int COMMAND_BOM_CATEGORY_FIND_BUILD           = 0x00004605;
	// Plugin Commands
	public static final int COMMAND_PLUGIN_STEPPROVIDER_FIND          = 0x00004701;
	/**
	 * The two plugin lookups are 0x4701 = 18177 and 0x4702.
	 */
	public static final int COMMAND_PLUGIN_SERVERPROVIDER_FIND        = 0x00004702;
	// Audit Log
	public static final int COMMAND_AUDIT_LOG_FIND_UUID               = 0x00004A01;
	/**
	 * The family byte skips 0x48 and 0x49; audit-log reads are 0x4A01 to 0x4A04 (18945 to 18948).
	 */
	public static final int COMMAND_AUDIT_LOG_FIND_AUDIT_CLASSES      = 0x00004A02;
	public static final int COMMAND_AUDIT_LOG_FIND_FILTERED           = 0x00004A03;
	public static final int COMMAND_AUDIT_LOG_FIND_FIELDS             = 0x00004A04;

	// Misc Commands
	public static final int COMMAND_DEBUG_CONSOLE                     = 0x7fff0001;

	/**
	 * The three transaction codes take the top three positive int values, COMMAND_XACT_AUTO being
	 * Integer.MAX_VALUE, so no positive code can be numbered above them. COMMAND_DEBUG_CONSOLE at
	 * 0x7fff0001 = 2147418113 sits below them in the same upper range.
	 */
	public static final int COMMAND_XACT_COMMIT                       = 0x7ffffffd; // 2147483645
	/**
	 * Adding 1 to COMMAND_XACT_AUTO would overflow to Integer.MIN_VALUE, so there is no room for a
	 * fourth code above these three.
	 */
	public static final int COMMAND_XACT_ROLLBACK                     = 0x7ffffffe; // 2147483646
	/**
	 * Shares its stem with KEY_XACT_AUTO ("xact.auto") in the data-object block, but that is a
	 * String key and this an int code.
	 */
	public static final int COMMAND_XACT_AUTO                         = 0x7fffffff; // 2147483647
	// COMMAND Context Keys
	// ##############################
	public static final String KEY_SQL_NOW                                = "sql.now"; // now() function
	/**
	 * The sql.* keys compare case-sensitively like every key here, so "SQL.one" would be a
	 * different key from sql.one.
	 */
	public static final String KEY_SQL_ONE                                = "sql.one"; // one (1) record (first)
	/**
	 * A three-segment key; a lookup of "sql.count" finds nothing, since only the full string
	 * sql.count.splat matches.
	 */
	public static final String KEY_SQL_COUNT_SPLAT                        = "sql.count.splat";
	public static final String KEY_SQL_COLUMNS                            = "sql.columns"; // list of filter columns
	public static final String KEY_SQL_FILTER                             = "sql.filter"; // filter
	public static final String KEY_SQL_LIMIT                              = "sql.limit"; // limit clause
	/**
	 * sql.smart.filter and sql.filter are distinct keys; a string test such as endsWith("filter")
	 * would match both.
	 */
	public static final String KEY_SQL_SMART_FILTER                       = "sql.smart.filter";
	// ##############################
	public static final String KEY_BOOTSTRAP_ENUM                         = "boostrap.enum";
	// ACCESS
	public static final String KEY_ACCESS_USER_UUID                       = "access.useruuid";
	/**
	 * KEY_ACCESS_GID and KEY_ACCESS_USER_UUID are the only keys under "access."; every
	 * access-group key below uses the prefix "level." instead, so search by that string when
	 * tracing them.
	 */
	public static final String KEY_ACCESS_GID                             = "access.groupid";
	public static final String KEY_ACCESS_GROUP_DBO                       = "level.DBO";
	public static final String KEY_ACCESS_GROUP_LIST                      = "level.LIST";
	/**
	 * The string repeats its word as level.level; the step and project variants insert step. or
	 * project. before the last segment.
	 */
	public static final String KEY_ACCESS_GROUP_ID                        = "level.level";
	public static final String KEY_ACCESS_GROUP_NAME                      = "level.name";
	public static final String KEY_ACCESS_GROUP_DEF                       = "level.def";
	public static final String KEY_ACCESS_GROUP_DN                        = "level.dn";
	public static final String KEY_ACCESS_GROUP_CTRL                      = "level.ctrl";
	public static final String KEY_ACCESS_GROUP_UUID                      = "level.uuid";
	/**
	 * The step and project sub-keys mirror DBO, level and name with an extra segment, for example
	 * level.step.DBO beside level.DBO.
	 */
	public static final String KEY_ACCESS_GROUP_STEP_DBO                  = "level.step.DBO";
	public static final String KEY_ACCESS_GROUP_PROJ_DBO                  = "level.project.DBO";
	public static final String KEY_ACCESS_GROUP_STEP_LEVEL                = "level.step.level";
	public static final String KEY_ACCESS_GROUP_PROJ_LEVEL                = "level.project.level";
	public static final String KEY_ACCESS_GROUP_STEP_NAME                 = "level.step.name";
	public static final String KEY_ACCESS_GROUP_PROJ_NAME                 = "level.project.name";
	// AUDIT
	public static final String KEY_AUDIT_DBO                              = "audit.DBO";
	/**
	 * LIST and DETAILS use upper-case suffixes like DBO, while the field keys below are lower
	 * case; because matching is case-sensitive, "audit.list" would not find this entry.
	 */
	public static final String KEY_AUDIT_LIST                             = "audit.LIST";
	public static final String KEY_AUDIT_DETAILS                          = "audit.DETAILS";
	public static final String KEY_AUDIT_UUID                             = "audit.uuid";
	public static final String KEY_AUDIT_CLASS                            = "audit.class";
	public static final String KEY_AUDIT_STAMP                            = "audit.stamp";
	/**
	 * The localized stamp key is the plain stamp key plus ".localized", the same suffix used by
	 * build.fired, cron.fired, log.stamp, note.created and several others below.
	 */
	public static final String KEY_AUDIT_STAMP_LOCALIZED                  = "audit.stamp.localized";
	public static final String KEY_AUDIT_TARGET                           = "audit.target";
	public static final String KEY_AUDIT_TEXT                             = "audit.text";
	public static final String KEY_AUDIT_TYPE                             = "audit.type";
	public static final String KEY_AUDIT_USER                             = "audit.user";
	/**
	 * audit.user.login extends audit.user by one segment, so the shorter key is a prefix of the
	 * longer one.
	 */
	public static final String KEY_AUDIT_USER_LOGIN                       = "audit.user.login";
	// AUTHTYPE
	public static final String KEY_AUTHTYPE_DBO                           = "authtype.DBO";
	/**
	 * The authtype group keeps the convention of upper-case DBO and LIST beside lower-case
	 * default, name and uuid.
	 */
	public static final String KEY_AUTHTYPE_LIST                          = "authtype.LIST";
	public static final String KEY_AUTHTYPE_DEFAULT                       = "authtype.default";
	public static final String KEY_AUTHTYPE_NAME                          = "authtype.name";
	public static final String KEY_AUTHTYPE_UUID                          = "authtype.uuid";
	// BOMCATEGORYDATA
	public static final String KEY_BOM_CATEGORY_DBO                       = "bomcategorydata.DBO";
	/**
	 * Only DBO and LIST exist for this group, under the one-word prefix bomcategorydata.
	 */
	public static final String KEY_BOM_CATEGORY_LIST                      = "bomcategorydata.LIST";
	// BOMMANIFEST
	public static final String KEY_BOM_MANIFEST_DBO                       = "bommanifest.DBO";
	public static final String KEY_BOM_MANIFEST_LIST                      = "bommanifest.LIST";
	public static final String KEY_BOM_MANIFEST_UUID                      = "bommanifest.uuid";
	/**
	 * The constant name and its string differ in shape: the string ends in build.uuid, so trace
	 * the key by its string.
	 */
	public static final String KEY_BOM_MANIFEST_BID                       = "bommanifest.build.uuid";
	/**
	 * bommanifest.result.uuid and bommanifest.build.uuid let a manifest entry carry both a build
	 * and a result identifier, matching the BOM lookup codes 0x4603 (by build) and 0x4604 (by
	 * result) in name.
	 */
	public static final String KEY_BOM_MANIFEST_RESULT_UUID               = "bommanifest.result.uuid";
	public static final String KEY_BOM_MANIFEST_NAME                      = "bommanifest.name";
	public static final String KEY_BOM_MANIFEST_PROP                      = "bommanifest.prop";
	public static final String KEY_BOM_MANIFEST_VALUE                     = "bommanifest.value";
	// BOMSCANDATA
	public static final String KEY_BOM_SCANDATA_DBO                       = "bomscandata.DBO";
	public static final String KEY_BOM_SCANDATA_LIST                      = "bomscandata.LIST";
	/**
	 * Scan data likewise has build.uuid and result.uuid segments, as the lookup codes 0x4601 and
	 * 0x4602 are named.
	 */
	public static final String KEY_BOM_SCANDATA_BUILD_UUID                = "bomscandata.build.uuid";
	public static final String KEY_BOM_SCANDATA_PATH                      = "bomscandata.path";
	public static final String KEY_BOM_SCANDATA_TYPE                      = "bomscandata.type";
	public static final String KEY_BOM_SCANDATA_DATA                      = "bomscandata.data";
	public static final String KEY_BOM_SCANDATA_RESULT_UUID               = "bomscandata.result.uuid";

	// BUILD
	public static final String KEY_BUILD_DBO                              = "build.DBO";
	/**
	 * Every build key starts with "build.", and so do the build-environment keys further down, so
	 * a prefix test on "build." alone also catches build.env.* keys.
	 */
	public static final String KEY_BUILD_LIST                             = "build.LIST";
	public static final String KEY_BUILD_LEVEL                            = "build.level";
	public static final String KEY_BUILD_REFLECTIONS                      = "build.reflections";
	public static final String KEY_BUILD_UUID                             = "build.uuid";
	public static final String KEY_BUILD_PROJECT_UUID                     = "build.project.uuid";
	public static final String KEY_BUILD_STAGE                            = "build.stage";
	public static final String KEY_BUILD_CANCELLED                        = "build.cancelled";
	public static final String KEY_BUILD_TAG                              = "build.tag";
	/**
	 * RUNLINK is upper case like DBO and LIST, unlike the field keys around it; lookups must keep
	 * that case.
	 */
	public static final String KEY_BUILD_RUNLINK                          = "build.RUNLINK";
	/**
	 * build.adHocEnv is camel case inside its segment; the capital H and E are part of the key.
	 */
	public static final String KEY_BUILD_ADHOC_ENV                        = "build.adHocEnv";
	public static final String KEY_BUILD_SELECTOR_UUID                    = "build.selector.uuid";
	public static final String KEY_BUILD_RESULT                           = "build.result";
	public static final String KEY_BUILD_USER_UUID                        = "build.user.uuid";
	public static final String KEY_BUILD_DURATION                         = "build.duration";
	public static final String KEY_BUILD_STATE                            = "build.state";
	public static final String KEY_BUILD_FIRED                            = "build.fired";
	/**
	 * Pairs with build.fired through the ".localized" suffix.
	 */
	public static final String KEY_BUILD_FIRED_LOCALIZED                  = "build.fired.localized";
	public static final String KEY_BUILD_PROCESS                          = "build.process";
	public static final String KEY_BUILD_PROCESSID                        = "build.processid";
	/**
	 * build.build.env.uuid repeats "build"; build.env.uuid (KEY_BUILD_ENV_UUID) is a suffix of it
	 * but a different key.
	 */
	public static final String KEY_BUILD_BUILD_ENV_UUID                   = "build.build.env.uuid";
	public static final String KEY_BUILD_CLASS_UUID                       = "build.class.uuid";
	public static final String KEY_BUILD_ENGINE_UUID                      = "build.engine.uuid";
	/**
	 * The pass and fail chain keys form a symmetric pair differing only in the second segment, as
	 * do build.pass.build.uuid and build.fail.build.uuid just below.
	 */
	public static final String KEY_BUILD_PASS_CHAIN_UUID                  = "build.pass.chain.uuid";
	public static final String KEY_BUILD_FAIL_CHAIN_UUID                  = "build.fail.chain.uuid";
	public static final String KEY_BUILD_CHAIN_UUID                       = "build.chain.uuid";
	public static final String KEY_BUILD_PASS_BUILD_UUID                  = "build.pass.build.uuid";
	public static final String KEY_BUILD_FAIL_BUILD_UUID                  = "build.fail.build.uuid";
	public static final String KEY_BUILD_GEO_UUID                         = "build.geo.uuid";
	/**
	 * avgDuration, mostRecentDuration and mostRecentStart are camel case within one segment.
	 */
	public static final String KEY_BUILD_AVG_DURATION                     = "build.avgDuration";
	public static final String KEY_BUILD_MOST_RECENT_DURATION             = "build.mostRecentDuration";
	public static final String KEY_BUILD_MOST_RECENT_START                = "build.mostRecentStart";
	public static final String KEY_BUILD_START_TIME                       = "build.startTime";
	public static final String KEY_BUILD_START_TIME_LOCALIZED             = "build.startTime.localized";
	public static final String KEY_BUILD_COUNT                            = "build.count";
	/**
	 * Each .table key is its statistic key plus ".table", for example build.avgDuration and
	 * build.avgDuration.table, so the statistic key is a prefix of its table key.
	 */
	public static final String KEY_BUILD_AVG_DURATION_TABLE               = "build.avgDuration.table";
	public static final String KEY_BUILD_MOST_RECENT_DURATION_TABLE       = "build.mostRecentDuration.table";
	public static final String KEY_BUILD_MOST_RECENT_START_TABLE          = "build.mostRecentStart.table";
	public static final String KEY_BUILD_COUNT_TABLE                      = "build.count.table";
	/**
	 * The pass, warn and fail counts each have a plain key and a .table key, six keys in all.
	 */
	public static final String KEY_BUILD_COUNT_PASS_TABLE                 = "build.count.pass.table";
	public static final String KEY_BUILD_COUNT_WARN_TABLE                 = "build.count.warn.table";
	public static final String KEY_BUILD_COUNT_FAIL_TABLE                 = "build.count.fail.table";
	public static final String KEY_BUILD_COUNT_PASS                       = "build.count.pass";
	public static final String KEY_BUILD_COUNT_WARN                       = "build.count.warn";
	public static final String KEY_BUILD_COUNT_FAIL                       = "build.count.fail";
	/**
	 * The two percent keys have no warn counterpart, unlike the three counts above.
	 */
	public static final String KEY_BUILD_PERCENT_PASS                     = "build.percent.pass";
	public static final String KEY_BUILD_PERCENT_FAIL                     = "build.percent.fail";
	public static final String KEY_BUILD_STEP_LIST                        = "build.step.list";
	public static final String KEY_BUILD_IS_CHAINED                       = "build.is.chained";
	public static final String KEY_BUILD_STEP_RESYNC                      = "build.step.resync";
	/**
	 * build.isMJC mixes camel case with a capitalized tail; the exact case is part of the key.
	 */
	public static final String KEY_BUILD_IS_MJC                           = "build.isMJC";
	/**
	 * Pass and fail each have DBO, tag and uuid keys, three apiece, with the same suffixes.
	 */
	public static final String KEY_BUILD_PASS_DBO                         = "build.pass.DBO";
	public static final String KEY_BUILD_PASS_TAG                         = "build.pass.tag";
	public static final String KEY_BUILD_PASS_UUID                        = "build.pass.uuid";
	public static final String KEY_BUILD_FAIL_DBO                         = "build.fail.DBO";
	public static final String KEY_BUILD_FAIL_TAG                         = "build.fail.tag";
	public static final String KEY_BUILD_FAIL_UUID                        = "build.fail.uuid";

	// BUILD ENVIRONMENT
	public static final String KEY_BUILD_ENV_DBO                          = "build.env.DBO";
	/**
	 * All build-environment keys sit under build.env., itself under build., so they form a subset
	 * of the build prefix.
	 */
	public static final String KEY_BUILD_ENV_LIST                         = "build.env.LIST";
	public static final String KEY_BUILD_ENV_UUID                         = "build.env.uuid";
	public static final String KEY_BUILD_ENV_NAME                         = "build.env.name";
	public static final String KEY_BUILD_ENV_LEVEL                        = "build.env.level";
	/**
	 * build.env.env.uuid repeats env; build.env.uuid, two lines up, has it once.
	 */
	public static final String KEY_BUILD_ENV_ENV_UUID                     = "build.env.env.uuid";
	public static final String KEY_BUILD_ENV_ROOT_UUID                    = "build.env.root.uuid";
	public static final String KEY_BUILD_ENV_MODIFIED                     = "build.env.modified";
	public static final String KEY_BUILD_ENV_ENTRY_DBO                    = "build.env.entry.DBO";
	public static final String KEY_BUILD_ENV_ENTRY_LIST                   = "build.env.entry.LIST";
	public static final String KEY_BUILD_ENV_ENTRY_UUID                   = "build.env.entry.uuid";
	/**
	 * envId is camel case, as in env.entry.envId.
	 */
	public static final String KEY_BUILD_ENV_ENTRY_ENV_ID                 = "build.env.entry.envId";
	/**
	 * The entry sequence key ends in seq, the same short form env.entry.seq uses.
	 */
	public static final String KEY_BUILD_ENV_ENTRY_SEQUENCE_NUMBER        = "build.env.entry.seq";
	public static final String KEY_BUILD_ENV_ENTRY_NAME                   = "build.env.entry.name";
	public static final String KEY_BUILD_ENV_ENTRY_VALUE                  = "build.env.entry.value";
	public static final String KEY_BUILD_ENV_ENTRY_ACTION                 = "build.env.entry.action";
	public static final String KEY_BUILD_ENV_ENTRY_MODE                   = "build.env.entry.mode";
	public static final String KEY_BUILD_ENV_ENTRY_TYPE                   = "build.env.entry.type";
	public static final String KEY_BUILD_ENV_ENTRY_DEFAULT_OPTION_ID      = "build.env.entry.default.option.id";
	/**
	 * build.env.entry.inc ends in inc like env.entry.inc and collector.property.inc.
	 */
	public static final String KEY_BUILD_ENV_ENTRY_INCLUDE_ID             = "build.env.entry.inc";
	public static final String KEY_BUILD_ENV_ENTRY_ORIGIN                 = "build.env.entry.origin";
	/**
	 * build.env.entry.entry.uuid repeats entry; build.env.entry.uuid, three segments shorter in
	 * effect, is a different key.
	 */
	public static final String KEY_BUILD_ENV_ENTRY_ENTRY_UUID             = "build.env.entry.entry.uuid";
	public static final String KEY_BUILD_ENV_ENTRY_MODIFIED               = "build.env.entry.modified";
	/**
	 * A from and to pair; the same two suffixes recur for env, env.entry, env.entry.option,
	 * filter, collector and step keys.
	 */
	public static final String KEY_BUILD_ENV_ENTRY_FROM_INDEX             = "build.env.entry.from.index";
	public static final String KEY_BUILD_ENV_ENTRY_TO_INDEX               = "build.env.entry.to.index";
	/**
	 * update.orig is specific to build-environment entries; the env.entry group has no such key.
	 */
	public static final String KEY_BUILD_ENV_ENTRY_UPDATE_ORIG            = "build.env.entry.update.orig";
	/**
	 * The build-environment entry options have DBO, LIST and uuid only, fewer than the
	 * env.entry.option group below.
	 */
	public static final String KEY_BUILD_ENV_ENTRY_OPTION_DBO             = "build.env.entry.option.DBO";
	public static final String KEY_BUILD_ENV_ENTRY_OPTION_LIST            = "build.env.entry.option.LIST";
	public static final String KEY_BUILD_ENV_ENTRY_OPTION_UUID            = "build.env.entry.option.uuid";
	// CLASS
	public static final String KEY_CLASS_DBO                              = "class.DBO";
	/**
	 * The class group: DBO, LIST, then lower-case fields.
	 */
	public static final String KEY_CLASS_LIST                             = "class.LIST";
	public static final String KEY_CLASS_NAME                             = "class.name";
	public static final String KEY_CLASS_UUID                             = "class.uuid";
	public static final String KEY_CLASS_LEVEL                            = "class.level";
	/**
	 * class.max.builds and user.max.builds share their last two segments but are separate keys.
	 */
	public static final String KEY_CLASS_MAX_BUILDS                       = "class.max.builds";
	/**
	 * Four purge keys share the class.purge. prefix; purge.chain.uuid is the only one with a third
	 * segment.
	 */
	public static final String KEY_CLASS_PURGE_RULE                       = "class.purge.rule";
	public static final String KEY_CLASS_PURGE_DAYS                       = "class.purge.days";
	public static final String KEY_CLASS_PURGE_TYPE                       = "class.purge.type";
	public static final String KEY_CLASS_PURGE_CHAIN_UUID                 = "class.purge.chain.uuid";
	/**
	 * class.entry.uuid and class.exit.uuid form a pair differing in one segment.
	 */
	public static final String KEY_CLASS_ENTRY_UUID                       = "class.entry.uuid";
	public static final String KEY_CLASS_EXIT_UUID                        = "class.exit.uuid";
	// COLLECTOR
	public static final String KEY_COLLECTOR_DBO                          = "collector.DBO";
	/**
	 * The collector group: DBO and LIST, then fields.
	 */
	public static final String KEY_COLLECTOR_LIST                         = "collector.LIST";
	public static final String KEY_COLLECTOR_UUID                         = "collector.uuid";
	public static final String KEY_COLLECTOR_NAME                         = "collector.name";
	/**
	 * collector.dirty and server.dirty share the last segment but differ by group prefix.
	 */
	public static final String KEY_COLLECTOR_DIRTY                        = "collector.dirty";
	public static final String KEY_COLLECTOR_LEVEL                        = "collector.level";
	public static final String KEY_COLLECTOR_MODIFIED                     = "collector.modified";
	/**
	 * A from and to pair at the collector level, separate from any property-level pair.
	 */
	public static final String KEY_COLLECTOR_FROM_INDEX                   = "collector.from.index";
	public static final String KEY_COLLECTOR_TO_INDEX                     = "collector.to.index";
	public static final String KEY_COLLECTOR_INCLUDED_DBO                 = "collector.included.DBO";
	public static final String KEY_COLLECTOR_INCLUDED_UUID                = "collector.included.uuid";
	public static final String KEY_COLLECTOR_INCLUDED_NAME                = "collector.included.name";
	/**
	 * DBO and LIST use collector.prop., while the per-field keys below use collector.property.; a
	 * prefix test on one does not catch the other.
	 */
	public static final String KEY_COLLECTOR_PROPERTY_DBO                 = "collector.prop.DBO";
	public static final String KEY_COLLECTOR_PROPERTY_LIST                = "collector.prop.LIST";
	public static final String KEY_COLLECTOR_PROPERTY_UUID                = "collector.property.uuid";
	/**
	 * collectorId is camel case, unlike the dotted segments elsewhere in the string.
	 */
	public static final String KEY_COLLECTOR_PROPERTY_COLLECTOR_ID        = "collector.property.collectorId";
	public static final String KEY_COLLECTOR_PROPERTY_PROPERTY_NAME       = "collector.property.name";
	public static final String KEY_COLLECTOR_PROPERTY_PROPERTY_VALUE      = "collector.property.value";
	public static final String KEY_COLLECTOR_PROPERTY_TYPE                = "collector.property.type";
	public static final String KEY_COLLECTOR_PROPERTY_REGEX               = "collector.property.regex";
	public static final String KEY_COLLECTOR_PROPERTY_INCLUDE_ID          = "collector.property.inc";
	public static final String KEY_COLLECTOR_PROPERTY_MODIFIED            = "collector.property.modified";
	/**
	 * Ends in seq, the short form, like env.entry.seq.
	 */
	public static final String KEY_COLLECTOR_PROPERTY_SEQUENCE_NUMBER     = "collector.property.seq";
	// COLUMN
	public static final String KEY_COLUMN_DBO                             = "column.DBO";
	/**
	 * Column keys have no LIST key; column.dataset.uuid spells dataset in lower case, while the
	 * dataset group's own keys use the camel-case prefix dataSet.
	 */
	public static final String KEY_COLUMN_UUID                            = "column.uuid";
	public static final String KEY_COLUMN_DATASET_UUID                    = "column.dataset.uuid";
	public static final String KEY_COLUMN_NAME                            = "column.name";
	public static final String KEY_COLUMN_XPATH                           = "column.xpath";
	public static final String KEY_COLUMN_DATATYPE                        = "column.datatype";

	// CRON
	public static final String KEY_CRON_DBO                               = "cron.DBO";
	/**
	 * The cron group: DBO and LIST, then fields.
	 */
	public static final String KEY_CRON_LIST                              = "cron.LIST";
	public static final String KEY_CRON_UUID                              = "cron.uuid";
	public static final String KEY_CRON_NAME                              = "cron.description";
	public static final String KEY_CRON_ACTIVE                            = "cron.active";
	public static final String KEY_CRON_LEVEL                             = "cron.level";
	public static final String KEY_CRON_PROJECT_UUID                      = "cron.project.uuid";
	public static final String KEY_CRON_USER_UUID                         = "cron.user.uuid";
	public static final String KEY_CRON_ENV_UUID                          = "cron.env.uuid";
	public static final String KEY_CRON_BUILD_ENV_UUID                    = "cron.build.env.uuid";
	/**
	 * One key per schedule field: minute, hour, dom, month and dow, five keys in all under cron.
	 */
	public static final String KEY_CRON_MINUTE                            = "cron.minute";
	public static final String KEY_CRON_HOUR                              = "cron.hour";
	public static final String KEY_CRON_DOM                               = "cron.dom";
	public static final String KEY_CRON_MONTH                             = "cron.month";
	public static final String KEY_CRON_DOW                               = "cron.dow";
	public static final String KEY_CRON_FIRED                             = "cron.fired";
	/**
	 * Pairs with cron.fired through ".localized", as cron.next.run.localized pairs with
	 * cron.next.run.
	 */
	public static final String KEY_CRON_FIRED_LOCALIZED                   = "cron.fired.localized";
	public static final String KEY_CRON_NEXT_RUN                          = "cron.next.run";
	public static final String KEY_CRON_NEXT_RUN_LOCALIZED                = "cron.next.run.localized";
	public static final String KEY_CRON_SELECTOR_UUID                     = "cron.selector.uuid";
	public static final String KEY_CRON_CLASS_UUID                        = "cron.class.uuid";
	/**
	 * cron.envsync is one lower-case word.
	 */
	public static final String KEY_CRON_ENVSYNC                           = "cron.envsync";
	// DATASET
	public static final String KEY_DATASET_DBO                            = "dataSet.DBO";
	/**
	 * The dataset group uses the camel-case prefix dataSet.; lookups with "dataset." would miss
	 * these keys.
	 */
	public static final String KEY_DATASET_UUID                           = "dataSet.uuid";
	public static final String KEY_DATASET_NAME                           = "dataSet.name";
	/**
	 * The string ends in user.uuid; KEY_DATASOURCE_USERID follows the same shape under dataSource.
	 */
	public static final String KEY_DATASET_USERID                         = "dataSet.user.uuid";
	public static final String KEY_DATASET_XPATH                          = "dataSet.xpath";
	public static final String KEY_DATASET_LOCATION                       = "dataSet.location";
	public static final String KEY_DATASET_DATASOURCE_UUID                = "dataSet.datasource.uuid";
	public static final String KEY_DATASET_COLUMN_UUID                    = "dataSet.column.uuid";
	/**
	 * Ends in upper-case LIST after a lower-case chain, and differs from dataSet.columns.LIST two
	 * lines down by the plural columns.
	 */
	public static final String KEY_DATASET_COLUMN_UUID_LIST               = "dataSet.column.uuid.LIST";
	public static final String KEY_DATASET_LIST                           = "dataSet.LIST";
	public static final String KEY_DATASET_COLUMN_LIST                    = "dataSet.columns.LIST";
	public static final String KEY_DATASET_COLUMN                         = "dataSet.column";
	// DATASOURCE
	public static final String KEY_DATASOURCE_DBO                         = "dataSource.DBO";
	/**
	 * The datasource group uses the camel-case prefix dataSource.
	 */
	public static final String KEY_DATASOURCE_UUID                        = "dataSource.uuid";
	/**
	 * The string carries filestore as its middle segment.
	 */
	public static final String KEY_DATASOURCE_FILE_UUID                   = "dataSource.filestore.uuid";
	public static final String KEY_DATASOURCE_USERID                      = "dataSource.user.uuid";
	public static final String KEY_DATASOURCE_LOCATION                    = "dataSource.location";
	public static final String KEY_DATASOURCE_NAME                        = "dataSource.name";
	public static final String KEY_DATASOURCE_MODIFIED                    = "dataSource.modified";
	public static final String KEY_DATASOURCE_LIST                        = "dataSource.LIST";
	/**
	 * xpaths.LIST pairs in name with COMMAND_DATASOURCE_GET_XPATHS (0x2125).
	 */
	public static final String KEY_DATASOURCE_XPATHS                      = "dataSource.xpaths.LIST";
	public static final String KEY_DATASOURCE_DATASET                     = "dataSource.dataset";
	public static final String KEY_DATASOURCE_UPLOAD_STREAM               = "dataSource.upload.stream";
	// ENGINE
	public static final String KEY_ENGINE_DBO                             = "engine.DBO";
	/**
	 * The engine group has only three keys.
	 */
	public static final String KEY_ENGINE_LIST                            = "engine.LIST";
	/**
	 * engine.engineid repeats the group name inside the segment, all lower case.
	 */
	public static final String KEY_ENGINE_ID                              = "engine.engineid";
	// ENVIRONMENT
	public static final String KEY_ENV_DBO                                = "env.DBO";
	/**
	 * The environment group: DBO and LIST, then fields.
	 */
	public static final String KEY_ENV_LIST                               = "env.LIST";
	public static final String KEY_ENV_UUID                               = "env.uuid";
	public static final String KEY_ENV_NAME                               = "env.name";
	public static final String KEY_ENV_LEVEL                              = "env.level";
	/**
	 * env.parent.uuid and env.snapshot.uuid are two separate links an environment entry can carry.
	 */
	public static final String KEY_ENV_PARENT_UUID                        = "env.parent.uuid";
	public static final String KEY_ENV_SNAPSHOT_UUID                      = "env.snapshot.uuid";
	/**
	 * set.order and set.uuid share env.set. as a prefix.
	 */
	public static final String KEY_ENV_SET_ORDER                          = "env.set.order";
	public static final String KEY_ENV_SET_UUID                           = "env.set.uuid";
	/**
	 * env.isdefault is one lower-case word, unlike the camel-case isPublic in the report keys.
	 */
	public static final String KEY_ENV_ISDEFAULT                          = "env.isdefault";
	public static final String KEY_ENV_MODIFIED                           = "env.modified";
	/**
	 * A from and to pair at the environment level.
	 */
	public static final String KEY_ENV_FROM_INDEX                         = "env.from.index";
	public static final String KEY_ENV_TO_INDEX                           = "env.to.index";
	/**
	 * The included DBO, uuid and name trio appears with the same three suffixes under collector.,
	 * filter. and selector. too.
	 */
	public static final String KEY_ENV_INCLUDED_DBO                       = "env.included.DBO";
	public static final String KEY_ENV_INCLUDED_UUID                      = "env.included.uuid";
	public static final String KEY_ENV_INCLUDED_NAME                      = "env.included.name";
	/**
	 * Step and project environments use the segments stepenv and projenv, each with DBO, uuid and
	 * name.
	 */
	public static final String KEY_ENV_STEP_DBO                           = "env.stepenv.DBO";
	public static final String KEY_ENV_STEP_UUID                          = "env.stepenv.uuid";
	public static final String KEY_ENV_STEP_NAME                          = "env.stepenv.name";
	public static final String KEY_ENV_PROJECT_DBO                        = "env.projenv.DBO";
	public static final String KEY_ENV_PROJECT_UUID                       = "env.projenv.uuid";
	public static final String KEY_ENV_PROJECT_NAME                       = "env.projenv.name";
	/**
	 * The env.entry keys: DBO and LIST, then fields.
	 */
	public static final String KEY_ENV_ENTRY_DBO                          = "env.entry.DBO";
	public static final String KEY_ENV_ENTRY_LIST                         = "env.entry.LIST";
	public static final String KEY_ENV_ENTRY_UUID                         = "env.entry.uuid";
	public static final String KEY_ENV_ENTRY_ENV_ID                       = "env.entry.envId";
	/**
	 * Entry keys spell seq, while the option keys below spell sequence; they are different
	 * strings.
	 */
	public static final String KEY_ENV_ENTRY_SEQUENCE_NUMBER              = "env.entry.seq";
	public static final String KEY_ENV_ENTRY_NAME                         = "env.entry.name";
	public static final String KEY_ENV_ENTRY_VALUE                        = "env.entry.value";
	public static final String KEY_ENV_ENTRY_ACTION                       = "env.entry.action";
	public static final String KEY_ENV_ENTRY_MODE                         = "env.entry.mode";
	public static final String KEY_ENV_ENTRY_TYPE                         = "env.entry.type";
	public static final String KEY_ENV_ENTRY_DEFAULT_OPTION_ID            = "env.entry.default.option.id";
	public static final String KEY_ENV_ENTRY_INCLUDE_ID                   = "env.entry.inc";
	public static final String KEY_ENV_ENTRY_MODIFIED                     = "env.entry.modified";
	/**
	 * A from and to pair at the entry level.
	 */
	public static final String KEY_ENV_ENTRY_FROM_INDEX                   = "env.entry.from.index";
	public static final String KEY_ENV_ENTRY_TO_INDEX                     = "env.entry.to.index";
	/**
	 * Option keys nest one level deeper, under env.entry.option.
	 */
	public static final String KEY_ENV_ENTRY_OPTION_DBO                   = "env.entry.option.DBO";
	public static final String KEY_ENV_ENTRY_OPTION_LIST                  = "env.entry.option.LIST";
	/**
	 * option.LIST.MAP extends option.LIST by one segment; both suffixes are upper case.
	 */
	public static final String KEY_ENV_ENTRY_OPTION_LIST_MAP              = "env.entry.option.LIST.MAP";
	public static final String KEY_ENV_ENTRY_OPTION_UUID                  = "env.entry.option.uuid";
	/**
	 * option.entry.uuid names the entry from the option's side, while env.entry.uuid is the
	 * entry's own key.
	 */
	public static final String KEY_ENV_ENTRY_OPTION_ENTRY_UUID            = "env.entry.option.entry.uuid";
	public static final String KEY_ENV_ENTRY_OPTION_NAME                  = "env.entry.option.name";
	public static final String KEY_ENV_ENTRY_OPTION_SEQUENCE              = "env.entry.option.sequence";
	public static final String KEY_ENV_ENTRY_OPTION_VALUE                 = "env.entry.option.value";
	/**
	 * A from and to pair at the option level.
	 */
	public static final String KEY_ENV_ENTRY_OPTION_FROM_INDEX            = "env.entry.option.from.index";
	public static final String KEY_ENV_ENTRY_OPTION_TO_INDEX              = "env.entry.option.to.index";
	// EVENT
	public static final String KEY_EVENT_DBO                              = "event.DBO";
	public static final String KEY_EVENT_ARG_LIST                         = "event.argument.LIST";
	public static final String KEY_EVENT_UUID                             = "event.uuid";
	public static final String KEY_EVENT_ERROR_MSG                        = "event.error.message";
	/**
	 * The event.reg keys share the prefix event.reg. with DBO, filters and fqcn.
	 */
	public static final String KEY_EVENT_REG_DBO                          = "event.reg.DBO";
	public static final String KEY_EVENT_REG_FILTERS                      = "event.reg.filters";
	public static final String KEY_EVENT_REG_FQCN                         = "event.reg.fqcn";
	/**
	 * This key carries an extra registration segment that the other event.reg. keys lack.
	 */
	public static final String KEY_EVENT_REG_LIST                         = "event.reg.registration.LIST";
	// FILE
	public static final String KEY_FILE_UUID                              = "file.uuid";
	/**
	 * The file group has no DBO or upper-case LIST key.
	 */
	public static final String KEY_FILE_ORIG_FILENAME                     = "file.original.filename";
	public static final String KEY_FILE_SIZE                              = "file.size";
	/**
	 * This list key ends in lower-case list, unlike the upper-case LIST most groups use; a search
	 * for ".LIST" misses it, as it misses template.body.list.
	 */
	public static final String KEY_FILE_MANIFEST_LIST                     = "file.manifest.list";
	// FILTER
	public static final String KEY_FILTER_DBO                             = "filter.DBO";
	/**
	 * The filter group: DBO and LIST, then fields.
	 */
	public static final String KEY_FILTER_LIST                            = "filter.LIST";
	/**
	 * A from and to pair at the filter level.
	 */
	public static final String KEY_FILTER_FROM_INDEX                      = "filter.from.index";
	public static final String KEY_FILTER_TO_INDEX                        = "filter.to.index";
	public static final String KEY_FILTER_UUID                            = "filter.uuid";
	public static final String KEY_FILTER_NAME                            = "filter.name";
	public static final String KEY_FILTER_LEVEL                           = "filter.level";
	public static final String KEY_FILTER_MODIFIED                        = "filter.modified";
	public static final String KEY_FILTER_INCLUDED_DBO                    = "filter.included.DBO";
	public static final String KEY_FILTER_INCLUDED_UUID                   = "filter.included.uuid";
	public static final String KEY_FILTER_INCLUDED_NAME                   = "filter.included.name";
	/**
	 * Pattern keys nest under filter.pattern., with DBO and LIST first.
	 */
	public static final String KEY_FILTER_PATTERN_DBO                     = "filter.pattern.DBO";
	public static final String KEY_FILTER_PATTERN_LIST                    = "filter.pattern.LIST";
	public static final String KEY_FILTER_PATTERN_UUID                    = "filter.pattern.uuid";
	public static final String KEY_FILTER_PATTERN_FILTER_UUID             = "filter.pattern.filter.uuid";
	/**
	 * Ends in seq like the entry keys.
	 */
	public static final String KEY_FILTER_PATTERN_SEQUENCE_NUMBER         = "filter.pattern.seq";
	public static final String KEY_FILTER_PATTERN_PATTERN                 = "filter.pattern.pattern";
	public static final String KEY_FILTER_PATTERN_ACTION                  = "filter.pattern.action";
	/**
	 * notifyId and includeId are camel case, where env.entry uses inc.
	 */
	public static final String KEY_FILTER_PATTERN_NOTIFY_ID               = "filter.pattern.notifyId";
	public static final String KEY_FILTER_PATTERN_INCLUDE_ID              = "filter.pattern.includeId";
	public static final String KEY_FILTER_PATTERN_MODIFIED                = "filter.pattern.modified";
	/**
	 * Event keys nest under filter.event.
	 */
	public static final String KEY_FILTER_EVENT_DBO                       = "filter.event.DBO";
	public static final String KEY_FILTER_EVENT_TYPE                      = "filter.event.type";
	/**
	 * filter.event.build.id ends in build.id, not build.uuid as most build links here do.
	 */
	public static final String KEY_FILTER_EVENT_BID                       = "filter.event.build.id";
	public static final String KEY_FILTER_EVENT_COUNT                     = "filter.event.count";
	public static final String KEY_FILTER_EVENT_COUNT_BID                 = "filter.event.count.build.id";
	public static final String KEY_FILTER_EVENT_COUNT_TYPE                = "filter.event.count.type";
	/**
	 * count.table extends count by one segment, as the build keys do.
	 */
	public static final String KEY_FILTER_EVENT_COUNT_TABLE               = "filter.event.count.table";
	public static final String KEY_FILTER_EVENT_RESULT_UUID               = "filter.event.result.uuid";
	// SERVICE
	public static final String KEY_SERVICE_DBO                            = "service.DBO";
	/**
	 * This list key uses the plural prefix services., while the other service keys use service.;
	 * the strings must be used exactly as written.
	 */
	public static final String KEY_SERVICE_LIST                           = "services.LIST";
	/**
	 * service.find.all shares its meaning in name with COMMAND_FIND_ALL_SERVICES_LAYERS at 0x4001.
	 */
	public static final String KEY_SERVICES_LAYER_ALL                     = "service.find.all";
	public static final String KEY_SERVICE_UUID                           = "service.uuid";
	/**
	 * These constants drop the group word from their names (KEY_HOST, KEY_PORT and so on) though
	 * their strings keep the service. prefix.
	 */
	public static final String KEY_COMPONENT_UUID                         = "service.componentuuid";
	public static final String KEY_HOST                                   = "service.host";
	public static final String KEY_PORT                                   = "service.port";
	public static final String KEY_SECURE_PORT                            = "service.secureport";
	public static final String KEY_JSON_ENABLED                           = "service.json";
	public static final String KEY_XML_ENABLED                            = "service.xml";
	// GEO
	public static final String KEY_GEO_DBO                                = "geo.DBO";
	/**
	 * The geo group: DBO and LIST, then fields.
	 */
	public static final String KEY_GEO_LIST                               = "geo.LIST";
	public static final String KEY_GEO_UUID                               = "geo.uuid";
	public static final String KEY_GEO_LOCATION                           = "geo.location";
	public static final String KEY_GEO_HOSTNAME                           = "geo.hostname";
	public static final String KEY_GEO_DATABASE                           = "geo.database";
	public static final String KEY_GEO_PORT                               = "geo.port";
	public static final String KEY_GEO_USERNAME                           = "geo.username";
	public static final String KEY_GEO_PASSWORD                           = "geo.password";
	/**
	 * geo.db and geo.database are two separate keys one line apart.
	 */
	public static final String KEY_GEO_DB                                 = "geo.db";
	public static final String KEY_GEO_ACTIVE                             = "geo.active";
	/**
	 * geo.failover.geo.uuid repeats geo.
	 */
	public static final String KEY_GEO_FAILOVER_GEO_UUID                  = "geo.failover.geo.uuid";
	// GLOBAL SECURITY
	public static final String KEY_GLOBAL_SECURITY_DBO                    = "globalsecurity.DBO";
	/**
	 * The global-security group has only DBO and LIST.
	 */
	public static final String KEY_GLOBAL_SECURITY_LIST                   = "globalsecurity.LIST";
	// INTERFACE
	public static final String KEY_INTERFACE_DBO                          = "interface.DBO";
	/**
	 * The interface group: DBO and LIST, then fields.
	 */
	public static final String KEY_INTERFACE_LIST                         = "interface.LIST";
	public static final String KEY_INTERFACE_UUID                         = "interface.uuid";
	public static final String KEY_INTERFACE_NAME                         = "interface.name";
	public static final String KEY_INTERFACE_MODE                         = "interface.mode";
	/**
	 * interface.interface repeats the group name.
	 */
	public static final String KEY_INTERFACE_INTERFACE                    = "interface.interface";
	public static final String KEY_INTERFACE_LEVEL                        = "interface.level";
	public static final String KEY_INTERFACE_TEMPLATE_DBO                 = "interface.template.DBO";
	public static final String KEY_INTERFACE_TEMPLATE_ID                  = "interface.template.id";
	/**
	 * template.id.LIST extends template.id by an upper-case segment.
	 */
	public static final String KEY_INTERFACE_TEMPLATE_ID_LIST             = "interface.template.id.LIST";
	public static final String KEY_INTERFACE_TEMPLATE_NAME                = "interface.template.name";
	public static final String KEY_INTERFACE_TEMPLATE_PAYLOAD             = "interface.template.payload";
	public static final String KEY_INTERFACE_MODIFIED                     = "interface.modified";
	/**
	 * Category, data, field and section sub-groups each have their own DBO key under interface.
	 */
	public static final String KEY_INTERFACE_CATEGORY_DBO                 = "interface.category.DBO";
	public static final String KEY_INTERFACE_CATEGORY_UUID                = "interface.category.uuid";
	public static final String KEY_INTERFACE_CATEGORY_BUILD_UUID          = "interface.category.build.uuid";
	public static final String KEY_INTERFACE_CATEGORY_TITLE               = "interface.category.title";
	public static final String KEY_INTERFACE_DATA_DBO                     = "interface.data.DBO";
	/**
	 * The data keys use the short segment bid, while the category key one group up spells
	 * build.uuid.
	 */
	public static final String KEY_INTERFACE_DATA_BID                     = "interface.data.bid";
	public static final String KEY_INTERFACE_DATA_CATEGORY                = "interface.data.category";
	public static final String KEY_INTERFACE_DATA_SECTION                 = "interface.data.section";
	public static final String KEY_INTERFACE_DATA_FIELD                   = "interface.data.field";
	public static final String KEY_INTERFACE_DATA_DATA                    = "interface.data.data";
	public static final String KEY_INTERFACE_FIELD_DBO                    = "interface.field.DBO";
	public static final String KEY_INTERFACE_FIELD_UUID                   = "interface.field.uuid";
	/**
	 * Field keys include a section.uuid segment and section keys a category.uuid segment, in the
	 * string form shown.
	 */
	public static final String KEY_INTERFACE_FIELD_SECT_UUID              = "interface.field.section.uuid";
	public static final String KEY_INTERFACE_FIELD_NAME                   = "interface.field.name";
	public static final String KEY_INTERFACE_SECTION_DBO                  = "interface.section.DBO";
	public static final String KEY_INTERFACE_SECTION_UUID                 = "interface.section.uuid";
	public static final String KEY_INTERFACE_SECTION_CAT_UUID             = "interface.section.category.uuid";
	public static final String KEY_INTERFACE_SECTION_NAME                 = "interface.section.name";
	// IMPORT
	public static final String KEY_IMPORT_FILE_UUID                       = "import.file.uuid";
	/**
	 * Import keys are mostly one plural noun each; import.includes has no export counterpart, and
	 * the schedule key is import.schedules here but export.crons below.
	 */
	public static final String KEY_IMPORT_PROJECTS                        = "import.projects";
	public static final String KEY_IMPORT_INCLUDES                        = "import.includes";
	public static final String KEY_IMPORT_SELECTORS                       = "import.selectors";
	public static final String KEY_IMPORT_SERVERS                         = "import.servers";
	public static final String KEY_IMPORT_ENVIRONMENTS                    = "import.environments";
	public static final String KEY_IMPORT_CLASSES                         = "import.classes";
	public static final String KEY_IMPORT_COLLECTORS                      = "import.collectors";
	public static final String KEY_IMPORT_USERS                           = "import.users";
	public static final String KEY_IMPORT_TEMPLATES                       = "import.templates";
	public static final String KEY_IMPORT_FILTERS                         = "import.filters";
	public static final String KEY_IMPORT_LDAP                            = "import.ldap";
	public static final String KEY_IMPORT_ACCESS_GROUPS                   = "import.accessgroups";
	/**
	 * import.status and import.log mirror export.status and export.log.
	 */
	public static final String KEY_IMPORT_STATUS                          = "import.status";
	/**
	 * import.storetype is a dotted key, while the two constants below hold the one-letter strings
	 * "N" and "R".
	 */
	public static final String KEY_IMPORT_STORE_TYPE                      = "import.storetype";
	/**
	 * "N" and "R" are bare letters, not dotted keys, so they are values of a different shape from
	 * the keys around them.
	 */
	public static final String KEY_IMPORT_STORE_RENAME                    = "N";
	public static final String KEY_IMPORT_STORE_REPLACE                   = "R";
	public static final String KEY_IMPORT_LOG                             = "import.log";
	public static final String KEY_IMPORT_SCHEDULES                       = "import.schedules";
	// EXPORT
	public static final String KEY_EXPORT_USERS                           = "export.users";
	/**
	 * The export keys mostly mirror the import keys; export.serverauths has no import counterpart.
	 */
	public static final String KEY_EXPORT_ACCESS                          = "export.accessgroups";
	public static final String KEY_EXPORT_CLASSES                         = "export.classes";
	public static final String KEY_EXPORT_COLLECTORS                      = "export.collectors";
	public static final String KEY_EXPORT_ENVIRONMENTS                    = "export.environments";
	public static final String KEY_EXPORT_FILTERS                         = "export.filters";
	public static final String KEY_EXPORT_LDAP                            = "export.ldap";
	public static final String KEY_EXPORT_PROJECTS                        = "export.projects";
	public static final String KEY_EXPORT_SELECTORS                       = "export.selectors";
	public static final String KEY_EXPORT_SERVERS                         = "export.servers";
	public static final String KEY_EXPORT_SERVERAUTHS                     = "export.serverauths";
	public static final String KEY_EXPORT_TEMPLATES                       = "export.templates";
	/**
	 * The string is export.crons, matching KEY_EXPORT_TYPE_SCHEDULE = "cron" only in its stem.
	 */
	public static final String KEY_EXPORT_SCHEDULES                       = "export.crons";
	/**
	 * export.type and export.id have no import counterparts.
	 */
	public static final String KEY_EXPORT_TYPE                            = "export.type";
	public static final String KEY_EXPORT_IDENTIFIER                      = "export.id";
	public static final String KEY_EXPORT_STATUS                          = "export.status";
	public static final String KEY_EXPORT_LOG                             = "export.log";
	/**
	 * export.fileid is one segment, where the import side uses import.file.uuid.
	 */
	public static final String KEY_EXPORT_FILE_UUID                       = "export.fileid";
	public static final String KEY_EXPORT_DATA                            = "export.data";


  /** Object types supported by Export/Migrate processes */
	public static final String KEY_EXPORT_TYPE_PROJECT                    = "project";
	/**
	 * These type names are bare lower-case words, not dotted keys; "classes" is plural while the
	 * others are singular, and the schedule type is "cron", so a value must match the exact word.
	 */
	public static final String KEY_EXPORT_TYPE_SELECTOR                   = "selector";
	public static final String KEY_EXPORT_TYPE_SERVER                     = "server";
	public static final String KEY_EXPORT_TYPE_SERVERAUTH                 = "serverauth";
	public static final String KEY_EXPORT_TYPE_ENVIRONMENT                = "environment";
	public static final String KEY_EXPORT_TYPE_CLASSES                    = "classes";
	public static final String KEY_EXPORT_TYPE_COLLECTOR                  = "collector";
	public static final String KEY_EXPORT_TYPE_USER                       = "user";
	public static final String KEY_EXPORT_TYPE_NOTIFICATION_TEMPLATE      = "template";
	public static final String KEY_EXPORT_TYPE_FILTER                     = "filter";
	public static final String KEY_EXPORT_TYPE_LDAP                       = "ldap";
	public static final String KEY_EXPORT_TYPE_ACCESSGROUP                = "accessgroup";
	public static final String KEY_EXPORT_TYPE_SCHEDULE                   = "cron";

    // CLI
	public static final String KEY_CLI_WORKER_ID                          = "cli.workerid";
	/**
	 * cli.workerid and cli.status are dotted keys; the four KEY_CLI_STATUS_* strings below are
	 * upper-case words with no dot.
	 */
	public static final String KEY_CLI_WORKER_STATUS                      = "cli.status";
	/**
	 * WORKING, COMPLETE, FAILED and WAITING are four distinct upper-case words; matching is
	 * case-sensitive, so "Working" is none of them.
	 */
	public static final String KEY_CLI_STATUS_WORKING                     = "WORKING";
	public static final String KEY_CLI_STATUS_COMPLETE                    = "COMPLETE";
	public static final String KEY_CLI_STATUS_FAILED                      = "FAILED";
	public static final String KEY_CLI_STATUS_WAITING                     = "WAITING";
	/**
	 * cli.logoffset and cli.size are a pair used with the log-fetch codes in name.
	 */
	public static final String KEY_CLI_LOG_OFFSET                         = "cli.logoffset";
	public static final String KEY_CLI_LOG_SIZE                           = "cli.size";
	// KEYSTORE
	public static final String KEY_KEYSTORE_DBO                           = "keystore.DBO";
	/**
	 * The keystore group: DBO and LIST, then fields.
	 */
	public static final String KEY_KEYSTORE_LIST                          = "keystore.LIST";
	public static final String KEY_KEYSTORE_UUID                          = "keystore.uuid";
	public static final String KEY_KEYSTORE_ALIAS                         = "keystore.alias";
	public static final String KEY_KEYSTORE_LOCATION                      = "keystore.location";
	public static final String KEY_KEYSTORE_TYPE                          = "keystore.type";
	/**
	 * keystore.password spells the word in full, as geo.password does; the LDAP key spells passwd.
	 */
	public static final String KEY_KEYSTORE_PASSWORD                      = "keystore.password";
	public static final String KEY_KEYSTORE_LEVEL                         = "keystore.level";
	public static final String KEY_KEYSTORE_MODIFIED                      = "keystore.modified";
	/**
	 * type.LIST extends keystore.type by an upper-case segment.
	 */
	public static final String KEY_KEYSTORE_TYPE_LIST                     = "keystore.type.LIST";
	// LDAP
	public static final String KEY_LDAP_DBO                               = "ldap.DBO";
	/**
	 * The LDAP group: DBO and LIST, then fields.
	 */
	public static final String KEY_LDAP_LIST                              = "ldap.LIST";
	public static final String KEY_LDAP_UUID                              = "ldap.uuid";
	public static final String KEY_LDAP_DOMAIN                            = "ldap.domain";
	public static final String KEY_LDAP_AUTH_UUID                         = "ldap.auth.type";
	public static final String KEY_LDAP_HOST                              = "ldap.host";
	public static final String KEY_LDAP_PROTOCOL                          = "ldap.protocol";
	public static final String KEY_LDAP_ADMIN_CN                          = "ldap.admin.cn";
	/**
	 * ldap.admin.passwd spells passwd, unlike keystore.password and geo.password.
	 */
	public static final String KEY_LDAP_ADMIN_PASSWD                      = "ldap.admin.passwd";
	public static final String KEY_LDAP_DISPLAY_NAME                      = "ldap.displayname";
	public static final String KEY_LDAP_DIST_NAME                         = "ldap.distname";
	public static final String KEY_LDAP_MAIL_NAME                         = "ldap.mailname";
	public static final String KEY_LDAP_UNIQ_ID                           = "ldap.uniqid";
	public static final String KEY_LDAP_SEARCH_BASE                       = "ldap.searchbase";
	public static final String KEY_LDAP_USER_BIND                         = "ldap.userbind";
	/**
	 * accessgrp and memberof are one lower-case word each.
	 */
	public static final String KEY_LDAP_ACCESS_GROUP                      = "ldap.accessgrp";
	public static final String KEY_LDAP_MEMBER_OF                         = "ldap.memberof";
	/**
	 * The three group keys nest under ldap.group.
	 */
	public static final String KEY_LDAP_GROUP_NAME                        = "ldap.group.name";
	public static final String KEY_LDAP_GROUP_SEARCH_BASE                 = "ldap.group.searchbase";
	public static final String KEY_LDAP_GROUP_UNIQ_ID                     = "ldap.group.uniqid";
	/**
	 * ldap.test.conn.error pairs in name with COMMAND_LDAP_TEST_CONNECTION at 0x0716.
	 */
	public static final String KEY_LDAP_TEST_CONNECTION_ERROR             = "ldap.test.conn.error";
	// LICENSE
	public static final String KEY_LICENSE_INFO                           = "license.INFO";
	/**
	 * The license group has four upper-case suffixes, INFO, LIST, HANDLE and RESULT, more than the
	 * DBO and LIST pair most groups have.
	 */
	public static final String KEY_LICENSE_LIST                           = "license.LIST";
	public static final String KEY_LICENSE_HANDLE                         = "license.HANDLE";
	public static final String KEY_LICENSE_RESULT                         = "license.RESULT";
	/**
	 * The lower-case license keys are plain fields; license.version is unrelated to the int
	 * DEFAULT_LICENSE_VERSION except by name.
	 */
	public static final String KEY_LICENSE_FEATURE                        = "license.feature";
	public static final String KEY_LICENSE_VERSION                        = "license.version";
	public static final String KEY_LICENSE_COUNT                          = "license.count";
	public static final String KEY_LICENSE_MAX                            = "license.max";
	public static final String KEY_LICENSE_EXPIRES                        = "license.expires";
	// LOG
	public static final String KEY_LOG_DBO                                = "log.DBO";
	/**
	 * The log group: DBO and LIST, then fields.
	 */
	public static final String KEY_LOG_LIST                               = "log.LIST";
	public static final String KEY_LOG_UUID                               = "log.uuid";
	public static final String KEY_LOG_RESULT_UUID                        = "log.result.uuid";
	public static final String KEY_LOG_TYPE                               = "log.type";
	/**
	 * Ends in seq, the short form.
	 */
	public static final String KEY_LOG_SEQUENCE                           = "log.seq";
	public static final String KEY_LOG_STAMP                              = "log.stamp";
	/**
	 * Pairs with log.stamp through ".localized".
	 */
	public static final String KEY_LOG_STAMP_LOCALIZED                    = "log.stamp.localized";
	public static final String KEY_LOG_MESSAGE                            = "log.message";
	/**
	 * log.message.legacy and log.message.store.id both extend log.message.
	 */
	public static final String KEY_LOG_MESSAGE_LEGACY                     = "log.message.legacy";
	public static final String KEY_LOG_MESSAGE_STORE_ID                   = "log.message.store.id";
	public static final String KEY_LOG_FILTER_ACTION                      = "log.filter.action";
	public static final String KEY_LOG_STEP_PART                          = "log.step.part";
	// MANIFEST
	public static final String KEY_MANIFEST_DBO                           = "manifest.DBO";
	/**
	 * The manifest group: DBO and LIST, then fields.
	 */
	public static final String KEY_MANIFEST_LIST                          = "manifest.LIST";
	/**
	 * manifest.server.uuid matches in name the by-server codes 0x1C01 and 0x1C02.
	 */
	public static final String KEY_MANIFEST_SERVER_UUID                   = "manifest.server.uuid";
	public static final String KEY_MANIFEST_NAME                          = "manifest.name";
	public static final String KEY_MANIFEST_VALUE                         = "manifest.value";
	public static final String KEY_MANIFEST_CATEGORY                      = "manifest.category";
	/**
	 * Property keys nest under manifest.property.
	 */
	public static final String KEY_MANIFEST_PROPERTY_DBO                  = "manifest.property.DBO";
	public static final String KEY_MANIFEST_PROPERTY_LIST                 = "manifest.property.LIST";
	// MESSAGE
	public static final String KEY_MESSAGE_TRANSLATED_DBO                 = "message.translated.DBO";
	/**
	 * Translated-message keys nest under message.translated.
	 */
	public static final String KEY_MESSAGE_TRANSLATED_UUID                = "message.translated.uuid";
	public static final String KEY_MESSAGE_TRANSLATED_MESSAGE_UUID        = "message.translated.message.uuid";
	public static final String KEY_MESSAGE_TRANSLATED_LANGUAGE            = "message.translated.language";
	public static final String KEY_MESSAGE_TRANSLATED_TEXT                = "message.translated.text";
	public static final String KEY_MESSAGE_DBO                            = "message.DBO";
	public static final String KEY_MESSAGE_LIST                           = "message.LIST";
	/**
	 * AFTER and BEFORE are upper case, like DBO and LIST.
	 */
	public static final String KEY_MESSAGE_AFTER                          = "message.AFTER";
	public static final String KEY_MESSAGE_BEFORE                         = "message.BEFORE";
	public static final String KEY_MESSAGE_UUID                           = "message.uuid";
	public static final String KEY_MESSAGE_STAMP                          = "message.stamp";
	/**
	 * Pairs with message.stamp through ".localized".
	 */
	public static final String KEY_MESSAGE_STAMP_LOCALIZED                = "message.stamp.localized";
	public static final String KEY_MESSAGE_USER_UUID                      = "message.user.uuid";
	public static final String KEY_MESSAGE_COMPONENT_UUID                 = "message.component.uuid";
	public static final String KEY_MESSAGE_PROCESS_ID                     = "message.process.id";
	public static final String KEY_MESSAGE_SEVERITY                       = "message.severity";
	public static final String KEY_MESSAGE_TYPE                           = "message.type";
	public static final String KEY_MESSAGE_KEY                            = "message.key";
	public static final String KEY_MESSAGE_MODIFIED                       = "message.modified";
	/**
	 * message.translation.flag and message.translation are distinct, the first extending the
	 * second.
	 */
	public static final String KEY_MESSAGE_TRANSLATION_FLAG               = "message.translation.flag";
	public static final String KEY_MESSAGE_TRANSLATED                     = "message.translation";
	// NOTE
	public static final String KEY_NOTE_DBO                               = "note.DBO";
	/**
	 * The note group: DBO and LIST, then fields.
	 */
	public static final String KEY_NOTE_LIST                              = "note.LIST";
	public static final String KEY_NOTE_UUID                              = "note.uuid";
	public static final String KEY_NOTE_CREATED                           = "note.created";
	/**
	 * Pairs with note.created through ".localized".
	 */
	public static final String KEY_NOTE_CREATED_LOCALIZED                 = "note.created.localized";
	public static final String KEY_NOTE_PROJECT_UUID                      = "note.project.uuid";
	public static final String KEY_NOTE_TARGET_UUID                       = "note.target.uuid";
	public static final String KEY_NOTE_TEXT                              = "note.text";
	public static final String KEY_NOTE_TYPE                              = "note.type";
	public static final String KEY_NOTE_USER_UUID                         = "note.user.uuid";
	// PASSWORD ENCRYPT
	public static final String KEY_PASSWORD_ENCRYPT_DBO                   = "passwordEncrypt.DBO";
	/**
	 * The passwordEncrypt group uses a camel-case prefix.
	 */
	public static final String KEY_PASSWORD_ENCRYPT_LIST                  = "passwordEncrypt.LIST";
	public static final String KEY_PASSWORD_ENCRYPT_UUID                  = "passwordEncrypt.uuid";
	public static final String KEY_PASSWORD_ENCRYPT_ALIAS                 = "passwordEncrypt.alias";
	public static final String KEY_PASSWORD_ENCRYPT_ACTIVE                = "passwordEncrypt.active";
	public static final String KEY_PASSWORD_ENCRYPT_CLASSNAME             = "passwordEncrypt.classname";
	public static final String KEY_PASSWORD_ENCRYPT_DESCRIPTION           = "passwordEncrypt.description";
	public static final String KEY_PASSWORD_ENCRYPT_ENV_UUID              = "passwordEncrypt.env.uuid";
	public static final String KEY_PASSWORD_ENCRYPT_LEVEL                 = "passwordEncrypt.level";
	public static final String KEY_PASSWORD_ENCRYPT_MODIFIED              = "passwordEncrypt.modified";
	/**
	 * command, filesize and filedata are one lower-case word each under passwordEncrypt.
	 */
	public static final String KEY_PASSWORD_ENCRYPT_KEY_FILE_COMMAND      = "passwordEncrypt.command";
	public static final String KEY_PASSWORD_ENCRYPT_KEY_FILE_SIZE         = "passwordEncrypt.filesize";
	public static final String KEY_PASSWORD_ENCRYPT_KEY_FILE_DATA         = "passwordEncrypt.filedata";
	public static final String KEY_PASSWORD_ENCRYPT_CREATE                = "passwordEncrypt.create";
	public static final String KEY_PASSWORD_ENCRYPT_EXPORT                = "passwordEncrypt.export";
	/**
	 * generate.status extends generate by one segment.
	 */
	public static final String KEY_PASSWORD_ENCRYPT_GENERATE              = "passwordEncrypt.generate";
	public static final String KEY_PASSWORD_ENCRYPT_GENERATE_STATUS       = "passwordEncrypt.generate.status";
	/**
	 * The last three keys use the prefix password., not passwordEncrypt., so KEY_PASSWORD_ENCRYPT
	 * ("password.encrypt") is not one of the KEY_PASSWORD_ENCRYPT_* group keys despite the shared
	 * constant stem.
	 */
	public static final String KEY_PASSWORD                               = "password.plain";
	public static final String KEY_PASSWORD_ENCRYPT                       = "password.encrypt";
	public static final String KEY_PASSWORD_DECRYPT                       = "password.decrypt";
	// PERMISSION
	public static final String KEY_PERMISSION_NAME                        = "permission.name";
	/**
	 * The permission group: name comes before LIST and DBO here; declaration order has no effect
	 * on values.
	 */
	public static final String KEY_PERMISSION_LIST                        = "permission.LIST";
	public static final String KEY_PERMISSION_EXISTS                      = "permission.exists";
	public static final String KEY_PERMISSION_DBO                         = "permission.DBO";
	public static final String KEY_PERMISSION_UUID                        = "permission.uuid";
	public static final String KEY_PERMISSION_TAG                         = "permission.tag";
	public static final String KEY_PERMISSION_DESCRIPTION                 = "permission.description";
	public static final String KEY_PERMISSION_GROUP                       = "permission.group";
	// PREFERENCES
	public static final String KEY_PREFERENCE_DBO                         = "preference.DBO";
	/**
	 * The preference group: DBO and LIST, then fields.
	 */
	public static final String KEY_PREFERENCE_LIST                        = "preference.LIST";
	public static final String KEY_PREFERENCE_UUID                        = "preference.uuid";
	public static final String KEY_PREFERENCE_NAME                        = "preference.name";
	/**
	 * preference.userUuid is camel case, unlike the user.uuid segments most groups use.
	 */
	public static final String KEY_PREFERENCE_USER_UUID                   = "preference.userUuid";
	// PLUGINS
	public static final String KEY_STEPPROVIDER_ALIAS_LIST                = "stepprovider.alias.LIST";
	/**
	 * stepprovider.alias.LIST and serverprovider.alias.LIST match in name the plugin codes 0x4701
	 * and 0x4702.
	 */
	public static final String KEY_SERVERPROVIDER_ALIAS_LIST              = "serverprovider.alias.LIST";
	// PROJECT
	public static final String KEY_PROJECT_DBO                            = "project.DBO";
	/**
	 * The project group: DBO and LIST, then fields.
	 */
	public static final String KEY_PROJECT_LIST                           = "project.LIST";
	/**
	 * INUSE and INUSE.MSGS are upper-case suffixes, the second extending the first.
	 */
	public static final String KEY_PROJECT_INUSE                          = "project.INUSE";
	public static final String KEY_PROJECT_INUSE_MSGS                     = "project.INUSE.MSGS";
	public static final String KEY_PROJECT_UUID                           = "project.uuid";
	public static final String KEY_PROJECT_NAME                           = "project.name";
	public static final String KEY_PROJECT_ACTIVE                         = "project.active";
	public static final String KEY_PROJECT_SELECTOR_ID                    = "project.selector.uuid";
	public static final String KEY_PROJECT_LEVEL                          = "project.level";
	public static final String KEY_PROJECT_ENV_UUID                       = "project.env.uuid";
	public static final String KEY_PROJECT_CLASS_UUID                     = "project.class.uuid";
	public static final String KEY_PROJECT_SELECTOR_UUID                  = "project.selector.uuid";
	public static final String KEY_PROJECT_TAG                            = "project.tag";
	/**
	 * snotify, pnotify and fnotify each have a level suffix; the three keys differ only in their
	 * first letter.
	 */
	public static final String KEY_PROJECT_START_NOTIFY_LEVEL             = "project.snotify.level";
	public static final String KEY_PROJECT_PASS_NOTIFY_LEVEL             = "project.pnotify.level";
	public static final String KEY_PROJECT_FAIL_NOTIFY_LEVEL             = "project.fnotify.level";
	/**
	 * project.max.thread and project.run.limit are separate limits by name.
	 */
	public static final String KEY_PROJECT_MAX_THREAD                     = "project.max.thread";
	public static final String KEY_PROJECT_RUN_LIMIT                      = "project.run.limit";
	public static final String KEY_PROJECT_TAG_SYNC_UUID                  = "project.tagsync.uuid";
	public static final String KEY_PROJECT_STICKY                         = "project.sticky";
	public static final String KEY_PROJECT_PASS_CHAIN_UUID                = "project.pass.chain.uuid";
	public static final String KEY_PROJECT_FAIL_CHAIN_UUID                = "project.fail.chain.uuid";
	public static final String KEY_PROJECT_GEO_UUID                       = "project.geo.uuid";
	public static final String KEY_PROJECT_LIBRARY                        = "project.library";
	public static final String KEY_PROJECT_LAST_BUILD_UUID                = "project.last.build.uuid";
	/**
	 * The snapshot keys nest under project.snapshot., with set.order and set.uuid under
	 * project.snapshot.set.
	 */
	public static final String KEY_PROJECT_SNAPSHOT_UUID                  = "project.snapshot.uuid";
	public static final String KEY_PROJECT_SNAPSHOT_PARENT_UUID           = "project.snapshot.parent.uuid";
	public static final String KEY_PROJECT_SNAPSHOT_SET_ORDER             = "project.snapshot.set.order";
	public static final String KEY_PROJECT_SNAPSHOT_SET_UUID              = "project.snapshot.set.uuid";
	public static final String KEY_PROJECT_SNAPSHOT_DEFAULT               = "project.snapshot.default";
	/**
	 * Register keys nest under project.register., separate from the top-level register. group
	 * further down.
	 */
	public static final String KEY_PROJECT_REGISTER_DBO                   = "project.register.DBO";
	public static final String KEY_PROJECT_REGISTER_UUID                  = "project.register.uuid";
	public static final String KEY_PROJECT_REGISTER_PROJECT_UUID          = "project.register.project.uuid";
	public static final String KEY_PROJECT_REGISTER_NAME                  = "project.register.name";
	public static final String KEY_PROJECT_REGISTER_STAMP                 = "project.register.stamp";
	/**
	 * Pairs with project.register.stamp through ".localized".
	 */
	public static final String KEY_PROJECT_REGISTER_STAMP_LOCALIZED       = "project.register.stamp.localized";
	public static final String KEY_PROJECT_REGISTER_DATA                  = "project.register.data";
	// REFLECTION
	public static final String KEY_REFLECTION_DBO                         = "reflection.DBO";
	/**
	 * The reflection group has only DBO and LIST.
	 */
	public static final String KEY_REFLECTION_LIST                        = "reflection.LIST";
	// REGISTER
	public static final String KEY_REGISTER_DBO                           = "register.DBO";
	/**
	 * The register group: DBO and LIST, then fields.
	 */
	public static final String KEY_REGISTER_LIST                          = "register.LIST";
	public static final String KEY_REGISTER_BUILD_UUID                    = "register.build.uuid";
	public static final String KEY_REGISTER_DATA                          = "register.data";
	public static final String KEY_REGISTER_PROJECT_UUID                  = "register.project.uuid";
	public static final String KEY_REGISTER_NAME                          = "register.name";
	public static final String KEY_REGISTER_STAMP                         = "register.stamp";
	/**
	 * Pairs with register.stamp through ".localized".
	 */
	public static final String KEY_REGISTER_STAMP_LOCALIZED               = "register.stamp.localized";
	public static final String KEY_REGISTER_UUID                          = "register.uuid";
	// REPORTS
	public static final String KEY_REPORT_ENABLED                         = "report.enabled";
	/**
	 * The report group: DBO and LIST, then fields.
	 */
	public static final String KEY_REPORT_DBO                             = "report.DBO";
	public static final String KEY_REPORT_LIST                            = "report.LIST";
	/**
	 * isPublic is camel case within its segment.
	 */
	public static final String KEY_REPORT_IS_PUBLIC                       = "report.isPublic";
	public static final String KEY_REPORT_FORMAT                          = "report.format";
	public static final String KEY_REPORT_TYPE                            = "report.datatype";
	public static final String KEY_REPORT_ID                              = "report.id";
	/**
	 * report.user_id and report.user_uuid use underscores inside the segment, where other groups
	 * use dots or camel case; the underscore is part of the key.
	 */
	public static final String KEY_REPORT_USER_ID                         = "report.user_id";
	public static final String KEY_REPORT_USER_UUID                       = "report.user_uuid";
	public static final String KEY_REPORT_NAME                            = "report.name";
	public static final String KEY_REPORT_TITLE                           = "report.title";
	public static final String KEY_REPORT_LOCATION                        = "report.location";
	public static final String KEY_REPORT_MODIFIED                        = "report.modified";
	public static final String KEY_REPORT_COLUMNS                         = "report.columns";
	public static final String KEY_REPORT_GROUP                           = "report.group";
	public static final String KEY_REPORT_FILTERS                         = "report.filters";
	public static final String KEY_REPORT_TABLE                           = "report.table";
	public static final String KEY_REPORT_CHART                           = "report.chart";
	/**
	 * rowOffset and rowCount are camel case.
	 */
	public static final String KEY_REPORT_ROW_OFFSET                      = "report.rowOffset";
	public static final String KEY_REPORT_ROW_COUNT                       = "report.rowCount";
	/**
	 * Six legacy keys nest under report.legacy.
	 */
	public static final String KEY_REPORT_LEGACY_START                    = "report.legacy.start";
	public static final String KEY_REPORT_LEGACY_END                      = "report.legacy.end";
	public static final String KEY_REPORT_LEGACY_DATA1                    = "report.legacy.data1";
	public static final String KEY_REPORT_LEGACY_DATA2                    = "report.legacy.data2";
	public static final String KEY_REPORT_LEGACY_SHOWBFPROPS              = "report.legacy.showbfprops";
	public static final String KEY_REPORT_LEGACY_MD5                      = "report.legacy.md5";
	/**
	 * Chart width and height nest under report.chart, which is itself a key two lines up.
	 */
	public static final String KEY_REPORT_CHART_WIDTH                     = "report.chart.width";
	public static final String KEY_REPORT_CHART_HEIGHT                    = "report.chart.height";
	// RESULT
	public static final String KEY_RESULT_DBO                             = "result.DBO";
	/**
	 * The result group: DBO and LIST, then fields.
	 */
	public static final String KEY_RESULT_LIST                            = "result.LIST";
	public static final String KEY_RESULT_UUID                            = "result.uuid";
	public static final String KEY_RESULT_AVG_DURATION                    = "result.avgDuration";
	/**
	 * avgDuration.table extends avgDuration, as in the build group.
	 */
	public static final String KEY_RESULT_AVG_DURATION_TABLE              = "result.avgDuration.table";
	public static final String KEY_RESULT_BID                             = "result.build.uuid";
	public static final String KEY_RESULT_BROADCAST                       = "result.broadcast";
	public static final String KEY_RESULT_BUILD_ENV_UUID                  = "result.build.env.uuid";
	public static final String KEY_RESULT_COMMAND                         = "result.command";
	public static final String KEY_RESULT_DESCRIPTION                     = "result.description";
	public static final String KEY_RESULT_DURATION                        = "result.duration";
	public static final String KEY_RESULT_ENV_UUID                        = "result.env.uuid";
	/**
	 * Pass and fail build and chain uuid keys mirror the build group's four keys under result.
	 */
	public static final String KEY_RESULT_FAIL_BUILD_UUID                 = "result.fail.build.uuid";
	public static final String KEY_RESULT_FAIL_CHAIN_UUID                 = "result.fail.chain.uuid";
	public static final String KEY_RESULT_FLAG                            = "result.flag";
	public static final String KEY_RESULT_LEVEL                           = "result.level";
	public static final String KEY_RESULT_LOG_UUID                        = "result.log.uuid";
	public static final String KEY_RESULT_ORIG_SEQ                        = "result.ssid";
	public static final String KEY_RESULT_OWNER_UUID                      = "result.owner.id";
	public static final String KEY_RESULT_PASS_BUILD_UUID                 = "result.pass.build.uuid";
	public static final String KEY_RESULT_PASS_CHAIN_UUID                 = "result.pass.chain.uuid";
	public static final String KEY_RESULT_PROJECT_ID                      = "result.project.uuid";
	public static final String KEY_RESULT_RESULT                          = "result.result";
	public static final String KEY_RESULT_SEQ                             = "result.seq";
	public static final String KEY_RESULT_SERVER                          = "result.server";
	public static final String KEY_RESULT_SPID                            = "result.spid";
	public static final String KEY_RESULT_SSID                            = "result.ssid";
	public static final String KEY_RESULT_START                           = "result.start";
	public static final String KEY_RESULT_START_LOCALIZED                 = "result.start";
	public static final String KEY_RESULT_STEP_ID                         = "result.step.uuid";
	/**
	 * threaded, clob and inline are single lower-case segments.
	 */
	public static final String KEY_RESULT_THREADED                        = "result.threaded";
	public static final String KEY_RESULT_CLOB                            = "result.clob";
	public static final String KEY_RESULT_CID                             = "result.inline";
	public static final String KEY_RESULT_SEL_UUID                        = "result.selector.uuid";
	// RTC EVENT
	public static final String KEY_RTC_EVENT_DBO                          = "rtc.event.DBO";
	/**
	 * The RTC event keys nest under rtc.event.
	 */
	public static final String KEY_RTC_EVENT_LIST                         = "rtc.event.LIST";
	public static final String KEY_RTC_EVENT_UUID                         = "rtc.event.uuid";
	public static final String KEY_RTC_EVENT_CREATED                      = "rtc.event.created";
	// SCOPE


	public static final String KEY_SCOPE_DBO                              = "scope.DBO";
	/**
	 * The scope group: DBO and LIST, then fields.
	 */
	public static final String KEY_SCOPE_LIST                             = "scope.LIST";
	public static final String KEY_SCOPE_UUID                             = "scope.uuid";
	public static final String KEY_SCOPE_NAME                             = "scope.name";
	public static final String KEY_SCOPE_ACTIVE                           = "scope.active";
	public static final String KEY_SCOPE_PROJECT_UUID                     = "scope.project.uuid";
	public static final String KEY_SCOPE_STAMP                            = "scope.stamp";
	public static final String KEY_SCOPE_STATUS                           = "scope.status";
	public static final String KEY_SCOPE_LINK_UUID                        = "scope.link.uuid";
	public static final String KEY_SCOPE_ENV_UUID                         = "scope.env.uuid";
	// SECURITY CONTEXT
	public static final String KEY_SECURITY_CONTEXT_DBO                   = "securitycontext.DBO";
	/**
	 * The security-context group uses the one-word prefix securitycontext.
	 */
	public static final String KEY_SECURITY_CONTEXT_LIST                  = "securitycontext.LIST";
	public static final String KEY_SECURITY_CONTEXT_UUID                  = "securitycontext.uuid";
	public static final String KEY_SECURITY_CONTEXT_CLASSNAME             = "securitycontext.classname";
	public static final String KEY_SECURITY_CONTEXT_ACTIVE               = "securitycontext.active";
	/**
	 * securitycontext.oid is a different key from KEY_LOGIN_OID in the data-object block, whose
	 * string begins with an asterisk.
	 */
	public static final String KEY_SECURITY_CONTEXT_OID                   = "securitycontext.oid";
	public static final String KEY_SECURITY_CONTEXT_DESCRIPTION           = "securitycontext.description";
	public static final String KEY_SECURITY_CONTEXT_ENV_UUID              = "securitycontext.env.uuid";
	public static final String KEY_SECURITY_CONTEXT_LEVEL                 = "securitycontext.level";
	public static final String KEY_SECURITY_CONTEXT_MODIFIED              = "securitycontext.modified";
	// SELECTOR
	public static final String KEY_SELECTOR_DBO                           = "selector.DBO";
	/**
	 * The selector group: DBO and LIST, then fields.
	 */
	public static final String KEY_SELECTOR_LIST                          = "selector.LIST";
	public static final String KEY_SELECTOR_UUID                          = "selector.uuid";
	public static final String KEY_SELECTOR_NAME                          = "selector.name";
	public static final String KEY_SELECTOR_LEVEL                         = "selector.level";
	/**
	 * selector.snapshot.parent and selector.snapshot.set lack the .uuid ending that the matching
	 * project keys have.
	 */
	public static final String KEY_SELECTOR_SNAPSHOT_PARENT               = "selector.snapshot.parent";
	public static final String KEY_SELECTOR_SNAPSHOT_UUID                 = "selector.snapshot.uuid";
	public static final String KEY_SELECTOR_SNAPSHOT_SET                  = "selector.snapshot.set";
	public static final String KEY_SELECTOR_SNAPSHOT_SET_ORDER            = "selector.snapshot.set.order";
	public static final String KEY_SELECTOR_SNAPSHOT_DEFAULT              = "selector.snapshot.default";
	public static final String KEY_SELECTOR_INCLUDED_DBO                  = "selector.included.DBO";
	public static final String KEY_SELECTOR_INCLUDED_UUID                 = "selector.included.uuid";
	public static final String KEY_SELECTOR_INCLUDED_NAME                 = "selector.included.name";
	/**
	 * Property keys use the camel-case prefix selectorProperty., not selector.property.
	 */
	public static final String KEY_SELECTOR_PROPERTY_DBO                  = "selectorProperty.DBO";
	public static final String KEY_SELECTOR_PROPERTY_LIST                 = "selectorProperty.LIST";
	public static final String KEY_SELECTOR_PROPERTY_UUID                 = "selectorProperty.uuid";
	public static final String KEY_SELECTOR_PROPERTY_SELECTOR_UUID        = "selectorProperty.selector.uuid";
	public static final String KEY_SELECTOR_PROPERTY_NAME                 = "selectorProperty.name";
	public static final String KEY_SELECTOR_PROPERTY_VALUE                = "selectorProperty.value";
	public static final String KEY_SELECTOR_PROPERTY_OPERATOR             = "selectorProperty.operator";
	public static final String KEY_SELECTOR_PROPERTY_REQUIRED             = "selectorProperty.required";
	/**
	 * selectorProperty.included.selector.uuid is the longest selector key, five segments.
	 */
	public static final String KEY_SELECTOR_PROPERTY_INCLUDED_SELECTOR_UUID = "selectorProperty.included.selector.uuid";
	// SEMAPHORE
	public static final String KEY_SEMAPHORE_DBO                          = "semaphore.DBO";
	/**
	 * The semaphore group: DBO and LIST, then fields.
	 */
	public static final String KEY_SEMAPHORE_LIST                         = "semaphore.LIST";
	public static final String KEY_SEMAPHORE_NAME                         = "semaphore.name";
	public static final String KEY_SEMAPHORE_UUID                         = "semaphore.uuid";
	public static final String KEY_SEMAPHORE_ACTIVE                       = "semaphore.active";
	public static final String KEY_SEMAPHORE_BUILD_UUID                   = "semaphore.build.uuid";
	public static final String KEY_SEMAPHORE_USER_UUID                    = "semaphore.user.uuid";
	public static final String KEY_SEMAPHORE_STAMP                        = "semaphore.stamp";
	/**
	 * Pairs with semaphore.stamp through ".localized".
	 */
	public static final String KEY_SEMAPHORE_STAMP_LOCALIZED              = "semaphore.stamp.localized";
	/**
	 * requestor.uuid and user.uuid are two separate identities a semaphore entry can carry.
	 */
	public static final String KEY_SEMAPHORE_REQUESTOR_UUID               = "semaphore.requestor.uuid";
	// SERVER
	public static final String KEY_SERVER_DBO                             = "server.DBO";
	/**
	 * The server group: DBO and LIST, then fields.
	 */
	public static final String KEY_SERVER_LIST                            = "server.LIST";
	public static final String KEY_SERVER_ID                              = "server.id";
	public static final String KEY_SERVER_NAME                            = "server.name";
	public static final String KEY_SERVER_LEVEL                           = "server.level";
	public static final String KEY_SERVER_HOST                            = "server.host";
	public static final String KEY_SERVER_PATH                            = "server.path";
	public static final String KEY_SERVER_PUBLISH                         = "server.publish";
	/**
	 * envId, authId and collId are camel case.
	 */
	public static final String KEY_SERVER_ENV_ID                          = "server.envId";
	public static final String KEY_SERVER_AUTH_ID                         = "server.authId";
	public static final String KEY_SERVER_ACTIVE                          = "server.active";
	public static final String KEY_SERVER_COLLECTOR_ID                    = "server.collId";
	public static final String KEY_SERVER_ERR                             = "server.err";
	public static final String KEY_SERVER_UPSTATE                         = "server.upstate";
	public static final String KEY_SERVER_MODIFIED                        = "server.modified";
	/**
	 * maxjobs and currentjobs match in name the job codes 0x1220 to 0x1222.
	 */
	public static final String KEY_SERVER_MAXJOBS                         = "server.maxjobs";
	public static final String KEY_SERVER_CURRENTJOBS                     = "server.currentjobs";
	public static final String KEY_SERVER_DIRTY                           = "server.dirty";
	public static final String KEY_SERVER_REFRESH                         = "server.refresh";
	public static final String KEY_SERVER_GEO                             = "server.geo";
	/**
	 * sslEnabled, sslUuid and the keys after it are camel case.
	 */
	public static final String KEY_SERVER_SSL_ENABLED                     = "server.sslEnabled";
	public static final String KEY_SERVER_SSL_UUID                        = "server.sslUuid";
	public static final String KEY_SERVER_PWCRYPT_UUID                    = "server.pwcryptUuid";
	public static final String KEY_SERVER_VIRT_CONFIG_UUID                = "server.virtualizationConfigUuid";
	public static final String KEY_SERVER_PROVIDER_ALIAS                  = "server.providerAlias";
	// SERVER AUTH
	public static final String KEY_SERVERAUTH_DBO                         = "serverauth.DBO";
	/**
	 * The server-auth group: DBO and LIST, then fields.
	 */
	public static final String KEY_SERVERAUTH_LIST                        = "serverauth.LIST";
	public static final String KEY_SERVERAUTH_UUID                        = "serverauth.uuid";
	public static final String KEY_SERVERAUTH_NAME                        = "serverauth.name";
	public static final String KEY_SERVERAUTH_USERNAME                    = "serverauth.username";
	public static final String KEY_SERVERAUTH_LEVEL                       = "serverauth.level";
	public static final String KEY_SERVERAUTH_MODIFIED                    = "serverauth.modified";
	// SERVER TEST
	public static final String KEY_SERVERTEST_DBO                         = "servertest.DBO";
	/**
	 * The server-test group has three keys.
	 */
	public static final String KEY_SERVERTEST_UUID                        = "servertest.uuid";
	public static final String KEY_SERVERTEST_DETAIL                      = "servertest.detail";
	// SESSION
	public static final String KEY_SESSION_DBO                            = "session.DBO";
	/**
	 * The session group has no LIST key.
	 */
	public static final String KEY_SESSION_UUID                           = "session.uuid";
	public static final String KEY_SESSION_USER_UUID                      = "session.user.uuid";
	public static final String KEY_SESSION_TYPE                           = "session.type";
	public static final String KEY_SESSION_CREATED                        = "session.created";
	public static final String KEY_SESSION_MODIFIED                       = "session.modified";
	public static final String KEY_SESSION_EXPIRES                        = "session.expires";
	public static final String KEY_SESSION_ACTIVE                         = "session.active";
	// SNAPSHOT
	public static final String KEY_SNAPSHOT_DBO                           = "snapshot.DBO";
	/**
	 * The snapshot group: DBO and LIST, then fields.
	 */
	public static final String KEY_SNAPSHOT_LIST                          = "snapshot.LIST";
	public static final String KEY_SNAPSHOT_UUID                          = "snapshot.uuid";
	public static final String KEY_SNAPSHOT_NAME                          = "snapshot.name";
	public static final String KEY_SNAPSHOT_COMMENT                       = "snapshot.comment";
	public static final String KEY_SNAPSHOT_CREATED                       = "snapshot.created";
	/**
	 * Pairs with snapshot.created through ".localized".
	 */
	public static final String KEY_SNAPSHOT_CREATED_LOCALIZED             = "snapshot.created.localized";
	public static final String KEY_SNAPSHOT_USER_UUID                     = "snapshot.user.uuid";
	/**
	 * Four clone flags share snapshot.clone.
	 */
	public static final String KEY_SNAPSHOT_CLONE_ADAPTOR_LINKS           = "snapshot.clone.adaptor.links";
	public static final String KEY_SNAPSHOT_CLONE_TAG_VAR_VALUES          = "snapshot.clone.tag.var.values";
	public static final String KEY_SNAPSHOT_CLONE_REGISTERS               = "snapshot.clone.registers";
	public static final String KEY_SNAPSHOT_CLONE_TEMPLATES               = "snapshot.clone.templates";
	/**
	 * Four include flags share snapshot.include.
	 */
	public static final String KEY_SNAPSHOT_INCLUDE_CHAINS                = "snapshot.include.chains";
	public static final String KEY_SNAPSHOT_INCLUDE_ENVIRONMENTS          = "snapshot.include.environments";
	public static final String KEY_SNAPSHOT_INCLUDE_INLINES               = "snapshot.include.inlines";
	public static final String KEY_SNAPSHOT_INCLUDE_SELECTORS             = "snapshot.include.selectors";
	/**
	 * env and sel carry separate follow.includes keys.
	 */
	public static final String KEY_SNAPSHOT_ENV_FOLLOW_INCLUDES           = "snapshot.env.follow.includes";
	public static final String KEY_SNAPSHOT_SELECTOR_FOLLOW_INCLUDES      = "snapshot.sel.follow.includes";
	public static final String KEY_SNAPSHOT_PROPOGATE_DEFAULT             = "snapshot.propagate.default";
	// SSL
	public static final String KEY_SSL_DBO                                = "ssl.DBO";
	/**
	 * The SSL group: DBO and LIST, then fields.
	 */
	public static final String KEY_SSL_LIST                               = "ssl.LIST";
	public static final String KEY_SSL_UUID                               = "ssl.uuid";
	public static final String KEY_SSL_ALIAS                              = "ssl.alias";
	public static final String KEY_SSL_PROVIDER                           = "ssl.provider";
	/**
	 * keystore, certstore and truststore uuids are three separate links.
	 */
	public static final String KEY_SSL_KEYSTORE_UUID                      = "ssl.keystore.uuid";
	public static final String KEY_SSL_CERTSTORE_UUID                     = "ssl.certstore.uuid";
	public static final String KEY_SSL_TRUSTSTORE_UUID                    = "ssl.truststore.uuid";
	public static final String KEY_SSL_SERVER_CERT                        = "ssl.server.cert";
	public static final String KEY_SSL_CLIENT_CERT                        = "ssl.client.cert";
	public static final String KEY_SSL_CLIENT_AUTH                        = "ssl.client.auth";
	public static final String KEY_SSL_PROTOCOL                           = "ssl.protocol";
	/**
	 * cipher.group and enabled.ciphers are separate keys.
	 */
	public static final String KEY_SSL_CIPHER_GROUP                       = "ssl.cipher.group";
	public static final String KEY_SSL_ENABLED_CIPHERS                    = "ssl.enabled.ciphers";
	public static final String KEY_SSL_LEVEL                              = "ssl.level";
	public static final String KEY_SSL_MODIFIED                           = "ssl.modified";
	/**
	 * new.client.password and new.client.response share ssl.new.client.
	 */
	public static final String KEY_SSL_NEW_CLIENT_PASSWORD                = "ssl.new.client.password";
	public static final String KEY_SSL_NEW_CLIENT_RESPONSE                = "ssl.new.client.response";
	public static final String KEY_SSL_BFCLIENT_PATH                      = "ssl.bfclient.path";
	public static final String KEY_SSL_BFCLIENT_UPDATE_STATUS             = "ssl.bfclient.status";
	public static final String KEY_SSL_BFCLIENT_CLIENT_FLAG               = "ssl.bfclient.client.flag";
	// SSO
	public static final String KEY_SSO_DBO                                = "sso.DBO";
	/**
	 * The SSO group: DBO and LIST, then fields.
	 */
	public static final String KEY_SSO_LIST                               = "sso.LIST";
	public static final String KEY_SSO_UUID                               = "sso.uuid";
	public static final String KEY_SSO_ACTIVE                             = "sso.active";
	public static final String KEY_SSO_ORDER                              = "sso.order";
	public static final String KEY_SSO_CLASSNAME                          = "sso.classname";
	public static final String KEY_SSO_DESCRIPTION                        = "sso.description";
	public static final String KEY_SSO_ENV_UUID                           = "sso.env.uuid";
	public static final String KEY_SSO_LEVEL                              = "sso.level";
	public static final String KEY_SSO_MODIFIED                           = "sso.modified";
	// STEP
	public static final String KEY_STEP_DBO                               = "step.DBO";
	/**
	 * The step group: DBO and LIST, then fields.
	 */
	public static final String KEY_STEP_LIST                              = "step.LIST";
	public static final String KEY_STEP_UUID                              = "step.uuid";
	public static final String KEY_STEP_PROJECT_UUID                      = "step.project.uuid";
	/**
	 * stepId is camel case.
	 */
	public static final String KEY_STEP_STEP_ID                           = "step.stepId";
	public static final String KEY_STEP_SEQUENCE                          = "step.sequence";
	public static final String KEY_STEP_NAME                              = "step.name";
	public static final String KEY_STEP_THREADED                          = "step.threaded";
	public static final String KEY_STEP_DIRECTORY                         = "step.directory";
	public static final String KEY_STEP_ONFAIL                            = "step.onfail";
	public static final String KEY_STEP_ABSOLUTE                          = "step.absolute";
	public static final String KEY_STEP_TIMEOUT                           = "step.timeout";
	public static final String KEY_STEP_BROADCAST                         = "step.broadcast";
	public static final String KEY_STEP_COMMAND                           = "step.command";
	public static final String KEY_STEP_CONDITION                         = "step.condition";
	public static final String KEY_STEP_ACTIVE                            = "step.active";
	/**
	 * max.iterations and fail.at.max.iterations are separate keys.
	 */
	public static final String KEY_STEP_MAX_ITERATIONS                    = "step.max.iterations";
	public static final String KEY_STEP_FAIL_AT_MAX_ITERATIONS            = "step.fail.at.max.iterations";
	public static final String KEY_STEP_TYPE                              = "step.type";
	public static final String KEY_STEP_MODIFIED                          = "step.modified";
	/**
	 * pass.wait and fail.wait form a pass/fail pair.
	 */
	public static final String KEY_STEP_PASS_WAIT                         = "step.pass.wait";
	public static final String KEY_STEP_FAIL_WAIT                         = "step.fail.wait";
	public static final String KEY_STEP_COUNT                             = "step.count";
	public static final String KEY_STEP_COUNT_PASSED                      = "step.count.passed";
	public static final String KEY_STEP_COUNT_FAILED                      = "step.count.failed";
	/**
	 * The percent keys nest under step.count., while build.percent.pass has no count segment.
	 */
	public static final String KEY_STEP_PERCENT_PASS                      = "step.count.percent.pass";
	public static final String KEY_STEP_PERCENT_FAIL                      = "step.count.percent.fail";
	public static final String KEY_STEP_FROM_INDEX                        = "step.from.index";
	public static final String KEY_STEP_TO_INDEX                          = "step.to.index";
	public static final String KEY_STEP_LEVEL                             = "step.level";
	public static final String KEY_STEP_ENV_UUID                          = "step.env.uuid";
	public static final String KEY_STEP_FILTER_UUID                       = "step.filter.uuid";
	public static final String KEY_STEP_SELECTOR_UUID                     = "step.selector.uuid";
	public static final String KEY_STEP_INLINE_CHAIN_UUID                 = "step.inline.chain.uuid";
	public static final String KEY_STEP_PASS_CHAIN_UUID                   = "step.pass.chain.uuid";
	public static final String KEY_STEP_FAIL_CHAIN_UUID                   = "step.fail.chain.uuid";
	/**
	 * Pass and fail notify each have a level and a uuid key.
	 */
	public static final String KEY_STEP_PASS_NOTIFY_LEVEL                 = "step.pass.notify.level";
	public static final String KEY_STEP_FAIL_NOTIFY_LEVEL                 = "step.fail.notify.level";
	public static final String KEY_STEP_PASS_NOTIFY_UUID                  = "step.pass.notify.uuid";
	public static final String KEY_STEP_FAIL_NOTIFY_UUID                  = "step.fail.notify.uuid";
	public static final String KEY_STEP_DURATION                          = "step.duration";
	public static final String KEY_STEP_START_TIME                        = "step.start.time";
	public static final String KEY_STEP_AVG_DURATION                      = "step.avg.duration";
	/**
	 * These three step-named keys use the result. prefix, so a search for result. keys finds them
	 * while a search for step. does not.
	 */
	public static final String KEY_STEP_COUNT_TABLE                       = "result.count.table";
	public static final String KEY_STEP_PASS_COUNT_TABLE                  = "result.count.table.pass";
	public static final String KEY_STEP_FAIL_COUNT_TABLE                  = "result.count.table.fail";
	/**
	 * else.command and else.chain.uuid share step.else.
	 */
	public static final String KEY_STEP_ELSE_COMMAND                      = "step.else.command";
	public static final String KEY_STEP_ELSE_INLINE_UUID                  = "step.else.chain.uuid";
	// STORE
	public static final String KEY_STORE_DBO                              = "store.DBO";
	/**
	 * The store group has four keys.
	 */
	public static final String KEY_STORE_UUID                             = "store.uuid";
	public static final String KEY_STORE_HEX                              = "store.hex";
	public static final String KEY_STORE_PART                             = "store.part";
	public static final String KEY_STORE_TEXT                             = "store.text";
	// STRING
	public static final String KEY_STRING_DBO                             = "string.DBO";
	/**
	 * The string group: DBO and fields.
	 */
	public static final String KEY_STRING_UUID                            = "string.uuid";
	public static final String KEY_STRING_KEY                             = "string.key";
	public static final String KEY_STRING_MESSAGE                         = "string.message";
	/**
	 * string.language and message.translated.language share a last segment.
	 */
	public static final String KEY_STRING_LANGUAGE                        = "string.language";
	// SYSCONFIG
	public static final String KEY_SYSCONFIG_DBO                          = "sysconfig.DBO";
	/**
	 * The sysconfig group: DBO and LIST, then fields.
	 */
	public static final String KEY_SYSCONFIG_LIST                         = "sysconfig.LIST";
	public static final String KEY_SYSCONFIG_ID                           = "sysconfig.id";
	public static final String KEY_SYSCONFIG_NAME                         = "sysconfig.name";
	public static final String KEY_SYSCONFIG_VALUE                        = "sysconfig.value";
	/**
	 * public, defaultvalue, title, description and the rest are plain lower-case fields.
	 */
	public static final String KEY_SYSCONFIG_PUBLIC                       = "sysconfig.public";
	public static final String KEY_SYSCONFIG_DEFAULT_VALUE                = "sysconfig.defaultvalue";
	public static final String KEY_SYSCONFIG_TITLE                        = "sysconfig.title";
	public static final String KEY_SYSCONFIG_DESCRIPTION                  = "sysconfig.description";
	public static final String KEY_SYSCONFIG_GEO_UUID                     = "sysconfig.geo.uuid";
	public static final String KEY_SYSCONFIG_DATATYPE                     = "sysconfig.datatype";
	public static final String KEY_SYSCONFIG_VALIDATE                     = "sysconfig.validate";
	public static final String KEY_SYSCONFIG_MODIFIED                     = "sysconfig.modified";
	// TAG VAR
	public static final String KEY_TAGVAR_LIST                            = "tagvar.LIST";
	/**
	 * LIST precedes DBO here; declaration order has no effect on values.
	 */
	public static final String KEY_TAGVAR_DBO                             = "tagvar.DBO";
	public static final String KEY_TAGVAR_UUID                            = "tagvar.uuid";
	public static final String KEY_TAGVAR_PROJECT_UUID                    = "tagvar.project.uuid";
	public static final String KEY_TAGVAR_SEQUENCE                        = "tagvar.sequence";
	public static final String KEY_TAGVAR_TAG_NAME                        = "tagvar.name";
	// TEMPLATE
	public static final String KEY_TEMPLATE_LIST                          = "template.LIST";
	/**
	 * The template group: LIST before DBO, then fields.
	 */
	public static final String KEY_TEMPLATE_DBO                           = "template.DBO";
	public static final String KEY_TEMPLATE_UUID                          = "template.uuid";
	public static final String KEY_TEMPLATE_PROJECT_UUID                  = "template.project.uuid";
	public static final String KEY_TEMPLATE_STEP_ID                       = "template.stepId";
	public static final String KEY_TEMPLATE_LOCALE                        = "template.locale";
	public static final String KEY_TEMPLATE_TYPE                          = "template.type";
	/**
	 * use.user.locale extends template. by three segments.
	 */
	public static final String KEY_TEMPLATE_USE_USER_LOCALE               = "template.use.user.locale";
	public static final String KEY_TEMPLATE_BODY_DBO                      = "template.body.DBO";
	/**
	 * Body keys nest under template.body., with list in lower case.
	 */
	public static final String KEY_TEMPLATE_BODY_LIST                     = "template.body.list";
	public static final String KEY_TEMPLATE_BODY_UUID                     = "template.body.uuid";
	public static final String KEY_TEMPLATE_BODY_TEMPLATE_UUID            = "template.body.template.uuid";
	public static final String KEY_TEMPLATE_BODY_DESCRIPTION              = "template.body.description";
	public static final String KEY_TEMPLATE_BODY_FROM                     = "template.body.from";
	public static final String KEY_TEMPLATE_BODY_SUBJECT                  = "template.body.subject";
	public static final String KEY_TEMPLATE_BODY_BODY                     = "template.body.body";
	/**
	 * The body's locale key is template.body.lang, while the template's own is template.locale.
	 */
	public static final String KEY_TEMPLATE_BODY_LOCALE                   = "template.body.lang";
	// TIMEZONE
	public static final String KEY_TIMEZONE_LIST                          = "timeZone.LIST";
	/**
	 * Only LIST and DBO use timeZone. with a capital Z; the field keys use timezone. in lower
	 * case, and strings compare case-sensitively.
	 */
	public static final String KEY_TIMEZONE_DBO                           = "timeZone.DBO";
	public static final String KEY_TIMEZONE_ID                            = "timezone.zoneId";
	public static final String KEY_TIMEZONE_ZONE                          = "timezone.zone";
	public static final String KEY_TIMEZONE_DESCRIPTION                   = "timezone.description";
	// UI FILTER
	public static final String KEY_UIFILTER_DBO                           = "uifilter.DBO";
	/**
	 * The UI-filter group: DBO and LIST, then fields.
	 */
	public static final String KEY_UIFILTER_LIST                          = "uifilter.LIST";
	public static final String KEY_UIFILTER_UUID                          = "uifilter.uuid";
	public static final String KEY_UIFILTER_USER_UUID                     = "uifilter.user.uuid";
	public static final String KEY_UIFILTER_FILTER                        = "uifilter.filter";
	public static final String KEY_UIFILTER_ACTION                        = "uifilter.action";
	public static final String KEY_UIFILTER_MODIFIED                      = "uifilter.modified";
	// USER
	public static final String KEY_USER_DBO                               = "user.DBO";
	/**
	 * The user group: DBO and LIST, then fields.
	 */
	public static final String KEY_USER_LIST                              = "user.LIST";
	public static final String KEY_USER_UUID                              = "user.uuid";
	public static final String KEY_USER_AUTH_UUID                         = "user.auth.uuid";
	public static final String KEY_USER_DATA                              = "user.data";
	public static final String KEY_USER_DATE_FORMAT                       = "user.dateformat";
	public static final String KEY_USER_DOMAIN                            = "user.domain";
	public static final String KEY_USER_EMAIL                             = "user.email";
	public static final String KEY_USER_LOCALE                            = "user.locale";
	public static final String KEY_USER_LEVEL                             = "user.level";
	/**
	 * level.hint extends user.level by one segment.
	 */
	public static final String KEY_USER_LEVEL_HINT                        = "user.level.hint";
	public static final String KEY_USER_LOGIN                             = "user.login";
	public static final String KEY_USER_MAX_BUILDS                        = "user.max.builds";
	public static final String KEY_USER_NAME                              = "user.name";
	/**
	 * password.expire, password.expired and password.update share user.password.
	 */
	public static final String KEY_USER_PASSWORD_EXPIRE                   = "user.password.expire";
	public static final String KEY_USER_PASSWORD_EXPIRED                  = "user.password.expired";
	public static final String KEY_USER_PASSWORD_UPDATE                   = "user.password.update";
	public static final String KEY_USER_PRIORITY                          = "user.priority";
	public static final String KEY_USER_TIMEZONE_UUID                     = "user.timezone.uuid";
	public static final String KEY_USER_LOCKED                            = "user.locked";
	// UI CONFIG
	public static final String KEY_UICONFIG_DBO                           = "uiconfig.DBO";
	/**
	 * The UI-config group: DBO and LIST, then fields.
	 */
	public static final String KEY_UICONFIG_LIST                          = "uiconfig.LIST";
	public static final String KEY_UICONFIG_ID                            = "uiconfig.id";
	/**
	 * parent.id and entrypoint.id end in id, not uuid.
	 */
	public static final String KEY_UICONFIG_PARENT_ID                     = "uiconfig.parent.id";
	public static final String KEY_UICONFIG_ENTRYPOINT_ID                 = "uiconfig.entrypoint.id";
	public static final String KEY_UICONFIG_CLASS                         = "uiconfig.class";
	public static final String KEY_UICONFIG_CSS                           = "uiconfig.css";
	public static final String KEY_UICONFIG_TITLE                         = "uiconfig.title";
	public static final String KEY_UICONFIG_DESCRIPTION                   = "uiconfig.description";
	public static final String KEY_UICONFIG_ENABLED                       = "uiconfig.enabled";
	public static final String KEY_UICONFIG_VISIBLE                       = "uiconfig.visible";
	public static final String KEY_UICONFIG_TYPE                          = "uiconfig.type";
	public static final String KEY_UICONFIG_LEVEL                         = "uiconfig.level";
	public static final String KEY_UICONFIG_SEQ                           = "uiconfig.seq";
	public static final String KEY_UICONFIG_ACTION                        = "uiconfig.action";
	public static final String KEY_UICONFIG_DEFAULT                       = "uiconfig.default";
	public static final String KEY_UICONFIG_LINK                          = "uiconfig.link";
	public static final String KEY_UICONFIG_WEBROOT                       = "uiconfig.webroot";
	public static final String KEY_UICONFIG_ROOTONLY                      = "uiconfig.rootonly";
	public static final String KEY_UICONFIG_RAFWEXT                       = "uiconfig.rafwext";
	public static final String KEY_UICONFIG_MODIFIED                      = "uiconfig.modified";
	// ##############################
	public static final String KEY_DEBUG_INFO                             = "debug.console.info";

	/**
	 * Declared inside an interface, the enum is implicitly public and static, so it is reached as
	 * APIConstants.Bootstrapfile with no enclosing instance; each constant carries one char code,
	 * and fromDB and fromObject are the two ways in from outside values.
	 */
	enum Bootstrapfile {
		/**
		 * The three codes 'C', 'P' and 'T' are distinct, and each is the letter fromDB maps back
		 * to its constant, so fromDB(x.code) returns x for every constant.
		 */
		BFCLIENT_CONF('C'),
		BRINONIX_CA_PM('P'),
		JAVA_TRUSTSTORE('T');

		/** Static definition of Bootstrapfile Class */
		public static final Class<Bootstrapfile> CLASS = Bootstrapfile.class;
		/** data type code */
		public final char code;

		/**
		 * Enum constructors are implicitly private, so the three constants above are the only
		 * instances; the final code is set once here and cannot change.
		 */
		Bootstrapfile(final char code) { this.code = code; }

		/**
		 * STATIC HELPER: Transform from a BF4DB data store code
		 * @param code that came from the data store
		 * @return non-null Bootstrapfile - Coercing to default BFCLIENT_CONF
		 */
		public static Bootstrapfile fromDB(final char code) {
			// Every branch returns and default covers any char not listed, so control cannot fall
			// off the switch and no trailing return is needed; fromDB('T') returns the 'T'
			// constant and fromDB('x') returns the 'C' constant, never null.
			switch (code) {
			// 'C' and default share one branch, so an unknown code becomes the 'C' constant rather
			// than raising an error; a caller cannot tell a stored 'C' from an unrecognized code
			// by the result.
			case 'C': default: { return BFCLIENT_CONF; }
			// Matching is by exact char, so lower-case 'p' does not reach this case and falls to
			// default, yielding the 'C' constant.
			case 'P': { return BRINONIX_CA_PM; }
			case 'T': { return JAVA_TRUSTSTORE; }
			}
		}

		/**
		 * Transform from a Java data type to a Bootstrapfile enum
		 * @param object to try to explain
		 * @return null if not a String
		 * @throws APIException if couldn't be converted
		 */
		public static Bootstrapfile fromObject(final Object object) throws APIException {
			// null fails instanceof, so fromObject(null) returns null without calling TextUtils; a
			// non-String such as a Character also returns null rather than going through fromDB's
			// char mapping.
			if (!(object instanceof String)) { return null; }
			// The cast cannot fail after the instanceof test; the String goes to TextUtils.toEnum
			// with CLASS as the target type, and fromDB's char codes play no part on this path.
			return TextUtils.toEnum(CLASS, (String)object);
		}
	}
}
