/*
 * Holds one named set of login credentials (name, username, password and an integer level) as a
 * UUID-keyed record. Data leaves and enters through one fixed five-slot positional array:
 * toArrayV1 writes it and fromArrayV1 reads it back in the same order. Every toArray and fromArray
 * overload routes to that one layout, whatever Version is passed. diff reports field changes to a
 * callback through DiffContext. toString masks the password, and diff hands it to diffSecure
 * instead of the plain diff used for the other fields.
 */
package com.brinonix.services.common.dbo;

import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.Version;
import com.brinonix.services.common.dbo.meta.DiffContext;
import com.brinonix.services.common.dbo.meta.Diffable;
import com.brinonix.services.common.dbo.meta.UUIDKeyedDBObject;
import com.brinonix.services.common.text.TextUtils;

/**
 * Defines the authentication information used to access jobservers.
 */
@SuppressWarnings("javadoc")
public final class ServerAuthDBO
    extends UUIDKeyedDBObject<ServerAuthDBO>
    implements Cloneable, Diffable<ServerAuthDBO>
{
    public static final String TYPE_KEY = "ServerAuth";

    @Override
	public String getTypeKey() { return TYPE_KEY; }
	@Override
	public boolean isLive() { return !TextUtils.isEmpty(uuid); }

	public static final Class<ServerAuthDBO> CLASS = ServerAuthDBO.class;

    private String authName = "";
    private String username = "";
    public String password = null;
    private int level = 0;

    public String getName()      { return authName; }
    public int    getLevel()     { return level;    }
    public String getUsername() { return username; }
    public String getPassword() { return password; }

    public void setName(String newAuthName) { authName = newAuthName; }
    public void setLevel(int level)         { this.level = level;     }
    public void setUsername(String username){ this.username = username; }
    public void setPassword(String password){ this.password = password;}

    /**
     * Builds a new instance field by field instead of calling super.clone, then sets the uuid to
     * null, so the copy carries the credentials but not the key of the record it came from.
     */
    @Override
	public ServerAuthDBO clone()
    {
    	ServerAuthDBO clone = new ServerAuthDBO();
    	clone.setLevel(getLevel());
    	clone.setName(getName());
    	clone.setPassword(getPassword());
    	clone.setUsername(getUsername());
    	clone.setUuid(null);
    	return clone;
    }

    /**
     * The uuid is never passed to the context, so only the four credential fields take part in the
     * comparison.
     */
    @Override
	public void diff(ServerAuthDBO after, DiffCallback cb) {
    	DiffContext diff = new DiffContext(cb);
    	diff.diffTokenized("Name",     this.getName(),      after.getName());
    	diff.diff(         "Level",    this.getLevel(),     after.getLevel());
    	diff.diff(         "Username", this.getUsername(),  after.getUsername());
    	diff.diffSecure(   "Password", this.getPassword(),  after.getPassword());
	}

    /**
     * The password prints as "****" when set and as null when unset, so the output shows only
     * whether one exists.
     */
    @Override
	public String toString()
    {
        return new StringBuilder(128)
               .append(getClass().getSimpleName()).append('[')
               .append("uuid=")        .append(getUuid())
               .append(",authName=")   .append(getName())
               .append(",username=")   .append(getUsername())
               .append(",password=")   .append(getPassword() == null ? null : "****")
               .append(",level=")      .append(getLevel())
               .append(']')
               .toString();
    }

	/**
	 * Slot order is uuid, name, username, password, level; fromArrayV1 reads the same positions,
	 * so the two methods must change together.
	 */
	private Object[] toArrayV1() {
		return new Object[] {
			getUuid(),     getName(),     getUsername(), getPassword(), getLevel()
		};
	}

	private ServerAuthDBO fromArrayV1(final Object[] objArray) throws APIException
	{
		int i = 0;
		// The expected count of 5 has to match the length of the array built by toArrayV1.
		checkArray(5, objArray);
		// Uuid and password get null as the TextUtils fallback, while name, username and level
		// fall back to the values the object already holds.
		setUuid(      TextUtils.toString(objArray[i++], null));
		setName(      TextUtils.toString(objArray[i++], getName()));
		setUsername(  TextUtils.toString(objArray[i++], getUsername()));
		setPassword(  TextUtils.toString(objArray[i++], null));
		setLevel(     TextUtils.toInt(   objArray[i++], getLevel()));
		return this;
	}

	@Override
	public Object[] toArray() {
		return toArrayV1();
	}

	/**
	 * The version argument is ignored, so every version writes the same five-slot layout.
	 */
	@Override
	public Object[] toArray(final Version dboVersion) {
		return toArrayV1();
	}

	@Override
	public ServerAuthDBO fromArray(final Object[] objArray) throws APIException {
		return fromArrayV1(objArray);
	}

	/**
	 * As with toArray, every version is read through the single V1 layout.
	 */
	@Override
	public ServerAuthDBO fromArray(final Object[] objArray, final Version fromVersion) throws APIException {
		return fromArrayV1(objArray);
	}
}
