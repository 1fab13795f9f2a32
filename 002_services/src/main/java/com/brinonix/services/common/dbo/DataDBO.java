/*
 * Holds one register data row that belongs either to a project or to a build, with a register
 * name, stamp and data text, plus separate live build ID, live project ID and live register
 * fields. isLive depends only on those three live fields. fromArray reads a nine-column row and
 * uses the build ID to decide whether the project ID or the user ID is taken from it, and toArray
 * writes the same nine columns back.
 */
package com.brinonix.services.common.dbo;

import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.text.TextUtils;

/**
 * static DBO for a register data record.
 * 
 */
public class DataDBO extends DBObject
{
	public static final String TYPE_KEY = "Register";
	
	public DataDBO()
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
	public boolean isLive()
	{
		// Zero passes both ID checks, so with default IDs liveness turns on liveRegister alone:
		// register "r" with both live IDs 0 is live, a live build ID of -1 is dead, and a null
		// live register is dead.
		return getLiveRegister() != null && getLiveProjectId() >= 0 && getLiveBuildId() >= 0;
	}

	/**
	 * Rejects an empty register name as an invalid Name under the Register type key.
	 */
	public static void sanityCheck(String registerName) throws APIException
	{
		if (TextUtils.isEmpty(registerName))
			throw APIException.invalid(DataDBO.TYPE_KEY, "Name");
	}
	
	//========================================================================
	// Fields
	//========================================================================

	private int buildId = 0;
	public int getBuildId() { return buildId; }

	private int liveBuildId = 0;
	public int getLiveBuildId() { return liveBuildId; }

	private int userId = 0;
	public int getUserId() { return userId; }

	private int projectId = 0;
	public int getProjectId() { return projectId; }

	private int liveProjectId = 0;
	public int getLiveProjectId() { return liveProjectId; }

	private String register = "";
	public String getRegister() { return register; }

	/**
	 * Starts null, unlike register which starts empty, so a new object is not live.
	 */
	private String liveRegister = null;
	public String getLiveRegister() { return liveRegister; }

	private int stamp = 0;
	public int getStamp() { return stamp; }

	/**
	 * Set and read only through setDataKey and getDataKey; the row arrays carry the data text but
	 * not this key.
	 */
	private String dataKey = "";
	public String getDataKey() { return dataKey; }

	private String dataText = "";
	public String getDataText() { return dataText; }

	//========================================================================
	// Mutator methods
	//========================================================================

	/**
	 * @see #getBuildId()
	 */
	public void setBuildId(int buildId) { this.buildId = buildId; }

	/**
	 * @see #getDataKey()
	 */
	public void setDataKey(String newDataKey) { dataKey = newDataKey; }
	
	/**
	 * @see #getDataText()
	 */
	public void setDataText(String newText) { dataText = newText; }
	
	/**
	 * @see #getProjectId()
	 */
	public void setProjectId(int projectId) {this.projectId = projectId; }

	/**
	 * @see #getRegister()
	 */
	public void setRegister(String register) { this.register = register; }

	/**
	 * @see #getStamp()
	 */
	public void setStamp(int stamp) { this.stamp = stamp; }

	public void setUserId(int userId) { this.userId = userId; }

	/* * live data * */
	
	/**
	 * @see #getLiveBuildId()
	 */
	public void setLiveBuildId(int liveBuildId) { this.liveBuildId = liveBuildId; }
	
	/**
	 * @see #getLiveProjectId()
	 */
	public void setLiveProjectId(int liveProjectId) { this.liveProjectId = liveProjectId; }

	/**
	 * @see #getLiveRegister()
	 */
	public void setLiveRegister(String liveRegister) { this.liveRegister = liveRegister; }

	//========================================================================
	// DBObject methods
	//========================================================================
	
	@Override
	public String toString()
	{
		String name = getClass().getName();
		name = name.substring(name.lastIndexOf('.') + 1);
		StringBuilder builder = new StringBuilder(name);
		builder.append('[');
		builder.append("buildId=" + getBuildId() + ", ");
		builder.append("projectId=" + getProjectId() + ", ");
		builder.append("userId=" + getUserId() + ", ");
		builder.append("register=" + getRegister() + ", ");
		builder.append("stamp=" + getStamp() + ", ");
		builder.append("dataKey=" + getDataKey() + ", ");
		builder.append("dataText=" + getDataText() + ", ");
		builder.append("liveBuildId=" + getLiveBuildId() + ", ");
		builder.append("liveProjectId=" + getLiveProjectId() + ", ");
		builder.append("liveRegister=" + getLiveRegister() + ']');
	
		return builder.toString();
	}
	
	/* Project ID is read only without a build, user ID only with one. */
	@Override
	public DataDBO fromArray(Object[] data)
		throws APIException
	{
		checkArray(9, data);
		
		// The current build ID is the converter's fallback, and the value set here decides the
		// branch below.
		setBuildId(TextUtils.toInt(data[0], getBuildId()));
		
		// A build ID of 0 means project-owned: project from column 1 and user forced to 0;
		// otherwise project forced to 0 and user from column 2. E.g. {0, 7, 9, ...} gives project
		// 7, user 0, and {12, 7, 9, ...} gives project 0, user 9. The fallback here is 0, so
		// earlier values never carry over.
		if (getBuildId() == 0)
		{
			setProjectId(TextUtils.toInt(data[1], 0));
			setUserId(0);
		}
		else
		{
			setProjectId(0);
			setUserId(TextUtils.toInt(data[2], 0));
		}
		
		setRegister(TextUtils.toString(data[3], getRegister()));
		setStamp(TextUtils.toInt(data[4], getStamp()));
		setDataText(TextUtils.toString(data[5], getDataText()));
		
		// Live fields come last and each uses its current value as fallback, so together they
		// decide isLive after the load.
		setLiveBuildId(TextUtils.toInt(data[6], getLiveBuildId()));
		setLiveProjectId(TextUtils.toInt(data[7], getLiveProjectId()));
		setLiveRegister(TextUtils.toString(data[8], getLiveRegister()));
		
		return this;
	}
	
	@Override
	public Object[] toArray()
	{
		// Same nine-column order that fromArray reads; both project and user IDs are written, and
		// after fromArray one of them is always 0.
		return new Object[] {
			getBuildId(),
			getProjectId(),
			getUserId(),
			getRegister(),
			getStamp(),
			getDataText(),
			getLiveBuildId(),
			getLiveProjectId(),
			getLiveRegister(),
		};
	}
}
