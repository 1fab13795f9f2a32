/*
 * Describes a bill-of-materials report column identified purely by its display name: the name
 * doubles as the uuid, so setName and setUuid write the same field. The array form carries the
 * name twice with the aggregate flag and data type, but reading restores only the name.
 */
package com.brinonix.services.common.dbo;

import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.Version;
import com.brinonix.services.common.text.TextUtils;

public final class BOMColumnDBO extends ReportColumnDBO<BOMColumnDBO> {
    // ________________________________________________________________
    //  CONSTANTS

    private static final long serialVersionUID = 1L;

    public static final String TYPE_KEY = "BomColumn";

    // ________________________________________________________________
    //  FIELDS

    private String name;	// we use the display name to uniquely identify columns.

    // ________________________________________________________________
    //  METHODS

    public String getTypeKey() {
	return TYPE_KEY;
    }

    public boolean isLive() {
	return true;
    }

    public String getName() {
	return name;
    }

    public String getUuid() {
	// The uuid is the name, so two columns with the same display name share one identity.
	return name;
    }

    public boolean isAggregate() {
	return false;
    }

    public boolean isStatic() {
	return false;
    }

    public void setName(String display_name) {
	name = display_name;
    }

    public void setUuid(String columnId) {
	name = columnId;
    }

    private Object[] toArrayV1() {
    	// Layout: 0 and 1 both hold the name, 2 the aggregate flag (always false here), 3 the
    	// inherited data type.
    	return new Object[] { name, name, isAggregate(), getDataType() };
    }

    private BOMColumnDBO fromArrayV1(Object[] data) throws APIException {
    	checkArray(4, data);
    
    	// Only slot 0 is read, with null rather than the current value as the second argument, so
    	// a null slot clears the name.
    	name = TextUtils.toString(data[0], null);
    	// NO OTHER STATE in current implementation!
    
    	return this;
    }

    public Object[] toArray() {
	return toArrayV1();
    }

    public Object[] toArray(Version version) {
	return toArrayV1();
    }

    public BOMColumnDBO fromArray(Object[] data) throws APIException {
	return fromArrayV1(data);
    }

    public BOMColumnDBO fromArray(Object[] data, Version version) throws APIException {
	return fromArrayV1(data);
    }
}
