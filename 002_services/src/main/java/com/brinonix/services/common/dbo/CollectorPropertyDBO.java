/*
 * Holds one collector property row: the owning collector ID, a name, a value, a regex,
 * user-defined and dirty flags, a 1-based sequence number and a signed live sequence number. The
 * sign of the live sequence number is the live flag, and CollectorDBO writes plus or minus the
 * position into it as it reorders its list. fromArray and toArray use the same eight-column order,
 * so a row that is read and written back keeps its positions. Copies made by clone start dead and
 * not dirty, and the static sanityCheck overloads validate a collector ID or a sequence number.
 */
package com.brinonix.services.common.dbo;

import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.text.TextUtils;

/**
 * Database object for a collector property record.  Separated from
 * {@link CollectorDBO}, which holds an ordered list of these.
 * 
 */
@SuppressWarnings("serial")
public class CollectorPropertyDBO extends DBObject
{
	public static final String TYPE_KEY = "CollectorProp";
	
	/**
	 * Default constructor for DB table binding.
	 */
	public CollectorPropertyDBO()
	{
	}
	
	/**
	 * Constructor for CollectorPropertyDBO with all non-live fields.
	 * @param collectorId owning collector
	 * @param newPropertyName property name
	 * @param newPropertyValue property value
	 * @param newUserDefined true if the property was manually set by the user
	 * @param newRegEx for discovering properties
	 * @param newDirty dirty flag
	 * @param newSequence sequence number
	 */
	public CollectorPropertyDBO(String collectorId, String newPropertyName, String newPropertyValue,
	                            boolean newUserDefined, String newRegEx, boolean newDirty,
	                            int newSequence)
	{
		// this() runs the empty default constructor, so the field initializers stand; the live
		// sequence number stays 0, so a property built here is not live until a positive live
		// sequence number is set.
		this();
		setCollectorId(collectorId);
		setPropertyName(newPropertyName);
		setPropertyValue(newPropertyValue);
		setUserDefined(newUserDefined);
		setRegex(newRegEx);
		setDirty(newDirty);
		setSequenceNumber(newSequence);
	}

	//========================================================================
	// Type
	//========================================================================
	
	/* (non-Javadoc)
	 * @see com.brinonix.services.common.dbo.DBObject#getTypeKey()
	 */
	@Override
	public String getTypeKey() { return TYPE_KEY; }

	/**
	 * Zero counts as dead, as do negatives; e.g. a live sequence number of -3 is position 3 in a
	 * dead collector, and a fresh property with 0 is also dead.
	 */
	@Override
	public boolean isLive() { return liveSequenceNumber > 0; }
	
	//========================================================================
	// Fields
	//========================================================================
	
	public static final Class<CollectorPropertyDBO> CLASS = CollectorPropertyDBO.class;
	
	private String collectorId = null;
	public String getCollectorId() { return collectorId; }
	
	private String propertyName = null;
	public String getPropertyName() { return propertyName; }
	
	private String propertyValue = null;
	public String getPropertyValue() { return propertyValue; }
	
	/**
	 * Signed value whose magnitude follows the position in the list and whose sign carries
	 * liveness, as read by isLive.
	 */
	private int liveSequenceNumber = 0;
	public int getLiveSequenceNumber() { return liveSequenceNumber; }
	
	private String regex = null;
	public String getRegex() { return regex; }
	
	private boolean userDefined = false;
	public boolean getUserDefined() { return userDefined; }
	
	/**
	 * Starts true for new objects; clone sets it false on its copy.
	 */
	private boolean dirty = true;
	public boolean getDirty() { return dirty; }
	
	/**
	 * 1-based position in the owning collector's list, and the only value equals compares.
	 */
	private int sequenceNumber = 0;
	public int getSequenceNumber() { return sequenceNumber; }
	
	//========================================================================
	// Mutator methods
	//========================================================================

	public void setCollectorId(String collectorId)
	{
		this.collectorId = collectorId;
	}
	
	public void setPropertyName(String propertyName)
	{
		this.propertyName = propertyName;
	}
	
	public void setPropertyValue(String propertyValue)
	{
		this.propertyValue = propertyValue;
	}
	
	public void setLiveSequenceNumber(int newLive)
	{
		liveSequenceNumber = newLive;
	}
	
	public void setRegex(String regex) { this.regex = regex; }
	
	public void setUserDefined(boolean userDefined) { this.userDefined = userDefined; }
	
	public void setDirty(boolean dirty) { this.dirty = dirty; }
	
	public void setSequenceNumber(int newSequence)
	{
		sequenceNumber = newSequence;
	}
	
	//========================================================================
	// DBObject methods
	//========================================================================
	
	/* (non-Javadoc)
	 * @see com.brinonix.services.common.dbo.DBObject#fromArray(Object[])
	 */
	@Override
	public CollectorPropertyDBO fromArray(Object[] data) throws APIException
	{
		// Exactly eight columns, in the order toArray writes them: collector ID, name, value,
		// regex, user flag, dirty flag, sequence, live sequence.
		checkArray(8, data);
		
		// Each converter is given the current field value as its second argument.
		setCollectorId(TextUtils.toString(data[0], getCollectorId()));
		setPropertyName(TextUtils.toString(data[1], getPropertyName()));
		setPropertyValue(TextUtils.toString(data[2], getPropertyValue()));
		setRegex(TextUtils.toString(data[3], getRegex()));
		setUserDefined(TextUtils.toBoolean(data[4], getUserDefined()));
		setDirty(TextUtils.toBoolean(data[5], getDirty()));
		setSequenceNumber(TextUtils.toInt(data[6], getSequenceNumber()));
		setLiveSequenceNumber(TextUtils.toInt(data[7], getLiveSequenceNumber()));
		
		return this;
	}
	
	/* (non-Javadoc)
	 * @see com.brinonix.services.common.dbo.DBObject#toArray()
	 */
	@Override
	public Object[] toArray()
	{
		return new Object[] {
			getCollectorId(),
			getPropertyName(),
			getPropertyValue(),
			getRegex(),
			getUserDefined(),
			getDirty(),
			getSequenceNumber(),
			getLiveSequenceNumber()
		};
	}
	
	/**
	 * Built-in collector property names.
	 */
	public enum BuiltIn
	{
		CPU_ARCH,
		CPU_LOAD,
		CPU_LOAD1,
		CPU_LOAD5,
		CPU_LOAD15,
		CPU_MHZ,
		CPU_MANUFACTURER,
		CPU_MODEL,
		CPU_SERIAL,
		DISK_FREE,
		DISK_TOTAL,
		MEM_FREE,
		MEM_LOAD,
		MEM_PAGESIZE,
		MEM_TOTAL,
		NET_FQDN,
		NET_IFACE,
		NET_IPV,
		NET_IPV4,		// IPv4 Address(es)
		NET_IPV6,		// IPv6 Address(es)
		NET_HWADDR,
		NET_SPEED,
		NUM_CPU,
		OS_HOSTID,
		OS_MACHINE,
		OS_RELEASE,
		OS_SYSNAME,
		OS_VERSION,
		WIN_SERVICEPACK,
		;
		
		public static final Class<BuiltIn> CLASS = BuiltIn.class;
		
		/**
		 * Converts through TextUtils.toEnum using this enum's class.
		 */
		public BuiltIn fromObject(Object o) throws APIException { return TextUtils.toEnum(CLASS, o); }
		
	} /* BuiltIn */
	
	/* Equality is by sequence number only. */
	@Override
	public boolean equals(Object other)
	{
		// Only sequence numbers are compared, so two properties at the same position in different
		// collectors compare equal, and list lookups such as indexOf match by position.
		return other instanceof CollectorPropertyDBO ? getSequenceNumber() == ((CollectorPropertyDBO)other).getSequenceNumber() : false;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		// Uses the full class name including the package, unlike the short names built in CronDBO
		// and DataDBO.
		StringBuilder builder = new StringBuilder(getClass().getName() + '[');
		
		builder.append("seqNumber='" + sequenceNumber + "']");
		builder.append("liveSeqNumber='" + liveSequenceNumber + "']");
		builder.append("collectorId='" + collectorId + "',");
		builder.append("propName='" + propertyName + "',");
		builder.append("propValue='" + propertyValue + "',");
		builder.append("regex='" + regex + "',");
		builder.append("userDef='" + userDefined + "',");
		builder.append("dirty='" + dirty + "'] ");
		
		return builder.toString();
	}
	
	/**
	 * Returns a CollectorPropertyDBO that is a NON-LIVE, non-dirty copy.
	 * @see #isLive()
	 */
	@Override
	public CollectorPropertyDBO clone()
	{
		// The copy keeps owner, name, value, regex, user flag and sequence number, but has dirty
		// false and live sequence 0, so isLive is false; CollectorDBO.copyCollectorProperty may
		// then set the live sequence from the sequence number.
		CollectorPropertyDBO prop = new CollectorPropertyDBO();
		prop.setCollectorId(collectorId);
		prop.setDirty(false);
		prop.setPropertyName(propertyName);
		prop.setPropertyValue(propertyValue);
		prop.setRegex(regex);
		prop.setSequenceNumber(sequenceNumber);
		prop.setUserDefined(userDefined);
		prop.setLiveSequenceNumber(0);
		
		return prop;
	}

	//========================================================================
	// Static methods
	//========================================================================
	
	/*
	 * Rejects an empty collector ID.
	 */
	public static void sanityCheck(String thisCollectorId) throws APIException
	{
		// The error is reported under CollectorDBO's type key, not this class's.
		if (TextUtils.isEmpty(thisCollectorId))
			throw APIException.invalid(CollectorDBO.TYPE_KEY, "ID");
	}
	
	/*
	 * Rejects a sequence number that is not positive.
	 */
	public static void sanityCheck(int thisSequenceId) throws APIException
	{
		// Sequence numbers start at 1, so 0 and negatives fail; e.g. 0 throws badIndex(0).
		if (thisSequenceId <= 0)
			throw APIException.badIndex(thisSequenceId);
	}

    
}
