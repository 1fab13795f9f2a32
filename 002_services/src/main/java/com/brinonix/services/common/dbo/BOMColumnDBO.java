/*
 * Represents a BOM report column whose single stored field, name, serves as both name and uuid.
 * toArray emits four slots, but fromArray reads back only the first.
 */
package com.brinonix.services.common.dbo;

import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.text.TextUtils;

public class BOMColumnDBO extends ReportColumnDBO {

	public static final String TYPE_KEY = "BomColumn";//$NON-NLS-1$

	public String getName() {
		return name;
	}
	
	public void setName(String display_name) {
		this.name = display_name;
	}

	/* (non-Javadoc)
	 * @see com.brinonix.services.common.dbo.DBObject#fromArray(java.lang.Object[])
	 */
	public DBObject fromArray(Object[] data) throws APIException {
		checkArray(4, data);
		// Only slot 0 is read, and null is passed as the fallback instead of the current name.
		// Slots 1 to 3 (repeated name, aggregate flag, data type) are ignored.
		this.name = TextUtils.toString(data[0], null);
		return this;
	}

	/* (non-Javadoc)
	 * @see com.brinonix.services.common.dbo.DBObject#getTypeKey()
	 */
	@Override
	public String getTypeKey() {
		return TYPE_KEY;
	}

	/* (non-Javadoc)
	 * @see com.brinonix.services.common.dbo.DBObject#isLive()
	 */
	@Override
	public boolean isLive() {
		// Always live, whatever name holds.
		return true;
	}

	public Object[] toArray() {
		return new Object[] {
				name,
				name,
				isAggrigate(),
				getDataType()
		};
	}

    // the column name doubles as its uuid
    private String name;

	public String getUuid() {
		return name;
	}

	/* (non-Javadoc)
	 * @see com.brinonix.services.common.dbo.ReportColumnDBO#setUuid(java.lang.String)
	 */
	public void setUuid(String columnId) {
		// setUuid and setName write the same field, so each call replaces the other.
		this.name  = columnId;
	}


	public boolean isAggrigate() {
		return false;
	}

	public boolean isStatic() {
		return false;
	}
}
