/*
 * Holds one note row in memory and converts it to and from a positional Object array. fromArray
 * reads, and toArray writes, the same six slots in the same order: created timestamp, user id,
 * type, project id, target id and data text. The dataKey field is set and read only through its
 * accessors and is in neither array. The two static sanity checks validate raw input values before
 * they are assigned.
 */
package com.brinonix.services.common.dbo;

import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.text.TextUtils;

/**
 * The note data object. This represents the content of one row in the 
 * NOTE table.
 */
public class NoteDBO extends DBObject {

  /**
   * Type key returned by getTypeKey for every note instance.
   */
  public static final String TYPE_KEY = "Note"; //$NON-NLS-1$
  
	private int    createdTimestamp = 0;
	private int    userId           = 0;
	private String type             = ""; //$NON-NLS-1$
	private int    projectId        = 0;
	private String targetId         = ""; //$NON-NLS-1$
	private String dataKey          = ""; //$NON-NLS-1$
	private String dataText         = ""; //$NON-NLS-1$

	

	@Override
	public String getTypeKey() {
		return TYPE_KEY;
	}
	
	/**
	 * Notes report not live whatever their field values are, including a nonzero user or project
	 * id.
	 */
	@Override
	public boolean isLive() {
		return false;
	}

	public int    getCreatedTimestamp() { 
	  return createdTimestamp; 
	}

  public String getDataKey() { 
    return dataKey; 
  }

  public String getDataText() { 
    return dataText; 
  }

  public int    getProjectId()   { 
    return projectId; 
  }

  public String getTargetId()    { 
    return targetId; 
  }

  public String getType()        { 
    return type; 
  }

  public int    getUserId()      { 
    return userId; 
  }

  public void setCreatedTimestamp(int timestamp) {
    createdTimestamp = timestamp;
  }
  
  public void setDataKey(String key) {
    dataKey = key;
  }
  
  public void setDataText(String text) {
    dataText = text;
  }
  
  public void setProjectId(int projectId) {
    this.projectId = projectId;
  }
  
  public void setTargetId(String targetId) {
    this.targetId = targetId;
  }
  
  public void setType(String type) {
    this.type = type;
  }
  
  public void setUserId(int userId) {
    this.userId = userId;
  }

  /**
   * Rejects a target id that TextUtils.isEmpty treats as empty. The exception names the "Note"
   * type and the "NoteTargetID" field.
   */
  public static void sanityCheckTarget(String id) throws APIException
  {
    if (TextUtils.isEmpty(id))
      throw APIException.invalid( "Note", "NoteTargetID" ); //$NON-NLS-1$
  }

  /**
   * Only negative project ids are rejected, so 0 passes this check.
   */
  public static void sanityCheckProject(int id) throws APIException
  {
    if (id < 0)
      throw APIException.invalid( "Project", "ID" ); //$NON-NLS-1$
  }

  
  /* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		StringBuilder buf = new StringBuilder( "Note[" ); //$NON-NLS-1$

		buf.append("created="  + getCreatedTimestamp()  + ", " ); //$NON-NLS-1$
		buf.append("userId="   + getUserId()     + ", " ); //$NON-NLS-1$
		buf.append("type="     + getType()     + ", " ); //$NON-NLS-1$
		buf.append("projectId="   + getProjectId()   + ", " ); //$NON-NLS-1$
		buf.append("targetId="  + getTargetId()  + ", " ); //$NON-NLS-1$
		buf.append("dataKey="  + getDataKey()  + ", " ); //$NON-NLS-1$
		buf.append("dataText=" + getDataText() + "]" ); //$NON-NLS-1$

		return buf.toString();
	}

	/* (non-Javadoc)
	 * @see com.brinonix.services.common.dbo.DBObject#fromArray(java.lang.Object[])
	 */
	@Override
	public NoteDBO fromArray(Object[] data) throws APIException {
		// The reads below use indices 0 through 5, in the order toArray writes them, so the two
		// methods must change together.
		checkArray(6, data);
		// Each conversion gets the current field value as its second argument, so on a new note
		// the field initializers (0 or "") are what is supplied there.
		setCreatedTimestamp(TextUtils.toInt( data[0], getCreatedTimestamp())); //$NON-NLS-1$
		setUserId(  TextUtils.toInt( data[1], getUserId())); //$NON-NLS-1$
		setType(  TextUtils.toString( data[2], getType())); //$NON-NLS-1$
		setProjectId(  TextUtils.toInt( data[3], getProjectId())); //$NON-NLS-1$
		setTargetId(TextUtils.toString( data[4], getTargetId()));
		setDataText( TextUtils.toString( data[5], getDataText())); //$NON-NLS-1$
		return this;
	}

	/* (non-Javadoc)
	 * @see com.brinonix.services.common.dbo.DBObject#toArray()
	 */
	@Override
	public Object[] toArray() {
		// Slot order must match fromArray. The dataKey field is left out.
		return new Object[] {
			getCreatedTimestamp(),
			getUserId(),
			getType(),
			getProjectId(),
			getTargetId(),
			getDataText()
		};
	}

   

}
