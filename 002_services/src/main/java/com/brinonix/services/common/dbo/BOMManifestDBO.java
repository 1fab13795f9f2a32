/*
 * Holds one BOM manifest record: a build id, a link id, a name and a property name/value pair, all
 * starting as empty strings. fromArray reads a five-slot array in the order build id, link id,
 * name, property name, property value, and toArray writes the same order. It extends DBObject
 * directly rather than the UUID-keyed base, and isLive returns false.
 */
package com.brinonix.services.common.dbo;

import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.text.TextUtils;

public class BOMManifestDBO extends DBObject
{
    public static final String TYPE_KEY = "BOMManifest"; //$NON-NLS-1$
	public String getTypeKey() {
		return TYPE_KEY;
	}
		
    public boolean isLive() {
    	// Returns false for every instance, whatever its fields hold.
    	return false;
	}

    private String buildId = ""; //$NON-NLS-1$
    private String linkId = ""; //$NON-NLS-1$
    private String name = ""; //$NON-NLS-1$
    private String propertyName = ""; //$NON-NLS-1$
    private String propertyValue = ""; //$NON-NLS-1$
        
    public String getBuildId() {
    	return buildId;
    }

	public String getPropertyName() {
		return propertyName;
	}

	public String getName() {
		return name;
	}

	public String getPropertyValue() {
		return propertyValue;
	}

	public String getLinkId() {
		return linkId;
	}

	public void setBuildId(String buildUuid) {
    	this.buildId = buildUuid;
    }

	public void setPropertyName(String data) {
		this.propertyName = data;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public void setPropertyValue(String data) {
	    this.propertyValue  = data;
	}

	public void setLinkId(String linkId) {
	    this.linkId = linkId;
	}
	 
	@Override
	public String toString() {
		// Uses a fixed BOMManifest label rather than the runtime class name, so a subclass prints
		// the same prefix.
		StringBuilder sb = new StringBuilder("BOMManifest") ; sb.append('[');
		sb.append("buildId=" + getBuildId() + ", "); //$NON-NLS-1$ //$NON-NLS-2$
		sb.append("linkId=" + getLinkId() + ", ");
		sb.append("name=" + getName() + ", "); //$NON-NLS-1$ //$NON-NLS-2$
		sb.append("propName=" + getPropertyName() + ", "); //$NON-NLS-1$ //$NON-NLS-2$
		sb.append("propValue=" + getPropertyValue()); //$NON-NLS-1$
		sb.append(']');
		return sb.toString();
	}

	
	public BOMManifestDBO fromArray(Object[] data) throws APIException {
    	checkArray(5, data);
    	// Each converter gets the current field value as its fallback. The indexes must stay
    	// aligned with toArray.
    	setBuildId(TextUtils.toString(data[0], getBuildId()));
    	setLinkId(TextUtils.toString(data[1],getLinkId()));
    	setName(TextUtils.toString(data[2], getName()));
    	setPropertyName(TextUtils.toString(data[3], getPropertyName()));
    	setPropertyValue(TextUtils.toString(data[4], getPropertyValue()));    	
    	return this;
    }
    
    public Object[] toArray() {
    	return new Object[] {
        		getBuildId(),
        		getLinkId(),
        		getName(),
        		getPropertyName(),
        		getPropertyValue(),
        };
    }
}
