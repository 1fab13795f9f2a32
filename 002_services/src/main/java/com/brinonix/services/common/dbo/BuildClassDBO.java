/*
 * Holds a build class: uuid, name, level and a maximum build count. It also holds purge settings
 * (a PurgeRule, a day count and a PurgeType) and three chain project uuids labeled purge, enter
 * and exit. fromArray reads a ten-slot array, and toArray writes the same order from uuid through
 * exit chain project uuid. Both enums convert stored codes with fromDB and strings with
 * fromObject. Their setters ignore null, so the fields keep their defaults of ANY_BUILD and
 * EVERYTHING. isLive depends only on a non-empty uuid.
 */
package com.brinonix.services.common.dbo;

import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.text.TextUtils;

public class BuildClassDBO extends UUIDKeyedDBObject
{
    
    public static final String TYPE_KEY = "Class"; //$NON-NLS-1$
	public String getTypeKey() {
		return TYPE_KEY;
	}
	
    public boolean isLive() {
    	return !TextUtils.isEmpty(getUuid());
	}

    /**
     * Exposes the class literal, like the CLASS constants on the enums that are passed to
     * TextUtils.toEnum.
     */
    public static final Class<BuildClassDBO> CLASS = BuildClassDBO.class;

	public static enum PurgeRule {
    	ANY_BUILD("AnyBuild"), //$NON-NLS-1$
		KEEP_PASS("KeepPass"), //$NON-NLS-1$
		ONLY_FAILED("OnlyFailed"), //$NON-NLS-1$
		ONLY_PASSED("OnlyPassed");//$NON-NLS-1$
    	public static final Class<PurgeRule> CLASS = PurgeRule.class;
		public final String code;  
		private PurgeRule(String c) {
    		code = c;
    	}
    	/**
    	 * Compares the stored text against each code. Anything unmatched, including null or
    	 * AnyBuild itself, falls through to ANY_BUILD. For example, OnlyFailed gives ONLY_FAILED
    	 * but onlyfailed gives ANY_BUILD, since equals is case-sensitive.
    	 */
    	public static PurgeRule fromDB(String c) {
    		if (KEEP_PASS.code.equals(c))
    			return KEEP_PASS;
    		if (ONLY_FAILED.code.equals(c))
    			return ONLY_FAILED;
    		if (ONLY_PASSED.code.equals(c))
    			return ONLY_PASSED;
    		return ANY_BUILD;	
    	}
    	public static PurgeRule fromObject(Object obj) throws APIException {
			// Null and non-String input return null, which setPurgeRule ignores.
			if (!(obj instanceof String))
				return null;
			return TextUtils.toEnum(CLASS, (String) obj);
		}
    }

    public static enum PurgeType {
    	CONSOLE_DATA('B'),
    	LOGS_AND_FILES('D'), 
		EVERYTHING('E'),
		FILES('F'),
		LOGS('L'),
    	NOTHING('N');
    	public static final Class<PurgeType> CLASS = PurgeType.class;
		public final char code;  
		private PurgeType(char c) {
    		code = c;
    	}
		/**
		 * Unknown letters fall back to NOTHING, whereas a new object's purgeType starts as
		 * EVERYTHING.
		 */
		public static PurgeType fromDB(char c) {
			switch(c) {
			case 'B': return CONSOLE_DATA;
			case 'D': return LOGS_AND_FILES;
			case 'E': return EVERYTHING;
			case 'F': return FILES;
			case 'L': return LOGS;
			case 'N': return NOTHING;
			default:
				return NOTHING;
		}
    	}
		public static PurgeType fromObject(Object obj) throws APIException {
			// A non-String, such as an existing PurgeType, returns null and so leaves the purge
			// type unchanged in fromArray.
			if (!(obj instanceof String))
				return null;
			return TextUtils.toEnum(CLASS, (String) obj);
		}
    }

    private String name = null;
	private int level = 0;
	/**
	 * maxBuilds and purgeDays both start at 0, and their setters store any value as given, with no
	 * range check.
	 */
	private int maxBuilds = 0;
	private PurgeRule purgeRule = PurgeRule.ANY_BUILD;
	private int purgeDays = 0;
	private PurgeType purgeType = PurgeType.EVERYTHING;
	private String purgeChainProjectUuid = null;
	private String enterChainProjectUuid = null;
	private String exitChainProjectUuid = null;
	
	public String getEnterChainProjectUuid() {
		return enterChainProjectUuid;
	}
	
	public String getExitChainProjectUuid() {
		return exitChainProjectUuid;
	}
    
	public int getLevel() {
		return level;
	}

	public int getMaxBuilds() {
		return maxBuilds;
	}

	public String getName() {
		return name;
	}
	
	public String getPurgeChainProjectUuid() {
		return purgeChainProjectUuid;
	}

	public int getPurgeDays() {
		return purgeDays;
	}

	public PurgeRule getPurgeRule() {
		return purgeRule;
	}

	public PurgeType getPurgeType() {
		return purgeType;
	}

	public void setEnterChainProjectUuid(String enterChainProjectId) {
		this.enterChainProjectUuid = enterChainProjectId;
	}
	
	public void setExitChainProjectUuid(String exitChainProjectId) {
		this.exitChainProjectUuid = exitChainProjectId;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setMaxBuilds(int max) {
		this.maxBuilds = max;
	}
	
	public void setName(String name) {
		this.name = name;
	}

	public void setPurgeChainProjectUuid(String purgeChainProjectId) {
		this.purgeChainProjectUuid = purgeChainProjectId;
	}
	
	public void setPurgeDays(int days) {
		this.purgeDays = days;
	}

	public void setPurgeRule(PurgeRule purgeRule) {
		// Null is skipped, so purgeRule can never be cleared back to null.
		if (null != purgeRule)
			this.purgeRule = purgeRule;
	}

	public void setPurgeType(PurgeType purgeType) {
		if (null != purgeType)
			this.purgeType = purgeType;
	}

	@Override
	public String toString() {
		String cn = getClass().getName();
		cn = cn.substring(cn.lastIndexOf('.')+1);
		StringBuilder sb = new StringBuilder(cn) ; sb.append('[');
		sb.append("uuid=" + getUuid() + ", "); //$NON-NLS-1$ //$NON-NLS-2$
		sb.append("name=" + getName() + ", "); //$NON-NLS-1$ //$NON-NLS-2$
		sb.append("level=" + getLevel() + ", "); //$NON-NLS-1$ //$NON-NLS-2$
		sb.append("maxBuilds=" + getMaxBuilds() + ", "); //$NON-NLS-1$ //$NON-NLS-2$
		sb.append("purgeRule=" + getPurgeRule() + ", "); //$NON-NLS-1$ //$NON-NLS-2$
		sb.append("purgeDays=" + getPurgeDays() + ", "); //$NON-NLS-1$ //$NON-NLS-2$
		sb.append("purgeType=" + getPurgeType() + ", "); //$NON-NLS-1$ //$NON-NLS-2$
		sb.append("purgeChainProjectUuid=" + getPurgeChainProjectUuid() + ", "); //$NON-NLS-1$ //$NON-NLS-2$
		sb.append("enterChainProjectUuid=" + getEnterChainProjectUuid() + ", "); //$NON-NLS-1$ //$NON-NLS-2$
		sb.append("exitChainProjectUuid=" + getExitChainProjectUuid()); //$NON-NLS-1$
		sb.append(']');
		return sb.toString();
	}

	public BuildClassDBO fromArray(Object[] data) throws APIException {
    	checkArray(10, data);
    	// Unlike the other slots, the uuid passes null as its fallback rather than the current
    	// uuid.
    	setUuid(TextUtils.toString(data[0], null));
    	setName(TextUtils.toString(data[1], getName()));
    	setLevel(TextUtils.toInt(data[2], getLevel()));
    	setMaxBuilds(TextUtils.toInt(data[3], getMaxBuilds()));
    	// Enum slots have no fallback argument. A null from fromObject is dropped by the setter,
    	// which keeps the prior value.
    	setPurgeRule(PurgeRule.fromObject(data[4]));
    	setPurgeDays(TextUtils.toInt(data[5], getPurgeDays()));
    	setPurgeType(PurgeType.fromObject(data[6]));
    	// The three chain uuids keep their current values as fallbacks. They occupy slots 7, 8 and
    	// 9 in the order purge, enter, exit, matching toArray.
    	setPurgeChainProjectUuid(TextUtils.toString(data[7], getPurgeChainProjectUuid()));
    	setEnterChainProjectUuid(TextUtils.toString(data[8], getEnterChainProjectUuid()));
    	setExitChainProjectUuid(TextUtils.toString(data[9], getExitChainProjectUuid()));
    	return this;
    }

    public Object[] toArray() {
    	return new Object[] {
    		getUuid(),
    		getName(),
    		getLevel(),
    		getMaxBuilds(),
    		getPurgeRule(),
    		getPurgeDays(),
    		getPurgeType(),
    		getPurgeChainProjectUuid(),
    		getEnterChainProjectUuid(),
    		getExitChainProjectUuid()
    	};
    }
}
