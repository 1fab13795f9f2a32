package com.brinonix.services.common.dbo;

import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.text.Localizer;
import com.brinonix.services.common.text.TextUtils;

import java.util.List;

/**
 * Message data object. This represents the content of one row in the MESSAGE
 * table.
 */
public class MessageDBO
  extends DBObject
{

  public static final Class<MessageDBO> CLASS = MessageDBO.class;
  public static final String TYPE_KEY = "Message"; //$NON-NLS-1$

  private static Localizer localizer = Localizer.Generic.INSTANCE;
  /**
   * Shared zero-length array used whenever a message has no arguments, so args is never null after
   * setArgs or fromArray.
   */
  public static final String EMPTY[] = new String[0];
  private int timestamp     = 0;
  private int userId        = 0;
  private int processId     = 0;

  private Severity    severity   = Severity.INFO;
  private String      type       = ""; //$NON-NLS-1$
  private String      messageKey = ""; //$NON-NLS-1$
  private String      args[]     = EMPTY;
  private String      dataKey    = null;
  private int         indirectionMask = 0;

  /**
   * Create a new instance to be filled by a caller.
   */
  public MessageDBO()
  {
  }

  /**
   * Create a new instance of this class with the given parameters. The
   * timestamp is set to the current time.
   *
   * @param sev   The severity of the message, for which a filter may later be
   *              applied to select like-types.
   * @param key   The message key to identify this message precisely.
   * @param args  Any variadic substitution arguments for message templates in
   *              the given locale. The list is optional.
   */
  public MessageDBO( Severity sev, String key, String... args )
  {
    // The varargs array is stored as given, so a caller passing an explicit array shares it with
    // this object.
    this.severity   = sev;
    this.messageKey = key;
    this.args       = args;
    // Seconds since the epoch, truncated to int; for example 1700000000123 ms becomes 1700000000.
    this.timestamp  = (int) (System.currentTimeMillis() / 1000L);
  }
  
  public static Localizer getLocalizer()
  {
    return localizer;
  }
  
  public static void setLocalizer(Localizer lcd)
  {
    localizer = lcd;
  }

  public String[] getArgs()
  {
    return args;
  }

  public String getDataKey()
  {
    return dataKey;
  }

  public int getIndirectionMask() {
	  return indirectionMask;
  }
  
  public String getMessageKey()
  {
    return messageKey;
  }

  public int getProcessId()
  {
    return processId;
  }

  public Severity getSeverity()
  {
    return severity;
  }

  @Override
  public String getTypeKey() {
	  return TYPE_KEY;
  }
  
  public int getTimestamp()
  {
    return timestamp;
  }

  public String getType()
  {
    return type;
  }

  public int getUserId()
  {
    return userId;
  }

  @Override
  public boolean isLive() {
	  return true;
  }
  
  /**
   * Renders this message through the current localizer.
   *
   * @return  A translation (or not) of this message object into a meaningful
   *          string representation.
   */
  public String translate()
  {
    // Uses the class-wide localizer, so a setLocalizer call changes the output of every message,
    // including ones already built.
    return localizer.render(this);
  }

  /**
   * Set the message parameter substitution arguments.
   *
   * @param args  The arguments to set; <code>null</code> clears them.
   */
  public void setArgs( String[] args )
  {
    this.args = ( args == null ) ? EMPTY : args;
  }

  /**
   * Set the substitution arguments from a list of strings.
   *
   * @param args  A list object containing the set of values; it is copied
   *              into an array. <code>null</code> clears the arguments.
   */
  public void setArgs(List<String> args)
  {
    this.args = ( args == null ) ? EMPTY : args.toArray(new String[args.size()]);
  }
  
  public void setDataKey(String dataKey)
  {
    this.dataKey = dataKey;
  }

  public void setIndirect(int n)
  {
    // Bits outside 0..31 are ignored, because an int mask only has 32 positions; setIndirect(2)
    // turns on 4.
    if (0 <= n  &&  n < 32)
      indirectionMask |= (1 << n);
  }
  
  public void setIndirectionMask(int n)
  {
    this.indirectionMask = n;
  }
  
  public void setMessageKey(String messageKey)
  {
    this.messageKey = messageKey;
  }

  public void setProcessId(int processId)
  {
    this.processId = processId;
  }

  public void setSeverity(Severity severity)
  {
    // A null severity is ignored and the previous value is kept; fromArray relies on this when
    // fromObject returns null.
    if (null != severity)
      this.severity = severity;
  }

  public void setTimestamp(int timestamp)
  {
    this.timestamp = timestamp;
  }

  public void setTimestamp()
  {
    timestamp = (int) (System.currentTimeMillis() / 1000L);
  }

  public void setType(String type)
  {
    this.type = type;
  }

  public void setUserId(int userId)
  {
    this.userId = userId;
  }

  public static void sanityCheckUserId(int id) throws APIException
  {
    if (id < 0)
      throw APIException.invalid( TYPE_KEY, "ID" ); //$NON-NLS-1$
  }
  
  public static void sanityCheckProcessId(int id) throws APIException
  {
    if (id < 0)
      throw APIException.invalid( "Process", "ID" );
  }
  
  /* (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString()
  {
    StringBuilder buf = new StringBuilder( "Message[" ); //$NON-NLS-1$

    buf.append("timestamp="  + getTimestamp()  + ", " ); //$NON-NLS-1$
    buf.append("userId="     + getUserId()     + ", " ); //$NON-NLS-1$
    buf.append("processId="  + getProcessId()  + ", " ); //$NON-NLS-1$
    buf.append("severity="   + getSeverity()   + ", " ); //$NON-NLS-1$
    buf.append("type="       + getType()       + ", " ); //$NON-NLS-1$
    buf.append("messageKey=" + getMessageKey() + ", " ); //$NON-NLS-1$
    buf.append("args={" + TextUtils.join('|', getArgs()) + "}, " ); //$NON-NLS-1$
    buf.append("indirectionMask=" + getIndirectionMask() + ", " );
    buf.append("dataKey="    + getDataKey()    + ']' ); //$NON-NLS-1$

    return buf.toString();
  }

  /* (non-Javadoc)
   * @see com.brinonix.services.common.dbo.DBObject#fromArray(java.lang.Object[])
   */
  @Override
  public MessageDBO fromArray(Object[] data) throws APIException
  {
    // The row layout is eight values in the same order that toArray writes; dataKey is not part of
    // it.
    checkArray(8, data);
    // Each value that cannot be converted falls back to the current field value, so a partly
    // filled row leaves the other fields as they were.
    setTimestamp(    TextUtils.toInt(    data[0], getTimestamp())); //$NON-NLS-1$
    setUserId(       TextUtils.toInt(    data[1], getUserId())); //$NON-NLS-1$
    setProcessId(    TextUtils.toInt(    data[2], getProcessId())); //$NON-NLS-1$
    setSeverity(     Severity.fromObject(data[3])); //$NON-NLS-1$
    setType(         TextUtils.toString( data[4], getType())); //$NON-NLS-1$
    setMessageKey(   TextUtils.toString( data[5], getMessageKey())); //$NON-NLS-1$
    
    
    Object o = data[6];
    // Anything other than an Object array, including null, clears the arguments; each element
    // becomes a String, so a null element becomes "null".
    if (o instanceof Object[])
    {
      Object[] ary = (Object[]) o;
      String[] args = new String[ary.length];
      for (int i = 0; i < ary.length; i++)
      {
        args[i] = String.valueOf(ary[i]);
      }
      this.args = args;
    }
    else
    {
      this.args = EMPTY;
    }
    
    // Unlike the other fields, an unreadable mask becomes 0 rather than keeping the current value.
    setIndirectionMask(TextUtils.toInt(data[7], 0));
    return this;
  }

  /* (non-Javadoc)
   * @see com.brinonix.services.common.dbo.DBObject#toArray()
   */
  @Override
  public Object[] toArray()
  {
    // The order here must match the indices that fromArray reads.
    return new Object[] {
      getTimestamp(),
      getUserId(),
      getProcessId(),
      getSeverity(),
      getType(),
      getMessageKey(),
      getArgs(),
      getIndirectionMask()
    };
  }

  
  // Common message types which can be created here; this should keep down the
  // delta between various instances that use the same messages
  
  /**
   * Creates an audit message with the key <code>GenericInUseChild</code>,
   * stating that an object is in use by a referencing object inside a parent
   * object. The three type arguments are marked as indirect.
   *
   * @param objectType       Type of the object in use.
   * @param objectName       Name of the object in use.
   * @param referencingType  Type of the referencing object.
   * @param referencingName  Name of the referencing object.
   * @param parentType       Type of the parent object.
   * @param parentName       Name of the parent object.
   */
  public static MessageDBO inUse(String objectType, String objectName, String referencingType, String referencingName, String parentType, String parentName)
  {
    // Mask 21 is binary 10101, marking arguments 0, 2 and 4 (the three type names) as indirect.
    return message(21, "GenericInUseChild", objectType, objectName, referencingType, referencingName, parentType, parentName);
  }
  
  public static MessageDBO inUse(String objectType, String objectName, String referencingType, String referencingName)
  {
    // Mask 5 is binary 101, marking arguments 0 and 2, the two type names, as indirect.
    return message(5, "GenericInUse", objectType, objectName, referencingType, referencingName);
  }
  
  public static MessageDBO message(int indirectionMask, String key, String... args)
  {
    // Every message built here is an AUDIT message and carries the current time.
    MessageDBO msg = new MessageDBO(Severity.AUDIT, key, args);
    msg.setIndirectionMask(indirectionMask);
    return msg;
  }
  
  /**
   * Define the severity of a message.
   */
  public enum Severity
  {
    ERROR('E'), WARNING('W'), INFO('I'), AUDIT('A');

    public static final Class<Severity> CLASS = Severity.class;
    public final char code;

    private Severity(char dbc)
    {
      code = dbc;
    }

    public static Severity fromDB(char dbc)
    {
      Severity s = ERROR;
      switch (dbc)
      {
        case 'E':
          s = ERROR;
          break;
        case 'W':
          s = WARNING;
          break;
        case 'I':
          s = INFO;
          break;
        case 'A':
          s = AUDIT;
          break;
      }
      return s;
    }

    public static Severity fromObject(Object val) throws APIException
    {
      // Non-string values, including null, give null rather than an exception.
      if (!(val instanceof String))
        return null;
      // The string is matched against the constant names such as "AUDIT", not against the
      // one-letter codes that fromDB reads.
      return TextUtils.toEnum(CLASS, (String) val);
    }

  }

}
