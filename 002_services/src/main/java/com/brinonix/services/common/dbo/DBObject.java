package com.brinonix.services.common.dbo;

import com.brinonix.services.common.api.APIException;

/**
 * Base class for database objects that convert to and from row arrays.
 * 
 * @see APIException
 * 
 */
abstract public class DBObject
{
	abstract public String getTypeKey();
	
	abstract public boolean isLive();
	
	/**
	 * Guard for operations that need a non-live object. It throws the live error, named by the
	 * type key.
	 */
	public final void checkDead() throws APIException
	{
		if (isLive())
			throw APIException.live(getTypeKey());
	}
	
	/**
	 * Guard for operations that need a live object. It throws the dead error.
	 */
	public final void checkLive() throws APIException
	{
		if (!isLive())
			throw APIException.dead(getTypeKey());
	}
	
	public final APIException badId() { return APIException.invalid(getTypeKey(), "ID"); }
	
	public final APIException badName() { return APIException.invalid(getTypeKey(), "Name"); }

	public final APIException collision(String field, String value) { return APIException.collision(getTypeKey(), field, value); } 
	
	public final APIException collision(String field, int value) { return APIException.collision(getTypeKey(), field, value); } 
	
	abstract public Object[] toArray();
	
	abstract public DBObject fromArray(Object[] data) throws APIException;
	
	/**
	 * A helper for implementing {@link #fromArray(Object[])}
	 * @param expect
	 * @param got must not be null (but can be zero-length)
	 * @throws APIException if expect != got
	 */
	protected void checkArray(int expect, Object[] got) throws APIException
	{
		// A null array throws NullPointerException, not an APIException.
		if (got.length != expect)
			throw APIException.malformed(getTypeKey(), expect, got.length);
	}
}
