package com.brinonix.services.common.dbo;

import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.text.TextUtils;

/**
 * Wraps a log entry from the server.
 *
 */
public class LogDBO extends DBObject
{
	// Static constants

	public static final String TYPE_KEY = "Log";

	@Override
    public String getTypeKey()
	{
		return TYPE_KEY;
	}

	/**
	 * Log entries are always live.
	 */
	@Override
    public boolean isLive()
	{
		return true;
	}

	// Instance Fields

	private String uid = null; // UID identifies the set of log lines this line belongs to
	private String type = null; // TYPE describes what log this line belongs to
	private int lineId = 0; // LINE_ID is the location of the line in the log
	/**
	 * Kept as an int, so it only holds values that fit in 32 bits.
	 */
	private int stamp = 0; // STAMP is the time this log line was written
	private String messageText = null; // MESSAGETEXT is the content of the log line
	private FilterPatternDBO.Action filterAction = null; // FILTERACTION is the filter action applied to this entry
	private int stepPart = 0; // STEPPART identifies the part of the step this line belongs to

	// Accessors

	public String getUid()
	{
		return uid;
	}

	public String getType()
	{
		return type;
	}

	public int getLineId()
	{
		return lineId;
	}

	public int getStamp()
	{
		return stamp;
	}

	public String getMessageText()
	{
		return messageText;
	}

	public FilterPatternDBO.Action getFilterAction()
	{
		return filterAction;
	}

	public int getStepPart()
	{
		return stepPart;
	}

		public void setUid(String uid)
	{
		this.uid = uid;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public void setLineId(int lineId)
        {
                this.lineId = lineId;
        }

	public void setStamp(int stamp)
	{
		this.stamp = stamp;
	}

	public void setMessageText(String messageText)
	{
		this.messageText = messageText;
	}

	public void setFilterAction(FilterPatternDBO.Action filterAction)
	{
		this.filterAction = filterAction;
	}

	public void setStepPart(int stepPart)
	{
		this.stepPart = stepPart;
	}

	// Utility

	/**
	 * Provides a debugging string.
	 */
	@Override
    public String toString()
	{
		String shortNameOfThisClass = this.getClass().getName();
		// Keeps only the simple class name, e.g. "com.x.LogDBO" becomes "LogDBO"; a name with no
		// dot is kept whole because lastIndexOf returns -1.
		shortNameOfThisClass = shortNameOfThisClass.substring(shortNameOfThisClass.lastIndexOf('.') + 1);
		StringBuilder b = new StringBuilder(shortNameOfThisClass).append('[');
		b.append("uid=" + getUid() + ',');
		b.append("type=" + getType() + ',');
		b.append("lineId=" + getLineId() + ',');
		b.append("stamp=" + getStamp() + ',');
		b.append("messageText=" + getMessageText() + ',');
		b.append("filterAction=" + getFilterAction() + ',');
		b.append("stepPart=" + getStepPart() + ']');

		return b.toString();
	}

	@Override
    public LogDBO fromArray(Object[] data) throws APIException
	{
		// Expects seven entries in the order written by toArray.
		checkArray(7, data);
		setUid(TextUtils.toString(data[0], getUid()));
		setType(TextUtils.toString(data[1], getType()));
		setLineId(TextUtils.toInt(data[2], getLineId()));
		setStamp(TextUtils.toInt(data[3], getStamp()));
		setMessageText(TextUtils.toString(data[4], getMessageText()));
		// A null entry clears any existing filter action instead of keeping it, unlike the other
		// fields.
		setFilterAction((data[5] == null) ? null : FilterPatternDBO.Action.fromObject(data[5]));
		setStepPart(TextUtils.toInt(data[6], getStepPart()));

		return this;
	}

	@Override
    public Object[] toArray()
	{
		return new Object[] {
			getUid(),
			getType(),
			getLineId(),
			getStamp(),
			getMessageText(),
			getFilterAction(),
			getStepPart()
		};
	}

}
