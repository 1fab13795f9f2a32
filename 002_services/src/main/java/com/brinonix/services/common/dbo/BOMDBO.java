/*
 * Holds one BOM entry for a build: its uuid, build uuid, step result id, name, data, Type and
 * path. fromArray and toArray share a seven-slot layout in that order, and the Version overloads
 * delegate to them unchanged. isLive depends only on a non-empty uuid. The Type enum converts
 * one-letter stored codes through fromDB and strings through fromObject.
 */
package com.brinonix.services.common.dbo;

import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.Version;
import com.brinonix.services.common.dbo.meta.UUIDKeyedDBObject;
import com.brinonix.services.common.text.TextUtils;

public class BOMDBO extends UUIDKeyedDBObject
{
    public static final String TYPE_KEY = "BOM"; //$NON-NLS-1$
	public String getTypeKey() {
		return TYPE_KEY;
	}
		
    public boolean isLive() {
    	return !TextUtils.isEmpty(getUuid());
	}

	public static enum Type {
    	DIR('D'),
    	FILE('F'),
    	SYMLINK('S'),
    	;
    	public static final Class<Type> CLASS = Type.class;
		public final char code;  
		private Type(char v) {
    		code = v;
    	}

		/**
		 * Unknown letters fall back to FILE, the same value the type field starts with.
		 */
		public static Type fromDB(char c) {
			switch(c) {
			case 'D':
				return DIR;
			case 'F':
				return FILE;
			case 'S':
				return SYMLINK;
			default:
				return FILE;	
		}
			}

		public static Type fromObject(Object obj) throws APIException {
			// Null and non-String input, including a Type instance, give null, and setType then
			// leaves the current type in place.
			if (!(obj instanceof String))
				return null;
			return TextUtils.toEnum(CLASS, (String) obj);
		}
	}
    
    private String buildUuid = null;
    private String stepResultId = ""; //$NON-NLS-1$
    private String name = ""; //$NON-NLS-1$
    private String data = ""; //$NON-NLS-1$
    private Type type = Type.FILE;
	/**
	 * Path starts empty rather than null, like every other string field except buildUuid.
	 */
	private String path = "";	
	
    public String getBuildUuid() {
    	return buildUuid;
    }

	public String getData() {
		return data;
	}

	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}
    public String getStepResultId() {
        return stepResultId;
    }

	public Type getType() {
		return type;
	}
    
	public void setBuildUuid(String buildUuid) {
    	this.buildUuid = buildUuid;
    }

	public void setData(String data) {
		this.data = data;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public void setPath(String path) {
		this.path=path;
	}
	public void setStepResultId(String id) {
        this.stepResultId = id;
    }

	public void setType(Type type) {
		// Null is ignored, so the type never becomes null and stays FILE unless it is set.
		if (null != type)
			this.type = type;
	}
	
	@Override
	public String toString() {
		String cn = getClass().getName();
		cn = cn.substring(cn.lastIndexOf('.')+1);
		StringBuilder sb = new StringBuilder(cn) ; sb.append('[');
		sb.append("uuid=" + getUuid() + ", "); //$NON-NLS-1$ //$NON-NLS-2$
		// The label reads buildId although the value comes from getBuildUuid.
		sb.append("buildId=" + getBuildUuid() + ", "); //$NON-NLS-1$ //$NON-NLS-2$
		sb.append("stepResultId=" + getStepResultId() + ", "); //$NON-NLS-1$ //$NON-NLS-2$
		sb.append("name=" + getName() + ", "); //$NON-NLS-1$ //$NON-NLS-2$
		sb.append("data=" + getData() + ", "); //$NON-NLS-1$ //$NON-NLS-2$
		sb.append("type=" + getType() + ", "); //$NON-NLS-1$ //$NON-NLS-2$
		sb.append("path=" + getPath()); //$NON-NLS-1$
		sb.append(']');
		return sb.toString();
	}

	public BOMDBO fromArray(Object[] data) throws APIException {
    	checkArray(7, data);
    	// Each string slot passes the field's current value as its conversion fallback. Slot order
    	// must mirror toArray.
    	setUuid(TextUtils.toString(data[0], getUuid()));
		setBuildUuid(TextUtils.toString(data[1], getBuildUuid()));
    	setStepResultId(TextUtils.toString(data[2], getStepResultId()));
    	setName(TextUtils.toString(data[3], getName()));
    	setData(TextUtils.toString(data[4], getData()));
    	// data[5] has no fallback argument. A non-String slot makes fromObject return null, which
    	// setType ignores, so the previous type is kept.
    	setType(Type.fromObject(data[5]));
    	setPath(TextUtils.toString(data[6], getPath()));
    	return this;
    }
    
    public Object[] toArray() {
    	return new Object[] {
        		getUuid(),
        		getBuildUuid(),
        		getStepResultId(),
        		getName(),
        		getData(),
        		getType(),
        		getPath(),
        };
    }

    /** Every version uses the one layout above. */
    public Object[] toArray(Version version) {
    	return toArray();
    }

    public BOMDBO fromArray(Object[] data, Version version) throws APIException {
    	return fromArray(data);
    }
}
