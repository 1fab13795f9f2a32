/*
 * Holds one scheduled-job row: project and owner IDs, an environment group ID and text, an Active
 * mode, five schedule fields from minute to day of week kept as strings, integer fired and
 * next-run values, a selector ID and a build class name. A record counts as live once it has a
 * positive cron ID. fromArray fills the fields from a 16-column row in the same order toArray
 * emits them, giving each converter the current value as its second argument. The nested Active
 * enum maps between its constants and their one-character codes or strings.
 */
package com.brinonix.services.common.dbo;

import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.text.TextUtils;

/**
 * static DBO for CRON records.
 * 
 */
public class CronDBO extends DBObject
{
	public static final String TYPE_KEY = "Cron";
	
	public CronDBO()
	{
	}

	/* (non-Javadoc)
	 * @see com.brinonix.services.common.dbo.DBObject#getTypeKey()
	 */
	@Override
	public String getTypeKey()
	{
		return TYPE_KEY;
	}

	/* (non-Javadoc)
	 * @see com.brinonix.services.common.dbo.DBObject#isLive()
	 */
	@Override
	public boolean isLive() { return cronId > 0; }

	//========================================================================
	// Fields
	//========================================================================

	private int cronId = 0;
	public int getCronId() { return cronId; }

	private String description = "";
	public String getDescription() { return description; }

	private int projectId = 0;
	public int getProjectId() { return projectId; }

	private int ownerId = 0;
	public int getOwnerId() { return ownerId; }

	private int environmentGroupId = 0;
	public int getEnvironmentGroupId() { return environmentGroupId; }

	/**
	 * Set and read only through setEnvKey and getEnvKey; the row arrays carry the environment text
	 * but not this key.
	 */
	private String environmentStoreKey = "";
	public String getEnvKey() { return environmentStoreKey; }

	private String environmentText = "";
	public String getEnvText() { return environmentText; }

	/**
	 * Defaults to YES, and setActive ignores null, so a row whose active column does not convert
	 * leaves YES or the last value in place.
	 */
	private Active active = Active.YES;
	public static enum Active
	{
		YES('Y'),
		NO('N'),
		ONCE('O');
		
		/**
		 * One-character code for each constant, matching the characters fromDB accepts.
		 */
		public final char code;
		
		public static final Class<Active> CLASS = Active.class;
		
        Active(char code) { this.code = code; }
        
        /**
         * Maps a stored character to a constant; any character other than Y, N or O, e.g. 'X',
         * falls back to NO instead of failing.
         */
        public static Active fromDB(char code)
        {
        	switch (code)
        	{
        	case 'Y':
        		return YES;
        	case 'N':
        		return NO;
        	case 'O':
        		return ONCE;
        	default:
        		return NO;
        	}
        }
        
		// non-String values yield null
		static public Active fromObject(Object o)
			throws APIException
		{
			// A Character or any other non-String gives null, which setActive then ignores.
			if (!(o instanceof String))
				return null;
			
			return TextUtils.toEnum(CLASS, (String)o);
		}
	}
	public Active getActive() { return active; }

	/**
	 * Schedule fields are kept as plain strings; nothing in this class parses or validates them.
	 */
	private String minute = "";
	public String getMinute() { return minute; }
	
	private String hour = "";
	public String getHour() { return hour; }

	private String dayOfMonth = "";
	public String getDayOfMonth() { return dayOfMonth; }

	private String month = "";
	public String getMonth() { return month; }

	private String dayOfWeek = "";
	public String getDayOfWeek() { return dayOfWeek; }

	private int fired = 0;
	public int getFired() { return fired; }
	
	private int nextRun = 0;
	public int getNextRun() { return nextRun; }

	private String selectorId = "";
	public String getSelectorId() { return selectorId; }

	private String buildClass = "";
	public String getBuildClass() { return buildClass; }

	//========================================================================
	// Mutator methods
	//========================================================================

	public void setCronId(int cronId) { this.cronId = cronId; }

	public void setDescription(String description) { this.description = description; }

	public void setProjectId(int projectId) { this.projectId = projectId; }

	public void setOwnerId(int ownerId) { this.ownerId = ownerId; }

	public void setEnvironmentGroupId(int environmentGroupId) { this.environmentGroupId = environmentGroupId; }

	public void setEnvKey(String environmentStoreKey) { this.environmentStoreKey = environmentStoreKey; }

	public void setEnvText(String environmentText) { this.environmentText = environmentText; }

	/* null leaves the current value unchanged */
	public void setActive(Active active) { if (active != null) this.active = active; }

	public void setMinute(String minute) { this.minute = minute; }
	
	public void setHour(String hour) { this.hour = hour; }

	public void setDayOfMonth(String dayOfMonth) { this.dayOfMonth = dayOfMonth; }

	public void setMonth(String month) { this.month = month; }

	public void setDayOfWeek(String dayOfWeek) { this.dayOfWeek = dayOfWeek; }

	public void setFired(int fired) { this.fired = fired; }
	
	public void setNextRun(int nextRun) { this.nextRun = nextRun; }

	public void setSelectorId(String selectorId) { this.selectorId = selectorId; }

	public void setBuildClass(String buildClass) { this.buildClass = buildClass; }

	//========================================================================
	// DBObject methods
	//========================================================================
	
	@Override
	public String toString()
	{
		String name = getClass().getName();
		// Keeps the text after the last dot, e.g. com.brinonix.services.common.dbo.CronDBO becomes
		// CronDBO; with no dot, lastIndexOf gives -1 and the whole name is kept.
		name = name.substring(name.lastIndexOf('.') + 1);
		StringBuilder builder = new StringBuilder(name);
		builder.append('[');
		builder.append("cronId=" + getCronId() + ", ");
		builder.append("desc=" + getDescription() + ", ");
		builder.append("projectId=" + getProjectId() + ", ");
		builder.append("ownerId=" + getOwnerId() + ", ");
		builder.append("envId=" + getEnvironmentGroupId() + ", ");
		builder.append("envStoreKey=" + getEnvKey() + ", ");
		builder.append("envStoreText=" + getEnvText() + ", ");
		builder.append("active=" + getActive() + ", ");
		builder.append("minute=" + getMinute() + ", ");
		builder.append("hour=" + getHour() + ", ");
		builder.append("dom=" + getDayOfMonth() + ", ");
		builder.append("month=" + getMonth() + ", ");
		builder.append("dow=" + getDayOfWeek() + ", ");
		builder.append("fired=" + getFired() + ", ");
		builder.append("nextRun=" + getNextRun() + ", ");
		builder.append("selectorId=" + getSelectorId() + ", ");
		builder.append("class=" + getBuildClass() + ']');
	
		return builder.toString();
	}
	
	@Override
	public CronDBO fromArray(Object[] data)
		throws APIException
	{
		// The row must have exactly 16 columns, or checkArray throws a malformed error naming both
		// counts.
		checkArray(16, data);
		
		setCronId(TextUtils.toInt(data[0], getCronId()));
		setDescription(TextUtils.toString(data[1], getDescription()));
		setProjectId(TextUtils.toInt(data[2], getProjectId()));
		setOwnerId(TextUtils.toInt(data[3], getOwnerId()));
		setEnvironmentGroupId(TextUtils.toInt(data[4], getEnvironmentGroupId()));
		// Column 5 is the environment text; the environment group ID is column 4 and the store key
		// has no column.
		setEnvText(TextUtils.toString(data[5], getEnvText()));
		// Unlike the other columns, no current value is passed in here; a null from fromObject
		// keeps active unchanged through setActive.
		setActive(Active.fromObject(data[6]));
		setMinute(TextUtils.toString(data[7], getMinute()));
		setHour(TextUtils.toString(data[8], getHour()));
		setDayOfMonth(TextUtils.toString(data[9], getDayOfMonth()));
		setMonth(TextUtils.toString(data[10], getMonth()));
		setDayOfWeek(TextUtils.toString(data[11], getDayOfWeek()));
		setFired(TextUtils.toInt(data[12], getFired()));
		setNextRun(TextUtils.toInt(data[13], getNextRun()));
		setSelectorId(TextUtils.toString(data[14], getSelectorId()));
		setBuildClass(TextUtils.toString(data[15], getBuildClass()));
		
		return this;
	}
	
	@Override
	public Object[] toArray()
	{
		// Same 16-column order that fromArray reads; column 6 holds the Active constant itself.
		return new Object[] {
			getCronId(),
			getDescription(),
			getProjectId(),
			getOwnerId(),
			getEnvironmentGroupId(),
			getEnvText(),
			getActive(),
			getMinute(),
			getHour(),
			getDayOfMonth(),
			getMonth(),
			getDayOfWeek(),
			getFired(),
			getNextRun(),
			getSelectorId(),
			getBuildClass(),
		};
	}
}
