/*
 * Base for objects tied to a geo, sharing a nullable geoId with subclasses.
 */
package com.brinonix.services.common.dbo;

public abstract class GeoAwareDBObject extends DBObject {

	protected String geoId = null;
	
	public String getGeoId() {
		return geoId;
	}
	
	public void setGeoId(String newGeoId) {
		geoId = newGeoId;
	}
}
