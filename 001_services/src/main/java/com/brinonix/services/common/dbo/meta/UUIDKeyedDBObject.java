package com.brinonix.services.common.dbo.meta;

import com.brinonix.services.common.dbo.DBObject;

/**
 * Base for stored objects whose key is a UUID string. The UUID stays null until the object is
 * stored; subclasses decide liveness from it.
 */
public abstract class UUIDKeyedDBObject<T extends UUIDKeyedDBObject<T>> extends DBObject<T> {

	/** Read directly by subclasses that marshal it. */
	protected String uuid = null;

	public String getUuid() {
		return uuid;
	}

	/** Subclasses override this to pass a new UUID on to their child records. */
	public void setUuid(String newUuid) {
		// AbstractEnvironmentEntryOptionDBO.clone sets this to null so its copy is stored as a new
		// record.
		uuid = newUuid;
	}
}
