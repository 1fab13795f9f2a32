package com.brinonix.services.common.dbo;

import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.Marshallable;
import com.brinonix.services.common.api.Version;

/**
 * This is the base for stored objects. Subclasses decide liveness and define the array layout used
 * for marshalling.
 */
public abstract class DBObject<T extends DBObject<T>> implements Marshallable {
	abstract public String getTypeKey();

	/** Defined by the specific class. */
	abstract public boolean isLive();

	/**
	 * Throw an APIException if the key is live (not null or empty)
	 * 
	 * @see #isLive
	 */
	public final void checkDead() throws APIException {
		// Use this before creating an object, to ensure it is not already bound to a stored key.
		if (isLive())
			throw APIException.live(getTypeKey());
	}

	/**
	 * Throw an APIException if the key is dead (null or empty)
	 * 
	 * @see #isLive
	 */
	public final void checkLive() throws APIException {
		// Use this before an update or delete, when the object must already be bound to a stored
		// key.
		if (!isLive())
			throw APIException.dead(getTypeKey());
	}

	/** Return an APIException for an invalid id */
	public final APIException badId() {
		return APIException.invalid(getTypeKey(), "ID");
	}

	/** Return an APIException for an invalid uuid */
	public final APIException badUuid() {
		return APIException.invalid(getTypeKey(), "UUID");
	}

	/** Return an APIException for an invalid name */
	public final APIException badName() {
		return APIException.invalid(getTypeKey(), "Name");
	}

	/** Create an APIException for a collision in the specified field */
	public final APIException collision(String field, String value) {
		return APIException.collision(getTypeKey(), field, value);
	}

	/** Create an APIException for a collision in the specified field */
	public final APIException collision(String field, int value) {
		return APIException.collision(getTypeKey(), field, value);
	}

	public abstract DBObject fromArray(Object[] data) throws APIException;

	public abstract DBObject fromArray(Object[] data, Version version) throws APIException;

	/** Verify that the specified array length matches our expectation; if not, throw APIException. */
	protected void checkArray(int expectedSize, Object[] data) throws APIException {
		// Only an exact length match passes, so extra trailing slots are rejected too. Passing a
		// null data array throws NullPointerException here.
		if (data.length != expectedSize)
			throw APIException.malformed(getTypeKey(), expectedSize, data.length);
	}

}
