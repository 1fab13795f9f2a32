package com.brinonix.services.common.dbo;

import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.Version;
import com.brinonix.services.common.dbo.meta.DiffContext;
import com.brinonix.services.common.dbo.meta.Diffable;
import com.brinonix.services.common.dbo.meta.UUIDKeyedDBObject;
import com.brinonix.services.common.text.Hex;
import com.brinonix.services.common.text.TextUtils;

/** Brinonix User Object */
public final class UserDBO extends UUIDKeyedDBObject<UserDBO> implements Diffable<UserDBO> {

  /** Type key for object cache. */
  public static final String TYPE_KEY = "User";

  /** {@inheritDoc} */
  @Override
  public String getTypeKey() {
    return TYPE_KEY;
  }

  /** {@inheritDoc} */
  @Override
  public boolean isLive() {
    // A user counts as live once it has a non-empty UUID; a freshly constructed user has none
    // until one is assigned or deserialized.
    return !TextUtils.isEmpty(uuid);
  }

  public static final Class<UserDBO> CLASS = UserDBO.class;

  /** Used to represent "yes" or "true" values in serialized user objects. */
  public static final String YES = "Y";

  /** Used to represent "no" or "false" values in serialized user objects. */
  public static final String NO = "N";

  /** Indicates the user has no user object id. */
  public static final String UID_NONE = null;

  /** Indicates the user is the system. */
  public static final String UID_SYSTEM = "";

  /** The root user. */
  public static final String UID_ROOT = "1";

  /**
   * Zero-valued fields here are the defaults the V1 and V2011A readers fall back on when a
   * serialized element cannot be converted.
   */
  private int levelHint;
  private String name;
  private String domain;
  private String email;
  private String login;
  private String password;
  private int maxbuilds;
  private int pupdate;
  private boolean pexpire;
  private boolean pwexpired;
  private String tzone;
  private String datefmt;
  private boolean priority;
  private String lang;
  private String dataKey;
  private String dataHex;
  private String authTypeUuid;
  private boolean ldap;
  private String modified;

  private UserType userType;

  private int failCount;
  private int failState;
  private int failStamp;

  /** Constructor. */
  public UserDBO() {
    levelHint = 0;
    name = "";
    domain = "";
    email = "";
    login = "";
    // Password, tzone, data and authTypeUuid start as null while most other strings start empty;
    // toString and the serialized arrays carry that difference through unchanged.
    password = null;
    maxbuilds = 0;
    pupdate = 0;
    pexpire = false;
    pwexpired = false;
    tzone = null;
    datefmt = "";
    priority = false;
    lang = "";
    dataKey = null;
    dataHex = null;
    authTypeUuid = null;
    ldap = false;
    modified = null;
    // NORMAL is the default, but fromArrayV2011A can replace it with null when element 20 is not a
    // String.
    userType = UserType.NORMAL;

    failCount = 0;
    failState = 0;
    failStamp = 0;
  }

  /**
   * Determines if the provided UUID indicates that the user is not a real user.
   *
   * @param uuid The user id
   * @return True if the provided UUID indicates that the user is not a real user
   */
  public static boolean isNone(String uuid) {
    return uuid == null;
  }

  /**
   * Determines if the provided UUID indicates that the user is the system.
   *
   * @param uuid The user id
   * @return True if the provided UUID indicates that the user is the system
   */
  public static boolean isSystem(String uuid) {
    // A null UUID is "none", not "system"; only a non-null zero-length string is the system user.
    return uuid != null && uuid.length() == 0;
  }

  /**
   * Determines if the provided UUID indicates that the root user.
   *
   * @param uuid The user id
   * @return True if the provided UUID indicates that the root user.
   */
  public static boolean isRoot(String uuid) {
    // Written as UID_ROOT.equals so a null uuid yields false instead of throwing.
    return UID_ROOT.equals(uuid);
  }

  /**
   * Gets the UUID of the authentication type associated with this user.
   *
   * @return The UUID of the authentication type associated with this user
   */
  public String getAuthTypeUuid() {
    return authTypeUuid;
  }

  /**
   * Gets the level hint value for this user.
   *
   * @return The level hint value
   */
  public int getLevelHint() {
    return levelHint;
  }

  /**
   * Gets the name of this user.
   *
   * @return The name of this user
   */
  public String getName() {
    return name;
  }

  /**
   * Gets the domain of this user.
   *
   * @return The domain of this user
   */
  public String getDomain() {
    return domain;
  }

  /**
   * Gets the email address of this user.
   *
   * @return The email address of this user
   */
  public String getEmail() {
    return email;
  }

  /**
   * Gets the login name of this user.
   *
   * @return The login name of this user
   */
  public String getLogin() {
    return login;
  }

  /**
   * Gets the password of this user.
   *
   * @return The password of this user
   */
  public String getPassword() {
    return password;
  }

  /**
   * Gets the maximum number builds for this user.
   *
   * @return The maximum number builds for this user
   */
  public int getMaxBuilds() {
    return maxbuilds;
  }

  /**
   * Gets the last password update timestamp.
   *
   * @return The last password update timestamp
   */
  public int getPasswordUpdated() {
    return pupdate;
  }

  /**
   * Determines if this user's password expires.
   *
   * @return True if this user's password expires
   */
  public boolean getPasswordExpires() {
    return pexpire;
  }

  /**
   * Determines if this user's password is expired.
   *
   * @return True if this user's password is expired
   */
  public boolean getPasswordExpired() {
    return pwexpired;
  }

  /**
   * Gets the time zone.
   *
   * @return The time zone
   */
  public String getTimeZone() {
    return tzone;
  }

  /**
   * Gets the date format.
   *
   * @return The date format
   */
  public String getDateFormat() {
    return datefmt;
  }

  /**
   * Gets the priority flag.
   *
   * @return The priority flag
   */
  public boolean getPriority() {
    return priority;
  }

  /**
   * Gets the locale.
   *
   * @return The locale
   */
  public String getLocale() {
    return lang;
  }

  /**
   * Gets the data key.
   *
   * @return The data key
   */
  public String getDataKey() {
    return dataKey;
  }

  /**
   * Gets the data value represented as a hex string.
   *
   * @return The data value represented as a hex string
   */
  public String getDataHex() {
    return dataHex;
  }

  /**
   * Gets the data value represented as an array of bytes.
   *
   * @return The data value represented as an array of bytes
   */
  public byte[] getDataBytes() {
    // Decodes on every call from the stored hex, so each call does the conversion again and the
    // stored hex is the only state.
    return Hex.hexStringToBytes(dataHex);
  }

  /**
   * Gets the LDAP flag.
   *
   * @return The LDAP flag
   */
  public boolean getLdap() {
    return ldap;
  }

  /**
   * Determines if this user is the root user.
   *
   * @return True if this user is the root user
   */
  public boolean getIsRoot() {
    return isRoot(uuid);
  }

  /**
   * Gets the last user modification timestamp.
   *
   * @return The last user modification timestamp
   */
  public String getModified() {
    return modified;
  }

  /**
   * Gets the UserType object for this user
   *
   * @return The UserType object for this user
   */
  public UserType getUserType() {
    return userType;
  }

  /**
   * Gets the last failed login count value for this user.
   *
   * @return The last failed login count value
   */
  public int getFailCount() {
    return failCount;
  }

  /**
   * Gets the failed state value for this user.
   *
   * @return The failed state value
   */
  public int getFailState() {
    return failState;
  }

  /**
   * Gets the failed state timestamp for this user.
   *
   * @return The failed state timestamp
   */
  public int getFailStamp() {
    return failStamp;
  }

  /**
   * Sets the UUID of the authentication type associated with this user.
   *
   * @param newAuthTypeUuid The UUID of the authentication type associated with this user
   */
  public void setAuthTypeUuid(String newAuthTypeUuid) {
    this.authTypeUuid = newAuthTypeUuid;
  }

  /**
   * Sets the level hint value for this user.
   *
   * @param levelHint The level hint value
   */
  public void setLevelHint(int levelHint) {
    this.levelHint = levelHint;
  }

  /**
   * Sets the name of this user.
   *
   * @param name The name of this user
   */
  public void setName(String name) {
    this.name = name;
  }

  /**
   * Sets the domain of this user.
   *
   * @param domain The domain of this user
   */
  public void setDomain(String domain) {
    this.domain = domain;
  }

  /**
   * Sets the email address of this user.
   *
   * @param email The email address of this user
   */
  public void setEmail(String email) {
    // Email is never stored as null; a null argument becomes the empty string, which diff and
    // serialization then see.
    this.email = email == null ? "" : email;
  }

  /**
   * Sets the login name of this user.
   *
   * @param login The login name of this user
   */
  public void setLogin(String login) {
    this.login = login;
  }

  /**
   * Sets the password of this user.
   *
   * @param password The password of this user
   */
  public void setPassword(String password) {
    this.password = password;
  }

  /**
   * Sets the maximum number of builds for this user.
   *
   * @param maxbuilds The maximum number of builds for this user
   */
  public void setMaxBuilds(int maxbuilds) {
    this.maxbuilds = maxbuilds;
  }

  /**
   * Sets the last password update timestamp.
   *
   * @param pupdate The last password update timestamp
   */
  public void setPasswordUpdated(int pupdate) {
    this.pupdate = pupdate;
  }

  /**
   * Set if this user's password expires.
   *
   * @param pexpire Boolean value; yes if the password of this user expires
   */
  public void setPasswordExpires(boolean pexpire) {
    this.pexpire = pexpire;
  }

  /**
   * Set if this user's password is expired.
   *
   * @param pwexpired Boolean value; yes if the password of this user is expired
   */
  public void setPasswordExpired(boolean pwexpired) {
    this.pwexpired = pwexpired;
  }

  /**
   * Sets the time zone.
   *
   * @param tzone The time zone
   */
  public void setTimeZone(String tzone) {
    this.tzone = tzone;
  }

  /**
   * Sets the date format.
   *
   * @param datefmt The date format
   */
  public void setDateFormat(String datefmt) {
    this.datefmt = datefmt;
  }

  /**
   * Sets the priority flag.
   *
   * @param priority The priority flag
   */
  public void setPriority(boolean priority) {
    this.priority = priority;
  }

  /**
   * Sets the locale.
   *
   * @param locale The locale
   */
  public void setLocale(String locale) {
    this.lang = locale;
  }

  /**
   * Sets the data key.
   *
   * @param dataKey The data key
   */
  public void setDataKey(String dataKey) {
    this.dataKey = dataKey;
  }

  /**
   * Sets the data value as a <code>String</code>.
   *
   * @param data The data value as a <code>String</code>
   */
  public void setData(String data) {
    // Input that already passes Hex.isValid is stored verbatim, so a plain string that happens to
    // look like hex is not encoded again.
    if (data == null) {
      dataHex = null;
    } else if (Hex.isValid(data)) {
      dataHex = data;
    } else {
      dataHex = Hex.stringToHex(data);
    }
  }

  /**
   * Sets the data value as a <code>String</code> hex value.
   *
   * @param dataHex The data value as a <code>String</code> hex value
   */
  public void setDataHex(String dataHex) {
    // Hex text needs two characters per byte, so an odd length, such as 5, is rejected before it
    // is stored; null is allowed and clears the data.
    if (dataHex != null && (dataHex.length() & 1) != 0) {
      throw new IllegalArgumentException("dataHex has " + dataHex.length() + " chars?!");
    } else {
      this.dataHex = dataHex;
    }
  }

  /**
   * Sets the data value as an array of bytes.
   *
   * @param dataBytes The data value as an array of bytes
   */
  public void setDataBytes(byte[] dataBytes) {
    dataHex = Hex.bytesToHexString(dataBytes);
  }

  /**
   * Sets the LDAP flag.
   *
   * @param ldap The LDAP flag
   */
  public void setLdap(boolean ldap) {
    this.ldap = ldap;
  }

  /**
   * Sets the root flag for this user.
   * <p>
   * Ignored.
   *
   * @param isRoot The root flag for this user
   */
  @SuppressWarnings("unused")
  public void setIsRoot(boolean isRoot) {
  }

  /**
   * Sets the last user modification timestamp.
   *
   * @param modified The last user modification timestamp
   */
  public void setModified(String modified) {
    this.modified = modified;
  }

  /**
   * Sets the UserType object for this user.
   *
   * @param _userType The UserType object for this user
   */
  public void setUserType(UserType _userType) {
    userType = _userType;
  }

  /**
   * Sets the last failed login count value for this user.
   *
   * @param _failCount The last failed login count value
   */
  public void setFailCount(int _failCount) {
    failCount = _failCount;
  }

  /**
   * Sets the failed state value for this user.
   *
   * @param _failState The failed state value
   */
  public void setFailState(int _failState) {
    failState = _failState;
  }

  /**
   * Sets the failed state timestamp for this user.
   *
   * @param _failStamp The failed state timestamp
   */
  public void setFailStamp(int _failStamp) {
    failStamp = _failStamp;
  }

  /**
   * Diffs this user with another, reporting each changed field.
   *
   * @param after The second user (the result of some operation)
   * @param cb    A callback to produce changes one by one
   */
  public void diff(UserDBO after, final Diffable.DiffCallback cb) {
    // Field order here fixes the order in which changes reach the callback; password, LDAP,
    // modified and the fail counters are never reported.
    DiffContext diff = new DiffContext(cb);
    diff.diff("LevelHint", getLevelHint(), after.getLevelHint());
    diff.diff("Name", getName(), after.getName());
    diff.diff("Domain", getDomain(), after.getDomain());
    diff.diff("Email", getEmail(), after.getEmail());
    diff.diff("Login", getLogin(), after.getLogin());
    diff.diff("MaxBuilds", getMaxBuilds(), after.getMaxBuilds());
    diff.diff("PasswordUpdated", getPasswordUpdated(), after.getPasswordUpdated());
    diff.diff("PasswordExpires", getPasswordExpires(), after.getPasswordExpires());
    diff.diff("PasswordExpired", getPasswordExpired(), after.getPasswordExpired());
    diff.diff("TimeZone", getTimeZone(), after.getTimeZone());
    diff.diff("DateFormat", getDateFormat(), after.getDateFormat());
    diff.diff("Priority", getPriority(), after.getPriority());
    diff.diff("Locale", getLocale(), after.getLocale());
    String hex = getDataHex();
    String afterHex = after.getDataHex();
    // Raw data is compared through diffSecure only when both sides have it; otherwise only the
    // data keys are compared, so a change between null and non-null data is reported only if the
    // keys differ.
    if (hex != null && afterHex != null) {
      diff.diffSecure("Data", hex, afterHex);
    } else {
      diff.diff("Data", getDataKey(), after.getDataKey());
    }
    diff.diff("AuthType", getAuthTypeUuid(), after.getAuthTypeUuid());
    diff.diff("UserType", getUserType(), after.getUserType());
  }

  /**
   * Overrides default implementation.
   *
   * @return String representation
   */
  @Override
  public String toString() {
    // The output includes dataHex, so anything that logs a user also logs the stored data value.
    return new StringBuilder(256)
        .append(getClass().getSimpleName())
        .append('[')
        .append("uuid=").append(getUuid())
        .append(",levelHint=").append(getLevelHint())
        .append(",name=").append(getName())
        .append(",domain=").append(getDomain())
        .append(",email=").append(getEmail())
        .append(",login=").append(getLogin())
        .append(",maxBuilds=").append(getMaxBuilds())
        .append(",passwordUpdated=").append(getPasswordUpdated())
        .append(",passwordExpires=").append(getPasswordExpires())
        .append(",passwordExpired=").append(getPasswordExpired())
        .append(",timeZone=").append(getTimeZone())
        .append(",dateFormat=").append(getDateFormat())
        .append(",priority=").append(getPriority())
        .append(",locale=").append(getLocale())
        .append(",dataKey=").append(getDataKey())
        .append(",dataHex=").append(getDataHex())
        .append(",ldap=").append(getLdap())
        .append(",isRoot=").append(getIsRoot())
        .append(",authTypeUuid=").append(getAuthTypeUuid())
        .append(",modified=").append(getModified())
        .append(",userType=").append(getUserType())
        .append(",failCount=").append(getFailCount())
        .append(",failState=").append(getFailState())
        .append(",failStamp=").append(getFailStamp())
        .append(']')
        .toString();
  }

  /**
   * Serializes this object to a 20-element <code>Object[]</code>.
   *
   * @return The serialized form of this object (the <code>Object[]</code>)
   */
  private Object[] toArrayV1() {
    // Element positions are the wire format and must match fromArrayV1 index for index; 20
    // elements, with booleans written as YES or NO.
    return new Object[]{
        getUuid(),
        getLevelHint(),
        getName(),
        getDomain(),
        getEmail(),
        getLogin(),
        getPassword(),
        getMaxBuilds(),
        getPasswordUpdated(),
        getPasswordExpires() ? YES : NO,
        getPasswordExpired() ? YES : NO,
        getTimeZone(),
        getDateFormat(),
        getPriority() ? YES : NO,
        getLocale(),
        getDataHex(),
        getLdap() ? YES : NO,
        getIsRoot() ? YES : NO,
        getAuthTypeUuid(),
        getModified()
    };
  }

  /**
   * Deserializes the provided 20-element <code>Object[]</code> into this user object.
   *
   * @param data  The serialized form of this object (the <code>Object[]</code>)
   * @return this object, after values have been deserialized
   * @throws APIException if data is <code>null</code> or has an unexpected number of elements
   */
  private UserDBO fromArrayV1(Object[] data) throws APIException {
    checkArray(20, data);
    // Each element falls back to the current field value when conversion fails, so reading into a
    // reused object can keep stale values.
    setUuid(TextUtils.toString(data[0], getUuid()));
    setLevelHint(TextUtils.toInt(data[1], getLevelHint()));
    setName(TextUtils.toString(data[2], getName()));
    setDomain(TextUtils.toString(data[3], getDomain()));
    setEmail(TextUtils.toString(data[4], getEmail()));
    setLogin(TextUtils.toString(data[5], getLogin()));
    // Password and data fall back to null rather than the current value, so they never carry over
    // from a previous read.
    setPassword(TextUtils.toString(data[6], null));
    setMaxBuilds(TextUtils.toInt(data[7], getMaxBuilds()));
    setPasswordUpdated(TextUtils.toInt(data[8], getPasswordUpdated()));
    setPasswordExpires(TextUtils.toBoolean(data[9], getPasswordExpires()));
    setPasswordExpired(TextUtils.toBoolean(data[10], getPasswordExpired()));
    setTimeZone(TextUtils.toString(data[11], getTimeZone()));
    setDateFormat(TextUtils.toString(data[12], getDateFormat()));
    setPriority(TextUtils.toBoolean(data[13], getPriority()));
    setLocale(TextUtils.toString(data[14], getLocale()));
    setDataHex(TextUtils.toString(data[15], null));
    // Element 17 (the root flag) is skipped on read, because root status is derived from the UUID.
    setLdap(TextUtils.toBoolean(data[16], getLdap()));
    setAuthTypeUuid(TextUtils.toString(data[18], getAuthTypeUuid()));
    setModified(TextUtils.toString(data[19], getModified()));
    return this;
  }

  /**
   * Serializes this object to a 24-element <code>Object[]</code>.
   *
   * @return The serialized form of this object (the <code>Object[]</code>)
   */
  private Object[] toArrayV2011A() {
    // Same first 20 elements as V1, then userType, failCount, failState and failStamp at positions
    // 20 to 23.
    return new Object[]{
        getUuid(),
        getLevelHint(),
        getName(),
        getDomain(),
        getEmail(),
        getLogin(),
        getPassword(),
        getMaxBuilds(),
        getPasswordUpdated(),
        getPasswordExpires() ? YES : NO,
        getPasswordExpired() ? YES : NO,
        getTimeZone(),
        getDateFormat(),
        getPriority() ? YES : NO,
        getLocale(),
        getDataHex(),
        getLdap() ? YES : NO,
        getIsRoot() ? YES : NO,
        getAuthTypeUuid(),
        getModified(),
        getUserType(),
        getFailCount(),
        getFailState(),
        getFailStamp()
    };
  }

  /**
   * Deserializes the provided 24-element <code>Object[]</code> into this user object.
   *
   * @param data  The serialized form of this object (the <code>Object[]</code>)
   * @return this object, after values have been deserialized
   * @throws APIException if data is <code>null</code> or has an unexpected number of elements
   */
  private UserDBO fromArrayV2011A(Object[] data) throws APIException {
    checkArray(24, data);
    setUuid(TextUtils.toString(data[0], getUuid()));
    setLevelHint(TextUtils.toInt(data[1], getLevelHint()));
    setName(TextUtils.toString(data[2], getName()));
    setDomain(TextUtils.toString(data[3], getDomain()));
    setEmail(TextUtils.toString(data[4], getEmail()));
    setLogin(TextUtils.toString(data[5], getLogin()));
    setPassword(TextUtils.toString(data[6], null));
    setMaxBuilds(TextUtils.toInt(data[7], getMaxBuilds()));
    setPasswordUpdated(TextUtils.toInt(data[8], getPasswordUpdated()));
    setPasswordExpires(TextUtils.toBoolean(data[9], getPasswordExpires()));
    setPasswordExpired(TextUtils.toBoolean(data[10], getPasswordExpired()));
    setTimeZone(TextUtils.toString(data[11], getTimeZone()));
    setDateFormat(TextUtils.toString(data[12], getDateFormat()));
    setPriority(TextUtils.toBoolean(data[13], getPriority()));
    setLocale(TextUtils.toString(data[14], getLocale()));
    setDataHex(TextUtils.toString(data[15], null));
    setLdap(TextUtils.toBoolean(data[16], getLdap()));
    setAuthTypeUuid(TextUtils.toString(data[18], getAuthTypeUuid()));
    setModified(TextUtils.toString(data[19], getModified()));
    // UserType.fromObject returns null for a non-String element, so userType can become null here
    // instead of keeping NORMAL.
    setUserType(UserType.fromObject(data[20]));
    setFailCount(TextUtils.toInt(data[21], getFailCount()));
    setFailState(TextUtils.toInt(data[22], getFailState()));
    setFailStamp(TextUtils.toInt(data[23], getFailStamp()));
    return this;
  }

  /** {@inheritDoc} */
  @Override
  public Object[] toArray() {
    return toArrayV2011A();
  }

  /** {@inheritDoc} */
  @Override
  public Object[] toArray(Version version) throws APIException {
    // Clients at V2011A or later get the 24-element form; any earlier version gets the 20-element
    // form without type and fail fields.
    return version.ordinal() >= Version.V2011A.ordinal() ? toArrayV2011A() : toArrayV1();
  }

  /** {@inheritDoc} */
  @Override
  public UserDBO fromArray(Object[] data) throws APIException {
    return fromArrayV2011A(data);
  }

  /** {@inheritDoc} */
  @Override
  public UserDBO fromArray(Object[] data, Version version) throws APIException {
    // Must pick the same layout as toArray(Version) for a given version, or checkArray rejects the
    // element count.
    return version.ordinal() >= Version.V2011A.ordinal() ? fromArrayV2011A(data) : fromArrayV1(data);
  }

  /** Describes the different user types. */
  public static enum UserType {

    /** Represents a regular user. */
    NORMAL('N'),

    /** Represents a read only user. This user is not allowed to change anything. */
    READ_ONLY('R'),

    /** Represents an API user. This user is expected to login only through APIs. */
    API_ONLY('A');

    /** Represents a character code to be stored in the database. */
    public final char code;

    /**
     * @param code  A character code to be stored in the database
     */
    private UserType(char code) {
      this.code = code;
    }

    /**
     * Gets the <code>UserType</code> for the provided code.
     *
     * @param c the character code
     * @return The <code>UserType</code> for the provided code
     */
    public static UserType fromDB(char c) {
      // Maps the single-character database codes used in the constructors back to constants; any
      // other character throws.
      switch(c) {
      case 'N': return NORMAL;
      case 'R': return READ_ONLY;
      case 'A': return API_ONLY;
      default: throw new IllegalArgumentException("Invalid character provided : " + c);
      }
    }

    /**
     * Checks whether this user type can have an active shared session.
     * 
     * @return true if allowed, false otherwise
     */
    public boolean isSharedSessionAllowed() {
      return this == API_ONLY;
    }

    /**
     * Checks whether this user type is read-only and cannot perform any modification.
     * 
     * @return true if read-only, false otherwise
     */
    public boolean isReadOnly() {
      return this == READ_ONLY;
    }

    /**
     * Converts a serialized form object to a <code>UserType</code>.
     *
     * @param obj The serialized form object (the serialized <code>UserType</code>)
     * @return A <code>UserType</code> object; <code>null</code> if the input object is not a
     *         <code>String</code>
     * @throws APIException
     *           if there is no UserType for the serialized form of the input object
     */
    public static UserType fromObject(Object obj) throws APIException {
      // Unlike fromDB, this resolves the serialized form through TextUtils.toEnum on the String,
      // not through the one-character code.
      return obj instanceof String ? TextUtils.toEnum(UserType.class, (String) obj) : null;
    }
  }
}
