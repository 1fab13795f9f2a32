/*
 * Holds an authentication type: uuid, name, default flag, description and extension, all null or
 * false until set. fromArray reads a five-slot array in the order uuid, description, extension,
 * default flag, name. toArray writes that same order, so name comes last rather than second.
 * isLive depends only on whether the uuid is empty.
 */
package com.brinonix.services.common.dbo;

import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.text.TextUtils;

/**
* Data Bean Object : AuthType 
*/
public class AuthTypeDBO extends UUIDKeyedDBObject {

	public static final String TYPE_KEY = "AuthType"; //$NON-NLS-1$
	
	@Override
	public String getTypeKey() {
		return TYPE_KEY;
	}
	
// private fields
    private String name;
    private boolean isDefault;
    private String description;
    private String extension;

    @Override
    public boolean isLive() {
    	// Because every field starts unset, a fresh object is not live until setUuid or fromArray
    	// supplies a non-empty uuid.
    	return !TextUtils.isEmpty(getUuid());
    }
    
// getters
    public String getDescription() {
    	return description;
    }

    public String getExtension() {
        return extension;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public String getName() {
        return name;
    }

// setters
    public void setDescription(String newDescription) {
    	this.description = newDescription;
    }

    public void setExtension(String newExtension) {
        this.extension = newExtension;
    }
    
    public void setDefault(boolean newIsDefault) {
    	this.isDefault = newIsDefault;
    }
    
    public void setName(String newName) {
    	this.name = newName;
    }
    
// methods

    @Override
    public String toString() {
   	
        // Starts with a fixed AuthType[ label rather than the runtime class name.
        StringBuilder result = new StringBuilder( "AuthType[" ); //$NON-NLS-1$
        result.append( "uuid=" + getUuid() );//$NON-NLS-1$
        result.append( ", name=" + getName() );//$NON-NLS-1$
        result.append( ", isDefault=" + isDefault() );//$NON-NLS-1$
        result.append( ", description=" + getDescription() );//$NON-NLS-1$
        result.append( ", extension=" + getExtension() );//$NON-NLS-1$

        return result.toString();
    }

	@Override
	public DBObject fromArray(Object[] data) throws APIException {
		checkArray(5, data);
		// Indexes follow toArray's order, not the field order. Each converter gets the current
		// value as its fallback.
		setUuid(TextUtils.toString(data[0], getUuid()));
		setDescription(TextUtils.toString(data[1], getDescription()));
		setExtension(TextUtils.toString(data[2], getExtension()));
		setDefault(TextUtils.toBoolean(data[3], isDefault()));
		setName(TextUtils.toString(data[4], getName()));
		return this;
	}

	public Object[] toArray() {
		return new Object[] {
			getUuid(),
			getDescription(),
			getExtension(),
			isDefault(),
			getName(),
		};
	}

}
