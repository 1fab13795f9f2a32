/*
 * Holds one named property entry of a build's manifest: a property name and value tied to a build
 * uuid and a result uuid. It serializes to one of two positional layouts chosen by protocol
 * version; V2 adds the object's own uuid at the front, while V1 omits it. The unversioned toArray
 * and fromArray use V2, and the versioned forms use V1 only for versions ordered before V2.
 */
package com.brinonix.services.common.dbo;

import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.Version;
import com.brinonix.services.common.dbo.meta.UUIDKeyedDBObject;
import com.brinonix.services.common.text.TextUtils;

public final class BOMManifestDBO extends UUIDKeyedDBObject<BOMManifestDBO> {
    // ________________________________________________________________
    //  CONSTANTS

    public static final String TYPE_KEY = "BOMManifest";

    public String getTypeKey() {
	return TYPE_KEY;
    }

    public boolean isLive() {
	// Live only once a uuid has been set that TextUtils.isEmpty does not report as empty.
	return !TextUtils.isEmpty(getUuid());
    }

    // ________________________________________________________________
    //  FIELDS

    private String buildUuid    = "";
    /**
     * Fields start as empty strings rather than null, so toString and toArray emit empty text for
     * values never set.
     */
    private String resultUuid   = "";
    private String	name			= "";
    private String propertyName	= "";
    private String propertyValue	= "";

    // ________________________________________________________________
    //  METHODS

    //  GETTERS ______________________________

    public String getBuildUuid() {
	return buildUuid;
    }

    public String getName() {
	return name;
    }

    public String getPropertyName() {
	return propertyName;
    }

    public String getPropertyValue() {
	return propertyValue;
    }

    public String getResultUuid() {
	return resultUuid;
    }

    //  SETTERS ______________________________

    public void setBuildUuid(String newBuildUuid) {
	buildUuid = newBuildUuid;
    }

    public void setName(String name) {
	this.name = name;
    }

    public void setPropertyName(String data) {
	propertyName = data;
    }

    public void setPropertyValue(String newValue) {
	propertyValue = newValue;
    }

    public void setResultUuid(String newResultUuid) {
	resultUuid = newResultUuid;
    }

    //  GENERAL FUNCTIONS ____________________

    public String toString() {
	return new StringBuilder(128)
	    .append(TYPE_KEY)
	    .append("[uuid=").append(getUuid())
	    .append(",buildUuid=").append(getBuildUuid())
	    .append(",resultUuid=").append(getResultUuid())
	    .append(",name=").append(getName())
	    .append(",propName=").append(getPropertyName())
	    .append(",propValue=").append(getPropertyValue())
	    .append(']')
	    .toString();
    }

    public Object[] toArrayV1() {
	// V1 layout: 0 build uuid, 1 result uuid, 2 name, 3 property name, 4 property value; there is
	// no uuid slot.
	return new Object[] { getBuildUuid(), getResultUuid(), getName(),
									getPropertyName(), getPropertyValue() };
	}
	
	private BOMManifestDBO fromArrayV1(Object[] data) throws APIException {
		checkArray(5, data);

		// Reading V1 leaves the uuid untouched, since the layout has no slot for it.
		setBuildUuid(TextUtils.toString(data[0], getBuildUuid()));
		setResultUuid(TextUtils.toString(data[1], getResultUuid()));
		setName(TextUtils.toString(data[2], getName()));
		setPropertyName(TextUtils.toString(data[3], getPropertyName()));
		setPropertyValue(TextUtils.toString(data[4], getPropertyValue()));
		// NO OTHER STATE in V1 implementation!

		return this;
	}
	
	public Object[] toArrayV2() {
		// V2 puts the uuid at index 0 and shifts every V1 slot up by one, so the name at V1 index
		// 2 sits at V2 index 3.
		return new Object[] { getUuid(), getBuildUuid(), getResultUuid(), getName(),
										getPropertyName(), getPropertyValue() };
	}
	
	private BOMManifestDBO fromArrayV2(Object[] data) throws APIException {
		checkArray(6, data);

		setUuid(TextUtils.toString(data[0], getUuid()));
		setBuildUuid(TextUtils.toString(data[1], getBuildUuid()));
		setResultUuid(TextUtils.toString(data[2], getResultUuid()));
		setName(TextUtils.toString(data[3], getName()));
		setPropertyName(TextUtils.toString(data[4], getPropertyName()));
		setPropertyValue(TextUtils.toString(data[5], getPropertyValue()));

		return this;
	}
	
	public Object[] toArray() {
		return toArrayV2();
	}
	
	public Object[] toArray(Version version) throws APIException {

		// Compares enum ordinals, so any version declared at or after V2 gets the six-element
		// layout and earlier ones get five.
		if ( version.ordinal() >= Version.V2.ordinal() ) {
			return toArrayV2();
		}

		return toArrayV1();
	}
	
	public BOMManifestDBO fromArray(Object[] data) throws APIException {

		return fromArrayV2(data);
	}
	
	public BOMManifestDBO fromArray(Object[] data, Version version) throws APIException {

		// Must mirror the sender's choice in toArray, since the two layouts place each field at a
		// different index.
		if ( version.ordinal() >= Version.V2.ordinal() ) {
			return fromArrayV2(data);
		}

		return fromArrayV1(data);
	}
}
