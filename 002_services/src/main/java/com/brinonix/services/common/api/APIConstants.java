package com.brinonix.services.common.api;

/**
 * Constants used by the API and DataSet mechanisms.
 */
public interface APIConstants {

  /**
   * Special user id signifying "no user".
   */
  public static final int UID_NONE = -1;

  /** This is the user id for the built in SYSTEM id, by-pass all control checks. */
  public static final int UID_SYSTEM = 0;

  /** This is the user id for the built in ROOT id, bypass all control checks. */
  public static final int UID_ROOT = 1;

  /********************************************************
   * Parser constants.
   */
  /** The first byte is an unsigned byte that must be equal to CTRL_CMD followed by an integer forming the command. */
  public static final int CTRL_CMD = 1;
  /** The first byte is an unsigned byte that must be equal to CTRL_ENTRY followed by a string as a map key and an object as the value. */
  public static final int CTRL_ENTRY = 2;
  /** The first byte is an unsigned byte that must be equal to CTRL_GO. */
  public static final int CTRL_GO = 4;
  /** The end of a hash. */
  public static final int CTRL_ENDHASH = 0x17;
  /** Abort marker. */
  public static final int CTRL_ABORT = 0x18;
  /** Special entry used when acting as another user. */
  public static final int CTRL_AS = 0x1b;

  /** This represents the Java object null. */
  public static final int TYPE_NULL = 0;

  /** This is "true". This is internally converted to a Java boolean. */
  public static final int TYPE_TRUE = 1;

  /** This is "false". This is internally converted to a Java boolean. */
  public static final int TYPE_FALSE = 2;

  /** This is an integer value. */
  public static final int TYPE_INTEGER = 3;

  /** This is a real number value. */
  public static final int TYPE_NUMBER = 4;

  /** This is a Latin-1 string. */
  public static final int TYPE_LATIN1 = 5;

  /** This is a UTF-8 variable length string. */
  public static final int TYPE_STRING = 6;

  /** This is an array (an unbound number of sequential objects). */
  public static final int TYPE_ARRAY = 7;

  /** This is a hash (an unbound number of key/value pairs, where the key is always a string). */
  public static final int TYPE_HASH = 8;

  /**
   * The extreme limit for 1 byte and string lengths.
   */
  public static final int LEN1_LIMIT = 255;
  /**
   * The extreme limit for 2 byte and string lengths.
   */
  public static final int LEN2_LIMIT = 65535;
  /**
   * The extreme limit for 4 byte and string lengths.
   */
  public static final int LEN4_LIMIT = 1048575;

  /********************************************************
   * Special key names for DataSets going back and forth to the caller.
   */
  /** This is the string key name for the *error field. */
  public static final String KEY_ERROR = "*error";
  /** This is the string key name for the *info field. */
  public static final String KEY_INFO = "*info";

  /** This is the string key name for the *domain field. */
  public static final String KEY_LOGIN_DOMAIN = "*domain";
  /** This is the string key name for the *token field. */
  public static final String KEY_LOGIN_TOKEN = "*token";
  /** This is the string key name for the *user field. */
  public static final String KEY_LOGIN_USERNAME = "*user";
  /** This is the string key name for the *pass field. */
  public static final String KEY_LOGIN_PASSWORD = "*pass";

  /** This is the string key name for the *locale value in a request. */
  public static final String KEY_SIMPLE_LOCALE = "*locale";
  /** This is the string key name for the *message value in a request. */
  public static final String KEY_SIMPLE_MESSAGE = "*message";
  /** This is the string key name for the *ping value in a request. */
  public static final String KEY_SIMPLE_PING = "*ping";
  /** This is the string key name for the *tzone value in a request. */
  public static final String KEY_SIMPLE_TIMEZONE = "*tzone";
  /** This is the string key name for the xact.auto value in a request, used when in Auto commit mode. */
  public static final String KEY_XACT_AUTO = "xact.auto";
  /** This is the string key name for the *flags value in a request. */
  public static final String KEY_FLAGS = "*flags";

  /** This is a special command that does nothing at all. */
  public static final int COMMAND_INVALID = 0x00000000;
  /** A response to a command. */
  public static final int COMMAND_RESPONSE = 0x80000001;
  /** A system error occurred. */
  public static final int COMMAND_ERROR = 0x80000002;
  /** Ping request. */
  public static final int COMMAND_PING = 0x80000003;
  /** Translate a label. */
  public static final int COMMAND_TRANSLATE = 0x80000004;
  /**
   * Set the active locale.
   */
  public static final int COMMAND_LOCALE = 0x80000005;
  /** Set the active timezone. */
  public static final int COMMAND_TIMEZONE = 0x80000006;
  /**
   * Authenticate a direct request.
   */
  public static final int COMMAND_LOGIN = 0x80000010;
  /**
   * Log out of this connection.
   */
  public static final int COMMAND_LOGOUT = 0x00000011;

  /**
   * Switches the stream to auto commit mode.
   */
  public static final int COMMAND_XACT_AUTO = 0x00000020;
  /**
   * If a stream has auto commit as false, then when it sends this it is committed.
   */
  public static final int COMMAND_XACT_COMMIT = 0x00000021;
  /**
   * If a stream has auto commit as false, then when it sends this then all changes are immediately rolled back.
   */
  public static final int COMMAND_XACT_ROLLBACK = 0x00000022;

  /**
   * Fetches a list of all users.
   */
  public static final int COMMAND_USER_FIND_ALL = 0x00000201;
  /**
   * Fetches a specific user.
   */
  public static final int COMMAND_USER_FIND_ID = 0x00000202;
  /**
   * Fetches a specific user.
   */
  public static final int COMMAND_USER_FIND_LOGIN = 0x00000203;

  /**
   * Add a user to the user list.
   */
  public static final int COMMAND_USER_ADD = 0x00000211;
  /**
   * Delete a user from the list.
   */
  public static final int COMMAND_USER_DEL = 0x00000212;
  /**
   * Update a user on the list.
   */
  public static final int COMMAND_USER_UPD = 0x00000213;
  /** Sends an email to the specific user with details about their accounts. */
  public static final int COMMAND_USER_EMAIL = 0x00000214;
  /** Reset the user login. */
  public static final int COMMAND_USER_RESET_LOGIN = 0x00000215;
  /** Reset the license of the user. */
  public static final int COMMAND_USER_RESET_LICENSE = 0x00000216;
  /** Takes a user id, and returns a list of all permission names they contain. */
  public static final int COMMAND_USER_GET_PERMS = 0x00000217;

  /**
   * Fetches a list of all ACCESS groups.
   */
  public static final int COMMAND_ACCESS_FIND_ALL = 0x00000401;
  /**
   * Fetches a specific ACCESS group.
   */
  public static final int COMMAND_ACCESS_FIND_ID = 0x00000402;
  /**
   * Fetches a specific ACCESS group.
   */
  public static final int COMMAND_ACCESS_FIND_NAME = 0x00000403;
  /**
   * Fetches the default ACCESS group.
   */
  public static final int COMMAND_ACCESS_FIND_DEF = 0x00000404;
  /** All groups that contain this user. */
  public static final int COMMAND_ACCESS_FIND_UID = 0x00000405;
  /** All children of this group. */
  public static final int COMMAND_ACCESS_FIND_CHILDREN = 0x00000406;

  /**
   * Add an ACCESS group to the ACCESS group list.
   */
  public static final int COMMAND_ACCESS_ADD = 0x00000411;
  /**
   * Delete an ACCESS group from the list.
   */
  public static final int COMMAND_ACCESS_DEL = 0x00000412;
  /**
   * Update an ACCESS group on the list.
   */
  public static final int COMMAND_ACCESS_UPD = 0x00000413;
  /**
   * Add a Permission to a group.
   */
  public static final int COMMAND_ACCESS_ADD_PERM = 0x00000414;
  /**
   * Remove a permission from the group.
   */
  public static final int COMMAND_ACCESS_DEL_PERM = 0x00000415;
  /**
   * Get a users in an access group.
   */
  public static final int COMMAND_ACCESS_GET_USERS = 0x00000416;
  /**
   * Add a User to a group.
   */
  public static final int COMMAND_ACCESS_ADD_USER = 0x00000417;
  /**
   * Remove a User from a group.
   */
  public static final int COMMAND_ACCESS_DEL_USER = 0x00000418;
  /** Get all groups belonging to this group. */
  public static final int COMMAND_ACCESS_GET_GROUPS = 0x00000419;
  /** Add a group to an existing group. */
  public static final int COMMAND_ACCESS_ADD_GROUP = 0x0000041A;
  /** Remove a group from an existing group. */
  public static final int COMMAND_ACCESS_DEL_GROUP = 0x0000041B;
  /** Checks a list of permissions. */
  public static final int COMMAND_ACCESS_CHECK_PERM = 0x0000041C;
  /** Lists permissions for the current user. */
  public static final int COMMAND_ACCESS_LIST_PERM = 0x0000041D;

  /**
   * Fetches all Builds.
   */
  public static final int COMMAND_BUILD_FIND_ALL = 0x00000501;
  /**
   * Fetches a specific Build.
   */
  public static final int COMMAND_BUILD_FIND_ID = 0x00000502;
  /**
   * Fetches all builds for a single project.
   */
  public static final int COMMAND_BUILD_FIND_PID = 0x00000503;
  /**
   * Fetches builds in a given state.
   */
  public static final int COMMAND_BUILD_FIND_STATE = 0x00000504;

  /**
   * Updates a build.
   */
  public static final int COMMAND_BUILD_UPD = 0x00000512;
  /**
   * Cancels a build.
   */
  public static final int COMMAND_BUILD_CANCEL = 0x00000513;
  /**
   * This starts a new build of a project.
   */
  public static final int COMMAND_BUILD_FIRE = 0x00000514;
  /** Restarts a build. */
  public static final int COMMAND_BUILD_RESTART = 0x00000515;
  /** Clones an existing build. */
  public static final int COMMAND_BUILD_CLONE = 0x00000516;
  /** Removes one or more builds from the system. */
  public static final int COMMAND_BUILD_PURGE = 0x00000517;
  /** Sets a flag on a single step in a build. */
  public static final int COMMAND_BUILD_STEP_FLAG = 0x00000518;
  /** Locks a build. */
  public static final int COMMAND_BUILD_LOCK = 0x00000519;

  /**
   * Add a note to a build.
   */
  public static final int COMMAND_BUILD_NOTE_ADD = 0x00000520;
  /**
   * Delete a note from a build.
   */
  public static final int COMMAND_BUILD_NOTE_DEL = 0x00000521;

  /**
   * Fetches a list of all Classes.
   */
  public static final int COMMAND_CLASS_FIND_ALL = 0x00000601;
  /**
   * Fetches a specific Class.
   */
  public static final int COMMAND_CLASS_FIND_NAME = 0x00000602;

  /**
   * Add a class to the list.
   */
  public static final int COMMAND_CLASS_ADD = 0x00000611;
  /**
   * Delete a class from the list.
   */
  public static final int COMMAND_CLASS_DEL = 0x00000612;
  /**
   * Update a class on the list.
   */
  public static final int COMMAND_CLASS_UPD = 0x00000613;

  /**
   * Fetches a list of all LDAP server definitions.
   */
  public static final int COMMAND_LDAP_FIND_ALL = 0x00000701;
  /**
   * Fetches all details for a specific LDAP domain.
   */
  public static final int COMMAND_LDAP_FIND_DOMAIN = 0x00000702;

  /**
   * Add a LDAP definition to the list.
   */
  public static final int COMMAND_LDAP_ADD = 0x00000711;
  /**
   * Delete a LDAP definition from the list.
   */
  public static final int COMMAND_LDAP_DEL = 0x00000712;
  /**
   * Update a LDAP definition on the list.
   */
  public static final int COMMAND_LDAP_UPD = 0x00000713;

  /**
   * Fetches a list of all Environment groups.
   */
  public static final int COMMAND_ENV_GROUP_FIND_ALL = 0x00000801;
  /**
   * Fetches all details for a specific Environment group.
   */
  public static final int COMMAND_ENV_GROUP_FIND_ID = 0x00000802;
  /**
   * Fetches an Environment group by name.
   */
  public static final int COMMAND_ENV_GROUP_FIND_NAME = 0x00000803;

  /**
   * Add a Environment definition to the list.
   */
  public static final int COMMAND_ENV_GROUP_ADD = 0x00000811;
  /**
   * Delete a Environment definition from the list.
   */
  public static final int COMMAND_ENV_GROUP_DEL = 0x00000812;
  /**
   * Update a Environment definition on the list.
   */
  public static final int COMMAND_ENV_GROUP_UPD = 0x00000813;

  /**
   * Add a environment entry to the environment.
   */
  public static final int COMMAND_ENV_ENTRY_ADD = 0x00000814;
  /**
   * Remove environment entry/entries.
   */
  public static final int COMMAND_ENV_ENTRY_DEL = 0x00000815;
  /**
   * Update an environment entry details.
   */
  public static final int COMMAND_ENV_ENTRY_UPD = 0x00000816;
  /**
   * Move an environment entry.
   */
  public static final int COMMAND_ENV_MOVE_ENTRY = 0x00000817;
  /**
   * Copy an environment entry.
   */
  public static final int COMMAND_ENV_COPY_ENTRY = 0x00000818;

  /**
   * Fetches a list of all filter sets.
   */
  public static final int COMMAND_FILTER_SET_FIND_ALL = 0x00000901;
  /**
   * Fetches all details for a specific filter set.
   */
  public static final int COMMAND_FILTER_SET_FIND_ID = 0x00000902;

  /**
   * Add a filter set definition to the list.
   */
  public static final int COMMAND_FILTER_SET_ADD = 0x00000911;
  /**
   * Delete a filter set definition from the list.
   */
  public static final int COMMAND_FILTER_SET_DEL = 0x00000912;
  /**
   * Update a filter set definition on the list.
   */
  public static final int COMMAND_FILTER_SET_UPD = 0x00000913;

  /**
   * Add a filter child entry to the filter set.
   */
  public static final int COMMAND_FILTER_ENTRY_ADD = 0x00000914;
  /**
   * Remove filter child entry/entries.
   */
  public static final int COMMAND_FILTER_ENTRY_DEL = 0x00000915;
  /**
   * Update a filter entry details.
   */
  public static final int COMMAND_FILTER_ENTRY_UPD = 0x00000916;
  /**
   * Move a filter entry.
   */
  public static final int COMMAND_FILTER_MOVE_ENTRY = 0x00000917;
  /**
   * Copy a filter entry.
   */
  public static final int COMMAND_FILTER_COPY_ENTRY = 0x00000918;

  /**
   * Import data from a DataSet.
   */
  public static final int COMMAND_IMPORT = 0x00000A11;

  /**
   * Fetches a list of all Templates.
   */
  public static final int COMMAND_TEMPLATE_FIND_ALL = 0x00000B01;
  /**
   * Fetches all templates for a single project.
   */
  public static final int COMMAND_TEMPLATE_FIND_PID = 0x00000B02;
  /**
   * Fetches a specific Template.
   */
  public static final int COMMAND_TEMPLATE_FIND_ID = 0x00000B03;

  /**
   * Add a Template to the list.
   */
  public static final int COMMAND_TEMPLATE_ADD = 0x00000B11;
  /**
   * Delete a Template from the list.
   */
  public static final int COMMAND_TEMPLATE_DEL = 0x00000B12;
  /**
   * Update a Template on the list.
   */
  public static final int COMMAND_TEMPLATE_UPD = 0x00000B13;

  /**
   * Fetches one Sysconfig entry.
   */
  public static final int COMMAND_SYSCONF_FIND = 0x00000C01;
  /**
   * Fetches a list of all Sysconfig entries.
   */
  public static final int COMMAND_SYSCONF_FIND_ALL = 0x00000C02;

  /**
   * Updates a sysconfig entry.
   */
  public static final int COMMAND_SYSCONF_UPD = 0x00000C11;

  /**
   * Fetches a list of all Semaphore definitions.
   */
  public static final int COMMAND_SEM_FIND_ALL = 0x00000D01;
  /**
   * Fetches all details for a specific Semaphore definition.
   */
  public static final int COMMAND_SEM_FIND_NAME = 0x00000D02;

  /**
   * Add a Semaphore definition to the list.
   */
  public static final int COMMAND_SEM_ADD = 0x00000D10;
  /**
   * Delete a Semaphore definition from the list.
   */
  public static final int COMMAND_SEM_DEL = 0x00000D11;
  /**
   * Get a Semaphore.
   */
  public static final int COMMAND_SEM_GET = 0x00000D12;
  /**
   * Put back a Semaphore.
   */
  public static final int COMMAND_SEM_PUT = 0x00000D13;

  /**
   * Fetches a list of all Projects.
   */
  public static final int COMMAND_PROJ_FIND_ALL = 0x00000E01;
  /**
   * Fetches all details for a specific Project.
   */
  public static final int COMMAND_PROJ_FIND_ID = 0x00000E02;
  /**
   * Fetches all details for a specific Project.
   */
  public static final int COMMAND_PROJ_FIND_NAME = 0x00000E03;
  /**
   * Lists the names of the projects.
   */
  public static final int COMMAND_PROJ_LIST_NAMES = 0x00000E0F;

  /**
   * Add a Project to the list.
   */
  public static final int COMMAND_PROJ_ADD = 0x00000E11;
  /**
   * Delete a Project from the list.
   */
  public static final int COMMAND_PROJ_DEL = 0x00000E12;
  /**
   * Update a Project on the list.
   */
  public static final int COMMAND_PROJ_UPD = 0x00000E13;
  /**
   * Clobbers a Project.
   */
  public static final int COMMAND_PROJ_CLOBBER = 0x00000E14;
  /** Finds whether a project is still in use. */
  public static final int COMMAND_PROJ_INUSE = 0x00000E15;
  /** Changes whether a project is active. */
  public static final int COMMAND_PROJ_ACTIVATE = 0x00000E16;

  /**
   * Fetches a list of all Steps in a Project.
   */
  public static final int COMMAND_STEP_FIND_PROJECT = 0x00000F01;
  /**
   * Fetches all details for a specific Step.
   */
  public static final int COMMAND_STEP_FIND_UID = 0x00000F02;
  /**
   * Fetches all details for a specific Step.
   */
  public static final int COMMAND_STEP_FIND_PIDSID = 0x00000F03;

  /**
   * Add a Step to a Project.
   */
  public static final int COMMAND_STEP_ADD = 0x00000F11;
  /**
   * Delete a Step from the project.
   */
  public static final int COMMAND_STEP_DEL = 0x00000F12;
  /**
   * Update a Step in a project.
   */
  public static final int COMMAND_STEP_UPD = 0x00000F13;
  /** Change whether the step is active. */
  public static final int COMMAND_STEP_ACTIVATE = 0x00000F14;
  /**
   * Move a step.
   */
  public static final int COMMAND_STEP_MOVE_STEP = 0x00000F15;
  /**
   * Copy a step.
   */
  public static final int COMMAND_STEP_COPY_STEP = 0x00000F16;

  /**
   * Fetches a list of all cron definitions in the system.
   */
  public static final int COMMAND_CRON_FIND_ALL = 0x00001001;
  /**
   * Fetches all details for a cron definition.
   */
  public static final int COMMAND_CRON_FIND_ID = 0x00001002;
  /**
   * Fetches all details for a cron definition.
   */
  public static final int COMMAND_CRON_FIND_NAME = 0x00001003;

  /**
   * Add a cron definition.
   */
  public static final int COMMAND_CRON_ADD = 0x00001011;
  /**
   * Delete a cron definition.
   */
  public static final int COMMAND_CRON_DEL = 0x00001012;
  /**
   * Update a cron definition.
   */
  public static final int COMMAND_CRON_UPD = 0x00001013;
  /**
   * Update whether a cron is active/inactive.
   */
  public static final int COMMAND_CRON_ACTIVATE = 0x00001014;
  /**
   * Resets cron entries.
   */
  public static final int COMMAND_CRON_RESET = 0x00001015;

  /**
   * Fetches a list of all Adaptors.
   */
  public static final int COMMAND_ADAPTOR_FIND_ALL = 0x00001101;
  /**
   * Fetches a specific Adaptors properties
   */
  public static final int COMMAND_ADAPTOR_FIND_NAME = 0x00001102;

  /**
   * Add an Adaptor definition to the list.
   */
  public static final int COMMAND_ADAPTOR_ADD = 0x00001111;
  /**
   * Delete an Adaptor definition from the list.
   */
  public static final int COMMAND_ADAPTOR_DEL = 0x00001112;
  /**
   * Update an adaptor definition on the list.
   */
  public static final int COMMAND_ADAPTOR_UPD = 0x00001113;
  /**
   * Lists the templates of an adaptor.
   */
  public static final int COMMAND_ADAPTOR_LIST_TEMPLATES = 0x00001121;

  /**
   * Fetches a list of all Servers.
   */
  public static final int COMMAND_SERVER_FIND_ALL = 0x00001201;
  /**
   * Fetches all details for a specific Server.
   */
  public static final int COMMAND_SERVER_FIND_ID = 0x00001202;
  /**
   * Fetches all details for a specific Server.
   */
  public static final int COMMAND_SERVER_FIND_NAME = 0x00001203;

  /**
   * Add a server definition to the list.
   */
  public static final int COMMAND_SERVER_ADD = 0x00001211;
  /**
   * Delete a server definition from the list.
   */
  public static final int COMMAND_SERVER_DEL = 0x00001212;
  /**
   * Update a server definition on the list.
   */
  public static final int COMMAND_SERVER_UPD = 0x00001213;
  /** Update a servers status. */
  public static final int COMMAND_SERVER_ACTIVATE = 0x00001214;
  /** Test the connection to a server. */
  public static final int COMMAND_SERVER_TEST = 0x00001215;

  /** Resets the job count of a server. */
  public static final int COMMAND_SERVER_RESET_JOBS = 0x00001220;
  /** Increments the job count of a server. */
  public static final int COMMAND_SERVER_INC_JOBS = 0x00001221;
  /** Decrements the job count of a server. */
  public static final int COMMAND_SERVER_DEC_JOBS = 0x00001222;

  /**
   * Fetches a list of all Server authentications.
   */
  public static final int COMMAND_SERVERAUTH_FIND_ALL = 0x00001301;
  /**
   * Fetches details about a Server authentication.
   */
  public static final int COMMAND_SERVERAUTH_FIND_ID = 0x00001302;

  /**
   * Add an authentication definition to the list.
   */
  public static final int COMMAND_SERVERAUTH_ADD = 0x00001311;
  /**
   * Delete an authentication definition from the list.
   */
  public static final int COMMAND_SERVERAUTH_DEL = 0x00001312;
  /**
   * Update an authentication definition on the list.
   */
  public static final int COMMAND_SERVERAUTH_UPD = 0x00001313;

  /**
   * Fetches a list of all Collector definitions.
   */
  public static final int COMMAND_COLLECTOR_FIND_ALL = 0x00001401;
  /**
   * Fetches a specific Collector.
   */
  public static final int COMMAND_COLLECTOR_FIND_ID = 0x00001402;

  /**
   * Add a Collector definition to the list.
   */
  public static final int COMMAND_COLLECTOR_ADD = 0x00001411;
  /**
   * Delete a Collector definition from the list.
   */
  public static final int COMMAND_COLLECTOR_DEL = 0x00001412;
  /**
   * Update a Collector definition on the list.
   */
  public static final int COMMAND_COLLECTOR_UPD = 0x00001413;

  /**
   * Add a collector property to the collector.
   */
  public static final int COMMAND_COLLECTOR_ENTRY_ADD = 0x00001414;
  /**
   * Remove property entry/entries.
   */
  public static final int COMMAND_COLLECTOR_ENTRY_DEL = 0x00001415;
  /**
   * Update a collector properties details.
   */
  public static final int COMMAND_COLLECTOR_ENTRY_UPD = 0x00001416;
  /**
   * Move a collector property entry.
   */
  public static final int COMMAND_COLLECTOR_MOVE_PROPERTY = 0x00001417;
  /**
   * Copy a collector property entry.
   */
  public static final int COMMAND_COLLECTOR_COPY_PROPERTY = 0x00001418;

  /**
   * Fetches a list of all Selector definitions.
   */
  public static final int COMMAND_SELECTOR_FIND_ALL = 0x00001501;
  /**
   * Fetches a specific Selector.
   */
  public static final int COMMAND_SELECTOR_FIND_ID = 0x00001502;

  /**
   * Add a selector definition to the list.
   */
  public static final int COMMAND_SELECTOR_ADD = 0x00001511;
  /**
   * Delete a selector definition from the list.
   */
  public static final int COMMAND_SELECTOR_DEL = 0x00001512;
  /**
   * Update a selector definition on the list.
   */
  public static final int COMMAND_SELECTOR_UPD = 0x00001513;

  /**
   * Add a selector property to the selector.
   */
  public static final int COMMAND_SELECTOR_ENTRY_ADD = 0x00001514;
  /**
   * Remove selector properties entry/entries.
   */
  public static final int COMMAND_SELECTOR_ENTRY_DEL = 0x00001515;
  /**
   * Update a selector properties details.
   */
  public static final int COMMAND_SELECTOR_ENTRY_UPD = 0x00001516;

  /**
   * Fetches a list of all TimeZones in the system.
   */
  public static final int COMMAND_TIMEZONE_FIND_ALL = 0x00001601;
  /**
   * Fetches all details for a TimeZone.
   */
  public static final int COMMAND_TIMEZONE_FIND_ID = 0x00001602;

  /**
   * Add a TimeZone.
   */
  public static final int COMMAND_TIMEZONE_ADD = 0x00001611;
  /**
   * Delete a TimeZone.
   */
  public static final int COMMAND_TIMEZONE_DEL = 0x00001612;
  /**
   * Update a TimeZone.
   */
  public static final int COMMAND_TIMEZONE_UPD = 0x00001613;

  /**
   * Fetches a list of all Engines in the system.
   */
  public static final int COMMAND_ENGINE_FIND_ALL = 0x00001701;
  /**
   * Fetches details for an Engine.
   */
  public static final int COMMAND_ENGINE_FIND_ID = 0x00001702;

  /**
   * Add an Engine.
   */
  public static final int COMMAND_ENGINE_ADD = 0x00001711;
  /**
   * Delete an Engine.
   */
  public static final int COMMAND_ENGINE_DEL = 0x00001712;
  /**
   * Update an Engine.
   */
  public static final int COMMAND_ENGINE_UPD = 0x00001713;
  /** Pauses an engine. */
  public static final int COMMAND_ENGINE_PAUSE = 0x00001714;

  /**
   * Fetches the Tag Vars of a project.
   */
  public static final int COMMAND_TAGVAR_FIND_PID = 0x00001801;
  /**
   * Fetches Tag var by its name.
   */
  public static final int COMMAND_TAGVAR_FIND_PID_NAME = 0x00001802;
  /** Gets an individual variable. */
  public static final int COMMAND_TAGVAR_FIND_PID_TID = 0x00001803;

  /**
   * Add a Tag var.
   */
  public static final int COMMAND_TAGVAR_ADD = 0x00001811;
  /**
   * Delete a Tag var from the list.
   */
  public static final int COMMAND_TAGVAR_DEL_PID_NAME = 0x00001812;
  /**
   * Delete a Tag var from the list.
   */
  public static final int COMMAND_TAGVAR_DEL_PID_TID = 0x00001813;
  /**
   * Update a Tag var.
   */
  public static final int COMMAND_TAGVAR_UPD = 0x00001814;

  /** Find all register entries for a build ID. */
  public static final int COMMAND_REGISTER_FND_BY_BUILD = 0x00001901;
  /** Find all register entries for a project ID. */
  public static final int COMMAND_REGISTER_FND_BY_PRJ = 0x00001902;
  /** Find one particular value for a build. */
  public static final int COMMAND_REGISTER_FND_BUILD_REG = 0x00001903;
  /** Find one particular value for a project. */
  public static final int COMMAND_REGISTER_FND_PRJ_REG = 0x00001904;
  /** Create a register entry. */
  public static final int COMMAND_REGISTER_CREATE = 0x00001911;
  /** Update a register entry. */
  public static final int COMMAND_REGISTER_UPDATE = 0x00001912;
  /** Delete a register entry. */
  public static final int COMMAND_REGISTER_DELETE = 0x00001913;
  /** Delete all registry entries for a build. */
  public static final int COMMAND_REGISTER_DEL_BY_BUILD = 0x00001914;
  /** Delete all registry entries for a project. */
  public static final int COMMAND_REGISTER_DEL_BY_PROJECT = 0x00001915;

  /** Fetches the results of a build. */
  public static final int COMMAND_RESULT_FIND_BID = 0x00001A01;

  /** Fetches log entries for a result. */
  public static final int COMMAND_LOG_FIND_RESULT = 0x00001B01;
  /** Searches the log. */
  public static final int COMMAND_LOG_FIND_SEARCH = 0x00001B02;

  /** Fetches the manifest of a server. */
  public static final int COMMAND_MANIFEST_FIND_BY_SERVER = 0x00001C01;
  /** Refreshes the manifest of a server. */
  public static final int COMMAND_MANIFEST_REFRESH_BY_SERVER = 0x00001C02;

  /** Fetches a list of all param links in the system. */
  public static final int COMMAND_LINK_FIND_ALL = 0x00001D01;
  /** Fetches a list of all param links relevant to a project. */
  public static final int COMMAND_LINK_FIND_PID = 0x00001D02;
  /** Fetches a list of all param links relevant to an adaptor. */
  public static final int COMMAND_LINK_FIND_ADAPTOR = 0x00001D03;
  /** Fetches all details for a param link. */
  public static final int COMMAND_LINK_FIND_ID = 0x00001D04;
  /** Fetches a param link by name. */
  public static final int COMMAND_LINK_FIND_NAME = 0x00001D05;
  /** Fetches a param link by project and name. */
  public static final int COMMAND_LINK_FIND_PIDNAME = 0x00001D06;

  /** Create a param link. */
  public static final int COMMAND_LINK_CREATE = 0x00001D11;
  /** Update a param link. */
  public static final int COMMAND_LINK_UPDATE = 0x00001D12;
  /** Delete a param link. */
  public static final int COMMAND_LINK_DELETE = 0x00001D13;
  /** Change whether a param link is active. */
  public static final int COMMAND_LINK_ACTIVE = 0x00001D14;

  /**
   * Fetches all Geo
   */
  public static final int COMMAND_GEO_FIND_ALL = 0x00001E01;
  /**
   * Fetches Geo by its id.
   */
  public static final int COMMAND_GEO_FIND_ID = 0x00001E02;
  /** Gets a Geo by location. */
  public static final int COMMAND_GEO_FIND_LOCATION = 0x00001E03;

  /********************************************************
   * The local key names for the ACCESS Groups.
   */

  /** This is the reference to the userid in an ACCESS group record. */
  public static final String KEY_ACCESS_USER_ID = "access.userid";
  /** This is a "access.groupid" entry in an ACCESS record, a reference to a Group entry. */
  public static final String KEY_ACCESS_GID = "access.groupid";
  /** This is the local name for a ACCESS Group DBO entry. */
  public static final String KEY_ACCESS_GROUP_DBO = "level.DBO";
  /** This is the local name for a ACCESS Group LIST entry. */
  public static final String KEY_ACCESS_GROUP_LIST = "level.LIST";
  /** This is a "level.level" entry in a LEVEL record. */
  public static final String KEY_ACCESS_GROUP_ID = "level.level";
  /** This is a "level.name" entry in a LEVEL record. */
  public static final String KEY_ACCESS_GROUP_NAME = "level.name";
  /** This is a "level.def" entry in a LEVEL record. */
  public static final String KEY_ACCESS_GROUP_DEF = "level.def";
  /** This is a "level.dn" entry in a LEVEL record. */
  public static final String KEY_ACCESS_GROUP_DN = "level.dn";
  /** This is a "level.ctrl" entry in a LEVEL record. */
  public static final String KEY_ACCESS_GROUP_CTRL = "level.ctrl";

  /********************************************************
   * The local key names for the builds.
   */

  /** This is a "build.bid" entry in a BUILD record. */
  public static final String KEY_BUILD_ID = "build.bid";
  /** This is a "build.pid" entry in a BUILD record. */
  public static final String KEY_BUILD_PID = "build.pid";
  /** This is a "build.state" entry in a BUILD record. */
  public static final String KEY_BUILD_STATE = "build.state";
  /** This is a "build.tag" entry in a BUILD record. */
  public static final String KEY_BUILD_TAG = "build.tag";
  /** This is the local name for an invisible Build DBO entry. */
  public static final String KEY_BUILD_DBO = "build.DBO";
  /** This is the local name for an invisible Build LIST entry. */
  public static final String KEY_BUILD_LIST = "build.LIST";
  /** This is the security level. */
  public static final String KEY_BUILD_LEVEL = "build.level";
  /** This contains link information. */
  public static final String KEY_BUILD_RUNLINK = "build.RUNLINK";
  /** This is an ad hoc environment. */
  public static final String KEY_BUILD_ADHOC_ENV = "build.adHocEnv";

  /********************************************************
   * The local key names for the classes.
   */

  /** This is the local name for a CLASS DBO entry. */
  public static final String KEY_CLASS_DBO = "class.DBO";
  /** This is the local name for a CLASS LIST entry. */
  public static final String KEY_CLASS_LIST = "class.LIST";
  /** This is the local name for a Class NAME entry. */
  public static final String KEY_CLASS_NAME = "class.name";

  /********************************************************
   * The local key names for collectors.
   */

  /**
   * Collector DBO.
   */
  public static final String KEY_COLLECTOR_DBO = "collector.DBO";
  /**
   * Collector LIST.
   */
  public static final String KEY_COLLECTOR_LIST = "collector.LIST";
  /**
   * Collector id.
   */
  public static final String KEY_COLLECTOR_ID = "collector.id";
  /** From Index. */
  public static final String KEY_COLLECTOR_FROM_INDEX = "collector.from.index";
  /** To Index. */
  public static final String KEY_COLLECTOR_TO_INDEX = "collector.to.index";

  /**
   * Collector Property DBO.
   */
  public static final String KEY_COLLECTOR_PROPERTY_DBO = "collector.prop.DBO";
  /**
   * Collector Property LIST.
   */
  public static final String KEY_COLLECTOR_PROPERTY_LIST = "collector.prop.LIST";
  /**
   * Collector id this property belongs to
   */
  public static final String KEY_COLLECTOR_PROPERTY_COLLECTOR_ID = "collector.property.collectorId";
  /**
   * Collector property name.
   */
  public static final String KEY_COLLECTOR_PROPERTY_PROPERTY_NAME = "collector.property.name";
  /**
   * Collector property sequence number.
   */
  public static final String KEY_COLLECTOR_PROPERTY_SEQUENCE_NUMBER = "collector.property.seq";

  /********************************************************
   * The local key names for cron objects.
   */

  /** This is a cron entry. */
  public static final String KEY_CRON_DBO = "cron.DBO";
  /** This is a LIST of cron entries. */
  public static final String KEY_CRON_LIST = "cron.LIST";
  /** This is the cron entries ID. */
  public static final String KEY_CRON_ID = "cron.cid";
  /** This is a cron's description. */
  public static final String KEY_CRON_NAME = "cron.description";
  /** This is a cron objects active/inactive state. */
  public static final String KEY_CRON_ACTIVE = "cron.active";

  /********************************************************
   * The local key names for the Engines.
   */

  /** This is the local name for an ENGINE DBO entry. */
  public static final String KEY_ENGINE_DBO = "engine.DBO";
  /** This is the local name for an ENGINE LIST entry. */
  public static final String KEY_ENGINE_LIST = "engine.LIST";
  /** This is a "engine.engineid" entry in a ENGINE record. */
  public static final String KEY_ENGINE_ID = "engine.engineid";

  /********************************************************
   * The local key names for the Environment groups.
   */

  /** This is a "env.bid" entry in an ENV record. */
  public static final String KEY_ENV_ID = "env.bid";
  /** This is a "env.name" entry in an ENV record. */
  public static final String KEY_ENV_NAME = "env.name";
  /** This is the local name for an invisible ENV DBO entry. */
  public static final String KEY_ENV_DBO = "env.DBO";
  /** This is the local name for an invisible ENV LIST entry. */
  public static final String KEY_ENV_LIST = "env.LIST";
  /** This is a from index parameter. */
  public static final String KEY_ENV_FROM_INDEX = "env.from.index";
  /** This is a to index parameter. */
  public static final String KEY_ENV_TO_INDEX = "env.to.index";

  /**
   * The environmental entry DBO. {@value #KEY_ENV_ENTRY_DBO}.
   */
  public static final String KEY_ENV_ENTRY_DBO = "env.entry.DBO";

  /**
   * The environmental entry LIST. {@value #KEY_ENV_ENTRY_LIST}.
   */
  public static final String KEY_ENV_ENTRY_LIST = "env.entry.LIST";

  /**
   * The environmental entry ID. {@value #KEY_ENV_ENTRY_ID}.
   */
  public static final String KEY_ENV_ENTRY_ID = "env.entry.entryId";

  /********************************************************
   * The local key names for the Filter sets.
   */

  /** This is a "filter.did" entry in an FILTER record. */
  public static final String KEY_FILTER_ID = "filter.did";
  /** This is the local name for an invisible FILTER DBO entry. */
  public static final String KEY_FILTER_DBO = "filter.DBO";
  /** This is the local name for an invisible FILTER LIST entry. */
  public static final String KEY_FILTER_LIST = "filter.LIST";
  /** This is a from index parameter. */
  public static final String KEY_FILTER_FROM_INDEX = "filter.from.index";
  /** This is a to index parameter. */
  public static final String KEY_FILTER_TO_INDEX = "filter.to.index";

  /** This is the local name for an invisible FILTER DBO entry for Patterns. */
  public static final String KEY_FILTER_PATTERN_DBO = "filter.pattern.DBO";
  /** This is the local name for an invisible FILTER LIST entry for Patterns. */
  public static final String KEY_FILTER_PATTERN_LIST = "filter.pattern.LIST";
  /** This is the id of the parent filter of a pattern. */
  public static final String KEY_FILTER_PATTERN_FILTER_ID = "filter.pattern.filterId";
  /** This is the location of the pattern. */
  public static final String KEY_FILTER_PATTERN_ORDINAL = "filter.pattern.ordinal";

  /**
   * Key for a single Geo record, named like the other groups here: "<prefix>.DBO" holds one record
   * and "<prefix>.LIST" holds several. The key text is what travels in a DataSet, so a changed
   * string no longer matches data built with the old one.
   */
  public static final String KEY_GEO_DBO = "geo.DBO";
  /**
   * Key for a list of Geo records, the "<prefix>.LIST" form that goes with KEY_GEO_DBO.
   */
  public static final String KEY_GEO_LIST = "geo.LIST";
  /**
   * Key for the id of a Geo record. Its "geo.id" form follows "collector.id", "scope.id" and
   * "server.id", not the shortened ids some groups use, such as "build.bid" or "cron.cid".
   */
  public static final String KEY_GEO_ID = "geo.id";
  /**
   * Key for the location value of a Geo record. Its name pairs it with COMMAND_GEO_FIND_LOCATION,
   * in the same way that KEY_GEO_ID goes with COMMAND_GEO_FIND_ID.
   */
  public static final String KEY_GEO_LOCATION = "geo.location";

  /** Interface DBO. */
  public static final String KEY_INTERFACE_DBO = "interface.DBO";
  /** Interface LIST. */
  public static final String KEY_INTERFACE_LIST = "interface.LIST";
  /** ID of the interface. */
  public static final String KEY_INTERFACE_ID = "interface.id";
  /** ID from the template associated with the interface. */
  public static final String KEY_INTERFACE_TEMPLATE_ID = "interface.template.id";
  /** List of template ids. */
  public static final String KEY_INTERFACE_TEMPLATE_ID_LIST = "interface.template.id.LIST";

  /********************************************************
   * The local key names for the templates objects.
   */

  /** This is the local name for an invisible Template DBO entry. */
  public static final String KEY_TEMPLATE_DBO = "template.DBO";
  /** This is the local name for an invisible Template LIST entry. */
  public static final String KEY_TEMPLATE_LIST = "template.LIST";
  /** This is a "template.projectId" entry in a TEMPLATE record. */
  public static final String KEY_TEMPLATE_PROJECT_ID = "template.projectId";
  /** This is a "template.stepId" entry in a TEMPLATE record. */
  public static final String KEY_TEMPLATE_STEP_ID = "template.stepId";
  /** This is a "template.name" entry in a TEMPLATE record. */
  public static final String KEY_TEMPLATE_NAME = "template.name";
  /** This is a "template.locale" entry in a TEMPLATE record. */
  public static final String KEY_TEMPLATE_LOCALE = "template.locale";

  /********************************************************
   * The local meaning of the User records.
   */

  /** This is the local name for an invisible USER DBO entry. */
  public static final String KEY_USER_DBO = "user.DBO";
  /** This is the local name for an invisible USER LIST entry. */
  public static final String KEY_USER_LIST = "user.LIST";
  /** This is a "user.userid" entry in a USER record. */
  public static final String KEY_USER_ID = "user.userid";
  /** This is a "user.login" entry in a USER record. */
  public static final String KEY_USER_LOGIN = "user.login";

  /********************************************************
   * The local meaning of the Result records.
   */

  /** This is the local name for an invisible RESULT LIST entry. */
  public static final String KEY_RESULT_LIST = "result.LIST";
  /** This is a "result.uid" entry in a RESULT record. */
  public static final String KEY_RESULT_UID = "result.uid";

  /********************************************************
   * The local meaning of the Log records.
   */

  /** This contains a log. */
  public static final String KEY_LOG_LIST = "log.LIST";

  /********************************************************
   * The local meaning of the Register records.
   */

  /** Register entry DBO. */
  public static final String KEY_REGISTER_DBO = "register.DBO";
  /** List of Register entries. */
  public static final String KEY_REGISTER_LIST = "register.LIST";
  /** Register Build ID. */
  public static final String KEY_REGISTER_BUILD_ID = "register.buildId";
  /** Register Project ID. */
  public static final String KEY_REGISTER_PROJECT_ID = "register.projectId";
  /** Register Entry Name. */
  public static final String KEY_REGISTER_NAME = "register.name";

  /** This contains a manifest. */
  public static final String KEY_MANIFEST_DBO = "manifest.DBO";
  /** This contains LIST of manifest items. */
  public static final String KEY_MANIFEST_LIST = "manifest.LIST";
  /** The server this manifest was captured from. */
  public static final String KEY_MANIFEST_SERVER_NAME = "manifest.server.name";
  /** This contains information about one manifest property item. */
  public static final String KEY_MANIFEST_PROPERTY_DBO = "manifest.property.DBO";
  /** This contains LIST of manifest property items. */
  public static final String KEY_MANIFEST_PROPERTY_LIST = "manifest.property.LIST";

  /********************************************************
   * The note record.
   */

  /** This is the local name for note entry fetched from the client. */
  public static final String KEY_NOTE_DBO = "note.DBO";

  /********************************************************
   * General user and permission keys.
   */

  /** The name of a permission. */
  public static final String KEY_PERMISSION_NAME = "permission.name";
  /** A list of permissions. */
  public static final String KEY_PERMISSION_LIST = "permission.LIST";
  /** Whether a permission exists. */
  public static final String KEY_PERMISSION_EXISTS = "permission.exists";

  /********************************************************
   * The local meaning of the PROJECT records.
   */

  /** This is the local name for an invisible PROJECT DBO entry. */
  public static final String KEY_PROJECT_DBO = "project.DBO";
  /** This is the local name for an invisible PROJECT LIST entry. */
  public static final String KEY_PROJECT_LIST = "project.LIST";
  /** This is a "project.pid" entry in a PROJECT record. */
  public static final String KEY_PROJECT_ID = "project.pid";
  /** This is a "project.name" entry in a PROJECT record. */
  public static final String KEY_PROJECT_NAME = "project.name";
  /** This is a project's active/inactive state. */
  public static final String KEY_PROJECT_ACTIVE = "project.active";
  /** Whether or not the project can be deleted (clobbered) or not. */
  public static final String KEY_PROJECT_INUSE = "project.INUSE";
  /** Why the project can or cannot be clobbered. */
  public static final String KEY_PROJECT_INUSE_MSGS = "project.INUSE.MSGS";

  /** This is the project 'Scope' entry. */
  public static final String KEY_SCOPE_DBO = "scope.DBO";
  /** This is the project 'Scope' LIST. */
  public static final String KEY_SCOPE_LIST = "scope.LIST";
  /** This is a "scope.id" entry for the project 'Scope'. */
  public static final String KEY_SCOPE_ID = "scope.id";
  /** This is a "scope.name" entry for the project 'Scope'. */
  public static final String KEY_SCOPE_NAME = "scope.name";
  /** This is a "scope.active" entry for the project 'Scope'. */
  public static final String KEY_SCOPE_ACTIVE = "scope.active";

  /********************************************************
   * The local meaning of the selector records.
   */

  /** This is the local name for an invisible SELECTOR DBO entry. */
  public static final String KEY_SELECTOR_DBO = "selector.DBO";
  /** This is the local name for an invisible SELECTOR LIST entry. */
  public static final String KEY_SELECTOR_LIST = "selector.LIST";
  /** This is a "selector.id" entry in a SELECTOR record. */
  public static final String KEY_SELECTOR_ID = "selector.id";

  /** This is the local name for an invisible SELECTOR PROPERTY DBO entry. */
  public static final String KEY_SELECTOR_PROPERTY_DBO = "selectorProperty.DBO";
  /** This is the local name for an invisible SELECTOR PROPERTY LIST entry. */
  public static final String KEY_SELECTOR_PROPERTY_LIST = "selectorProperty.LIST";
  /** The selector id this property belongs to. */
  public static final String KEY_SELECTOR_PROPERTY_SELECTOR_ID = "selectorProperty.selectorId";
  /** The name of the selector property.  */
  public static final String KEY_SELECTOR_PROPERTY_NAME = "selectorProperty.name";

  /********************************************************
   * The local meaning of the semaphore records.
   */

  /** This is the local name for an invisible Semaphore DBO entry. */
  public static final String KEY_SEMAPHORE_DBO = "semaphore.DBO";
  /** This is the local name for an invisible Semaphore LIST entry. */
  public static final String KEY_SEMAPHORE_LIST = "semaphore.LIST";
  /** This is a semaphore 'name' entry. */
  public static final String KEY_SEMAPHORE_NAME = "semaphore.name";
  /** This is a semaphore entry for state of active/inactive. */
  public static final String KEY_SEMAPHORE_ACTIVE = "semaphore.active";

  /********************************************************
   * The local meaning of the server records.
   */

  /** This is the local name for an invisible SERVER DBO entry. */
  public static final String KEY_SERVER_DBO = "server.DBO";
  /** This is the local name for an invisible SERVER LIST entry. */
  public static final String KEY_SERVER_LIST = "server.LIST";
  /** This is a "server.id" entry for an invisible Server ID. */
  public static final String KEY_SERVER_ID = "server.id";
  /** This is a "server.name" entry for a Server. */
  public static final String KEY_SERVER_NAME = "server.name";
  /** This is a "server.active" entry for a Server. */
  public static final String KEY_SERVER_ACTIVE = "server.active";

  /********************************************************
   * The local meaning of the server authentication records.
   */

  /** This is the local name for a SERVERAUTH DBO entry. */
  public static final String KEY_SERVERAUTH_DBO = "serverauth.DBO";
  /** This is the local name for a SERVERAUTH LIST entry. */
  public static final String KEY_SERVERAUTH_LIST = "serverauth.LIST";
  /** This is a "serverauth.authId" entry for an invisible server authentication ID. */
  public static final String KEY_SERVERAUTH_ID = "serverauth.authId";

  /********************************************************
   * The local meaning of the STEP records.
   */

  /** This is the local name for an invisible STEP DBO entry. */
  public static final String KEY_STEP_DBO = "step.DBO";
  /** This is the local name for an invisible STEP LIST entry. */
  public static final String KEY_STEP_LIST = "step.LIST";
  /** This is a "step.uid" entry in a STEP record, which acts as a unique key. */
  public static final String KEY_STEP_UID = "step.uid";
  /** This is a "step.projectId" entry in a STEP record. */
  public static final String KEY_STEP_PROJECT_ID = "step.projectId";
  /** This is a "step.stepId" entry in a STEP record. */
  public static final String KEY_STEP_STEP_ID = "step.stepId";
  /** This is a from index parameter. */
  public static final String KEY_STEP_FROM_INDEX = "step.from.index";
  /** This is a to index parameter. */
  public static final String KEY_STEP_TO_INDEX = "step.to.index";

  /********************************************************
   * The local meaning of the SYSCONFIG records.
   */

  /** This is the local name for an invisible SYSCONFIG DBO entry. */
  public static final String KEY_SYSCONFIG_DBO = "sysconfig.DBO";
  /** This is the local name for an invisible SYSCONFIG LIST entry. */
  public static final String KEY_SYSCONFIG_LIST = "sysconfig.LIST";
  /** This is a ID entry for an SYSCONFIG record. */
  public static final String KEY_SYSCONFIG_ID = "sysconfig.name";

  /********************************************************
   * The local meaning of the TAG VARIABLE records.
   */

  /** This is the local name for an invisible TAG VARIABLE LIST entry. */
  public static final String KEY_TAGVAR_LIST = "tagvar.LIST";
  /** This is the local name for an invisible TAG VARIABLE DBO entry. */
  public static final String KEY_TAGVAR_DBO = "tagvar.DBO";
  /** This is a "tagvar.pid" entry in a TAGVAR record. */
  public static final String KEY_TAGVAR_PROJECT_ID = "tagvar.pid";
  /** This is a "tagvar.tid" entry in a TAGVAR record. */
  public static final String KEY_TAGVAR_TAG_ID = "tagvar.tid";
  /** This is a "tagvar.name" entry in a TAGVAR record. */
  public static final String KEY_TAGVAR_TAG_NAME = "tagvar.name";

  /********************************************************
   * The local meaning of the TimeZone records.
   */

  public static final String KEY_TIMEZONE_LIST = "timeZone.LIST";
  /**
   * Key for a single TimeZone record. The prefix is "timeZone" with a capital Z, the same as in
   * KEY_TIMEZONE_LIST, and the string must keep that exact spelling. These record keys are
   * separate from KEY_SIMPLE_TIMEZONE ("*tzone"), which is the simple request value that goes with
   * COMMAND_TIMEZONE.
   */
  public static final String KEY_TIMEZONE_DBO = "timeZone.DBO";
  /**
   * Key for the zone id of a TimeZone record. Its prefix is all lower case "timezone", unlike the
   * "timeZone" prefix of the DBO and LIST keys above. Changing either spelling changes the key
   * text itself.
   */
  public static final String KEY_TIMEZONE_ID = "timezone.zoneId";

}
